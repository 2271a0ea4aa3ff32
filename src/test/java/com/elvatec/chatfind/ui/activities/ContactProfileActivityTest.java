/*
 * Opens Bob's profile from Anna's session, either through people search or from a DEALS post, and
 * checks what it shows. HomeFixture.people resets the stub server and registers Anna and Bob
 * before every test, and the location fix is cleared after each one. The endorsement test seeds
 * one endorsement by a third account over the accounts API. It then checks the on-screen count and
 * the "Endorsed" label before and after Anna endorses, and that the server count agrees.
 * endorsements reads the count as the text just before the "Endorsements" label.
 */
package com.elvatec.chatfind.ui.activities;

import static com.elvatec.chatfind.ui.activities.HomeFixture.bob;
import static com.elvatec.chatfind.ui.activities.HomeFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.host.StartApp;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A person's profile, opened as Anna finds Bob. */
@RunWith(RobolectricTestRunner.class)
public class ContactProfileActivityTest {

    private final StartApp device = new StartApp();
    private final AccountsService accounts = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);

    @Before
    public void people() throws Exception {
        HomeFixture.people();
    }

    @After
    public void noFix() {
        // Clears the location fix so the next test starts without one.
        LocationServices.setFix(null);
    }

    @Test
    public void aPersonWithNoPostsOpensFromTheSearch() throws Exception {
        Activity profile = searchAndOpenBob();
        assertTrue(profile instanceof ContactProfileActivity);
        List<String> texts = StartApp.texts(profile.getWindow().getDecorView());
        // The collected texts serve as the failure message.
        assertTrue(texts.toString(), texts.contains("Bob Baker") && texts.contains("No posts yet"));
    }

    @Test
    public void annaEndorsesAPersonSomeoneElseEndorsed() throws Exception {
        String carol = StartApp.register("carol@example.com", "secret3", "Carol", "Jones").getDocumentid();
        // Carol's endorsement of Bob is made directly on the server, so the profile opens with a
        // count of 1.
        accounts.endorse(new Endorse(bob.getDocumentid(), "Bob Baker", new String[0], "PERSONAL", "", "", "Carol Jones",
                new String[0], "PERSONAL", carol)).execute();
        Activity profile = searchAndOpenBob();
        // until idles the main looper between checks, as the count loads asynchronously.
        until(() -> endorsements(profile).equals("1"));
        // Anna has not endorsed yet, so no "Endorsed" label shows.
        assertFalse(StartApp.texts(profile.getWindow().getDecorView()).contains("Endorsed"));

        device.tap("Endorse");
        // The count reads 2 straight after the tap, without waiting; the server's count is polled
        // separately below.
        assertEquals("2", endorsements(profile));
        assertTrue(StartApp.texts(profile.getWindow().getDecorView()).contains("Endorsed"));
        until(() -> accounts.getpeopleaccountstats(bob.getDocumentid()).execute().body().getEndorsersCount() == 2);

        device.back(); // to the search; his profile again shows her endorsement as hers
        Activity again = device.tap("Bob Baker");
        until(() -> endorsements(again).equals("2"));
        List<String> texts = StartApp.texts(again.getWindow().getDecorView());
        // contains matches whole strings, so a missing "Endorse" shows that the button now reads
        // "Endorsed".
        assertTrue(texts.toString(), texts.contains("Endorsed") && !texts.contains("Endorse"));
    }

    @Test
    public void thePostSearchOpensAndClosesWithItsBackArrow() throws Exception {
        // a post of Bob's with its photo, as the app posts it
        Post rolls = HomeFixture.post("Fresh rolls", Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, null);
        // Replaces the empty image URL HomeFixture.post gives, and postUpdate saves the change.
        rolls.setImageUrls(new String[]{"http://chatfind-post-images.s3.amazonaws.com/rolls-large.jpg"});
        HomeFixture.posts().postUpdate(rolls).execute();
        HomeFixture.login(device);
        // The post is in the deals category, so it shows on the DEALS tab, where Bob's name opens
        // his profile.
        device.tap("DEALS");
        Activity profile = device.tap("Bob Baker");
        assertTrue(profile instanceof ContactProfileActivity);

        device.tap("Search posts");
        // "Search posts" shows the search bar.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.top_search).getVisibility());
        device.type("top_search_text", "rolls");
        // The bar's back arrow closes it again.
        device.tap(profile.findViewById(R.id.top_search_back));

        assertEquals(View.GONE, profile.findViewById(R.id.top_search).getVisibility());
        // The toolbar is visible again once the bar is gone.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.app_toolbar).getVisibility());
    }

    /** The count shown over "Endorsements". */
    private static String endorsements(Activity profile) {
        List<String> texts = StartApp.texts(profile.getWindow().getDecorView());
        // If the label is absent, indexOf gives -1 and get(-2) throws, failing the test.
        return texts.get(texts.indexOf("Endorsements") - 1);
    }

    private Activity searchAndOpenBob() throws Exception {
        HomeFixture.login(device);
        device.tap("Search people, businesses, posts");
        device.type("search_src_text", "Bob");
        device.submit("search_src_text");
        // Tapping the result by name opens the profile that the tests check.
        return device.tap("Bob Baker");
    }
}
