/*
 * Runs a log-in screen that also offers registration and a two-step password and club code reset,
 * all configured from the screen's JSON and talking to server URLs named there. Five flags
 * (isLoggedIn, isRegistering, isForgettingPassword, secondPhase, isLoggingIn) pick which form is
 * shown: button handlers change them and then call animateViewsInAndOut, which slides the form off
 * screen, runs updateDisplay once it is hidden, and slides it back. Registration and reset send
 * form posts through performPost, whose reply lands in the shared response field and is handled by
 * a callback on the handler's thread. Log-in instead builds a query URL and starts
 * DownloadScreenDataWorker, whose result reaches parseScreenData through
 * downloadScreenDataHandler, which then records or clears the user in preferences and on the app's
 * root user.
 */
package com.lordebex.ui.bt_plugins;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordebex.R;
import com.lordebex.data_models.BT_item;
import com.lordebex.lordebex_appDelegate;
import com.lordebex.ui.bt_screens.BT_fragment;
import com.lordebex.utils.BT_color;
import com.lordebex.utils.BT_debugger;
import com.lordebex.utils.BT_downloader;
import com.lordebex.utils.BT_fileManager;
import com.lordebex.utils.BT_strings;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses screenData, fragmentName, showAlert, showProgress, hideProgress and loadScreenObject from
 * BT_fragment; screenData carries the screen's JSON object that the settings below are read from.
 */
public class DS_clubCode extends BT_fragment {
    // ================================================================================================
    // ================================================================================================
    // global vars
    String clubcodeVisibleDuringForgotPassword;
    /**
     * These three club code settings are "0"/"1" strings; the code tests them only against "0" or
     * "1", never parsing them. The log-in one is compared with "0" in updateDisplay to hide the
     * club code row on the log-in form and in logIn to build the URL from dataURLWithoutClubcode,
     * and a value of "1" forces the other two on in deriveClubcodeVisibility. The forgot-password
     * one is replaced by deriveClubcodeVisibility as soon as it is read.
     */
    String clubcodeVisibleDuringLoggingIn;
    /**
     * Compared with "0" to hide the club code row on the registration form and to leave the club
     * code out of the alphanumeric and blank checks when registering; when log-in does not force
     * it, it also decides the reset-form setting.
     */
    String clubcodeVisibleDuringRegistration;
    /**
     * Base address for the log-in request when the club code is hidden at log-in; logIn appends
     * the query string to it and stores the whole URL in dataURL.
     */
    String dataURLWithoutClubcode;
    /**
     * Only the most recent log-in download is referenced here, and onStop waits for that one to
     * end.
     */
    private DownloadScreenDataWorker downloadScreenDataWorker;
    /**
     * Configured hints for the two new-club-code boxes, kept so resetButtonTapped can restore them
     * after a password mismatch.
     */
    String clubcodePlaceholder1 = "";
    String clubcodePlaceholder2 = "";
    /**
     * Email copied from the username box by forgotpasswordTapped; in the second reset phase that
     * box is hidden and has been emptied by updateDisplay, so resetButtonTapped sends this copy
     * instead.
     */
    String emailGlobal = "";
    public boolean didLoadData = false;
    public boolean didCreate = false;
    /**
     * onCreateView sets this flag and the next two back to the log-in form on every view creation,
     * so these starting values do not survive into the screen.
     */
    public boolean isForgettingPassword = true;
    /**
     * Set true only after the forgot-password request is answered with "valid"; while it and
     * isForgettingPassword are both true, the register buttons call resetButtonTapped and
     * updateDisplay shows the new-password boxes.
     */
    Boolean secondPhase = false;
    Boolean isLoggingIn = true;
    /**
     * Filled from the "result" object of a valid log-in reply in parseScreenData, then copied to
     * preferences and to the root user.
     */
    String userGuid = "";
    String userDisplayName = "";
    String userEmail = "";
    /**
     * Sent as the "days" parameter of the forgot-password post; onCreateView defaults it to "1"
     * when the setting is missing.
     */
    String daysForVerification = "";
    /**
     * Query parameter names used when logIn builds the log-in URL; their defaults are logInId,
     * logInPassword and clubcodePassword.
     */
    String usernameFieldName = "";
    String passwordFieldName = "";
    String clubcodeFieldName = "";
    /**
     * Picks the first branch of updateDisplay and makes the log-in button call logOut; raised from
     * the root user in onCreateView and by a successful parseScreenData, lowered by logOut, a
     * failed log-in and a successful reset.
     */
    private boolean isLoggedIn = false;
    /**
     * True only when the matching setting is exactly "1" in any case; these two decide whether the
     * log-in form shows the register and forgot-password buttons.
     */
    private boolean showRegistration = false;
    private boolean showForgotPasswordButtonBoolean = false;
    /**
     * Makes registration a two-tap action: false means the next register tap only opens the form,
     * true means it submits; registerButtonTapped clears it before validating the entry.
     */
    private boolean isRegistering = false;
    /**
     * Text of the last log-in reply, written by DownloadScreenDataWorker on its own thread and
     * read by downloadScreenDataHandler after the worker's message arrives.
     */
    private String JSONData = "";
    private int fieldHeight = 0;
    private int fieldWidth = 0;
    /**
     * Starts as the configured dataURL; logIn rewrites it into the complete log-in URL with query
     * string, and the worker reads it from here.
     */
    private String dataURL = "";
    //views
    private LinearLayout usernameContainer = null;
    private LinearLayout passwordContainer = null;
    private LinearLayout nameContainer = null;
    private LinearLayout clubcodeContainer = null;
    private LinearLayout clubcodeContainer1 = null;
    private LinearLayout clubcodeContainer2 = null;
    private EditText usernameField = null;
    private EditText passwordField = null;
    private EditText nameField = null;
    private EditText clubcodeField = null;
    private EditText clubcodeField1 = null;
    private EditText clubcodeField2 = null;
    private Button loginButton = null;
    private Button continueToAppButton = null;
    private Button registerButton = null;
    private Button registerButton1 = null;
    private Button forgotpasswordButton = null;
    private LinearLayout subContainer = null;
    private ImageView userNameIcon = null;
    private ImageView passwordIcon = null;
    private ImageView nameIcon = null;
    private ImageView clubcodeIcon = null;
    private ImageView logoImage = null;
    private String textOnBackgroundColor = "";
    /**
     * Top margin of subContainer at rest, captured by moveViewsOffScreen and used as the target of
     * animateViewsIntoPlace, so a slide-out has to run before the matching slide-in.
     */
    private int offset = 0;
    /**
     * Seconds for each slide in animateViewsInAndOut and also the delay before its updateDisplay;
     * onCreateView replaces this with the configured value, default 1.0.
     */
    private double animationDuration = 1.5;

    // ================================================================================================
    // ================================================================================================
    // download handler
    Handler downloadScreenDataHandler = new Handler() {

        // The message carries nothing; the reply is read from JSONData, and an empty string means
        // the download produced no text, which hides progress and shows the download error instead
        // of parsing.
        @Override
        public void handleMessage(Message msg) {
            //
            if (JSONData.length() < 1) {
                //no data for screen
                hideProgress();
                showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
            } else {
                //parse the login result
                parseScreenData(JSONData);
            }
        }
    };
    /**
     * Body of the last form post, or the exception text if the post failed; performPost assigns it
     * before posting the callback that reads it, and each new post overwrites it.
     */
    private String response = "";
    /**
     * Result slot for downloadImageFromURL, written by its download thread and read after the
     * join.
     */
    private Bitmap imgresponse = null;

    // ================================================================================================
    // ================================================================================================
    // On Create View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BT_debugger.showIt(this.fragmentName + ":onCreateView JSON itemId: \"" + screenData.getItemId() + "\" itemType: \"" + screenData.getItemType() + "\" itemNickname: \"" + screenData.getItemNickname() + "\"");

        //check for logged in
        if (lordebex_appDelegate.rootApp.getRootUser().getIsLoggedIn()) {
            // Only raises the flag, so a root user who is already logged in opens this screen on
            // the logged-in display.
            this.isLoggedIn = true;
        }
        //
        isLoggingIn = true;
        isForgettingPassword = false;
        secondPhase = false;
        showRegistration = false;
        showForgotPasswordButtonBoolean = false;
        isRegistering = false;
        //inflate layout, init vars
        View rootView = inflater.inflate(R.layout.ds_clubcode, container, false);

        // The log-in setting is read first because deriveClubcodeVisibility uses it to decide the
        // other two.
        clubcodeVisibleDuringLoggingIn = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodeVisibleDuringLoggingIn", "");
        BT_debugger.showIt(this.fragmentName + ": clubcodeVisibleDuringLoggingIn = " + clubcodeVisibleDuringLoggingIn);
        clubcodeVisibleDuringRegistration = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodeVisibleDuringRegistration", "");
        BT_debugger.showIt(this.fragmentName + ": clubcodeVisibleDuringRegistration = " + clubcodeVisibleDuringRegistration);
        clubcodeVisibleDuringForgotPassword = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodeVisibleDuringForgotPassword", "");
        // Runs after all three settings are read and assigns the forgot-password value in each of
        // its branches, so the configured forgot-password setting is replaced by one derived from
        // the other two; the next log line prints the derived value.
        deriveClubcodeVisibility();
        BT_debugger.showIt(this.fragmentName + ": clubcodeVisibleDuringForgotPassword = " + clubcodeVisibleDuringForgotPassword);
        dataURLWithoutClubcode = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURLWithoutClubcode", "");
        BT_debugger.showIt(this.fragmentName + ": dataURLWithoutClubcode = " + dataURLWithoutClubcode);
        // This configured value stays in dataURL only until the first log-in rewrites it; logIn
        // rereads the setting from the JSON each time it builds a club code URL.
        dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "");
        daysForVerification = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "daysForVerification", "1");
        // Read from the screen's style values through getStyleValueForScreen rather than from a
        // plain JSON property.
        textOnBackgroundColor = BT_strings.getStyleValueForScreen(screenData, "textOnBackgroundColor", "#707070");
        usernameFieldName = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "usernameFieldName", "logInId");
        passwordFieldName = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "passwordFieldName", "logInPassword");
        clubcodeFieldName = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodeFieldName", "clubcodePassword");
        //
        String userNamePlaceholder = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "userNamePlaceholder", "Username");
        String passwordPlaceholder = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "passwordPlaceholder", "Password");
        String clubcodePlaceholder = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodePlaceholder", "Club code");
        //
        clubcodePlaceholder1 = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodePlaceholder1", "Enter new club code");
        clubcodePlaceholder2 = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodePlaceholder2", "Repeat new club code");
        //
        String usernameImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "usernameImage", "cr_user.png");
        String passwordImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "passwordImage", "cr_lock.png");
        String clubcodeImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "clubcodeImage", "cr_lock.png");
        String textFieldBackgroundColor = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "textFieldBackgroundColor", "#E31212");
        // Parsed with Float.parseFloat for the alpha of every field container and button below, so
        // it has to be a number such as ".75", which gives 0.75.
        String textFieldTransparency = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "textFieldTransparency", ".75");
        String textColor = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "textColor", "#FFFFFF");
        // Must parse as a double; it becomes the slide time in seconds for animateViewsInAndOut,
        // while onResume uses a fixed 1.5 seconds.
        animationDuration = Double.parseDouble(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "animationDuration", "1.0"));
        String buttonBackgroundColor = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "buttonBackgroundColor", "#4C8CE5");
        // Only "1", compared ignoring case, turns these buttons on; any other value, including the
        // "0" default for a missing setting, leaves them off.
        String showRegistrationButton = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "showRegistrationButton", "0");
        String showForgotPasswordButton = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "showForgotPasswordButton", "0");
        //
        //text fields
        usernameField = (EditText) rootView.findViewById(R.id.username);
        // The layout has to provide each of these ids with the view type named in its cast, since
        // every view here is used without a null check.
        passwordField = (EditText) rootView.findViewById(R.id.password);
        nameField = (EditText) rootView.findViewById(R.id.nameField);
        clubcodeField = (EditText) rootView.findViewById(R.id.clubcode);
        clubcodeField1 = (EditText) rootView.findViewById(R.id.clubcode1);
        clubcodeField2 = (EditText) rootView.findViewById(R.id.clubcode2);
        //buttons
        loginButton = (Button) rootView.findViewById(R.id.loginButton);
        continueToAppButton = (Button) rootView.findViewById(R.id.continueToApp);
        registerButton = (Button) rootView.findViewById(R.id.registerButton);
        registerButton1 = (Button) rootView.findViewById(R.id.registerButton1);
        forgotpasswordButton = (Button) rootView.findViewById(R.id.forgotpasswordButton);
        //images and containers
        logoImage = (ImageView) rootView.findViewById(R.id.logoImage);
        subContainer = (LinearLayout) rootView.findViewById(R.id.subContainer);
        usernameContainer = (LinearLayout) rootView.findViewById(R.id.usernameContainer);
        passwordContainer = (LinearLayout) rootView.findViewById(R.id.passwordContainer);
        nameContainer = (LinearLayout) rootView.findViewById(R.id.nameContainer);
        clubcodeContainer = (LinearLayout) rootView.findViewById(R.id.clubcodeContainer);
        clubcodeContainer1 = (LinearLayout) rootView.findViewById(R.id.clubcodeContainer1);
        clubcodeContainer2 = (LinearLayout) rootView.findViewById(R.id.clubcodeContainer2);
        userNameIcon = (ImageView) rootView.findViewById(R.id.userNameIcon);
        passwordIcon = (ImageView) rootView.findViewById(R.id.passwordIcon);
        nameIcon = (ImageView) rootView.findViewById(R.id.nameIcon);
        clubcodeIcon = (ImageView) rootView.findViewById(R.id.clubcodeIcon);
        //tap the background to hide the keyboard
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BT_debugger.showIt(fragmentName + ": background tapped");
                //if there is an active/visible keypad
                View v = getActivity().getCurrentFocus();
                if (v != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                //prevent keyboard from showing on this screen.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
        //set options
        if (showRegistrationButton.equalsIgnoreCase("1")) {
            showRegistration = true;
        }
        if (showForgotPasswordButton.equalsIgnoreCase("1")) {
            showForgotPasswordButtonBoolean = true;
        }
        //set placeholders for text input's
        usernameField.setHint(userNamePlaceholder);
        passwordField.setHint(passwordPlaceholder);
        // The name hint is fixed text, unlike the other hints, which come from the configuration.
        nameField.setHint("Name");
        clubcodeField.setHint(clubcodePlaceholder);
        clubcodeField1.setHint(clubcodePlaceholder1);
        clubcodeField2.setHint(clubcodePlaceholder2);
        //set icons
        nameIcon.setImageDrawable(getImage(usernameImage));
        userNameIcon.setImageDrawable(getImage(usernameImage));
        passwordIcon.setImageDrawable(getImage(passwordImage));
        clubcodeIcon.setImageDrawable(getImage(clubcodeImage));
        //set colors
        nameContainer.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
        usernameContainer.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
        passwordContainer.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
        clubcodeContainer.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
        clubcodeContainer1.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
        clubcodeContainer2.setBackgroundColor(BT_color.getColorFromHexString(textFieldBackgroundColor));
        // Buttons share buttonBackgroundColor and field rows share textFieldBackgroundColor; every
        // color value is a hex string for BT_color.getColorFromHexString.
        registerButton.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
        registerButton1.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
        forgotpasswordButton.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
        loginButton.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
        continueToAppButton.setBackgroundColor(BT_color.getColorFromHexString(buttonBackgroundColor));
        //set transparency
        nameContainer.setAlpha(Float.parseFloat(textFieldTransparency));
        usernameContainer.setAlpha(Float.parseFloat(textFieldTransparency));
        passwordContainer.setAlpha(Float.parseFloat(textFieldTransparency));
        clubcodeContainer.setAlpha(Float.parseFloat(textFieldTransparency));
        clubcodeContainer1.setAlpha(Float.parseFloat(textFieldTransparency));
        clubcodeContainer2.setAlpha(Float.parseFloat(textFieldTransparency));
        registerButton.setAlpha(Float.parseFloat(textFieldTransparency));
        registerButton1.setAlpha(Float.parseFloat(textFieldTransparency));
        forgotpasswordButton.setAlpha(Float.parseFloat(textFieldTransparency));
        loginButton.setAlpha(Float.parseFloat(textFieldTransparency));
        continueToAppButton.setAlpha(Float.parseFloat(textFieldTransparency));
        //text color
        nameField.setTextColor(BT_color.getColorFromHexString(textColor));
        usernameField.setTextColor(BT_color.getColorFromHexString(textColor));
        passwordField.setTextColor(BT_color.getColorFromHexString(textColor));
        clubcodeField.setTextColor(BT_color.getColorFromHexString(textColor));
        clubcodeField1.setTextColor(BT_color.getColorFromHexString(textColor));
        clubcodeField2.setTextColor(BT_color.getColorFromHexString(textColor));
        //
        registerButton.setTextColor(BT_color.getColorFromHexString(textColor));
        registerButton1.setTextColor(BT_color.getColorFromHexString(textColor));
        forgotpasswordButton.setTextColor(BT_color.getColorFromHexString(textColor));
        loginButton.setTextColor(BT_color.getColorFromHexString(textColor));
        continueToAppButton.setTextColor(BT_color.getColorFromHexString(textColor));
        //hint color
        nameField.setHintTextColor(BT_color.getColorFromHexString(textColor));
        usernameField.setHintTextColor(BT_color.getColorFromHexString(textColor));
        passwordField.setHintTextColor(BT_color.getColorFromHexString(textColor));
        clubcodeField.setHintTextColor(BT_color.getColorFromHexString(textColor));
        clubcodeField1.setHintTextColor(BT_color.getColorFromHexString(textColor));
        clubcodeField2.setHintTextColor(BT_color.getColorFromHexString(textColor));
        //listen for tap
        loginButton.setOnClickListener(new View.OnClickListener() {
            // One button serves both actions: updateDisplay labels it LOGOUT on the logged-in
            // display and LOGIN on the log-in form, and this listener follows the same isLoggedIn
            // flag.
            @Override
            public void onClick(View view) {
                //
                if (isLoggedIn) {
                    logOut();
                } else {
                    logIn();
                }
            }
        });
        //listen register button taps
        registerButton.setOnClickListener(new View.OnClickListener() {
            // During the second reset phase the register button carries the reset label and
            // submits the reset; at any other time it opens or submits registration.
            @Override
            public void onClick(View view) {
                //
                if (secondPhase && isForgettingPassword) {
                    resetButtonTapped();
                } else {
                    registerButtonTapped();
                }
            }
        });
        //
        registerButton1.setOnClickListener(new View.OnClickListener() {
            // Routed exactly like registerButton.
            @Override
            public void onClick(View view) {
                //
                if (secondPhase && isForgettingPassword) {
                    resetButtonTapped();
                } else {
                    registerButtonTapped();
                }
            }
        });
        //
        forgotpasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button first opens the email form and then sends it;
                // forgotpasswordTapped chooses by isForgettingPassword.
                forgotpasswordTapped();
            }
        });
        //listen for logo image tap
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the screen configured for the logo, or nothing when its item id is "none".
                logoImageTapped();
            }
        });
        //
        continueToAppButton.setOnClickListener(new View.OnClickListener() {
            // continueToAppButton is visible only on the logged-in display and opens the screen
            // named by loadScreenWithItemId, loadScreenWithNickname or loadScreenObject.
            @Override
            public void onClick(View view) {
                loadNextScreen();
            }
        });
        //
        didCreate = true;
        //inflate the view for this fragment
        return rootView;
    }//end onCreateView


    // ====================================================================================================
    // lifecycle
    // ====================================================================================================
    @Override
    public void onResume() {
        //call super
        super.onResume();
        //
        updateDisplay();
        // moveViewsOffScreen runs first because it records the resting top margin in offset, which
        // animateViewsIntoPlace slides back to; its zero duration makes the move out immediate,
        // and updateDisplay above has already set which form the user sees.
        moveViewsOffScreen(0);
        animateViewsIntoPlace(1.5);
    }

    @Override
    public void onStop() {
        //allow parent to implement this event
        super.onStop();
        //handle on-stop events
        if (downloadScreenDataWorker != null) {
            // onStop blocks until the worker's run returns: the flag is cleared, then join is
            // tried again after each exception, such as an interruption, until it completes.
            boolean retry = true;
            downloadScreenDataWorker.setThreadRunning(false);
            while (retry) {
                try {
                    downloadScreenDataWorker.join();
                    retry = false;
                } catch (Exception e) {
                    /* Nothing */
                }
            }//end while
        }
    }//end lifecycle


    // ================================================================================================
    // ================================================================================================
    // local methods


    // ====================================================================================================
    // handle logo image tap
    // ====================================================================================================
    public void logoImageTapped() {
        // Resolves the target screen in this order: an item id longer than one character, then a
        // nickname longer than one character, then a logoLoadScreenObject in the screen's JSON; an
        // item id of "none" in any case makes the tap do nothing. Example: id "" and nickname
        // "home" loads the screen nicknamed home.
        BT_debugger.showIt(fragmentName + ": logoImageTapped");
        //
        String itemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "logoScreenToLoadItemId", "");
        String nickname = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "logoScreenToLoadNickname", "");
        //none = no action
        if (itemId.equalsIgnoreCase("none")) {
            return;
        }
        // A one-character id or nickname fails the length tests below and is passed over, so an id
        // of "7" falls through to the nickname check.
        BT_item item = null;
        //
        if (itemId.length() > 1 && !itemId.equalsIgnoreCase("none")) {
            BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with itemId: \"" + itemId + "\"");
            item = lordebex_appDelegate.rootApp.getScreenDataByItemId(itemId);
        } else if (nickname.length() > 1) {
            BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with nickname: \"" + nickname + "\"");
            item = lordebex_appDelegate.rootApp.getScreenDataByItemNickname(nickname);
        } else {
            //may be located in the json object for screen
            try {
                // Builds a BT_item straight from the JSON object, copying only the itemId,
                // itemNickname and itemType keys that are present and attaching the whole object.
                // If logoLoadScreenObject is not a JSON object, getJSONObject throws before item
                // is created, so item stays null and the alert below is shown.
                JSONObject screenObject = screenData.getJsonObject();
                if (screenObject.has("logoLoadScreenObject")) {
                    BT_debugger.showIt(fragmentName + ":handleItemTap button loads screen object configured with JSON object.");
                    JSONObject jsonObject = screenObject.getJSONObject("logoLoadScreenObject");
                    item = new BT_item();
                    //
                    if (jsonObject.has("itemId")) {
                        item.setItemId(jsonObject.getString("itemId"));
                    }
                    if (jsonObject.has("itemNickname")) {
                        item.setItemNickname(jsonObject.getString("itemNickname"));
                    }
                    if (jsonObject.has("itemType")) {
                        item.setItemType(jsonObject.getString("itemType"));
                    }
                    if (screenObject.has("logoLoadScreenObject")) {
                        item.setJsonObject(jsonObject);
                    }
                }
            } catch (Exception e) {
                BT_debugger.showIt(fragmentName + ":handleItemTap EXCEPTION reading screen-object for item: " + e.toString());
            }
        }
        //
        if (item != null) {
            this.loadScreenObject(screenData, item);
        } else {
            BT_debugger.showIt(fragmentName + ":handleItemTap ERROR. No screen is connected to this item?");
            showAlert(lordebex_appDelegate.getApplication().getString(R.string.errorTitle), lordebex_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
        }
    }//end

    //
    public boolean stringIsAlphanumeric(String input) {
        // Create a Pattern object
        Pattern r = Pattern.compile("[^a-zA-Z0-9]");

        // Now create matcher object.
        Matcher m = r.matcher(input);
        // find looks for any character outside ASCII letters and digits, so the result is true
        // only when there is none. An empty string has none and passes, which is why blank input
        // is tested separately; "abc12" passes while "abc 12", "a_b" and "é" fail.
        return !(m.find());
    }

    public void registerButtonTapped() {
        // The first tap, with isRegistering false, only opens the registration form; the second
        // tap validates and submits. The submit path clears isRegistering and the other form flags
        // first, so after a failed check the delayed updateDisplay matches none of its branches:
        // it empties the typed text and leaves the registration rows visible, and the next tap
        // counts as a first tap again.
        BT_debugger.showIt(this.fragmentName + ": registerButonTapped");
        //first tap shows fields, next tap registers the user to the server
        if (isRegistering) {
            isRegistering = false;
            isForgettingPassword = false;
            isLoggingIn = false;
            //
            String name = nameField.getText().toString();
            String email = usernameField.getText().toString();
            String password = passwordField.getText().toString();
            String clubcode = clubcodeField.getText().toString();
            BT_debugger.showIt(fragmentName + ": clubcode length = " + clubcode.length());
            Boolean stringAlphaNumericName = true;
            Boolean stringAlphaNumericPassword = true;
            Boolean stringAlphaNumericClubCode = true;
            //
            stringAlphaNumericName = stringIsAlphanumeric(name);
            stringAlphaNumericPassword = stringIsAlphanumeric(password);
            stringAlphaNumericClubCode = stringIsAlphanumeric(clubcode);
            //
            if (clubcodeVisibleDuringRegistration.equalsIgnoreCase("0")) {
                // With the club code hidden on the registration form, only name and password are
                // tested; example: name "Ann" with password "pw 1" fails for the space whatever
                // the club code box holds.
                if (stringAlphaNumericName == false || stringAlphaNumericPassword == false) {
                    showAlert("Error", "Invalid data for registering entered -- data not alphanumeric");
                    BT_debugger.showIt(fragmentName + ": name or password or club code not alphanumeric:" + name);
                    animateViewsInAndOut();
                    return;
                }
            }
            else
            {
                if (stringAlphaNumericName == false || stringAlphaNumericPassword == false || stringAlphaNumericClubCode == false) {
                    showAlert("Error", "Invalid data for registering entered -- data not alphanumeric");
                    BT_debugger.showIt(fragmentName + ": name or password or club code not alphanumeric:" + name);
                    animateViewsInAndOut();
                    return;
                }
            }
            //
            Boolean doError = false;
            // Blank boxes are caught only after the alphanumeric test, since an empty string
            // passes that test; the club code counts only when registration shows it.
            Boolean nameBlank = false;
            Boolean emailBlank = false;
            Boolean passwordBlank = false;
            Boolean clubcodeBlank = false;
            //
            if (name.length() < 1) {
                nameBlank = true;
            }
            if (email.length() < 1) {
                emailBlank = true;
            }
            if (password.length() < 1) {
                passwordBlank = true;
            }
            if (clubcode.length() < 1) {
                clubcodeBlank = true;
            }
            //
            if (clubcodeVisibleDuringRegistration.equalsIgnoreCase("0")) {
                if (nameBlank || emailBlank || passwordBlank) {
                    doError = true;
                }
            } else {
                if (nameBlank || emailBlank || passwordBlank || clubcodeBlank) {
                    doError = true;
                }
            }
            if (doError) {
                showAlert("Error", "No data for registering entered");
                BT_debugger.showIt(fragmentName + ": No data entered -- blank data");
                animateViewsInAndOut();
                return;
            }
            //
            else {
                // Name and password have been limited to ASCII letters and digits above, which
                // form encoding leaves unchanged, so they are appended as they are; the club code
                // is tested only when shown. The email goes through Uri.encode since it may hold
                // characters such as "@" or "+", and both email and password are sent twice for
                // the confirm fields.
                String encodedString = "newUserDisplayName=" + name + "&newUserEmailAddress=" + Uri.encode(email) + "&newUserEmailAddressConfirm=" + Uri.encode(email) + "&newUserPassword=" + password + "&newUserPasswordConfirm=" + password + "&newUserClubcode=" + clubcode + "&command=ADDUSER&appGuid=" + lordebex_appDelegate.rootApp.getBuzztouchAppId();
                String registerURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "registerURL", "");
                BT_debugger.showIt(fragmentName + ": posting registerURL to URL:" + registerURL);
                // An empty registerURL means no post is made; the user gets an alert and the form
                // is animated again.
                if (registerURL.length() > 0) {
                    performPost(encodedString, registerURL, new Runnable() {
                        @Override
                        public void run() {
                            //
                            JSONObject jsonObject = null;
                            //
                            try {
                                // Runs on the handler's thread after the post ends. If the post
                                // failed, response holds exception text, which is not JSON, so it
                                // ends in the JSONException branch with the generic alert.
                                jsonObject = new JSONObject(response);
                                //
                                String result = BT_strings.getJsonPropertyValue(jsonObject, "result", "");
                                // A "failure" result maps each known reason to its own message and
                                // shows any other reason text as given; "success" calls logOut,
                                // which resets the flags so the following animation lands on the
                                // log-in form.
                                String reason = BT_strings.getJsonPropertyValue(jsonObject, "reason", "");
                                //
                                if (result.equalsIgnoreCase("failure")) {
                                    if (reason.equalsIgnoreCase("invalidName")) {
                                        showAlert("Error", "Invalid name specified");
                                    } else if (reason.equalsIgnoreCase("invalidEmail")) {
                                        showAlert("Error", "Invalid email specified");
                                    } else if (reason.equalsIgnoreCase("invalidPassword")) {
                                        showAlert("Error", "Invalid password specified");
                                    } else if (reason.equalsIgnoreCase("invalidClubcode")) {
                                        showAlert("Error", "Invalid club code specified");
                                    } else if (reason.equalsIgnoreCase("duplicateName")) {
                                        showAlert("Error", "Someone with your name has already registered");
                                    } else if (reason.equalsIgnoreCase("duplicateEmail")) {
                                        showAlert("Error", "Someone with your email has already registered");
                                    } else {
                                        showAlert("Unknown error", reason);
                                    }
                                } else if (result.equalsIgnoreCase("success")) {
                                    showAlert("Success", "You successfully registered!");
                                    logOut();
                                } else {
                                    showAlert("Error", "An unknown error has occurred (register)");
                                }
                                animateViewsInAndOut();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showAlert("Error", "An unknown issue has occurred.");
                                animateViewsInAndOut();
                            }
                        }
                    });
                } else {
                    showAlert("Error", "No registration script is connected to this app!");
                    animateViewsInAndOut();
                }
            }
        } else {
            isRegistering = true;
            isLoggingIn = false;
            animateViewsInAndOut();
        }
    }//end registerButtonTapped

    // ====================================================================================================
    // handle reset password button tap
    // ====================================================================================================
    public void resetButtonTapped() {
        // The listeners call this only while secondPhase and isForgettingPassword are both true,
        // so the outer branch is the path they take; the final else just opens the forgot-password
        // form. The club code setting derived in onCreateView chooses between a password-only
        // reset and a combined password and club code reset.
        BT_debugger.showIt(this.fragmentName + ": resetButtonTapped");
        if (isForgettingPassword) {
            if (clubcodeVisibleDuringForgotPassword.equalsIgnoreCase("0")) {
                // Flags are cleared before validation; each failure path below sets
                // isForgettingPassword back so the delayed updateDisplay shows a reset form again.
                isForgettingPassword = false;
                isLoggingIn = false;
                //the club code field holds the repeated new password here
                String password = passwordField.getText().toString();
                String clubcode = clubcodeField.getText().toString();
                BT_debugger.showIt(fragmentName + ": resetButtonTapped password length = " + password.length());
                BT_debugger.showIt(fragmentName + ": resetButtonTapped clubcode length = " + clubcode.length());
                // A non-alphanumeric entry also clears secondPhase, so the screen returns to the
                // email form and the next tap there sends a new forgot-password request; blank or
                // mismatched entries keep secondPhase and show the new-password boxes again.
                if (!stringIsAlphanumeric(password) || !stringIsAlphanumeric(clubcode)) {
                    showAlert("Error", "Invalid data for registering entered -- data not alphanumeric");
                    BT_debugger.showIt(fragmentName + ": resetButtonTapped name or password or club code not alphanumeric");
                    secondPhase = false;
                    isForgettingPassword = true;
                    isLoggingIn = false;
                    animateViewsInAndOut();
                    return;
                }
                //
                else if (password.length() < 1 || clubcode.length() < 1) {
                    showAlert("Error", "No data for registering entered");
                    BT_debugger.showIt(fragmentName + ": resetButtonTapped No data entered -- blank data");
                    isForgettingPassword = true;
                    isLoggingIn = false;
                    animateViewsInAndOut();
                    return;
                }
                //
                else
                {
                    // The club code box serves as the repeat-password box here, so both must match
                    // exactly; contentEquals is case-sensitive, so "abc1" and "ABC1" do not match
                    // and the hints are reset.
                    if (password.contentEquals(clubcode))
                    {
                        // The password-only reset posts just the new password, the command and the
                        // app id.
                        String encodedString = "newUserPassword=" + password + "&command=RESETUSER&appGuid=" + lordebex_appDelegate.rootApp.getBuzztouchAppId();
                        // The setting key is read exactly as spelled here, so the configuration
                        // has to use the same spelling.
                        String resetURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "resetPasswordURLWithouClubcode", "");
                        BT_debugger.showIt(fragmentName + ": resetPasswordURLWithoutClubcode = " + resetURL);
                        BT_debugger.showIt(fragmentName + ": posting to URL:\n" + resetURL);
                        if (resetURL.length() > 0) {
                            performPost(encodedString, resetURL, new Runnable() {
                                @Override
                                public void run() {
                                    BT_debugger.showIt(fragmentName + ": resetButtonTapped response:" + response);
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(response);
                                        String result = BT_strings.getJsonPropertyValue(jsonObject, "result", "");
                                        BT_debugger.showIt(fragmentName + ": resetButtonTapped result:" + result);
                                        // Reset replies use "failed" and "valid" rather than the
                                        // "failure" and "success" of registration; "valid" returns
                                        // the flags to the log-in form, and secondPhase, left as
                                        // it is, is cleared by forgotpasswordTapped on its next
                                        // use.
                                        if (result.equalsIgnoreCase("failed")) {
                                            showAlert("Failure", "Your password was not reset, try again");
                                        } else if (result.equalsIgnoreCase("valid")) {
                                            showAlert("Success", "You have successfully reset your password!");
                                            isLoggingIn = true;
                                            isRegistering = false;
                                            isLoggedIn = false;
                                            isForgettingPassword = false;
                                        } else {
                                            showAlert("Error", "An unknown error has occurred (reset)");
                                        }
                                        animateViewsInAndOut();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showAlert("Error", "An unknown issue has occurred.");
                                        animateViewsInAndOut();
                                    }
                                }
                            });
                        } else {
                            showAlert("Error", "No registration script is connected to this app!");
                            animateViewsInAndOut();
                        }
                    }
                    else
                    {
                        showAlert("Error", "The passwords are not the same");
                        BT_debugger.showIt(fragmentName + ": resetButtonTapped The passwords are not the same");
                        // After a mismatch both password boxes get the repeat hint and the club
                        // code hints are restored from the configuration before the reset form is
                        // shown again.
                        passwordField.setHint("Repeat new password");
                        clubcodeField.setHint("Repeat new password");
                        clubcodeField1.setHint(clubcodePlaceholder1);
                        clubcodeField2.setHint(clubcodePlaceholder2);
                        isForgettingPassword = true;
                        isLoggingIn = false;
                        animateViewsInAndOut();
                        return;
                    }
                }
            }
            else
            {
                // Combined password and club code reset: the account is named by emailGlobal,
                // since the username row is hidden in this phase; the name row is hidden too and
                // updateDisplay empties its box, so name is normally empty.
                isForgettingPassword = false;
                isLoggingIn = false;
                String name = nameField.getText().toString();
                String email = emailGlobal;
                String password = passwordField.getText().toString();
                String clubcode = clubcodeField.getText().toString();
                String clubcode1 = clubcodeField1.getText().toString();
                String clubcode2 = clubcodeField2.getText().toString();
                BT_debugger.showIt(fragmentName + ": resetButtonTapped name = " + name);
                BT_debugger.showIt(fragmentName + ": resetButtonTapped email = " + email);
                BT_debugger.showIt(fragmentName + ": resetButtonTapped password length = " + password.length());
                BT_debugger.showIt(fragmentName + ": resetButtonTapped clubcode length = " + clubcode.length());
                // All four boxes must be alphanumeric and non-empty, then the password must equal
                // its repeat and clubcode1 its repeat clubcode2; failures set the flags the same
                // way as in the password-only branch.
                if (!stringIsAlphanumeric(password) || !stringIsAlphanumeric(clubcode) || !stringIsAlphanumeric(clubcode1) || !stringIsAlphanumeric(clubcode2)) {
                    showAlert("Error", "Invalid data for registering entered -- data not alphanumeric");
                    BT_debugger.showIt(fragmentName + ": resetButtonTapped name or password or club code not alphanumeric:" + name);
                    secondPhase = false;
                    isForgettingPassword = true;
                    isLoggingIn = false;
                    animateViewsInAndOut();
                    return;
                }
                //
                else if (password.length() < 1 || clubcode.length() < 1 || clubcode1.length() < 1 || clubcode2.length() < 1) {
                    showAlert("Error", "No data for registering entered");
                    BT_debugger.showIt(fragmentName + ": resetButtonTapped No data entered -- blank data");
                    isForgettingPassword = true;
                    isLoggingIn = false;
                    animateViewsInAndOut();
                    return;
                }
                //
                else
                {
                    if (password.contentEquals(clubcode))
                    {
                        if (clubcode1.contentEquals(clubcode2))
                        {
                            // The new club code sent is clubcode1, whose repeat has just matched;
                            // only the email is encoded, as the other values were limited to
                            // letters and digits above.
                            String encodedString = "newUserDisplayName=" + name + "&newUserEmailAddress=" + Uri.encode(emailGlobal) + "&newUserEmailAddressConfirm=" + Uri.encode(emailGlobal) + "&newUserPassword=" + password + "&newUserPasswordConfirm=" + password + "&newUserClubcode=" + clubcode1 + "&command=RESETUSER&appGuid=" + lordebex_appDelegate.rootApp.getBuzztouchAppId();
                            String resetURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "resetPasswordURL", "");
                            BT_debugger.showIt(fragmentName + ": resetPasswordURL = " + resetURL);
                            BT_debugger.showIt(fragmentName + ": posting to URL:\n" + resetURL);
                            //
                            if (resetURL.length() > 0) {
                                performPost(encodedString, resetURL, new Runnable() {
                                    @Override
                                    public void run() {
                                        BT_debugger.showIt(fragmentName + ": resetButtonTapped response:" + response);
                                        JSONObject jsonObject = null;
                                        try {
                                            jsonObject = new JSONObject(response);
                                            String result = BT_strings.getJsonPropertyValue(jsonObject, "result", "");
                                            BT_debugger.showIt(fragmentName + ": resetButtonTapped result:" + result);
                                            if (result.equalsIgnoreCase("failed")) {
                                                showAlert("Failure", "Your password was not reset, try again");
                                            } else if (result.equalsIgnoreCase("valid")) {
                                                showAlert("Success", "You have successfully reset your password and club code!");
                                                isLoggingIn = true;
                                                isRegistering = false;
                                                isLoggedIn = false;
                                                isForgettingPassword = false;
                                            } else {
                                                showAlert("Error", "An unknown error has occurred (reset)");
                                            }
                                            animateViewsInAndOut();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            showAlert("Error", "An unknown issue has occurred.");
                                            animateViewsInAndOut();
                                        }
                                    }
                                });
                            } else {
                                showAlert("Error", "No registration script is connected to this app!");
                                animateViewsInAndOut();
                            }
                        }
                        else
                        {
                            showAlert("Error", "The club codes are not the same");
                            BT_debugger.showIt(fragmentName + ": resetButtonTapped The club codes are not the same");
                            // After a club code mismatch the hints are set to fixed text rather
                            // than to the configured placeholders.
                            passwordField.setHint("Enter new password");
                            clubcodeField.setHint("Repeat new password");
                            clubcodeField1.setHint("Enter new club code");
                            clubcodeField2.setHint("Repeat new club code");
                            isForgettingPassword = true;
                            isLoggingIn = false;
                            animateViewsInAndOut();
                            return;
                        }
                    }
                    else
                    {
                        showAlert("Error", "The passwords are not the same");
                        BT_debugger.showIt(fragmentName + ": resetButtonTapped The passwords are not the same");
                        passwordField.setHint("Repeat new password");
                        clubcodeField.setHint("Repeat new password");
                        clubcodeField1.setHint(clubcodePlaceholder1);
                        clubcodeField2.setHint(clubcodePlaceholder2);
                        isForgettingPassword = true;
                        isLoggingIn = false;
                        animateViewsInAndOut();
                        return;
                    }
                }
            }
        } else {
            // Outside the reset flow this switches to the forgot-password form without sending
            // anything.
            isForgettingPassword = true;
            isLoggingIn = false;
            animateViewsInAndOut();
        }
    }//end

    // ====================================================================================================
    // handle forgot password button tap
    // ====================================================================================================
    public void forgotpasswordTapped() {
        // The first tap, with isForgettingPassword false, only shows the email form; the next tap
        // sends the reset request. emailGlobal is copied on every tap before any branch, so the
        // later second-phase reset uses the address typed for the request.
        BT_debugger.showIt(fragmentName + ": forgotpasswordTapped");
        emailGlobal = usernameField.getText().toString();
        BT_debugger.showIt(fragmentName + ": forgotpasswordTapped email = " + emailGlobal);
        // Any tap here restarts the reset from the email stage.
        secondPhase = false;
        if (isForgettingPassword) {
            // The slide-out starts at once, but updateDisplay, which empties the boxes, runs only
            // after animationDuration, so reading the username box just below still sees the typed
            // address.
            animateViewsInAndOut();
            isForgettingPassword = false;
            isLoggingIn = false;
            String email = usernameField.getText().toString();
            if (email.length() < 6) {
                showAlert("Error", "No email address for resetting password entered");
                BT_debugger.showIt(fragmentName + ":  No email address for resetting password entered -- blank data");
                animateViewsInAndOut();
                return;
            } else {
                // The email goes in as logInId, encoded, and days carries daysForVerification;
                // finishRegistrationURL is read only for the log line.
                String encodedString = "logInId=" + Uri.encode(email) + "&days=" + daysForVerification + "&appGuid=" + lordebex_appDelegate.rootApp.getBuzztouchAppId();
                String forgotPasswordURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "forgotPasswordURL", "");
                String finishRegistrationURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "finishRegistrationURL", "");
                BT_debugger.showIt(fragmentName + ":\n forgotpasswordTapped finishRegistrationURL: " + finishRegistrationURL);
                if (forgotPasswordURL.length() > 0) {
                    performPost(encodedString, forgotPasswordURL, new Runnable() {
                        @Override
                        public void run() {
                            BT_debugger.showIt(fragmentName + ": forgotpasswordTapped response:\n" + response);
                            JSONObject jsonObject = null;
                            //
                            try {
                                jsonObject = new JSONObject(response);
                                BT_debugger.showIt(fragmentName + ": forgotpasswordTapped jsonResponse:\n" + jsonObject);
                                // On "valid" the flags switch to the second phase so the following
                                // animation shows the new-password boxes; on any other reply the
                                // flags stay cleared from above, so updateDisplay matches no
                                // branch and the email form stays with its text emptied.
                                String result = BT_strings.getJsonPropertyValue(jsonObject, "result", "");
                                BT_debugger.showIt(fragmentName + ": forgotpasswordTapped result = " + result);
                                //
                                if (result.equalsIgnoreCase("failed")) {
                                    showAlert("Error", "Invalid email address specified");
                                } else if (result.equalsIgnoreCase("valid")) {
                                    showAlert("Success", "Request to reset your password sent to the email address you entered.\nPlease click on the link in that message to reset password.\nAfter the click, come back here to enter the new password.");
                                    secondPhase = true;
                                    isForgettingPassword = true;
                                    isLoggingIn = false;
                                    animateViewsInAndOut();
                                } else {
                                    showAlert("Error", "An unknown error has occurred (forgot password)");
                                }
                                animateViewsInAndOut();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showAlert("Error", "An unknown issue has occurred.");
                                animateViewsInAndOut();
                            }
                        }
                    });
                    //
                } else {
                    showAlert("Error", "No registration script is connected to this app!");
                    animateViewsInAndOut();
                }
                //
            }//end if valid email
        }//end if show reset form
        //else show reset fields
        else {
            isForgettingPassword = true;
            isLoggingIn = false;
            animateViewsInAndOut();
        }
    }//end forgot password button tapped

    // ====================================================================================================
    // helper method which loads an image
    // ====================================================================================================
    public Drawable getImage(String urlString) {
        // The first four characters decide the source, so the name must be at least four
        // characters long or substring throws. "http" and "https" addresses both match and are
        // read from the cache or downloaded; anything else is a file name looked up in the cache
        // and then among bundled drawables, giving null when neither has it.
        String pathBeginning = urlString.substring(0, 4);
        BT_debugger.showIt(fragmentName + ": pathBeginning = " + pathBeginning);
        if (pathBeginning.equalsIgnoreCase("http")) {
            // The download below blocks the caller until it ends, because downloadImageFromURL
            // joins its thread.
            Bitmap b = null;
            // Remote images are cached under a file name derived from the URL, so a later request
            // for the same URL is served from the cache instead of the network.
            String saveAsName = BT_strings.getSaveAsFileNameFromURL(urlString);
            //
            //first, check to see if it's cached or not, if so, get it and return it.
            if (BT_fileManager.doesCachedFileExist(saveAsName)) {
                return BT_fileManager.getDrawableFromCache(saveAsName);
            }
            //
            //not cached, download it
            b = downloadImageFromURL(urlString);
            //
            BitmapDrawable theDrawable = new BitmapDrawable(getResources(), b);
            //
            //cache it so we don't need to download it again.
            BT_fileManager.saveImageToCache(b, saveAsName);
            //
            return theDrawable;
        } else {
            Drawable d = null;
            //
            //first, look in internal cache.
            if (BT_fileManager.doesCachedFileExist(urlString)) {
                return BT_fileManager.getDrawableFromCache(urlString);
            }
            //
            //then look for a bundled resource
            d = BT_fileManager.getDrawableByName(urlString);
            //
            //if found, return the resource
            if (d != null) {
                return d;
            }
        }
        return null;
    }//end getImage

    // ====================================================================================================
    // helper method for downloading bitmaps from URL
    // ====================================================================================================
    public Bitmap downloadImageFromURL(final String theURL) {
        //no image is left over from an earlier download
        imgresponse = null;
        // The download runs on a separate thread, since Android does not allow network access on
        // the main thread, but the join below makes the caller wait for it all the same. On any
        // exception imgresponse stays null, and so does the return value.
        Thread imageDownloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BT_debugger.showIt(fragmentName + ": getImageFromURL: " + theURL);
                try {
                    URL myurl = new URL(theURL);
                    InputStream inputStream = (InputStream) myurl.getContent();
                    imgresponse = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (Exception e) {
                    BT_debugger.showIt(fragmentName + ": An exception occurred trying to get an image from a URL: " + e.toString());
                }
            }
        });
        // start downloading the image
        imageDownloadThread.start();
        // then wait until the download thread is done
        try {
            // If the wait is interrupted, the method returns whatever imgresponse holds at that
            // moment, which may still be null.
            imageDownloadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //
        return imgresponse;
    }//end downloadImageFromURL

    // ====================================================================================================
    // move views to the offscreen location
    // ====================================================================================================
    public void moveViewsOffScreen(double seconds) {
        // Records the current top margin as offset and slides subContainer up past the top edge.
        // Example: topMargin 40, height -2 (WRAP_CONTENT) and measured height 600 give (40 + -2 +
        // 100 + 600) * -1 = -738. If called during a slide, offset takes the margin of that
        // instant.
        BT_debugger.showIt(this.fragmentName + ": moveViewsOffScreen");
        //
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subContainer.getLayoutParams();
        offset = params.topMargin;
        int height = params.height;
        int measuredHeight = subContainer.getMeasuredHeight();
        //set off screen above the top
        int offSetY = (offset + height + 100 + measuredHeight) * -1;
        //
        BT_debugger.showIt(fragmentName + ": setting top margin to:" + offSetY + " from " + height + " + " + offset + " + 100 +" + measuredHeight);
        //
        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.topMargin, offSetY);

        // Each frame writes the new margin into the view's own LayoutParams object and requests a
        // layout, which is enough for the change to take effect.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //
                params.topMargin = (Integer) animation.getAnimatedValue();
                subContainer.requestLayout();
            }
        });
        // seconds is turned into whole milliseconds; 0, as onResume passes, moves the view at
        // once.
        valueAnimator.setDuration((int) (seconds * 1000));
        valueAnimator.start();
    }//end moveViewsOffScreen

    // ====================================================================================================
    // animate views into view
    // ====================================================================================================
    public void animateViewsIntoPlace(double seconds) {
        // Slides from wherever the margin is now back to offset, so moveViewsOffScreen has to have
        // recorded offset first; before any slide-out, offset is 0.
        BT_debugger.showIt(this.fragmentName + ": animateViewsIntoPlace");
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subContainer.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(params.topMargin, offset);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //
                params.topMargin = (Integer) animation.getAnimatedValue();
                subContainer.requestLayout();
            }
        });
        valueAnimator.setDuration((int) (seconds * 1000));
        valueAnimator.start();
    }//end animateViewsIntoPlace

    // ====================================================================================================
    // update the display
    // ====================================================================================================
    public void updateDisplay() {
        // Empties all six text boxes first, so callers must read box text before it runs;
        // animateViewsInAndOut runs it only after the slide-out. Flags are tested in the order
        // isLoggedIn, isRegistering, isForgettingPassword, isLoggingIn, and the chosen branch also
        // resets lower flags. If none is set, no branch runs: the boxes are emptied and all
        // visibility stays as it was.
        BT_debugger.showIt(this.fragmentName + ": updateDisplay");
        //
        nameField.setText("");
        usernameField.setText("");
        passwordField.setText("");
        clubcodeField.setText("");
        clubcodeField1.setText("");
        clubcodeField2.setText("");
        //
        if (isLoggedIn) {
            //
            BT_debugger.showIt(this.fragmentName + ": Showing logged in display");
            loginButton.setText("LOGOUT");
            //show logout button
            loginButton.setVisibility(View.VISIBLE);
            continueToAppButton.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the username and password rows' space in the layout while the
            // logged-in view shows only the logout and continue buttons.
            usernameContainer.setVisibility(View.INVISIBLE);
            passwordContainer.setVisibility(View.INVISIBLE);
            registerButton.setVisibility(View.GONE);
            registerButton1.setVisibility(View.GONE);
            forgotpasswordButton.setVisibility(View.GONE);
            //hide
            nameContainer.setVisibility(View.GONE);
            clubcodeContainer.setVisibility(View.GONE);
            clubcodeContainer1.setVisibility(View.GONE);
            clubcodeContainer2.setVisibility(View.GONE);
        } else if (isRegistering) {
            // Registration shows the name, email and password rows plus the register button, and
            // the club code row only when registration shows club codes.
            isLoggingIn = false;
            isForgettingPassword = false;
            BT_debugger.showIt(this.fragmentName + ": show registration view");
            nameContainer.setVisibility(View.VISIBLE);
            usernameContainer.setVisibility(View.VISIBLE);
            passwordContainer.setVisibility(View.VISIBLE);
            continueToAppButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.VISIBLE);
            registerButton1.setVisibility(View.GONE);
            forgotpasswordButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            //
            if (clubcodeVisibleDuringRegistration.equalsIgnoreCase("0")) {
                clubcodeContainer.setVisibility(View.GONE);
            } else {
                clubcodeContainer.setVisibility(View.VISIBLE);
            }
        } else if (isForgettingPassword) {
            isLoggingIn = false;
            // The second phase shows the new-password box, the repeat box in clubcodeContainer
            // and, with club codes on, the two new-club-code boxes; the register button carries
            // the reset label.
            if (secondPhase) {
                BT_debugger.showIt(this.fragmentName + ": show registration second phase");
                nameContainer.setVisibility(View.GONE);
                usernameContainer.setVisibility(View.GONE);
                passwordContainer.setVisibility(View.VISIBLE);
                continueToAppButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.VISIBLE);
                registerButton1.setVisibility(View.GONE);
                forgotpasswordButton.setVisibility(View.INVISIBLE);
                loginButton.setVisibility(View.GONE);
                registerButton.setText("Reset password and club code");
                registerButton1.setText("Reset club code");
                //
                if (clubcodeVisibleDuringForgotPassword.equalsIgnoreCase("0")) {
                    // With club codes off only the repeat-password box is shown out of the three
                    // club code rows.
                    clubcodeContainer.setVisibility(View.VISIBLE);
                    clubcodeField.setHint("Repeat new password");
                    clubcodeContainer1.setVisibility(View.GONE);
                    clubcodeField1.setHint("Enter new club code");
                    clubcodeContainer2.setVisibility(View.GONE);
                    clubcodeField2.setHint("Repeat new club code");
                } else {
                    clubcodeContainer.setVisibility(View.VISIBLE);
                    clubcodeField.setHint("Repeat new password");
                    clubcodeContainer1.setVisibility(View.VISIBLE);
                    clubcodeField1.setHint("Enter new club code");
                    clubcodeContainer2.setVisibility(View.VISIBLE);
                    clubcodeField2.setHint("Repeat new club code");
                }
            } else {
                BT_debugger.showIt(this.fragmentName + ": show reset password view");
                nameContainer.setVisibility(View.GONE);
                usernameContainer.setVisibility(View.VISIBLE);
                passwordContainer.setVisibility(View.GONE);
                continueToAppButton.setVisibility(View.GONE);
                registerButton.setVisibility(View.GONE);
                registerButton1.setVisibility(View.GONE);
                // First reset phase: only the email row and the forgot-password button, relabelled
                // as the send action.
                forgotpasswordButton.setText("Enter email address to reset password");
                forgotpasswordButton.setVisibility(View.VISIBLE);
                clubcodeContainer.setVisibility(View.GONE);
                clubcodeContainer1.setVisibility(View.GONE);
                clubcodeContainer2.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
            }
        } else if (isLoggingIn) {
            //
            isForgettingPassword = false;
            // Showing the log-in form cancels the registration and reset modes.
            isRegistering = false;
            //
            loginButton.setText("LOGIN");
            BT_debugger.showIt(this.fragmentName + ": showing login screen");
            registerButton.setText("Register");
            forgotpasswordButton.setText("Forgot password?");
            // Made visible here, then the showForgotPasswordButtonBoolean test below decides its
            // final state.
            forgotpasswordButton.setVisibility(View.VISIBLE);
            //show login button
            loginButton.setVisibility(View.VISIBLE);
            continueToAppButton.setVisibility(View.GONE);
            nameContainer.setVisibility(View.GONE);
            usernameContainer.setVisibility(View.VISIBLE);
            passwordContainer.setVisibility(View.VISIBLE);
            // Hints go back to the fixed "Club code" text rather than the configured
            // clubcodePlaceholder read in onCreateView.
            clubcodeField.setHint("Club code");
            //
            clubcodeField1.setHint("Club code");
            clubcodeField2.setHint("Club code");
            //
            clubcodeContainer.setVisibility(View.GONE);
            clubcodeContainer1.setVisibility(View.GONE);
            clubcodeContainer2.setVisibility(View.GONE);
            // The register button appears on the log-in form only when showRegistrationButton was
            // "1".
            if (showRegistration) {
                //
                registerButton.setVisibility(View.VISIBLE);
                registerButton1.setVisibility(View.GONE);
            } else {
                registerButton.setVisibility(View.GONE);
                registerButton1.setVisibility(View.GONE);
            }
            //
            if (showRegistration) {
                BT_debugger.showIt(fragmentName + ": showRegistration true");
            } else {
                BT_debugger.showIt(fragmentName + ": showRegistration false");
            }
            if (showForgotPasswordButtonBoolean) {
                forgotpasswordButton.setVisibility(View.VISIBLE);
                BT_debugger.showIt(fragmentName + ": forgotpasswordButton true");
            } else {
                forgotpasswordButton.setVisibility(View.GONE);
                BT_debugger.showIt(fragmentName + ": forgotpasswordButton false");
            }
            // The club code row appears on the log-in form unless the log-in setting is "0".
            if (clubcodeVisibleDuringLoggingIn.equalsIgnoreCase("0")) {
                clubcodeContainer.setVisibility(View.GONE);
            } else {
                clubcodeContainer.setVisibility(View.VISIBLE);
            }
            //
        }

    }//end updateDisplay

    // ====================================================================================================
    // loadNextScreen
    // ====================================================================================================
    public void loadNextScreen() {
        //
        BT_debugger.showIt(fragmentName + ": loadNextScreen");
        // Same resolution order as logoImageTapped, reading the loadScreenWithItemId,
        // loadScreenWithNickname and loadScreenObject settings.
        String itemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "loadScreenWithItemId", "");
        String nickname = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "loadScreenWithNickname", "");
        //none = no action
        if (itemId.equalsIgnoreCase("none")) {
            return;
        }
        BT_item item = null;
        //
        if (itemId.length() > 1 && !itemId.equalsIgnoreCase("none")) {
            BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with itemId: \"" + itemId + "\"");
            item = lordebex_appDelegate.rootApp.getScreenDataByItemId(itemId);
        } else if (nickname.length() > 1) {
            BT_debugger.showIt(fragmentName + ":handleItemTap loads screen with nickname: \"" + nickname + "\"");
            item = lordebex_appDelegate.rootApp.getScreenDataByItemNickname(nickname);
        } else {
            //may be located in the json object for screen
            try {
                JSONObject screenObject = screenData.getJsonObject();
                if (screenObject.has("loadScreenObject")) {
                    BT_debugger.showIt(fragmentName + ":handleItemTap button loads screen object configured with JSON object.");
                    JSONObject jsonObject = screenObject.getJSONObject("loadScreenObject");
                    item = new BT_item();
                    //
                    if (jsonObject.has("itemId")) {
                        item.setItemId(jsonObject.getString("itemId"));
                    }
                    if (jsonObject.has("itemNickname")) {
                        item.setItemNickname(jsonObject.getString("itemNickname"));
                    }
                    if (jsonObject.has("itemType")) {
                        item.setItemType(jsonObject.getString("itemType"));
                    }
                    if (screenObject.has("loadScreenObject")) {
                        item.setJsonObject(jsonObject);
                    }
                }
            } catch (Exception e) {
                BT_debugger.showIt(fragmentName + ":handleItemTap EXCEPTION reading screen-object for item: " + e.toString());
            }
        }
        //
        if (item != null) {
            this.loadScreenObject(screenData, item);
        } else {
            BT_debugger.showIt(fragmentName + ":handleItemTap ERROR. No screen is connected to this item?");
            showAlert(lordebex_appDelegate.getApplication().getString(R.string.errorTitle), lordebex_appDelegate.getApplication().getString(R.string.errorNoScreenConnected));
        }
    }//end

    // ====================================================================================================
    // post form data to a URL on a worker thread, then handle the response on the UI thread
    // ====================================================================================================
    public void performPost(final String encodedData, final String theURL, final Runnable handleResponse) {
        // Shows progress on the calling thread, runs the request on a new thread and posts back
        // through downloadScreenDataHandler, where progress is hidden and handleResponse runs; the
        // callback finds the reply in the response field.
        this.showProgress(null, null);
        Thread postThread = new Thread(new Runnable() {
            @Override
            public void run() {

                BT_debugger.showIt(fragmentName + ": performPost ");
                BufferedReader reader = null;
                try {
                    BT_debugger.showIt(fragmentName + ": posting to:" + theURL);
                    BT_debugger.showIt(fragmentName + ": data length: " + encodedData.length());
                    HttpURLConnection connection = (HttpURLConnection) new URL(theURL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setAllowUserInteraction(false);
                    // Sends the data as a form body; callers build encodedData as name=value pairs
                    // joined with "&".
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    //post the data over the connection
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    // writeBytes writes one byte per char, keeping only its low eight bits, so the
                    // body has to be ASCII, as Uri.encode output and plain letters and digits are.
                    // getInputStream then sends the request and waits for the reply; for an HTTP
                    // error status it throws IOException, so the reply becomes the exception text.
                    wr.writeBytes(encodedData);
                    //
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8096);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Each line is stored followed by "\n", so any non-empty reply text ends with
                    // a newline.
                    while ((line = reader.readLine()) != null) {
                        BT_debugger.showIt(line);
                        sb.append(line + "\n");
                    }
                    response = sb.toString();
                    reader.close();
                } catch (ProtocolException e) {
                    // Failures store the exception text in response instead of throwing, so the
                    // callback still runs and reports a parse error.
                    response = e.toString();
                } catch (IOException e) {
                    response = e.toString();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            response = e.toString();
                        }
                    }
                }
                //hand the response to the UI thread
                downloadScreenDataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's looper thread, where views may be changed;
                        // response was assigned before the post, so the callback reads this
                        // request's result.
                        hideProgress();
                        handleResponse.run();
                    }
                });
            }
        });
        //
        postThread.start();
    }//end

    // ====================================================================================================
    // logIn to your servers
    // ====================================================================================================
    public void logIn() {
        // Both the log-in id and the password must be non-empty; the club code is not required
        // here. The entries are saved to preferences and the root user before the server answers,
        // and parseScreenData keeps or clears them once it does.
        BT_debugger.showIt(fragmentName + ":logIn");
        //
        if (usernameField.getText().length() >= 1 && passwordField.getText().length() >= 1) {
            //
            //save to local prefs
            BT_strings.setPrefString("userLogInId", usernameField.getText().toString());
            BT_strings.setPrefString("userLogInPassword", passwordField.getText().toString());
            BT_strings.setPrefString("userClubcode", clubcodeField.getText().toString());
            BT_strings.setPrefString("userClubcode1", clubcodeField1.getText().toString());
            BT_strings.setPrefString("userClubcode2", clubcodeField2.getText().toString());
            //
            //save to global prefs
            lordebex_appDelegate.rootApp.getRootUser().setUserLogInId(usernameField.getText().toString());
            lordebex_appDelegate.rootApp.getRootUser().setUserLogInPassword(passwordField.getText().toString());
            lordebex_appDelegate.rootApp.getRootUser().setUserClubcode(clubcodeField.getText().toString());
            lordebex_appDelegate.rootApp.getRootUser().setUserClubcode1(clubcodeField1.getText().toString());
            lordebex_appDelegate.rootApp.getRootUser().setUserClubcode2(clubcodeField2.getText().toString());
            //
            if (dataURL.length() > 1) {
                //
                if (clubcodeVisibleDuringLoggingIn.equalsIgnoreCase("0"))
                {
                    // dataURL is overwritten here, so the length test above checks the rewritten
                    // value on later log-ins. The bracketed placeholders stay in the URL for
                    // BT_strings.mergeBTVariablesInString to fill in the worker from the values
                    // just saved.
                    dataURL = dataURLWithoutClubcode + "?" + passwordFieldName + "=[userLogInPassword]&" + usernameFieldName + "=[userLogInId]&&appGuid=[buzztouchAppId]";
                    BT_debugger.showIt(this.fragmentName + "--->> DATA URL without club code field= \n" + dataURL);
                }
                else
                {
                    // The club code is read back from the preference just saved and inserted as
                    // literal text, unlike the bracketed placeholders around it.
                    String clubcodeString = BT_strings.getPrefString("userClubcode");
                    //always build from the configured URL so repeated log-ins don't stack query strings
                    String baseDataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "");
                    // Example with default names, configured base B and club code abc1:
                    // B?logInPassword=[userLogInPassword]&logInId=[userLogInId]&clubcodePassword=abc1&appGuid=
                    // followed by the bracketed app id placeholder.
                    dataURL = baseDataURL + "?" + passwordFieldName + "=[userLogInPassword]&" + usernameFieldName + "=[userLogInId]&" + clubcodeFieldName + "=" + clubcodeString + "&appGuid=[buzztouchAppId]";
                    BT_debugger.showIt(this.fragmentName + "--->> DATA URL with club code field built");
                }
                //
                //Show a progress bar
                this.showProgress(null, null);
                //load data text
                downloadScreenDataWorker = new DownloadScreenDataWorker();
                // A new worker is created for each log-in and replaces the reference; it reads
                // dataURL from this fragment, so dataURL has to be set before start.
                downloadScreenDataWorker.setDownloadURL(dataURL);
                downloadScreenDataWorker.setSaveAsFileName("");
                downloadScreenDataWorker.setThreadRunning(true);
                downloadScreenDataWorker.start();
                //
            } else {
                // A dataURL of one character or less gives an alert and no request.
                this.showAlert(getString(R.string.errorTitle), getString(R.string.errorNoURL));
                BT_debugger.showIt(this.fragmentName + ":refreshScreenData NO DATA URL for this screen? Not downloading.");
            }
        } else {
            this.showAlert(getString(R.string.errorTitle), getString(R.string.logInIdAndPasswordRequired));
        }
    }//end logIn

    // ====================================================================================================
    // logout of your application
    // ====================================================================================================
    public void logOut() {
        // Clears the saved identity in preferences and on the root user without contacting any
        // server, then returns the flags to the log-in form; the animation's delayed updateDisplay
        // shows it.
        BT_debugger.showIt(this.fragmentName + ":logOut");
        //clear local prefs
        BT_strings.setPrefString("userId", "");
        BT_strings.setPrefString("userGuid", "");
        BT_strings.setPrefString("userDisplayName", "");
        BT_strings.setPrefString("userEmail", "");
        BT_strings.setPrefString("userLogInId", "");
        BT_strings.setPrefString("userLogInPassword", "");
        BT_strings.setPrefString("userClubcode", "");
        //
        //clear global prefs
        lordebex_appDelegate.rootApp.getRootUser().setIsLoggedIn(false);
        lordebex_appDelegate.rootApp.getRootUser().setUserId("");
        lordebex_appDelegate.rootApp.getRootUser().setUserDisplayName("");
        lordebex_appDelegate.rootApp.getRootUser().setUserEmail("");
        lordebex_appDelegate.rootApp.getRootUser().setUserLogInId("");
        lordebex_appDelegate.rootApp.getRootUser().setUserLogInPassword("");
        lordebex_appDelegate.rootApp.getRootUser().setUserClubcode("");
        //
        //clear some other stuff
        isLoggingIn = true;
        isLoggedIn = false;
        isRegistering = false;
        isForgettingPassword = false;
        passwordField.setText("");
        usernameField.setText("");
        clubcodeField.setText("");
        clubcodeField1.setText("");
        clubcodeField2.setText("");
        //
        animateViewsInAndOut();
    }//end logOut

    // ====================================================================================================
    // animate views
    // ====================================================================================================
    public void animateViewsInAndOut() {
        BT_debugger.showIt(fragmentName + ": animateViewsInAndOut");
        // Slides out for animationDuration seconds, then after the same delay updates the form and
        // slides back in, so the form changes while it is off screen. Example: animationDuration
        // 1.0 gives a 1000 ms slide-out, the swap at 1000 ms and a 1000 ms slide-in. Repeated
        // calls each queue their own delayed update, which reads the flags as they are when it
        // fires.
        moveViewsOffScreen(animationDuration);
        //
        long inMilliseconds = (long) (animationDuration * 1000);
        // new Handler() uses the calling thread's looper; the callers here run from button clicks
        // and handler callbacks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDisplay();
                animateViewsIntoPlace(animationDuration);
            }
        }, inMilliseconds);
    }//end animateViewsInAndOut

    // ====================================================================================================
    // parse the login result
    // this method is called after the data is downloaded from the server in the worker thread.
    // ====================================================================================================
    public void parseScreenData(String JSONText) {
        //
        //hide the progress
        hideProgress();
        //
        try {
            //
            Boolean didSucceed = false;
            //
            if (JSONText.length() < 10) {
                // Replies shorter than ten characters count as failed without parsing; success
                // needs a "result" object whose "status" is "valid", and userGuid, userDisplayName
                // and userEmail are copied when present.
                didSucceed = false;
            } else {
                //parse result
                JSONObject jsonObject = new JSONObject(JSONText);
                if (jsonObject.has("result")) {
                    // getJSONObject throws when "result" is not an object; that exception reaches
                    // the catch at the end, which shows the failure alert but leaves preferences
                    // and the root user as logIn saved them.
                    JSONObject resultObj = jsonObject.getJSONObject("result");
                    if (resultObj.has("status") && resultObj.getString("status").equalsIgnoreCase("valid")) {
                        if (resultObj.has("userGuid")) {
                            userGuid = resultObj.getString("userGuid");
                        }
                        if (resultObj.has("userDisplayName")) {
                            userDisplayName = resultObj.getString("userDisplayName");
                        }
                        if (resultObj.has("userEmail")) {
                            userEmail = resultObj.getString("userEmail");
                        }
                        didSucceed = true;
                    }
                }//end resultObj
            }//end JSON
            if (didSucceed) {
                //save to local prefs
                BT_strings.setPrefString("userId", userGuid);
                BT_strings.setPrefString("userGuid", userGuid);
                BT_strings.setPrefString("userDisplayName", userDisplayName);
                BT_strings.setPrefString("userEmail", userEmail);
                BT_strings.setPrefString("userLogInId", usernameField.getText().toString());
                BT_strings.setPrefString("userLogInPassword", passwordField.getText().toString());
                BT_strings.setPrefString("userClubcode", clubcodeField.getText().toString());
                BT_strings.setPrefString("userClubcode1", clubcodeField1.getText().toString());
                BT_strings.setPrefString("userClubcode2", clubcodeField2.getText().toString());
                //
                //save to global prefs
                lordebex_appDelegate.rootApp.getRootUser().setIsLoggedIn(true);
                lordebex_appDelegate.rootApp.getRootUser().setUserId(userGuid);
                lordebex_appDelegate.rootApp.getRootUser().setUserDisplayName(userDisplayName);
                lordebex_appDelegate.rootApp.getRootUser().setUserEmail(userEmail);
                lordebex_appDelegate.rootApp.getRootUser().setUserLogInId(usernameField.getText().toString());
                lordebex_appDelegate.rootApp.getRootUser().setUserLogInPassword(passwordField.getText().toString());
                lordebex_appDelegate.rootApp.getRootUser().setUserClubcode(clubcodeField.getText().toString());
                lordebex_appDelegate.rootApp.getRootUser().setUserClubcode1(clubcodeField1.getText().toString());
                lordebex_appDelegate.rootApp.getRootUser().setUserClubcode2(clubcodeField2.getText().toString());
                //
                //clear some other stuff
                passwordField.setText("");
                clubcodeField.setText("");
                clubcodeField1.setText("");
                clubcodeField2.setText("");
                //
                isLoggedIn = true;
                //
                animateViewsInAndOut();
            } else {
                //clear local prefs
                BT_strings.setPrefString("userId", "");
                BT_strings.setPrefString("userGuid", "");
                BT_strings.setPrefString("userDisplayName", "");
                BT_strings.setPrefString("userEmail", "");
                BT_strings.setPrefString("userLogInId", "");
                BT_strings.setPrefString("userLogInPassword", "");
                BT_strings.setPrefString("userClubcode", "");
                //
                //clear global prefs
                lordebex_appDelegate.rootApp.getRootUser().setIsLoggedIn(false);
                lordebex_appDelegate.rootApp.getRootUser().setUserId("");
                lordebex_appDelegate.rootApp.getRootUser().setUserDisplayName("");
                lordebex_appDelegate.rootApp.getRootUser().setUserEmail("");
                lordebex_appDelegate.rootApp.getRootUser().setUserLogInId("");
                lordebex_appDelegate.rootApp.getRootUser().setUserLogInPassword("");
                lordebex_appDelegate.rootApp.getRootUser().setUserClubcode("");
                //
                //show alert
                showAlert(getString(R.string.logInFailedTitle), getString(R.string.logInFailedDescription));
                isLoggedIn = false;
            }
        } catch (Exception e) {
            //a reply that can't be read is a failed log-in
            showAlert(getString(R.string.logInFailedTitle), getString(R.string.logInFailedDescription));
        }
    }//end parseScreenData

    // ====================================================================================================
    // derive club code visibility for registration and password reset from the log-in setting
    // ====================================================================================================
    public void deriveClubcodeVisibility() {
        // Sets the registration and reset settings from the log-in one: log-in "1" turns both on;
        // otherwise the reset setting follows registration, "0" for "0" and "1" for anything else.
        // Example: log-in "0" and registration "" give reset "1" and leave registration "", which
        // updateDisplay treats as shown since it only tests for "0".
        BT_debugger.showIt(this.fragmentName + ": deriveClubcodeVisibility clubcodeVisibleDuringLoggingIn = " + clubcodeVisibleDuringLoggingIn + " clubcodeVisibleDuringRegistration = " + clubcodeVisibleDuringRegistration);
        if (clubcodeVisibleDuringLoggingIn.equalsIgnoreCase("1")) {
            clubcodeVisibleDuringRegistration = "1";
            clubcodeVisibleDuringForgotPassword = "1";
        } else if (clubcodeVisibleDuringRegistration.equalsIgnoreCase("0")) {
            clubcodeVisibleDuringForgotPassword = "0";
        } else {
            clubcodeVisibleDuringForgotPassword = "1";
        }
    }

    /**
     * Inner thread class, so run reads this fragment's dataURL and screenData and writes JSONData
     * directly.
     */
    public class DownloadScreenDataWorker extends Thread {
        // ====================================================================================================
        // worker-thread
        // ====================================================================================================
        //
        boolean threadRunning = false;
        String downloadURL = "";
        String saveAsFileName = "";

        //
        void setThreadRunning(boolean threadRunning) {
            this.threadRunning = threadRunning;
        }//end setThreadRunning

        //
        void setDownloadURL(String downloadURL) {
            this.downloadURL = downloadURL;
        }//end

        //
        void setSaveAsFileName(String saveAsFileName) {
            this.saveAsFileName = saveAsFileName;
        }//end

        @Override
        public void run() {
            //set the current screen-data object in the application delegate
            //this is used for data merging in URL
            lordebex_appDelegate.rootApp.setCurrentScreenData(screenData);
            String rootURL = BT_strings.mergeBTVariablesInString(dataURL);
            //
            BT_debugger.showIt(fragmentName + ":downloading login result");
            BT_downloader downloader = new BT_downloader(rootURL);
            downloader.setSaveAsFileName("");
            // downloadTextData blocks only this worker thread until the text arrives; the empty
            // message is sent after the assignment so the handler reads the finished JSONData on
            // its own thread.
            JSONData = downloader.downloadTextData();
            //
            this.setThreadRunning(false);
            //
            //send empty message to handler
            downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());
        }//end run thread
    }//end DownloadScreenDataWorker class
}
