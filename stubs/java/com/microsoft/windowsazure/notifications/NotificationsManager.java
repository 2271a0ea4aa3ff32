// Stand-in for Azure Notification Hubs' Android manager (com.microsoft.windowsazure.notifications
// .NotificationsManager); push delivery is not rebuilt. It records which handler class takes the pushes of a GCM
// sender id, in the app's SharedPreferences; nothing is delivered to it.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public final class NotificationsManager {

    private static final String PREFS = "com.microsoft.windowsazure.notifications";

    private NotificationsManager() {
    }

    public static void handleNotifications(Context context, String gcmSenderId,
                                           Class<? extends NotificationsHandler> notificationsHandlerClass) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("senderId", gcmSenderId)
                .putString("handler", notificationsHandlerClass.getName())
                .apply();
    }
}
