/*
 * Runs API init on a background thread and only then adds the first fragment: the genre list when
 * the launch intent has no extras, otherwise the video theater built from those extras. While
 * started, it listens on the default bus for subscribe clicks and opens the subscriptions screen
 * or the login screen depending on API.isLoggedIn. The theater fragment gets the first chance to
 * handle Back.
 */
package com.calvezo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.fragment.vod.GenreListFragment;
import com.calvezo.app.fragment.vod.VideoTheaterFragment;
import com.calvezo.app.fragment.vod.event.VideoInfoFragmentEvent;

import de.greenrobot.event.EventBus;

/**
 * The launcher: the genre grid, or with movie or series extras the video theater.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After recreation the fragment manager restores the fragment that was already added, so
        // init and the add run only on a fresh start.
        if (savedInstanceState == null) {
            // The session is set up first, so the theater finds the ads config of its init.
            new Thread(() -> {
                API.getInstance().init();
                runOnUiThread(this::showContent);
            }).start();
        }
    }

    private void showContent() {
        // The background thread can end after the user has left, so a finishing activity gets no
        // fragment.
        if (isFinishing()) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        Fragment fragment = extras == null || extras.isEmpty()
                ? GenreListFragment.create(null)
                : VideoTheaterFragment.create(this, extras);
        // The commit runs whenever init ends, which can be after state was saved; a plain commit
        // would throw then.
        getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means subscribe clicks are handled
        // only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The MainThread variant delivers on the UI thread, so startActivity is called from there.
     */
    public void onEventMainThread(VideoInfoFragmentEvent.SubscribeClick event) {
        boolean loggedIn = API.getInstance().isLoggedIn();
        startActivity(new Intent(this, loggedIn ? SubscriptionsActivity.class : LoginActivity.class));
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A true return means the theater consumed the press and the activity must not close.
        if (fragment instanceof VideoTheaterFragment && ((VideoTheaterFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
