/*
 * Shared color constants for the avatar dialogs' button background and dividers.
 */
package com.lansavio.avatar;

import android.graphics.Color;

public class Colors {
	public static int accentColor=Color.parseColor("#ff614f");
	public static int dividerColor=Color.parseColor("#fff3f3f3");
}
