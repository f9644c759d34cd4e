package com.calvezo.app.eventlog;

import java.util.Map;

/**
 * Where the event log is sent, and the names of the events it takes.
 */
public class EventLogConfig {
    private final String mUri;
    private final Map<String, String> mEvents;

    public EventLogConfig(String uri, Map<String, String> events) {
        mUri = uri;
        mEvents = events;
    }

    public String getUri() {
        return mUri;
    }

    public Map<String, String> getEvents() {
        return mEvents;
    }
}
