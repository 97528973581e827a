/*
 * Reduces the device configuration to one flag for whether the screen is at least large.
 */
package com.lordebex.data_models;

import android.content.res.Configuration;

/*
The device the app runs on.
*/
public class BT_device {

	private boolean isLargeDevice = false;

	public BT_device(Configuration configuration) {
		// screenLayout packs several fields. Masking keeps only the size bits, so large and xlarge
		// count as large and small or normal do not.
		int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		isLargeDevice = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean getIsLargeDevice() {
		return isLargeDevice;
	}
}
