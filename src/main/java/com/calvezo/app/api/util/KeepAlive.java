/*
 * Runs a daemon timer that calls the API's keepAlive every ten minutes, the first call coming ten
 * minutes after creation, and skips a run whenever the API is not available. The first getInstance
 * call creates the instance, and that is what starts the timer; later calls return the same
 * instance.
 */
package com.calvezo.app.api.util;

import com.calvezo.app.api.API;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the middleware session alive while the API is available.
 */
public final class KeepAlive {
    private static final long PERIOD_MS = TimeUnit.MINUTES.toMillis(10);
    private static KeepAlive sInstance;

    private final Timer mTimer = new Timer("KeepAlive", true);

    private KeepAlive() {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (API.isAvailable()) {
                    API.getInstance().keepAlive();
                }
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    public static synchronized KeepAlive getInstance() {
        if (sInstance == null) {
            sInstance = new KeepAlive();
        }
        return sInstance;
    }
}
