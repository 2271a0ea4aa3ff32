package com.elvatec.chatfind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.elvatec.chatfind.services.GCMInstanceIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatFindApplicationTest {

    @Test
    public void theAppSchedulesThePushHeartbeatAndTheTokenRepostWhichReachesTheTokenService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        ShadowAlarmManager.ScheduledAlarm heartbeat = alarms.get(0).getIntervalMs() == 180000L ? alarms.get(0) : alarms.get(1);
        ShadowAlarmManager.ScheduledAlarm token = heartbeat == alarms.get(0) ? alarms.get(1) : alarms.get(0);
        assertEquals(ChatFindIntents.GCM_NOTIFICATIONS_HEARTBEAT, shadowOf(heartbeat.operation).getSavedIntent().getAction());
        assertEquals(AlarmManager.INTERVAL_DAY * 4, token.getIntervalMs());

        token.operation.send();
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMInstanceIDService.class.getName(), service.getComponent().getClassName());
        assertEquals(ChatFindIntents.POST_GCM_TOKEN_TO_SERVER, service.getAction());
    }
}
