/*
 * Tests signing up with email against the reset stub server, starting from the app's Sign up
 * screen. The success test first runs choosePhoto, which answers the gallery pick with a JPEG and
 * runs the real crop screen. It then fills the form and expects CompleteProfileTagsActivity to
 * open, either at once or, through nextScreen, after a slow upload. The stored user id and
 * username, the server account, a readable avatar URL and the "XMPP.START" service start are
 * checked. The refusal test triggers the email message, then the missing-photo message, then a
 * server failure for an address already registered.
 */
package com.elvatec.chatfind.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.CompleteProfileTagsActivity;
import com.elvatec.chatfind.ui.activities.LoginNew.MainLoginActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class EmailSignupFragmentTest {

    private final StartApp device = new StartApp();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() throws Exception {
        StubServer.start();
        StubServer.reset();
        device.launch();
        device.tap("Sign up");
    }

    @Test
    public void aSignUpWithAPhotoMakesTheAccountAndOpensTheProfileCompletion() throws Exception {
        choosePhoto();
        fill("Bea", "Jones", "bea@example.com", "secret1");
        Activity shown = device.tap("Sign up");
        // If the tap returned while still on the login screen, the profile screen is taken from
        // the next started activity; class names are compared either way.
        assertEquals(CompleteProfileTagsActivity.class.getName(), shown instanceof MainLoginActivity
                ? nextScreen().getComponent().getClassName() : shown.getClass().getName());

        String id = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // The stored username is the user id with Constants.DOMAIN appended.
        assertEquals(id + Constants.DOMAIN, UserPreferences.getInstance().readFromPreferences("username", ""));
        UserAccount account = ApiEndpointClient.getInstance("accounts").create(AccountsService.class).getUserAccount(id).execute().body();
        assertEquals("bea@example.com", account.getEmail());
        // the avatar is the photo on the profiles bucket
        try (InputStream photo = new URL(account.getAvatar()).openStream()) {
            // read() returns -1 only at end of stream, so 0 or more means at least one byte came
            // back from the avatar URL.
            assertTrue(photo.read() >= 0);
        }
        boolean xmpp = false;
        // Drains every recorded service start; |= keeps the flag once any carries "XMPP.START".
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) xmpp |= "XMPP.START".equals(i.getAction());
        assertTrue(xmpp);
    }

    @Test
    public void aSignUpIsRefusedWithTheAppsMessages() throws Exception {
        // No photo has been chosen yet, but the email message is the one shown, so the email check
        // comes before the photo check.
        fill("Bea", "Jones", "bea@example", "secret1");
        device.tap("Sign up");
        assertEquals(app.getString(R.string.error_invalid_signup_email), ShadowToast.getTextOfLatestToast());

        fill("Bea", "Jones", "anna@example.com", "secret1");
        device.tap("Sign up");
        // With a valid email and still no photo, the photo message is the one shown.
        assertEquals(app.getString(R.string.error_select_profile_image), ShadowToast.getTextOfLatestToast());

        // Anna is now registered with the same address, so the sign-up below, with a photo and the
        // fields still filled, is expected to be refused by the server.
        StartApp.register("anna@example.com", "secret9", "Anna", "Smith");
        choosePhoto();
        device.tap("Sign up");
        // Polls for up to 20 s in 100 ms steps, idling the main looper each time so posted work
        // such as the toast can run.
        long end = System.currentTimeMillis() + 20000;
        while (!"Sign-up failed, try again!!".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Sign-up failed, try again!!", ShadowToast.getTextOfLatestToast());
        // After the refusal, the login screen is still on top.
        assertTrue(device.top() instanceof MainLoginActivity);
    }

    /** The photo upload may outlast StartApp's quiet time: waits for the screen the app starts next. */
    private Intent nextScreen() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // peek leaves the intent in place, so waiting does not consume it; after 20 s with nothing
        // started, the get below returns null.
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private void fill(String first, String last, String email, String password) {
        device.type("first_name", first);
        device.type("last_name", last);
        device.type("email", email);
        device.type("password", password);
    }

    /** The user picks a picture in the gallery, then crops it. */
    private void choosePhoto() throws Exception {
        Activity screen = device.top();
        // The file is a 300×200 bitmap saved as JPEG at quality 90 in the cache directory.
        File picture = new File(app.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);

        screen.findViewById(R.id.profileImageView).performClick();
        // Clicks the dialog's second item (index 1), the choice this test follows with a gallery
        // answer.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The pick is answered the way a gallery would, with the picture's file Uri as the
        // result's data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Once it has the picked image, the app starts the cropper for a result.
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        // The real CropImageActivity runs with the app's own intent, so the crop output is
        // genuine.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        button(cropper.getWindow().getDecorView(), "Crop").performClick();
        // The cropper's result code and intent are handed back to the sign-up screen.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // the gallery and the crop screen have come and gone
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /**
     * Depth-first search for a Button whose text equals the given text; returns the first match in
     * child order, or null if none.
     */
    private static View button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
