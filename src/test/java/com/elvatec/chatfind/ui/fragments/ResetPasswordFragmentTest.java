/*
 * Tests the forgotten-password form reached from e-mail login. The @Before registers a user,
 * launches the app and taps through "Log in with email" and "Forgot password?". A valid address
 * sends the reset and shows a confirmation that repeats the address. "Back to log in" then puts
 * EmailLoginFragment back in the fragment container. An address without "@" is refused with a
 * toast, and the submit button stays enabled so the user can try again.
 */
package com.elvatec.chatfind.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() throws Exception {
        StubServer.start();
        StubServer.reset();
        StartApp.register("anna@example.com", "secret1", "Anna", "Smith");
        device.launch();
        device.tap("Log in with email");
        device.tap("Forgot password?");
    }

    @Test
    public void aResetIsSentThenTheUserGoesBackToLogIn() throws Exception {
        device.type("email_addr", "anna@example.com");
        device.tap("Reset password");
        // the entry view fades out before the confirmation shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = StartApp.texts(device.top().getWindow().getDecorView());
        // The confirmation and the address are separate texts, so both are looked up.
        assertTrue(texts.toString(), texts.contains("We sent password reset instructions to") && texts.contains("anna@example.com"));

        device.tap("Back to log in");
        // The fragment in R.id.fragment tells which screen the host shows after going back.
        assertTrue(((AppCompatActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof EmailLoginFragment);
    }

    @Test
    public void anInvalidAddressIsRefusedAndTheFormStays() throws Exception {
        device.type("email_addr", "anna.example.com");
        device.tap("Reset password");
        // The refusal appears as a toast, not a dialog, so the latest toast's text is compared.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_login_email), ShadowToast.getTextOfLatestToast());
        // The button stays enabled after a refusal, so the form can be submitted again.
        assertTrue(device.top().findViewById(R.id.submit_button).isEnabled());
    }
}
