/*
 * Tests the full path of an image the peer sends. The peer's side uploads two objects to the
 * bucket with HTTP PUT, then sends a chat stanza whose file-transfer extension holds a JSON
 * payload naming both URLs. The test polls the content provider until the message row and the
 * conversation exist. Tapping the download button must then change the row's media transfer status
 * from "0" to "1" and leave both URLs answering 404. Tapping the image afterwards must open
 * PhotoViewerActivity.
 */
package com.elvatec.chatfind.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.PhotoViewerActivity;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** A chat image that the peer sends: shown, downloaded on a tap, then deleted from the bucket (DeleteImageJob) and opened. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMediaTaskTest {

    /**
     * Base URL for both uploads and both deletion checks; object keys are appended directly to it,
     * so the trailing slash must stay.
     */
    private static final String BUCKET = "http://chatfind-chat-images.s3.amazonaws.com/";

    /**
     * JUnit creates a new instance for each test method, so every test gets its own device.
     */
    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        // Runs before each test, so every test starts against a started and reset StubServer.
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aReceivedImageIsDownloadedOnATapThenDeletedFromTheBucket() throws Exception {
        String anna = ChatPeer.signIn(device, "anna@example.com");
        try (final ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            // Bob's app has uploaded the photo and its thumbnail
            put(BUCKET + "beach-large.jpg");
            // put() asserts a 200 reply, so the test stops here if either upload is refused.
            put(BUCKET + "beach.jpg");
            // A chat-type message addressed to the id that signIn returned, at the XMPP service
            // domain.
            final Message image = new Message(anna + "@elastic.service.example", Message.Type.chat);
            image.setBody("Image");
            DefaultExtensionElement payload = new DefaultExtensionElement("image", "cf:xmpp:filetransfer");
            // The thumbnail and image fields point at the two uploaded objects; the size "4"
            // equals the number of bytes put() uploads.
            payload.setValue("jsonpayload", "{\"caption\":\"\",\"size\":\"4\",\"thumbnail\":\"" + BUCKET + "beach.jpg\",\"image\":\""
                    + BUCKET + "beach-large.jpg\",\"mimetype\":\"image/jpeg\"}");
            image.addExtension(payload);
            bob.connection.sendStanza(image);
            // Status "0" before any tap, and the conversation's last message must read "Image",
            // the stanza body.
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "0".equals(ChatPeer.message(image.getStanzaId(), "chatmessages_mediatransferstatus"))
                            && "Image".equals(ChatPeer.conversation(bob.id, "chatconversations_message"));
                }
            });

            Activity chat = device.open(bob.chat());
            device.tap(chat.findViewById(R.id.button_image_download));
            // Polled as one condition: the status becomes "1", and both the full-size object and
            // the thumbnail must have been removed from the bucket.
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return "1".equals(ChatPeer.message(image.getStanzaId(), "chatmessages_mediatransferstatus"))
                            && status(BUCKET + "beach-large.jpg") == 404 && status(BUCKET + "beach.jpg") == 404;
                }
            });

            // the downloaded photo opens full screen
            assertTrue(device.tap(chat.findViewById(R.id.chat_message_image)) instanceof PhotoViewerActivity);
        }
    }

    /**
     * Uploads four fixed bytes with a public-read ACL header. try-with-resources closes the body
     * stream before getResponseCode sends the request and reads the reply. The test fails unless
     * the server answers 200.
     */
    private static void put(String url) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("x-amz-acl", "public-read");
        try (OutputStream out = put.getOutputStream()) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        assertEquals(200, put.getResponseCode());
    }

    /**
     * Returns the status of a plain GET, for example 404 once an object has been deleted.
     * getResponseCode reports 4xx as a number rather than throwing.
     */
    private static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }
}
