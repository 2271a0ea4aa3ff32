/*
 * Records each incoming push message as a row in the notifications table and posts one summary
 * notification built from every row still in that table. build() stores the context, bundle and
 * save flag in shared fields. It then checks whether a notification is wanted, inserts the row and
 * either displays at once or first writes the message into the conversation, contact and message
 * tables. Invoice messages add an asynchronous lookup through the payments client before their
 * rows are written. Later steps and network callbacks read the fields and the timestamp set during
 * build(), so that call has to come first. cancelMessageNotification removes a sender's rows and
 * the notification.
 */
package com.elvatec.chatfind.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsAPIError;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsErrorUtils;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseInvoice;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseInvoiceProduct;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponsePay;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseUser;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsInvoiceBaseResponse;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsUserBaseResponse;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.aws.DownloadMediaTask;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.ChatsUpdateEvent;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.FetchContactProfileForNotificationJob;
import com.elvatec.chatfind.jobs.SendMessageDeliveredJob;
import com.elvatec.chatfind.ui.activities.MainActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.path.android.jobqueue.JobManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * getInstance lazily creates one shared instance; the constructor is public as well, and every
 * instance reads the same content provider tables.
 */
public class NotificationBuilder {

    private final String TAG = NotificationBuilder.class.getSimpleName();
    /**
     * Every message notification is posted under this id, so each new post replaces the previous
     * one instead of stacking; the delete intent carries the same id back.
     */
    public static final int NOTIFICATION_MESSAGE_ID = 0;

    private static NotificationBuilder instance;
    /**
     * Context, bundle and save flag are overwritten by each build() call and read by every later
     * step, including network callbacks that may run after a newer build().
     */
    private Context mContext;
    private Bundle mBundle;
    private ConversationListener mConversationListener;
    private JobManager mJobManager;

    private boolean mSaveMessage;

    /**
     * Set by addNotificationToDB on each build and reused as the conversation, message and invoice
     * timestamp in the save methods and callbacks.
     */
    private String notificationTimeStamp;

    /**
     * With no listener set, showMessageNotification always allows the notification; with one set,
     * messages from the sender whose conversation is active are suppressed.
     */
    public void setConversationListener(ConversationListener conversationListener) {
        mConversationListener = conversationListener;
    }

    public NotificationBuilder() {
            // The job manager is fetched once here and later used both to queue jobs and to stop
            // it when the XMPP connection is unusable.
            mJobManager = ChatFindApplication.getJobManager().get();
    }

    public static NotificationBuilder getInstance() {
        if (instance == null) {
            instance = new NotificationBuilder();
        }
        return instance;
    }

    /**
     * Synchronized on the instance, so one call's field writes and table work finish before
     * another call starts. The fields must be assigned first because showMessageNotification reads
     * mBundle and mSaveMessage.
     */
    public synchronized void build(Context context, Bundle bundle, boolean saveMessage) {
        mContext = context;
        mBundle = bundle;
        mSaveMessage = saveMessage;
            if (showMessageNotification()) {
                // The row is inserted before building because the title, text and inbox lines are
                // all read back from the notifications table, and the insert also sets
                // notificationTimeStamp for the save path.
                addNotificationToDB(bundle);
                buildMessageNotification(bundle);
            }

    }

    /**
     * Maps bundle keys to notifications-table columns; columns whose bundle value is null are left
     * out of the insert.
     */
    private void addNotificationToDB(Bundle bundle) {

        String sender_id = bundle.getString("sender_id");
        String body = bundle.getString("body");
        String message_id = bundle.getString("message_id");
        String sender_name = bundle.getString("sender_full_name");
        String notificationType = bundle.getString("notificationType");
        notificationTimeStamp = String.valueOf(System.currentTimeMillis());

        ContentValues values = new ContentValues();
        values.put("notifications_message_id", message_id);

        // Invoice bodies are reduced to their fixed phrase, so "Invoice Paid - 42" is stored as
        // "Invoice Paid" and the id after the dash never reaches the notification text.
        if (body != null && body.contains("Invoice Received")){
            values.put("notifications_body", "Invoice Received");
        } else if (body != null && body.contains("Invoice Paid")){
            values.put("notifications_body", "Invoice Paid");
        } else if (body != null){
            values.put("notifications_body", body);
        }


        // A type of "chat" is stored as the IM ordinal and any other non-null type as the IMAGE
        // ordinal; getInboxStyle prefixes lines of IMAGE rows.
        if (notificationType != null && notificationType.equals("chat")) {
            values.put("notifications_notification_type", Constants.NOTIFICATION_TYPE.IM.ordinal());
        } else if (notificationType != null) {
            values.put("notifications_notification_type", Constants.NOTIFICATION_TYPE.IMAGE.ordinal());
        }
        if (sender_id != null) {
            values.put("notifications_sender_id", sender_id);
        }

        if (sender_name != null) {
            values.put("notifications_sender_username", sender_name);
        }
        if (notificationTimeStamp != null) {
            values.put("notifications_timestamp", notificationTimeStamp);
        }

        mContext.getContentResolver().insert(ChatFindContentProvider.NOTIFICATIONS_CONTENT_URI, values);
    }

    /**
     * When saving, the notification is shown by saveMessageNotification after the rows are
     * written; otherwise it is shown at once.
     */
    public void buildMessageNotification(final Bundle bundle) {
        if (mSaveMessage) {
            final String senderId = bundle.getString("sender_id");
            saveMessageFromNotification(senderId);
        } else {
            displayNotification();
        }
    }

    /**
     * The ticker uses this message's sender and body, while title, text and expanded lines are
     * rebuilt from all pending rows, so one notification summarises every unread message.
     */
    private void displayNotification() {
        // Build the notification
        String sender_name = mBundle.getString("sender_full_name");
        String notificationType = mBundle.getString("notificationType");
        String body = mBundle.getString("body");

        // Applies the same invoice reduction as addNotificationToDB; a null body makes contains
        // throw, and the empty catch leaves body unchanged.
        if (notificationType != null) {
            try {
                if (body.contains("Invoice Received")){
                    body = "Invoice Received";
                } else if (body.contains("Invoice Paid")){
                    body = "Invoice Paid";
                } else if (notificationType.equals("image")){
                    // Image messages get a fixed single-code-point prefix and a space in front of
                    // the body.
                    body = new String(Character.toChars(0x1F4F7)) + " " + body;
                }
            } catch (Exception e){
            }

        }


        String notificationHeader = sender_name  + ": " + body;
        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(ChatFindApplication.getApplicationResources(), R.drawable.customize_ic_launcher);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An empty ringtone preference means no sound is set on the builder; lights and vibration
        // default to off when the preferences are absent.
        String notificationRingtone = sp.getString("pref_notification_sound", "");
        boolean notificationLight = sp.getBoolean("pref_notification_light", false);
        boolean notificationVibrate = sp.getBoolean("pref_notification_vibrate", false);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.customize_ic_launcher)
                .setLargeIcon(notificationLargeIconBitmap)
                .setTicker(notificationHeader)
                .setContentTitle(getContentTitle())
                .setContentText(getContentText())
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        // Builds a defaults bitmask from the preferences, e.g. both on gives DEFAULT_LIGHTS |
        // DEFAULT_VIBRATE; with both off setDefaults is not called at all.
        int notificationDefaults = 0;
        if (notificationLight) {
            notificationDefaults |= NotificationCompat.DEFAULT_LIGHTS;
        }

        if (notificationVibrate) {
            notificationDefaults |= NotificationCompat.DEFAULT_VIBRATE;
        }

        if (notificationDefaults != 0) {
            builder.setDefaults(notificationDefaults);
        }

        if (!TextUtils.isEmpty(notificationRingtone)) {
            builder.setSound(Uri.parse(notificationRingtone));
        }

        builder.setStyle(getInboxStyle());

        // Display notification
        builder.setDeleteIntent(getDeleteIntent(mContext));
        // Swiping the notification away broadcasts to IntentReceiver, and tapping opens either the
        // main screen or the sender's conversation, depending on how many senders are pending.
        builder.setContentIntent(getContentIntent(mContext));
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_MESSAGE_ID, builder.build());
    }

    /**
     * Queries all pending rows newest first and, separately, the distinct-sender view. With
     * exactly one sender, that sender's name is the big title and each line is a bare body.
     * Otherwise the title is the message count and each line is "name: body", with a summary such
     * as the count of 3 plus " from 2 chats".
     */
    private NotificationCompat.InboxStyle getInboxStyle() {

        Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.NOTIFICATIONS_CONTENT_URI, null, null, null, "notifications_timestamp DESC");
        int numOfNewMessages = cursor.getCount();

        Cursor shortcursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_CONTENT_URI, null, null, null, null);
        int numOfUser = shortcursor.getCount();


        NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
        // Zero distinct senders also falls into the else branch, giving a count title and no
        // lines.
        if (numOfUser == 1){
            // Each row in the distinct view is one sender, so the first row holds the only
            // sender's name.
            shortcursor.moveToFirst();
            String title = shortcursor.getString(shortcursor.getColumnIndexOrThrow("notifications_sender_username"));
            inbox.setBigContentTitle(title);
            // A freshly queried cursor sits before the first row, so moveToNext visits every row,
            // newest first.
            while (cursor.moveToNext()) {
                String message = cursor.getString(cursor.getColumnIndexOrThrow("notifications_body"));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("notifications_notification_type"));
                if (type == Constants.NOTIFICATION_TYPE.IMAGE.ordinal()) {
                    message = new String(Character.toChars(0x1F4F7)) + " " + message;
                }

                inbox.addLine(message);
            }
            // The plural resource receives the count twice: once to pick the quantity form and
            // once as the format argument.
            inbox.setSummaryText(ChatFindApplication.getApplicationResources().getQuantityString(R.plurals.notification_new_messages, numOfNewMessages, numOfNewMessages));
        } else {
            inbox.setBigContentTitle(ChatFindApplication.getApplicationResources().getQuantityString(R.plurals.notification_new_messages, numOfNewMessages, numOfNewMessages));
            while (cursor.moveToNext()) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("notifications_sender_username"));
                String message = cursor.getString(cursor.getColumnIndexOrThrow("notifications_body"));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow("notifications_notification_type"));
                if (type == Constants.NOTIFICATION_TYPE.IMAGE.ordinal()) {
                    message = new String(Character.toChars(0x1F4F7)) + " " + message;
                    inbox.addLine(title +": " + message);
                } else {
                    inbox.addLine(title +": " + message);
                }
            }
            String extraContentMessage = ChatFindApplication.getApplicationResources().getQuantityString(R.plurals.notification_new_messages, numOfNewMessages, numOfNewMessages);

            inbox.setSummaryText(extraContentMessage + " from " + numOfUser + " chats");

        }
        cursor.close();
        shortcursor.close();
        return inbox;
    }

    /**
     * Returns false for a message being saved whose third-party id already exists in the chat
     * messages table; the same duplicate still notifies when not saving. Otherwise it shows unless
     * the listener reports this sender as active.
     */
    public boolean showMessageNotification() {
        // Do not display a notification for a message to be saved if a message
        // with the same third party id is already stored

        Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ?",
                new String[]{mBundle.getString("message_id")}, null);
        int size = 0;
        if (cursor != null) {
            size = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        if ((size > 0) && mSaveMessage) {
            return false;
        }

        // Show a notification for the message unless the sender's conversation is currently open
        if (mConversationListener == null) {
            return true;
        }
        // activeUserId() must not return null, since equals is called on its result.
        boolean showMessageNotification = !mConversationListener.activeUserId().equals(mBundle.getString("sender_id"));

        return showMessageNotification;

    }

    /**
     * More than one pending sender opens MainActivity; one or zero opens the conversation screen
     * for this bundle's sender, with MainActivity beneath it in the back stack.
     */
    private PendingIntent getContentIntent(Context context) {

        Cursor shortcursor = context.getContentResolver().query(ChatFindContentProvider.NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_CONTENT_URI, null, null, null, null);
        int numOfContacts = 0;
        if (shortcursor != null) {
            numOfContacts = shortcursor.getCount();
            shortcursor.close();
        }
        //If there are new messages from different convos , open main else open conversation screen
        if (numOfContacts > 1) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // A random request code keeps this PendingIntent from matching earlier ones, so each
            // post gets its own.
            return PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {

            String conversation_id, profile_url, first_name, workplace_position, workplace_name, tags;

            // Expects a conversation row joined with its contact for the sender; moveToFirst is
            // followed directly by reads, so a missing row would make getString fail.
            Cursor cursor = context.getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null, "chatconversations_username= ?",
                    new String[]{mBundle.getString("sender_id")}, null);
            cursor.moveToFirst();
            conversation_id = cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_conversation_id"));
            profile_url = cursor.getString(cursor.getColumnIndexOrThrow("contactlist_profilepic"));
            first_name = cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_member_display_name"));
            workplace_position = cursor.getString(cursor.getColumnIndexOrThrow("contactlist_position"));
            workplace_name = cursor.getString(cursor.getColumnIndexOrThrow("contactlist_company"));
            tags = cursor.getString(cursor.getColumnIndexOrThrow("contactlist_tags"));
            cursor.close();


            Intent intent = new Intent(context, NewChatConversationActivity.class);

            Bundle bundle = new Bundle();
            int messageType = Constants.MESSAGE_TYPE.IM.ordinal();
            bundle.putInt("message_type", messageType);
            bundle.putString("member_user_id", mBundle.getString("sender_id"));
            bundle.putString("conversation_id", conversation_id);
            bundle.putString("member_profile_img", profile_url);
            bundle.putString("member_display_name", first_name);
            if (workplace_position == null) {
                workplace_position = "";
            }
            if (workplace_name == null) {
                workplace_name = "";
            }
            bundle.putString("member_position", workplace_position);
            bundle.putString("member_company", workplace_name);

            if (messageType == Constants.MESSAGE_TYPE.IM.ordinal()) {

                // Tags are stored in Arrays.toString form, so "[a, b]" loses its brackets and
                // splits on commas into "a" and " b" (leading space kept). A null value, the
                // literal "null" or "[]" gives an empty array.
                if ((tags != null) && (!tags.equals("null")) && (!tags.equals("[]"))) {
                    tags = tags.substring(1, tags.length() - 1);
                    String[] tags2 = tags.split(",");

                    bundle.putStringArray("tags", tags2);

                } else {
                    String[] tags2 = {};
                    bundle.putStringArray("tags", tags2);
                }

            }

            intent.putExtras(bundle);

            Intent notifyIntent = new Intent(context, MainActivity.class);
            // MainActivity is placed first in the array so it sits below the conversation screen
            // when Back is pressed.
            Intent[] intents = {notifyIntent, intent};

            // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching PendingIntent and
            // replaces its extras with this sender's data.
            PendingIntent pIntent = PendingIntent.getActivities(mContext, 0, intents,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            return pIntent;
        }

    }

    /**
     * FLAG_CANCEL_CURRENT cancels any existing matching broadcast PendingIntent before creating a
     * fresh one.
     */
    private PendingIntent getDeleteIntent(Context context) {
        final Intent intent = new Intent(context, IntentReceiver.class);
        intent.setAction("notificationCancelledAction");
        intent.putExtra("notification_notify_cancel_id", NOTIFICATION_MESSAGE_ID);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Deleting the sender's rows keeps their messages out of later summaries; a null sender id
     * deletes nothing but the notification is still cancelled.
     */
    public void cancelMessageNotification(Context context, String chatUserId, int notify_cancel_id) {

        if (chatUserId != null) {
            ChatFindApplication.getContext().getContentResolver().delete(ChatFindContentProvider.NOTIFICATIONS_CONTENT_URI, "notifications_sender_id= ?",
                    new String[]{String.valueOf(chatUserId)});
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notify_cancel_id);

    }

    /**
     * The title is the plural form for the total number of pending rows across all senders.
     */
    public String getContentTitle() {

        Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.NOTIFICATIONS_CONTENT_URI, null, null, null, "notifications_timestamp DESC");
        int numOfNewMessages = cursor.getCount();
        cursor.close();


        return ChatFindApplication.getApplicationResources().getQuantityString(R.plurals.notification_new_messages, numOfNewMessages, numOfNewMessages);

    }

    /**
     * Joins the sender names from the distinct view with ", ", e.g. three senders give "A, B, C".
     * The counter advances only when a separator is added, so none follows the last name. An empty
     * cursor makes moveToFirst leave it after the last row, and the result is "".
     */
    public String getContentText() {

        StringBuilder allSenders = new StringBuilder();

        Cursor shortcursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_CONTENT_URI, null, null, null, null);
        if (shortcursor != null) {
            int numOfRecord = shortcursor.getCount();
            int i = 0;
            shortcursor.moveToFirst();
            while (!shortcursor.isAfterLast()) {
                String name = shortcursor.getString(shortcursor.getColumnIndexOrThrow("notifications_sender_username"));
                allSenders.append(name);
                if ((numOfRecord > 1) && (numOfRecord - 1 != i)) {
                    allSenders.append(", ");
                    i++;
                }
                shortcursor.moveToNext();

            }
            shortcursor.close();
        }
        return allSenders.toString();
    }

    /**
     * The number of stored conversations for the sender decides the path: 0 queues a job with the
     * bundle to fetch the contact profile, 1 saves immediately with no contact, and any other
     * count does nothing.
     */
    public void saveMessageFromNotification(final String chatUserId) {

        Cursor convcursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, null, "chatconversations_username= ?",
                new String[]{chatUserId}, null);
        int numOfConv = convcursor.getCount();
        convcursor.close();


        if (numOfConv == 0) {
            FetchContactProfileForNotificationJob fetchContactProfileForNotificationJob = new FetchContactProfileForNotificationJob(chatUserId, mBundle);
                mJobManager.addJobInBackground(fetchContactProfileForNotificationJob);

        } else if (numOfConv == 1) {

            saveMessageNotification(null, mBundle);

        }

    }

    /**
     * The contact is used only when no conversation exists for the sender, so it must be non-null
     * in that case; callers with an existing conversation pass null. The body comes from the
     * mBundle field, while ids and media keys come from the bundle argument.
     */
    public void saveMessageNotification(ChatContact contact, Bundle bundle) {
        String date_milliseconds = notificationTimeStamp;
        String body = mBundle.getString("body");
        String type = "chat";
        try {
        	// Only an explicit "image" type is recorded as image; null, "chat" or any other value
        	// stays "chat".
        	if (bundle.getString("notificationType") != null && bundle.getString("notificationType").equals("image"))
			{
				type = "image";
			}
		}	catch (Exception ex){
        	
        }
        if (!TextUtils.isEmpty(body)) {
            if (body.contains("Invoice Received")){
                body = "Invoice Received";
            } else if (body.contains("Invoice Paid")){
                body = "Invoice Paid";
            }
        }

        ContentValues newValues = new ContentValues();
        Cursor cur = null;

        String chatUserId = "";
        String third_party_id = "";
        String first_name = "";
        String last_name = "";
        String profile_url = "";
        String[] tags = {};
        String position = "";
        String company = "";


        third_party_id = bundle.getString("message_id");
        chatUserId = bundle.getString("sender_id");

        // Look up the existing conversation with this sender


        cur = mContext.getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, null, "chatconversations_username= ?",
                new String[]{chatUserId}, null);

        String conversation_id = null;


        if (cur != null && cur.moveToFirst()) {
            // Both timestamps are parsed as long, so the stored value and notificationTimeStamp
            // must be numeric strings.
            long timestamp = Long.parseLong(cur.getString(cur.getColumnIndexOrThrow("chatconversations_timestamp")));
            int unreadcount = cur.getInt(cur.getColumnIndexOrThrow("chatconversations_unread_count"));

            // The conversation is only advanced when this message is not older than its latest
            // entry, e.g. stored 1000 and new 1500 updates it and raises unread by one, while
            // stored 2000 leaves it untouched.
            if (timestamp <= Long.parseLong(date_milliseconds)) {
                newValues.put("chatconversations_type", type);
                newValues.put("chatconversations_timestamp", date_milliseconds);
                newValues.put("chatconversations_unread_count", unreadcount + 1);
                newValues.put("chatconversations_direction", "incoming");
                newValues.put("chatconversations_message", body);
                newValues.put("chatconversations_message_id", third_party_id);

                int queryidrec = ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, newValues, "chatconversations_username= ?", new String[]{chatUserId});
                Log.d("### Updated", "" + queryidrec);
            }


        } else {

            first_name = contact.getFirst_name();
            last_name = contact.getLast_name();
            profile_url = contact.getProfile_img();

            if (contact.getTags() != null) {
                tags = contact.getTags();
            }

            // A new conversation gets a fresh id from Utils.getUniqueString and starts with an
            // unread count of 1.
            String apiuniquestring = Utils.getUniqueString();
            conversation_id = apiuniquestring;

            if (!TextUtils.isEmpty(contact.getWorkplace_position())) {
                position = contact.getWorkplace_position();
            } else {
                position = "";
            }
            if (!TextUtils.isEmpty(contact.getWorkplace_name())) {
                company = contact.getWorkplace_name();
            } else {
                company = "";
            }


            ContentValues values = new ContentValues();
            values.put("chatconversations_type", type);
            values.put("chatconversations_conversation_id", conversation_id);
            values.put("chatconversations_member_display_name", first_name + " " + last_name);
            values.put("chatconversations_username", chatUserId);
            values.put("chatconversations_message", body);
            values.put("chatconversations_message_id", third_party_id);
            values.put("chatconversations_timestamp", date_milliseconds);
            values.put("chatconversations_unread_count", 1);
            values.put("chatconversations_message_sent", 0);
            values.put("chatconversations_message_delivered", 0);
            values.put("chatconversations_message_read", 0);
            values.put("chatconversations_direction", "incoming");

            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, values);

            ContentValues values2 = new ContentValues();
            values2.put("contactlist_profilepic", profile_url);
            values2.put("contactlist_first", first_name);
            values2.put("contactlist_surname", last_name);
            // Written in Arrays.toString form, which getContentIntent later parses by stripping
            // the brackets and splitting on commas.
            values2.put("contactlist_tags", Arrays.toString(tags));
            values2.put("contactlist_username", chatUserId);
            values2.put("contactlist_position", position);
            values2.put("contactlist_company", company);

            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CONTACTLIST_CONTENT_URI, values2);

        }
        if (cur != null) {
            cur.close();
        }


        // Check for an existing message with the same third party id
        Cursor cursor = mContext.getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, null, "chatmessages_thirdpartyid= ? ",
                new String[]{third_party_id}, null);

        int countRows = 0;

        if (cursor != null) {
            countRows = cursor.getCount();
        }

        // An empty body writes no message at all. A body with either invoice phrase goes through
        // the payments lookup, and anything else is inserted directly as a chat message.
        String paymentbodytemp = mBundle.getString("body");

        if (!TextUtils.isEmpty(paymentbodytemp)) {
            if (countRows == 0) {
                if ((paymentbodytemp.contains("Invoice Received")) || (paymentbodytemp.contains("Invoice Paid"))) {

                    // A Smack Message serves only as a carrier: the sender id with a fixed domain
                    // suffix and the message id, which the invoice methods turn back into the user
                    // id and third-party id.
                    Message paymentmsgtemp = new Message();
                    paymentmsgtemp.setFrom(chatUserId.concat("@messaging.example"));
                    paymentmsgtemp.setStanzaId(third_party_id);

                    // The invoice id follows the "-" in the message body
                    String invoiceid = null;
                    if (paymentbodytemp.contains("Invoice Received")) {
                        // The invoice id is the part after the single dash, e.g. "Invoice Received
                        // - 42" gives "42". Bodies with no dash or more than one give no id and no
                        // request.
                        String[] temp = paymentbodytemp.split("-");
                        if (temp.length == 2) {
                            invoiceid = temp[1].trim();
                        }
                    } else if (paymentbodytemp.contains("Invoice Paid")) {
                        String[] temp = paymentbodytemp.split("-");
                        if (temp.length == 2) {
                            invoiceid = temp[1].trim();
                        }
                    }

                    if (!TextUtils.isEmpty(invoiceid)) {
                        final String invoiceId = invoiceid;
                        // enqueue returns at once and the callback runs later, after
                        // displayNotification below has already posted.
                        Call<PaymentsInvoiceBaseResponse> call = PaymentsClient.getInstance().create(PaymentsService.class).searchinvoice(invoiceid);
                        call.enqueue(new Callback<PaymentsInvoiceBaseResponse>() {
                            @Override
                            public void onResponse(Call<PaymentsInvoiceBaseResponse> call, Response<PaymentsInvoiceBaseResponse> response) {
                                if (response.isSuccessful()) {
                                    PaymentsInvoiceBaseResponse resp = response.body();
                                    if (resp.getStatus().equalsIgnoreCase("ok")) {
                                        PaymentsResponseInvoice invoicedata = resp.getData();


                                        // The invoice object's toString result is stored as the
                                        // message text of the invoice row.
                                        String type = invoicedata.toString();

                                        if (paymentbodytemp.contains("Invoice Received")) {
                                            saveincomingInvoice(invoicedata, paymentmsgtemp, type);


                                        } else if (paymentbodytemp.contains("Invoice Paid")) {
                                            PaymentsResponsePay paydata = invoicedata.getPayment();

                                            try {
                                                String isPaid = invoicedata.getIsPaid();
                                                // Only a non-empty isPaid of "1", "paid" or "true"
                                                // (any case) records the payment; any other value
                                                // writes nothing.
                                                if (!TextUtils.isEmpty(isPaid) && (isPaid.equalsIgnoreCase("1") || isPaid.equalsIgnoreCase("paid") || isPaid.equalsIgnoreCase("true"))) {
                                                    updateInvoice(paydata, paymentmsgtemp, invoiceId, type);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }


                                    }

                                } else {
                                    PaymentsAPIError error = PaymentsErrorUtils.parseError(response);
                                    String errorMessage = null;
                                    try {
                                        errorMessage = error.getError().toString();
                                    } catch (Exception e) {

                                    }

                                    if (!TextUtils.isEmpty(errorMessage)) {

                                    } else {
                                        mContext.getString(R.string.payments_unabletoconnect);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<PaymentsInvoiceBaseResponse> call, Throwable e) {
                                e.printStackTrace();
                            }
                        });
                    }

                } else {
                    // A plain message is stored as delivered to this device, with read and
                    // recipient statuses pending and this user's id taken from preferences.
                    String formattedtime = ChatFindConstants.getFormattedDate(date_milliseconds);
                    String datemills = date_milliseconds;
                    ContentValues values = new ContentValues();
                    values.put("chatmessages_type", type);
                    values.put("chatmessages_thirdpartyid", third_party_id);
                    values.put("chatmessages_read", "pending");
                    values.put("chatmessages_msg", body);
                    values.put("chatmessages_date", formattedtime);
                    values.put("chatmessages_username", chatUserId);
                    values.put("chatmessages_datemilli", datemills);
                    values.put("chatmessages_deliverystatus", "delivered");
                    values.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                    values.put("chatmessages_direction", "incoming");
                    values.put("chatmessages_recipdeliverystatus", "pending");
                    values.put("chatmessages_recipreadstatus", "pending");
                    // Image messages also store the remote URL, thumbnail, MIME type and size from
                    // the bundle, with transfer status 0 until downloaded.
                    if (type.equals("image")) {
                        values.put("chatmessages_mediatransferstatus", 0);
                        values.put("chatmessages_mediatype", bundle.getString("mimetype"));
                        values.put("chatmessages_mediaremoteurl", bundle.getString("image"));
                        values.put("chatmessages_mediathumbnailremoteurl", bundle.getString("thumbnail"));
                        values.put("chatmessages_mediasize", bundle.getString("size"));
                    }
                    mContext.getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);

                    XMPPTCPConnection connection = XmppConnection.getXMPPConnection();

                    // The job manager is stopped when there is no connected, authenticated XMPP
                    // connection, before the delivered-receipt job is queued.
                    if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
                        // No usable XMPP connection: stop the job manager
                        mJobManager.stop();
                    }

                    SendMessageDeliveredJob job = new SendMessageDeliveredJob(chatUserId, third_party_id);

                        mJobManager.addJobInBackground(job);

                    if (type.equals("image")) {
                        // Download the image now if cellular data is allowed or Wi-Fi is connected
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        // Images download right away only when the cellular-data preference is on
                        // or Wi-Fi is connected; otherwise the row keeps transfer status 0.
                        Boolean downloadOverData = sp.getBoolean("pref_download_images_via_cellular_data", false);

                        if (downloadOverData || (Utils.checkWifiOnAndConnected(mContext))) {
                            DownloadMediaTask task = new DownloadMediaTask(bundle.getString("image"), third_party_id, chatUserId, null);
                            task.execute();

                        }

                    }


                }


            }
        }


        // The empty catch also covers a null cursor.
        try {
            cursor.close();
        } catch (Exception e) {

        }

        // Subscribers are told to refresh chats and the badge is recomputed before the summary
        // notification is rebuilt from the notifications table.
        EventBus.getDefault().post(new ChatsUpdateEvent());
        Utils.updateBadgeCount(new WeakReference<>(ChatFindApplication.getContext()));
        displayNotification();
    }

    /**
     * Runs only for senders whose address carries the fixed suffix. It looks up the invoicer, then
     * inserts an "invoicereceived" chat message, one invoice-details row and one row per product,
     * all sharing the formatted timestamp.
     */
    public void saveincomingInvoice(PaymentsResponseInvoice userinvoice, Message msg, String type) {

        if (msg.getFrom().contains("messaging.example")) {

            Call<PaymentsUserBaseResponse> call = PaymentsClient.getInstance().create(PaymentsService.class).searchuser(userinvoice.getInvoicerId());
            call.enqueue(new Callback<PaymentsUserBaseResponse>() {
                @Override
                public void onResponse(Call<PaymentsUserBaseResponse> call, Response<PaymentsUserBaseResponse> response) {
                    if (response.isSuccessful()) {
                        PaymentsUserBaseResponse resp = response.body();
                        if (resp.getStatus().equalsIgnoreCase("ok")) {
                            PaymentsResponseUser invoicer = resp.getData();

                            invoicer.getWepayState();
                            // notificationTimeStamp is read when the callback runs, so a build()
                            // in between would give a newer value.
                            String datemills = notificationTimeStamp;
                            String formattedtime = ChatFindConstants.getFormattedDate(datemills);
                            // The user id is everything before "@" in the sender address built by
                            // saveMessageNotification.
                            String chatUserId = msg.getFrom().substring(0, msg.getFrom().indexOf("@"));


                            ContentValues values = new ContentValues();
                            values.put("chatmessages_type", "invoicereceived");
                            values.put("chatmessages_thirdpartyid", msg.getStanzaId());
                            values.put("chatmessages_read", "pending");
                            values.put("chatmessages_msg", type);
                            values.put("chatmessages_date", formattedtime);
                            values.put("chatmessages_username", chatUserId);
                            values.put("chatmessages_datemilli", datemills);
                            values.put("chatmessages_deliverystatus", "delivered");
                            values.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                            values.put("chatmessages_direction", "incoming");
                            values.put("chatmessages_recipdeliverystatus", "pending");
                            values.put("chatmessages_recipreadstatus", "pending");
                            values.put("chatmessages_invoiceid", userinvoice.getId());
                            mContext.getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);

                            List<PaymentsResponseInvoiceProduct> invoiceitemslist = userinvoice.getProducts();


                            // A failure anywhere in the invoice or item inserts is printed and
                            // skips the rows not yet written, while the chat message row above
                            // stays in place.
                            try {
                                ContentValues values2 = new ContentValues();
                                try {
                                    values2.put("invoicedetails_recipientname", userinvoice.getRecipientName());
                                } catch (Exception e) {

                                }

                                values2.put("invoicedetails_amount", userinvoice.getAmount());
                                values2.put("invoicedetails_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                                values2.put("invoicedetails_date", formattedtime);
                                values2.put("invoicedetails_deliverystatus", "delivered");
                                values2.put("invoicedetails_description", userinvoice.getDescription());
                                values2.put("invoicedetails_direction", "incoming");
                                values2.put("invoicedetails_duedate", userinvoice.getDueDate().getDate());
                                values2.put("invoicedetails_duedatetimezone", userinvoice.getDueDate().getTimezone());
                                values2.put("invoicedetails_duedatetimezonetype", userinvoice.getDueDate().getTimezoneType());
                                values2.put("invoicedetails_invoiceurl", userinvoice.getUrl());
                                values2.put("invoicedetails_paymentstatus", "pending");
                                values2.put("invoicedetails_senderwalletid", userinvoice.getInvoicerId());
                                values2.put("invoicedetails_thirdpartyid", userinvoice.getId());
                                values2.put("invoicedetails_invoicereference", userinvoice.getReferenceNumber());
                                values2.put("invoicedetails_invoicebusinessname", invoicer.getBusinessName());


                                mContext.getContentResolver().insert(ChatFindContentProvider.INVOICES_CONTENT_URI, values2);


                                if (invoiceitemslist.size() > 0) {
                                    for (int i = 0; i < invoiceitemslist.size(); i++) {
                                        ContentValues values3 = new ContentValues();
                                        PaymentsResponseInvoiceProduct item = invoiceitemslist.get(i);

                                        try {
                                            // The item id is read through a second getProducts()
                                            // lookup at the same index; if that fails, the id
                                            // column is simply omitted.
                                            PaymentsResponseInvoiceProduct invoiceItem = userinvoice.getProducts().get(i);
                                            values3.put("invoiceitems_thirdpartyid", invoiceItem.getId());
                                        } catch (Exception e) {

                                        }


                                        values3.put("invoiceitems_amount", item.getAmount());
                                        values3.put("invoiceitems_date", formattedtime);
                                        values3.put("invoiceitems_invoiceid", userinvoice.getId());
                                        values3.put("invoiceitems_name", item.getName());
                                        values3.put("invoiceitems_quantity", item.getQuantity());

                                        mContext.getContentResolver().insert(ChatFindContentProvider.INVOICEITEMS_CONTENT_URI, values3);

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }

                @Override
                public void onFailure(Call<PaymentsUserBaseResponse> call, Throwable e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Three independent steps, each in its own try: insert an "invoiceyougotpaid" chat message,
     * mark the stored invoice row "paid", and insert the payment details. A failure in one does
     * not stop the others.
     */
    public void updateInvoice(PaymentsResponsePay paymentsResponsePay, Message msg, String invoiceid, String type) {

        String datemills = notificationTimeStamp;
        String formattedtime = ChatFindConstants.getFormattedDate(datemills);

        if (msg.getFrom().contains("messaging.example")) {

            String chatUserId = msg.getFrom().substring(0, msg.getFrom().indexOf("@"));

            try {
                ContentValues values = new ContentValues();
                values.put("chatmessages_type", "invoiceyougotpaid");
                values.put("chatmessages_thirdpartyid", msg.getStanzaId());
                values.put("chatmessages_read", "pending");
                values.put("chatmessages_msg", type);
                values.put("chatmessages_date", formattedtime);
                values.put("chatmessages_username", chatUserId);
                values.put("chatmessages_datemilli", datemills);
                values.put("chatmessages_deliverystatus", "delivered");
                values.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
                values.put("chatmessages_direction", "incoming");
                values.put("chatmessages_recipdeliverystatus", "pending");
                values.put("chatmessages_recipreadstatus", "pending");
                values.put("chatmessages_invoiceid", invoiceid);
                mContext.getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);
            }catch (Exception e){
                e.printStackTrace();
            }


            try {
                ContentValues values = new ContentValues();
                values.put("invoicedetails_paymentstatus", "paid");
                // Matches invoices by their third-party id, the same value saveincomingInvoice
                // stored from the invoice id.
                mContext.getContentResolver().update(ChatFindContentProvider.INVOICES_CONTENT_URI, values, "invoicedetails_thirdpartyid" + "=?", new String[]{invoiceid});
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                ContentValues values3 = new ContentValues();

                PaymentsResponsePay payment = paymentsResponsePay;

                String accountid = payment.getAccountId();
                String amount = payment.getAmount();
                String state = payment.getState();
                String type2 = payment.getType();
                String shortDescription = payment.getShortDescription();
                String softDescription = payment.getSoftDescriptor();
                String checkout_id = payment.getCheckoutId();
                String currency = payment.getCurrency();
                String gross = payment.getGross();
                String payertype = null;

                String payeraddress = null;
                String payeremail = null;
                String payername = null;
                String chargebackamount = null;
                // This column receives the account id.
                String chargebackdisputeuri = accountid;
                String creditcardid = null;
                String feeappfee = null;
                String feepayer = null;
                String feeprocessing = null;

                // Each nested field is read in its own try, so a missing intermediate object
                // leaves only that value null while the other fields are still stored.
                try {
                    chargebackamount = payment.getChargeback().getAmountChargedBack();
                } catch (Exception e) {

                }

                try {
                    creditcardid = payment.getPaymentMethod().getCreditCard().getId();
                } catch (Exception e) {

                }

                try {
                    feeappfee = payment.getFee().getAppFee();
                } catch (Exception e) {

                }

                try {
                    feepayer = payment.getFee().getFeePayer();
                } catch (Exception e) {

                }

                try {
                    feeprocessing = payment.getFee().getProcessingFee();
                } catch (Exception e) {

                }

                try {
                    payeraddress = payment.getPayer().getHomeAddress().toString();
                } catch (Exception e) {

                }

                try {
                    payeremail = payment.getPayer().getEmail();
                } catch (Exception e) {

                }

                try {
                    payername = payment.getPayer().getName();
                } catch (Exception e) {

                }

                try {
                    payertype = payment.getPaymentMethod().getType();
                } catch (Exception e) {

                }


                values3.put("invoicepaymentdetails_accountid", accountid);
                values3.put("invoicepaymentdetails_amount", amount);
                values3.put("invoicepaymentdetails_chargebackamount", chargebackamount);
                values3.put("invoicepaymentdetails_chargebackdisputeuri", chargebackdisputeuri);
                values3.put("invoicepaymentdetails_checkoutid", checkout_id);
                values3.put("invoicepaymentdetails_creditcardid", creditcardid);
                values3.put("invoicepaymentdetails_currency", currency);
                values3.put("invoicepaymentdetails_feeapp", feeappfee);
                values3.put("invoicepaymentdetails_feepayer", feepayer);
                values3.put("invoicepaymentdetails_date", formattedtime);
                values3.put("invoicepaymentdetails_feeprocessing", feeprocessing);
                values3.put("invoicepaymentdetails_gross", gross);
                values3.put("invoicepaymentdetails_invoiceid", invoiceid);
                values3.put("invoicepaymentdetails_payeraddress", payeraddress);
                values3.put("invoicepaymentdetails_payeremail", payeremail);
                values3.put("invoicepaymentdetails_payername", payername);
                values3.put("invoicepaymentdetails_paymentmethod", payertype);
                values3.put("invoicepaymentdetails_shortdescription", shortDescription);
                values3.put("invoicepaymentdetails_softdescriptor", softDescription);
                values3.put("invoicepaymentdetails_state", state);
                values3.put("invoicepaymentdetails_type", type2);

                mContext.getContentResolver().insert(ChatFindContentProvider.INVOICEPAYMENT_CONTENT_URI, values3);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the screen showing a conversation; activeUserId returns the id compared
     * against the bundle's sender_id and must not be null.
     */
    public interface ConversationListener {
        String activeUserId();
    }

}
