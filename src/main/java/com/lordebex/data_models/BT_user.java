/*
 * Holds the user's sign-in state as plain mutable fields. It starts logged out with every string
 * empty, and the app delegate fills it from the prefs at start.
 */
package com.lordebex.data_models;

/*
The user of the app: who is signed in, as the log-in screen saves it.
*/
public class BT_user {

	/**
	 * False until setIsLoggedIn(true) is called, which the app delegate does when the prefs hold a
	 * non-empty userId.
	 */
	private boolean isLoggedIn = false;
	private String userId = "";
	private String userDisplayName = "";
	private String userEmail = "";
	private String userLogInId = "";
	private String userLogInPassword = "";
	/**
	 * Of the three club code fields, only this one is restored from the prefs at start, so the
	 * other two stay "" until set.
	 */
	private String userClubcode = "";
	private String userClubcode1 = "";
	private String userClubcode2 = "";

	public boolean getIsLoggedIn() {
		return isLoggedIn;
	}

	/**
	 * A plain flag: setting it false clears none of the other fields.
	 */
	public void setIsLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserLogInId(String userLogInId) {
		this.userLogInId = userLogInId;
	}

	public void setUserLogInPassword(String userLogInPassword) {
		this.userLogInPassword = userLogInPassword;
	}

	public void setUserClubcode(String userClubcode) {
		this.userClubcode = userClubcode;
	}

	public void setUserClubcode1(String userClubcode1) {
		this.userClubcode1 = userClubcode1;
	}

	public void setUserClubcode2(String userClubcode2) {
		this.userClubcode2 = userClubcode2;
	}
}
