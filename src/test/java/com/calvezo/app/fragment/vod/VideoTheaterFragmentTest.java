/*
 * Robolectric tests for playback in MainActivity's video theater and for the login and
 * subscriptions screens it opens. The playing helper reads the VideoView's shadow and reports a
 * URI only while the video is started, so tests can await a reload by waiting for it to become
 * non-null again. The tests cover the default quality, episode choice, reloads on login, logout
 * and quality changes, and fullscreen with back. They also cover the watch-timeout dialog, the
 * subscribe button during an ad, and launches that cannot play. Login state lives in the API
 * singleton, so later steps in a test see earlier logins.
 */
package com.calvezo.app.fragment.vod;

import static com.calvezo.app.AppRule.await;
import static com.calvezo.app.AppRule.movie;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calvezo.app.AppRule;
import com.calvezo.app.R;
import com.calvezo.app.activity.LoginActivity;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.app.activity.SubscriptionsActivity;
import com.calvezo.app.api.API;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoTheaterFragmentTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Set by play or reassigned after recreation; the helpers below all read views from it.
     */
    private MainActivity activity;

    /**
     * Launches with the given extras and blocks until playback has started, returning the started
     * stream URI.
     */
    private String play(Bundle extras) throws Exception {
        activity = AppRule.launch(extras).get();
        await(() -> playing() != null);
        return playing();
    }

    /**
     * Returns null while the view is missing and in every state but START, so a reload that resets
     * the player reads as null until the new stream starts.
     */
    private String playing() {
        VideoView video = (VideoView) activity.findViewById(R.id.video_view);
        ShadowVideoView shadow = video == null ? null : shadowOf(video);
        return shadow == null || shadow.getCurrentVideoState() != ShadowVideoView.START ? null : shadow.getVideoURIString();
    }

    /**
     * Builds the URI the player is expected to use: the test server's port plus the stream file
     * name.
     */
    private String stream(String name) {
        return "http://localhost:" + app.server.getPort() + "/streams/" + name;
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper first runs any queued startActivity call. getNextStartedActivity then
     * removes that intent from the shadow's queue, so each call sees the next start only.
     */
    private String started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void playsAMovieInTheDefaultQuality() throws Exception {
        assertEquals(stream("long-road-high.mp4"), play(movie(0, 7, false)));
        assertEquals("The Long Road", activity.getTitle().toString());
        assertEquals("The Long Road", text(activity, R.id.preview_title));
        assertEquals("Two brothers cross the country.", text(activity, R.id.preview_description));

        // Recreation must restore a single player view and a single preview view. A count above
        // one would mean the fragment's views were added again next to the restored ones.
        AppRule.activity.recreate();
        activity = AppRule.activity.get();
        await(() -> playing() != null);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.player_layout)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.preview_layout)).getChildCount());
    }

    @Test
    public void playsTheFirstOrTheChosenEpisode() throws Exception {
        // With these arguments the first call plays the first episode of the series and the second
        // plays the chosen one, the second stream.
        assertEquals(stream("city-lights-1.mp4"), play(movie(20, 0, false)));
        assertEquals(stream("city-lights-2.mp4"), play(movie(20, 22, true)));
    }

    @Test
    public void reloadsOnLoginLogoutAndQuality() throws Exception {
        play(movie(0, 7, false));
        // Logging in reloads the movie. Playback drops out of the started state at once, and the
        // movie is fetched a second time before the new stream starts.
        API.getInstance().login("viewer", "secret");
        assertEquals(null, playing());
        await(() -> app.requests("vod/movie/7").size() == 2 && playing() != null);

        // Logging out while the activity is stopped must still cause a reload once it starts
        // again. The check uses at least three requests rather than exactly three.
        AppRule.activity.stop();
        API.getInstance().logout();
        AppRule.activity.start();
        await(() -> app.requests("vod/movie/7").size() >= 3 && playing() != null);

        // The quality button switches from the high stream to the low one.
        activity.findViewById(R.id.quality_button).performClick();
        await(() -> stream("long-road-low.mp4").equals(playing()));
    }

    @Test
    public void fullscreenHidesTheInfoAndBackLeavesItFirst() throws Exception {
        play(movie(0, 7, false));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Fullscreen hides the preview, paints the status bar black and locks the drawer closed.
        activity.findViewById(R.id.fullscreen_button).performClick();
        assertFalse(activity.findViewById(R.id.preview_layout).isShown());
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));

        // The first back press only leaves fullscreen and restores the theme's status bar colour
        // and the drawer. The activity keeps running until the second press.
        activity.onBackPressed();
        assertTrue(activity.findViewById(R.id.preview_layout).isShown());
        assertEquals(activity.getResources().getColor(R.color.theme_primary_dark), activity.getWindow().getStatusBarColor());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Advances the main looper 61 seconds so the watch-timeout dialog appears, then checks its
     * message. It also checks that back does not dismiss it, so only its buttons can close it.
     */
    private AlertDialog timeoutDialog(int message) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void watchTimeoutAsksToLogInOrSubscribe() throws Exception {
        play(movie(0, 9, false));
        // For a viewer who is not logged in, the negative button closes the dialog and starts no
        // activity.
        timeoutDialog(R.string.subscriptions_login).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Changing the quality restarts playback, which gives a fresh timeout to test the positive
        // button, and that opens LoginActivity.
        activity.findViewById(R.id.quality_button).performClick();
        await(() -> playing() != null);
        timeoutDialog(R.string.subscriptions_login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started());

        // Once logged in, the timeout asks the viewer to subscribe instead, and the positive
        // button opens SubscriptionsActivity.
        API.getInstance().login("viewer", "secret");
        await(() -> playing() != null);
        timeoutDialog(R.string.subscriptions_video_ads_subscribe).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SubscriptionsActivity.class.getName(), started());
    }

    @Test
    public void subscribeDuringAnAdOpensLoginOrSubscriptions() throws Exception {
        activity = AppRule.launch(movie(0, 7, false)).get();
        // The subscribe button is only shown while an ad plays, so the test waits for it before
        // clicking.
        await(() -> activity.findViewById(R.id.subscribe_button) != null && activity.findViewById(R.id.subscribe_button).isShown());
        activity.findViewById(R.id.subscribe_button).performClick();
        assertEquals(LoginActivity.class.getName(), started());

        // After login the same button leads to SubscriptionsActivity instead of LoginActivity.
        API.getInstance().login("viewer", "secret");
        await(() -> activity.findViewById(R.id.subscribe_button).isShown());
        activity.findViewById(R.id.subscribe_button).performClick();
        assertEquals(SubscriptionsActivity.class.getName(), started());
    }

    @Test
    public void loginAndSubscriptionsScreens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Submitting empty fields shows login_error_empty without finishing the screen.
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.login_error_empty), text(login, R.id.login_error));
        ((EditText) login.findViewById(R.id.login)).setText("viewer");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        // Valid credentials finish the screen and log the API singleton in, after exactly one
        // login request.
        login.findViewById(R.id.login_button).performClick();
        await(login::isFinishing);
        assertTrue(API.getInstance().isLoggedIn());
        assertEquals(1, app.requests("login").size());

        // With the login.403 entry written, the next login attempt is refused and the error text
        // becomes login_error_failed.
        app.write("login.403", "refused");
        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) refused.findViewById(R.id.login)).setText("viewer");
        ((EditText) refused.findViewById(R.id.password)).setText("wrong");
        refused.findViewById(R.id.login_button).performClick();
        await(() -> text(refused, R.id.login_error).equals(refused.getString(R.string.login_error_failed)));

        SubscriptionsActivity subscriptions = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        ListView list = (ListView) subscriptions.findViewById(R.id.subscriptions_list);
        await(() -> list.getAdapter() != null);
        // Each list item is the subscription name, then the currency and the price.
        assertEquals("Premium - EUR 9.99", list.getAdapter().getItem(0));
        assertEquals("Movies - USD 0.00", list.getAdapter().getItem(1));
    }

    @Test
    public void aMovieWithoutStreamsOrATheaterWithoutIdsPlaysNothing() throws Exception {
        // Movie 12 yields no playable stream, which shows up only as a log line.
        AppRule.launch(movie(0, 12, false));
        await(() -> AppRule.logged("Cannot find any valid video streams"));

        // A bundle without the ids the theater reads logs the missing series id and leaves the
        // current fragment without a video view.
        Bundle noIds = new Bundle();
        noIds.putString("other", "x");
        AppRule.launch(noIds);
        await(() -> AppRule.current() != null);
        assertTrue(AppRule.logged("Cannot find series id."));
        assertEquals(null, AppRule.current().getView().findViewById(R.id.video_view));
    }
}
