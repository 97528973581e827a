/*
 * Robolectric tests of the start path: the host activity opens the config's first screen, and the
 * delegate restores a signed-in user from the prefs before the log-in button is drawn. Each test
 * starts the activity through AppTestSupport.startApp and runs the posted work with settle before
 * reading views.
 */
package com.lordebex;

import static com.lordebex.AppTestSupport.currentScreen;
import static com.lordebex.AppTestSupport.settle;
import static com.lordebex.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.lordebex.ui.bt_plugins.DS_clubCode;
import com.lordebex.ui.bt_screens.BT_activity_host;
import com.lordebex.ui.bt_screens.BT_fragment;
import com.lordebex.utils.BT_strings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/* The launcher starts the app on the config's first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * With nothing in the prefs, the test expects the screen with itemId "clubCode" to show as
     * DS_clubCode, no user signed in, and a button reading LOGIN.
     */
    @Test
    public void launcherOpensTheConfigsFirstScreen() {
        BT_activity_host activity = startApp();
        settle();

        BT_fragment screen = currentScreen(activity);
        assertTrue(screen instanceof DS_clubCode);
        assertEquals("clubCode", screen.screenData.getItemId());
        assertFalse(lordebex_appDelegate.rootApp.getRootUser().getIsLoggedIn());
        assertEquals("LOGIN", ((Button) activity.findViewById(R.id.loginButton)).getText().toString());
    }

    @Test
    public void startRestoresTheSignedInUserFromThePrefs() {
        // The prefs are written before onCreate runs a second time, because the delegate reads
        // them only there. The rerun replaces rootApp, so the check that follows reads the new
        // user object.
        BT_strings.setPrefString("userId", "guid-1");
        BT_strings.setPrefString("userLogInId", "ann@example.com");
        lordebex_appDelegate.getApplication().onCreate();

        assertTrue(lordebex_appDelegate.rootApp.getRootUser().getIsLoggedIn());
        // The activity starts only after the restore, and the button is expected to read LOGOUT
        // once the screen has settled.
        BT_activity_host activity = startApp();
        settle();
        assertEquals("LOGOUT", ((Button) activity.findViewById(R.id.loginButton)).getText().toString());
    }
}
