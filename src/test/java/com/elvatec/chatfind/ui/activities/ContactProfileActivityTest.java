package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.host.StartApp;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactProfileActivityTest {

    private final StartApp device = new StartApp();

    @Before
    public void people() throws Exception {
        HomeFixture.people();
    }

    @After
    public void noFix() {
        LocationServices.setFix(null);
    }

    @Test
    public void thePostSearchOpensAndClosesWithItsBackArrow() throws Exception {
        // a post of Bob's with its photo, as the app posts it
        Post rolls = HomeFixture.post("Fresh rolls", Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, null);
        rolls.setImageUrls(new String[]{"http://chatfind-post-images.s3.amazonaws.com/rolls-large.jpg"});
        HomeFixture.posts().postUpdate(rolls).execute();
        HomeFixture.login(device);
        device.tap("DEALS");
        Activity profile = device.tap("Bob Baker");
        assertTrue(profile instanceof ContactProfileActivity);

        device.tap("Search posts");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.top_search).getVisibility());
        device.type("top_search_text", "rolls");
        device.tap(profile.findViewById(R.id.top_search_back));

        assertEquals(View.GONE, profile.findViewById(R.id.top_search).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.app_toolbar).getVisibility());
    }
}
