/*
 * Tests logging in with email. Before each test, the stub server is reset, Anna is registered, the
 * app is launched and the email login opened. A good login must open home and start
 * XmppConnectionService with "XMPP.START". The push registration it requested is then replayed
 * into GCMInstanceIDService until the "azure_notifications" flag is set. Three bad attempts each
 * show their toast: a malformed email, a short password and a wrong password. The last one leaves
 * the user on the login screen with no user id saved.
 */
package com.elvatec.chatfind.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.elvatec.chatfind.services.GCMInstanceIDService;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.LoginNew.MainLoginActivity;
import com.elvatec.chatfind.ui.activities.MainActivity;
import com.elvatec.chatfind.xmpp.XmppConnectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginFragmentTest {

    private final StartApp device = new StartApp();
    /**
     * Robolectric's application; its shadow records the services the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        StubServer.start();
        StubServer.reset();
        StartApp.register("anna@example.com", "secret1", "Anna", "Smith");
        device.launch();
        device.tap("Log in with email");
    }

    @Test
    public void aLoginOpensHomeStartsTheChatConnectionAndPostsThePushToken() throws Exception {
        device.type("email", "anna@example.com");
        device.type("password", "secret1");
        assertTrue(device.tap("Log in") instanceof MainActivity);

        List<Intent> services = new ArrayList<>();
        // getNextStartedService removes each recorded intent, so this collects every service start
        // in order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(i);
        boolean xmpp = false;
        Intent registration = null;
        for (Intent i : services) {
            // |= keeps the flag true once any intent names XmppConnectionService and carries
            // "XMPP.START".
            xmpp |= i.getComponent() != null && XmppConnectionService.class.getName().equals(i.getComponent().getClassName())
                    && "XMPP.START".equals(i.getAction());
            // If several registration intents were started, the last one is kept.
            if (ChatFindIntents.GCM_NOTIFICATIONS_REGISTRATION.equals(i.getAction())) registration = i;
        }
        assertTrue(services.toString(), xmpp);

        // The push registration the login asked for reaches the notifications server (the service
        // may first ask for itself again while the token is being stored).
        long end = System.currentTimeMillis() + 10000;
        // The loop ends once the flag is set, after 10 s, or at once if no registration intent was
        // seen, in which case the assertion below fails.
        while (!UserPreferences.getInstance().readFromPreferences("azure_notifications", false)
                && registration != null && System.currentTimeMillis() < end) {
            // Robolectric only records started services, so the test builds the intent service and
            // runs the intent through it directly.
            Robolectric.buildIntentService(GCMInstanceIDService.class, registration).create().handleIntent();
            Thread.sleep(300);
            // The sleep gives background work time to finish; idling the main looper then runs
            // what it posted.
            ShadowLooper.idleMainLooper();
            Intent again = shadowOf(app).getNextStartedService();
            // If the service started itself again, its newer intent is the one handled on the next
            // pass.
            if (again != null) registration = again;
        }
        assertTrue(UserPreferences.getInstance().readFromPreferences("azure_notifications", false));
    }

    @Test
    public void wrongDetailsKeepTheUserOnTheLoginScreenWithTheAppsMessage() throws Exception {
        // This address is expected to fail the app's email check, showing its message without
        // logging in.
        device.type("email", "anna@example");
        device.type("password", "secret1");
        device.tap("Log in");
        assertEquals(app.getString(R.string.error_invalid_login_email), ShadowToast.getTextOfLatestToast());

        device.type("email", "anna@example.com");
        // A well-formed email with a five-letter password gets the password message instead.
        device.type("password", "short");
        device.tap("Log in");
        assertEquals(app.getString(R.string.error_invalid_login_password), ShadowToast.getTextOfLatestToast());

        // A well-formed but wrong password goes to the server and is refused; the user stays on
        // MainLoginActivity with an empty "user_id".
        device.type("password", "secret2");
        assertTrue(device.tap("Log in") instanceof MainLoginActivity);
        assertEquals("Login failed, try again!!", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserPreferences.getInstance().readFromPreferences("user_id", ""));
    }
}
