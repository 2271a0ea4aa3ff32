/*
 * Lets the user edit their profile tags and send them to the accounts service. onCreate places an
 * AddTagsFragment, wires two triggers that both call updateMyProfileTags, and starts a loader
 * whose first profile row supplies the tags the fragment starts with. The update button and the
 * fragment's next action differ only in mReturnAfterUpdate: after a successful update the first
 * finishes the screen and the second leaves it open. A successful reply also writes the server's
 * tags back into the local profile row on a background thread.
 */
package com.elvatec.chatfind.ui.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserUpdatePayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.fragments.AddTagsFragment;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditTagsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private Toolbar mToolbar;

    private AccountsService mAccountsService;
    /**
     * Latest cursor from the loader. getUserTags reads it, and onLoaderReset sets it back to null
     * so later reads return no tags.
     */
    private Cursor mCursor;
    /**
     * Sent as the account id in the update call and used as the selection argument when the local
     * profile row is rewritten.
     */
    private String mLoggedInUserId;
    /**
     * Built in onCreate and shown before each update. Every exit path of updateMyProfileTags
     * dismisses it if it is showing.
     */
    private ProgressDialog mProgressDialog;
    private AddTagsFragment addTagsFragment;
    private LinearLayout bottom_bar;
    /**
     * Decides whether a successful update also finishes the activity. The update button sets it to
     * true and nextButtonClicked sets it to false, each just before calling updateMyProfileTags.
     */
    private boolean mReturnAfterUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tags);

        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.edit_myprofile));

        // Leaving through the toolbar sends no request and reports "updated" as false.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                returnToEditProfile();
            }
        });
        bottom_bar = (LinearLayout) findViewById(R.id.update_area);

        mAccountsService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        addTagsFragment = new AddTagsFragment();
        // The callback below routes the fragment's next action to nextButtonClicked. Suggestions
        // are added only once the fragment reports that it is ready, because the group is added
        // through the fragment itself.
        addTagsFragment.enableOptionsMenu(false);
        addTagsFragment.setCallback(new AddTagsFragment.AddTagsCallback() {
            @Override
            public void nextClicked() {
                nextButtonClicked();
            }

            @Override
            public void onFragmentReady() {
                addTagsFragment.addTagSuggestionsGroup(EditTagsActivity.this, getString(R.string.suggested_tags_title),
                        "Personal Assistant",
                        "Tennis Coach",
                        "Babysitter",
                        "Jobseeker",
                        "Chef",
                        "Barman",
                        "Handyman",
                        "Casual Laborer",
                        "Cleaner",
                        "Personal Trainer",
                        "Plumber",
                        "Electrician",
                        "Builder",
                        "Painter",
                        "Carpenter",
                        "Bricklayer",
                        "Tiler",
                        "Window Cleaner",
                        "Garden Service",
                        "Landscaper",
                        "Graphic Designer",
                        "Waiter",
                        "Bookkeeper",
                        "Data Capturer",
                        "Admin",
                        "Tax",
                        "Tutor",
                        "Chauffeur",
                        "Taxi",
                        "Car Pool",
                        "Girl Friday",
                        "Pool Service",
                        "Locksmith",
                        "Security",
                        "Event Planner",
                        "Photographer",
                        "Financial Advisor",
                        "Insurance",
                        "Used Goods",
                        "Web Designer",
                        "Life Coach",
                        "Attorney",
                        "Accountant",
                        "Salesman",
                        "Au Pair",
                        "Teacher"


                );
            }
        });
        // The fragment must be in place before onLoadFinished calls setInitialTags and
        // fillInitialTags on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, addTagsFragment).commit();

        mProgressDialog = new ProgressDialog(this);
        // A non-cancelable dialog keeps the user from starting a second request while one is
        // pending. It closes only through the response or failure callbacks.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_myprofile_updating_profile));


        ((TextView) findViewById(R.id.updata_tags_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The update request is enqueued here and the activity finishes with "updated"
                // set to true only once the server has answered with a body.
                mProgressDialog.show();
                mReturnAfterUpdate = true;
                List<String> tags = addTagsFragment.getTags();
                updateMyProfileTags(tags);

            }
        });


        // Loader id 10 with no arguments. onCreateLoader ignores both, so any id would start the
        // same profile query.
        getSupportLoaderManager().restartLoader(10, null, this);


        // Hide the bottom update bar while the soft keyboard is shown
        final View activityRootView = findViewById(R.id.root_view);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener runs on every layout pass, so the bar comes back as soon as the
                // difference drops to the threshold or below.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                if (heightDiff > Utils.pxFromDp(getApplication().getApplicationContext(), 100)) { // if more than 100dp, its probably a keyboard...
                    // hide update bar when keyboard is visible
                    bottom_bar.setVisibility(View.GONE);
                } else {
                    bottom_bar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Both exits report RESULT_OK, and the caller can tell them apart only by the "updated" extra.
     * The extra is added to the activity's own launching intent, which is then returned as the
     * result.
     */
    private void returnToEditProfile() {
        Utils.hideKeyboard(getParent());
        Utils.hideKeyboard(getCurrentFocus());
        Intent intent = getIntent();
        intent.putExtra("updated", false);
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish so the closing transition slides the screen out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    private void returnToEditProfileWithUpdate() {
        Utils.hideKeyboard(getParent());
        Utils.hideKeyboard(getCurrentFocus());
        Intent intent = getIntent();
        intent.putExtra("updated", true);

        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Sends only the personal tags field in the update payload. A null tag list sends nothing and
     * just closes the dialog.
     */
    private void updateMyProfileTags(List<String> userTags) {

        // Check if the tags or the loggedInUserId is null
        if (userTags == null || mLoggedInUserId == null) {
            closeProgressDialog();
            return;
        }

        final UserUpdatePayload userUpdatePayload = new UserUpdatePayload();
        // The list is copied into an array sized to it. An empty list sends an empty array, which
        // clears the tags on the server.
        userUpdatePayload.setPersonaltags(userTags.toArray(new String[userTags.size()]));

        mAccountsService.updateAccountBasic(mLoggedInUserId, userUpdatePayload).enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                // Only a reply with a body counts as success. A null body, such as on an error
                // status, and onFailure both just close the dialog. The screen stays open with the
                // edited tags still in the fragment, and no message is shown.
                if (response.body() != null) {

                    // Run the updating of content provider in separate thread
                    final UserAccount user = response.body();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues values = new ContentValues();
                            // The tags are stored in the form Arrays.toString gives, such as
                            // "[Chef, Tutor]". That is the exact form getUserTags strips and
                            // splits when the screen is opened again.
                            values.put("myprofile_tags", Arrays.toString(user.getPersonaltags()));
                            getContentResolver().update(ChatFindContentProvider.MYPROFILE_CONTENT_URI, values, "myprofile_contact_id= ?",
                                    new String[]{mLoggedInUserId});
                        }
                    }).start();

                    closeProgressDialog();
                    Utils.hideKeyboard(getCurrentFocus());
                    // The next action reaches this point with the flag false, so the user stays on
                    // the screen after saving.
                    if (mReturnAfterUpdate) {
                        returnToEditProfileWithUpdate();
                    }
                } else {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Reads only the first row of the loaded profile cursor. It returns an empty array for a
     * missing or closed cursor, for no rows, and for a stored value of null, the text "null", or
     * "[]".
     */
    private String[] getUserTags() {
        if (mCursor == null) return new String[0];

        if (mCursor.isClosed()) return new String[0];

        mCursor.moveToFirst();
        // check if we have at least one result
        if (mCursor.isAfterLast() ) {
            return new String[0];
        }

        String tags = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_tags"));

        if (tags == null || tags.equals("null") || tags.equals("[]")) return new String[0];
        // Strips the surrounding brackets and splits on commas and the spaces after them.
        // "[Chef, Tutor]" gives "Chef" and "Tutor".
        return tags.substring(1, tags.length() - 1).split(",\\s*");
    }


    /**
     * Used for the fragment's next action. It saves the current tags like the update button does,
     * but clears the return flag so a successful reply keeps the activity open.
     */
    private void nextButtonClicked() {
        mReturnAfterUpdate = false;
        mProgressDialog.show();
        Utils.hideKeyboard(getCurrentFocus());
        updateMyProfileTags(addTagsFragment.getTags());

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads every row of the profile provider with no selection, though only the tags column
        // is read in this activity.
        return new CursorLoader(this, ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                new String[]{
                        "_id",
                        "myprofile_first_name",
                        "myprofile_last_name",
                        "myprofile_profile_img",
                        "myprofile_tags",
                        "myprofile_position",
                        "myprofile_contact_id",
                        "myprofile_hidden",
                        "myprofile_email"},
                null, null, null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mCursor = cursor;

        // setInitialTags runs before fillInitialTags, so the fragment is filled from the tags just
        // parsed and not from an earlier value.
        String[] userTags = getUserTags();
        addTagsFragment.setInitialTags(userTags);

        addTagsFragment.fillInitialTags();

        // close cursor
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.close();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        mCursor = null;
    }

}
