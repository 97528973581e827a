/*
 * Drives the club code screen through its views against SignInServer on its default port: log in,
 * log out, register, forgot password, reset, the continue and logo links, and the field icons.
 * Each test opens the app, types into EditTexts, clicks, and then waits with idleUntilNoProgress
 * or idleUntil, since the results arrive through the main looper. Cases change the screen's shared
 * JSON through screenJson and then call open again, so the new activity shows the changed
 * settings. addUser posts straight to the register URL, so a test can log in without going through
 * the register form.
 */
package com.lordebex;

import static com.lordebex.AppTestSupport.currentScreen;
import static com.lordebex.AppTestSupport.idleUntil;
import static com.lordebex.AppTestSupport.latestAlert;
import static com.lordebex.AppTestSupport.screenJson;
import static com.lordebex.AppTestSupport.settle;
import static com.lordebex.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.data_models.BT_user;
import com.lordebex.ui.bt_plugins.CR_side_menu;
import com.lordebex.ui.bt_plugins.DS_clubCode;
import com.lordebex.ui.bt_screens.BT_activity_host;
import com.lordebex.ui.bt_screens.BT_fragment;
import com.lordebex.utils.BT_fileManager;
import com.lordebex.utils.BT_strings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SignInServer;

/* The club code screen against the sign-in stand-in, on the port the config uses. */
@RunWith(RobolectricTestRunner.class)
public class ClubCodeTest {

    /**
     * Created before and stopped after each test, so every test gets its own server on the same
     * fixed port.
     */
    private SignInServer server;
    private BT_activity_host activity;
    /**
     * Reassigned on every open, so after a reopen it refers to the new fragment, not the old one.
     */
    private DS_clubCode screen;

    @Before
    public void startServer() throws Exception {
        server = new SignInServer(SignInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts a fresh activity on the config's first screen and runs its delayed work before any
     * view is read.
     */
    private void open() {
        activity = startApp();
        settle();
        screen = (DS_clubCode) currentScreen(activity);
    }

    /**
     * setText only: nothing is sent until a button is clicked.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /* taps and waits for what the tap sends, then for the animations */
    private void tap(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Taps that send nothing return here at once, because idleUntil checks its condition
        // before its first sleep and no progress dialog is showing.
        AppTestSupport.idleUntilNoProgress();
        settle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BT_user rootUser() {
        return lordebex_appDelegate.rootApp.getRootUser();
    }

    /**
     * Posts the same fields the register form sends, unencoded, to the config's registerURL with a
     * no-op callback. Values must not contain & or =.
     */
    private void addUser(String name, String email, String password, String clubcode) throws Exception {
        screen.performPost("newUserDisplayName=" + name + "&newUserEmailAddress=" + email + "&newUserPassword=" + password
                + "&newUserClubcode=" + clubcode + "&command=ADDUSER", screenJson("clubCode").getString("registerURL"), () -> { });
        AppTestSupport.idleUntilNoProgress();
    }

    private void logIn(String email, String password, String clubcode) throws Exception {
        type(R.id.username, email);
        type(R.id.password, password);
        type(R.id.clubcode, clubcode);
        activity.findViewById(R.id.loginButton).performClick();
        // Waits for either outcome: the user flagged as logged in, or an alert starting "Log in
        // failed". idleUntil fails the test after 500 polls of 10 ms, about 5 s.
        idleUntil(() -> rootUser().getIsLoggedIn() || latestAlert().startsWith("Log in failed"));
        settle();
    }

    /* the first tap shows the fields, the second registers */
    private void register(String name, String email, String password, String clubcode) throws InterruptedException {
        tap(R.id.registerButton);
        type(R.id.nameField, name);
        type(R.id.username, email);
        type(R.id.password, password);
        type(R.id.clubcode, clubcode);
        tap(R.id.registerButton);
    }

    /* the first tap shows the address field, the second asks for the reset */
    private void forgotPassword(String email) throws InterruptedException {
        tap(R.id.forgotpasswordButton);
        type(R.id.username, email);
        tap(R.id.forgotpasswordButton);
    }

    /**
     * In the reset view, clubcode holds the password's repeat and clubcode1 and clubcode2 hold the
     * new club code and its repeat. registerButton sends the reset, as its relabelled text shows.
     */
    private void reset(String password, String repeat, String clubcode, String clubcodeRepeat) throws InterruptedException {
        type(R.id.password, password);
        type(R.id.clubcode, repeat);
        type(R.id.clubcode1, clubcode);
        type(R.id.clubcode2, clubcodeRepeat);
        tap(R.id.registerButton);
    }

    /**
     * An inline CR_side_menu screen with one child row. The logo test counts that single row in
     * the list.
     */
    private JSONObject screenObject(String itemId) throws Exception {
        return new JSONObject().put("itemId", itemId).put("itemType", "CR_side_menu")
                .put("childItems", new JSONArray().put(new JSONObject().put("titleText", "Inside")));
    }

    private BT_fragment openedScreen() {
        BT_fragment opened = currentScreen(activity);
        assertTrue(opened instanceof CR_side_menu);
        return opened;
    }

    @Test
    public void logInSavesTheUserAndShowsTheSignedInView() throws Exception {
        open();
        addUser("Ann", "ann@example.com", "secret1", "club1");
        logIn("ann@example.com", "secret1", "club1");

        assertTrue(rootUser().getIsLoggedIn());
        assertEquals("ann@example.com", BT_strings.getPrefString("userLogInId"));
        assertEquals("Ann", BT_strings.getPrefString("userDisplayName"));
        assertFalse(BT_strings.getPrefString("userId").isEmpty());
        // Once signed in, the expected view is: the button reads LOGOUT, continueToApp shows, and
        // the username field is INVISIBLE rather than GONE.
        assertEquals("LOGOUT", text(R.id.loginButton));
        assertEquals(View.VISIBLE, visibility(R.id.continueToApp));
        assertEquals(View.INVISIBLE, visibility(R.id.usernameContainer));
    }

    @Test
    public void logInAlertsOnEmptyFieldsARefusalAndAMissingURL() throws Exception {
        open();
        addUser("Ann", "ann@example.com", "secret1", "club1");
        // Nothing has been typed yet, so this tap meets the empty-field alert.
        tap(R.id.loginButton);
        assertEquals("Error: Enter your log-in id and password.", latestAlert());

        // A wrong club code with the right password is refused like a wrong password, and the
        // log-in id is not saved to the prefs.
        logIn("ann@example.com", "secret1", "wrongClub");
        assertEquals("Log in failed: The log-in id or password is not valid.", latestAlert());
        assertFalse(rootUser().getIsLoggedIn());
        assertEquals("", BT_strings.getPrefString("userLogInId"));

        // Without dataURL the next opened screen alerts on log-in instead of sending anything.
        screenJson("clubCode").remove("dataURL");
        open();
        type(R.id.username, "ann@example.com");
        type(R.id.password, "secret1");
        tap(R.id.loginButton);
        assertEquals("Error: No URL is set for this screen.", latestAlert());
    }

    @Test
    public void withTheClubCodeHiddenTheLogInSendsNone() throws Exception {
        // "0" makes the club code field GONE. The log-in still succeeds with a club code that does
        // not match the registered one, because the hidden field's text is left out.
        screenJson("clubCode").put("clubcodeVisibleDuringLoggingIn", "0");
        open();
        assertEquals(View.GONE, visibility(R.id.clubcodeContainer));
        addUser("Ann", "ann@example.com", "secret1", "club1");
        logIn("ann@example.com", "secret1", "notSent");

        assertTrue(rootUser().getIsLoggedIn());
    }

    @Test
    public void logOutClearsTheUserAndShowsTheLogInView() throws Exception {
        open();
        addUser("Ann", "ann@example.com", "secret1", "club1");
        logIn("ann@example.com", "secret1", "club1");
        // A second tap on the same button logs out. The saved userId and password are expected to
        // be "" afterwards, and the log-in view comes back.
        tap(R.id.loginButton);

        assertFalse(rootUser().getIsLoggedIn());
        assertEquals("", BT_strings.getPrefString("userId"));
        assertEquals("", BT_strings.getPrefString("userLogInPassword"));
        assertEquals("LOGIN", text(R.id.loginButton));
        assertEquals(View.VISIBLE, visibility(R.id.usernameContainer));
        assertEquals(View.GONE, visibility(R.id.continueToApp));
    }

    @Test
    public void registerShowsTheFieldsThenRegistersTheUser() throws Exception {
        open();
        // The first tap only reveals the name and club code fields; the typed values go out on the
        // second tap.
        tap(R.id.registerButton);
        assertEquals(View.VISIBLE, visibility(R.id.nameContainer));
        assertEquals(View.VISIBLE, visibility(R.id.clubcodeContainer));

        type(R.id.nameField, "Bob");
        type(R.id.username, "bob@example.com");
        type(R.id.password, "secret2");
        type(R.id.clubcode, "club2");
        tap(R.id.registerButton);
        assertEquals("Success: You successfully registered!", latestAlert());

        logIn("bob@example.com", "secret2", "club2");
        assertTrue(rootUser().getIsLoggedIn());
    }

    @Test
    public void registerLeavesTheScreenFreeWhileTheServerAnswers() throws Exception {
        try (AppTestSupport.Served registerServer = new AppTestSupport.Served("{\"result\":\"success\"}".getBytes())) {
            // A latch with count 1 holds the server's reply. The click below uses performClick,
            // not tap, so the test does not wait for the progress dialog.
            registerServer.held = new CountDownLatch(1);
            screenJson("clubCode").put("registerURL", registerServer.url("/register"));
            open();
            tap(R.id.registerButton);
            type(R.id.nameField, "Bob");
            type(R.id.username, "bob@example.com");
            type(R.id.password, "secret2");
            type(R.id.clubcode, "club2");
            activity.findViewById(R.id.registerButton).performClick();
            // answered is still 0 after performClick has returned, which shows the click did not
            // wait on the reply.
            assertEquals(0, registerServer.answered.get());

            // Releasing the latch lets the server answer, and idleUntil pumps the main looper
            // until the alert arrives.
            registerServer.held.countDown();
            idleUntil(() -> latestAlert().length() > 0);
            assertEquals("Success: You successfully registered!", latestAlert());
        }
    }

    @Test
    public void registerRefusesBadDataAndShowsTheServersReason() throws Exception {
        open();
        // A space in the name or a dash in the club code is refused as not alphanumeric. An empty
        // club code gets the no-data alert instead.
        register("Bo b", "bob@example.com", "secret2", "club2");
        assertEquals("Error: Invalid data for registering entered -- data not alphanumeric", latestAlert());
        register("Bob", "bob@example.com", "secret2", "club-2");
        assertEquals("Error: Invalid data for registering entered -- data not alphanumeric", latestAlert());
        register("Bob", "bob@example.com", "secret2", "");
        assertEquals("Error: No data for registering entered", latestAlert());

        addUser("Bob", "bob@example.com", "secret2", "club2");
        // Registration is refused when the email is taken under another name, and also when the
        // name is taken with another email. Each case has its own alert.
        register("Robert", "bob@example.com", "secret3", "club3");
        assertEquals("Error: Someone with your email has already registered", latestAlert());
        register("Bob", "robert@example.com", "secret3", "club3");
        assertEquals("Error: Someone with your name has already registered", latestAlert());
    }

    @Test
    public void clubCodeVisibilityFollowsTheLogInSetting() throws Exception {
        // shown at log-in: registration and reset show it too, whatever they are set to
        screenJson("clubCode").put("clubcodeVisibleDuringLoggingIn", "1").put("clubcodeVisibleDuringRegistration", "0");
        open();
        register("Bob", "bob@example.com", "secret2", "");
        assertEquals("Error: No data for registering entered", latestAlert());
        addUser("Bob", "bob@example.com", "secret2", "club2");
        forgotPassword("bob@example.com");
        assertEquals(View.VISIBLE, visibility(R.id.clubcodeContainer1));

        // hidden at log-in and registration: registration needs none, nor does the reset
        screenJson("clubCode").put("clubcodeVisibleDuringLoggingIn", "0");
        open();
        tap(R.id.registerButton);
        assertEquals(View.GONE, visibility(R.id.clubcodeContainer));
        type(R.id.nameField, "Cy");
        type(R.id.username, "cy@example.com");
        type(R.id.password, "secret3");
        // The club code field is hidden during registration here, so registration succeeds with
        // none typed.
        tap(R.id.registerButton);
        assertEquals("Success: You successfully registered!", latestAlert());
        forgotPassword("cy@example.com");
        // In the reset view, clubcodeContainer holds the password's repeat, so it stays visible
        // while the club code pair in clubcodeContainer1 is GONE.
        assertEquals(View.VISIBLE, visibility(R.id.clubcodeContainer));
        assertEquals(View.GONE, visibility(R.id.clubcodeContainer1));

        // hidden at log-in only: the reset still sets a club code
        screenJson("clubCode").put("clubcodeVisibleDuringRegistration", "1");
        open();
        forgotPassword("cy@example.com");
        assertEquals(View.VISIBLE, visibility(R.id.clubcodeContainer1));
    }

    @Test
    public void forgotPasswordAsksForTheAddressThenMovesToTheReset() throws Exception {
        open();
        addUser("Ann", "ann@example.com", "secret1", "club1");
        tap(R.id.forgotpasswordButton);
        assertEquals(View.VISIBLE, visibility(R.id.usernameContainer));
        // The first tap leaves only the address field; the password field is GONE.
        assertEquals(View.GONE, visibility(R.id.passwordContainer));

        type(R.id.username, "ann@example.com");
        tap(R.id.forgotpasswordButton);
        assertTrue(latestAlert().startsWith("Success: Request to reset your password sent"));
        // After a successful request the view turns into the reset form: the address is hidden,
        // the password is shown, and registerButton is relabelled.
        assertEquals(View.GONE, visibility(R.id.usernameContainer));
        assertEquals(View.VISIBLE, visibility(R.id.passwordContainer));
        assertEquals("Reset password and club code", text(R.id.registerButton));
    }

    @Test
    public void forgotPasswordRefusesShortAndUnknownAddresses() throws Exception {
        open();
        // A five-character address gets the no-address alert, while a well-formed unknown address
        // gets the invalid-address alert, and the reset form stays hidden.
        forgotPassword("a@b.c");
        assertEquals("Error: No email address for resetting password entered", latestAlert());
        forgotPassword("nobody@example.com");
        assertEquals("Error: Invalid email address specified", latestAlert());
        assertEquals(View.GONE, visibility(R.id.passwordContainer));
    }

    @Test
    public void resetSetsTheNewPasswordAndClubCode() throws Exception {
        open();
        addUser("Ann", "ann@example.com", "secret1", "club1");
        forgotPassword("ann@example.com");
        reset("newSecret", "newSecret", "club9", "club9");
        assertEquals("Success: You have successfully reset your password and club code!", latestAlert());

        // The new password and club code replace the old ones, so logging in with them succeeds.
        logIn("ann@example.com", "newSecret", "club9");
        assertTrue(rootUser().getIsLoggedIn());
    }

    @Test
    public void resetRefusesRepeatsThatDiffer() throws Exception {
        open();
        addUser("Ann", "ann@example.com", "secret1", "club1");
        forgotPassword("ann@example.com");
        // Each mismatch gets its own alert, and neither attempt changes the account: the new
        // password then fails to log in.
        reset("newSecret", "otherSecret", "club9", "club9");
        assertEquals("Error: The passwords are not the same", latestAlert());
        reset("newSecret", "newSecret", "club9", "club8");
        assertEquals("Error: The club codes are not the same", latestAlert());

        logIn("ann@example.com", "newSecret", "club9");
        assertEquals("Log in failed: The log-in id or password is not valid.", latestAlert());
    }

    @Test
    public void resetWithoutTheClubCodeSetsThePassword() throws Exception {
        // Hiding the club code at log-in and registration, adding resetPasswordURLWithouClubcode
        // and removing resetPasswordURL makes the reset send the password alone.
        screenJson("clubCode").put("clubcodeVisibleDuringLoggingIn", "0").put("clubcodeVisibleDuringRegistration", "0")
                .put("resetPasswordURLWithouClubcode", "http://localhost:" + SignInServer.DEFAULT_PORT + "/resetWithoutClubcode")
                .remove("resetPasswordURL");
        open();
        addUser("Ann", "ann@example.com", "secret1", "club1");
        forgotPassword("ann@example.com");
        // Empty club code fields are accepted here, and the success alert mentions only the
        // password.
        reset("newSecret", "newSecret", "", "");
        assertEquals("Success: You have successfully reset your password!", latestAlert());

        logIn("ann@example.com", "newSecret", "");
        assertTrue(rootUser().getIsLoggedIn());
    }

    @Test
    public void continueOpensTheScreenItNames() throws Exception {
        open();
        // With the config unchanged, continue opens the screen with itemId "menu". The test then
        // swaps loadScreenWithItemId for a nickname and then for an inline object, and each opens
        // its matching screen.
        tap(R.id.continueToApp);
        assertEquals("menu", openedScreen().screenData.getItemId());

        screenJson("clubCode").remove("loadScreenWithItemId");
        screenJson("clubCode").put("loadScreenWithNickname", "Menu");
        open();
        tap(R.id.continueToApp);
        assertEquals("menu", openedScreen().screenData.getItemId());

        screenJson("clubCode").remove("loadScreenWithNickname");
        screenJson("clubCode").put("loadScreenObject", screenObject("objectMenu"));
        open();
        tap(R.id.continueToApp);
        assertEquals("objectMenu", openedScreen().screenData.getItemId());
    }

    @Test
    public void theLogoOpensTheScreenItNames() throws Exception {
        open();
        // With no logo target set, the tap keeps the same fragment and alerts. The three logo keys
        // are then tried one at a time.
        tap(R.id.logoImage);
        assertSame(screen, currentScreen(activity));
        assertEquals("Error: No screen is connected to this item.", latestAlert());

        screenJson("clubCode").put("logoScreenToLoadItemId", "menu");
        open();
        tap(R.id.logoImage);
        assertEquals("menu", openedScreen().screenData.getItemId());

        screenJson("clubCode").remove("logoScreenToLoadItemId");
        screenJson("clubCode").put("logoScreenToLoadNickname", "Menu");
        open();
        tap(R.id.logoImage);
        assertEquals("menu", openedScreen().screenData.getItemId());

        screenJson("clubCode").remove("logoScreenToLoadNickname");
        screenJson("clubCode").put("logoLoadScreenObject", screenObject("logoMenu"));
        open();
        tap(R.id.logoImage);
        assertEquals("logoMenu", openedScreen().screenData.getItemId());
        // The inline object's single child item becomes the list's single row.
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void fieldIconsComeFromTheAppTheCacheOrAURL() throws Exception {
        // Three icon sources: the username icon from a local server URL, the password icon from a
        // file copied into the cache beforehand, and the club code icon, which neither key sets.
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/cr_user.png"));
        Files.write(new File(lordebex_appDelegate.getApplication().getCacheDir(), "cachedLock.png").toPath(), image);
        try (AppTestSupport.Served icons = new AppTestSupport.Served(image)) {
            screenJson("clubCode").put("usernameImage", icons.url("/user.png")).put("passwordImage", "cachedLock.png");
            open();

            assertNotNull(((ImageView) activity.findViewById(R.id.userNameIcon)).getDrawable());
            assertNotNull(((ImageView) activity.findViewById(R.id.passwordIcon)).getDrawable());
            assertNotNull(((ImageView) activity.findViewById(R.id.clubcodeIcon)).getDrawable());
            assertTrue(BT_fileManager.doesCachedFileExist(BT_strings.getSaveAsFileNameFromURL(icons.url("/user.png"))));
            assertEquals(1, icons.requests.get());

            // The second open finds the cached file and sends no new request, so the count stays
            // 1.
            open();
            assertNotNull(((ImageView) activity.findViewById(R.id.userNameIcon)).getDrawable());
            assertEquals(1, icons.requests.get());
        }
    }
}
