/*
 * Sends one XEP-0184 delivery receipt for a message that arrived by push. When the job is queued
 * it starts the connection service if needed. When it runs it addresses a normal-type message to
 * the sender, attaches a DeliveryReceipt naming the message id and sends it, throwing when there
 * is no authenticated connection. Each throw reruns the job up to ten runs, after which onCancel
 * only logs; no stored row is touched.
 */
package com.elvatec.chatfind.jobs;

import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * Job that tells the sender of a message that reached this phone by push that it was delivered:
 * an XEP-0184 &lt;received id='…'/&gt; receipt, which the sender's app turns into
 * chatmessages_recipdeliverystatus "delivered".
 */
public class SendMessageDeliveredJob extends Job {

    private final int RETRY_LIMIT = 10;

    private String chatUserId;
    private String thirdPartyMessageId;

    public SendMessageDeliveredJob(String chatUserId, String thirdPartyMessageId) {
        // Persisted, and grouped by chatUserId so receipts to one sender go out one at a time, in
        // queue order.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(chatUserId));
        this.chatUserId = chatUserId;
        this.thirdPartyMessageId = thirdPartyMessageId;
    }

    @Override
    public void onAdded() {
        XMPPTCPConnection connection = XmppConnection.getXMPPConnection();
        if ((connection == null) || (!connection.isConnected()) || (!connection.isAuthenticated())) {
            XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
        }
    }

    @Override
    public void onRun() throws Throwable {
        XMPPTCPConnection connection = XmppConnection.getXMPPConnection();
        if (connection == null || !connection.isAuthenticated()) {
            throw new Exception("xmpp: delivery receipt for " + thirdPartyMessageId + " not sent: not connected");
        }
        // The domain is appended only when the id has no '@'; for example "user42" becomes
        // "user42" + Constants.DOMAIN.
        String recipient = chatUserId.contains("@") ? chatUserId : chatUserId + Constants.DOMAIN;
        // The receipt has no body; the recipient reads it only from the extension.
        Message receipt = new Message(recipient, Message.Type.normal);
        receipt.addExtension(new DeliveryReceipt(thirdPartyMessageId));
        connection.sendStanza(receipt);
    }

    @Override
    protected void onCancel() {
        // Only logs; the receipt is dropped after the last run.
        Log.e(ChatFindApplication.TAG, "xmpp - SendMessageDeliveredJob failed for " + thirdPartyMessageId);
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }
}
