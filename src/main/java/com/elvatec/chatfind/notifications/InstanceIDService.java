/*
 * Reacts to a Google Instance ID token refresh by starting GCMInstanceIDService with the
 * GCM_NOTIFICATIONS_REGISTRATION action, so the service registers for notifications again.
 */
package com.elvatec.chatfind.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.elvatec.chatfind.services.GCMInstanceIDService;

public class InstanceIDService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

        // register for notifications
        Intent intent = new Intent(getApplicationContext(), GCMInstanceIDService.class);
        intent.setAction(ChatFindIntents.GCM_NOTIFICATIONS_REGISTRATION);
        startService(intent);
    }
}
