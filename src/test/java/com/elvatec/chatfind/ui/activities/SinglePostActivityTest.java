/*
 * Tests SinglePostActivity opened with only a post id in its intent. Each test seeds people and
 * one deals post itself, then logs in. The first test waits for the post to show, likes it and
 * presses back. It checks the result intent carries the post as a PostInformation with Anna's id
 * as its only like. The second test sets the saved country to the United States and checks that
 * the distance reads in miles.
 */
package com.elvatec.chatfind.ui.activities;

import static com.elvatec.chatfind.ui.activities.HomeFixture.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.PostInformation;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SinglePostActivityTest {

    @After
    public void noFix() {
        // Clears any location fix left set, so the next test starts without one.
        LocationServices.setFix(null);
    }

    @Test
    public void aPostOpenedByItsIdIsShownAndReturnedWithTheLikeMadeOnIt() throws Exception {
        HomeFixture.people();
        // The last argument is null here; the report test passes a business there.
        Post post = HomeFixture.post("Two for one", Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, null);
        Activity home = HomeFixture.login(new StartApp());
        // as a "liked your post" notification opens it
        Activity single = Robolectric.buildActivity(SinglePostActivity.class,
                new Intent(home, SinglePostActivity.class).putExtra("postId", post.getPostId())).setup().get();
        // The post is rendered as rows of the RecyclerView post_list.
        final RecyclerView card = (RecyclerView) single.findViewById(R.id.post_list);
        // The post is shown some time after setup returns, so the test polls until its title
        // appears.
        until(() -> StartApp.texts(card).contains("Two for one"));

        // The like control is looked up in the list's second child (index 1), not the first.
        card.getChildAt(1).findViewById(R.id.post_likes).performClick();
        // Pressing back must finish with RESULT_OK and hand the post back under the "post" extra.
        single.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        PostInformation returned = (PostInformation) shadowOf(single).getResultIntent().getSerializableExtra("post");
        assertEquals(post.getPostId(), returned.getPostid());
        // Exactly one like, the logged-in user's own.
        assertArrayEquals(new String[]{HomeFixture.anna.getDocumentid()}, returned.getLikes());
    }

    @Test
    public void inTheUsAPostAbout5KmAwayReadsAbout3Miles() throws Exception {
        HomeFixture.people();
        Post post = HomeFixture.post("Two for one", Constants.CATEGORY_DEALS_ID, 51.545, -0.12, null);
        Activity home = HomeFixture.login(new StartApp());
        // as the launcher saves the country it found for the location
        UserPreferences.getInstance().saveToPreferences("country", "United States of America");
        Activity single = Robolectric.buildActivity(SinglePostActivity.class,
                new Intent(home, SinglePostActivity.class).putExtra("postId", post.getPostId())).setup().get();
        final RecyclerView card = (RecyclerView) single.findViewById(R.id.post_list);
        until(() -> StartApp.texts(card).contains("Two for one"));

        // Distance shows in miles with one decimal and no space before "miles": about 5 km is 5 /
        // 1.609 ≈ 3.107, shown as 3.1. The message prints all texts if it fails.
        assertTrue(StartApp.texts(card).toString(), StartApp.texts(card).contains("3.1miles away"));
    }
}
