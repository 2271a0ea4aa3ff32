package com.elvatec.chatfind.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.ImageMessage;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.PicturePreviewActivity;
import com.elvatec.chatfind.xmpp.ChatPeer;
import com.google.gson.Gson;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SendImageJobTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aPhotoSentFromThePreviewIsUploadedAndReachesThePeer() throws Exception {
        ChatPeer.signIn(device, "anna@example.com");
        try (ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            device.open(bob.chat());
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);

            // the album picker's preview of the photo, over the chat, which comes back once it is sent
            Intent preview = new Intent(RuntimeEnvironment.getApplication(), PicturePreviewActivity.class)
                    .putExtra(PicturePreviewActivity.EXTRA_PHOTO_PATH, photo.getPath())
                    .putExtra(PicturePreviewActivity.EXTRA_PICTURE_SOURCE, PicturePreviewActivity.PICTURE_SOURCE.GALLERY.ordinal());
            device.tap(device.open(preview).findViewById(R.id.send_button));

            final Message got = bob.next("image");
            assertEquals("Image", got.getBody());
            ImageMessage image = new Gson().fromJson(((DefaultExtensionElement) got.getExtension("cf:xmpp:filetransfer")).getValue("jsonpayload"), ImageMessage.class);
            assertTrue(image.getImage(), image.getImage().endsWith("-large.jpg"));
            assertEquals(200, ((HttpURLConnection) new URL(image.getImage()).openConnection()).getResponseCode());
            assertEquals(200, ((HttpURLConnection) new URL(image.getThumbnail()).openConnection()).getResponseCode());
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "delivered".equals(ChatPeer.message(got.getStanzaId(), "chatmessages_deliverystatus"));
                }
            });
        }
    }
}
