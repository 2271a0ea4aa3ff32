/*
 * Keeps the notification sound preference's summary showing the chosen sound's title, or "Silent"
 * when nothing is stored. The summary is set once in onCreate from the stored value, then again by
 * a listener on the default SharedPreferences each time that key changes. The listener is
 * registered after the XML preferences are loaded and removed in onDestroy. The same
 * lookup-and-title logic runs in both places, so a change to one should be mirrored in the other.
 */
package com.elvatec.chatfind.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;

public class NotificationsSettingsFragment extends PreferenceFragment {

    private Context mContext = ChatFindApplication.getContext();
    private SharedPreferences mSharedPreferences;

    /**
     * Refreshes the summary whenever the stored sound changes, for example after the user picks a
     * new tone in the RingtonePreference dialog.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("pref_notification_sound")) {
                // A missing key yields the empty default, which falls into the "Silent" branch.
                String notificationSound = sharedPreferences.getString(
                        key, "");
                RingtonePreference ringtone = (RingtonePreference)findPreference(
                        "pref_notification_sound");
                if (TextUtils.isEmpty(notificationSound)) {
                    ringtone.setSummary("Silent");
                } else {
                    // The stored value is parsed as a URI and resolved to a Ringtone; getRingtone
                    // returns null when it cannot be resolved, and the summary is then left
                    // unchanged.
                    Ringtone ring = RingtoneManager.getRingtone(mContext, Uri.parse(notificationSound));
                    if (ring != null) {
                        String title = ring.getTitle(mContext);
                        ringtone.setSummary(title);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notifications_preferences);

        // Initialize SharedPreferences
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Register a listener
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mPrefsListener);

        // Sets the initial summary here because the listener only fires on later changes, not for
        // the value already stored when the screen opens.
        RingtonePreference ringtone = (RingtonePreference)findPreference(
                "pref_notification_sound");
        String notificationSound = mSharedPreferences.getString(
                "pref_notification_sound", "");
        if (TextUtils.isEmpty(notificationSound)) {
            ringtone.setSummary("Silent");
        } else {
            // Same rule as the listener: an empty value shows "Silent"; otherwise the ringtone's
            // title is shown, and nothing changes if the URI cannot be resolved.
            Uri notifUri = Uri.parse(notificationSound);
            Ringtone ring = RingtoneManager.getRingtone(mContext, notifUri);
            if (ring != null) {
                String title = ring.getTitle(mContext);
                ringtone.setSummary(title);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Un-register the listener
        if (mSharedPreferences != null) {
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mPrefsListener);
        }

        super.onDestroy();
    }
}
