/*
 * Blocks the peer from the chat menu and waits until the profile's blocked-users column contains
 * the peer's id. It then types and sends a message, which must bring up an unblock prompt. After
 * the prompt is confirmed, the peer must receive the text and the column must read "[]".
 */
package com.elvatec.chatfind.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UnblockUserJobTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void writingToABlockedContactUnblocksThemThenSends() throws Exception {
        ChatPeer.signIn(device, "anna@example.com");
        try (final ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            Activity chat = device.open(bob.chat());
            // The menu item, then the confirmation dialog's button, each found by its text.
            device.tap("Block user");
            device.tap("BLOCK CONTACT");
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // contains is a substring check on the stored text, not a lookup in a parsed
                    // list.
                    return blockedUsers().contains(bob.id);
                }
            });

            device.type("edittext_message", "Sorry Bob");
            device.tap(chat.findViewById(R.id.sendButton));
            // Confirming the prompt lets the typed message go out, which the next line waits for.
            device.tap("UNBLOCK CONTACT");
            assertEquals("Sorry Bob", bob.next(null).getBody());
            // An empty blocked list is stored as the text "[]".
            assertEquals("[]", blockedUsers());
        }
    }

    /**
     * Reads the blocked-users text of the first profile row without checking what moveToFirst
     * returns, so it expects a profile row to exist. try-with-resources closes the cursor.
     */
    private static String blockedUsers() {
        try (Cursor c = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow("myprofile_blocked_users"));
        }
    }
}
