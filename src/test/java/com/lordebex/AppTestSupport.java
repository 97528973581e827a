package com.lordebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.lordebex.ui.bt_screens.BT_activity_host;
import com.lordebex.ui.bt_screens.BT_fragment;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/* What the app's tests share: starting the app as its launcher does, and waiting for its work. */
public class AppTestSupport {

    public static BT_activity_host startApp() {
        // setup takes the activity through create, start and resume. The idle then runs the
        // fragment commit that showScreen posted.
        BT_activity_host activity = Robolectric.buildActivity(BT_activity_host.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    public static BT_fragment currentScreen(BT_activity_host activity) {
        // Runs pending commits first, so the screen a tap opened is the one found.
        shadowOf(getMainLooper()).idle();
        return (BT_fragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /* the config's screen, to set up a case before the app shows it */
    public static JSONObject screenJson(String itemId) {
        // The very object the screens read. Changes made before open() show in the next screen and
        // last for the rest of the test.
        return lordebex_appDelegate.rootApp.getScreenDataByItemId(itemId).getJsonObject();
    }

    /* runs the app's posted and delayed work, such as the log-in screen's animations */
    public static void settle() {
        // Moves the paused main clock on 5 s, running every task due by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /* runs the main looper until a worker thread's result has arrived */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. The sleep lets the worker run, and the idle runs
        // what it posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Checks once more, so a result that arrived in the last round still passes.
        assertTrue("the app's worker did not finish", done.getAsBoolean());
    }

    /* runs the main looper until no progress dialog shows: the app's worker has handed on its result */
    public static void idleUntilNoProgress() throws InterruptedException {
        // Passes at once when no progress dialog was ever shown.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /* the title and message of the last alert shown, not counting progress dialogs */
    public static String latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog is an AlertDialog, so it has to be left out by type.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                ShadowAlertDialog alert = shadowOf((AlertDialog) shown.get(i));
                return alert.getTitle() + ": " + alert.getMessage();
            }
        }
        // "" when no alert was shown; callers test for it with length() > 0.
        return "";
    }

    /* a web server on localhost that answers every path with one body, counting the requests and the answers */
    public static class Served implements AutoCloseable {
        public final AtomicInteger requests = new AtomicInteger();
        public final AtomicInteger answered = new AtomicInteger();
        /* a test holds the answers until it counts this down (at most 5 s) */
        public volatile CountDownLatch held = new CountDownLatch(0);
        /**
         * These fields are written on one of the test and handler threads and read on the other.
         */
        public volatile byte[] body;
        public volatile String lastQuery;
        private final HttpServer server;

        public Served(byte[] body) throws IOException {
            this.body = body;
            // Port 0 has the system pick a free port, which url() reads back; backlog 0 takes the
            // default.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            // The "/" context takes every path.
            server.createContext("/", exchange -> {
                requests.incrementAndGet();
                lastQuery = exchange.getRequestURI().getQuery();
                try {
                    held.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // The handler may only throw IOException, so the interrupt is wrapped in one.
                    throw new IOException(e);
                }
                // Counted after the hold, so it tells whether the hold has ended.
                answered.incrementAndGet();
                // a type the JDK has no content handler for: its URL.getContent, unlike Android's, makes images of image/png
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                // -1 means no body follows, whereas 0 would mean a chunked body of any length.
                exchange.sendResponseHeaders(200, this.body.length == 0 ? -1 : this.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(this.body);
                }
            });
            server.start();
        }

        public String url(String path) {
            return "http://localhost:" + server.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            // stop(0) does not wait for exchanges in progress.
            server.stop(0);
        }
    }
}
