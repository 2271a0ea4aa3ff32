/*
 * Tests of the settings screens. Before each one, HomeFixture seeds the people, Anna logs in and
 * Settings is opened. The first test picks a sound by answering the ringtone picker with a device
 * sound, then turns on Vibrate and cellular image downloads. It checks the values in the default
 * SharedPreferences, and that the sound's title still shows when Notifications is opened again.
 * The second test logs out, then checks that a service was started with "XMPP.DESTROY" and that a
 * new launch lands on the login screen.
 */
package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.ui.activities.LoginNew.MainLoginActivity;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final StartApp device = new StartApp();

    @Before
    public void annaIsLoggedIn() throws Exception {
        HomeFixture.people();
        HomeFixture.login(device);
        // Every test therefore begins on the settings screen.
        device.tap("Settings");
    }

    @After
    public void noFix() {
        LocationServices.setFix(null);
    }

    @Test
    public void notificationAndMediaChoicesAreKeptForTheirReadersAndTheSoundIsShown() throws Exception {
        device.tap("Notifications");
        // Tapping Sound leaves the app for the picker; device.answer below hands back that outside
        // screen's result.
        device.tap("Sound");
        Uri chime = sound("Chime");
        // The chosen sound comes back under EXTRA_RINGTONE_PICKED_URI.
        device.answer(Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chime));
        // The screen shows the sound's title, not its Uri.
        assertTrue(StartApp.texts(device.top().getWindow().getDecorView()).contains("Chime"));
        device.tap("Vibrate");
        device.back();
        device.tap("Media");
        device.tap("Download images via cellular data");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The default "" makes a missing key fail the comparison with the Uri string.
        assertEquals(chime.toString(), prefs.getString("pref_notification_sound", ""));
        assertTrue(prefs.getBoolean("pref_notification_vibrate", false));
        // Light was never tapped; with a default of false, this passes whether the key is stored
        // as false or not stored at all.
        assertFalse(prefs.getBoolean("pref_notification_light", false));
        assertTrue(prefs.getBoolean("pref_download_images_via_cellular_data", false));
        device.back();
        // After backing out, opening Notifications again must still show Chime, read back from
        // what was stored.
        assertTrue(StartApp.texts(device.tap("Notifications").getWindow().getDecorView()).contains("Chime"));
    }

    /** The device's notification sound with that title, as the sound picker (an app outside this one) lists it. */
    private static Uri sound(String title) {
        // Looks in the internal audio MediaStore for a row with exactly this title and asks only
        // for its _ID column; the cursor closes with the try block.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + " = ?", new String[]{title}, null)) {
            // If no row matches, moveToFirst returns false and getLong(0) throws, so the calling
            // test fails here.
            c.moveToFirst();
            // The result is the internal audio content Uri with the row's id appended.
            return ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, c.getLong(0));
        }
    }

    @Test
    public void loggingOutStopsTheChatAndTheAppAsksToLogInAgain() throws Exception {
        device.tap("Log out");
        // "LOG OUT" is the confirming button that follows the first "Log out" tap.
        assertTrue(device.tap("LOG OUT") instanceof MainLoginActivity);
        List<String> serviceActions = new ArrayList<>();
        // getNextStartedService removes each recorded service intent as it returns it, so this
        // loop drains all of them, including those from the login.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            serviceActions.add(started.getAction());
        }
        // The message argument prints every recorded action if the assertion fails.
        assertTrue(serviceActions.toString(), serviceActions.contains("XMPP.DESTROY"));
        // A fresh launch after logging out must open the login screen.
        assertTrue(device.launch() instanceof MainLoginActivity);
    }
}
