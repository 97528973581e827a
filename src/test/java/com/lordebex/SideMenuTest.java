/*
 * Robolectric tests for the side-menu screen: each test edits the "menu" screen's config through
 * screenJson, opens the menu from the club code screen, and then checks the ListView rows, the
 * cache file, alerts, the options menu and where a tap leads. Cases that need the network use
 * AppTestSupport.Served. The tests set its body and hold latch, and read its request count and
 * last query. The helpers list, row and title all read the activity field, so openMenu, or a
 * direct assignment as in the lifecycle test, must come before them.
 */
package com.lordebex;

import static com.lordebex.AppTestSupport.currentScreen;
import static com.lordebex.AppTestSupport.idleUntil;
import static com.lordebex.AppTestSupport.latestAlert;
import static com.lordebex.AppTestSupport.screenJson;
import static com.lordebex.AppTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.ui.bt_plugins.CR_side_menu;
import com.lordebex.ui.bt_plugins.DS_clubCode;
import com.lordebex.ui.bt_screens.BT_activity_host;
import com.lordebex.ui.bt_screens.BT_fragment;
import com.lordebex.utils.BT_fileManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/* The side menu shows, downloads, refreshes and opens screens. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * Holds the host of the current app run. It is reassigned on every openMenu call, so a later
     * openMenu leaves earlier views behind.
     */
    private BT_activity_host activity;

    /* the club code screen's continue button opens the menu, as the config joins them */
    private CR_side_menu openMenu() {
        activity = startApp();
        activity.findViewById(R.id.continueToApp).performClick();
        return (CR_side_menu) currentScreen(activity);
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private View row(int position) {
        // Passing a null convertView makes the adapter build a new row on each call, so repeated
        // calls, as in the idleUntil loops, show the row's current state.
        return list().getAdapter().getView(position, null, list());
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.titleView)).getText().toString();
    }

    private static JSONArray menuItems() throws Exception {
        return screenJson("menu").getJSONArray("childItems");
    }

    private static byte[] placeholderImage() throws Exception {
        // The app's own drawable serves as the web icon, so the served bytes are a real PNG that
        // can decode into a drawable.
        return Files.readAllBytes(Paths.get("src/main/res/drawable/cr_user.png"));
    }

    private static byte[] itemsData(String title) {
        // The title is inserted without escaping, so it must not contain quotes or backslashes.
        // Each body parses to exactly one child item.
        return ("{\"childItems\":[{\"itemId\":\"d1\",\"titleText\":\"" + title + "\"}]}").getBytes();
    }

    @Test
    public void showsTheConfiguredItemsAsStyledRows() throws Exception {
        try (AppTestSupport.Served icons = new AppTestSupport.Served(placeholderImage())) {
            icons.held = new CountDownLatch(1);
            // The size 30 is expected back as a text size of 30, the width and height as layout
            // params of 200 and 60, and the alpha 40 as 40/100 = 0.4.
            screenJson("menu").put("listTitleFontColor", "#FF0000").put("listTitleFontSizeSmallDevice", "30")
                    .put("rowHeight", "60").put("rowWidth", "200").put("rowAlpha", "40");
            // This item is appended after the two items the config already has, so it appears as
            // the third row, index 2.
            menuItems().put(new JSONObject().put("titleText", "From the web").put("iconURL", icons.url("/icon.png")));
            openMenu();

            // Three rows: the two configured items, "Club code" and "Menu", plus the web item.
            assertEquals(3, list().getAdapter().getCount());
            View first = row(0);
            TextView titleView = first.findViewById(R.id.titleView);
            assertEquals("Club code", titleView.getText().toString());
            assertEquals(Color.RED, titleView.getCurrentTextColor());
            assertEquals(30f, titleView.getTextSize(), 0.01);
            assertNotNull(((ImageView) first.findViewById(R.id.iconView)).getDrawable());
            View background = first.findViewById(R.id.bgView);
            assertEquals(200, background.getLayoutParams().width);
            assertEquals(60, background.getLayoutParams().height);
            assertEquals(0.4f, background.getAlpha(), 0.001);

            // the icon from the web shows when it has come, without holding up the list
            assertNull(((ImageView) row(2).findViewById(R.id.iconView)).getDrawable());
            icons.held.countDown();
            idleUntil(() -> ((ImageView) row(2).findViewById(R.id.iconView)).getDrawable() != null);
            // row(2) is rebuilt on every idleUntil poll, yet only one request arrives. The icon is
            // therefore fetched once and not on every getView.
            assertEquals(1, icons.requests.get());
        }
    }

    @Test
    public void onlyAndroidAndBothItemsAreShown() throws Exception {
        // Of the three added items, the test expects "iOS only" to be dropped and "ANDROID" to be
        // kept, so the platform value is matched without regard to case. Four rows result: 2
        // configured + "Both" + "Android".
        menuItems().put(new JSONObject().put("titleText", "iOS only").put("platform", "iOS"))
                .put(new JSONObject().put("titleText", "Both").put("platform", "both"))
                .put(new JSONObject().put("titleText", "Android").put("platform", "ANDROID"));
        openMenu();

        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Menu", title(1));
        assertEquals("Both", title(2));
        assertEquals("Android", title(3));
    }

    @Test
    public void downloadsItemsFromTheDataURLAndUsesTheCacheOnTheNextStart() throws Exception {
        try (AppTestSupport.Served data = new AppTestSupport.Served(itemsData("Downloaded"))) {
            // The placeholder [buzztouchAppId] in the URL is expected to be replaced before the
            // request, which arrives as the query app=lordebex.
            screenJson("menu").put("dataURL", data.url("/items?app=[buzztouchAppId]"));
            openMenu();
            idleUntil(() -> list().getAdapter().getCount() == 1);

            assertEquals("Downloaded", title(0));
            assertEquals("app=lordebex", data.lastQuery);
            // The cache name is the screen's itemId "menu" followed by "_screenData.txt", and it
            // stores the downloaded body unchanged.
            assertEquals(new String(itemsData("Downloaded")), BT_fileManager.readTextFileFromCache("menu_screenData.txt"));

            data.body = itemsData("Changed on the server");
            openMenu();
            // The count is checked at once, with no idleUntil, so the cached items are shown right
            // away on the second start.
            assertEquals(1, list().getAdapter().getCount());
            assertEquals("Downloaded", title(0));
            // Still one request, even though the server body changed: the second start read the
            // cache and did not download.
            assertEquals(1, data.requests.get());
        }
    }

    @Test
    public void leavingDuringTheDownloadWaitsForNothingAndTheReturnShowsTheItems() throws Exception {
        try (AppTestSupport.Served data = new AppTestSupport.Served(itemsData("Downloaded"))) {
            data.held = new CountDownLatch(1);
            screenJson("menu").put("dataURL", data.url("/items"));
            // The controller is kept, unlike in openMenu, so the test can pause, stop and restart
            // this same activity.
            ActivityController<BT_activity_host> app = Robolectric.buildActivity(BT_activity_host.class).setup();
            activity = app.get();
            activity.findViewById(R.id.continueToApp).performClick();
            currentScreen(activity);
            idleUntil(() -> data.requests.get() == 1);
            // The app leaves while the server is still holding its answer, and answered being 0
            // confirms the download had not finished.
            app.pause().stop();
            assertEquals(0, data.answered.get());

            data.held.countDown();
            // The held answer is released first and the activity returns afterwards. The items
            // must then show on the restarted screen.
            app.restart().resume();
            idleUntil(() -> list().getAdapter().getCount() == 1);
            assertEquals("Downloaded", title(0));
        }
    }

    @Test
    public void withoutADataURLTheCacheIsDeletedAndTheConfigIsUsed() throws Exception {
        // A stale cache file is planted first, so the test can prove that opening a menu with no
        // dataURL removes it.
        BT_fileManager.saveTextFileToCache(new String(itemsData("Stale")), "menu_screenData.txt");
        openMenu();

        assertFalse(BT_fileManager.doesCachedFileExist("menu_screenData.txt"));
        // Only the two configured items show, not the one stale cached item.
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Club code", title(0));
    }

    @Test
    public void anEmptyDownloadHidesTheProgressAndShowsAnAlert() throws Exception {
        try (AppTestSupport.Served data = new AppTestSupport.Served(new byte[0])) {
            screenJson("menu").put("dataURL", data.url("/items"));
            openMenu();
            // Waits until an alert is recorded, because the empty download fails in the
            // background.
            idleUntil(() -> latestAlert().length() > 0);

            assertEquals("Error: There was a problem downloading the data.", latestAlert());
            // get() throws if no ProgressDialog was ever shown, so this line also checks that a
            // progress dialog appeared before it was hidden.
            Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
            assertFalse(progress.isShowing());
            assertEquals(0, list().getAdapter().getCount());
            // A failed download leaves no cache behind, so the next start will try the network
            // again.
            assertFalse(BT_fileManager.doesCachedFileExist("menu_screenData.txt"));
        }
    }

    @Test
    public void theRefreshMenuItemDownloadsAgain() throws Exception {
        try (AppTestSupport.Served data = new AppTestSupport.Served(itemsData("First"))) {
            screenJson("menu").put("dataURL", data.url("/items"));
            openMenu();
            idleUntil(() -> list().getAdapter().getCount() == 1);

            Menu menu = shadowOf(activity).getOptionsMenu();
            // Item id 1 is the refresh item, which is added only when a dataURL is set.
            assertEquals("Refresh", menu.findItem(1).getTitle().toString());
            assertNotNull(menu.findItem(1).getIcon());

            data.body = itemsData("Second");
            shadowOf(activity).clickMenuItem(1);
            // Two requests: the first load plus the refresh. The row is checked in the same wait
            // so the new body has been applied.
            idleUntil(() -> data.requests.get() == 2 && title(0).equals("Second"));
            assertEquals(new String(itemsData("Second")), BT_fileManager.readTextFileFromCache("menu_screenData.txt"));
        }
    }

    @Test
    public void withoutADataURLThereIsNoRefreshItem() {
        openMenu();
        assertNull(shadowOf(activity).getOptionsMenu().findItem(1));
    }

    @Test
    public void tappingARowOpensTheScreenItNames() throws Exception {
        // Appended rows follow the two configured ones: "Object" is row 2, "None" row 3 and
        // "Nothing" row 4. The embedded screen object carries its own child items.
        menuItems().put(new JSONObject().put("titleText", "Object").put("loadScreenObject",
                        new JSONObject().put("itemId", "objectMenu").put("itemType", "CR_side_menu")
                                .put("childItems", new JSONArray().put(new JSONObject().put("titleText", "Inside")))))
                .put(new JSONObject().put("titleText", "None").put("loadScreenWithItemId", "none"))
                .put(new JSONObject().put("titleText", "Nothing"));

        openMenu();
        // performItemClick takes a view, a position and an id; no row view is needed here, so null
        // is passed.
        list().performItemClick(null, 0, 0);
        BT_fragment screen = currentScreen(activity);
        assertTrue(screen instanceof DS_clubCode);
        assertEquals("clubCode", screen.screenData.getItemId());

        // Each case starts again from a fresh menu, so every tap starts from the same screen.
        CR_side_menu menu = openMenu();
        list().performItemClick(null, 1, 1);
        screen = currentScreen(activity);
        // Tapping "Menu" opens a new instance for the same itemId rather than returning the screen
        // already showing.
        assertTrue(screen instanceof CR_side_menu && screen != menu);
        assertEquals("menu", screen.screenData.getItemId());

        openMenu();
        list().performItemClick(null, 2, 2);
        screen = currentScreen(activity);
        assertEquals("objectMenu", screen.screenData.getItemId());
        // The opened screen draws its rows from the embedded object's childItems, not from the
        // "menu" config.
        assertEquals("Inside", title(0));

        menu = openMenu();
        list().performItemClick(null, 3, 3);
        assertSame(menu, currentScreen(activity));
        // An item pointing at the id "none" keeps the current screen and records no alert.
        assertEquals("", latestAlert());

        list().performItemClick(null, 4, 4);
        assertSame(menu, currentScreen(activity));
        // An item with no target keeps the current screen and shows this alert instead.
        assertEquals("Error: No screen is connected to this item.", latestAlert());
    }
}
