package com.elvatec.chatfind.jobs;

import android.content.ContentValues;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.AccountBlock;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.UserUnblockedEvent;
import com.google.gson.Gson;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Job that unblocks a contact the user writes to: asks the accounts server to unblock, stores
 * the blocked list it answers with and the contact's "active" status (as the chat screen's own
 * unblock does), then posts UserUnblockedEvent, on which the chat screen sends the message.
 */
public class UnblockUserJob extends Job {

    /**
     * Up to five runs. If all fail, no UserUnblockedEvent is posted, so the chat screen's pending
     * message is not sent.
     */
    private final int RETRY_LIMIT = 5;

    private String conversationId;
    private String recipientId;
    private String loggedInUserId;

    /**
     * The three ids are passed to the server and the stored rows exactly as given.
     */
    public UnblockUserJob(String conversationId, String recipientId, String loggedInUserId) {
        // Not persisted: the chat screen waiting for UserUnblockedEvent lives only as long as the app.
        super(new Params(Priority.HIGH).requireNetwork().groupBy(conversationId));
        this.conversationId = conversationId;
        this.recipientId = recipientId;
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        Response<List<AccountBlock>> response = ApiEndpointClient.getInstance("accounts").create(AccountsService.class)
                .toggleblockAccount(recipientId, loggedInUserId, "false").execute();
        if (!response.isSuccessful()) {
            // A refused request counts as a failed run and is retried.
            throw new Exception("accounts: unblocking " + recipientId + " refused: " + response.code());
        }

        // The reply lists every account the user still blocks; it replaces the stored list.
        ArrayList<String> blockedUserIds = new ArrayList<>();
        // A null body leaves the list empty, so "[]" is stored and the stored blocked list is
        // cleared.
        if (response.body() != null) {
            for (AccountBlock block : response.body()) {
                if (block.getAccountid() != null) {
                    blockedUserIds.add(block.getAccountid());
                }
            }
        }

        ContentValues profileValues = new ContentValues();
        // Stored as a JSON array of account ids, e.g. ["u1","u2"].
        profileValues.put("myprofile_blocked_users", new Gson().toJson(blockedUserIds));
        ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                profileValues, "myprofile_contact_id= ?", new String[]{loggedInUserId});

        ContentValues contactValues = new ContentValues();
        // The contact goes back to "active" whether or not the server's list still contains it.
        contactValues.put("accountstatus", "active");
        ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CONTACTLIST_CONTENT_URI,
                contactValues, "contactlist_username= ?", new String[]{recipientId});

        // Posted only after both updates, so listeners see the stored state already changed. The
        // event carries no ids.
        EventBus.getDefault().post(new UserUnblockedEvent());
    }

    @Override
    protected void onCancel() {
        Log.e(ChatFindApplication.TAG, "accounts - UnblockUserJob failed for " + recipientId);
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
