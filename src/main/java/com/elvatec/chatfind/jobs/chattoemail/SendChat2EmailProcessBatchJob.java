/*
 * Sends a batch "sendtoemail" request to the chat2mail XMPP account, with the JSON body carried in
 * a payload extension. As in the single chat-to-email job, onAdded starts the XMPP connection
 * service when there is no authenticated connection. onRun sends one stanza whose id is the batch
 * id, and retries whenever sending throws. Cancelling only logs.
 */
package com.elvatec.chatfind.jobs.chattoemail;

import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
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

public class SendChat2EmailProcessBatchJob extends Job {

    private final int RETRY_LIMIT = 10;
    private String PROD_DOMAIN = "@xmpp.example";
    private String DEV_DOMAIN = "@xmpp.dev.example";

    private String mDomain = PROD_DOMAIN;
    private String stanzaId;
    private String jsonbody;
    private String mMemberRecipientId;


    public SendChat2EmailProcessBatchJob(String jsonbody, String messageId, String batchid) {
        // The group key is the JSON body itself, so only jobs with an identical payload are forced
        // to run one at a time.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(jsonbody));

        // The batch id becomes the outgoing stanza id.
        this.stanzaId = batchid;
        this.jsonbody = jsonbody;
        this.mMemberRecipientId = messageId;

    }


    @Override
    public void onAdded() {

        XMPPTCPConnection connection = XmppConnection.getXMPPConnection();
        // This starts the connection service without waiting for it; a connection that is still
        // missing when onRun runs makes the send throw and the job retry.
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

            //add the payload extension
            DefaultExtensionElement elem = new DefaultExtensionElement("payload", "cf:xmpp:chatfind/extensions");

            // The message has no body or subject; the request is carried only by this type and the
            // jsonpayload value.
            elem.setValue("type", "chat2emailnonusernotification/sendtoemail");
            elem.setValue("jsonpayload", this.jsonbody);

            message.addExtension(elem);
            // A null connection here throws outside the NotConnectedException catch, and the queue
            // still retries it.
            XmppConnection.getXMPPConnection().sendStanza(message);
            Log.i("Chat 2 Email Sent to - ", recipient);

        } catch (SmackException.NotConnectedException e) {
            Log.d(ChatFindApplication.TAG, "xmpp: sending chat 2 email process batch failed: " + e.getMessage());
            // Rethrowing lets shouldReRunOnThrowable return RETRY until the limit of 10 runs is
            // reached.
            throw new Throwable("xmpp: sending chat 2 email process batch failed: " + e.getMessage());
        }


    }

    @Override
    protected void onCancel() {
        // Unlike SendChat2EmailJob, cancelling this job does not change any local database row.
        Log.e(ChatFindApplication.TAG, "xmpp - SendChat2EmailProcessBatchJob failed");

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
