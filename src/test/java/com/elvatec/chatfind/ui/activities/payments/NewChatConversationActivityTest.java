/*
 * Checks typing notices in both directions over XMPP against the stub server. Anna signs in on the
 * device, and Bob is a separate chat client that opens Anna's chat with him. Typing "Hel" on the
 * device must reach Bob as a "composing" state. A composing state that Bob sends to Anna must show
 * "is typing..." in the chat's header text.
 */
package com.elvatec.chatfind.ui.activities.payments;

import android.app.Activity;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.Prosody;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewChatConversationActivityTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void typingShowsToThePeerAndThePeersTypingShowsInTheChat() throws Exception {
        String anna = ChatPeer.signIn(device, "anna@example.com");
        // try-with-resources closes Bob's client at the end, even when an assertion fails.
        try (ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            final Activity chat = device.open(bob.chat());
            device.type("edittext_message", "Hel");
            // The test goes on only after bob.next returns for a "composing" state.
            bob.next("composing");

            // Addressed to Anna's id on the stub XMPP host.
            Message typing = new Message(anna + "@" + Prosody.HOST, Message.Type.chat);
            typing.addExtension(new ChatStateExtension(ChatState.composing));
            bob.connection.sendStanza(typing);
            // The header updates some time after the stanza is sent, so the check is polled;
            // contentEquals compares the TextView's CharSequence by content.
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "is typing...".contentEquals(((TextView) chat.findViewById(R.id.workDetails)).getText());
                }
            });
        }
    }
}
