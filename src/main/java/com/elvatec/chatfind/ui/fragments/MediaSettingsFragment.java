/*
 * Shows the media settings screen from its XML preference resource and listens for changes to the
 * stored values. The preferences are the app-wide defaults, reached through the application
 * context. A change listener is registered on them in onCreate and removed in onDestroy. The
 * listener reacts only to the cellular-data image download key.
 */
package com.elvatec.chatfind.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;

public class MediaSettingsFragment extends PreferenceFragment {

    /**
     * Taken from the application at field initialisation, so it is available before onCreate needs
     * it and does not tie the preferences to this fragment's activity.
     */
    private Context mContext = ChatFindApplication.getContext();
    private SharedPreferences mSharedPreferences;

    /**
     * Held in a field so the same instance can be unregistered later; SharedPreferences keeps its
     * listeners weakly, so this reference also keeps the listener alive while the fragment exists.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("pref_download_images_via_cellular_data")) {
                boolean downloadImagesViaCellularData = sharedPreferences.getBoolean(key,
                        false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Preferences inflated here save into the default SharedPreferences, so edits made on this
        // screen reach the listener below.
        addPreferencesFromResource(R.xml.media_preferences);

        // Initialize SharedPreferences
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Register a listener
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mPrefsListener);
    }

    @Override
    public void onDestroy() {
        // Un-register the listener
        if (mSharedPreferences != null) {
            // Stops callbacks after the fragment is gone; the null check covers a fragment
            // destroyed before onCreate assigned the preferences.
            mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mPrefsListener);
        }

        super.onDestroy();
    }
}
