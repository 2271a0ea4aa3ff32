package com.elvatec.chatfind.ui.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserUpdatePayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.ui.fragments.AddTagsFragment;
import com.elvatec.chatfind.ui.fragments.AddWorkPlaceFragment;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Completes a new profile after sign-up: first the profile tags (saved like EditTagsActivity saves
 * them), then position and company (AddWorkPlaceFragment), then the home screen, which greets the
 * new user.
 */
public class CompleteProfileTagsActivity extends AppCompatActivity {

    private AccountsService mAccountsService;
    private String mLoggedInUserId;
    private ProgressDialog mProgressDialog;
    private AddTagsFragment addTagsFragment;

    /**
     * True when the stored profile already has tags, a company and a position, so the sign-up can
     * go straight to the home screen. The cursor holds myprofile_tags, myprofile_company and
     * myprofile_position and is already on its row.
     */
    public static boolean shouldSkipAddTagsScreen(Cursor cursor) {
        String tags = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_tags"));
        String company = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_company"));
        String position = cursor.getString(cursor.getColumnIndexOrThrow("myprofile_position"));

        boolean hasTags = !TextUtils.isEmpty(tags) && !tags.equals("null") && !tags.equals("[]");
        return hasTags && !TextUtils.isEmpty(company) && !TextUtils.isEmpty(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile_tags);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Complete your profile");

        mAccountsService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_myprofile_updating_profile));

        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (restored instanceof AddWorkPlaceFragment) {
            attachWorkPlaceCallback((AddWorkPlaceFragment) restored);
            return;
        }
        addTagsFragment = restored instanceof AddTagsFragment ? (AddTagsFragment) restored : new AddTagsFragment();
        // The fragment's own Next/Skip item moves the flow on.
        addTagsFragment.enableOptionsMenu(true);
        addTagsFragment.setCallback(new AddTagsFragment.AddTagsCallback() {
            @Override
            public void onFragmentReady() {
                addTagsFragment.addTagSuggestionsGroup(CompleteProfileTagsActivity.this, getString(R.string.suggested_tags_title),
                        "Jobseeker", "Personal Assistant", "Chef", "Waiter", "Plumber", "Electrician", "Builder",
                        "Painter", "Photographer", "Graphic Designer", "Web Designer", "Tutor", "Accountant",
                        "Personal Trainer", "Cleaner", "Babysitter");
            }

            @Override
            public void nextClicked() {
                saveTags(addTagsFragment.getTags());
            }
        });
        if (restored == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, addTagsFragment).commit();
        }
    }

    /**
     * With no tags (the item reads "Skip") the tags step is left as it is.
     */
    private void saveTags(List<String> tags) {
        Utils.hideKeyboard(getCurrentFocus());
        if (tags == null || tags.isEmpty()) {
            showWorkPlaceStep();
            return;
        }

        mProgressDialog.show();
        UserUpdatePayload userUpdatePayload = new UserUpdatePayload();
        userUpdatePayload.setPersonaltags(tags.toArray(new String[tags.size()]));

        mAccountsService.updateAccountBasic(mLoggedInUserId, userUpdatePayload).enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                closeProgressDialog();
                if (response.body() != null) {
                    final UserAccount user = response.body();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues values = new ContentValues();
                            values.put("myprofile_tags", Arrays.toString(user.getPersonaltags()));
                            ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.MYPROFILE_CONTENT_URI, values,
                                    "myprofile_contact_id= ?", new String[]{mLoggedInUserId});
                        }
                    }).start();
                    showWorkPlaceStep();
                } else {
                    Toast.makeText(CompleteProfileTagsActivity.this, "Could not save your tags, try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                closeProgressDialog();
                Toast.makeText(CompleteProfileTagsActivity.this, "Could not save your tags, try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showWorkPlaceStep() {
        if (isFinishing()) return;
        AddWorkPlaceFragment addWorkPlaceFragment = new AddWorkPlaceFragment();
        attachWorkPlaceCallback(addWorkPlaceFragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, addWorkPlaceFragment).commitAllowingStateLoss();
    }

    private void attachWorkPlaceCallback(AddWorkPlaceFragment addWorkPlaceFragment) {
        addWorkPlaceFragment.setCallback(new AddWorkPlaceFragment.WorkPlaceCallback() {
            @Override
            public void onSkip() {
                openMainScreen();
            }

            @Override
            public void onDidSave() {
                openMainScreen();
            }
        });
    }

    private void openMainScreen() {
        Utils.hideKeyboard(getCurrentFocus());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_AFTER_SIGNUP, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
