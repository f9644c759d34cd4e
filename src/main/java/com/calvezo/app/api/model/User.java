/*
 * A mutable account record. The full constructor sets the account fields; error, country and city
 * are set only through setters, and the no-argument constructor leaves everything at 0, false or
 * null.
 */
package com.calvezo.app.api.model;

public class User {
    private int mId;
    private String mEmail;
    private String mNickname;
    /**
     * Set and stored apart from mPassword, and only this one of the two can be read back.
     */
    private String mPlainPassword;
    private String mPassword;
    private String mBcamHash;
    private String mFilmonjsHash;
    private boolean mDvrEnabled;
    /**
     * Null unless setError is called; nothing in this class clears it.
     */
    private String mError;
    private String mCountry;
    private String mCity;

    public User() {
    }

    /**
     * Leaves error, country and city null until their setters run.
     */
    public User(int id, String email, String nickname, String plainPassword, String password, String bcamHash,
                String filmonjsHash, boolean dvrEnabled) {
        mId = id;
        mEmail = email;
        mNickname = nickname;
        mPlainPassword = plainPassword;
        mPassword = password;
        mBcamHash = bcamHash;
        mFilmonjsHash = filmonjsHash;
        mDvrEnabled = dvrEnabled;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getPlainPassword() {
        return mPlainPassword;
    }

    public void setPlainPassword(String plainPassword) {
        mPlainPassword = plainPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setBcamHash(String bcamHash) {
        mBcamHash = bcamHash;
    }

    public void setFilmonjsHash(String filmonjsHash) {
        mFilmonjsHash = filmonjsHash;
    }

    public boolean isDvrEnabled() {
        return mDvrEnabled;
    }

    public void setDvrEnabled(boolean dvrEnabled) {
        mDvrEnabled = dvrEnabled;
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }

    /**
     * Both parts are replaced together, so a call with one null value clears that part.
     */
    public void setLocated(String country, String city) {
        mCountry = country;
        mCity = city;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCity() {
        // Null until setLocated has been called.
        return mCity;
    }
}
