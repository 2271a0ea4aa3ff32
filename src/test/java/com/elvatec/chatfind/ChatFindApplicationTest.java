/*
 * Checks under Robolectric that the application has scheduled an alarm whose pending intent
 * carries the heartbeat action, with a 180000 ms (three minute) interval. It then fires that alarm
 * and checks that two heartbeat broadcasts were sent.
 */
package com.elvatec.chatfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvatec.chatfind.receivers.ChatFindIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatFindApplicationTest {

    @Test
    public void theAppSetsThePushHeartbeatEveryThreeMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm heartbeat = null;
        // Picks the scheduled alarm by the action of its saved intent; the test relies on the
        // application having scheduled it by startup.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (ChatFindIntents.GCM_NOTIFICATIONS_HEARTBEAT.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) heartbeat = alarm;
        }
        assertEquals(180000L, heartbeat.interval);

        alarms.fireAlarm(heartbeat);
        // Runs the work queued on the main looper by the fired alarm before the sent broadcasts
        // are read.
        ShadowLooper.idleMainLooper();
        List<String> sent = new ArrayList<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) sent.add(broadcast.getAction());
        // On failure the message lists every broadcast action that was sent.
        assertTrue(sent.toString(), sent.contains("com.google.android.intent.action.GTALK_HEARTBEAT")
                && sent.contains("com.google.android.intent.action.MCS_HEARTBEAT"));
    }
}
