/*
 * Receives Firebase messages and logs their metadata, notification fields and data pairs at debug
 * level. It then hands any message that carries data to a new ChatFindNotificationManager built on
 * the application context. A message with an empty data map is only logged.
 */
package com.elvatec.chatfind.notifications;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvatec.chatfind.ChatFindApplication;

public class FcmMessagingService extends FirebaseMessagingService {

    final private String TAG = FcmMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Any exception while logging is swallowed. For example, a message without a notification
        // part throws on getTitle and skips the rest of the logging, but the processing below
        // still runs.
        try {
            Log.d(TAG, "--MESSAGE--");
            Log.d(TAG, "message.getTo(): " + message.getTo());
            Log.d(TAG, "message.getFrom(): " + message.getFrom());
            Log.d(TAG, "message.getCollapseKey(): " + message.getCollapseKey());
            Log.d(TAG, "message.getMessageId(): " + message.getMessageId());
            Log.d(TAG, "message.getMessageType(): " + message.getMessageType());
            Log.d(TAG, "message.getSentTime(): " + message.getSentTime());
            Log.d(TAG, "message.getTtl(): " + message.getTtl());

            Log.d(TAG, "--NOTIFICATION--");
            Log.d(TAG, "message.getNotification().getTitle(): " + message.getNotification().getTitle());
            Log.d(TAG, "message.getNotification().getClickAction(): " + message.getNotification().getClickAction());
            Log.d(TAG, "message.getNotification().getBody(): " + message.getNotification().getBody());

            Log.d(TAG, "--DATA--");
            for (String key : message.getData().keySet()) {
                Log.d(TAG, "KEY: " + key + " : " + message.getData().get(key));
            }
        } catch (Exception e) {
            // logging only, failures are ignored
        }

        if(message != null && message.getData().size() > 0) {
            // A fresh manager is created for each message, so nothing is carried between messages
            // here.
            ChatFindNotificationManager chatFindNotificationManager = new ChatFindNotificationManager(ChatFindApplication.getContext());
            chatFindNotificationManager.processNotification(message);
        }
    }

}
