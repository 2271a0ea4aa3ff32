// Stand-in for Google Play services instance id (com.google.android.gms.iid.InstanceIDListenerService, GCM): the
// service that is told to fetch a new token. Token refresh is not rebuilt, so onTokenRefresh runs only when a run or
// a test starts the service with the action ACTION_REFRESH.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public static final String ACTION_REFRESH = "com.google.android.gms.iid.InstanceID";

    /** Called when the InstanceID tokens should be fetched again. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_REFRESH.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
