/*
 * Robolectric test of a profile photo taken with the camera from the profile editor. Before each
 * test Anna is logged in through HomeFixture, and after it the location fix is set to null. The
 * test writes a blue JPEG to the output URI that the app's camera intent asked for, answers the
 * camera with OK and crops. It waits until the server's avatar differs from the fixture's and
 * checks that the new URL answers 200. It then waits until the stored profile holds the same URL
 * and until the editor's image view has a drawable. avatarOnServer and savedAvatar read the server
 * side and the stored side.
 */
package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyProfileEditActivityTest {

    private final StartApp device = new StartApp();

    @Before
    public void annaIsLoggedIn() throws Exception {
        HomeFixture.people();
        HomeFixture.login(device);
    }

    @After
    public void noFix() {
        // As an @After method this runs whether the test passed or failed.
        LocationServices.setFix(null);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsCroppedUploadedAndShown() throws Exception {
        device.tap("My Profile");
        device.tap(device.top().findViewById(R.id.editprofile));
        device.tap("Change photo");
        device.tap("Take a photo");
        // the camera writes its photo where the app asked
        Uri output = device.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No result data is passed, because the photo was already written to the EXTRA_OUTPUT URI.
        device.answer(Activity.RESULT_OK, null);
        Activity edit = device.tap("Crop");

        // The fixture's anna still holds the avatar from before the upload, so any other value on
        // the server means the upload landed.
        HomeFixture.until(() -> !HomeFixture.anna.getAvatar().equals(avatarOnServer()));
        String avatar = avatarOnServer();
        // A request to the new avatar URL must succeed, so the uploaded image can be fetched.
        assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());
        HomeFixture.until(() -> avatar.equals(savedAvatar()));
        assertTrue(edit instanceof MyProfileEditActivity);
        // the photo is loaded from its URL and shown, as time passes
        HomeFixture.until(() -> {
            // Each poll moves the main looper's clock on by 300 ms, so delayed image loading gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return ((ImageView) edit.findViewById(R.id.profileImageView)).getDrawable() != null;
        });
    }

    private static String avatarOnServer() throws Exception {
        return ApiEndpointClient.getInstance("accounts").create(AccountsService.class)
                .getUserAccount(HomeFixture.anna.getDocumentid()).execute().body().getAvatar();
    }

    private static String savedAvatar() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                new String[]{"myprofile_profile_img"}, null, null, null)) {
            // Returns null when the profile table has no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
