package com.elvatec.chatfind.jobs;

import android.content.ContentValues;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.elvatec.chatfind.xmpp.XmppMessages;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Job that sends a stored outgoing chat message as an XMPP chat message, keeping the stanza id the
 * row is stored under (chatmessages_thirdpartyid). The server's "acknowledged" stanza later marks
 * the row delivered; once retries run out the row is marked failed.
 */
public class SendMessageJob extends Job {

    /**
     * Up to ten runs before onCancel marks the row failed.
     */
    private final int RETRY_LIMIT = 10;

    private String stanzaId;
    private String from;
    private String to;
    private String body;
    private String timestamp;
    private String threadId;

    /**
     * to is the recipient's user id (the domain is added when missing) and threadId the chat thread;
     * the timestamp travels as the message subject.
     */
    public SendMessageJob(String stanzaId, String from, String to, String body, String timestamp, String threadId) {
        // Grouping by chat thread keeps the messages of one conversation in order.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(threadId));
        this.stanzaId = stanzaId;
        this.from = from;
        this.to = to;
        this.body = body;
        this.timestamp = timestamp;
        this.threadId = threadId;
    }

    @Override
    public void onAdded() {
        // This only asks the connection service to start and does not wait. The run itself waits
        // for network and retries.
        XMPPTCPConnection connection = XmppConnection.getXMPPConnection();
        if ((connection == null) || (!connection.isConnected()) || (!connection.isAuthenticated())) {
            XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
        }
    }

    @Override
    public void onRun() throws Throwable {
        // A bare user id gets Constants.DOMAIN appended. An address with "@" is used unchanged.
        String recipient = to.contains("@") ? to : to + Constants.DOMAIN;
        // A false return counts as a failed run, so the message is retried with the same stanza
        // id.
        if (!XmppMessages.sendMessage(stanzaId, recipient, from, threadId, body, timestamp)) {
            throw new Exception("xmpp: sending message " + stanzaId + " failed: not connected");
        }
        Log.d(ChatFindApplication.TAG, "xmpp: message sent to " + recipient);
    }

    @Override
    protected void onCancel() {
        Log.e(ChatFindApplication.TAG, "xmpp - SendMessageJob failed");
        // The update runs on a new thread, off the thread calling onCancel. It marks every row
        // with this stanza id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues updateValues = new ContentValues();
                updateValues.put("chatmessages_deliverystatus", "failed");
                ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, updateValues, "chatmessages_thirdpartyid= ?", new String[]{stanzaId});
            }
        }).start();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable is retried. Only when the limit is reached does onCancel run.
        return RetryConstraint.RETRY;
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }
}
