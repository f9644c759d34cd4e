package com.calvezo.app.api.model.channel;

/**
 * A channel's type as the middleware names it; "live" when it names none.
 */
public final class ChannelType {
    private final String mName;

    private ChannelType(String name) {
        mName = name;
    }

    public static ChannelType create(String name) {
        return new ChannelType(name == null || name.isEmpty() ? "live" : name);
    }

    @Override
    public String toString() {
        return mName;
    }
}
