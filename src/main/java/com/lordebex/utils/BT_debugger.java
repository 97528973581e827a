package com.lordebex.utils;

import android.util.Log;

/*
Writes the app's trace to the log.
*/
public class BT_debugger {

	public static void showIt(String text) {
		// All trace goes out at info level under the one tag "lordebex".
		Log.i("lordebex", text);
	}
}
