// Stand-in for Azure Notification Hubs' Android handler (com.microsoft.windowsazure.notifications
// .NotificationsHandler); push delivery is not rebuilt, so onReceive runs only when a test hands it a push's bundle.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    /** Called with the extras of each push that arrives. */
    public void onReceive(Context context, Bundle bundle) {
    }
}
