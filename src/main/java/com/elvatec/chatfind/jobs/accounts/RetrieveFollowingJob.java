/*
 * Refreshes the logged-in user's "following" list and rewrites the whole local following table
 * from it. onRun calls the accounts API synchronously with execute() and passes the response
 * straight to an anonymous Callback's onResponse. That way all database work runs on the job's own
 * thread before onRun returns. After a full rewrite it posts a sticky FreshFollowingEvent and
 * records success in a preference flag. The flag is cleared when the rewrite throws.
 */
package com.elvatec.chatfind.jobs.accounts;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.FreshFollowingEvent;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.jobs.Priority;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrieveFollowingJob extends Job {

    /**
     * After five runs that end in an exception, the queue stops retrying and calls onCancel.
     */
    private final int RETRY_LIMIT = 5;


    private String mLoggedInUser;
    /**
     * While this stays true, the FOLLOWING_SAVED flag is not consulted and every run fetches from
     * the API.
     */
    private boolean forceUpdate = true;

    /**
     * Preference key that is set to true after a complete rewrite and to false when the rewrite
     * throws.
     */
    private String FOLLOWING_SAVED = "FOLLOWING_SAVED";

    public RetrieveFollowingJob(String loggedInUser) {
        // Jobs for the same logged-in user share a group, so the queue runs them one at a time.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(loggedInUser));
        this.mLoggedInUser = loggedInUser;

    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        try {

            // The request runs synchronously here; a network failure throws from execute() and
            // makes this job retry.
            if (!UserPreferences.getInstance().readFromPreferences(FOLLOWING_SAVED, false) || forceUpdate) {


                //get a retrofit instance and get followings
                final Call<List<Follow>> followingCall = ApiEndpointClient.getInstance("accounts").create(AccountsService.class).getfollowing(mLoggedInUser);
                // The Callback is only a holder for the response logic; its onResponse is called
                // directly with the result of execute(), not by Retrofit.
                new Callback<List<Follow>>() {
                    @Override
                    public void onResponse(Call<List<Follow>> call, Response<List<Follow>> response) {

                        // An unsuccessful response is dropped without logging; onRun then returns
                        // normally and the job is not rerun.
                        if (response.isSuccessful()) {

                            //rewrite the followings table
                            List<Follow> result = response.body();

                            //delete all existing following records
                            try {

                                // A null selection deletes every row in the following table, not
                                // only the rows of mLoggedInUser.
                                ChatFindApplication.getContext().getContentResolver().delete(ChatFindContentProvider.FOLLOWING_CONTENT_URI, null, null);

                                //insert retrieved followings into the db
                                for (Follow follow : result) {

                                    ContentValues insertValues = new ContentValues();
                                    insertValues.put("following_followingaccounttype", follow.getFollowedaccounttype());
                                    insertValues.put("following_documentid", follow.getDocumentId());
                                    insertValues.put("following_followingaccountavatar", follow.getFollowedaccountavatar());
                                    insertValues.put("following_followingaccountname", follow.getFollowedaccountname());
                                    insertValues.put("following_followingaccountid", follow.getFollowedaccountid());

                                    insertValues.put("following_createdtimestamp", follow.getCreatetimestamp());
                                    insertValues.put("following_useraccountavatar", follow.getUseraccountavatar());
                                    insertValues.put("following_useraccountname", follow.getUseraccountname());
                                    // Unlike the followers job, the account type is stored through
                                    // toString().
                                    insertValues.put("following_useraccounttype", follow.getUseraccounttype().toString());
                                    insertValues.put("following_userid", follow.getUserid());

                                    try {
                                        // Tags are stored as a JSON string; if serialization
                                        // throws, the column is omitted and the row is still
                                        // inserted.
                                        insertValues.put("following_followingaccounttags", new Gson().toJson(follow.getFollowedaccounttags()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        insertValues.put("following_useraccounttags", new Gson().toJson(follow.getUseraccounttags()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // insert returns the Uri of the new row, which is logged at
                                    // verbose level.
                                    Uri rowid = ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.FOLLOWING_CONTENT_URI, insertValues);
                                    Log.v("RetrieveFollowingJob", "rowid=" + rowid);
                                }

                                //notify any listeners
                                EventBus.getDefault().postSticky(new FreshFollowingEvent());
                                // The flag is set only after every insert and the event post
                                // succeed; because the event is sticky, subscribers that register
                                // later still receive the last one.
                                UserPreferences.getInstance().saveToPreferences(FOLLOWING_SAVED, true);

                            } catch (Exception e) {
                                // The exception is swallowed after the flag is cleared, so a
                                // failed rewrite does not make the job retry.
                                UserPreferences.getInstance().saveToPreferences(FOLLOWING_SAVED, false);
                            }

                        }

                    }

                    // Not called: network failures throw from execute() and the job retries.
                    @Override
                    public void onFailure(Call<List<Follow>> call, Throwable t) {

                    }


                }.onResponse(followingCall, followingCall.execute());


            }

        } catch (Exception e) {
            // Exceptions from execute() or from building the call are rethrown so that the queue
            // applies shouldReRunOnThrowable and retries.
            throw e;
        }
    }

    @Override
    protected void onCancel() {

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
