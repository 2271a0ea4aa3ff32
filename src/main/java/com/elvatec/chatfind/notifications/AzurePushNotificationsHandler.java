/*
 * Turns an incoming Azure push bundle into the bundle NotificationBuilder expects, then shows it.
 * A push missing any of the five required keys is dropped. Otherwise those keys are copied, with
 * message_xmpp_id renamed to message_id. The notification is typed as image when both the
 * thumbnail and image keys are present, and as chat otherwise.
 */
package com.elvatec.chatfind.notifications;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

public class AzurePushNotificationsHandler extends NotificationsHandler {

    @Override
    public void onReceive(Context context, Bundle bundle) {

        // get string data and check it's not null
        if (bundle.getString("sender_id") == null ||
                bundle.getString("sender_full_name") == null ||
                bundle.getString("message_xmpp_id") == null ||
                bundle.getString("body") == null ||
                bundle.getString("timestamp") == null) {
            return;
        }

        Log.d("PUSH - ", "push notification  received" + bundle.getString("body"));

        Bundle mBundle = new Bundle();
        mBundle.putString("sender_id", bundle.getString("sender_id"));
        mBundle.putString("sender_full_name", bundle.getString("sender_full_name"));
        mBundle.putString("message_id", bundle.getString("message_xmpp_id"));
        mBundle.putString("body", bundle.getString("body"));
        mBundle.putString("timestamp", bundle.getString("timestamp"));

        // if both thumbnail and image are present then we know its an image message
        if(bundle.getString("thumbnail") != null && bundle.getString("image") != null) {
            // size and mimetype are copied as given and may be null; only thumbnail and image
            // decide the image type.
            mBundle.putString("notificationType", "image");
            mBundle.putString("thumbnail", bundle.getString("thumbnail"));
            mBundle.putString("image", bundle.getString("image"));
            mBundle.putString("size", bundle.getString("size"));
            mBundle.putString("mimetype", bundle.getString("mimetype"));
        } else {
            mBundle.putString("notificationType", "chat");
        }

        NotificationBuilder.getInstance().build(context, mBundle, true);
    }
}
