/*
 * Sends one outgoing image message over XMPP from the job queue. onAdded starts the connection
 * service when no authenticated connection exists. onRun takes the image JSON it was given, or
 * rebuilds it from the stored row, and sends a chat stanza under the row's stanza id; it throws
 * when there is no payload or no connection. Every throw reruns the job, and once the retry limit
 * is reached onCancel marks the rows with that stanza id failed.
 */
package com.elvatec.chatfind.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.models.ImageMessage;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Job that sends an uploaded chat image: a chat message whose body is "Image", carrying the image
 * JSON (caption, size, thumbnail and image URLs, MIME type) in an
 * &lt;image xmlns='cf:xmpp:filetransfer'&gt;&lt;jsonpayload/&gt; extension, under the stanza id
 * the row is stored with. Once retries run out the row is marked failed.
 */
public class SendImageJob extends Job {

    /**
     * Up to ten runs in all; shouldReRunOnThrowable never stops early, so this limit alone decides
     * when onCancel is reached.
     */
    private final int RETRY_LIMIT = 10;

    private String stanzaId;
    private String from;
    private String to;
    private String body;
    private String timestamp;
    private String threadId;
    private String jsonImagePayload;

    /**
     * An empty jsonImagePayload (a resend) is rebuilt from the media columns of the stored row.
     */
    public SendImageJob(String stanzaId, String from, String to, String body, String timestamp, String threadId, String jsonImagePayload) {
        // Persisted so a queued image outlives an app restart; grouping by threadId runs one job
        // of a conversation at a time, in queue order, alongside the text jobs grouped the same
        // way.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(threadId));
        this.stanzaId = stanzaId;
        this.from = from;
        this.to = to;
        this.body = body;
        this.timestamp = timestamp;
        this.threadId = threadId;
        this.jsonImagePayload = jsonImagePayload;
    }

    @Override
    public void onAdded() {
        // Only wakes the service; onRun checks the connection again, because the service may still
        // be connecting when the job runs.
        XMPPTCPConnection connection = XmppConnection.getXMPPConnection();
        if ((connection == null) || (!connection.isConnected()) || (!connection.isAuthenticated())) {
            XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
        }
    }

    @Override
    public void onRun() throws Throwable {
        // TextUtils.isEmpty treats null and "" alike, so either one sends the job to the stored
        // row for its media columns.
        String payload = TextUtils.isEmpty(jsonImagePayload) ? payloadFromStoredMessage() : jsonImagePayload;
        if (TextUtils.isEmpty(payload)) {
            // Throwing keeps the job queued and retried. If the row still has no uploaded image
            // URL after the last run, onCancel marks it failed.
            throw new Exception("images: no uploaded image for message " + stanzaId);
        }

        XMPPTCPConnection connection = XmppConnection.getXMPPConnection();
        // Only authentication is tested here; a null or unauthenticated connection throws, and the
        // queue retries the job later.
        if (connection == null || !connection.isAuthenticated()) {
            throw new Exception("xmpp: sending image " + stanzaId + " failed: not connected");
        }

        // For example, "user42" becomes "user42" + Constants.DOMAIN, while a value that already
        // holds '@' is used unchanged.
        String recipient = to.contains("@") ? to : to + Constants.DOMAIN;
        Message message = new Message(recipient, Message.Type.chat);
        // Reuses the row's id, the same value onCancel matches against chatmessages_thirdpartyid,
        // so this stanza and the stored row share one id.
        message.setStanzaId(stanzaId);
        message.setFrom(from);
        message.setThread(threadId);
        // The timestamp is carried in the subject field.
        message.setSubject(timestamp);
        message.setBody(body);

        DefaultExtensionElement image = new DefaultExtensionElement("image", "cf:xmpp:filetransfer");
        // The JSON becomes the text of a <jsonpayload> child inside the <image> element.
        image.setValue("jsonpayload", payload);
        message.addExtension(image);

        connection.sendStanza(message);
        Log.d(ChatFindApplication.TAG, "images: image message sent to " + recipient);
    }

    /**
     * The image JSON of the stored outgoing row, or null when its image has not been uploaded.
     */
    private String payloadFromStoredMessage() {
        // A null projection returns every column; the row is found by its stanza id.
        Cursor c = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                null, "chatmessages_thirdpartyid= ?", new String[]{stanzaId}, null);
        if (c == null) {
            return null;
        }
        try {
            // With no stored row the result is null, and onRun throws and retries.
            if (!c.moveToFirst()) {
                return null;
            }
            String mediaUrl = c.getString(c.getColumnIndexOrThrow("chatmessages_mediaremoteurl"));
            if (TextUtils.isEmpty(mediaUrl)) {
                return null;
            }
            // The caption is rebuilt as empty; the other four arguments come from the row's size,
            // thumbnail URL, image URL and MIME type columns, in that order.
            return new Gson().toJson(new ImageMessage("",
                    c.getString(c.getColumnIndexOrThrow("chatmessages_mediasize")),
                    c.getString(c.getColumnIndexOrThrow("chatmessages_mediathumbnailremoteurl")),
                    mediaUrl,
                    c.getString(c.getColumnIndexOrThrow("chatmessages_mediatype"))));
        } finally {
            // Runs on every exit, including an exception from getColumnIndexOrThrow when a column
            // is absent.
            c.close();
        }
    }

    @Override
    protected void onCancel() {
        Log.e(ChatFindApplication.TAG, "xmpp - SendImageJob failed");
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues updateValues = new ContentValues();
                // Updates every row carrying this stanza id; if none matches, nothing changes.
                updateValues.put("chatmessages_deliverystatus", "failed");
                ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, updateValues, "chatmessages_thirdpartyid= ?", new String[]{stanzaId});
            }
        }).start();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable asks for a rerun, whatever runCount is.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }
}
