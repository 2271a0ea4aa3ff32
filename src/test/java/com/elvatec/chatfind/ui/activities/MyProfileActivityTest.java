/*
 * Robolectric tests of Anna's own profile screen, reached by logging in through HomeFixture and
 * tapping My Profile. The first test seeds the stub server with a post of hers and a follow and
 * endorsement by Bob. It waits until the screen shows her name and counts in order, then until the
 * post title appears in list mode. The second test edits her name, tags and photo, and waits until
 * the stored profile row holds the new photo URL and tags. It checks that the same profile screen
 * shows them once the editor is left. A second tag edit checks that the old tag is replaced, not
 * added. stored reads one column of that row through the content provider.
 */
package com.elvatec.chatfind.ui.activities;

import static com.elvatec.chatfind.ui.activities.HomeFixture.anna;
import static com.elvatec.chatfind.ui.activities.HomeFixture.bob;
import static com.elvatec.chatfind.ui.activities.HomeFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.posts.Category;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.host.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Anna's own profile, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    private final StartApp device = new StartApp();

    @Before
    public void people() throws Exception {
        // Runs before each test, ahead of any use of the fixture's anna and bob.
        HomeFixture.people();
    }

    @Test
    public void myProfileShowsHerPostsAndCounts() throws Exception {
        // a post of hers, as the post screen sends it; Bob follows and endorses her
        Post post = new Post();
        post.setTitle("Violin lessons");
        post.setImageUrls(new String[]{"http://chatfind-post-images.s3.amazonaws.com/violin-large.jpg"});
        post.setPostedByAccountId(anna.getDocumentid());
        // Anna is both the poster and the associated account, as for a personal post.
        post.setAssociateAccountId(anna.getDocumentid());
        post.setAssociateAccountName("Anna Smith");
        post.setAssociateAccountType("PERSONAL");
        Category category = new Category();
        category.setCategoryId(Constants.CATEGORY_OFFERS_ID);
        post.setCategories(new Category[]{category});
        post.setLocations(new LatLng[]{new LatLng("51.5", "-0.12")});
        HomeFixture.posts().postCreate(post).execute();
        AccountsService accounts = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        Follow follow = new Follow();
        follow.setUserid(bob.getDocumentid());
        follow.setFollowedaccountid(anna.getDocumentid());
        accounts.follow(follow).execute();
        // Anna's id comes first as the one endorsed and Bob's id last as the one endorsing. The
        // other fields are blank or empty arrays.
        accounts.endorse(new Endorse(anna.getDocumentid(), "Anna Smith", new String[0], "PERSONAL", "", "", "Bob Baker",
                new String[0], "PERSONAL", bob.getDocumentid())).execute();

        HomeFixture.login(device);
        Activity profile = device.tap("My Profile");
        // indexOfSubList needs these texts next to each other in this order: name, then 1
        // endorsement, 0 following (Anna follows no one), 1 follower and the post label with its
        // count.
        List<String> counts = Arrays.asList("Anna Smith", "1", "Endorsements", "0", "Following", "1", "Followers", "1", "Post");
        // until polls the condition until it holds, so the check waits for the server answers to
        // be drawn.
        until(() -> Collections.indexOfSubList(StartApp.texts(profile.getWindow().getDecorView()), counts) >= 0);
        device.tap(profile.findViewById(R.id.posts_view_toggle)); // the posts as a list
        RecyclerView list = profile.findViewById(R.id.content);
        until(() -> {
            // The list is scrolled to its last item on every poll so that item's row is laid out
            // and its text can be found.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return StartApp.texts(profile.getWindow().getDecorView()).contains("Violin lessons");
        });
    }

    @Test
    public void herEditsOfNameTagsAndPhotoShowWhenTheEditorReturns() throws Exception {
        HomeFixture.login(device);
        Activity profile = device.tap("My Profile");
        device.tap(profile.findViewById(R.id.editprofile));
        device.tap("Personal details");
        device.type("contact_profile_name", "Annie");
        device.type("contact_profile_surnname", "Jones");
        device.tap("Done");
        device.tap("Tags");
        device.tap("Chef");
        device.tap("Update tags");
        device.tap("Change photo");
        device.tap("Choose from gallery");
        // A plain 300 by 200 yellow bitmap is saved to MediaStore, and its URI is handed back as
        // the gallery's answer.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        String picture = MediaStore.Images.Media.insertImage(profile.getContentResolver(), bitmap, "Yellow", null);
        device.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse(picture)));
        device.tap("Crop");
        // she waits for the upload; each screen saves to her stored profile as the server answers
        until(() -> !stored("myprofile_profile_img").endsWith("/Anna-large.jpg") && stored("myprofile_tags").equals("[Chef]"));

        // back must return the same profile instance, so the new values have to appear without the
        // screen being recreated.
        assertTrue(device.back() == profile);
        List<String> texts = StartApp.texts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Annie Jones", "Chef")));
        // The screen's image field must hold exactly the URL now stored in the profile row.
        assertEquals(stored("myprofile_profile_img"), ((MyProfileActivity) profile).mMemberProfileImg);

        // a second edit of her tags: Chef out, Tutor in
        device.tap(profile.findViewById(R.id.editprofile));
        device.tap("Tags");
        // Tapping Chef again unselects it, so only Tutor stays picked.
        device.tap("Chef");
        device.tap("Tutor");
        device.tap("Update tags");
        until(() -> stored("myprofile_tags").equals("[Tutor]"));
        assertTrue(device.back() == profile);
        texts = StartApp.texts(profile.getWindow().getDecorView());
        // A frequency of exactly one catches Tutor being shown twice after the update.
        assertTrue(texts.toString(), Collections.frequency(texts, "Tutor") == 1 && !texts.contains("Chef"));
    }

    /** A column of Anna's stored profile. */
    private String stored(String column) {
        // The projection holds one column, so the value is read at index 0.
        try (Cursor row = device.top().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, new String[]{column},
                null, null, null)) {
            // Anna's profile row is expected to exist by the time this is called.
            row.moveToFirst();
            return row.getString(0);
        }
    }
}
