package com.calvezo.app;

import android.app.Application;

import com.calvezo.app.api.API;
import com.calvezo.app.event.ApiEvent;

import de.greenrobot.event.EventBus;

public class CalveZoTV extends Application {
    private static CalveZoTV sInstance;

    public static CalveZoTV getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        API.androidApiUrl = getString(R.string.api_url);
        EventBus.getDefault().register(this);
    }

    /**
     * Every login, registration and logout of the API ends here, so the API's user follows it.
     */
    public void onEvent(ApiEvent.SessionModified event) {
        API.getInstance().setUser(event.getUser());
    }
}
