/*
 * On process start it records itself as the static application, builds the single BT_app from the
 * bundled config.json and the device configuration, and restores a signed-in user from the default
 * shared preferences. Other classes reach the app through the static rootApp and getApplication,
 * so both are set here before any activity runs.
 */
package com.lordebex;

import android.app.Application;

import com.lordebex.data_models.BT_app;
import com.lordebex.data_models.BT_device;
import com.lordebex.data_models.BT_user;
import com.lordebex.utils.BT_debugger;
import com.lordebex.utils.BT_fileManager;
import com.lordebex.utils.BT_strings;

/*
The application: loads the app's config and restores the signed-in user when the app starts.
*/
public class lordebex_appDelegate extends Application {

	/**
	 * Static and public so screens and utilities all read one BT_app. It is null until onCreate,
	 * and running onCreate again, as a test does, replaces it and drops the previous user object.
	 */
	public static BT_app rootApp = null;
	private static lordebex_appDelegate application = null;

	public static lordebex_appDelegate getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else, because the BT_strings.getPrefString calls below resolve
		// the prefs through getApplication.
		application = this;
		BT_debugger.showIt("lordebex_appDelegate:onCreate loading config.json");
		try {
			// readText reads and closes the asset stream. A missing asset, or a JSONException from
			// BT_app, lands in the catch.
			rootApp = new BT_app(BT_fileManager.readText(getAssets().open("config.json")), new BT_device(getResources().getConfiguration()));
		}
		catch (Exception e) {
			// Rethrown unchecked so start fails at once instead of leaving rootApp null for every
			// screen to dereference.
			throw new RuntimeException("lordebex_appDelegate: the app's config.json could not be loaded", e);
		}

		// the log-in screen saves the signed-in user to the prefs
		String userId = BT_strings.getPrefString("userId");
		// getPrefString returns "" for an absent key, so an empty userId leaves the logged-out
		// default. The other values are copied as they are, "" where missing.
		if (userId.length() > 0) {
			BT_debugger.showIt("lordebex_appDelegate:onCreate restoring the signed-in user");
			BT_user rootUser = rootApp.getRootUser();
			rootUser.setIsLoggedIn(true);
			rootUser.setUserId(userId);
			rootUser.setUserDisplayName(BT_strings.getPrefString("userDisplayName"));
			rootUser.setUserEmail(BT_strings.getPrefString("userEmail"));
			rootUser.setUserLogInId(BT_strings.getPrefString("userLogInId"));
			rootUser.setUserLogInPassword(BT_strings.getPrefString("userLogInPassword"));
			rootUser.setUserClubcode(BT_strings.getPrefString("userClubcode"));
		}
	}
}
