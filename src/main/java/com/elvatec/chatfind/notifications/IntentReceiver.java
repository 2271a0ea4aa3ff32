package com.elvatec.chatfind.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the delete intent sent when the user swipes a notification away.
 */
public class IntentReceiver extends BroadcastReceiver {

    static final public String ACTION_NOTIFICATION_CANCELLED = "notificationCancelledAction";

    @Override
    public void onReceive(Context context, Intent intent) {

        // notification dismissed by swipe then reset the notification set for the message
        if(intent.getAction().equals(ACTION_NOTIFICATION_CANCELLED)) {

            // get the notify_id from the intent to be able to cancel
            // the notification
            int notificationId = intent.getIntExtra("notification_notify_cancel_id", -1);

            // reset the message count for the notification
            NotificationBuilder.getInstance().cancelMessageNotification(context,
                    null, notificationId);
        }
    }
}
