/*
 * Checks that an outgoing chat message stored with delivery status "pending" is sent again when
 * the app launches, and that its row then turns "delivered". The test signs Anna in and opens an
 * XMPP peer for Bob. It then writes the message row straight through the content provider,
 * relaunches the app and reads what Bob's peer receives.
 */
package com.elvatec.chatfind.services;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.elvatec.chatfind.ChatFindApplication;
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
public class UnsentMessagesIntentServiceTest {

    @Before
    public void servers() {
        StubServer.start();
        // Reset after start so each test begins from an empty server state.
        StubServer.reset();
    }

    @Test
    public void aMessageLeftPendingIsSentAgainWhenTheAppConnects() throws Exception {
        String anna = ChatPeer.signIn(new StartApp(), "anna@example.com");
        // The try-with-resources closes Bob's peer even when an assertion below fails.
        try (ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            // a message that the app stored but had no acknowledgement for when it stopped
            long sentAt = System.currentTimeMillis() - 60000;
            ContentValues values = new ContentValues();
            values.put("chatmessages_type", "chat");
            values.put("chatmessages_msg", "Sent while offline");
            values.put("chatmessages_read", "read");
            // This id comes back as the stanza id of the resent message, which is how the
            // assertions tie Bob's message to this row.
            values.put("chatmessages_thirdpartyid", "pending-1");
            values.put("chatmessages_username", bob.id);
            values.put("chatmessages_datemilli", String.valueOf(sentAt));
            values.put("chatmessages_deliverystatus", "pending");
            values.put("chatmessages_chatfindusername", anna);
            values.put("chatmessages_direction", "outgoing");
            // Written before the relaunch, so the row is already in storage when the app starts.
            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);

            // the app starts again in a new process
            new StartApp().launch();

            Message got = bob.next(null);
            assertEquals("pending-1", got.getStanzaId());
            // The subject check below uses integer division: a sentAt of 125999 ms must arrive as
            // "125".
            assertEquals("Sent while offline", got.getBody());
            // in seconds, as the chat screen sends it
            assertEquals(String.valueOf(sentAt / 1000L), got.getSubject());
            // The status changes only after delivery is acknowledged, so it is polled rather than
            // read once right after Bob receives the message.
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "delivered".equals(ChatPeer.message("pending-1", "chatmessages_deliverystatus"));
                }
            });
        }
    }
}
