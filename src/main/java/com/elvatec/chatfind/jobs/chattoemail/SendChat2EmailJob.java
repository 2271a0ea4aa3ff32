/*
 * Delivers one chat-to-email notification as an XMPP chat message addressed to the chat2mail
 * service account. When the job is added, it starts the XMPP connection service if there is no
 * authenticated connection. onRun builds the message with a "payload" extension that carries the
 * JSON body and sends it over the shared connection. A NotConnectedException is rethrown, so the
 * queue retries up to RETRY_LIMIT times. On cancel, the local chat message with this stanza id is
 * marked failed.
 */
package com.elvatec.chatfind.jobs.chattoemail;

import android.content.ContentValues;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.jobs.Priority;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class SendChat2EmailJob extends Job {

    private final int RETRY_LIMIT = 10;
    private String PROD_DOMAIN = "@xmpp.example";
    private String DEV_DOMAIN = "@xmpp.dev.example";

    private String mDomain = PROD_DOMAIN;

    /**
     * Used both as the outgoing stanza id and as the chatmessages_thirdpartyid key when the
     * delivery status is marked failed on cancel.
     */
    private String stanzaId;
    private String mMemberRecipientEmail;
    private String jsonbody;
    private String currentdtemilli;


    public SendChat2EmailJob(String jsonbody, String chatThreadId, String recipientEmail, String stanzaId, String currentdtemilli) {
        // Jobs for the same chat thread share a group, so the queue sends them one at a time.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(chatThreadId));

        this.stanzaId = stanzaId;
        this.jsonbody = jsonbody;
        this.mMemberRecipientEmail = recipientEmail;
        this.currentdtemilli = currentdtemilli;

    }


    @Override
    public void onAdded() {

        // onAdded only starts the connection service and does not wait for it; onRun may still
        // find no connection and then throw, which leads to a retry.
        XMPPTCPConnection connection = XmppConnection.getXMPPConnection();
        if ((connection == null) || (!connection.isConnected()) || (!connection.isAuthenticated())) {
            XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
        }

    }

    @Override
    public void onRun() throws Throwable {

        String recipient = "chat2mail".concat(this.mDomain);

        try {

            Message message = new Message(recipient, Message.Type.chat);
            message.setStanzaId(this.stanzaId);

            String subject = "Email Received";
            // For example, stanzaId "s1" gives the body "Email Received - s1".
            subject = subject.concat(" - ").concat(stanzaId);

            message.setBody(subject);
            // The subject field carries the currentdtemilli string.
            message.setSubject(currentdtemilli);

            //add the payload extension
            DefaultExtensionElement elem = new DefaultExtensionElement("payload", "cf:xmpp:chatfind/extensions");

            // This type value separates the message from the batch job's "sendtoemail" payload on
            // the same extension namespace.
            elem.setValue("type", "chat2emailnonusernotification/outgoing");
            elem.setValue("jsonpayload", this.jsonbody);

            message.addExtension(elem);
            // If getXMPPConnection() returns null, the NullPointerException is not caught here but
            // still leaves onRun, so the queue treats it like any other failure.
            XmppConnection.getXMPPConnection().sendStanza(message);
            Log.i("Chat 2 Email Sent to - ", recipient);

        } catch (SmackException.NotConnectedException e) {
            Log.d(ChatFindApplication.TAG, "xmpp: sending chat 2 email failed: " + e.getMessage());
            throw new Throwable("xmpp: sending chat 2 email failed: " + e.getMessage());
        }


    }

    @Override
    protected void onCancel() {
        Log.e(ChatFindApplication.TAG, "xmpp - SendChat2EmailJob failed");

        // The update runs on a new thread so the content resolver is not called on the thread that
        // invokes onCancel; it sets the delivery status of the row whose thirdpartyid equals
        // stanzaId.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //update the message status to failed
                ContentValues updateValues = new ContentValues();
                updateValues.put("chatmessages_deliverystatus", "failed");
                ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, updateValues, "chatmessages_thirdpartyid= ?", new String[]{SendChat2EmailJob.this.stanzaId});
            }
        }).start();

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        /*
        Retry until exceeds RETRY_LIMIT
         */
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }

}
