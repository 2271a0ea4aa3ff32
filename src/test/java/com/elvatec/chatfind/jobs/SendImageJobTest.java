/*
 * Sends a photo picked inside the chat and follows it to the peer. A green 64×48 bitmap is put
 * into the media store, and the camera button, the "AllPhotos" album, the first grid cell and the
 * send button are tapped in that order. The peer then waits for the next image stanza. The test
 * checks its body and file-transfer JSON, requires both uploaded URLs to answer 200, and polls
 * until the local row's delivery status is "delivered".
 */
package com.elvatec.chatfind.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.ImageMessage;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.ChatPeer;
import com.google.gson.Gson;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SendImageJobTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void aPhotoPickedFromTheGalleryInTheChatIsUploadedAndReachesThePeer() throws Exception {
        ChatPeer.signIn(device, "anna@example.com");
        try (ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.GREEN);
            // Putting the bitmap in MediaStore gives the album picker a photo, so the grid has a
            // first cell to tap.
            MediaStore.Images.Media.insertImage(RuntimeEnvironment.getApplication().getContentResolver(), photo, "Park", null);

            // the chat's camera button opens the album picker; the photo goes to the preview, then is sent
            device.tap(device.open(bob.chat()).findViewById(R.id.cameraButton));
            // Each tap acts on whichever activity is on top, so these steps depend on the order of
            // the screens they open.
            device.tap("AllPhotos");
            device.tap(((RecyclerView) device.top().findViewById(R.id.photo_grid)).getChildAt(0));
            device.tap(device.top().findViewById(R.id.send_button));

            final Message got = bob.next("image");
            assertEquals("Image", got.getBody());
            // The JSON in the cf:xmpp:filetransfer extension is parsed into ImageMessage to read
            // the uploaded URLs.
            ImageMessage image = new Gson().fromJson(((DefaultExtensionElement) got.getExtension("cf:xmpp:filetransfer")).getValue("jsonpayload"), ImageMessage.class);
            // The URL itself is the failure message; the full-size upload must sit under a key
            // ending in "-large.jpg".
            assertTrue(image.getImage(), image.getImage().endsWith("-large.jpg"));
            // Both objects must already exist by the time the peer has the message.
            assertEquals(200, ((HttpURLConnection) new URL(image.getImage()).openConnection()).getResponseCode());
            assertEquals(200, ((HttpURLConnection) new URL(image.getThumbnail()).openConnection()).getResponseCode());
            // The delivery status is written asynchronously, so it is polled rather than asserted
            // once.
            ChatPeer.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "delivered".equals(ChatPeer.message(got.getStanzaId(), "chatmessages_deliverystatus"));
                }
            });
        }
    }
}
