/*
 * Holds a VOD genre as an id and a name, and lets it pass through a Parcel. Equality and the hash
 * code rest on the id alone, so genres from separate loads compare equal.
 */
package com.calvezo.app.api.model.vod;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A VOD genre; two genres with one id are equal.
 */
public class Genre implements Parcelable {
    /**
     * A named list type for genres that adds nothing to ArrayList.
     */
    public static class List extends ArrayList<Genre> {
    }

    public static final Creator<Genre> CREATOR = new Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes, the int id first and then the name, so
            // changing one order without the other mixes up the fields.
            return new Genre(source.readInt(), source.readString());
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    private final int mId;
    private final String mName;

    public Genre(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object other) {
        // The name is ignored, so Genre(3, "Drama") equals Genre(3, "Comedy").
        return other instanceof Genre && ((Genre) other).mId == mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public String toString() {
        return "Genre{id=" + mId + ", name=" + mName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
    }
}
