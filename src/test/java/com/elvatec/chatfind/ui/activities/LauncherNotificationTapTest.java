/*
 * Robolectric tests of what LauncherActivity opens when it is created with the extras of a tapped
 * push. The opened helper builds the launcher directly from those extras. It checks that the
 * launcher started MainActivity and one other screen and is finishing, then returns that other
 * screen's intent. A comment push made from a real comment on the stub server opens
 * SinglePostActivity for that post, and a chat push opens the chat with its sender. A follow push
 * delivered to a running device opens NotificationsActivity with MainActivity below it. Before
 * each test PushTests resets its state and signs Anna in.
 */
package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.postnotifications.MessageNotification;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostComments;
import com.elvatec.chatfind.api.services.PostCommentsService;
import com.elvatec.chatfind.api.services.PostsNotificationService;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.notifications.PushTests;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** A tap on a push that the system tray showed: the launcher gets the push's data as extras. */
@RunWith(RobolectricTestRunner.class)
public class LauncherNotificationTapTest {

    /**
     * Anna's document id from setUp, used as the owner of posts and notifications.
     */
    private String anna;

    @Before
    public void setUp() throws Exception {
        PushTests.fresh();
        anna = PushTests.signedIn("anna@example.com", "Anna", "Smith").getDocumentid();
    }

    /** The screen the launcher opens over the home screen. */
    private static Intent opened(String element, String namespace, String jsonPayload) {
        // The sender extras u2, m1 and Ben Jones are fixed here, and the chat test checks them on
        // the opened screen.
        Intent tap = new Intent().setClassName("com.elvatec.chatfind", LauncherActivity.class.getName())
                .putExtra("stanzaelementname", element).putExtra("stanzanamespace", namespace).putExtra("jsonpayload", jsonPayload)
                .putExtra("userid", "u2").putExtra("messageid", "m1").putExtra("senderavatar", "").putExtra("sendername", "Ben Jones");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, tap).create().get();
        // Two started activities are read in start order. The helper accepts MainActivity either
        // first or second, and mainFirst records which one it was.
        Intent first = shadowOf(launcher).getNextStartedActivity();
        Intent second = shadowOf(launcher).getNextStartedActivity();
        boolean mainFirst = MainActivity.class.getName().equals(first.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), (mainFirst ? first : second).getComponent().getClassName());
        // After create the launcher must already be finishing, leaving only the screens it
        // started.
        assertTrue(launcher.isFinishing());
        return mainFirst ? second : first;
    }

    @Test
    public void aCommentOpensItsPost() throws Exception {
        String ben = StartApp.register("ben@example.com", "secret1", "Ben", "Jones").getDocumentid();
        Post post = new Post();
        post.setPostedByAccountId(anna);
        // Anna posts, so that Ben's comment below raises a pending notification for her.
        String postId = ApiEndpointClient.getInstance("posts").create(PostsService.class).postCreate(post).execute().body().getPostId();
        ApiEndpointClient.getInstance("posts").create(PostCommentsService.class)
                .commentCreate(new PostComments("Lovely", null, System.currentTimeMillis(), postId, ben, null)).execute();
        // The first pending notification, from a page of up to 50, is taken as the one for Ben's
        // comment. Its element name, namespace and payload become the tap's extras.
        MessageNotification pushed = ApiEndpointClient.getInstance("notifications").create(PostsNotificationService.class)
                .fetchPendingNotifications(anna, Collections.singletonMap("size", "50")).execute().body().getMessageNotification().get(0);

        Intent opened = opened(pushed.getStanzaElementName(), pushed.getStanzaNameSpace(), pushed.getJsonPayLoad());

        assertEquals(SinglePostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(postId, opened.getStringExtra("postId"));
    }

    @Test
    public void aChatMessageOpensTheChatWithItsSender() {
        // The payload is empty JSON, so the chat's member id and name can only come from the
        // userid and sendername extras set by opened.
        Intent opened = opened("NORMAL", "CHAT", "{}");

        assertEquals(NewChatConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("u2", opened.getStringExtra("member_user_id"));
        assertEquals("Ben Jones", opened.getStringExtra("member_display_name"));
    }

    @Test
    public void aFollowPushOpensTheNotificationsListOverHome() throws Exception {
        StartApp device = new StartApp();
        // The app is launched first so the tap reaches a running task. back then shows what sits
        // under the notifications list.
        device.launch();
        Intent tap = new Intent().setClassName("com.elvatec.chatfind", LauncherActivity.class.getName())
                .putExtra("stanzaelementname", "FOLLOWEDYOU").putExtra("stanzanamespace", "ACCOUNT").putExtra("jsonpayload", "{}");

        assertTrue(device.open(tap) instanceof NotificationsActivity);
        assertTrue(device.back() instanceof MainActivity);
    }
}
