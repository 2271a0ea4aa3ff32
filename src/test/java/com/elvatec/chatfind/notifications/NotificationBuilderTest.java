/*
 * Passes chat push bundles to AzurePushNotificationsHandler.onReceive and checks what
 * NotificationBuilder leaves behind. That covers stored message, conversation and notification
 * rows, and the shown notification's title, text, lines and tap intents. Each test starts fresh
 * with a signed-in user, and receive idles the main looper after every push so posted work runs
 * before the checks. The cases cover a sender not yet known, two chats grouped into one
 * notification, a repeated message id, a swiped-away notification and a push without a message id.
 */
package com.elvatec.chatfind.notifications;

import static com.elvatec.chatfind.contentprovider.ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI;
import static com.elvatec.chatfind.contentprovider.ChatFindContentProvider.CHATMESSAGES_CONTENT_URI;
import static com.elvatec.chatfind.contentprovider.ChatFindContentProvider.NOTIFICATIONS_CONTENT_URI;
import static com.elvatec.chatfind.notifications.PushTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.ui.activities.MainActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat pushes, the Azure handler's bundle, as NotificationBuilder stores, groups and shows them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {

    @Before
    public void setUp() throws Exception {
        fresh();
        signedIn("anna@example.com", "Anna", "Smith");
    }

    /**
     * Builds a push with the keys the handler reads. The timestamp is the current time in
     * milliseconds, and a null messageId puts a null value under message_xmpp_id.
     */
    private static Bundle chat(String senderId, String senderName, String messageId, String body) {
        Bundle push = new Bundle();
        push.putString("sender_id", senderId);
        push.putString("sender_full_name", senderName);
        push.putString("message_xmpp_id", messageId);
        push.putString("body", body);
        push.putString("timestamp", String.valueOf(System.currentTimeMillis()));
        return push;
    }

    private static void receive(Bundle push) throws InterruptedException {
        // The handler is called directly, and idling the main looper afterwards runs the work it
        // posted before anything is checked.
        new AzurePushNotificationsHandler().onReceive(ChatFindApplication.getContext(), push);
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep keeps the currentTimeMillis timestamps that chat() gives back-to-back pushes
        // distinct.
        Thread.sleep(5); // a few milliseconds apart, as on a phone
    }

    /**
     * Collects the inbox-style text lines in the order shown; expects EXTRA_TEXT_LINES to be
     * present on the notification.
     */
    private static List<String> lines(Notification notification) {
        List<String> lines = new ArrayList<>();
        for (CharSequence line : notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) lines.add(line.toString());
        return lines;
    }

    @Test
    public void aMessageFromSomeoneNewIsSavedAndItsNotificationOpensTheirChat() throws Exception {
        // The sender is registered but not made known locally, so the check below waits for the
        // profile and the notification rather than asserting at once.
        String ben = StartApp.register("ben@example.com", "secret1", "Ben", "Jones").getDocumentid();

        receive(chat(ben, "Ben Jones", "x1", "Hi Anna"));

        await("the sender's profile and the notification", () -> shown().size() == 1);
        assertEquals(1, count(CHATMESSAGES_CONTENT_URI, "chatmessages_thirdpartyid='x1' AND chatmessages_msg='Hi Anna' AND chatmessages_username=?", ben));
        assertEquals(1, count(CHATCONVERSATIONS_CONTENT_URI, "chatconversations_username=? AND chatconversations_unread_count=1", ben));
        Notification notification = shown().get(0);
        assertEquals("1 new message", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Ben Jones", text(notification, Notification.EXTRA_TEXT));
        assertEquals("Ben Jones", text(notification, Notification.EXTRA_TITLE_BIG));
        assertEquals(Arrays.asList("Hi Anna"), lines(notification));
        // getSavedIntents gives the stack the tap starts: MainActivity first, then the chat with
        // the sender on top of it.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
        assertEquals(NewChatConversationActivity.class.getName(), tap[1].getComponent().getClassName());
        assertEquals(ben, tap[1].getStringExtra("member_user_id"));
        assertEquals("Ben Jones", tap[1].getStringExtra("member_display_name"));
    }

    @Test
    public void messagesFromTwoChatsAreGroupedInOneNotificationThatOpensTheHomeScreen() throws Exception {
        known("u2", "Ben", "Jones");
        known("u3", "Cara", "Diaz");
        // The image push adds thumbnail and image URLs; the stored row gets type image, with the
        // image URL as its remote URL.
        Bundle photo = chat("u3", "Cara Diaz", "x2", "Photo");
        photo.putString("thumbnail", "http://localhost:8090/t.jpg");
        photo.putString("image", "http://localhost:8090/i.jpg");

        receive(chat("u2", "Ben Jones", "x1", "Hi Anna"));
        receive(photo);

        // The second push updates the same notification instead of adding another.
        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("2 new messages", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Ben Jones, Cara Diaz", text(notification, Notification.EXTRA_TEXT));
        assertEquals("2 new messages from 2 chats", text(notification, Notification.EXTRA_SUMMARY_TEXT));
        // Lines are newest first, so the photo received second leads; an image message gets a
        // prefix before its body.
        assertEquals(Arrays.asList("Cara Diaz: \uD83D\uDCF7 Photo", "Ben Jones: Hi Anna"), lines(notification));
        // With two chats the tap opens only MainActivity, unlike the single-chat case, which also
        // stacks the chat.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, count(CHATMESSAGES_CONTENT_URI, "chatmessages_type='image' AND chatmessages_mediaremoteurl='http://localhost:8090/i.jpg'"));
    }

    @Test
    public void theSameMessageTwiceIsStoredAndCountedOnce() throws Exception {
        known("u2", "Ben", "Jones");

        receive(chat("u2", "Ben Jones", "x1", "Hi Anna"));
        // The same message id "x1" arrives twice: one message row, one notification row, an unread
        // count of 1, and the title still "1 new message".
        receive(chat("u2", "Ben Jones", "x1", "Hi Anna"));

        assertEquals(1, count(CHATMESSAGES_CONTENT_URI, "chatmessages_thirdpartyid='x1'"));
        assertEquals(1, count(NOTIFICATIONS_CONTENT_URI, null));
        assertEquals(1, count(CHATCONVERSATIONS_CONTENT_URI, "chatconversations_unread_count=1"));
        assertEquals("1 new message", text(shown().get(0), Notification.EXTRA_TITLE));
    }

    @Test
    public void swipingTheNotificationAwayCancelsIt() throws Exception {
        known("u2", "Ben", "Jones");
        receive(chat("u2", "Ben Jones", "x1", "Hi Anna"));

        // Sending the deleteIntent does what a swipe would; the looper is idled so its handling
        // runs before the check.
        shown().get(0).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown().isEmpty());
    }

    @Test
    public void aPushWithoutItsMessageIdIsDropped() throws Exception {
        known("u2", "Ben", "Jones");

        receive(chat("u2", "Ben Jones", null, "Hi Anna"));

        assertTrue(shown().isEmpty());
        // The sum is zero only if neither a notification row nor a message row was stored for the
        // push without an id.
        assertEquals(0, count(NOTIFICATIONS_CONTENT_URI, null) + count(CHATMESSAGES_CONTENT_URI, null));
    }
}
