/*
 * Shows a short, centered toast whose view is a white-text label on a rounded, half-transparent
 * black background.
 */
package com.lansavio.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavio.AppMain;

public class ToastUtil {

    public static void show(Context context, String text) {
        // Corner radius 4 dp and padding 10 dp are converted to pixels through the app instance,
        // so sizes match across screen densities.
        int radius = AppMain.Companion.getOrCreateInstance().dpToPx(4);
        int padding = AppMain.Companion.getOrCreateInstance().dpToPx(10);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(padding, padding, padding, padding);
        tv.setLayoutParams(layoutParams);
        tv.setBackgroundDrawable(ViewFactory.createRoundRectDrawable(radius, Color.parseColor("#80000000")));
        tv.setTextColor(Color.WHITE);
        // setTextSize without a unit uses scaled pixels, so 16 follows the user's font size
        // setting.
        tv.setTextSize(16);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(text);

        toast.setView(tv);
        toast.show();
    }
}
