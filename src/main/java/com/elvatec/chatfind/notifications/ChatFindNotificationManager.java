/*
 * Turns Firebase data messages into local database rows, system notifications and chat entries.
 * processNotification reads the stanza namespace, element name, message id and JSON payload from
 * the data map and switches on the element name. Receipt types update chat tables and return.
 * Post-activity types build a launch bundle, queue a delivery-receipt job and show a notification.
 * Payment types ask the PayPalWallet singleton for the invoice and return, and chat messages are
 * stored on a background thread. Types that reach the end of the switch are written to the
 * posts-notification table, and invoice results come back through getInvoiceSuccess, which files
 * them with addInvoiceMessageToChat.
 */
package com.elvatec.chatfind.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentProductPayload;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.api.models.postnotifications.EndorsedYou;
import com.elvatec.chatfind.api.models.postnotifications.FollowedYou;
import com.elvatec.chatfind.api.models.postnotifications.LikedYourPost;
import com.elvatec.chatfind.api.models.postnotifications.PostStats;
import com.elvatec.chatfind.api.models.posts.CommentedPost;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.NotificationEvent;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.jobs.SendNotificationReceipt;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.payments.PaymentsInterface;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;
import com.elvatec.chatfind.ui.activities.NotificationsActivity;
import com.elvatec.chatfind.ui.activities.SinglePostActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.elvatec.chatfind.xmpp.XmppMessages;
import com.path.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFindNotificationManager implements PaymentsInterface {

    /**
     * Fixed user id used as the chat partner for external-link invoices and for payment-incomplete
     * messages added by addMessageToChat.
     */
    public static final String Kim_Townsend_ID = "563725055b361d3a165f9624";

    public final String TAG = getClass().getSimpleName();

    /**
     * Used for preferences, activity intents, broadcasts and the notification service;
     * content-resolver work goes through ChatFindApplication.getContext() instead.
     */
    private Context context;

    public ChatFindNotificationManager(Context context) {
        this.context = context;
    }

    /**
     * Does nothing at all unless namespace, element name, message id and payload are all
     * non-empty; createtimestamp is read but not required.
     */
    public void processNotification(RemoteMessage message) {

        String messageStanzaNamespace;
        String messageStanzaElementName;
        String messageid;
        String jsonPayload;
        String createTimeStamp;

        // createTimeStamp is only a starting value: most cases below overwrite it with the
        // payload's own timestamp or with the current time in milliseconds.
        messageStanzaNamespace = message.getData().get("stanzanamespace");
        messageStanzaElementName = message.getData().get("stanzaelementname");
        messageid = message.getData().get("messageid");
        jsonPayload = message.getData().get("jsonpayload");
        createTimeStamp = message.getData().get("createtimestamp");

        // Launch extras for the target activity, filled differently per case and unused by the
        // receipt and payment cases.
        Bundle b = new Bundle();

        if (!TextUtils.isEmpty(messageStanzaNamespace) && !TextUtils.isEmpty(messageStanzaElementName)
                && !TextUtils.isEmpty(messageid) && !TextUtils.isEmpty(jsonPayload)) {

            // Cases that return skip the posts-notification insert after the switch; cases that
            // break reach it, including PENDINGNOTIFICATIONS, which does nothing else, and NORMAL.
            switch (messageStanzaElementName) {
                case "READRECEIPT":
                    return;
                case "DELIVERYRECEIPT":

                    try {
                        // The receipt payload is a JSON array of objects that each carry a
                        // messageid; a parse failure here drops the whole batch through the outer
                        // catch.
                        JSONArray jsonArray = new JSONArray(jsonPayload);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject item = jsonArray.getJSONObject(i);
                            String receiptMessageid = item.getString("messageid");

                            // Per-item try, so one failing row does not stop the receipts that
                            // follow it.
                            try {

                                Cursor chatCursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, null, "chatconversations_message_id= ?", new String[]{receiptMessageid}, null);
                                if (chatCursor != null) {
                                    // The conversation row is marked delivered only when exactly
                                    // one conversation has this message id; zero or several
                                    // matches leave conversations unchanged.
                                    if (chatCursor.getCount() == 1) {
                                        ContentValues contentUpdate = new ContentValues();
                                        contentUpdate.put("chatconversations_message_delivered", 1);

                                        ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, contentUpdate, "chatconversations_message_id= ?", new String[]{receiptMessageid});
                                        chatCursor.close();
                                    }
                                }


                                // Runs whether or not a conversation matched: every chat message
                                // whose thirdpartyid equals the receipt id gets its recipient
                                // delivery status set to delivered.
                                ContentValues contentValue = new ContentValues();
                                contentValue.put("chatmessages_recipdeliverystatus", "delivered");

                                int updatedRows = ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, contentValue, "chatmessages_thirdpartyid=?", new String[]{receiptMessageid});
                                Log.d("### Updated", "" + updatedRows);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return;
                case "PENDINGNOTIFICATIONS":
                    break;
                case "LIKEDYOURPOST":

                    // The payload's own timestamp replaces the data field's and is what the stored
                    // posts-notification row records.
                    LikedYourPost likedYourPost = new Gson().fromJson(jsonPayload, LikedYourPost.class);
                    createTimeStamp = likedYourPost.getCreateTimeStamp();
                    b.putString("postId", likedYourPost.getPostId());

                    // The delivery-receipt job is queued before the notification is built, so a
                    // failure while notifying does not stop the receipt.
                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), SinglePostActivity.class, b);

                    break;
                case "COMMENTEDYOURPOST":
                case "COMMENTTHREAD":

                    CommentedPost commentedPost = new Gson().fromJson(jsonPayload, CommentedPost.class);
                    b.putString("postId", commentedPost.getPost().getPostId());
                    // Comment payloads are not asked for a timestamp; the current time in
                    // milliseconds is stored instead.
                    createTimeStamp = String.valueOf(System.currentTimeMillis());

                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), SinglePostActivity.class, b);

                    break;
                case "FOLLOWEDYOU":

                    // Follow and endorse payloads fill the same four extras, so
                    // ContactProfileActivity receives an identical bundle shape from both.
                    FollowedYou followedYou = new Gson().fromJson(jsonPayload, FollowedYou.class);
                    createTimeStamp = followedYou.getCreateTimeStamp();
                    b.putString("member_user_id", followedYou.getUserid());
                    b.putString("member_profile_img", followedYou.getUserAccountAvatar());
                    b.putString("member_display_name", followedYou.getUserAccountName());
                    b.putBoolean(ContactProfileActivity.FETCH_CONTACT_PROFILE, true);

                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), ContactProfileActivity.class, b);

                    break;
                case "ENDORSEDYOU":

                    EndorsedYou endorsedYou = new Gson().fromJson(jsonPayload, EndorsedYou.class);
                    createTimeStamp = endorsedYou.getCreateTimeStamp();
                    b.putString("member_user_id", endorsedYou.getUserId());
                    b.putString("member_profile_img", endorsedYou.getUserAccountAvatar());
                    b.putString("member_display_name", endorsedYou.getUserAccountName());
                    b.putBoolean(ContactProfileActivity.FETCH_CONTACT_PROFILE, true);

                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), ContactProfileActivity.class, b);

                    break;
                case "FOLLOWINGPOSTEDDEAL":

                    // These three types parse no payload; they open NotificationsActivity with an
                    // empty bundle and store the current time as the timestamp.
                    createTimeStamp = String.valueOf(System.currentTimeMillis());
                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), NotificationsActivity.class, b);

                    break;
                case "WEEKLYSTATS":

                    createTimeStamp = String.valueOf(System.currentTimeMillis());
                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), NotificationsActivity.class, b);

                    break;
                case "INTERESTPOST":

                    createTimeStamp = String.valueOf(System.currentTimeMillis());
                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), NotificationsActivity.class, b);

                    break;
                case "IMPRESSIONSREACHED":

                    // The post id comes from the nested post object, so a payload without one
                    // throws here and nothing further is stored.
                    PostStats postStats = new Gson().fromJson(jsonPayload, PostStats.class);
                    createTimeStamp = postStats.getCreateTimeStamp(); //createtimestamp
                    b.putString("postId", postStats.getPost().getPostId());

                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), SinglePostActivity.class, b);

                    break;
                case "DEALALMOSTEXPIRED":

                    // Deal-expiry payloads are read with the LikedYourPost model, which supplies
                    // the post id and timestamp the same way as a like.
                    LikedYourPost dealAlmostExpiredYourPost = new Gson().fromJson(jsonPayload, LikedYourPost.class);
                    createTimeStamp = dealAlmostExpiredYourPost.getCreateTimeStamp();
                    b.putString("postId", dealAlmostExpiredYourPost.getPostId());

                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), SinglePostActivity.class, b);

                    break;
                case "DEALEXPIRED":

                    LikedYourPost dealExpiredYourPost = new Gson().fromJson(jsonPayload, LikedYourPost.class);
                    createTimeStamp = dealExpiredYourPost.getCreateTimeStamp();
                    b.putString("postId", dealExpiredYourPost.getPostId());

                    postDeliveryReceiptsForPendingMessages(messageid);
                    sendNotification(message.getNotification(), SinglePostActivity.class, b);

                    break;
                case "NORMAL":

                    // Only the CHAT namespace is acted on; other NORMAL messages still break to
                    // the posts-notification insert using the data map's timestamp.
                    if (messageStanzaNamespace.equals("CHAT")) {

                        Log.d("### CF_Message", message.getNotification().getBody());
                        // Effectively-final copy so the anonymous thread can read the id.
                        final String finalMessageid = messageid;

                        // Database work runs off the calling thread, so showNotification below
                        // runs without waiting for the insert.
                        new Thread() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(finalMessageid)) {
                                    Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ", new String[]{finalMessageid}, null);

                                    if (cursor != null) {

                                        // Inserted only when no chat message already has this id
                                        // as thirdpartyid, so a repeated push of the same
                                        // messageid finds one row and adds nothing.
                                        if (cursor.getCount() <= 0) {

                                            String currentTime = String.valueOf(System.currentTimeMillis());

                                            ContentValues contentValues = new ContentValues();
                                            contentValues.put("chatmessages_type", "chat");
                                            contentValues.put("chatmessages_thirdpartyid", finalMessageid);
                                            contentValues.put("chatmessages_read", "pending");
                                            contentValues.put("chatmessages_msg", message.getNotification().getBody());
                                            contentValues.put("chatmessages_date", ChatFindConstants.getFormattedDate(currentTime));
                                            contentValues.put("chatmessages_username", message.getData().get("userid"));
                                            contentValues.put("chatmessages_datemilli", currentTime);
                                            contentValues.put("chatmessages_deliverystatus", "delivered");
                                            // The local user's id is read from preferences with an
                                            // empty default, so an unset id stores an empty
                                            // string.
                                            contentValues.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                                            contentValues.put("chatmessages_direction", "incoming");
                                            contentValues.put("chatmessages_recipdeliverystatus", "pending");
                                            contentValues.put("chatmessages_recipreadstatus", "pending");

                                            Uri posNotsUri = ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, contentValues);
                                            Log.d("### RowID", posNotsUri.toString());

                                        }
                                        cursor.close();

                                        // The sender falls back to the Firebase sender address
                                        // when the data map has no userid.
                                        String fromXMPP = message.getFrom();
                                        if (message.getData() != null && message.getData().get("userid") != null) {
                                            fromXMPP = message.getData().get("userid");
                                        }
                                        // Built and handed to XmppMessages whether or not a row
                                        // was inserted; its stanza id is the Firebase message id,
                                        // not the data map's messageid.
                                        org.jivesoftware.smack.packet.Message ccMsg = new org.jivesoftware.smack.packet.Message();
                                        ccMsg.setBody(message.getNotification().getBody());
                                        ccMsg.setFrom(fromXMPP);
                                        ccMsg.setStanzaId(message.getMessageId());

                                        XmppMessages.receivedMessage(ccMsg, String.valueOf(System.currentTimeMillis()), fromXMPP, "");

                                    }


                                }
                            }
                        }.start();

                        // The flag passed as true asks NotificationBuilder to show the chat
                        // notification.
                        showNotification(message, true);
                    }

                    break;
                case "POSTSALEPAYMENTCONFIRMATIONPAYEE":
                case "POSTSALEPAYMENTCONFIRMATIONPAYOR":

                    try {

                        // A payload without paymentinvoiceid throws JSONException, which is
                        // swallowed, so neither the invoice request nor the receipt happens for
                        // that key.
                        JSONObject jsonObject = new JSONObject(jsonPayload);
                        String paymentInvoiceId = jsonObject.getString("paymentinvoiceid");

                        // The callback is registered before the request so the invoice result can
                        // arrive in getInvoiceSuccess.
                        PayPalWallet.getInstance().setPaymentsInterface(this);
                        PayPalWallet.getInstance().getInvoice(paymentInvoiceId);

                        postDeliveryReceiptsForPendingMessages(messageid);

                    } catch (Exception ex) {

                    }

                    // falls through: the payload is also checked for an "invoiceid"
                case "PAYMENTREQUEST":
                case "PAYMENTREQUESTUPDATE":
                case "PAYMENTCONFIRMATIONPAYEE":
                case "PAYMENTCONFIRMATIONPAYOR":

                    // Post-sale cases arrive here too; a payload without invoiceid fails silently
                    // at getString and skips this second request.
                    try {

                        JSONObject jsonObject = new JSONObject(jsonPayload);
                        String invoiceId = jsonObject.getString("invoiceid");

                        PayPalWallet.getInstance().setPaymentsInterface(this);
                        PayPalWallet.getInstance().getInvoice(invoiceId);

                        postDeliveryReceiptsForPendingMessages(messageid);

                    } catch (Exception ex) {

                    }

                    // Payment messages return, so none of them are written to the
                    // posts-notification table or counted as unread.
                    return;
                case "PAYMENTINCOMPLETEPAYEE":
                case "PAYMENTINCOMPLETEPAYOR":

                    try {
                        // A null notification throws inside the try and is swallowed, so the error
                        // broadcast below still goes out.
                        RemoteMessage.Notification notification = message.getNotification();

                        addMessageToChat(notification.getTitle(), notification.getBody());
                        postDeliveryReceiptsForPendingMessages(messageid);
                    } catch (Exception ex) {

                    }

                    // The broadcast carries the element name so receivers can tell the payee and
                    // payor variants apart.
                    Intent intent = new Intent();
                    intent.setAction("ChatFind: Payments Error");
                    intent.putExtra("stanzaElementName", messageStanzaElementName);

                    context.sendBroadcast(intent);

                    return;
                default:
                    return;
            }

            // Each stored row starts PENDING and unread, with notificationtype always 0; no check
            // is made for an existing row with the same message id.
            ContentValues values = new ContentValues();
            values.put("postsnotificationtable_notificationmessageid", messageid);
            values.put("postsnotificationtable_timestamp", createTimeStamp);
            values.put("postsnotificationtable_jsonpayload", jsonPayload);
            values.put("postsnotificationtable_notificationtype", 0);
            values.put("postsnotificationtable_stanzanamespace", messageStanzaNamespace);
            values.put("postsnotificationtable_stanzaelementname", messageStanzaElementName);
            values.put("postsnotificationtable_notificationdeliverystatus", "PENDING");
            values.put("postsnotificationtable_notificationreadstatus", Constants.NOTIFICATION_STATUS_UNREAD);

            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI, values);

            // Maps the eleven post-activity element names to ids 0 to 10; every other name,
            // including PENDINGNOTIFICATIONS and NORMAL, keeps -1.
            int notficationId = -1;

            switch (messageStanzaElementName) {
                case "LIKEDYOURPOST":
                    notficationId = 0;

                    break;
                case "DEALEXPIRED":
                    notficationId = 1;

                    break;
                case "DEALALMOSTEXPIRED":
                    notficationId = 2;

                    break;
                case "ENDORSEDYOU":
                    notficationId = 3;

                    break;
                case "FOLLOWEDYOU":
                    notficationId = 4;

                    break;
                case "IMPRESSIONSREACHED":
                    notficationId = 5;

                    break;
                case "COMMENTTHREAD":
                    notficationId = 6;

                    break;
                case "COMMENTEDYOURPOST":
                    notficationId = 7;

                    break;
                case "FOLLOWINGPOSTEDDEAL":
                    notficationId = 8;

                    break;
                case "INTERESTPOST":
                    notficationId = 9;

                    break;
                case "WEEKLYSTATS":
                    notficationId = 10;

                    break;
                default:

                    break;
            }

            // Any id from 0 to 10 triggers a recount, so rows stored with -1 are saved without
            // updating the unread badge.
            switch (notficationId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:

                    countNumOfUnreadNotifications();

                    break;
                default:

                    break;
            }

        }
    }

    /**
     * Unpacks the Firebase notification's title and body, so the notification object must be
     * non-null.
     */
    private void sendNotification(RemoteMessage.Notification notification, Class<?> targetActivity, Bundle bundle) {
        sendNotification(notification.getTitle(), notification.getBody(), targetActivity, bundle);
    }

    /**
     * Builds and posts one system notification that opens targetActivity with the bundle's extras,
     * styled by the user's sound, light and vibration preferences.
     */
    private void sendNotification(String title, String body, Class<?> targetActivity, Bundle bundle) {
        // An empty sound preference leaves the sound unset, and both switches default to off.
        String soundString = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_notification_sound", "");
        boolean useLights = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notification_light", false);
        boolean useVibrate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_notification_vibrate", false);

        // The launcher drawable is decoded as the large icon on every call.
        Bitmap icon = BitmapFactory.decodeResource(ChatFindApplication.getApplicationResources(), R.drawable.customize_ic_launcher);

        Intent intent = new Intent(context, targetActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // CLEAR_TOP clears any activities above an existing instance of the target in the task
        // before it is shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Each notification gets a random request code, so its PendingIntent keeps its own extras
        // instead of sharing one with other notifications for the same activity class.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt() /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.customize_ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Worked cases: lights only gives DEFAULT_LIGHTS; vibrate only gives DEFAULT_VIBRATE; both
        // give DEFAULT_VIBRATE or DEFAULT_LIGHTS; neither leaves the builder's defaults untouched.
        if (useLights) {
            notificationBuilder.setDefaults(android.app.Notification.DEFAULT_LIGHTS);
        }

        if (useVibrate) {
            // keep the lights default when both are enabled
            int defaults = android.app.Notification.DEFAULT_VIBRATE;
            if (useLights) {
                defaults |= android.app.Notification.DEFAULT_LIGHTS;
            }
            notificationBuilder.setDefaults(defaults);
        }

        // The stored preference string is parsed directly as the sound URI.
        if (!TextUtils.isEmpty(soundString)) {
            Uri defaultAlertUri = Uri.parse(soundString);
            notificationBuilder.setSound(defaultAlertUri);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later need a channel; it is created on every call, and re-creating an
        // existing channel id does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "HOME_BUILD_APP_CHANNEL";
            CharSequence CHANNEL_NAME = "HomeBuildApp";

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder.setChannelId(CHANNEL_ID);
        }

        // A random id means each notification is posted alongside earlier ones instead of
        // replacing them.
        notificationManager.notify(new Random().nextInt() /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Copies title, body, sender name, message id and sender id into a bundle tagged as chat and
     * hands it to the NotificationBuilder singleton; the message must have a notification part.
     */
    private void showNotification(RemoteMessage remoteMessage, boolean showNotification) {

        Bundle params = new Bundle();
        params.putString("body", remoteMessage.getNotification().getBody());
        params.putString("title", remoteMessage.getNotification().getTitle());
        params.putString("sender_full_name", remoteMessage.getData().get("associatename"));
        params.putString("message_id", remoteMessage.getData().get("messageid"));
        params.putString("sender_id", remoteMessage.getData().get("userid"));
        params.putString("notificationType", "chat");

        NotificationBuilder.getInstance().build(ChatFindApplication.getContext(), params, showNotification);
    }

    /**
     * Counts unread, non-chat posts-notification rows on a new thread and publishes the count for
     * any EventBus subscribers.
     */
    private void countNumOfUnreadNotifications() {

        Thread countNewNotifications = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor postsNotificationCursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI,
                        null,
                        "postsnotificationtable_notificationreadstatus= 0 AND NOT postsnotificationtable_stanzanamespace = 'CHAT'",
                        null,
                        null);
                // The sticky event carries the count as a string and is posted only when the count
                // is above zero, so a zero count leaves any earlier sticky event in place.
                if (postsNotificationCursor != null) {

                    if (postsNotificationCursor.getCount() > 0) {
                        EventBus.getDefault().postSticky(new NotificationEvent(String.valueOf(postsNotificationCursor.getCount())));
                        postsNotificationCursor.close();
                    }
                }
            }
        });

        countNewNotifications.start();
    }

    /**
     * Queues a SendNotificationReceipt job for the message id on the application's job manager
     * without waiting for it to run.
     */
    private void postDeliveryReceiptsForPendingMessages(String originalmessageid) {
        JobManager jobManager = ChatFindApplication.getJobManager().get();
        jobManager.addJobInBackground(new SendNotificationReceipt(originalmessageid));
    }

    public void processBundle(Bundle bundle) {

    }

    /**
     * Of the PaymentsInterface callbacks in this class, only getInvoiceSuccess acts; the others
     * return without doing anything.
     */
    @Override
    public void createWalletSuccess(PaymentsMerchantAccount paymentModel) {

    }

    @Override
    public void createWalletError(String errorMessage) {

    }

    /**
     * Invoked with the invoice fetched after a payment push: records it into chat and invoice
     * tables first, then notifies and broadcasts.
     */
    @Override
    public void getInvoiceSuccess(PaymentsInvoice paymentModel) {

        addInvoiceMessageToChat(paymentModel);

        Bundle b = new Bundle();

        // External-link invoices point the bundle at the fixed user id and show no system
        // notification; only the broadcast below goes out.
        if (paymentModel.getPayoraccounttype() != null && paymentModel.getPayoraccounttype().equals("EXTERNALLINK")) {
            b.putInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
            b.putString("member_user_id", Kim_Townsend_ID);

        } else {
            // Picks the other party. Example: the current user is u1 and the payee is u1, so the
            // payor's id, avatar and name are used; otherwise the payee's are.
            String currentUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

            String media_id = paymentModel.getPayeeuserid();
            String profile_url = paymentModel.getPayeeavatar();
            String payee_name = paymentModel.getPayeename();
            if (currentUserId != null && currentUserId.equals(paymentModel.getPayeeuserid())) {
                media_id = paymentModel.getPayoruserid();
                profile_url = paymentModel.getPayoravatar();
                payee_name = paymentModel.getPayorname();
            }

            b.putInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
            b.putString("member_profile_img", profile_url);
            b.putString("member_user_id", media_id);
            b.putString("member_display_name", payee_name);

            String notificationTitle = payee_name;
            // The amount is formatted to two decimals with the default locale, for example 12.5
            // becomes 12.50.
            String notificationBody = "Invoice sent for $" + String.format("%.2f", paymentModel.getAmountinusd());

            // The invoice type may be null, as in addInvoiceMessageToChat.
            if (paymentModel.getInvoicetype() != null && paymentModel.getInvoicetype().equals("REQUESTMONEY")) {
                notificationBody = "Money requested for $" + String.format("%.2f", paymentModel.getAmountinusd());
            }

            sendNotification(notificationTitle, notificationBody, NewChatConversationActivity.class, b);
        }

        // Sent for both branches, carrying the invoice's toString text.
        Intent intent = new Intent();
        intent.setAction("ChatFind: Payments Success");
        intent.putExtra("invoice", paymentModel.toString());

        context.sendBroadcast(intent);

    }

    @Override
    public void getInvoiceError(String errorMessage) {

    }

    @Override
    public void createInvoiceSuccess(PaymentsInvoice paymentModel) {

    }

    @Override
    public void createInvoiceError(String errorMessage) {

    }

    @Override
    public void updatePayorDetailsSuccess(PaymentsInvoice paymentModel) {

    }

    @Override
    public void updatePayorDetailsError(String errorMessage) {

    }

    @Override
    public void payInvoiceSuccess(PaymentsInvoice paymentModel) {

    }

    @Override
    public void payInvoiceError(String errorMessage) {

    }

    /**
     * Records an invoice as an incoming chat entry, invoice-details row and item rows, choosing
     * the chat partner, text and message type from account type, status and invoice type.
     */
    public static void addInvoiceMessageToChat(PaymentsInvoice paymentModel) {

        String currentTimeString = String.valueOf(System.currentTimeMillis());
        String formattedDate = ChatFindConstants.getFormattedDate(currentTimeString);
        String currentUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

        final Gson gson = new Gson();

        String body = null;
        String type = null;
        String userId = null;

        String payeeUserId = "";

        org.jivesoftware.smack.packet.Message ccMsg = null;

        // Constant-first equals, so a null account type takes the else branch instead of throwing.
        if ("EXTERNALLINK".equals(paymentModel.getPayoraccounttype())) {
            userId = Kim_Townsend_ID;
            body = "You got paid for $" + String.format("%.2f", paymentModel.getAmountinusd());
            type = "invoiceyougotpaid";
        } else {
            String paymentStatus = paymentModel.getPaymentstatus();

            // A null status throws here; statuses other than PAID and PENDING leave userId, body
            // and type null, which skips every database write below.
            switch (paymentStatus) {
                case "PAID":

                    // The partner is whichever of payee or payor is not the current user.
                    payeeUserId = paymentModel.getPayeeuserid();
                    if (payeeUserId.equals(currentUserId)) {
                        userId = paymentModel.getPayoruserid();
                    } else {
                        userId = payeeUserId;
                    }

                    // Example: a PAID invoice of 20.0 where the current user is payor becomes "You
                    // sent $20.00" with type invoicemoneysent; as payee it stays "You got paid".
                    body = "You got paid for $" + String.format("%.2f", paymentModel.getAmountinusd());
                    type = "invoiceyougotpaid";

                    if (currentUserId != null && paymentModel.getPayoruserid().equals(currentUserId)) {
                        body = "You sent $" + String.format("%.2f", paymentModel.getAmountinusd());
                        type = "invoicemoneysent";
                    }

                    break;
                case "PENDING":
                    payeeUserId = paymentModel.getPayeeuserid();
                    if (payeeUserId.equals(currentUserId)) {
                        userId = paymentModel.getPayoruserid();
                    } else {
                        userId = payeeUserId;
                    }

                    // PENDING invoices default to invoicereceived; a REQUESTMONEY invoice switches
                    // to invoicemoneyrequestincoming with a money-requested text.
                    body = "Invoice received for $" + String.format("%.2f", paymentModel.getAmountinusd());
                    type = "invoicereceived";

                    if (paymentModel.getInvoicetype() != null && paymentModel.getInvoicetype().equals("REQUESTMONEY")) {
                        type = "invoicemoneyrequestincoming";
                        body = "Money requested for $" + String.format("%.2f", paymentModel.getAmountinusd());
                    }

                    break;
                default:

                    break;
            }
        }

        // Handed to XmppMessages for every status, with the invoice id as stanza id, before the
        // null check below.
        ccMsg = new org.jivesoftware.smack.packet.Message();
        ccMsg.setBody(body);
        ccMsg.setFrom(userId);
        ccMsg.setStanzaId(paymentModel.getInvoiceid());

        XmppMessages.receivedMessage(ccMsg, currentTimeString, userId, "");

        // Database writes happen only for external-link, PAID and PENDING invoices, the cases that
        // set all three values.
        if (userId != null && type != null && body != null) {

            String[] params = new String[]{"chatmessages_invoiceid"};

            boolean messageExists = false;

            // messageExists records whether any chat row for this invoice existed before this
            // call; it decides the invoice-details insert further down.
            Cursor threadCursor = ChatFindApplication.getContext().getContentResolver()
                    .query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                            params,
                            "chatmessages_invoiceid = ?",
                            new String[]{paymentModel.getInvoiceid()},
                            null);

            if (threadCursor.moveToFirst()) {

                String invoiceid = threadCursor.getString(0);
                if (invoiceid != null && !TextUtils.isEmpty(invoiceid)) {
                    if (invoiceid.equals(paymentModel.getInvoiceid())) {
                        messageExists = true;
                    }
                }
            }
            threadCursor.close();

            boolean typedMessageExists = false;

            // typedMessageExists narrows the check to a row of the same type, so each invoice gets
            // at most one chat row per type.
            threadCursor = ChatFindApplication.getContext().getContentResolver()
                    .query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                            params,
                            "chatmessages_type = ? AND chatmessages_invoiceid = ?",
                            new String[]{type, paymentModel.getInvoiceid()},
                            null);

            if (threadCursor.moveToFirst()) {

                String invoiceid = threadCursor.getString(0);
                if (invoiceid != null && !TextUtils.isEmpty(invoiceid)) {
                    if (invoiceid.equals(paymentModel.getInvoiceid())) {
                        typedMessageExists = true;
                    }
                }
            }

            threadCursor.close();

            // Example: an invoice seen as PENDING then PAID gets two chat rows, invoicereceived
            // and then invoicemoneysent or invoiceyougotpaid.
            if (!typedMessageExists) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("chatmessages_type", type);
                contentValues.put("chatmessages_thirdpartyid", paymentModel.getInvoiceid());
                contentValues.put("chatmessages_read", "pending");
                // The chat row stores the whole invoice as Gson JSON, not the human-readable body
                // built above.
                contentValues.put("chatmessages_msg", gson.toJson(paymentModel));
                contentValues.put("chatmessages_date", formattedDate);
                contentValues.put("chatmessages_username", userId);
                contentValues.put("chatmessages_datemilli", currentTimeString);
                contentValues.put("chatmessages_deliverystatus", "delivered");
                contentValues.put("chatmessages_chatfindusername", currentUserId);
                contentValues.put("chatmessages_direction", "incoming");
                contentValues.put("chatmessages_recipdeliverystatus", "pending");
                contentValues.put("chatmessages_recipreadstatus", "pending");
                contentValues.put("chatmessages_invoiceid", paymentModel.getInvoiceid());

                ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, contentValues);
            } else {

                try {
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("chatmessages_msg", gson.toJson(paymentModel));

                    // The update matches every chat row for the invoice, so rows of earlier types
                    // also receive the latest invoice JSON.
                    ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, contentValue, "chatmessages_invoiceid=?", new String[]{paymentModel.getInvoiceid()});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            try {
                // A PAID invoice marks existing invoice-details rows paid; the try also absorbs a
                // null status.
                if (paymentModel.getPaymentstatus().equals("PAID")) {
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("invoicedetails_paymentstatus", "paid");

                    ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.INVOICES_CONTENT_URI, contentValue, "invoicedetails_thirdpartyid=?", new String[]{paymentModel.getInvoiceid()});
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Invoice details are inserted only when no chat row existed before this call, so
            // usually once per invoice; external-link invoices insert on every call.
            if ("EXTERNALLINK".equals(paymentModel.getPayoraccounttype()) || !messageExists) {

                ContentValues contentValues = new ContentValues();

                try {
                    contentValues.put("invoicedetails_recipientname", paymentModel.getPayorname());
                } catch (Exception ex) {

                }

                // Every status other than PENDING is stored as paid.
                String invoiceStatus = "paid";
                if (paymentModel.getPaymentstatus().equals("PENDING")) {
                    invoiceStatus = "pending";
                }


                contentValues.put("invoicedetails_amount", paymentModel.getAmountinusd());
                contentValues.put("invoicedetails_chatfindusername", currentUserId);
                contentValues.put("invoicedetails_date", formattedDate);
                contentValues.put("invoicedetails_deliverystatus", "delivered");
                contentValues.put("invoicedetails_description", "");
                contentValues.put("invoicedetails_direction", "incoming");
                contentValues.put("invoicedetails_duedate", "");
                contentValues.put("invoicedetails_duedatetimezone", "");
                contentValues.put("invoicedetails_duedatetimezonetype", "");
                contentValues.put("invoicedetails_invoiceurl", paymentModel.getApprovalurl());
                contentValues.put("invoicedetails_paymentstatus", invoiceStatus);
                // Both the wallet id and the third-party id columns hold the invoice id, which is
                // what the paid update above matches on.
                contentValues.put("invoicedetails_senderwalletid", paymentModel.getInvoiceid());
                contentValues.put("invoicedetails_thirdpartyid", paymentModel.getInvoiceid());
                contentValues.put("invoicedetails_invoicereference", paymentModel.getDisplayinvoicenumber());
                contentValues.put("invoicedetails_invoicebusinessname", "");

                ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.INVOICES_CONTENT_URI, contentValues);

                // The item list must be non-null; each item becomes one row keyed by invoice id.
                ArrayList<PaymentProductPayload> paymentProductPayloads = paymentModel.getItems();
                if (paymentProductPayloads.size() > 0) {

                    for (int i = 0; i < paymentProductPayloads.size(); i++) {
                        ContentValues itemContentValues = new ContentValues();
                        PaymentProductPayload paymentProductPayload = paymentProductPayloads.get(i);

                        try {
                            itemContentValues.put("invoiceitems_thirdpartyid", paymentModel.getInvoiceid());
                        } catch (Exception ex) {

                        }

                        // The stored amount is the unit price as given, with quantity kept in its
                        // own column.
                        double amount = paymentProductPayload.getUnitprice();

                        itemContentValues.put("invoiceitems_amount", amount);
                        itemContentValues.put("invoiceitems_date", formattedDate);
                        itemContentValues.put("invoiceitems_invoiceid", paymentModel.getInvoiceid());
                        itemContentValues.put("invoiceitems_name", paymentProductPayload.getName());
                        itemContentValues.put("invoiceitems_quantity", paymentProductPayload.getQuantity());

                        ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.INVOICEITEMS_CONTENT_URI, itemContentValues);

                    }
                }
            }
        }
    }

    /**
     * Stores title and body as one incoming chat message from the fixed user id and passes the
     * same text to XmppMessages. Example: title "Failed" and body "Retry" become "Failed\nRetry".
     * The empty thirdpartyid means repeated calls each insert a new row.
     */
    public static void addMessageToChat(String title, String body) {
        String currentTimeString = String.valueOf(System.currentTimeMillis());
        String formattedDate = ChatFindConstants.getFormattedDate(currentTimeString);
        String currentUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

        String type = "chat";
        String userId = Kim_Townsend_ID;

        String joinedMessage = title + "\n" + body;

        ContentValues contentValues = new ContentValues();
        contentValues.put("chatmessages_type", type);
        contentValues.put("chatmessages_thirdpartyid", "");
        contentValues.put("chatmessages_read", "pending");
        contentValues.put("chatmessages_msg", joinedMessage);
        contentValues.put("chatmessages_date", formattedDate);
        contentValues.put("chatmessages_username", userId);
        contentValues.put("chatmessages_datemilli", currentTimeString);
        contentValues.put("chatmessages_deliverystatus", "delivered");
        contentValues.put("chatmessages_chatfindusername", currentUserId);
        contentValues.put("chatmessages_direction", "incoming");
        contentValues.put("chatmessages_recipdeliverystatus", "pending");
        contentValues.put("chatmessages_recipreadstatus", "pending");

        ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, contentValues);

        Message ccMsg = new Message();
        ccMsg.setBody(joinedMessage);
        ccMsg.setFrom(Kim_Townsend_ID);

        XmppMessages.receivedMessage(ccMsg, currentTimeString, Kim_Townsend_ID, "");
    }

    /**
     * Hands a push's body to XmppMessages with the data map's userid and associatename; unlike the
     * NORMAL path it writes no row and sets no stanza id.
     */
    public static void buildXmppMessage(RemoteMessage message) {
        org.jivesoftware.smack.packet.Message ccMsg = new org.jivesoftware.smack.packet.Message();
        ccMsg.setBody(message.getNotification().getBody());
        ccMsg.setFrom(message.getData().get("userid"));

        XmppMessages.receivedMessage(ccMsg, String.valueOf(System.currentTimeMillis()), message.getData().get("userid"), message.getData().get("associatename"));
    }

}
