/*
 * Robolectric test of commenting on a post from the home feed. With HomeFixture's people and a
 * Deals post at a London location, Anna logs in and taps the comment button on the feed's second
 * child. She types and posts a comment. The test then reads Bob's posts from the stub server to
 * check the comment's text and author name. After going back it checks that the feed row shows
 * "Anna Smith Looks tasty". The location fix is set to null after each test.
 */
package com.elvatec.chatfind.ui.activities;

import static com.elvatec.chatfind.ui.activities.HomeFixture.bob;
import static com.elvatec.chatfind.ui.activities.HomeFixture.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.posts.PostComments;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.host.StartApp;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PostCommentsActivityTest {

    private final StartApp device = new StartApp();

    @After
    public void noFix() {
        LocationServices.setFix(null);
    }

    @Test
    public void aCommentIsSavedAndShownUnderThePost() throws Exception {
        HomeFixture.people();
        // The post is later read back as Bob's first post, so the fixture creates it under his
        // account.
        HomeFixture.post("Two for one", Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, null);
        Activity home = HomeFixture.login(device);
        RecyclerView deals = feed(home, Constants.CATEGORY_DEALS_ID);

        // The post's row is taken as the second laid-out child of the deals feed.
        device.tap(deals.getChildAt(1).findViewById(R.id.post_comments));
        device.type("commentET", "Looks tasty");
        device.tap("Post");
        // An empty query map is sent, and the comments are read from the first post returned.
        PostComments[] saved = HomeFixture.posts().getPostsByAccountNew(bob.getDocumentid(), new HashMap<String, String>())
                .execute().body().getContent()[0].getComments();
        assertEquals("Looks tasty", saved[0].getCommenttext());
        assertEquals("Anna Smith", saved[0].getUseraccountname());

        assertTrue(device.back() instanceof MainActivity);
        assertTrue(StartApp.texts(deals).contains("Anna Smith Looks tasty"));
    }
}
