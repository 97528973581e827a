package com.lordebex.ui.bt_screens;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.lordebex.data_models.BT_item;
import com.lordebex.utils.BT_debugger;

/*
What every screen's plug-in is: a fragment that the host activity shows with the screen's data.
*/
public class BT_fragment extends Fragment {

	/**
	 * The runtime class's name, so the log names the plug-in rather than BT_fragment.
	 */
	public String fragmentName = getClass().getSimpleName();
	/**
	 * Set by BT_activity_host.showScreen before the commit. It is not in the fragment's arguments,
	 * so a restored fragment would have none.
	 */
	public BT_item screenData = null;
	public String screenItemId = "";
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the screens offer their own options menu items
		setHasOptionsMenu(true);
	}

	public void showAlert(String title, String message) {
		BT_debugger.showIt(fragmentName + ":showAlert " + title + ": " + message);
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public void showProgress(String title, String message) {
		// Any dialog still up is dismissed first, so only one shows and none is left without a
		// reference.
		hideProgress();
		progressDialog = ProgressDialog.show(getActivity(), title, message, true);
	}

	public void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/*
	Opens the next screen in the host activity.
	*/
	public void loadScreenObject(BT_item parentScreenData, BT_item theScreenData) {
		// getActivity must be a BT_activity_host, or the cast below throws ClassCastException.
		BT_debugger.showIt(fragmentName + ":loadScreenObject itemId: \"" + theScreenData.getItemId() + "\" itemType: \"" + theScreenData.getItemType() + "\"");
		((BT_activity_host) getActivity()).showScreen(theScreenData);
	}
}
