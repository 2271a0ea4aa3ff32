/*
 * Drives Facebook login end to end with the SDK's background work captured. Before each test, the
 * SDK's executor is swapped for one that only stores work in facebookWork; after each test, the
 * original is restored. facebookLogin answers the login screen with a token result built by
 * reflection, then finds the held /me Graph request and completes it with the given JSON. The
 * first test logs in a new user without an email, who must confirm one before completing the
 * profile; a later login with an email reaches home as the same user. The second test checks that
 * backing out of the email confirmation clears the Facebook token.
 */
package com.elvatec.chatfind.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.CompleteProfileTagsActivity;
import com.elvatec.chatfind.ui.activities.MainActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Facebook's sign-in is not rebuilt: where Facebook's login screen and Graph server would answer,
 * the test hands the SDK the answer they would give (the login result in the activity result, the
 * user's fields as the Graph /me response), and the app's own code takes it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private final StartApp device = new StartApp();
    /** The SDK's background work, held instead of run: its Graph requests wait for the test's answer. */
    private final List<Runnable> facebookWork = new ArrayList<>();
    private Executor sdkExecutor;

    @Before
    public void servers() throws Exception {
        StubServer.start();
        StubServer.reset();
        sdkExecutor = FacebookSdk.getExecutor();
        // Each Runnable handed to the SDK's executor is added to facebookWork and never run.
        FacebookSdk.setExecutor(facebookWork::add);
    }

    @After
    public void facebook() {
        FacebookSdk.setExecutor(sdkExecutor);
    }

    @Test
    public void aFirstFacebookLoginConfirmsTheEmailThenCompletesTheProfileAReturningOneGoesHome() throws Exception {
        device.launch();
        facebookLogin("{\"id\":\"1015\",\"first_name\":\"Cara\",\"last_name\":\"Diaz\"}");
        // Facebook gave no e-mail and the device has no Google account
        assertEquals("", ((TextView) device.top().findViewById(R.id.email_confirmation)).getText().toString());
        device.tap("Done");
        // Done with the empty field shows the invalid-email toast and stays on the screen.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        device.type("email_confirmation", "cara@example.com");
        assertTrue(device.tap("Done") instanceof CompleteProfileTagsActivity);
        String id = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // For this Facebook account, the stored password equals the stored user id.
        assertEquals(id, UserPreferences.getInstance().readFromPreferences("password", ""));
        boolean xmpp = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            xmpp |= "XMPP.START".equals(i.getAction());
        assertTrue(xmpp);

        // the user logs out (as SettingsActivity does it), and later logs in with Facebook again
        UserPreferences.getInstance().saveToPreferences("user_facebook_logged_in", false);
        LoginManager.getInstance().logOut();
        device.launch();
        // The same Facebook id 1015, now with an email, so the confirmation field comes filled in.
        facebookLogin("{\"id\":\"1015\",\"first_name\":\"Cara\",\"last_name\":\"Diaz\",\"email\":\"cara@example.com\"}");
        assertEquals("cara@example.com", ((TextView) device.top().findViewById(R.id.email_confirmation)).getText().toString());
        assertTrue(device.tap("Done") instanceof MainActivity);
        // The returning login ends with the same user id as the first.
        assertEquals(id, UserPreferences.getInstance().readFromPreferences("user_id", ""));
    }

    @Test
    public void backFromTheEmailConfirmationEndsTheFacebookSession() throws Exception {
        device.launch();
        facebookLogin("{\"id\":\"1015\",\"first_name\":\"Cara\",\"last_name\":\"Diaz\",\"email\":\"cara@example.com\"}");
        // facebookLogin leaves a current access token set.
        assertTrue(AccessToken.getCurrentAccessToken() != null);
        device.back();
        // Going back from the confirmation screen clears the current token.
        assertNull(AccessToken.getCurrentAccessToken());
        // The login screen shows LoginFragment again in its fragment container.
        assertTrue(((AppCompatActivity) device.top()).getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof LoginFragment);
    }

    /** Taps "Continue with Facebook"; Facebook's login screen answers with a token, the Graph with the user's fields. */
    private void facebookLogin(String me) throws Exception {
        device.tap("Continue with Facebook");
        // The SDK packs its login request into the intent it sends to Facebook's screen; the
        // result must be built from that same request.
        Parcelable request = device.outside().getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for Facebook user 1015 with the public_profile and email permissions; the
        // remaining arguments are null.
        AccessToken token = new AccessToken("token-1015", FacebookSdk.getApplicationId(), "1015",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is looked up by name with the request's runtime class, made
        // accessible, and invoked statically with a null receiver.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The result goes under the key the SDK's login fragment reads it from.
        device.answer(Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));

        GraphRequest meRequest = null;
        // Scans every held task for the request asking for exactly these fields; the last match
        // wins, and if none matches, meRequest stays null and the callback call below throws.
        for (Runnable work : facebookWork) {
            for (GraphRequest r : graphRequests(work)) {
                if ("id, email, first_name, last_name".equals(r.getParameters().getString("fields"))) meRequest = r;
            }
        }
        // GraphResponse's constructor is not public; it is given the raw JSON string, its parsed
        // form and a null connection.
        Constructor<GraphResponse> response = GraphResponse.class.getDeclaredConstructor(
                GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
        response.setAccessible(true);
        // Cleared before the callback runs, so work the callback queues stays in the list and the
        // next login's scan starts from it.
        facebookWork.clear();
        meRequest.getCallback().onCompleted(response.newInstance(meRequest, null, me, new JSONObject(me)));
        // Runs the main-thread work the callback posted.
        ShadowLooper.idleMainLooper();
    }

    /** The Graph requests of a held GraphRequestAsyncTask (the executor gets the task's future, whose outer object is the task). */
    @SuppressWarnings("unchecked")
    private static List<GraphRequest> graphRequests(Runnable work) throws Exception {
        Object task = null;
        // The Runnable's enclosing object sits in its synthetic this$0 field; a Runnable without
        // one leaves task null.
        for (Field outer : work.getClass().getDeclaredFields()) {
            if (outer.getName().equals("this$0")) {
                outer.setAccessible(true);
                task = outer.get(work);
            }
        }
        // Anything other than a GraphRequestAsyncTask yields an empty list.
        if (!(task instanceof GraphRequestAsyncTask)) return new ArrayList<>();
        // The task's requests are read from its private "requests" field.
        Field requests = GraphRequestAsyncTask.class.getDeclaredField("requests");
        requests.setAccessible(true);
        return (List<GraphRequest>) requests.get(task);
    }
}
