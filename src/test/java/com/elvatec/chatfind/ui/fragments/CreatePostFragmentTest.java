/*
 * Exercises the post editor end to end against a StubServer. Before each test Anna registers and
 * logs in through the screens; each test then opens the editor or My posts, fills it in through
 * StartApp, and checks what reached the server and the local posts table. Helpers drive the editor
 * steps, put a post straight on the server through the posts API, and read back the server's list
 * and the content provider's row. Saving, uploading and syncing finish later, so checks go through
 * the local until, which runs the main looper while it polls. In-app billing is faked through
 * IabHelper's test hooks, and the teardown resets them.
 */
package com.elvatec.chatfind.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.api.models.posts.Category;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostLike;
import com.elvatec.chatfind.api.models.posts.PostProduct;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.inappbilling.util.IabHelper;
import com.elvatec.chatfind.helpers.inappbilling.util.Purchase;
import com.elvatec.chatfind.helpers.inappbilling.util.SkuDetails;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.MyPostsActivity;
import com.elvatec.chatfind.ui.activities.PostInviteActivity;
import com.elvatec.chatfind.ui.activities.PostsHostActivity;
import com.elvatec.chatfind.ui.activities.SellProductsActivity;
import com.elvatec.chatfind.ui.activities.payments.AddPayPalWalletActivity;
import com.facebook.internal.NativeProtocol;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CreatePostFragmentTest {

    private final StartApp device = new StartApp();
    /**
     * Anna's document id, set during setup and compared with ids found on the server and in
     * intents.
     */
    private String me;

    @Before
    public void annaIsSignedIn() throws Exception {
        StubServer.start();
        // Starting and then resetting the stub server gives each test an empty server, so post and
        // invoice counts start at zero.
        StubServer.reset();
        me = StartApp.register("anna@example.com", "secret1", "Anna", "Smith").getDocumentid();
        device.launch();
        device.tap("Log in with email");
        device.type("email", "anna@example.com");
        device.type("password", "secret1");
        device.tap("Log in");
    }

    @After
    public void storeSellsNothing() {
        // Resets the billing test hooks so a purchase or product set by one test does not reach
        // the next; setTestSkuDetails is called here with no products.
        IabHelper.setTestPurchase(null);
        IabHelper.setTestSkuDetails();
    }

    @Test
    public void aNewPostIsStoredOnTheServerAndLocallyThenTheInviteStepsOpen() throws Exception {
        newPost();
        device.type("post_title", "Fresh bread");
        device.type("post_details", "Baked today");
        device.tap("Stories");
        photo();
        // Tapping Post returns the activity on top afterwards, which is checked below to be the
        // invite screen.
        Activity invite = device.tap("Post");

        Post stored = onlyPostOnServer();
        assertEquals("Fresh bread", stored.getTitle());
        assertEquals("Baked today", stored.getDescription());
        // Tapping Stories yields category id 0x1bc02, the same id postOnServer sets for stories.
        assertEquals("0x1bc02", stored.getCategories()[0].getCategoryId());
        String image = stored.getImageUrls()[0];
        assertTrue(image, image.startsWith("http://chatfind-post-images.s3.amazonaws.com/"));
        // The image URL must actually serve the uploaded file, not just carry the right prefix.
        assertEquals(200, ((HttpURLConnection) new URL(image).openConnection()).getResponseCode());
        // The local row is keyed by the server's post id, which exists only after the create call
        // answers, so the test waits for it.
        until("the local row gets the server's id", () -> localPost(stored.getPostId()) != null);
        assertEquals("Fresh bread", localPost(stored.getPostId()));

        assertTrue(invite instanceof PostInviteActivity);
        assertEquals("Anna Smith", invite.getIntent().getStringExtra("posterName"));
        assertEquals(me, invite.getIntent().getStringExtra("posterID"));
        // Posted as Anna herself, so the invite screen gets her name, her id and a personal poster
        // type.
        assertEquals("personal", invite.getIntent().getStringExtra("posterType"));
    }

    @Test
    public void aPostNeedsATitleACategoryAndAPhoto() throws Exception {
        newPost();
        // Each missing field is reported in turn: title, then category, then photo.
        device.tap("Post");
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        device.type("post_title", "Fresh bread");
        device.tap("Post");
        assertEquals("Please select a category", ShadowToast.getTextOfLatestToast());
        device.tap("Stories");
        // With a title and category but no photo, Post leaves the editor open, and nothing is
        // sent.
        assertTrue(device.tap("Post") instanceof PostsHostActivity);
        assertEquals("Please add a photo", ShadowToast.getTextOfLatestToast());
        assertEquals(0, postsOnServer().size());
    }

    @Test
    public void withTheServerDownTheCategoriesOfTheLastVisitAreOffered() throws Exception {
        newPost();
        // The first visit loads the categories while the server is up. With the server down, the
        // second visit must still offer the same four from that visit.
        StubServer.setDown(true);
        newPost();
        List<String> texts = StartApp.texts(device.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Deals", "Stories", "Offers", "Products")));
    }

    @Test
    public void aDealKeepsItsOwnDiscountExpiryAndVoucher() throws Exception {
        newPost();
        device.type("post_title", "Half price bread");
        device.tap("Deals");
        device.tap("Choose a discount");
        Spinner discounts = (Spinner) dialog().findViewById(R.id.discount_spinner);
        // The spinner position is the option's index in this list of labels: 6 for the
        // own-discount entry.
        discounts.setSelection(Arrays.asList("Select a Discount", "10% off", "20% off", "25% off", "50% off",
                "Buy one get one free", "Type own Discount").indexOf("Type own Discount"));
        // Idling the main looper delivers the selection, so the own-discount field exists before
        // it is typed into.
        shadowOf(Looper.getMainLooper()).idle();
        device.type("own_discount_title", "Two for one");
        device.type("voucher_code", "BREAD2");
        device.tap("Select an expiry date");
        // One OK for the expiry date and one for the discount dialog opened above.
        device.tap("OK");
        device.tap("OK");
        photo();
        device.tap("Post");

        Post stored = onlyPostOnServer();
        assertEquals("Two for one", stored.getDealDiscountTitle());
        assertEquals("BREAD2", stored.getDealVoucherCode());
        // Checks only that the expiry lies in the future, not a particular date.
        assertTrue(stored.getDiscountExpiryTimestamp() > System.currentTimeMillis());
    }

    @Test
    public void anUnpaidBoostSavesNothing() throws Exception {
        // The boost row's label, tapped below, joins this product's description and price text.
        IabHelper.setTestSkuDetails(new SkuDetails("boost002", "Boost", "Reach more people", "$0.99", 990000, "USD"));
        newPost();
        device.type("post_title", "Fresh bread");
        device.tap("Stories");
        photo();
        device.tap("Reach more people $0.99");
        device.tap("Post");
        // No test purchase is set, so the boost stays unpaid. Even with RESULT_OK coming back, the
        // editor stays open and nothing is posted or invoiced.
        assertTrue(device.answer(Activity.RESULT_OK, null) instanceof PostsHostActivity);

        assertEquals(0, postsOnServer().size());
        assertEquals(0, StubServer.boostInvoices().size());
    }

    @Test
    public void aPaidBoostWidensTheReachAndIsInvoiced() throws Exception {
        IabHelper.setTestSkuDetails(new SkuDetails("boost002", "Boost", "Reach more people", "$0.99", 990000, "USD"));
        // A purchase for the same sku makes the boost count as paid.
        IabHelper.setTestPurchase(new Purchase("boost002", 0, ""));
        newPost();
        device.type("post_title", "Fresh bread");
        device.tap("Stories");
        photo();
        device.tap("Reach more people $0.99");
        device.tap("Post");
        device.answer(Activity.RESULT_OK, null);

        // The paid boost shows on the stored post as a reach of 1.
        assertEquals(1, onlyPostOnServer().getReach());
        // The invoice reaches the server apart from the post, so it is awaited on its own.
        until("the boost is invoiced", () -> StubServer.boostInvoices().size() == 1);
        JsonObject invoice = StubServer.boostInvoices().get(0);
        assertEquals("BOOSTPOST", invoice.get("invoicetype").getAsString());
        assertEquals(me, invoice.get("payeeuserid").getAsString());
        // The invoice carries the store's price text, not the micros value.
        assertEquals("$0.99", invoice.get("amountinusd").getAsString());
    }

    @Test
    public void aProductPostCarriesItsCodeAndPrice() throws Exception {
        newPost();
        device.type("post_title", "Sourdough loaf");
        device.tap("Products");
        device.type("product_code", "SD-1");
        device.type("product_price", "4.50");
        photo();
        device.tap("Post");

        Post stored = onlyPostOnServer();
        assertEquals("SD-1", stored.getProducts()[0].getCustomproductsku());
        // The price is kept as the typed text 4.50, on the first type variation of the first
        // product.
        assertEquals("4.50", stored.getProducts()[0].getTypevariations()[0].getAmountinusd());
    }

    @Test
    public void anEditFromMyPostsIsStoredOnTheServerAndLocally() throws Exception {
        IabHelper.setTestSkuDetails(new SkuDetails("boost002", "Boost", "Reach more people", "$0.99", 990000, "USD"));
        // The post is made straight on the server, so My posts must fetch it before listing it.
        String id = postOnServer("Fresh bread");
        myPosts();
        Activity edit = device.tap("Edit");
        // The boost row is offered in edit mode too, using the sku set above.
        assertTrue("an edited post can be boosted", StartApp.texts(edit.getWindow().getDecorView()).contains("Reach more people $0.99"));
        device.type("post_title", "Fresher bread");
        device.tap("Post");

        until("the server has the new title", () -> "Fresher bread".equals(onlyPostOnServer().getTitle()));
        // Editing keeps the post id, so the server still holds one post, with the same id.
        assertEquals(id, onlyPostOnServer().getPostId());
        until("the local row has the new title", () -> "Fresher bread".equals(localPost(id)));
    }

    @Test
    public void aDeletedPostLeavesTheServerAndTheLocalTable() throws Exception {
        String id = postOnServer("Fresh bread");
        myPosts();
        device.tap("Edit");
        device.tap("Delete post");
        // Confirming with Delete returns to My posts.
        assertTrue(device.tap("Delete") instanceof MyPostsActivity);

        assertEquals(0, postsOnServer().size());
        until("the local row is gone", () -> localPost(id) == null);
    }

    @Test
    public void aPostAnnaAlreadyLikedShowsLikedInMyPostsAndATapTakesTheLikeBack() throws Exception {
        String id = postOnServer("Fresh bread");
        // The like is stored on the server before My posts loads, so the liked state must come
        // from the fetched post.
        ApiEndpointClient.getInstance("posts").create(PostsService.class).postLike(new PostLike(id, me)).execute();
        myPosts();
        TextView likes = device.top().findViewById(R.id.post_likes);
        assertEquals("1", likes.getText().toString());
        // The count's left compound drawable is checked by the resource it was built from.
        assertEquals("shown as liked", R.drawable.ic_post_like_filled, shadowOf(likes.getCompoundDrawables()[0]).getCreatedFromResId());

        device.tap(likes);
        // The count drops as soon as the tap is made, before the server change is confirmed.
        assertEquals("0", likes.getText().toString());
        until("the server drops her like", () -> onlyPostOnServer().getLikes().length == 0);
    }

    @Test
    public void leavingMyPostsWithoutALocationFixStopsItsLocationUpdates() throws Exception {
        postOnServer("Fresh bread");
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Counts the GPS requests already present, so the check holds whatever other screens
        // registered.
        int before = shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).size();
        myPosts();
        assertEquals("My posts waits for a fix", before + 1, shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        device.back();
        // Going back from My posts with no fix removes its request, bringing the count back to
        // where it started.
        assertEquals(before, shadowOf(location).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void sharingGoesToTheSocialSdksAndThePostIsStillSaved() throws Exception {
        newPost();
        device.type("post_title", "Fresh bread");
        device.tap("Stories");
        photo();
        device.tap("Share on Twitter");
        device.tap("Share on Facebook");
        device.tap("Post");
        // Facebook's screen, an outside service's, is asked to share the photo; with no Facebook app on the device it
        // answers with the error that the SDK passed it
        Intent facebook = device.outside();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // Answering the Facebook screen with the SDK's error result still lands on the invite
        // screen, and the post was saved all the same.
        assertTrue(device.answer(Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(facebook, null,
                NativeProtocol.getExceptionFromErrorData(NativeProtocol.getMethodArgumentsFromIntent(facebook)))) instanceof PostInviteActivity);
        assertEquals(1, postsOnServer().size());
    }

    @Test
    public void buyNowLinksAPayPalWalletThenSellsTheProduct() throws Exception {
        newPost();
        device.type("post_title", "Sourdough loaf");
        device.tap("Products");
        device.type("product_price", "4.50");
        photo();
        device.tap("Buy now");
        // The second Buy now tap is the one that starts the wallet screen, passing Anna's id and
        // the buy-now flag.
        Activity wallet = device.tap("Buy now");
        assertTrue(wallet instanceof AddPayPalWalletActivity);
        assertEquals(me, wallet.getIntent().getStringExtra(AddPayPalWalletActivity.BUNDLE_ACCOUNT_USERID));
        assertTrue(wallet.getIntent().getBooleanExtra("BUNDLE_FROM_BUY_NOW", false));

        // PayPal's sign-in is not rebuilt: the wallet screen is told the wallet the server made
        ((AddPayPalWalletActivity) wallet).createWalletSuccess(new Gson().fromJson("{merchantaccountid:'M1',"
                + "merchantaccounttype:'PAYPAL',email:'anna@example.com',address:{country:'GB'}}", PaymentsMerchantAccount.class));
        // Once told of the new wallet, the buy-now flow goes on to the sell screen.
        assertTrue(device.settle() instanceof SellProductsActivity);
        device.type("product_stock", "12");
        assertTrue(device.tap("Sell") instanceof PostInviteActivity);

        Post stored = onlyPostOnServer();
        PostProduct.PostProductTypeVariation sold = stored.getProducts()[0].getTypevariations()[0];
        assertEquals("4.50", sold.getAmountinusd());
        // The stock typed on the sell screen is saved on the same variation as the typed price.
        assertEquals(12, sold.getStockquantity());
        until("the local row gets the server's id", () -> localPost(stored.getPostId()) != null);
    }

    @Test
    public void buyNowWithAWalletGoesStraightToTheProduct() throws Exception {
        newPost();
        // Anna already has a wallet in the local table, so Buy now goes to the sell screen without
        // a wallet screen.
        PayPalWallet.getInstance().saveWalletToLocalDB(me, new Gson().fromJson("{merchantaccountid:'M1',"
                + "merchantaccounttype:'PAYPAL',address:{country:'GB'}}", PaymentsMerchantAccount.class), device.top());
        device.type("post_title", "Sourdough loaf");
        device.tap("Products");
        photo();
        device.tap("Buy now");
        assertTrue(device.tap("Buy now") instanceof SellProductsActivity);
    }

    /** The feed's add button: a new post, posted as Anna. */
    private void newPost() throws Exception {
        Activity main = device.top();
        // Starts the editor as the add button would, with EDIT_MODE 1; tapping Anna's name then
        // picks her as the poster.
        main.startActivity(new Intent(main, PostsHostActivity.class).putExtra("EDIT_MODE", 1));
        device.settle();
        device.tap("Anna Smith");
    }

    /** A picture from the gallery, cropped, then uploaded. */
    private void photo() throws Exception {
        device.tap("Upload a photo");
        device.tap("Choose from gallery");
        // A 300 by 200 yellow JPEG is written to the cache directory and returned as the gallery's
        // result.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        device.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        device.tap("Crop");
        // The progress bar hides once the upload ends, so later taps never hit a half-uploaded
        // photo.
        until("the photo is uploaded", () -> device.top().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /** A post of Anna's that the server already has (made on another device), with its id. */
    private String postOnServer(String title) throws Exception {
        Post post = new Post();
        post.setTitle(title);
        post.setDescription("");
        post.setTags(new String[0]);
        post.setImageUrls(new String[]{"http://chatfind-post-images.s3.amazonaws.com/bread-large.jpg"});
        Category stories = new Category();
        // The same category id the editor gives a post when Stories is tapped.
        stories.setCategoryId("0x1bc02");
        post.setCategories(new Category[]{stories});
        post.setLocations(new LatLng[]{new LatLng("51.5", "-0.12")});
        post.setPostedByAccountId(me);
        post.setAssociateAccountId(me);
        post.setAssociateAccountName("Anna Smith");
        post.setAssociateAccountType("PERSONAL");
        // Returns the id the server assigned in its reply.
        return ApiEndpointClient.getInstance("posts").create(PostsService.class).postCreate(post).execute().body().getPostId();
    }

    /** My posts, as the local table gets them from the server. */
    private void myPosts() throws Exception {
        Activity main = device.top();
        main.startActivity(new Intent(main, MyPostsActivity.class));
        device.settle();
        // Waits until the fetched post is listed, so the screen has loaded before the test acts on
        // it.
        until("my post is listed", () -> StartApp.texts(device.top().getWindow().getDecorView()).contains("Fresh bread"));
    }

    private View dialog() {
        // The latest dialog's root view, for finding views inside it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private List<Post> postsOnServer() throws Exception {
        HashMap<String, String> page = new HashMap<>();
        page.put("page", "0");
        // Only the first 20 of Anna's posts are fetched; the tests here make at most one.
        page.put("size", "20");
        Post[] posts = ApiEndpointClient.getInstance("posts").create(PostsService.class)
                .getPostsByAccountNew(me, page).execute().body().content;
        // A reply with no content counts as no posts.
        return posts == null ? Collections.<Post>emptyList() : Arrays.asList(posts);
    }

    private Post onlyPostOnServer() throws Exception {
        // Waits for exactly one post, then fetches again to return it.
        until("the post reaches the server", () -> postsOnServer().size() == 1);
        return postsOnServer().get(0);
    }

    /** The title of the local row of the post, or null when there is none. */
    private static String localPost(String postId) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(ChatFindContentProvider.POSTS_CONTENT_URI,
                new String[]{"posts_title"}, "posts_postid = ?", new String[]{postId}, null)) {
            // Reads only the first matching row's title; try-with-resources closes the cursor.
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    private void until(String what, Callable<Boolean> condition) throws Exception {
        // Twenty seconds from the call. The condition is tried before any waiting, so one already
        // true returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // On timeout the error names what was awaited and describes the top activity.
            if (System.currentTimeMillis() > end) throw new AssertionError("no " + what + "\n" + StartApp.describe(device.top()));
            // Runs pending main-thread work on each pass, so callbacks posted by background work
            // get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
