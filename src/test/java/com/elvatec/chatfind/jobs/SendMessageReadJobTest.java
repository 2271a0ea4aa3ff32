/*
 * Checks read reporting. The peer sends a message, and the test waits until the row's read column
 * is "pending". Just opening the chat must send the peer a read mark naming that stanza id and set
 * the column to "read".
 */
package com.elvatec.chatfind.jobs;

import static org.junit.Assert.assertEquals;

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
public class SendMessageReadJobTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void openingTheChatMarksTheMessageReadAndTellsItsSender() throws Exception {
        String anna = ChatPeer.signIn(device, "anna@example.com");
        try (ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            final Message hello = bob.send(anna, "Are you there?");
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waiting for "pending" makes sure the row is stored before the chat is
                    // opened.
                    return "pending".equals(ChatPeer.message(hello.getStanzaId(), "chatmessages_read"));
                }
            });

            device.open(bob.chat());
            Message read = bob.next("read");
            // The id travels in the message_id value of the cf:xmpp:read extension, the same form
            // the peer uses in SendMessageJobTest.
            assertEquals(hello.getStanzaId(), ((DefaultExtensionElement) read.getExtension("cf:xmpp:read")).getValue("message_id"));
            // Asserted once rather than polled, after the peer has the mark, so the column must
            // already be "read" by then.
            assertEquals("read", ChatPeer.message(hello.getStanzaId(), "chatmessages_read"));
        }
    }
}
