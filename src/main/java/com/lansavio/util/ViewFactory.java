/*
 * Builds styled Android views and drawables in code: rounded fills and outlines, a pressed-state
 * highlight, fixed-color dividers, a white list view and a horizontal clickable row. Each static
 * method creates a fresh object on every call and keeps no shared state. createClickableRow reuses
 * createPressedStateDrawable for its background, and createGrayDivider delegates to
 * createColorDivider.
 */
package com.lansavio.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Arrays;

public class ViewFactory {

    public static ShapeDrawable createRoundRectDrawable(int radius, int color) {
        // RoundRectShape takes eight radii, an x and a y for each of the four corners, so filling
        // the array with one value rounds every corner equally.
        float[] radiusArray = new float[8];
        Arrays.fill(radiusArray, radius);
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radiusArray, null,
                null));
        shapeDrawable.getPaint().setColor(color);

        return shapeDrawable;
    }

    public static ShapeDrawable createInsetRoundRectDrawable(int radius, int inset, int color) {
        float[] radiusArray = new float[8];
        Arrays.fill(radiusArray, radius);
        // The RectF here holds inset distances from each outer edge, not coordinates, and the
        // inner contour reuses the outer radii. The result is a hollow rounded outline that is
        // inset pixels thick: with inset 3 on 100×40 bounds, the hole is 94×34.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radiusArray, new RectF(inset, inset, inset, inset),
                radiusArray));
        shapeDrawable.getPaint().setColor(color);

        return shapeDrawable;
    }


    public static StateListDrawable createPressedStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();

        ColorDrawable nullDrawable = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable pressedDrawable = new ColorDrawable(0x80ffffff);

        // A StateListDrawable uses the first entry whose states match, and the empty set matches
        // every state, so the pressed entry must be added before it or it would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{}, nullDrawable);
        return drawable;
    }

    public static View createDividerView(Context context, int height) {
        View dividerView = new View(context);
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, height));
        dividerView.setBackgroundColor(Color.parseColor("#fff3f3f3"));
        return dividerView;
    }

    public static ListView createListView(Context context) {
        ListView listView = new ListView(context);
        // A divider height of 0 removes the list's built-in separators, so any row separation has
        // to come from the rows themselves.
        listView.setDividerHeight(0);
        listView.setCacheColorHint(Color.parseColor("#d2ecc4"));
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        listView.setBackgroundColor(Color.WHITE);
        return listView;
    }

    public static View createGrayDivider(Context context) {
        return createColorDivider(context, 0xffeeeeee);
    }

    public static View createVerticalDivider(Context context, int width) {
        View dividerView = new View(context);
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(
            width, LinearLayout.LayoutParams.FILL_PARENT));
        dividerView.setBackgroundColor(Color.parseColor("#fff3f3f3"));
        return dividerView;
    }

    public static View createColorDivider(Context context, int color) {
        LinearLayout divider = new LinearLayout(context);
        // The height is the display density truncated to int, roughly one dp: density 3.0 gives 3
        // px and 2.75 gives 2 px.
        divider.setLayoutParams(new LinearLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            (int) context.getResources().getDisplayMetrics().density));
        divider.setBackgroundColor(color);
        return divider;
    }

    public static LinearLayout createClickableRow(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // These are FrameLayout params, which only a FrameLayout parent reads as such; the row
        // fills both directions and lays its children side by side.
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundDrawable(createPressedStateDrawable());
        return layout;
    }
}
