/*
 * Looks up a contact's account by id. When the account comes back, it turns it into a ChatContact
 * and hands it, with the pushed message Bundle, to the notification builder. The job is high
 * priority and waits for network, but it is neither persisted nor grouped. onRun only starts the
 * request with enqueue and returns, so the save happens later in the response callback.
 */
package com.elvatec.chatfind.jobs;

import android.os.Bundle;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.notifications.NotificationBuilder;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchContactProfileForNotificationJob extends Job {

    private final String contactId;
    private final Bundle message;

    public FetchContactProfileForNotificationJob(String contactId, Bundle message) {
        super(new Params(Priority.HIGH)
                .requireNetwork());
        this.contactId = contactId;
        this.message = message;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Log.d("### " + ChatFindApplication.TAG, "Fetch profile for: " + contactId);

        AccountsService service = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        // enqueue returns at once, so a failed request goes to onFailure, which only logs. It is
        // not thrown from onRun, where the retry rule below would see it.
        final Call<UserAccount> userAccountCall = service.getUserAccount(contactId);
        userAccountCall.enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                Log.d("### " + ChatFindApplication.TAG, "Fetch profile: success");

                UserAccount userAccount = response.body();
                // A response without a body, such as one with a non-success HTTP status, leaves
                // the message unsaved and raises nothing.
                if (userAccount != null) {
                    // Fields the account does not supply are filled with fixed values, "0" and an
                    // empty string. The blocked ids array is copied into a list.
                    ChatContact contact = new ChatContact(userAccount.getDocumentid(), String.valueOf(userAccount.getCreatetimestamp()),
                            userAccount.getFacebookid(), userAccount.getAvatar(), userAccount.getFirstname(), userAccount.getSurname(),
                            userAccount.getEmail(), userAccount.getE164phone(), userAccount.getPersonaltags(), "0",
                            String.valueOf(userAccount.getUpdatetimestamp()), "", new ArrayList(Arrays.asList(userAccount.getBlocked())));
                    NotificationBuilder.getInstance().saveMessageNotification(contact, message);
                }
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                Log.d("### " + ChatFindApplication.TAG, "Fetch profile: error");
            }
        });
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Retries cover only throwables raised in onRun itself, such as while building the service
        // or the call.
        return RetryConstraint.RETRY;
    }
}
