package com.elvatec.chatfind.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvatec.chatfind.services.GCMInstanceIDService;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionService;

/**
 * Receives the two alarms ChatFindApplication schedules:
 * GCM_NOTIFICATIONS_HEARTBEAT (every 3 minutes) asks the push connection for a heartbeat, so push
 * messages are not held back by a silently dropped connection, and pings the XMPP server when a
 * chat connection exists; POST_GCM_TOKEN_TO_SERVER (every 4 days) has GCMInstanceIDService post
 * the push token to the server again.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * These are implicit broadcasts with no package set, aimed at the push connection outside the
     * app.
     */
    private static final String GTALK_HEARTBEAT = "com.google.android.intent.action.GTALK_HEARTBEAT";
    private static final String MCS_HEARTBEAT = "com.google.android.intent.action.MCS_HEARTBEAT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ChatFindIntents.GCM_NOTIFICATIONS_HEARTBEAT.equals(action)) {
            context.sendBroadcast(new Intent(GTALK_HEARTBEAT));
            context.sendBroadcast(new Intent(MCS_HEARTBEAT));
            // Only a service that already holds a connection is pinged; a logged-out user's
            // service is not started by the alarm.
            if (XmppConnection.getXMPPConnection() != null) {
                // The service acts on this action string. Changing it on one side breaks the ping.
                XmppConnectionService.performAction(context, "XMPP.KEEP_ALIVE");
            }
        } else if (ChatFindIntents.POST_GCM_TOKEN_TO_SERVER.equals(action)) {
            // An explicit intent, and the service checks this same action.
            Intent post = new Intent(context, GCMInstanceIDService.class);
            post.setAction(ChatFindIntents.POST_GCM_TOKEN_TO_SERVER);
            context.startService(post);
        }
    }
}
