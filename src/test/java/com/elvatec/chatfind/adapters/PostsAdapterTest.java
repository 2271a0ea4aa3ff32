/*
 * Robolectric tests for post cards in the home feeds, driven through HomeFixture and StartApp.
 * Each test starts from the fixture's accounts and one deal posted by bob, logs anna in, and acts
 * on cards as a user would, sometimes checking results on the server through onServer. The tests
 * cover toggling likes, sharing a post's picture, showing a price only on the product card while
 * cards are recycled, and blocking an account. After each test the location fix is cleared.
 */
package com.elvatec.chatfind.adapters;

import static com.elvatec.chatfind.ui.activities.HomeFixture.anna;
import static com.elvatec.chatfind.ui.activities.HomeFixture.bob;
import static com.elvatec.chatfind.ui.activities.HomeFixture.feed;
import static com.elvatec.chatfind.ui.activities.HomeFixture.titles;
import static com.elvatec.chatfind.ui.activities.HomeFixture.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostProduct;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.ui.activities.HomeFixture;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostsAdapterTest {

    private static final String DEALS = Constants.CATEGORY_DEALS_ID;
    /**
     * Drives taps and opens screens as the user's device.
     */
    private final StartApp device = new StartApp();
    private Activity home;

    @Before
    public void annaSeesBobsDeal() throws Exception {
        HomeFixture.people();
        HomeFixture.post("Two for one", DEALS, 51.5031, -0.12, null);
    }

    @After
    public void noFix() {
        // Clears any location fix set during a test so it does not carry over into the next one.
        LocationServices.setFix(null);
    }

    private Post onServer() throws Exception {
        // Reads bob's posts back from the server and takes the first; in the like test bob has
        // only the setup deal.
        return HomeFixture.posts().getPostsByAccountNew(bob.getDocumentid(), new HashMap<String, String>()).execute().body().getContent()[0];
    }

    @Test
    public void aSecondTapTakesTheLikeBackAndTheShownPostCountsAsOneView() throws Exception {
        home = HomeFixture.login(device);
        TextView likes = (TextView) feed(home, DEALS).getChildAt(1).findViewById(R.id.post_likes);
        assertEquals("0", likes.getText().toString());

        device.tap(likes);
        assertEquals("1", likes.getText().toString());
        // The like is stored on the server under anna's id alone.
        assertArrayEquals(new String[]{anna.getDocumentid()}, onServer().getLikes());

        device.tap(likes);
        assertEquals("0", likes.getText().toString());
        assertEquals(0, onServer().getLikes().length);
        // Showing the card and tapping it twice leaves one impression on the server.
        assertEquals("1", onServer().getImpressionCount());
    }

    @Test
    public void shareHandsThePostsPictureToAnotherApp() throws Exception {
        home = HomeFixture.login(device);
        feed(home, DEALS).getChildAt(1).findViewById(R.id.post_share).performClick();
        Intent send = shadowOf(home.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        // The shared stream must point to a non-empty file, so the picture is written out before
        // it is handed to the chooser.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void aProductsCardShowsItsPriceAndNoOtherCardDoes() throws Exception {
        // Six more deals plus the product make eight posts by bob in all, the count the Following
        // tab is later waited for.
        for (int i = 0; i < 6; i++) HomeFixture.post("Deal " + i, DEALS, 51.5031, -0.12, null);
        Post product = HomeFixture.post("Olive oil", Constants.CATEGORY_PRODUCTS_ID, 51.5031, -0.12, null);
        // as the post screen's Buy now step sells it: the first product's first variation has the price and stock
        PostProduct.PostProductTypeVariation variation = new PostProduct.PostProductTypeVariation();
        variation.setAmountinusd("4.50");
        variation.setStockquantity(12);
        variation.setDescription("Olive oil");
        product.setProducts(new PostProduct[]{new PostProduct()});
        product.getProducts()[0].setTypevariations(new PostProduct.PostProductTypeVariation[]{variation});
        HomeFixture.posts().postUpdate(product).execute();
        // Gives every post by bob the same image URL and saves it back.
        for (Post post : HomeFixture.posts().getPostsByAccountNew(bob.getDocumentid(), new HashMap<String, String>()).execute().body().getContent()) {
            post.setImageUrls(new String[]{"http://chatfind-post-images.s3.amazonaws.com/post-large.jpg"}); // as the app posts them
            HomeFixture.posts().postUpdate(post).execute();
        }
        home = HomeFixture.login(device);
        // Follows bob from the first child of the deals feed.
        device.tap(feed(home, DEALS).getChildAt(0).findViewById(R.id.follow));
        device.tap("PRODUCTS");
        List<String> card = StartApp.texts(feed(home, Constants.CATEGORY_PRODUCTS_ID).getChildAt(1));
        // The price text and the product's title must appear next to each other and in this order
        // among the card's texts.
        assertTrue(card.toString(), Collections.indexOfSubList(card, Arrays.asList("R4.50", "Olive oil")) >= 0);

        // his product among his deals, on the FOLLOWING tab and in his profile's list, as cards are recycled
        until(() -> Utils.fetchFollowingList().contains(bob.getDocumentid()));
        device.tap("FOLLOWING");
        HomeFixture.tab(home, Constants.CATEGORY_FOLLOWING_ID).onRefresh(); // the user pulls the list down
        RecyclerView following = feed(home, Constants.CATEGORY_FOLLOWING_ID);
        // 8 = the setup deal + the six extra deals + the product.
        until(() -> titles(following).size() == 8);
        assertPriceOnTheProductOnly(following);
        Activity profile = device.tap("Bob Baker");
        device.tap(profile.findViewById(R.id.posts_view_toggle)); // the posts as a list
        RecyclerView list = profile.findViewById(R.id.content);
        until(() -> list.getAdapter().getItemCount() > 8);
        assertPriceOnTheProductOnly(list);
    }

    /** Scrolled down and back up, the list shows a price on the product's card only. */
    private static void assertPriceOnTheProductOnly(RecyclerView list) {
        // Counts how often the product card was checked, so the test fails if it never came into
        // view.
        int seen = 0;
        // Scrolls 60 steps of 150 px down, then 60 steps back up, so cards leave the screen and
        // are rebound.
        for (int step : new int[]{150, -150}) {
            for (int i = 0; i < 60; i++) {
                list.scrollBy(0, step);
                // Lets the main looper bind the rebound cards before their views are read.
                shadowOf(Looper.getMainLooper()).idle();
                for (int c = 0; c < list.getChildCount(); c++) {
                    TextView title = list.getChildAt(c).findViewById(R.id.post_title);
                    // Rows without a title view are skipped.
                    if (title == null) continue;
                    boolean product = title.getText().toString().equals("Olive oil");
                    // The price must be shown exactly when the card is the product's; a recycled
                    // card that kept a product's price would fail here.
                    assertEquals(title.getText().toString(), product, list.getChildAt(c).findViewById(R.id.deal_price).isShown());
                    if (product) seen++;
                }
            }
        }
        assertTrue(seen > 0);
    }

    @Test
    public void blockingAPostHidesThePostsOfItsAccount() throws Exception {
        // The short pause puts the bakery post's creation time after the setup deal's, matching
        // the expected order with the bakery post first.
        Thread.sleep(5);
        // This deal is posted under a business rather than as a plain post.
        HomeFixture.post("Bakery deal", DEALS, 51.5031, -0.12, HomeFixture.business("Bob's Bakery", 51.5031, -0.12));
        home = HomeFixture.login(device);
        RecyclerView deals = feed(home, DEALS);
        assertEquals(Arrays.asList("Bakery deal", "Two for one"), titles(deals));

        device.tap(deals.getChildAt(0).findViewById(R.id.post_options));
        device.tap("Block");
        device.tap("OK");
        // Blocking the bakery post's account removes its post from the feed and leaves the setup
        // deal.
        assertEquals(Arrays.asList("Two for one"), titles(deals));
    }
}
