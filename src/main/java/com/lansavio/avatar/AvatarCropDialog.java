/*
 * Full-screen dialog that shows a supplied bitmap in a CropImageView above a confirm button. On
 * confirm it dismisses itself, takes the cropped bitmap, writes it as a JPEG into the app's image
 * cache directory, records the file path on a new User and saves that user, then reports through
 * AvatarCallback. The whole layout is built in code by createView; onCreate installs it and then
 * stretches the window to the display size. The callback may be null, in which case the file and
 * user are still saved but no one is told. AvatarPickerDialog creates it once an image has been
 * picked.
 */
package com.lansavio.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavio.AppMain;
import com.lansavio.domain.User;
import com.lansavio.util.LogUtil;
import com.lansavio.util.ViewFactory;
import com.lansavio.view.CropImageView;
import com.yiauv.fuli.apps.android.R;

import java.io.File;
import java.io.FileOutputStream;

public class AvatarCropDialog extends Dialog {
    Activity activity;
    AppMain app;
    Bitmap bitmap;
    AvatarCallback callback;

    /**
     * Takes an Activity rather than a plain Context because every view is built against it and its
     * display metrics size the window; the bitmap goes straight to the crop view.
     */
    public AvatarCropDialog(final Activity context, Bitmap bitmap, AvatarCallback callback) {
        super(context, R.style.dialog_dim);
        this.activity = context;
        this.app = AppMain.Companion.getOrCreateInstance();
        this.bitmap = bitmap;
        this.callback = callback;
    }

    private View createView() {
        RelativeLayout rl = new RelativeLayout(activity);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        rl.setBackgroundColor(0xffffffff);

        // The bottom bar gets the id qt_bottom so the image area can be placed ABOVE it; it sits
        // 20dp above the screen bottom and stacks a divider over the button.
        LinearLayout viewBottom = new LinearLayout(activity);
        viewBottom.setId(R.id.qt_bottom);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, app.dpToPx(20));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        viewBottom.setLayoutParams(lp);
        viewBottom.setGravity(Gravity.CENTER_HORIZONTAL);
        viewBottom.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ll = (LinearLayout) ViewFactory.createGrayDivider(activity);
        viewBottom.addView(ll);

        TextView ll2 = new TextView(activity);
        // The button is 70% of the screen width and 38dp tall, e.g. 756px wide on a 1080px-wide
        // screen.
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams((int) (app.getScreenWidth() * 0.7f), app.dpToPx(38));
        lp3.setMargins(0, app.dpToPx(10), 0, app.dpToPx(10));
        ll2.setLayoutParams(lp3);
        ll2.setBackgroundDrawable(ViewFactory.createRoundRectDrawable(app.dpToPx(5), Colors.accentColor));
        ll2.setTextColor(0xffffffff);
        ll2.setTextSize(18);
        ll2.setGravity(Gravity.CENTER);
        ll2.setText("确认");
        viewBottom.addView(ll2);
        rl.addView(viewBottom);

        LinearLayout viewImage = new LinearLayout(activity);
        // The image area fills the height left above the bottom bar, and the crop view is centred
        // on a light gray background.
        final RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp4.addRule(RelativeLayout.ABOVE, R.id.qt_bottom);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_TOP, R.id.qt_bottom);
        viewImage.setLayoutParams(lp4);
        viewImage.setBackgroundColor(Color.parseColor("#eeeeee"));
        viewImage.setGravity(Gravity.CENTER);

        LinearLayout ll3 = new LinearLayout(activity);
        ViewGroup.LayoutParams lp5 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll3.setLayoutParams(lp5);
        final CropImageView cropView = new CropImageView(activity, bitmap);
        ll3.addView(cropView);
        viewImage.addView(ll3);
        rl.addView(viewImage);
        // Dismiss comes first, then cropping and saving run synchronously inside the click handler
        // on the UI thread.
        ll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Bitmap bitmap = cropView.getCroppedImage();
                saveAvatar(bitmap);
            }
        });
        return rl;
    }

    /**
     * The file is named after the current millisecond time plus .jpg. The success path returns
     * right after onSaved. Any exception, including one thrown by User.save or by onSaved itself,
     * is logged and falls through to onFailed.
     */
    private void saveAvatar(Bitmap bitmap) {
        try {
            File dir = app.getImageCacheDir();
            // The mkdirs result is ignored; if the directory still does not exist, opening the
            // stream below throws and the failure path runs.
            dir.mkdirs();
            File f = new File(dir, System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(f);
            // Compresses at JPEG quality 60 of 100; the stream is flushed and closed before the
            // path is recorded on the user.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
            User u = new User();
            u.setAvatarPath(f.getAbsolutePath());
            u.save();
            if (callback != null) {
                callback.onSaved(f.getAbsolutePath(), bitmap);
                return;
            }
        } catch (Exception ex) {
            LogUtil.log(ex);
        }
        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createView());

        // Window attributes are set after setContentView so the dialog covers the full display
        // width and height in pixels.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = activity.getResources().getDisplayMetrics().widthPixels;
        p.height = activity.getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(p);
    }
}
