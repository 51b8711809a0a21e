/*
 * Shows category icons as a white card of two centered rows, each icon an image loaded with Glide
 * above a small title. When the list is null or empty, the constructor leaves the FrameLayout
 * empty. Otherwise createIconRow splits the list in half and calls createIconItem for each entry,
 * which gets its image from loadIcon. Tapping an item posts a switch-tab Message on the event bus
 * carrying that item's one-based position in the whole list.
 */
package com.lansavio.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavio.AppMain;
import com.lansavio.domain.CategoryIcon;
import com.lansavio.util.EventBusUtil;
import com.lansavio.util.Message;
import com.bumptech.glide.Glide;

import java.util.List;

public class CategoryIconView extends FrameLayout {
    private Context context;
    /**
     * Shared AppMain instance, used here only to convert dp margins and icon sizes to pixels.
     */
    private AppMain screen = AppMain.Companion.getOrCreateInstance();

    public CategoryIconView(Context context, List<CategoryIcon> icons) {
        super(context);
        this.context = context;

        if (icons != null && icons.size() > 0) {
            setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            LinearLayout cardBackground = new LinearLayout(this.context);
            int bgTopColor = Color.parseColor("#ffffff");
            cardBackground.setBackgroundColor(bgTopColor);
            cardBackground.setGravity(Gravity.CENTER_VERTICAL);
            cardBackground.setOrientation(LinearLayout.VERTICAL);

            // The first row takes the first half of the list and the second row the rest, so an
            // odd count puts the extra icon below: 5 icons give 2 over 3.
            cardBackground.addView(createIconRow(true,icons));
            cardBackground.addView(createIconRow(false,icons));

            addView(cardBackground);
        }
    }

    private View createIconRow(boolean isFirst, List<CategoryIcon> icons) {
        LinearLayout iconRow = new LinearLayout(this.context);
        iconRow.setBackgroundColor(Color.parseColor("#00000000"));

        if (icons == null || icons.size() == 0) {
            return iconRow;
        }

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(screen.dpToPx(5),0,screen.dpToPx(5),0);
        // Only the lower row gets an 8 dp bottom margin; the upper row sits flush on top of it.
        if (!isFirst) {
            param.setMargins(screen.dpToPx(5),0,screen.dpToPx(5),screen.dpToPx(8));
        }
        iconRow.setLayoutParams(param);
        iconRow.setOrientation(LinearLayout.HORIZONTAL);
        iconRow.setGravity(Gravity.CENTER_HORIZONTAL);

        if (isFirst) {
            for (int i = 0; i < icons.size()/2; i++) {
                iconRow.addView(createIconItem(icons.get(i),i));
            }
        } else {
            // Indices continue from size/2 instead of restarting, so the tab number posted on
            // click is the icon's position in the full list, not in its row.
            for (int i = icons.size()/2; i < icons.size(); i++) {
                iconRow.addView(createIconItem(icons.get(i),i));
            }
        }

        return iconRow;
    }

    private View createIconItem(CategoryIcon icon,final int index) {
        FrameLayout itemRow = new FrameLayout(this.context);
        LinearLayout.LayoutParams inputParam = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        inputParam.setMargins(0,screen.dpToPx(5),0,0);
        itemRow.setLayoutParams(inputParam);

        LinearLayout itemContainer = new LinearLayout(this.context);
        itemContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        itemContainer.setOrientation(LinearLayout.VERTICAL);

        LinearLayout iconContainer = new LinearLayout(this.context);
        iconContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        iconContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView iconView = loadIcon(icon.getPath());
        iconView.setLayoutParams(new LinearLayout.LayoutParams(
                screen.dpToPx(50),
                screen.dpToPx(50)));
        iconContainer.addView(iconView);

        itemContainer.addView(iconContainer);

        TextView iconTitle = new TextView(this.context);
        iconTitle.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        iconTitle.setGravity(Gravity.CENTER);
        iconTitle.setText(icon.getTitle());
        iconTitle.setTextSize(12);
        int titleTextColor = 0;
        try {
            titleTextColor = Color.parseColor("#000000");
        } catch (Exception e) {
            e.printStackTrace();
        }
        iconTitle.setTextColor(titleTextColor);

        itemContainer.addView(iconTitle);

        itemRow.addView(itemContainer);

        itemRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message(Message.Companion.eventSwitchTab());
                // index is zero-based and the message text is one-based: the third icon, index 2,
                // posts "3".
                message.setText(String.valueOf(index+1));
                EventBusUtil.post(message);
            }
        });

        return itemRow;
    }

    private ImageView loadIcon(String iconPath){
        ImageView imageView = new ImageView(context);
        // relative paths are served from the image host
        if (!iconPath.startsWith("http")) iconPath = "https://static.example/gsf" + iconPath;
        // Glide loads asynchronously, so the ImageView is returned empty and receives its image
        // once the load completes.
        Glide.with(context).load(iconPath).into(imageView);
        return imageView;
    }
}
