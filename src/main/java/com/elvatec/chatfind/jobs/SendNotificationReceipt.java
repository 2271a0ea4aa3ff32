/*
 * Reports one pushed notification as received to the notifications server, then marks its stored
 * row DELIVERED. onRun reads the logged-in user id from preferences, posts a one-element receipt
 * list synchronously, and throws on a refused reply so the job is retried. The row is written only
 * after the server accepts the receipt. When nobody is logged in, the job ends without a request
 * or a write.
 */
package com.elvatec.chatfind.jobs;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.postnotifications.UserDelivery;
import com.elvatec.chatfind.api.services.PostsNotificationService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.Collections;

/**
 * Job that tells the notifications server a pushed notification reached this phone, as
 * PendingNotificationMessagesService does for a batch, then marks its stored row delivered.
 */
public class SendNotificationReceipt extends Job {

    private final int RETRY_LIMIT = 10;

    private String originalMessageId;

    public SendNotificationReceipt(String originalMessageId) {
        // One shared group sends every notification receipt one at a time; persisted so pending
        // receipts outlive a restart.
        super(new Params(Priority.LOW).requireNetwork().persist().groupBy("notificationreceipts"));
        this.originalMessageId = originalMessageId;
    }

    /**
     * Nothing to prepare: requireNetwork alone keeps the job waiting until the device is online.
     */
    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        String loggedInUser = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // Returning normally counts as success, so the job is removed rather than retried, and the
        // row keeps its status.
        if (TextUtils.isEmpty(loggedInUser)) {
            // nobody to report for
            return;
        }
        // The time is taken when the job runs, so a receipt sent on its third run carries the time
        // of that run.
        UserDelivery receipt = new UserDelivery(System.currentTimeMillis(), originalMessageId, loggedInUser);
        // execute() blocks on the job thread; both a non-2xx reply (through the throw below) and a
        // network exception from execute rerun the job.
        if (!ApiEndpointClient.getInstance("notifications").create(PostsNotificationService.class)
                .postDeliveryReceiptsforPendingMessages(loggedInUser, Collections.singletonList(receipt))
                .execute().isSuccessful()) {
            throw new Exception("notifications: delivery receipt for " + originalMessageId + " refused");
        }

        ContentValues values = new ContentValues();
        values.put("postsnotificationtable_notificationdeliverystatus", "DELIVERED");
        // Matches rows by the notification message id; if none matches, nothing changes.
        ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI,
                values, "postsnotificationtable_notificationmessageid= ?", new String[]{originalMessageId});
    }

    @Override
    protected void onCancel() {
        // Only logs; the row is left with its earlier status.
        Log.e(ChatFindApplication.TAG, "notifications - SendNotificationReceipt failed for " + originalMessageId);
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
