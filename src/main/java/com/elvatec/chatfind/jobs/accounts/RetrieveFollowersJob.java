/*
 * Rewrites the locally stored followers of one user from the accounts API. onRun asks Retrofit for
 * the followers list asynchronously, so the work continues in the callback after onRun has
 * returned. A successful response deletes that user's rows for the given account type and inserts
 * one row per Follow through the content provider. It then posts a FreshFollowersEvent. The job
 * queue persists the job, runs it only with network and retries it when onRun throws.
 */
package com.elvatec.chatfind.jobs.accounts;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.exceptions.AWSApiError;
import com.elvatec.chatfind.api.exceptions.AWSApiErrorUtils;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.FreshFollowersEvent;
import com.elvatec.chatfind.jobs.Priority;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrieveFollowersJob extends Job {

    /**
     * Caps the runs of this job; because shouldReRunOnThrowable always returns RETRY, a job that
     * keeps throwing runs up to 10 times and then onCancel is called.
     */
    private final int RETRY_LIMIT = 10;

    private String userid;
    private String accounttype;


    public RetrieveFollowersJob(String userid, String useraccounttype) {
        // Persisted jobs are stored with their userid and accounttype fields; grouping by userid
        // makes the queue run follower refreshes for the same user one at a time.
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(userid));
        this.userid = userid;
        this.accounttype = useraccounttype;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {

        // The request is enqueued, so onRun returns as soon as it is queued; only exceptions from
        // building or enqueuing the call reach the catch below and lead to a retry.
        try {

            //get a retrofit instance and get followers
            ApiEndpointClient.getInstance("accounts").create(AccountsService.class).getfollowers(accounttype, userid).enqueue(new Callback<List<Follow>>() {
                @Override
                public void onResponse(Call<List<Follow>> call, Response<List<Follow>> response) {

                    // Non-2xx responses go to the else branch, which only logs and leaves the
                    // table untouched.
                    if (response.isSuccessful()) {
                        Log.d("### Success:", response.toString());
                        //rewrite the followers table
                        List<Follow> result = response.body();

                        // Any exception from the delete, the inserts or the event post is printed
                        // and swallowed, and then no FreshFollowersEvent is posted.
                        try {

                            //delete existing table records for this user
                            ChatFindApplication.getContext().getContentResolver().delete(ChatFindContentProvider.FOLLOWERS_CONTENT_URI, "followers_userid= ? and followers_useraccounttype= ?", new String[]{RetrieveFollowersJob.this.userid, RetrieveFollowersJob.this.accounttype});

                            //insert retrieved followers into the db
                            for (Follow follow : result) {
                                ContentValues insertValues = new ContentValues();
                                // Each Follow's "followed account" fields fill the
                                // followers_follower* columns.
                                insertValues.put("followers_followeraccounttype", follow.getFollowedaccounttype());

                                try {
                                    // Tags are stored as a JSON string; if serialization throws,
                                    // that column is left out of the row and the insert still
                                    // happens.
                                    insertValues.put("followers_followeraccounttags", new Gson().toJson(follow.getFollowedaccounttags()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                insertValues.put("followers_documentid", follow.getDocumentId());
                                insertValues.put("followers_followeraccountavatar", follow.getFollowedaccountavatar());
                                insertValues.put("followers_followeraccountname", follow.getFollowedaccountname());
                                insertValues.put("followers_followeraccountid", follow.getFollowedaccountid());

                                insertValues.put("followers_createdtimestamp", follow.getCreatetimestamp());
                                // The account type is stored as the string from name(); if
                                // getUseraccounttype() is null this throws and the outer catch
                                // ends the rewrite.
                                insertValues.put("followers_useraccounttype", follow.getUseraccounttype().name());
                                // The row's userid comes from the response record, while the
                                // delete above used this job's userid.
                                insertValues.put("followers_userid", follow.getUserid());

                                ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.FOLLOWERS_CONTENT_URI, insertValues);
                            }


                            //notify listeners that the followers were refreshed
                            EventBus.getDefault().post(new FreshFollowersEvent(RetrieveFollowersJob.this.accounttype, RetrieveFollowersJob.this.userid));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        Log.d("### Error:", response.toString());
                        // The parsed error or its list can be null, so both are checked before the
                        // messages are logged.
                        AWSApiError apiError = AWSApiErrorUtils.parseError(response);
                        if (apiError != null && apiError.getErrors() != null) {
                            for (String errorMessage : apiError.getErrors()) {
                                Log.d(ChatFindApplication.TAG, "RetrieveFollowersJob: error: - " + errorMessage);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Follow>> call, Throwable t) {
                    // Transport failures arrive here after onRun has already returned, so they are
                    // only logged and nothing is rerun.
                    Log.d(ChatFindApplication.TAG, "RetrieveFollowersJob: onFailure - " + t.getLocalizedMessage());
                }


            });


        } catch (Exception e) {
            Log.d(ChatFindApplication.TAG, "RetrieveFollowersJob failed: " + e.getMessage());
            // Rethrowing as a Throwable hands the failure to the queue, which calls
            // shouldReRunOnThrowable and reruns the job.
            throw new Throwable("RetrieveFollowersJob failed: " + e.getMessage());
        }


    }

    @Override
    protected void onCancel() {
        // The queue calls this once the job is cancelled, including after the retry limit is
        // reached; it only logs.
        Log.e(ChatFindApplication.TAG, "RetrieveFollowersJob failed");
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
