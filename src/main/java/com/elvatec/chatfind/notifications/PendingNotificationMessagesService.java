/*
 * Pulls the logged-in user's pending notifications from the notifications API page by page and
 * handles each one by its stanza element name, then acknowledges them and refreshes the unread
 * counters. onHandleIntent only enqueues the first fetch. Each successful page response processes
 * its notifications and enqueues another fetch while the running count is below the server total.
 * It also posts the delivery receipts collected so far and counts unread rows on a separate
 * thread. Chat messages go to the chat messages table and the XMPP handling, and payment events go
 * through PayPalWallet with this service as its callback. The rest are stored in the posts
 * notification table.
 */
package com.elvatec.chatfind.notifications;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.api.models.postnotifications.GenericResponse;
import com.elvatec.chatfind.api.models.postnotifications.MessageNotification;
import com.elvatec.chatfind.api.models.postnotifications.PendingNotification;
import com.elvatec.chatfind.api.models.postnotifications.UserDelivery;
import com.elvatec.chatfind.api.services.PostsNotificationService;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.ChatsUpdateEvent;
import com.elvatec.chatfind.events.NotificationEvent;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.payments.PaymentsInterface;
import com.elvatec.chatfind.xmpp.XmppMessages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PaymentsInterface so that invoice lookups started from the payment cases report back
 * to this service.
 */
public class PendingNotificationMessagesService extends IntentService implements PaymentsInterface {

    private final String TAG = PendingNotificationMessagesService.class.getSimpleName();
    /**
     * Running total of notifications received over all pages handled by this instance; it is
     * compared with mTotalElements to decide whether to request another page.
     */
    private int mNumberOfElements;
    /**
     * Server-reported total of pending notifications, overwritten by each page response.
     */
    private int mTotalElements;

    /**
     * Receipts collected across pages. Every handled notification adds one, and the list is
     * cleared only after a receipt post succeeds, so receipts from a failed post are sent again
     * with the next page's post.
     */
    private List<UserDelivery> mDeliveryReceipts = new ArrayList<>();

    /**
     * Keeps a reference to the service because inside the anonymous Retrofit callback 'this' means
     * the callback, while PayPalWallet needs this PaymentsInterface.
     */
    private PendingNotificationMessagesService _this = this;
    private PostsNotificationService notificationService;

    /**
     * Set once any NORMAL notification in the CHAT namespace is seen, and never reset. It makes
     * countNumOfUnreadNotifications publish a chat badge event instead of a notification count.
     */
    private boolean chatNotification;

    /**
     * User id read once in the constructor; it identifies the user both when fetching pending
     * notifications and when posting receipts.
     */
    private String loggedInUser;

    public PendingNotificationMessagesService() {
        super(PendingNotificationMessagesService.class.getName());
        // The API service is built once per instance from the client keyed "notifications".
        notificationService = ApiEndpointClient
                .getInstance("notifications")
                .create(PostsNotificationService.class);

        loggedInUser = UserPreferences
                .getInstance()
                .readFromPreferences("user_id", "");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns as soon as the first request is enqueued; all processing happens later in the
        // Retrofit callback, not within this method.
        fetchPendingNotificationMessages();
    }

    private void fetchPendingNotificationMessages() {

        HashMap<String, String> queryParams = new HashMap<>();
        // Requests pages of up to 50 notifications.
        queryParams.put("size", "50");

        Call<PendingNotification> call = notificationService.fetchPendingNotifications(loggedInUser, queryParams);

        call.enqueue(new Callback<PendingNotification>() {
            @Override
            public void onResponse(Call<PendingNotification> call, Response<PendingNotification> response) {
                if (response.isSuccessful()) {
                    PendingNotification pendingNotification = response.body();
                    List<MessageNotification> messageNotifications = pendingNotification.getMessageNotification();
                    String notificationTimestamp;

                    // Worked example: with a total of 120 and pages of 50, the running count goes
                    // to 50, 100 and then 120. The first two are below the total and trigger
                    // another fetch; the third stops the paging.
                    mNumberOfElements += pendingNotification.getNumberOfElements();
                    mTotalElements = pendingNotification.getTotalElements();

                    for (MessageNotification notification : messageNotifications) {

                        boolean addToDbFlag = true;
                        // Entries without a notification or an element name are skipped entirely,
                        // so they get neither a database row nor a delivery receipt.
                        if (notification == null || notification.getStanzaElementName() == null)
                            continue;

                        // Every branch sets the timestamp to the local time of processing, not to
                        // a server time. The value is stored only when addToDbFlag stays true.
                        notificationTimestamp = String.valueOf(System.currentTimeMillis());

                        // addToDbFlag stays true for the deal, following and weekly-stats names,
                        // for unknown names and for NORMAL outside the CHAT namespace, and those
                        // become rows in the posts notification table. Chat, delivery-receipt and
                        // payment notifications are handled here and are not stored in that table.
                        switch (notification.getStanzaElementName()) {
                            case "DEALEXPIRED":
                            case "DEALALMOSTEXPIRED":
                                notificationTimestamp = String.valueOf(System.currentTimeMillis());
                                break;
                            case "FOLLOWINGPOSTEDDEAL":
                                notificationTimestamp = String.valueOf(System.currentTimeMillis());
                                break;
                            case "WEEKLYSTATS":
                                notificationTimestamp = String.valueOf(System.currentTimeMillis());
                                break;
                            case "NORMAL":

                                // Only CHAT-namespace NORMAL notifications are treated as chat
                                // messages; other namespaces fall through to the generic storage
                                // below.
                                if (notification.getStanzaNameSpace().equals("CHAT")) {

                                    // process received message
                                    final String messageBody = notification.getNotificationBody();
                                    final String userToChatWith = notification.getUserId();
                                    // The chat message is dated by the device's current time,
                                    // formatted for the date column and kept in milliseconds for
                                    // the datemilli column.
                                    final String timestamp = String.valueOf(System.currentTimeMillis());
                                    final String stringDate = ChatFindConstants.getFormattedDate(timestamp);
                                    final String chatFindUsername = UserPreferences.getInstance().readFromPreferences("user_id", "");

                                    chatNotification = true;
                                    addToDbFlag = false;
                                    notificationTimestamp = String.valueOf(System.currentTimeMillis());

                                    ContentResolver contentResolver = ChatFindApplication.getContext().getContentResolver();

                                    // The notification's message id is stored as the third-party
                                    // id, so this lookup keeps redelivered messages from being
                                    // added twice. A message already in the table is neither
                                    // inserted nor passed to the XMPP handling again, though it
                                    // still gets a delivery receipt.
                                    Cursor mCursor = contentResolver.query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ",
                                            new String[]{notification.getMessageId()}, null);

                                    if (mCursor != null) {

                                        // there's no message stored with that thirdPartyID so we can add this message to the db
                                        if (mCursor.getCount() <= 0) {

                                            // The row is stored as an incoming, delivered message
                                            // that is still unread and whose receipts to the other
                                            // side are still pending.
                                            ContentValues values = new ContentValues();
                                            values.put("chatmessages_type", "chat");
                                            values.put("chatmessages_thirdpartyid", notification.getMessageId());
                                            values.put("chatmessages_read", "pending");
                                            values.put("chatmessages_msg", messageBody);
                                            values.put("chatmessages_date", stringDate);
                                            values.put("chatmessages_username", userToChatWith);
                                            values.put("chatmessages_datemilli", timestamp);
                                            values.put("chatmessages_deliverystatus", "delivered");
                                            values.put("chatmessages_chatfindusername", chatFindUsername);
                                            values.put("chatmessages_direction", "incoming");
                                            values.put("chatmessages_recipdeliverystatus", "pending");
                                            values.put("chatmessages_recipreadstatus", "pending");

                                            contentResolver.insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);

                                            // pass the message on to the xmpp message handling with its timestamp
                                            Message rcvMsg = new Message();
                                            // A Smack Message is built from only the body and the
                                            // sender, so the same receiving path used for live
                                            // XMPP messages can handle it together with the
                                            // timestamp of the stored row.
                                            rcvMsg.setBody(messageBody);
                                            rcvMsg.setFrom(userToChatWith);
                                            XmppMessages.receivedMessage(rcvMsg, timestamp, userToChatWith, "");
                                        } else {
                                            // message already stored, only its delivery receipt is posted
                                        }

                                    }
                                }

                                break;
                            // Delivery receipts are only acknowledged; nothing is stored for them.
                            case "DELIVERYRECEIPT":
                                addToDbFlag = false;
                                notificationTimestamp = String.valueOf(System.currentTimeMillis());
                                break;
                            // The payment request and the payee confirmation both need a non-empty
                            // title, body and JSON payload. The invoiceid is read from the payload
                            // (for example {"invoiceid":"A1"} gives A1) and used to fetch the
                            // invoice, and getInvoiceSuccess then adds the result to the chat.
                            case "PAYMENTREQUEST":
                            case "PAYMENTCONFIRMATIONPAYEE": // person that requested the money -- the payee
                            {

                                Log.d("### Offline", "NOTIFICATION_EVENT_PAYMENT_CONFIRMATION_PAYEE");
                                Log.d("### Message", notification.toString());

                                final String notificationTitle = notification.getNotificationTitle();
                                final String notificationBody = notification.getNotificationBody();
                                final String jsonPayLoad = notification.getJsonPayLoad();

                                if (notificationTitle != null && !TextUtils.isEmpty(notificationTitle) &&
                                        notificationBody != null && !TextUtils.isEmpty(notificationBody) &&
                                        jsonPayLoad != null && !TextUtils.isEmpty(jsonPayLoad)) {

                                    try {
                                        // read the invoice id from the payload
                                        JSONObject jsonObject = new JSONObject(jsonPayLoad);
                                        String invoiceId = jsonObject.getString("invoiceid");

                                        // The listener is set on the shared PayPalWallet instance
                                        // before each request, so the reply comes back to this
                                        // service.
                                        PayPalWallet.getInstance().setPaymentsInterface(_this);
                                        PayPalWallet.getInstance().getInvoice(invoiceId);
                                    } catch (Exception e) {
                                        // malformed payload is ignored
                                    }
                                }

                                addToDbFlag = false;
                                notificationTimestamp = String.valueOf(System.currentTimeMillis());
                                break;
                            }
                            // For the payor, the local invoice is first marked paid. The invoice
                            // is then fetched only when no invoicemoneysent chat message exists
                            // yet for that invoice, so the money-sent message is not added twice.
                            case "PAYMENTCONFIRMATIONPAYOR": // person that paid the money -- the payor
                            {

                                Log.d("### Offline", "NOTIFICATION_EVENT_PAYMENT_CONFIRMATION_PAYOR");
                                Log.d("### Message", notification.toString());

                                final String notificationTitle = notification.getNotificationTitle();
                                final String notificationBody = notification.getNotificationBody();
                                final String jsonPayLoad = notification.getJsonPayLoad();

                                if (notificationTitle != null && !TextUtils.isEmpty(notificationTitle) &&
                                        notificationBody != null && !TextUtils.isEmpty(notificationBody) &&
                                        jsonPayLoad != null && !TextUtils.isEmpty(jsonPayLoad)) {

                                    try {
                                        // read the invoice id from the payload
                                        JSONObject jsonObject = new JSONObject(jsonPayLoad);
                                        String invoiceId = jsonObject.getString("invoiceid");
                                        boolean isInitialReceipt = false;

                                        // update invoice to show as paid
                                        try {

                                            // A failed update is only printed; it does not stop
                                            // the chat-message check that follows.
                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("invoicedetails_paymentstatus", "paid");

                                            int affected = ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.INVOICES_CONTENT_URI,
                                                    contentValues,
                                                    "invoicedetails_thirdpartyid=?",
                                                    new String[]{invoiceId});

                                            Log.d("### Update", affected + "");

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // check if we have a posted message for that invoice
                                        final String[] invoiceQuery = new String[]{"chatmessages_invoiceid"};
                                        // Only the invoice id column is projected, so column 0
                                        // read below is chatmessages_invoiceid.
                                        Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, invoiceQuery,
                                                "chatmessages_type = ? AND chatmessages_invoiceid = ?",
                                                new String[]{"invoicemoneysent", invoiceId}, null);

                                        // An empty result leaves isInitialReceipt false, so the
                                        // invoice is fetched.
                                        if (cursor.moveToFirst()) {

                                            String id = cursor.getString(0);
                                            if (id != null && !TextUtils.isEmpty(id) && id.equals(invoiceId)) {
                                                isInitialReceipt = true;
                                            }
                                        }

                                        cursor.close();

                                        if (!isInitialReceipt && invoiceId != null) {
                                            PayPalWallet.getInstance().setPaymentsInterface(_this);
                                            PayPalWallet.getInstance().getInvoice(invoiceId);
                                        }

                                    } catch (Exception e) {
                                        // malformed payload is ignored
                                    }

                                }

                                addToDbFlag = false;
                                notificationTimestamp = String.valueOf(System.currentTimeMillis());
                                break;
                            }
                            // Incomplete payments need only a non-empty title and body. They add a
                            // text to the chat directly, with no invoice lookup and no JSON
                            // payload.
                            case "PAYMENTINCOMPLETEPAYEE": // payment incomplete -- the payee
                            case "PAYMENTINCOMPLETEPAYOR": // payment incomplete -- the payor
                            {

                                Log.d("### Offline", "NOTIFICATION_EVENT_PAYMENT_INCOMPLETE_PAYEE / PAYOR");

                                final String notificationTitle = notification.getNotificationTitle();
                                final String notificationBody = notification.getNotificationBody();

                                if (notificationTitle != null && !TextUtils.isEmpty(notificationTitle) &&
                                        notificationBody != null && !TextUtils.isEmpty(notificationBody)) {

                                    // add text
                                    ChatFindNotificationManager.addMessageToChat(notificationTitle, notificationBody);
                                }

                                addToDbFlag = false;
                                notificationTimestamp = String.valueOf(System.currentTimeMillis());
                                break;
                            }
                            // Unknown element names keep addToDbFlag true and are stored like the
                            // other generic notifications.
                            default:
                                notificationTimestamp = String.valueOf(System.currentTimeMillis());
                                break;
                        }

                        // Generic notifications are stored with PENDING delivery and unread
                        // status, and a later successful receipt post switches PENDING to
                        // DELIVERED. After this step, each notification that reached the switch
                        // gets a receipt with the current time, the message id and the logged-in
                        // user.
                        if (addToDbFlag) {
                            // add a single notificationMessage to the database

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("postsnotificationtable_notificationmessageid", notification.getMessageId());
                            contentValues.put("postsnotificationtable_timestamp", notificationTimestamp);
                            contentValues.put("postsnotificationtable_jsonpayload", notification.getJsonPayLoad());
                            contentValues.put("postsnotificationtable_notificationtype", 0);
                            contentValues.put("postsnotificationtable_stanzanamespace", notification.getStanzaNameSpace());
                            contentValues.put("postsnotificationtable_stanzaelementname", notification.getStanzaElementName());
                            contentValues.put("postsnotificationtable_notificationdeliverystatus", "PENDING");
                            contentValues.put("postsnotificationtable_notificationreadstatus", Constants.NOTIFICATION_STATUS_UNREAD);
                            contentValues.put("postsnotificationtable_notificationbody", notification.getNotificationBody());
                            contentValues.put("postsnotificationtable_notificationtitle", notification.getNotificationTitle());
                            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI, contentValues);
                        }

                        // add to list of delivery receipts to post
                        mDeliveryReceipts.add(new UserDelivery(System.currentTimeMillis(), notification.getMessageId(), loggedInUser));
                    }

                    // check if I still have more notifications
                    if (mNumberOfElements < mTotalElements) {
                        // The next page is enqueued before this page's receipts are posted. Both
                        // requests run asynchronously, so their responses can arrive in either
                        // order.
                        fetchPendingNotificationMessages();
                    }

                    // post notification delivery receipts if any
                    postDeliveryReceiptsForPendingMessages(mDeliveryReceipts);

                    // Runs after every successful page, so the unread count is recomputed once per
                    // page.
                    countNumOfUnreadNotifications();
                }
            }

            // A failed fetch ends the paging; no receipts are posted and the counters are not
            // updated.
            @Override
            public void onFailure(Call<PendingNotification> call, Throwable t) {
            }
        });
    }

    /**
     * count the number of new unread notifications
     */
    private void countNumOfUnreadNotifications() {

        // The content-provider query runs on its own thread, separate from the thread that
        // delivers the Retrofit callbacks.
        Thread countThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Context context = ChatFindApplication.getContext();
                // Counts rows with read status 0 outside the CHAT namespace, so only posts
                // notifications are counted; chat messages live in a separate table.
                Cursor mCursor = context.getContentResolver().query(ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI, null,
                        "postsnotificationtable_notificationreadstatus= 0 AND NOT postsnotificationtable_stanzanamespace = 'CHAT'", null, null);

                // With no unread rows nothing is posted, so subscribers keep seeing any earlier
                // sticky event.
                if (mCursor != null && mCursor.getCount() > 0) {

                    int numberOfNotifications = mCursor.getCount();
                    mCursor.close();

                    // When a chat message arrived during this run, the badge is recomputed and
                    // published as a sticky ChatsUpdateEvent, and the notification count is not
                    // posted. Otherwise the count goes out as a string in a sticky
                    // NotificationEvent. EventBus keeps sticky events for subscribers that
                    // register later.
                    if (chatNotification) {
                        Utils.updateBadgeCount(new WeakReference<Context>(ChatFindApplication.getContext()));
                        EventBus.getDefault().postSticky(new ChatsUpdateEvent(Utils.getBadgeCount()));
                    } else
                        EventBus.getDefault().postSticky(new NotificationEvent(String.valueOf(numberOfNotifications)));
                }
            }
        });

        countThread.start();

    }

    /**
     * Posts the whole accumulated list under the logged-in user; the list may be empty.
     */
    private void postDeliveryReceiptsForPendingMessages(List<UserDelivery> deliveryReceipts) {

        Call<GenericResponse> call = notificationService.postDeliveryReceiptsforPendingMessages(loggedInUser, deliveryReceipts);

        call.enqueue(new Callback<GenericResponse>() {
            @Override
            public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                if (response.isSuccessful()) {

                    ContentValues values = new ContentValues();
                    values.put("postsnotificationtable_notificationdeliverystatus", "DELIVERED");

                    // Marks every PENDING row as DELIVERED, not only the rows of this batch, which
                    // also covers rows left PENDING by an earlier failed post.
                    ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI,
                            values, "postsnotificationtable_notificationdeliverystatus= ?",
                            new String[]{"PENDING"});

                    mDeliveryReceipts.clear();
                }
            }

            // A failed post leaves both the receipt list and the PENDING rows unchanged, so they
            // are retried with the next post.
            @Override
            public void onFailure(Call<GenericResponse> call, Throwable t) {
            }
        });
    }

    //<editor-fold desc="Payment Callback">
    @Override
    public void updatePayorDetailsSuccess(PaymentsInvoice paymentsInvoice) {

    }

    /**
     * The remaining PaymentsInterface callbacks are empty, because this service only requests
     * invoices; a failed lookup leaves the chat unchanged.
     */
    @Override
    public void updatePayorDetailsError(String message) {

    }

    @Override
    public void createWalletSuccess(PaymentsMerchantAccount paymentsMerchantAccount) {

    }

    @Override
    public void createWalletError(String message) {

    }

    @Override
    public void createInvoiceSuccess(PaymentsInvoice invoiceResponse) {

    }

    @Override
    public void createInvoiceError(String message) {

    }

    @Override
    public void payInvoiceSuccess(PaymentsInvoice invoiceResponse) {

    }

    @Override
    public void payInvoiceError(String message) {

    }

    @Override
    public void getInvoiceSuccess(PaymentsInvoice invoiceResponse) {
        // Adds the invoice fetched for a payment notification to the chat messages.
        ChatFindNotificationManager.addInvoiceMessageToChat(invoiceResponse);
    }

    @Override
    public void getInvoiceError(String message) {

    }
    //</editor-fold>
}
