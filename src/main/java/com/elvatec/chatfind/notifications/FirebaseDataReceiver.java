package com.elvatec.chatfind.notifications;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.List;

/**
 * Starts the pending-message fetch only when the app is not in the foreground.
 */
public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // check if our app is in the background
        if (isAppInBackground(context)) {

            // start the service that fetches the pending notification messages
            Intent mFCMMessageReceivedService =
                    new Intent(context, PendingNotificationMessagesService.class);
            context.startService(mFCMMessageReceivedService);
        }
    }

    /**
     * checks whether the app is in the background to decide whether to fetch
     * the pending notification messages or not
     */
    private boolean isAppInBackground(final Context context) {

        // Defaults to background, so the fetch runs unless a foreground match is found.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // API 21 and above get the process list; getRunningTasks is used only on older releases.
        if(Build.VERSION.SDK_INT > 20) {
            // android SDK > 20
            if(am.getRunningAppProcesses() != null) {
                for(ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                    if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // A foreground process may host several packages, so every package name is
                        // compared against ours.
                        for(String activeProcess : processInfo.pkgList) {
                            if(activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                // no process information available, treat as foreground
                isInBackground = false;
            }
        } else {
            // android SDK <= 20
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            // getRunningTasks(1) returns at most the top task; the code assumes that list is
            // non-empty.
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }
}
