/*
 * Makes sure the signed-in user's own profile exists in the local my-profile table. onRun looks
 * for a row whose id matches the stored user id. Only when none is found does it request the
 * account from the accounts service and, when the response arrives, insert one row built from it.
 * The job is high priority, needs network and is persisted.
 */
package com.elvatec.chatfind.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchUserProfileDetailsJob extends Job {

    private final String TAG = FetchUserProfileDetailsJob.class.getSimpleName();

    public FetchUserProfileDetailsJob() {
        super(new Params(Priority.HIGH).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // The id is read once and kept final, so the same value serves both the local lookup and
        // the remote request.
        final String myid = UserPreferences.getInstance().readFromPreferences("user_id", "");


        String[] project = {"myprofile_contact_id"};
        String selection = "myprofile_contact_id =?";
        String[] selectionArgs = new String[]{myid};
        Cursor queryContact = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, project, selection, selectionArgs, null);

        // A null cursor is treated like an empty result, so the profile is fetched in both cases.
        // When a row exists, the job does nothing more.
        if (queryContact == null || queryContact.getCount() == 0) {
                //the profile does not exist as a contact

                AccountsService service = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);

                Call<UserAccount> getMyProfile = service.getUserAccount(myid);

                // The request is enqueued, so the insert happens after onRun has returned. A
                // failed request is only logged in onFailure.
                getMyProfile.enqueue(new Callback<UserAccount>() {
                    @Override
                    public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                        if (response.body() != null) {
                            UserAccount userAccount = response.body();

                            String[] userBlocked = userAccount.getBlocked();
                            // Blocked users are stored as Gson JSON, for example ["a","b"]. Tags
                            // and pins below use Arrays.toString instead, which gives [a, b]
                            // without quotes.
                            String blockedUsers = new Gson().toJson(userBlocked);

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("myprofile_contact_id", userAccount.getDocumentid());
                            contentValues.put("myprofile_email", userAccount.getEmail());
                            contentValues.put("myprofile_first_name", userAccount.getFirstname());
                            contentValues.put("myprofile_last_name", userAccount.getSurname());
                            contentValues.put("myprofile_profile_img", userAccount.getAvatar());
                            // Position and company have no source in the account and are stored
                            // empty; hidden is stored as "0".
                            contentValues.put("myprofile_position", "");
                            // For tags {"x","y"} this stores the text "[x, y]"; a null array
                            // stores "null".
                            contentValues.put("myprofile_tags", Arrays.toString(userAccount.getPersonaltags()));
                            contentValues.put("myprofile_hidden", "0");
                            contentValues.put("myprofile_company", "");
                            contentValues.put("myprofile_latitude", userAccount.getLatitude());
                            contentValues.put("myprofile_longitude", userAccount.getLongitude());
                            contentValues.put("myprofile_city_name", userAccount.getCity());
                            contentValues.put("myprofile_country_name", userAccount.getCountry());
                            contentValues.put("myprofile_allowed_pins", userAccount.getAllowedpins());
                            contentValues.put("myprofile_pins", Arrays.toString(userAccount.getPins()));
                            contentValues.put("myprofile_blocked_users", blockedUsers);


                            //Inserting My Profile user details in my profile table
                            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.MYPROFILE_CONTENT_URI, contentValues);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserAccount> call, Throwable t) {
                        if (t.getLocalizedMessage() != null) {
                            Log.d("### Error", t.getLocalizedMessage());
                        }
                    }
                });

        }

        // The cursor is only used for its count, so it can be closed here even though the enqueued
        // request has not yet answered.
        if (queryContact != null) {
            queryContact.close();
        }


    }

    @Override
    protected void onCancel() {

    }
}
