/*
 * Robolectric tests of reporting a post, driven through the StartApp device and HomeFixture's
 * seeded people. The first test seeds a business's deals post and logs in. It then opens that
 * card's options, picks Report, chooses Spam and sends, expecting home and a thank-you toast. The
 * second test builds the report form on its own for a post whose account id is "no-such-account".
 * It checks that sending with no reason, and sending a report the server refuses, both show a
 * toast and leave the form open.
 */
package com.elvatec.chatfind.ui.activities;

import static com.elvatec.chatfind.ui.activities.HomeFixture.feed;
import static com.elvatec.chatfind.ui.activities.HomeFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportPostActivityTest {

    /**
     * JUnit makes a new test-class instance for each test method, so each test drives its own
     * StartApp.
     */
    private final StartApp device = new StartApp();

    @Before
    public void people() throws Exception {
        HomeFixture.people();
    }

    @After
    public void noFix() {
        // Clears any location fix left set, so the next test in the same run starts without one.
        LocationServices.setFix(null);
    }

    @Test
    public void aBusinessesPostIsReportedWithTheChosenReason() throws Exception {
        HomeFixture.post("Cheap loaves", Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, HomeFixture.business("Bob's Bakery", 51.5031, -0.12));
        Activity home = HomeFixture.login(device);
        // Opens the options of the card at index 0 of the deals feed.
        device.tap(feed(home, Constants.CATEGORY_DEALS_ID).getChildAt(0).findViewById(R.id.post_options));
        // The options menu's Report entry must open the report form.
        assertTrue(device.tap("Report") instanceof ReportPostActivity);
        device.tap("Spam");
        // The second "Report" tap is the form's own send button; with Spam chosen, the report goes
        // out and the app returns to MainActivity.
        assertTrue(device.tap("Report") instanceof MainActivity);
        assertEquals("Thank you, the post has been reported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAReasonOrWhenTheServerRefusesTheReportTheFormStaysOpen() throws Exception {
        // No login runs in this test, so Anna's id is saved straight into the "user_id"
        // preference.
        UserPreferences.getInstance().saveToPreferences("user_id", HomeFixture.anna.getDocumentid());
        Post post = new Post();
        post.setPostId("gone");
        post.setTitle("A post of an account that is no more");
        post.setPostedByAccountId("no-such-account");
        // setup() runs the activity through create, start and resume, so its views exist; the post
        // travels as the "REPORTED_POST" extra.
        Activity form = Robolectric.buildActivity(ReportPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportPostActivity.class).putExtra("REPORTED_POST", post)).setup().get();

        // Clicked while no reason is chosen.
        form.findViewById(R.id.report_button).performClick();
        assertEquals("Please choose a reason", ShadowToast.getTextOfLatestToast());

        ((RadioGroup) form.findViewById(R.id.report_reasons)).check(1);
        form.findViewById(R.id.report_button).performClick();
        // The failure toast is waited for with until, not read straight after the click.
        until(() -> "Could not send the report, try again".equals(ShadowToast.getTextOfLatestToast()));
        // The form stays open, so the user can send again.
        assertFalse(form.isFinishing());
    }
}
