/*
 * Reacts to a Firebase token refresh by starting FCMTokenRefreshService with the
 * FCM_TOKEN_REGISTRATION action, so the registration runs in that service rather than in this
 * callback.
 */
package com.elvatec.chatfind.notifications;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.elvatec.chatfind.services.FCMTokenRefreshService;

public class FcmInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // register for notifications
        Intent intent = new Intent(getApplicationContext(), FCMTokenRefreshService.class);
        intent.setAction(ChatFindIntents.FCM_TOKEN_REGISTRATION);
        startService(intent);
    }
}
