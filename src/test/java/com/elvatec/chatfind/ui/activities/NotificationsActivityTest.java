/*
 * Robolectric tests of the notifications list and the stored notification rows, using the
 * PushTests helpers. In the first test Ben follows Anna, endorses her and likes a post of hers on
 * the stub server. The test then launches the app and runs the pending-notification service by
 * hand. It waits for three rows marked DELIVERED and for "Notifications (3)" in the home menu
 * before opening the list. The second test checks that a push received while the list is open adds
 * a row and that earlier rows keep their own text. The third checks that destroying the list marks
 * its row read and leaves a sticky NotificationEvent with count "0".
 */
package com.elvatec.chatfind.ui.activities;

import static com.elvatec.chatfind.contentprovider.ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI;
import static com.elvatec.chatfind.notifications.PushTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostLike;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.events.NotificationEvent;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.notifications.PendingNotificationMessagesService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    private final StartApp device = new StartApp();
    /**
     * Anna's document id, set in setUp.
     */
    private String anna;

    @Before
    public void setUp() throws Exception {
        fresh();
        anna = signedIn("anna@example.com", "Anna", "Smith").getDocumentid();
    }

    /**
     * A prefix match lets a row's text run on after the words being checked.
     */
    private static boolean shows(Activity screen, String start) {
        for (String text : StartApp.texts(screen.getWindow().getDecorView())) {
            if (text.startsWith(start)) return true;
        }
        return false;
    }

    @Test
    public void whatOthersDidMeanwhileIsFetchedAtStartListedAndReceipted() throws Exception {
        // Ben's follow, endorsement and like give three notifications for Anna.
        String ben = StartApp.register("ben@example.com", "secret1", "Ben", "Jones").getDocumentid();
        PostsService posts = ApiEndpointClient.getInstance("posts").create(PostsService.class);
        follow(ben, anna);
        ApiEndpointClient.getInstance("accounts").create(AccountsService.class)
                .endorse(new Endorse(anna, "", new String[0], "PERSONAL", "", "", "", new String[0], "PERSONAL", ben)).execute();
        Post post = new Post();
        post.setPostedByAccountId(anna);
        // The post is created and its returned id is liked by Ben in one chain.
        posts.postLike(new PostLike(posts.postCreate(post).execute().body().getPostId(), ben)).execute();

        device.launch();
        // The service's work runs on the test thread, with the intent returned by started for that
        // service class.
        Robolectric.buildIntentService(PendingNotificationMessagesService.class, started(PendingNotificationMessagesService.class)).create().handleIntent();

        // await polls the condition under a label. Here it counts the notification rows whose
        // delivery status is DELIVERED.
        await("the receipts", () -> count(POSTS_NOTIFICATION_CONTENT_URI, "postsnotificationtable_notificationdeliverystatus='DELIVERED'") == 3);
        await("the count on the home screen", () -> StartApp.describe(device.top()).contains("menu: Notifications (3)"));
        // The tap targets the menu text that includes the count, so it only works once the count
        // of 3 is shown.
        Activity list = device.tap("Notifications (3)");
        assertTrue(list instanceof NotificationsActivity);
        assertTrue(shows(list, "Ben Jones started following you "));
        assertTrue(shows(list, "Ben Jones endorsed you "));
        assertTrue(shows(list, "Ben Jones liked your post "));
    }

    @Test
    public void aPushWhileTheListIsOpenJoinsItAndEveryRowKeepsItsOwnText() throws Exception {
        // Two follow pushes with distinct message ids and senders are stored before the list
        // opens.
        receive(followed("m1", "u2", "Ben Jones"));
        receive(followed("m2", "u3", "Cara Diaz"));
        // setup takes the activity through create, start and resume.
        Activity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        await("the list", () -> shows(list, "Cara Diaz started following you "));

        receive(followed("m3", "u4", "Dan Wu"));

        await("the new row", () -> shows(list, "Dan Wu started following you "));
        // Earlier rows must still show their own senders after the new push, not the newest one's
        // text.
        assertTrue(shows(list, "Ben Jones started following you "));
        assertTrue(shows(list, "Cara Diaz started following you "));
    }

    @Test
    public void leavingTheListMarksEverythingRead() throws Exception {
        receive(followed("m1", "u2", "Ben Jones"));
        ActivityController<NotificationsActivity> list = Robolectric.buildActivity(NotificationsActivity.class).setup();

        // Taking the list through pause, stop and destroy stands for the user leaving it.
        list.pause().stop().destroy();

        await("the rows read", () -> count(POSTS_NOTIFICATION_CONTENT_URI, "postsnotificationtable_notificationreadstatus=1") == 1);
        // The sticky event is read without subscribing, and its count is the string "0".
        assertEquals("0", EventBus.getDefault().getStickyEvent(NotificationEvent.class).getNotificationCount());
    }
}
