/*
 * Runs as a single Robolectric test. The server is started first and stopped in a finally, and the
 * RoboSpice binder is registered before the activity is set up. The main looper is then pumped
 * until something on screen shows that loading has ended. Output goes to standard output in two
 * blocks: the visible texts in view-tree order, then every captured log line. AppRule reuses DATA
 * and bindSpiceService.
 */
package com.calvezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvezo.app.activity.MainActivity;
import com.calvezo.stubs.MiddlewareServer;
import com.octo.android.robospice.UncachedSpiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's start under Robolectric, its host here. It starts the middleware's stand-in server on
 * stubs/server/data, launches the launcher activity, prints what the screen shows and the app's
 * log, and stops the server. The system property start.args opens the theater instead of the
 * genre grid: "movie ID", "series ID" or "series ID episode MOVIE_ID".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * A relative path, so it resolves against the directory the test runs from. AppRule copies its
     * files from here too.
     */
    public static final File DATA = new File("stubs/server/data");

    @Test
    public void start() throws Exception {
        // Fixed port 8089, the port the data files' URLs name. AppRule rewrites that port in its
        // copies.
        MiddlewareServer server = new MiddlewareServer(DATA, 8089);
        server.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            // Trimming first keeps a leading space from producing an empty first token. An unset
            // property splits to a single empty string, so the loop never runs and the default
            // screen opens.
            String[] args = System.getProperty("start.args", "").trim().split("\\s+");
            // Tokens are read in pairs, and an odd last token is ignored. For example "series 5
            // episode 12" sets seriesId 5, then movieId 12 with isEpisode true. A non-numeric ID
            // throws NumberFormatException, and the finally still stops the server.
            for (int i = 0; i + 1 < args.length; i += 2) {
                if (args[i].equals("movie") || args[i].equals("episode")) {
                    intent.putExtra("movieId", Integer.parseInt(args[i + 1]));
                    intent.putExtra("isEpisode", args[i].equals("episode"));
                } else if (args[i].equals("series")) {
                    intent.putExtra("seriesId", Integer.parseInt(args[i + 1]));
                }
            }
            // Runs before the activity is built, so bind requests made while it starts find the
            // registered binder.
            bindSpiceService();
            Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            View root = activity.getWindow().getDecorView();
            // The boolean result is ignored, so the screen and log are printed even if nothing
            // settled within 20 seconds.
            waitUntil(() -> isSettled(root), 20000);

            System.out.println("=== Screen: " + activity.getTitle());
            for (String text : visibleTexts(root)) {
                System.out.println(text);
            }
            System.out.println("=== Log");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // A throwable is appended through its toString, so its stack trace is not printed.
                System.out.println(item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Hands RoboSpice's service to the binding that the spice managers ask for.
     */
    public static void bindSpiceService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UncachedSpiceService.class);
        // The service is created under Robolectric, and only the binder from its onBind is kept.
        IBinder binder = Robolectric.buildService(UncachedSpiceService.class, intent).create().get().onBind(intent);
        // Registers that binder under the service's component name, so bindService calls for
        // UncachedSpiceService in this application receive it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UncachedSpiceService.class), binder);
    }

    /**
     * Runs the main looper, its clock following real time, until the condition holds or the time
     * is up; tells whether it held.
     */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Each pass advances the looper clock 20 ms and then sleeps 20 ms of real time. This
            // keeps the two clocks roughly in step and gives other threads real time to deliver
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            // The deadline is measured in real time. A condition still false after it returns
            // false rather than throwing.
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Settled once any visible view shows that loading ended: a RecyclerView with at least one
     * child, a VideoView given a URI, or the empty_text view holding text. The empty_text view is
     * cast to TextView, so it must be one.
     */
    private static boolean isSettled(View root) {
        for (View view : visibleViews(root)) {
            boolean gridFilled = view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0;
            boolean playing = view instanceof VideoView && shadowOf((VideoView) view).getVideoURIString() != null;
            boolean message = view.getId() == R.id.empty_text && ((TextView) view).length() > 0;
            if (gridFilled || playing || message) {
                return true;
            }
        }
        return false;
    }

    /**
     * The texts of the visible views, and the stream of a playing video view.
     */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : visibleViews(root)) {
            // Buttons and other TextView subclasses count too, and empty text views are skipped.
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof VideoView && shadowOf((VideoView) view).getVideoURIString() != null) {
                texts.add("[video] " + shadowOf((VideoView) view).getVideoURIString());
            }
        }
        return texts;
    }

    /**
     * Walks the tree in pre-order. A view that is not VISIBLE is skipped along with its whole
     * subtree, so texts under a GONE parent never appear.
     */
    private static List<View> visibleViews(View view) {
        List<View> views = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.addAll(visibleViews(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return views;
    }
}
