/*
 * Robolectric tests of where the app lands when it is launched through StartApp. A fresh install
 * shows the login fragment with its three choices. After an email login, the next launch opens
 * MainActivity with its eight tabs. When the login preferences are set but no profile is stored,
 * launch opens MainActivity, Anna's profile row is written to the content provider, and a service
 * is started with the XMPP.START action. Before each test the stub server is started and reset.
 */
package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.LoginNew.MainLoginActivity;
import com.elvatec.chatfind.ui.fragments.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * JUnit makes a new test instance for every test, so each test drives its own StartApp.
     */
    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void freshInstallReachesTheLoginChoices() throws Exception {
        Activity screen = device.launch();
        assertTrue(screen instanceof MainLoginActivity);
        // The login choices must come from LoginFragment placed in the R.id.fragment container,
        // not just from the activity.
        assertTrue(((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LoginFragment);
        List<String> texts = StartApp.texts(screen.getWindow().getDecorView());
        // The whole text list is the failure message, so a failing run shows what the screen did
        // contain.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Continue with Facebook", "Log in with email", "Sign up")));
    }

    @Test
    public void afterAnEmailLoginTheAppStartsOnTheHomeTabs() throws Exception {
        StartApp.register("anna@example.com", "secret1", "Anna", "Smith");
        device.launch();
        device.tap("Log in with email");
        device.type("email", "anna@example.com");
        device.type("password", "secret1");
        // tap returns the screen that ends up on top, which here must be the home activity.
        assertTrue(device.tap("Log in") instanceof MainActivity);

        // The second launch checks that the login outlived the first run of the app.
        Activity screen = device.launch();
        assertTrue(screen instanceof MainActivity);
        assertEquals(8, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void aLoggedInStartWithoutAStoredProfileFetchesItAndStartsTheChatConnection() throws Exception {
        // The user id and Facebook flag are written straight into the preferences to fake a
        // logged-in start, so no profile row exists yet.
        String id = StartApp.register("anna@example.com", "secret1", "Anna", "Smith").getDocumentid();
        UserPreferences.getInstance().saveToPreferences("user_id", id);
        UserPreferences.getInstance().saveToPreferences("user_facebook_logged_in", true);

        assertTrue(device.launch() instanceof MainActivity);
        try (Cursor profile = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null)) {
            assertTrue(profile.moveToFirst());
            assertEquals("anna@example.com", profile.getString(profile.getColumnIndexOrThrow("myprofile_email")));
        }
        boolean xmpp = false;
        // This drains every started service intent until getNextStartedService returns null, and
        // sets xmpp if any one of them carries the XMPP.START action.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            xmpp |= "XMPP.START".equals(i.getAction());
        assertTrue(xmpp);
    }
}
