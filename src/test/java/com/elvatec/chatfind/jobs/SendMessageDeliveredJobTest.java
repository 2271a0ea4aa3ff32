/*
 * Checks that a chat message arriving by push, rather than over the XMPP connection, is
 * acknowledged to its sender. The peer first sends one message over the connection, and the test
 * waits until the conversation row records it. A push bundle for a second message then goes to
 * NotificationBuilder.build. The peer must receive a delivery receipt carrying the push's
 * message_id.
 */
package com.elvatec.chatfind.jobs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.notifications.NotificationBuilder;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SendMessageDeliveredJobTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aChatMessageThatArrivesByPushIsReportedDeliveredToItsSender() throws Exception {
        String anna = ChatPeer.signIn(device, "anna@example.com");
        try (ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            // a conversation with Bob
            final Message first = bob.send(anna, "Hi Anna");
            // Waits until the conversation's last message id equals the first stanza's id, so the
            // conversation exists before the push arrives.
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return first.getStanzaId().equals(ChatPeer.conversation(bob.id, "chatconversations_message_id"));
                }
            });

            // Bob's next message, as the push handler hands it over (ChatFindNotificationManager.showNotification)
            Bundle push = new Bundle();
            // The bundle keys are the ones build reads; "push-1" under message_id is the id the
            // receipt must carry back.
            push.putString("body", "Are you there?");
            push.putString("title", bob.name);
            push.putString("sender_full_name", bob.name);
            push.putString("message_id", "push-1");
            push.putString("sender_id", bob.id);
            push.putString("notificationType", "chat");
            NotificationBuilder.getInstance().build(RuntimeEnvironment.getApplication(), push, true);

            // The receipt is read from the stanza's DeliveryReceipt.NAMESPACE extension; its getId
            // is the acknowledged message id.
            Message receipt = bob.next("received");
            assertEquals("push-1", ((DeliveryReceipt) receipt.getExtension(DeliveryReceipt.NAMESPACE)).getId());
        }
    }
}
