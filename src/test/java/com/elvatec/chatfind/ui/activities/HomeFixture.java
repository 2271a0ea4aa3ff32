package com.elvatec.chatfind.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.PostsAdapter;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserRegisterPayload;
import com.elvatec.chatfind.api.models.posts.Category;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.fragments.PostsListFragment;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The home-screen tests' world: Anna, who logs in at (51.5, -0.12), and Bob, whose posts and businesses are made on
 * the stand-in server through the app's own services (or its HTTP API where the app has none).
 */
public final class HomeFixture {

    /**
     * Set by people(); null before it, and shared by every test in the same JVM.
     */
    public static UserAccount anna;
    public static UserAccount bob;

    private HomeFixture() {
    }

    /** A clean server with Anna and Bob. */
    public static void people() throws Exception {
        StubServer.start();
        // Registration needs a reset server, so accounts from earlier tests are gone first.
        StubServer.reset();
        anna = register("anna@example.com", "secret1", "Anna", "Smith");
        bob = register("bob@example.com", "secret2", "Bob", "Baker");
    }

    /** An account as the e-mail sign-up makes it, with the profile photo it uploads. */
    private static UserAccount register(String email, String password, String firstname, String surname) throws Exception {
        // Photo URL is the prefix plus the first name, e.g. prefix + "Anna-large.jpg".
        UserRegisterPayload payload = new UserRegisterPayload(Utils.string(R.string.aws_profiles_url_prefix) + firstname + "-large.jpg",
                email, firstname, surname, "EMAIL");
        payload.setPassword(password);
        return ApiEndpointClient.getInstance("accounts").create(AccountsService.class).registerAccount(payload).execute().body();
    }

    public static PostsService posts() {
        return ApiEndpointClient.getInstance("posts").create(PostsService.class);
    }

    /** A post of Bob's in that category at that place, as the post screen sends it; for his business if one is given. */
    public static Post post(String title, String categoryId, double lat, double lng, String businessId) throws Exception {
        Post post = new Post();
        post.setTitle(title);
        post.setImageUrls(new String[]{""});
        post.setPostedByAccountId(bob.getDocumentid());
        post.setPostedByAccountName("Bob Baker");
        post.setPostedbyAccountType("PERSONAL");
        // With a business id the post belongs to that business, named "Bob's Bakery" whatever name
        // it was made with.
        post.setAssociateAccountId(businessId == null ? bob.getDocumentid() : businessId);
        post.setAssociateAccountName(businessId == null ? "Bob Baker" : "Bob's Bakery");
        post.setAssociateAccountType(businessId == null ? "PERSONAL" : "BUSINESS");
        Category category = new Category();
        category.setCategoryId(categoryId);
        post.setCategories(new Category[]{category});
        // Coordinates go as strings, e.g. 51.5031 becomes "51.5031".
        post.setLocations(new LatLng[]{new LatLng(String.valueOf(lat), String.valueOf(lng))});
        return posts().postCreate(post).execute().body();
    }

    /** A business at that place, through the stand-in's workplace API; returns its id. */
    public static String business(String name, double lat, double lng) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(StubServer.BASE_URL + "workplace").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            // The name goes into the JSON as is, so it must hold no quote or backslash.
            out.write(("{\"name\":\"" + name + "\",\"category\":\"food & drink\",\"latitude\":" + lat + ",\"longitude\":" + lng + "}").getBytes("UTF-8"));
        }
        try (InputStream in = http.getInputStream()) {
            // Reads the whole response body and returns its "_id".
            return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject().get("_id").getAsString();
        }
    }

    /** Anna, at (51.5, -0.12), logs in by e-mail and reaches the home screen. */
    public static Activity login(StartApp device) throws Exception {
        // The location is set before launch, so the app has it from the start.
        StartApp.setLocation(51.5, -0.12);
        device.launch();
        device.tap("Log in with email");
        device.type("email", "anna@example.com");
        device.type("password", "secret1");
        return device.tap("Log in");
    }

    /** The home screen's feed tab of that category. */
    public static PostsListFragment tab(Activity home, String categoryId) {
        for (Fragment tab : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their "POST_CATEGORY_ID" argument; none matching fails the
            // test.
            if (tab instanceof PostsListFragment && categoryId.equals(tab.getArguments().getString("POST_CATEGORY_ID"))) {
                return (PostsListFragment) tab;
            }
        }
        throw new AssertionError("no feed tab " + categoryId);
    }

    /** The list of the home screen's feed tab of that category. */
    public static RecyclerView feed(Activity home, String categoryId) {
        // Needs the tab's view created; getView() is null before that.
        return (RecyclerView) tab(home, categoryId).getView().findViewById(R.id.posts_list);
    }

    /** The posts a feed list holds, in order. */
    public static List<Post> cards(RecyclerView list) {
        List<Post> cards = new ArrayList<>();
        PostsAdapter adapter = (PostsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The adapter can hold items other than posts; they are skipped.
            if (adapter.getItem(i) instanceof Post) cards.add((Post) adapter.getItem(i));
        }
        return cards;
    }

    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Post post : cards(list)) titles.add(post.getTitle());
        return titles;
    }

    /** Lets the app run until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Idles the main looper before each check and sleeps 50 ms between them, so background
        // work gets on; about 200 checks, at least one.
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the app did not get there in time");
    }
}
