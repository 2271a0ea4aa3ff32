/*
 * Feeds push payloads into the app's notification handling through the PushTests helpers, then
 * checks what is shown, stored and opened. Each test starts fresh with a signed-in user, whose
 * document id is kept. The cases cover a like, a follow, a push without its payload, a delivery
 * receipt and a paid invoice. Checks cover the notification's title and text, the activity and
 * extras of its tap intent, and rows in the posts-notification and chat-message tables.
 */
package com.elvatec.chatfind.notifications;

import static com.elvatec.chatfind.contentprovider.ChatFindContentProvider.CHATMESSAGES_CONTENT_URI;
import static com.elvatec.chatfind.contentprovider.ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI;
import static com.elvatec.chatfind.notifications.PushTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentCreateInvoicePayload;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentProductPayload;
import com.elvatec.chatfind.api.services.payments.PaymentsPayPalService;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.SinglePostActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** FCM data pushes, as FcmMessagingService hands them to ChatFindNotificationManager. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    /**
     * Document id of the signed-in user, set in setUp; the invoice test uses it as the payer.
     */
    private String anna;

    @Before
    public void setUp() throws Exception {
        fresh();
        anna = signedIn("anna@example.com", "Anna", "Smith").getDocumentid();
    }

    /**
     * The activity intent saved in the notification's content PendingIntent, read through
     * Robolectric's shadow: what a tap would start.
     */
    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aLikeIsShownOpensThePostAndIsKeptCountedAndReceipted() throws Exception {
        ChatFindApplication.getJobManager().get().stop(); // as while the chat connection is down, so the receipt waits
        // Arguments are kind, category, message id, JSON payload, title and text; the payload's
        // postid "p1" becomes the tap's postId extra.
        receive(push("LIKEDYOURPOST", "POST", "m1", "{\"postid\":\"p1\",\"userid\":\"u2\",\"useraccountname\":\"Ben Jones\","
                + "\"useraccountavatar\":\"\",\"createtimestamp\":\"1\"}", "Ben Jones", "Ben Jones liked your post"));

        Notification notification = shown().get(0);
        assertEquals("Ben Jones", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Ben Jones liked your post", text(notification, Notification.EXTRA_TEXT));
        assertEquals(SinglePostActivity.class.getName(), tap(notification).getComponent().getClassName());
        assertEquals("p1", tap(notification).getStringExtra("postId"));
        // Polled while the job manager is still stopped; the receipt is checked only after the
        // next line starts it again.
        await("the unread count", () -> "1".equals(unread()));
        ChatFindApplication.getJobManager().get().start();
        // Exactly one posts-notification row for message m1 of kind LIKEDYOURPOST must reach
        // DELIVERED, so the receipt is recorded once.
        await("the receipt", () -> count(POSTS_NOTIFICATION_CONTENT_URI, "postsnotificationtable_notificationmessageid='m1' AND "
                + "postsnotificationtable_stanzaelementname='LIKEDYOURPOST' AND postsnotificationtable_notificationdeliverystatus='DELIVERED'") == 1);
    }

    @Test
    public void aFollowOpensTheFollowersProfileToBeFetched() {
        // The follower id "u2" in the follow push becomes the profile screen's member_user_id.
        receive(followed("m2", "u2", "Ben Jones"));

        Intent tap = tap(shown().get(0));
        assertEquals(ContactProfileActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("u2", tap.getStringExtra("member_user_id"));
        // The default is false, so the FETCH_CONTACT_PROFILE extra must be present and true.
        assertTrue(tap.getBooleanExtra(ContactProfileActivity.FETCH_CONTACT_PROFILE, false));
    }

    @Test
    public void aPushWithoutItsPayloadIsDropped() {
        // The same like push with a null payload: nothing may be shown and no posts-notification
        // row may be written.
        receive(push("LIKEDYOURPOST", "POST", "m3", null, "Ben Jones", "Ben Jones liked your post"));

        assertTrue(shown().isEmpty());
        assertEquals(0, count(POSTS_NOTIFICATION_CONTENT_URI, null));
    }

    @Test
    public void aDeliveryReceiptMarksTheSentMessageDeliveredAndShowsNothing() {
        // A sent message with third-party id "x1" whose recipient delivery status is still
        // pending, for the receipt to match.
        ContentValues sent = new ContentValues();
        sent.put("chatmessages_thirdpartyid", "x1");
        sent.put("chatmessages_recipdeliverystatus", "pending");
        ChatFindApplication.getContext().getContentResolver().insert(CHATMESSAGES_CONTENT_URI, sent);

        // The receipt payload is a JSON array of message ids, and "x1" names the row above; the
        // title and text are null.
        receive(push("DELIVERYRECEIPT", "CHAT", "m4", "[{\"messageid\":\"x1\"}]", null, null));

        // Only the matching row turns delivered, and the receipt adds neither a notification nor a
        // posts-notification row.
        assertEquals(1, count(CHATMESSAGES_CONTENT_URI, "chatmessages_recipdeliverystatus='delivered'"));
        assertTrue(shown().isEmpty());
        assertEquals(0, count(POSTS_NOTIFICATION_CONTENT_URI, null));
    }

    /**
     * A payment push has PayPalWallet fetch the invoice; its PayPal SDK does not load here, so the
     * invoice goes to the wallet's callback. Ben and Anna have chatted before.
     */
    @Test
    public void aPaidInvoiceOpensTheChatWithThePayee() throws Exception {
        // The document id from register is the payee id, used in the invoice and expected in the
        // tap's member_user_id.
        String ben = StartApp.register("ben@example.com", "secret1", "Ben", "Jones").getDocumentid();
        known(ben, "Ben", "Jones");
        PaymentsPayPalService payments = ApiEndpointClient.getInstance("accounts").create(PaymentsPayPalService.class);
        // An amount of 12.5 with an empty product list, payee id ben; the payer id is set on the
        // next line.
        PaymentCreateInvoicePayload invoice = new PaymentCreateInvoicePayload(12.5, new ArrayList<PaymentProductPayload>(), "PERSONAL",
                "Anna Smith", "PERSONAL", "Ben Jones", "", "ben@example.com", ben, null, "INVOICE", "ACTIVE", "Lunch", "");
        invoice.setPayoruserid(anna);
        // Created through the same API client the app uses; the returned invoice id is then marked
        // paid on the server.
        String invoiceId = payments.createInvoce(invoice).execute().body().getInvoiceid();
        StubServer.setInvoicePaid(invoiceId);

        // The invoice is fetched again after being marked paid, and the result goes straight into
        // getInvoiceSuccess.
        new ChatFindNotificationManager(ChatFindApplication.getContext()).getInvoiceSuccess(payments.getInvoce(invoiceId).execute().body());

        // The amount 12.5 appears as "$12.50" in the expected notification text.
        Notification notification = shown("Invoice sent for $12.50");
        assertEquals("Ben Jones", text(notification, Notification.EXTRA_TITLE));
        assertEquals(NewChatConversationActivity.class.getName(), tap(notification).getComponent().getClassName());
        assertEquals(ben, tap(notification).getStringExtra("member_user_id"));
    }
}
