/*
 * Sends a typed message from the chat screen and follows the stored row's status columns while the
 * peer acts. The peer receives the text, and the sender's local part must equal the id signIn
 * returned. The delivery status and the recipient delivery status must both reach "delivered". A
 * read mark from the peer must then set the recipient read status. At the end the conversation
 * must still count one message row.
 */
package com.elvatec.chatfind.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SendMessageJobTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aMessageSentInTheChatReachesThePeerAndTurnsSentDeliveredAndRead() throws Exception {
        String anna = ChatPeer.signIn(device, "anna@example.com");
        try (ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            Activity chat = device.open(bob.chat());
            device.type("edittext_message", "Hello Bob");
            device.tap(chat.findViewById(R.id.sendButton));

            final Message got = bob.next(null);
            assertEquals("Hello Bob", got.getBody());
            // Compares the text before '@' in the sender's JID with the signed-in id; a from of
            // "id@host/resource" gives "id".
            assertEquals(anna, got.getFrom().substring(0, got.getFrom().indexOf('@')));
            // sent: the server's acknowledgement; delivered: the peer's receipt
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both are polled in one condition because separate events set them and they
                    // may arrive in either order.
                    return "delivered".equals(ChatPeer.message(got.getStanzaId(), "chatmessages_deliverystatus"))
                            && "delivered".equals(ChatPeer.message(got.getStanzaId(), "chatmessages_recipdeliverystatus"));
                }
            });

            // read: the peer's read mark
            Message read = new Message(got.getFrom(), Message.Type.normal);
            // The read mark is element "read" in namespace "cf:xmpp:read", with the read message's
            // stanza id under message_id. It goes back to the sender's full JID as a normal-type
            // message.
            DefaultExtensionElement mark = new DefaultExtensionElement("read", "cf:xmpp:read");
            mark.setValue("message_id", got.getStanzaId());
            read.addExtension(mark);
            bob.connection.sendStanza(read);
            // The read status is set asynchronously once the mark arrives, so it is polled.
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "delivered".equals(ChatPeer.message(got.getStanzaId(), "chatmessages_recipreadstatus"));
                }
            });
            // the acknowledgement, the receipt and the read mark are no chat lines of their own
            assertEquals(1, ChatPeer.messages(bob.id));
        }
    }
}
