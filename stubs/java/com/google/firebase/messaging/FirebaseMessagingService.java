// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService, support-library
// era); push delivery is not rebuilt, so nothing arrives unless a test hands a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each message that arrives. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
