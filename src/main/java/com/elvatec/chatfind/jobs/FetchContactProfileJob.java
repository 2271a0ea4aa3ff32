/*
 * Fetches a contact's account and stores an incoming XMPP message against it, as a chat message or
 * an image message depending on the message type. The constructor picks which account id to look
 * up. The job waits for network and is grouped by the separator value, so jobs sharing that value
 * run in order. onRun executes the request on the job's thread and passes the result straight to
 * the callback's onResponse, so the save finishes before onRun returns.
 */
package com.elvatec.chatfind.jobs;

import android.text.TextUtils;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.xmpp.XmppMessages;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.packet.Message;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchContactProfileJob extends Job {
    private String contactId;
    private String mfullname;
    private Message message;
    private String timeStamp;
    private String messageType;

    public FetchContactProfileJob(String namedPostSeperator, Message message, String timeStamp, String fallbackcontactid, String fullName, String messageType) {
        super(new Params(Priority.HIGH).
                requireNetwork().groupBy(namedPostSeperator));
        // A non-empty fallback id wins. With separator "post1" and an empty fallback, "post1" is
        // looked up; with fallback "user9", "user9" is looked up, while the group stays "post1".
        if (TextUtils.isEmpty(fallbackcontactid)) {
            contactId = namedPostSeperator;
        } else {
            contactId = fallbackcontactid;
        }
        mfullname = fullName;
        this.message = message;
        this.timeStamp = timeStamp;
        this.messageType = messageType;
        Log.d("### " + ChatFindApplication.TAG, "FetchContactProfileJob: " + contactId);
    }

    @Override
    public void onAdded() {
        Log.d("### " + ChatFindApplication.TAG, "FetchContactProfileJob: onAdded");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d("### " + ChatFindApplication.TAG, "FetchContactProfileJob: onRun");

        AccountsService service = ApiEndpointClient.
                getInstance("accounts").create(AccountsService.class);
        final Call<UserAccount> userAccountCall = service.getUserAccount(contactId);
        // Synchronous: a network failure is thrown from onRun, so the job is retried.
        Callback<UserAccount> callback = new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {

                UserAccount userAccount = response.body();

                // When the body is null, for instance on a non-success status, nothing is saved
                // and no exception is thrown, so the job completes without a retry.
                if (userAccount != null) {
                    ChatContact contact = new ChatContact(userAccount.getDocumentid(), String.valueOf(userAccount.getCreatetimestamp()),
                            userAccount.getFacebookid(), userAccount.getAvatar(), userAccount.getFirstname(), userAccount.getSurname(),
                            userAccount.getEmail(), userAccount.getE164phone(), userAccount.getPersonaltags(), "0",
                            String.valueOf(userAccount.getUpdatetimestamp()), "", new ArrayList(Arrays.asList(userAccount.getBlocked())));
                    // Any type other than exactly "chat" is treated as an image message.
                    if (messageType.equals("chat")) {
                        // Only the chat path also receives the looked-up id and the full name
                        // given to the constructor.
                        XmppMessages.saveChatToChatMessage(contact, message, timeStamp, contactId, mfullname);
                    } else {
                        XmppMessages.saveImageMessage(contact, message, timeStamp);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                Log.d("### " + ChatFindApplication.TAG, "Fetch profile: error");
                // job failed and we'll leave it here
            }
        };
        // Because the callback is called directly, onResponse runs on this job thread. execute
        // throws on a network failure before onResponse is reached.
        callback.onResponse(userAccountCall, userAccountCall.execute());

    }

    @Override
    protected void onCancel() {
        Log.d("### " + ChatFindApplication.TAG, "FetchContactProfileJob: onCancel");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        Log.d("### " + ChatFindApplication.TAG, "FetchContactProfileJob: shouldReRunOnThrowable");
        // Retries apply to exceptions thrown from onRun, including network failures of the request.
        return RetryConstraint.RETRY;
    }
}
