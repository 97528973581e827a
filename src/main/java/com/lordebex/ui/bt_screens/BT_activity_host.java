package com.lordebex.ui.bt_screens;

import android.app.Activity;
import android.os.Bundle;

import com.lordebex.data_models.BT_item;
import com.lordebex.lordebex_appDelegate;
import com.lordebex.utils.BT_debugger;

/*
The launcher activity: shows each screen's plug-in, starting with the first screen of the config.
*/
public class BT_activity_host extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the screens get their data from here, so none is restored without it
		super.onCreate(null);
		BT_debugger.showIt("BT_activity_host:onCreate");
		// The config's first screen starts the app. An empty screens array throws
		// IndexOutOfBoundsException.
		showScreen(lordebex_appDelegate.rootApp.getScreens().get(0));
	}

	/*
	Shows the plug-in named by the screen's itemType, handing it the screen's data.
	*/
	public void showScreen(BT_item screenData) {
		BT_debugger.showIt("BT_activity_host:showScreen itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\"");
		try {
			// itemType must be the simple name of a class in com.lordebex.ui.bt_plugins with a
			// no-argument constructor. A class that is not a BT_fragment fails the cast with
			// ClassCastException, which this catch does not take.
			BT_fragment fragment = (BT_fragment) Class.forName("com.lordebex.ui.bt_plugins." + screenData.getItemType()).getDeclaredConstructor().newInstance();
			fragment.screenData = screenData;
			fragment.screenItemId = screenData.getItemId();
			// commit runs later on the main thread. With no back stack entry, Back leaves the
			// activity rather than going to the previous screen.
			getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
		catch (ReflectiveOperationException e) {
			BT_debugger.showIt("BT_activity_host:showScreen EXCEPTION no plug-in for this screen: " + e.toString());
		}
	}
}
