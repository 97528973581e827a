package com.lordebex.utils;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lordebex.data_models.BT_item;
import com.lordebex.lordebex_appDelegate;

import org.json.JSONObject;

public class BT_strings {

	/*
	A property of a JSON object as text, or the default where it is missing or empty.
	*/
	public static String getJsonPropertyValue(JSONObject jsonObject, String propertyName, String defaultValue) {
		if (jsonObject == null) {
			return defaultValue;
		}
		// optString turns non-string values into text, so the number 1 gives "1". Only a missing
		// or empty value falls back to the default.
		String value = jsonObject.optString(propertyName, "");
		return value.length() > 0 ? value : defaultValue;
	}

	/*
	A style value as the screen's config sets it.
	*/
	public static String getStyleValueForScreen(BT_item screenData, String propertyName, String defaultValue) {
		// A screen whose JSON is null gets the default.
		return getJsonPropertyValue(screenData.getJsonObject(), propertyName, defaultValue);
	}

	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(lordebex_appDelegate.getApplication());
	}

	public static String getPrefString(String name) {
		// A missing pref reads as "", which callers take as unset.
		return getPrefs().getString(name, "");
	}

	public static void setPrefString(String name, String value) {
		// apply writes to disk in the background, but reads made straight after already see the
		// value.
		getPrefs().edit().putString(name, value).apply();
	}

	/*
	Fills the app's variables in a string (a URL): the saved log-in id and password, encoded for a URL, and the app's id.
	*/
	public static String mergeBTVariablesInString(String theString) {
		// Every occurrence is replaced. Uri.encode turns "a b@c" into "a%20b%40c"; the app id goes
		// in as it is.
		return theString.replace("[userLogInId]", Uri.encode(getPrefString("userLogInId")))
				.replace("[userLogInPassword]", Uri.encode(getPrefString("userLogInPassword")))
				.replace("[buzztouchAppId]", lordebex_appDelegate.rootApp.getBuzztouchAppId());
	}

	/*
	The name a download from this URL is cached under.
	*/
	public static String getSaveAsFileNameFromURL(String url) {
		return url.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
