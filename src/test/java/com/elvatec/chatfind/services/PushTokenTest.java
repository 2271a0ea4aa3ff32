/*
 * Tests the app's two push tokens. On the FCM side, starting FcmInstanceIDService leads to
 * FCMTokenRefreshService runs; these register the token and set fcm_notifications. On the GCM
 * side, a refresh leads to GCMInstanceIDService, which installs the token, stores it in anna's
 * profile row and sets azure_notifications. The repeating alarm set at app start re-posts the
 * stored token without registering again; with no stored token, the alarm asks for a registration
 * instead. Each test begins from fresh() with anna signed in.
 */
package com.elvatec.chatfind.services;

import static com.elvatec.chatfind.notifications.PushTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.notifications.FcmInstanceIDService;
import com.elvatec.chatfind.notifications.InstanceIDService;
import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The push tokens: FCM's, registered with the notifications API, and GCM's, installed for Azure pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    private String anna;

    @Before
    public void setUp() throws Exception {
        fresh();
        anna = signedIn("anna@example.com", "Anna", "Smith").getDocumentid();
    }

    /** Runs the service for each start the app asks for, until it asks for no more. */
    private static void run(Class<? extends IntentService> service) throws InterruptedException {
        // Each pass takes the latest recorded start, so earlier duplicates are dropped. The loop
        // ends once a run records no further start of the same service.
        for (Intent start = started(service); start != null; start = started(service)) {
            Robolectric.buildIntentService(service, start).create().handleIntent();
            Thread.sleep(100);
        }
    }

    /**
     * Relies on the profile row that signedIn inserted for anna. With no such row, moveToFirst
     * fails and getString throws.
     */
    private String storedGcmToken() {
        Cursor profile = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                new String[]{"myprofile_gcm_token"}, "myprofile_contact_id=?", new String[]{anna}, null);
        profile.moveToFirst();
        String token = profile.getString(0);
        profile.close();
        return token;
    }

    /** Fires the token alarm that the app set when it started. */
    private static void tokenAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ChatFindApplication.getContext().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched by the action of the intent saved in their PendingIntent. Only
            // the first match is fired, and it must repeat every four days.
            if (ChatFindIntents.POST_GCM_TOKEN_TO_SERVER.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertEquals(AlarmManager.INTERVAL_DAY * 4, alarm.interval);
                alarms.fireAlarm(alarm);
                // Runs whatever the fired broadcast queued on the main thread, so the service
                // start it makes is recorded before the caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no token alarm");
    }

    @Test
    public void theFcmTokenOfANewInstallIsRegistered() throws Exception {
        // Android creates the manifest's providers as the app's process starts; Robolectric does not
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.elvatec.chatfind.firebaseinitprovider");
        // Uses the start of FcmInstanceIDService that the app recorded on its own.
        Robolectric.buildService(FcmInstanceIDService.class, started(FcmInstanceIDService.class)).create().startCommand(0, 1);
        run(FCMTokenRefreshService.class);

        await("the registration", () -> UserPreferences.getInstance().readFromPreferences("fcm_notifications", false));
        // The stored token must be the one Firebase reports now, not merely any token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), UserPreferences.getInstance().readFromPreferences("pref_fcm_token", ""));
    }

    @Test
    public void theGcmTokenIsInstalledOnceAndTheAlarmPostsTheSameOneAgain() throws Exception {
        // ACTION_REFRESH is the intent GCM sends when an app's token must be renewed.
        Robolectric.buildService(InstanceIDService.class, new Intent(InstanceIDListenerService.ACTION_REFRESH)).create().startCommand(0, 1);
        run(GCMInstanceIDService.class);

        await("the installation", () -> UserPreferences.getInstance().readFromPreferences("azure_notifications", false));
        // Asking InstanceID again returns the token the app installed, which the profile row must
        // hold.
        String token = InstanceID.getInstance(ChatFindApplication.getContext()).getToken("YOUR_GCM_SENDER_ID", "GCM");
        assertEquals(token, storedGcmToken());

        // Clearing the flag means the next await passes only if the alarm's post sets it again.
        UserPreferences.getInstance().saveToPreferences("azure_notifications", false);
        tokenAlarm();
        Intent post = started(GCMInstanceIDService.class);
        assertEquals(ChatFindIntents.POST_GCM_TOKEN_TO_SERVER, post.getAction());
        Robolectric.buildIntentService(GCMInstanceIDService.class, post).create().handleIntent();

        // The post ran with a stored token, so it recorded no registration start.
        assertNull("no second registration", started(GCMInstanceIDService.class));
        await("the installation posted again", () -> UserPreferences.getInstance().readFromPreferences("azure_notifications", false));
        assertEquals(token, storedGcmToken());
    }

    @Test
    public void theAlarmWithoutAStoredTokenRegistersFirst() throws Exception {
        // Nothing has registered yet, so the profile row holds no GCM token when the alarm fires.
        tokenAlarm();
        Robolectric.buildIntentService(GCMInstanceIDService.class, started(GCMInstanceIDService.class)).create().handleIntent();

        // Without a token, the post run asks for GCM_NOTIFICATIONS_REGISTRATION instead of
        // installing, so azure_notifications stays false.
        assertEquals(ChatFindIntents.GCM_NOTIFICATIONS_REGISTRATION, started(GCMInstanceIDService.class).getAction());
        assertFalse(UserPreferences.getInstance().readFromPreferences("azure_notifications", false));
    }
}
