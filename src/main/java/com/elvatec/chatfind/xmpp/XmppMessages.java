/*
 * Stores incoming XMPP chat and image messages in the app's content provider, and sends outgoing
 * chat messages through Smack. An incoming message is keyed by a username: an override if one is
 * given, otherwise the sender address up to "@". When no conversation row has that username, a
 * background contact-profile job is queued with the message. When exactly one row exists, the
 * matching save method runs at once. The save methods update that row or insert a new conversation
 * and contact-list row from a ChatContact, then build a notification and post a ChatsUpdateEvent.
 */
package com.elvatec.chatfind.xmpp;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.ChatsUpdateEvent;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.FetchContactProfileJob;
import com.elvatec.chatfind.notifications.NotificationBuilder;
import com.path.android.jobqueue.JobManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;

public class XmppMessages {
    /**
     * Read once when the class loads and shared by both receive methods; every queueing call
     * dereferences it with get().
     */
    private static WeakReference<JobManager> mJobManager = ChatFindApplication.getJobManager();

    /**
     * Synchronized on the class, so concurrent receivedMessage calls run one at a time, but the
     * other static methods take no lock. overrideFrom, when not empty, replaces the
     * address-derived key and is passed on so the save step derives the same key.
     */
    public synchronized static void receivedMessage(Message message, String timestamp, String overrideFrom, String senderFullName) {
        // on message data received
        // check if conversation record exists for this message
        String from;
        // TextUtils.isEmpty treats null and "" alike, so either falls back to parsing the sender
        // address.
        if (!TextUtils.isEmpty(overrideFrom)) {
            from = overrideFrom;
        } else {
            try {
                // For "alice@host/res" this yields "alice"; with no "@", indexOf returns -1,
                // substring throws, and the catch keeps the whole address.
                from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
            } catch (Exception e) {
                from = message.getFrom();
            }
        }

        Cursor conversation = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                null, "chatconversations_username= ?",
                new String[]{from}, null);
        // A null cursor means the query could not run, so the message is only logged and not
        // stored.
        if (conversation != null) {
            // no local conversation yet
            if (conversation.getCount() == 0) {
                // fetch the contact profile first
                mJobManager.get().addJobInBackground(new FetchContactProfileJob(from, message, timestamp, overrideFrom, senderFullName, "chat"));
            }
            // local conversation exists
            else if (conversation.getCount() == 1) {
                // Passing a null contact works only because saveChatToChatMessage reads
                // chatContact when its own lookup finds no row, and this branch has just found
                // one. A count above one matches neither branch, so such a message is dropped.
                saveChatToChatMessage(null, message, timestamp, overrideFrom, senderFullName);
            }
            conversation.close();
        } else {
            Log.e("### " + ChatFindApplication.TAG, "received message - need to create a conversation channel... ");
        }
    }

    /**
     * Image path: only senders whose address contains the literal domain text are handled, and
     * others return with nothing stored. It has no override or sender-name arguments, so the key
     * always comes from the address.
     */
    public static void receivedImageMessage(Message message, String timestamp) {
        if (message.getFrom().contains("messenger.example")) {
            String from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
            Cursor conversation = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                    null, "chatconversations_username= ?",
                    new String[]{from}, null);

            if (conversation != null) {
                // no local conversation yet
                if (conversation.getCount() == 0) {
                    // fetch the contact profile first
                    mJobManager.get().addJobInBackground(new FetchContactProfileJob(from, message, timestamp, "", "", "image"));
                }
                // local conversation exists
                else if (conversation.getCount() == 1) {
                    saveImageMessage(null, message, timestamp);
                }
                conversation.close();
            }
        }
    }

    /**
     * Returns true only when the stanza was handed to Smack without a NotConnectedException.
     * Returns false when there is no chat manager or no connection.
     */
    public static boolean sendMessage(String stanzaId, String to, String from, String threadId, String body, String subject) {
        ChatManager chatManager = XmppConnection.getChatManager();
        if (chatManager != null) {
            Chat newChat;
            // An existing chat for the thread id is reused; otherwise one is created for the
            // recipient under that thread id, with no per-chat listener.
            if (chatManager.getThreadChat(threadId) == null) {
                newChat = chatManager.createChat(to, threadId, null);
            } else {
                newChat = chatManager.getThreadChat(threadId);
            }
            Message message = new Message();

            // A caller-supplied stanza id replaces the id the Message constructor assigns, so the
            // sent stanza carries the id the caller chose.
            message.setStanzaId(stanzaId);
            message.setType(Message.Type.chat);
            message.setSubject(subject);
            message.setFrom(from);
            message.setBody(body);
            try {
                newChat.sendMessage(message);
                return true;
            } catch (SmackException.NotConnectedException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * username works as the override key, as in receivedMessage. chatContact must be non-null
     * whenever no conversation row exists for the key, because only the insert branch reads it.
     */
    public static void saveChatToChatMessage(ChatContact chatContact, Message message, String timestamp, String username, String senderFullName) {
        String from;
        if (!TextUtils.isEmpty(username)) {
            from = username;
        } else {
            try {
                from = message.getFrom().substring(0, message.getFrom().indexOf("@"));
            } catch (Exception e) {
                from = message.getFrom();
            }
        }

        // The same key parsing as receivedMessage runs here, so a direct call and a job-driven
        // call look up the same conversation.
        Log.d("### " + ChatFindApplication.TAG, "save message ".concat(from));

        // need to check if a conversation record exists for this message or not.
        // if it does update it, otherwise create it.
        Cursor conversations_cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI,
                null, "chatconversations_username= ?",
                new String[]{from}, null);
        String from_surname;
        String from_first;
        // The joined URI returns the contact's first name and surname next to the conversation
        // columns. An empty cursor makes moveToFirst false and sends control to the insert branch.
        if (conversations_cursor != null && conversations_cursor.moveToFirst()) {
            Log.d("### " + ChatFindApplication.TAG, "conversation record exists for this message, update existing");
            // conversation exists, grab details & update
            String existing_timestamp = conversations_cursor.getString(conversations_cursor.getColumnIndexOrThrow("chatconversations_timestamp"));
            int unreadCount = conversations_cursor.getInt(conversations_cursor.getColumnIndexOrThrow("chatconversations_unread_count"));
            // The stored username replaces the parsed one, so the update and the notification use
            // the value kept in the provider.
            from = conversations_cursor.getString(conversations_cursor.getColumnIndexOrThrow("chatconversations_username"));
            from_first = conversations_cursor.getString(conversations_cursor.getColumnIndexOrThrow("contactlist_first"));
            from_surname = conversations_cursor.getString(conversations_cursor.getColumnIndexOrThrow("contactlist_surname"));

            // if this message occurred after whatever is saved in the provider
            // update the conversation
            if (Long.parseLong(existing_timestamp) <= Long.parseLong(timestamp)) {
                // Timestamps are compared as longs, and equal values still update. With "1000"
                // stored, "999" skips the update, yet the notification and event below still fire.
                // Columns left out of these values, such as display name and delivery flags, keep
                // their stored contents.
                ContentValues conversation_values = new ContentValues();
                conversation_values.put("chatconversations_type", "chat");
                conversation_values.put("chatconversations_timestamp", timestamp);
                // The unread count grows by one from the stored count, so 3 becomes 4.
                conversation_values.put("chatconversations_unread_count", unreadCount + 1);
                conversation_values.put("chatconversations_direction", "incoming");
                conversation_values.put("chatconversations_message", message.getBody());
                conversation_values.put("chatconversations_message_id", message.getStanzaId());

                // The update targets every conversation row with this username; the number of rows
                // changed is only logged.
                int updated_conversation = ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                        conversation_values, "chatconversations_username= ?",
                        new String[]{from});
                Log.d("### Updated", updated_conversation + "");
            }
        } else {
            Log.d("### " + ChatFindApplication.TAG, "no conversation record exists for this message, create new");
            // conversation doesn't exist, grab details & create it
            String id = chatContact.get_id();
            String first = chatContact.getFirst_name();
            String surname = chatContact.getLast_name();
            String profile_img = chatContact.getProfile_img();
            String[] tags;
            // A null tag array becomes empty, so Arrays.toString stores "[]"; tags {"a","b"} are
            // stored as "[a, b]".
            if (chatContact.getTags() != null) {
                tags = chatContact.getTags();
            } else {
                tags = new String[0];
            }

            String display_name = first + " " + surname;
            // Each new conversation gets a fresh id from Utils.getUniqueString.
            String conversationId = Utils.getUniqueString();

            String position = "";
            String company = "";

            // Null or empty workplace fields are stored as "" rather than null.
            if (!TextUtils.isEmpty(chatContact.getWorkplace_position())) {
                position = chatContact.getWorkplace_position();
            }

            if (!TextUtils.isEmpty(chatContact.getWorkplace_name())) {
                company = chatContact.getWorkplace_name();
            }

            ContentValues conversation_values = new ContentValues();
            conversation_values.put("chatconversations_type", "chat");
            conversation_values.put("chatconversations_conversation_id", conversationId);
            conversation_values.put("chatconversations_member_display_name", display_name);
            // The conversation is keyed by the contact's id, so later lookups for this sender must
            // parse to that same id.
            conversation_values.put("chatconversations_username", id);
            conversation_values.put("chatconversations_message", message.getBody());
            conversation_values.put("chatconversations_message_id", message.getStanzaId());
            conversation_values.put("chatconversations_timestamp", timestamp);
            // A new conversation starts with one unread message and its sent, delivered and read
            // flags at 0.
            conversation_values.put("chatconversations_unread_count", 1);
            conversation_values.put("chatconversations_message_sent", 0);
            conversation_values.put("chatconversations_message_delivered", 0);
            conversation_values.put("chatconversations_message_read", 0);
            conversation_values.put("chatconversations_direction", "incoming");
            // The conversation row and the contact row are written by two separate inserts.
            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, conversation_values);

            ContentValues contact_values = new ContentValues();
            contact_values.put("contactlist_profilepic", profile_img);
            contact_values.put("contactlist_first", first);
            contact_values.put("contactlist_surname", surname);
            contact_values.put("contactlist_tags", Arrays.toString(tags));
            contact_values.put("contactlist_username", id);
            contact_values.put("contactlist_position", position);
            contact_values.put("contactlist_company", company);

            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CONTACTLIST_CONTENT_URI, contact_values);
            // The sender fields now point to the new contact, so the notification uses its id and
            // names.
            from = id;
            from_first = first;
            from_surname = surname;
        }
        // The cursor is closed only after all its columns have been read, in both branches.
        if (conversations_cursor != null) {
            conversations_cursor.close();
        }

        // With first name "Ana" and surname "Ruiz" this gives "Ana Ruiz"; a non-empty
        // senderFullName replaces it.
        String from_full_name = from_first + " " + from_surname;
        if (!TextUtils.isEmpty(senderFullName)) {
            from_full_name = senderFullName;
        }

        // The bundle carries sender id, display name, stanza id, body and the "chat" type to
        // NotificationBuilder.
        Bundle data_bundle = new Bundle();
        data_bundle.putString("sender_id", from);
        data_bundle.putString("sender_full_name", from_full_name);
        data_bundle.putString("message_id", message.getStanzaId());
        data_bundle.putString("body", message.getBody());
        data_bundle.putString("notificationType", "chat");

        // fire off notification
        NotificationBuilder.getInstance().build(ChatFindApplication.getContext(), data_bundle, false);

        // Posted after every save, whether or not the conversation row was changed, so listeners
        // refresh their chat lists.
        EventBus.getDefault().post(new ChatsUpdateEvent());
    }

    /**
     * Follows saveChatToChatMessage, but takes its key from the sender address with no override,
     * writes type "image" and always builds the sender name from the stored or contact names.
     */
    public static void saveImageMessage(ChatContact chatContact, Message message, String timestamp) {
        // need to check if a conversation record exists for this message or not.
        // if it does update it, otherwise create it.
        Cursor conversations_cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI,
                null, "chatconversations_username= ?",
                new String[]{message.getFrom().substring(0, message.getFrom().indexOf("@"))}, null);
        String from;
        String from_surname;
        String from_first;
        // As in the chat path, an empty or null cursor leads to the insert branch, which needs a
        // non-null chatContact.
        if (conversations_cursor != null && conversations_cursor.moveToFirst()) {
            // conversation exists, grab details & update
            String existing_timestamp = conversations_cursor.getString(conversations_cursor.getColumnIndexOrThrow("chatconversations_timestamp"));
            int unreadCount = conversations_cursor.getInt(conversations_cursor.getColumnIndexOrThrow("chatconversations_unread_count"));
            from = conversations_cursor.getString(conversations_cursor.getColumnIndexOrThrow("chatconversations_username"));
            from_first = conversations_cursor.getString(conversations_cursor.getColumnIndexOrThrow("contactlist_first"));
            from_surname = conversations_cursor.getString(conversations_cursor.getColumnIndexOrThrow("contactlist_surname"));

            // if this message occurred after whatever is saved in the provider
            // update the conversation
            if (Long.parseLong(existing_timestamp) <= Long.parseLong(timestamp)) {
                // The update runs only if the new timestamp is not earlier than the stored one,
                // and it raises the unread count by one.
                ContentValues conversation_values = new ContentValues();
                conversation_values.put("chatconversations_type", "image");
                conversation_values.put("chatconversations_timestamp", timestamp);
                conversation_values.put("chatconversations_unread_count", unreadCount + 1);
                conversation_values.put("chatconversations_direction", "incoming");
                conversation_values.put("chatconversations_message", message.getBody());
                conversation_values.put("chatconversations_message_id", message.getStanzaId());

                // Unlike the chat path, the number of updated rows is not logged.
                ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                        conversation_values, "chatconversations_username= ?",
                        new String[]{from});
            }
        } else {
            // conversation doesn't exist, grab details & create it
            String id = chatContact.get_id();
            // The new conversation and contact rows are built exactly as in the chat path, except
            // that the conversation type is "image".
            String first = chatContact.getFirst_name();
            String surname = chatContact.getLast_name();
            String profile_img = chatContact.getProfile_img();
            String[] tags;
            if (chatContact.getTags() != null) {
                tags = chatContact.getTags();
            } else {
                tags = new String[0];
            }

            String display_name = first + " " + surname;
            String conversationId = Utils.getUniqueString();

            String position = "";
            String company = "";

            if (!TextUtils.isEmpty(chatContact.getWorkplace_position())) {
                position = chatContact.getWorkplace_position();
            }

            if (!TextUtils.isEmpty(chatContact.getWorkplace_name())) {
                company = chatContact.getWorkplace_name();
            }

            ContentValues conversation_values = new ContentValues();
            conversation_values.put("chatconversations_type", "image");
            conversation_values.put("chatconversations_conversation_id", conversationId);
            conversation_values.put("chatconversations_member_display_name", display_name);
            conversation_values.put("chatconversations_username", id);
            conversation_values.put("chatconversations_message", message.getBody());
            conversation_values.put("chatconversations_message_id", message.getStanzaId());
            conversation_values.put("chatconversations_timestamp", timestamp);
            conversation_values.put("chatconversations_unread_count", 1);
            conversation_values.put("chatconversations_message_sent", 0);
            conversation_values.put("chatconversations_message_delivered", 0);
            conversation_values.put("chatconversations_message_read", 0);
            conversation_values.put("chatconversations_direction", "incoming");
            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, conversation_values);

            ContentValues contact_values = new ContentValues();
            contact_values.put("contactlist_profilepic", profile_img);
            contact_values.put("contactlist_first", first);
            contact_values.put("contactlist_surname", surname);
            contact_values.put("contactlist_tags", Arrays.toString(tags));
            contact_values.put("contactlist_username", id);
            contact_values.put("contactlist_position", position);
            contact_values.put("contactlist_company", company);

            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CONTACTLIST_CONTENT_URI, contact_values);
            from = id;
            from_first = first;
            from_surname = surname;
        }
        if (conversations_cursor != null) {
            conversations_cursor.close();
        }

        // The notification always uses the stored or profile names, because this path has no
        // sender-name override, and "image" tells NotificationBuilder the kind.
        Bundle data_bundle = new Bundle();
        data_bundle.putString("sender_id", from);
        data_bundle.putString("sender_full_name", from_first + " " + from_surname);
        data_bundle.putString("message_id", message.getStanzaId());
        data_bundle.putString("body", message.getBody());
        data_bundle.putString("notificationType", "image");

        // fire off notification
        NotificationBuilder.getInstance().build(ChatFindApplication.getContext(), data_bundle, false);

        // Posted on every call, even when an older timestamp skipped the update.
        EventBus.getDefault().post(new ChatsUpdateEvent());
    }
}
