package com.lordebex.data_models;

/*
The user of the app: who is signed in, as the log-in screen saves it.
*/
public class BT_user {

	private boolean isLoggedIn = false;
	private String userId = "";
	private String userDisplayName = "";
	private String userEmail = "";
	private String userLogInId = "";
	private String userLogInPassword = "";
	private String userClubcode = "";

	public boolean getIsLoggedIn() {
		return isLoggedIn;
	}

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
}
