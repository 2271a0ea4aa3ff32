/*
 * Tests that a push arriving while the app is in the background leads to
 * PendingNotificationMessagesService, and that this service pulls what the stub server queued,
 * stores it as delivered and posts the unread count. setUp starts a fresh process and an empty
 * server, signs in anna, and registers ben, who acts on anna from the server side. Robolectric
 * only records service starts, so each test hands the recorded intent to fetch. That runs the
 * service once on the test thread, and await then polls until the HTTP calls and main-thread
 * callbacks settle.
 */
package com.elvatec.chatfind.notifications;

import static com.elvatec.chatfind.contentprovider.ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI;
import static com.elvatec.chatfind.notifications.PushTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostLike;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.host.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The pull of pending notifications, and the push in the background that starts it. */
@RunWith(RobolectricTestRunner.class)
public class PendingNotificationMessagesServiceTest {

    private String anna;
    private String ben;

    @Before
    public void setUp() throws Exception {
        fresh();
        // anna's notifications are the ones pulled, so she alone gets the preferences and profile
        // row of a signed-in user.
        anna = signedIn("anna@example.com", "Anna", "Smith").getDocumentid();
        ben = StartApp.register("ben@example.com", "secret1", "Ben", "Jones").getDocumentid();
    }

    /**
     * Replaces the process list with a single entry for the app at the given importance, then
     * delivers a bare FCM receive intent. The two tests show the effect: a cached process gets a
     * recorded service start, and a foreground one gets none.
     */
    private static void pushArrivesWhileTheAppIs(int importance) {
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo("com.elvatec.chatfind", 1, new String[]{"com.elvatec.chatfind"});
        app.importance = importance;
        shadowOf((ActivityManager) ChatFindApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
        new FirebaseDataReceiver().onReceive(ChatFindApplication.getContext(), new Intent("com.google.android.c2dm.intent.RECEIVE"));
    }

    private static void fetch() {
        // started consumes every recorded start and returns the last one for this service, so a
        // second call without a new start finds nothing.
        Robolectric.buildIntentService(PendingNotificationMessagesService.class, started(PendingNotificationMessagesService.class)).create().handleIntent();
    }

    @Test
    public void aPushInTheBackgroundFetchesWhatIsPendingAndReceiptsIt() throws Exception {
        follow(ben, anna);

        pushArrivesWhileTheAppIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        fetch();

        // The row must carry ben's full name as its title and be marked DELIVERED. Every receipt
        // call must be answered, and the sticky count must read "1".
        await("the follow, stored, receipted and counted", () -> count(POSTS_NOTIFICATION_CONTENT_URI, "postsnotificationtable_stanzaelementname='FOLLOWEDYOU'"
                + " AND postsnotificationtable_notificationtitle='Ben Jones' AND postsnotificationtable_notificationdeliverystatus='DELIVERED'") == 1
                && answered() && "1".equals(unread()));
    }

    @Test
    public void aPushWhileTheAppIsOpenFetchesNothing() {
        pushArrivesWhileTheAppIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        // In the foreground the receiver records no start of the service.
        assertNull(started(PendingNotificationMessagesService.class));
    }

    @Test
    public void pagesAreFetchedUntilTheTotalIsReached() throws Exception {
        PostsService posts = ApiEndpointClient.getInstance("posts").create(PostsService.class);
        Post post = new Post();
        post.setPostedByAccountId(anna);
        String postId = posts.postCreate(post).execute().body().getPostId();
        // Each like queues a notification for anna and the unlike does not take it back, so the
        // server holds 60.
        for (int i = 0; i < 60; i++) {
            posts.postLike(new PostLike(postId, ben)).execute();
            posts.postUnlike(new PostLike(postId, ben)).execute();
        }
        // No push is involved here: the service start is recorded directly, so fetch has an intent
        // to run.
        ChatFindApplication.getContext().startService(new Intent(ChatFindApplication.getContext(), PendingNotificationMessagesService.class));

        fetch();

        await("every page, its receipts and the count", () -> answered() && "60".equals(unread()));
        assertEquals(60, count(POSTS_NOTIFICATION_CONTENT_URI, "postsnotificationtable_notificationdeliverystatus='DELIVERED'"));
        // Exactly 60 rows in total, all of them delivered, means every page was stored once and
        // receipted.
        assertEquals(60, count(POSTS_NOTIFICATION_CONTENT_URI, null));
    }
}
