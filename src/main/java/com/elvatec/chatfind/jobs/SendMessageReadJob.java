package com.elvatec.chatfind.jobs;

import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Job that tells the sender that their message has been read here:
 * &lt;read xmlns='cf:xmpp:read'&gt;&lt;message_id&gt;ID&lt;/message_id&gt;&lt;/read&gt;, which the
 * sender's app turns into chatmessages_recipreadstatus "delivered" and a read conversation.
 */
public class SendMessageReadJob extends Job {

    /**
     * Up to ten runs. After that the read receipt is dropped.
     */
    private final int RETRY_LIMIT = 10;

    private String remoteJid;
    private String senderId;
    private String thirdPartyMessageId;

    /**
     * remoteJid is the sender's address (id and domain), senderId their id and
     * thirdPartyMessageId the stanza id of the message read.
     */
    public SendMessageReadJob(String remoteJid, String senderId, String thirdPartyMessageId) {
        // Receipts to one sender go out in the order the messages were read.
        super(new Params(Priority.LOW).requireNetwork().persist().groupBy(senderId));
        this.remoteJid = remoteJid;
        this.senderId = senderId;
        this.thirdPartyMessageId = thirdPartyMessageId;
    }

    @Override
    public void onAdded() {
        // This only asks the connection service to start, without waiting for it.
        XMPPTCPConnection connection = XmppConnection.getXMPPConnection();
        if ((connection == null) || (!connection.isConnected()) || (!connection.isAuthenticated())) {
            XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
        }
    }

    @Override
    public void onRun() throws Throwable {
        XMPPTCPConnection connection = XmppConnection.getXMPPConnection();
        // Throwing makes the queue retry the job, up to the limit.
        if (connection == null || !connection.isAuthenticated()) {
            throw new Exception("xmpp: read receipt for " + thirdPartyMessageId + " not sent: not connected");
        }
        // remoteJid is used exactly as given, with no domain added, unlike the jobs that take a
        // bare user id.
        Message message = new Message(remoteJid, Message.Type.normal);
        DefaultExtensionElement read = new DefaultExtensionElement("read", "cf:xmpp:read");
        // The stanza id of the message read, which the sender matches against its own row.
        read.setValue("message_id", thirdPartyMessageId);
        message.addExtension(read);
        connection.sendStanza(message);
    }

    @Override
    protected void onCancel() {
        // Only logged. No row is marked and nothing is resent.
        Log.e(ChatFindApplication.TAG, "xmpp - SendMessageReadJob failed for " + thirdPartyMessageId);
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
