/*
 * Follows a chat with a phone contact who has only an e-mail address. The message is sent from the
 * contact's chat, and leaving the chat writes the conversation as a mail into the maildir's new
 * directory. A reply file placed in its incoming directory must come back as a chat message from
 * that address. The text includes System.nanoTime(), so mailWith and messageWith pick out this
 * run's mail and row among any left earlier. Finally the chats tab must reopen the conversation
 * with the e-mail message type and show the reply.
 */
package com.elvatec.chatfind.jobs.chattoemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.Prosody;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Chat to an e-mail address, through the chat2mail bot of the XMPP stand-in and its maildir. */
@RunWith(RobolectricTestRunner.class)
public class SendChat2EmailJobTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void messagesToAnAddressGoOutAsOneMailAndTheReplyComesBackIntoTheChat() throws Exception {
        final String anna = ChatPeer.signIn(device, "anna@example.com");
        final String text = "Hello Joe " + System.nanoTime();
        // a phone contact with an e-mail address, from the contacts tab
        device.addContact("Joe Bloggs", "joe@mail.example", null);
        device.launch();
        device.tap("CONTACTS");
        Activity chat = device.tap("Joe Bloggs");
        device.type("edittext_message", text);
        device.tap(chat.findViewById(R.id.sendButton));
        // The server's acknowledgement of the message is awaited before the chat is left.
        ChatPeer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "delivered".equals(ChatPeer.messageWith(text, "chatmessages_deliverystatus"));
            }
        });

        // leaving the chat sends the conversation
        device.back();
        // Polled together: a mail with the text must appear, and the row's recipient delivery
        // status must become "delivered".
        ChatPeer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mailWith(text) != null && "delivered".equals(ChatPeer.messageWith(text, "chatmessages_recipdeliverystatus"));
            }
        });
        String mail = mailWith(text);
        // The whole mail is the failure message; the From address embeds the signed-in id after
        // "chat2mail+".
        assertTrue(mail, mail.contains("To: Joe Bloggs <joe@mail.example>") && mail.contains("From: Anna Smith <chat2mail+" + anna + "@xmpp.example>"));

        // The reply is written under a temporary name and then renamed into incoming/, so it
        // appears there complete. Its new name, from nanoTime, does not repeat between runs.
        File reply = new File(Prosody.MAILDIR, "reply.tmp");
        Files.write(reply.toPath(), ("From: Joe Bloggs <joe@mail.example>\nTo: chat2mail+" + anna + "@xmpp.example\n"
                + "Subject: Re\n\nThanks Anna\n").getBytes(StandardCharsets.UTF_8));
        assertTrue(reply.renameTo(new File(Prosody.MAILDIR, "incoming/" + System.nanoTime())));
        ChatPeer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reply's row is stored with the sender's e-mail address as its username.
                return "joe@mail.example".equals(ChatPeer.messageWith("Thanks Anna", "chatmessages_username"));
            }
        });

        // the chats tab opens the conversation again as an e-mail chat
        Activity again = device.tap("Joe Bloggs");
        // The message_type extra holds the enum's ordinal; the -1 default makes a missing extra
        // fail the check.
        assertEquals(Constants.MESSAGE_TYPE.EMAIL.ordinal(), again.getIntent().getIntExtra("message_type", -1));
        assertTrue(StartApp.texts(again.getWindow().getDecorView()).contains("Thanks Anna"));
    }

    /**
     * Returns the first file in new/ whose text contains the given text, or null when none does;
     * the poll above reads null as "not yet". listFiles returns null for a missing directory,
     * which counts as empty.
     */
    private static String mailWith(String text) throws Exception {
        File[] sent = new File(Prosody.MAILDIR, "new").listFiles();
        for (File f : sent == null ? new File[0] : sent) {
            String mail = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (mail.contains(text)) return mail;
        }
        return null;
    }
}
