/*
 * Parses the config text into the app's list of screens and keeps the device, one user object and
 * the current screen alongside it. The constructor reads the required app id and screens array and
 * wraps each screen's JSON in a BT_item with its id, type and nickname. The two lookups scan that
 * list in config order and return the first match or null. The user object starts empty here, and
 * every caller of getRootUser shares and changes that same instance.
 */
package com.lordebex.data_models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
The app as its config file sets it out: its id and its screens, with the user and the device it runs for.
*/
public class BT_app {

	/**
	 * Set from the config's required "buzztouchAppId". getString throws JSONException when the key
	 * is missing, which aborts the constructor.
	 */
	private String buzztouchAppId = "";
	private ArrayList<BT_item> screens = new ArrayList<BT_item>();
	private BT_user rootUser = new BT_user();
	private BT_device rootDevice = null;
	private BT_item currentScreenData = null;

	/**
	 * configText must be JSON object text. Malformed text or a missing "screens" array throws
	 * JSONException, and no partly built app reaches the caller.
	 */
	public BT_app(String configText, BT_device rootDevice) throws JSONException {
		this.rootDevice = rootDevice;
		JSONObject config = new JSONObject(configText);
		buzztouchAppId = config.getString("buzztouchAppId");
		JSONArray screensArray = config.getJSONArray("screens");
		for (int x = 0; x < screensArray.length(); x++) {
			JSONObject jo = screensArray.getJSONObject(x);
			BT_item screen = new BT_item();
			// optString gives "" for a missing key, so a screen without an itemId still loads, and
			// a lookup for "" will match it.
			screen.setItemId(jo.optString("itemId"));
			screen.setItemType(jo.optString("itemType"));
			screen.setItemNickname(jo.optString("itemNickname"));
			// The whole screen JSON is kept so that later reads, such as
			// BT_strings.getStyleValueForScreen, see it. Changing this object changes what those
			// reads return, as the tests do through screenJson.
			screen.setJsonObject(jo);
			screens.add(screen);
		}
	}

	public String getBuzztouchAppId() {
		return buzztouchAppId;
	}

	/**
	 * Returns the live list, not a copy. Index 0 is the screen the host activity opens first.
	 */
	public ArrayList<BT_item> getScreens() {
		return screens;
	}

	public BT_user getRootUser() {
		return rootUser;
	}

	public BT_device getRootDevice() {
		return rootDevice;
	}

	public void setCurrentScreenData(BT_item currentScreenData) {
		this.currentScreenData = currentScreenData;
	}

	/**
	 * Linear scan in config order, so with duplicate ids the earliest screen wins. equals is
	 * called on the stored id, so a null argument gives null rather than throwing.
	 */
	public BT_item getScreenDataByItemId(String itemId) {
		for (BT_item screen : screens) {
			if (screen.getItemId().equals(itemId)) {
				return screen;
			}
		}
		return null;
	}

	/**
	 * Same first-match scan by nickname, compared case-sensitively, so "menu" does not find
	 * "Menu".
	 */
	public BT_item getScreenDataByItemNickname(String itemNickname) {
		for (BT_item screen : screens) {
			if (screen.getItemNickname().equals(itemNickname)) {
				return screen;
			}
		}
		return null;
	}
}
