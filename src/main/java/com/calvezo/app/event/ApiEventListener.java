/*
 * Subscribers implement this to receive AuthorizationChanged events on the main thread.
 */
package com.calvezo.app.event;

public final class ApiEventListener {
    private ApiEventListener() {
    }

    public interface AuthorizationChanged {
        void onEventMainThread(ApiEvent.AuthorizationChanged event);
    }
}
