/*
 * Checks how the app stores and shows chat messages that other users send it over XMPP. Each test
 * signs Anna in on a fresh StartApp device and has one or two ChatPeer users send her stanzas. It
 * then polls the app's content provider with ChatPeer.await until the expected row appears, and
 * asserts on rows or on the screen. The @Before method starts and resets StubServer so that every
 * test begins with empty server state. count queries the app's provider directly for the row
 * checks.
 */
package com.elvatec.chatfind.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** Messages that reach the app's user over XMPP. */
@RunWith(RobolectricTestRunner.class)
public class XmppConnectionTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aFirstMessageFromAnotherUserStartsAConversationInTheChatsTab() throws Exception {
        String anna = ChatPeer.signIn(device, "anna@example.com");
        try (final ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            // addressed as the app addresses its users (Constants.DOMAIN)
            Message hi = new Message(anna + "@elastic.service.example", Message.Type.chat);
            hi.setBody("Hi Anna");
            bob.connection.sendStanza(hi);
            // Waits until Bob's conversation row carries his full name, so that the Chats list
            // built at launch already contains it.
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "Bob Jones".equals(ChatPeer.conversation(bob.id, "chatconversations_member_display_name"));
                }
            });

            // launch starts the app afresh from its launcher activity, so these are the texts of
            // its first screen; they are printed in the assertion message on failure.
            List<String> texts = StartApp.texts(device.launch().getWindow().getDecorView());
            assertTrue(texts.toString(), texts.contains("Bob Jones") && texts.contains("Hi Anna"));
            // Tapping the conversation row must open the conversation screen, which shows the
            // message.
            Activity chat = device.tap("Bob Jones");
            assertTrue(chat instanceof NewChatConversationActivity);
            assertTrue(StartApp.texts(chat.getWindow().getDecorView()).contains("Hi Anna"));
        }
    }

    @Test
    public void aMessageIsStoredOnceUnderItsStanzaIdAndTheSendersId() throws Exception {
        String anna = ChatPeer.signIn(device, "anna@example.com");
        try (final ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            Message once = bob.send(anna, "Once");
            // The same stanza goes out a second time with its stanza id unchanged, so the app must
            // keep a single row for it.
            bob.connection.sendStanza(once);
            // "Last" follows both copies; the test relies on its row appearing only after the
            // earlier stanzas were handled.
            final Message last = bob.send(anna, "Last");
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ChatPeer.message(last.getStanzaId(), "chatmessages_msg") != null;
                }
            });

            assertEquals(1, count(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, "chatmessages_thirdpartyid= ?", once.getStanzaId()));
            // The row keeps the sender's id in chatmessages_username.
            assertEquals(bob.id, ChatPeer.message(once.getStanzaId(), "chatmessages_username"));
        }
    }

    @Test
    public void messagesFromABlockedContactAreDropped() throws Exception {
        String anna = ChatPeer.signIn(device, "anna@example.com");
        try (final ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones");
             final ChatPeer carl = new ChatPeer("carl@example.com", "Carl", "Moss")) {
            // Blocking goes through Bob's chat screen; it counts as done once Anna's profile row
            // lists Bob's id in myprofile_blocked_users, matched with LIKE on %id%.
            device.open(bob.chat());
            device.tap("Block user");
            device.tap("BLOCK CONTACT");
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return count(ChatFindContentProvider.MYPROFILE_CONTENT_URI, "myprofile_blocked_users like ?", "%" + bob.id + "%") == 1;
                }
            });

            Message blocked = bob.send(anna, "Blocked");
            // the server hands Bob's message on as it acknowledges it, before it reads Carl's
            bob.next("acknowledged");
            // Carl's message is the marker: once it is stored, Bob's earlier one has been handled
            // too, so its missing row below means it was dropped rather than not yet arrived.
            final Message other = carl.send(anna, "Not blocked");
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ChatPeer.message(other.getStanzaId(), "chatmessages_msg") != null;
                }
            });
            assertEquals(null, ChatPeer.message(blocked.getStanzaId(), "chatmessages_msg"));
        }
    }

    /**
     * Counts the rows of uri that match where with its single argument; a null cursor counts as 0,
     * and the cursor is closed on return.
     */
    static int count(android.net.Uri uri, String where, String arg) {
        try (Cursor c = ChatFindApplication.getContext().getContentResolver().query(uri, null, where, new String[]{arg}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }
}
