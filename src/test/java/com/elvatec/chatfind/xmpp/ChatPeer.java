package com.elvatec.chatfind.xmpp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.Prosody;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * For the chat tests: the other user, a plain XMPP client signed in to the stand-in with an account of the stand-in
 * accounts server; and the steps that bring the app's own user to a chat.
 */
public final class ChatPeer implements AutoCloseable {

    public final String id;
    public final String name;
    public final XMPPTCPConnection connection;
    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();

    public ChatPeer(String email, String firstname, String surname) throws Exception {
        // The accounts document id is also the XMPP user name, and the password here must match
        // the one registered.
        id = StartApp.register(email, "secret2", firstname, surname).getDocumentid();
        name = firstname + " " + surname;
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(id, "secret2").setServiceName(Prosody.HOST).setResource("peer")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        // The listener is added before connecting, so no message that arrives right after log-in
        // is missed.
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                // The cast holds because the filter only lets message stanzas through.
                messages.add((Message) stanza);
            }
        }, StanzaTypeFilter.MESSAGE);
        connection.connect();
        connection.login();
        // Automatic receipts tell the app that its messages were delivered.
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
    }

    /**
     * The next message that the peer gets with this child element (of any namespace), or with a body when null; the
     * app runs meanwhile.
     */
    public Message next(String element) throws InterruptedException {
        // The limit is 20 s of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled on each round, so the app can send while the peer waits.
            shadowOf(Looper.getMainLooper()).idle();
            Message m = messages.poll(50, TimeUnit.MILLISECONDS);
            // Messages that don't match are taken off the queue and lost. The test "<" + element +
            // " " needs the element to carry attributes; for example, a bare <NORMAL> would not
            // match.
            if (m != null && (element == null ? m.getBody() != null : m.toXML().toString().contains("<" + element + " "))) return m;
        }
        throw new AssertionError("the peer got no message" + (element == null ? "" : " with <" + element + ">"));
    }

    /** A message to the app's user as another chat client sends it. */
    public Message send(String appUserId, String body) throws Exception {
        // Addressed to the bare JID on the XMPP host, with type chat.
        Message m = new Message(appUserId + "@" + Prosody.HOST, Message.Type.chat);
        m.setBody(body);
        connection.sendStanza(m);
        return m;
    }

    /** The chat with the peer, opened as a search result's message button opens it (SearchPeopleAdapter). */
    public Intent chat() {
        Bundle bundle = new Bundle();
        bundle.putInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
        bundle.putString("member_user_id", id);
        bundle.putString("member_display_name", name);
        bundle.putString("member_first_name", name.split(" ")[0]);
        // Needs a first name with no space; otherwise the two halves of name are split wrongly.
        bundle.putString("member_last_name", name.split(" ")[1]);
        bundle.putString("isghost", "false");
        return new Intent(RuntimeEnvironment.getApplication(), NewChatConversationActivity.class).putExtras(bundle);
    }

    @Override
    public void close() {
        connection.disconnect();
    }

    /** Registers the app's user and signs in on the login screen, which connects to XMPP. */
    public static String signIn(StartApp device, String email) throws Exception {
        // The password must equal the one typed below. The user is always named Anna Smith.
        String id = StartApp.register(email, "secret1", "Anna", "Smith").getDocumentid();
        device.launch();
        device.tap("Log in with email");
        device.type("email", email);
        device.type("password", "secret1");
        device.tap("Log in");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Logging in only counts as done once the app's XMPP connection exists and is
                // authenticated.
                return XmppConnection.getXMPPConnection() != null && XmppConnection.getXMPPConnection().isAuthenticated();
            }
        });
        return id;
    }

    /** Lets the app run until the condition holds (at most 20 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Fails once 20 s have passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle lets work posted by the final step run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A column of the stored chat message with this stanza id, or null. */
    public static String message(String stanzaId, String column) {
        return stored("chatmessages_thirdpartyid= ?", stanzaId, column);
    }

    /** A column of the stored chat message with this text, or null. */
    public static String messageWith(String text, String column) {
        return stored("chatmessages_msg= ?", text, column);
    }

    /** How many chat messages are stored with this user. */
    public static int messages(String userId) {
        try (Cursor c = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                null, "chatmessages_username= ?", new String[]{userId}, null)) {
            // A null cursor counts as no messages.
            return c == null ? 0 : c.getCount();
        }
    }

    /** A column of the stored conversation with this user, or null. */
    public static String conversation(String userId, String column) {
        try (Cursor c = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                null, "chatconversations_username= ?", new String[]{userId}, null)) {
            // Only the first matching conversation is read.
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    private static String stored(String where, String arg, String column) {
        try (Cursor c = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                null, where, new String[]{arg}, null)) {
            // Only the first matching row is read; the column must exist, or getColumnIndexOrThrow
            // throws.
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }
}
