// Stand-in for Digits (com.digits.sdk.android.Digits), used only by the in-tree com/digits files; Digits phone
// sign-in is not rebuilt, so there is never a signed-in Digits session and the user is not a Digits user.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.SessionManager;

public class Digits {

    public static final String EXTRA_INVITES = "invites";

    private static final Digits INSTANCE = new Digits();
    private static final SessionManager<DigitsSession> SESSION_MANAGER = new SessionManager<DigitsSession>() {
        @Override
        public DigitsSession getActiveSession() {
            return null;
        }
    };

    private final DigitsEventCollector digitsEventCollector = new DigitsEventCollector();
    private final ContactsClient contactsClient = new ContactsClient();

    public static Digits getInstance() {
        return INSTANCE;
    }

    public static SessionManager<DigitsSession> getSessionManager() {
        return SESSION_MANAGER;
    }

    public static boolean isDigitsUser() {
        return getSessionManager().getActiveSession() != null;
    }

    public DigitsEventCollector getDigitsEventCollector() {
        return digitsEventCollector;
    }

    public ContactsClient getContactsClient() {
        return contactsClient;
    }
}
