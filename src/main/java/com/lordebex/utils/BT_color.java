package com.lordebex.utils;

import android.graphics.Color;

public class BT_color {

	/*
	A color from "#RRGGBB" or "#AARRGGBB", or "clear" for none.
	*/
	public static int getColorFromHexString(String hexString) {
		// A null string throws NullPointerException here. Anything parseColor can't read throws
		// IllegalArgumentException.
		if (hexString.equalsIgnoreCase("clear")) {
			return Color.TRANSPARENT;
		}
		return Color.parseColor(hexString);
	}
}
