/*
 * Tests under Robolectric that a chat message stored as failed can be sent again from its row. It
 * starts and resets the stub server, signs the device in, and inserts a failed outgoing message
 * straight through the content provider. It then opens the chat with the peer and taps the failure
 * marker and "Send again". Finally it checks that the peer receives the same stanza id and body,
 * and that the stored delivery status becomes delivered.
 */
package com.elvatec.chatfind.adapters.payments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatFindMessagesAdapterTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        // Reset after start so each test begins with empty server state.
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aMessageThatFailedIsSentAgainFromItsRow() throws Exception {
        String anna = ChatPeer.signIn(device, "anna@example.com");
        // try-with-resources closes the peer when the test ends, even on failure.
        try (ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            // as SendMessageJob leaves a message once its retries have run out
            ContentValues values = new ContentValues();
            values.put("chatmessages_type", "chat");
            values.put("chatmessages_msg", "Try again");
            values.put("chatmessages_read", "read");
            // This id comes back as the resent message's stanza id, as asserted below.
            values.put("chatmessages_thirdpartyid", "failed-1");
            values.put("chatmessages_username", bob.id);
            values.put("chatmessages_datemilli", String.valueOf(System.currentTimeMillis()));
            // The failed status is what puts the failure marker on the row.
            values.put("chatmessages_deliverystatus", "failed");
            values.put("chatmessages_chatfindusername", anna);
            values.put("chatmessages_direction", "outgoing");
            values.put("chatmessages_recipdeliverystatus", "pending");
            values.put("chatmessages_recipreadstatus", "pending");
            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);

            Activity chat = device.open(bob.chat());
            device.tap(chat.findViewById(R.id.chat_message_send_failed));
            device.tap("Send again");

            Message again = bob.next(null);
            assertEquals("failed-1", again.getStanzaId());
            assertEquals("Try again", again.getBody());
            // The stored status changes after the peer has the message, so the test waits for it
            // instead of reading it once.
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "delivered".equals(ChatPeer.message("failed-1", "chatmessages_deliverystatus"));
                }
            });
        }
    }
}
