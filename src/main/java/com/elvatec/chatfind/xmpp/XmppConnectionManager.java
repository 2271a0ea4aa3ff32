/*
 * Static helpers that start or stop XmppConnectionService by sending it the matching action
 * string.
 */
package com.elvatec.chatfind.xmpp;

import android.content.Context;

import com.elvatec.chatfind.ChatFindApplication;

public class XmppConnectionManager {

    // Static --------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public static void startXmppConnectionService(Context context) {
        // Uses the application context rather than the passed one, while stop uses the caller's
        // context.
        XmppConnectionService.performAction(ChatFindApplication.getContext(), "XMPP.START");
    }

    public static void stopXmppConnectionService(Context context) {
        XmppConnectionService.performAction(context, "XMPP.DESTROY");
    }
}
