/*
 * Groups the event classes the API posts. SessionInit carries a session and its settings,
 * AuthorizationChanged and SessionModified each carry a user, and SignOutAttempt carries no data.
 * Each holder's fields are final and set by its constructor.
 */
package com.calvezo.app.event;

import com.calvezo.app.api.model.Session;
import com.calvezo.app.api.model.Setting;
import com.calvezo.app.api.model.User;

/**
 * Events that the API posts on the default bus.
 */
public final class ApiEvent {
    private ApiEvent() {
    }

    public static class SessionInit {
        private final Session mSession;
        private final Setting mSetting;

        public SessionInit(Session session, Setting setting) {
            mSession = session;
            mSetting = setting;
        }
    }

    public static class AuthorizationChanged {
        private final User mUser;

        public AuthorizationChanged(User user) {
            mUser = user;
        }

        public User getUser() {
            return mUser;
        }
    }

    public static class SessionModified {
        private final User mUser;

        public SessionModified(User user) {
            mUser = user;
        }

        public User getUser() {
            return mUser;
        }
    }

    public static class SignOutAttempt {
    }
}
