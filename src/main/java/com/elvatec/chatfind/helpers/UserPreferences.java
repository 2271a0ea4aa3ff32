package com.elvatec.chatfind.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvatec.chatfind.ChatFindApplication;

/**
 * The app's own settings, kept in the one SharedPreferences file "CHATFIND_SHAREDPREFERENCES"
 * (the file PictureHelper and CreateWorkplaceBasicInfo also use).
 *
 * Keys the callers read and save:
 * Strings: "user_id", "username", "password", "country", "country_locale", "latitude",
 * "longitude", "pref_notification_token", "pref_fcm_token", "POST_CATEGORIES", "SP_MY_BIZ",
 * "resource", "keyboardText_" + recipient id, "contact_invites" and the Twitter token keys of
 * TwitterConstantValues.
 * Booleans: "user_facebook_logged_in", "user_email_logged_in",
 * "azure_notifications", "fcm_notifications", "FOLLOWING_SAVED" and
 * TwitterConstantValues.PREFERENCE_TWITTER_IS_LOGGED_IN.
 * Int: recipient id + "_cursorCount".
 */
public class UserPreferences {

    private static final String PREFERENCES_FILE = "CHATFIND_SHAREDPREFERENCES";
    private static UserPreferences mInstance;

    /**
     * Called from static field initialisers too, so it only needs the application context to be
     * set.
     */
    public static synchronized UserPreferences getInstance() {
        // Synchronized so every caller shares one instance.
        if (mInstance == null) {
            mInstance = new UserPreferences();
        }
        return mInstance;
    }

    private UserPreferences() {
    }

    // The file is looked up on each call, so the instance never holds a context of its own.
    private SharedPreferences preferences() {
        // Each read and write needs ChatFindApplication.getContext() to be available at that
        // moment.
        return ChatFindApplication.getContext().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key as a different type from the one it was saved with makes SharedPreferences
     * throw ClassCastException. For example, "latitude" is saved as a String.
     */
    public String readFromPreferences(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public boolean readFromPreferences(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public int readFromPreferences(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public void saveToPreferences(String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences().edit().putString(key, value).apply();
    }

    public void saveToPreferences(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void saveToPreferences(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
