package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.LoginNew.MainLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logOutForgetsTheAccountStopsTheChatAndTheNextStartAsksToLogIn() throws Exception {
        StubServer.start();
        StubServer.reset();
        StartApp device = new StartApp();
        StartApp.register("anna@example.com", "secret1", "Anna", "Smith");
        device.launch();
        device.tap("Log in with email");
        device.type("email", "anna@example.com");
        device.type("password", "secret1");
        device.tap("Log in");

        device.tap("Settings");
        device.tap("Log out");
        assertTrue(device.tap("LOG OUT") instanceof MainLoginActivity);
        boolean xmppStopped = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) xmppStopped |= "XMPP.DESTROY".equals(i.getAction());
        assertTrue(xmppStopped);
        try (Cursor profile = app.getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null)) {
            assertFalse(profile.moveToFirst());
        }
        assertEquals("", UserPreferences.getInstance().readFromPreferences("user_id", ""));
        assertTrue(device.launch() instanceof MainLoginActivity);
    }
}
