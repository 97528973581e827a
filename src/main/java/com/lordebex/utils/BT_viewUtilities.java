package com.lordebex.utils;

import com.lordebex.lordebex_appDelegate;

public class BT_viewUtilities {

	/*
	Pixels on this device for a size in density-independent pixels.
	*/
	public static int convertToPixels(int dips) {
		float density = lordebex_appDelegate.getApplication().getResources().getDisplayMetrics().density;
		// Rounds to nearest: 3 dips at density 1.5 is 4.5, which gives 5.
		return (int) (dips * density + 0.5f);
	}
}
