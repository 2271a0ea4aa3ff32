/*
 * Lets the signed-in user edit their first name, surname and email. The current values arrive as
 * intent extras and fill three text fields. The done menu item checks that both names are
 * non-empty and sends the three values to the accounts API through Retrofit. On success it writes
 * the returned values into the local profile table on a background thread and finishes with the
 * edited values in the result intent. Back and toolbar navigation finish with "updated" set to
 * false.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserUpdatePayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileEditPersonalDetailsActivity extends AppCompatActivity{

    private Toolbar mToolbar;

    private TextView mEditTextUserName, mEditTextUserLastname, mEditTextEmail;

    /**
     * mLoggedInUserId is read from preferences with "" as the default; it is both the API account
     * id and the selector for the local profile row.
     */
    private String mFirstName, mLastName, mEmail, mProfileImg, mLoggedInUserId;

    private AccountsService mAccountsService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_my_profile_details);

        // The user id and the views are set up only when the launching intent carries extras.
        if(getIntent().getExtras() != null){

            Bundle bundle = getIntent().getExtras();

            mFirstName = bundle.getString("first_name");
            mLastName = bundle.getString("last_name");
            mEmail = bundle.getString("email");
            mProfileImg = bundle.getString("profile_img");
            mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

            initView();
        }

        // Built from the "accounts" API client whether or not extras were present.
        mAccountsService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_myprofile_edit_personal_details_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {

            Utils.hideKeyboard(this);

            // Both names are required, while the email is not checked here; returning false after
            // the toast keeps the screen open for correction.
            if(mEditTextUserName.getText().toString().isEmpty() || mEditTextUserLastname.getText().toString().isEmpty()){

                Toast.makeText(getApplicationContext(), R.string.error_invalid_name , Toast.LENGTH_LONG ).show();

                return false;
            }
            else{

                String firstname = mEditTextUserName.getText().toString();
                String surname = mEditTextUserLastname.getText().toString();
                String email = mEditTextEmail.getText().toString();

                UserUpdatePayload payload = new UserUpdatePayload();
                payload.setFirstname(firstname);
                payload.setSurname(surname);
                payload.setEmail(email);

                updateProfile(payload);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void returnToEditProfile(){

        Utils.hideKeyboard(this.getParent());
        Intent intent = getIntent();
        // setResult uses -1, the value of Activity.RESULT_OK, for both ways out; the "updated"
        // flag tells the caller whether anything changed. The launching intent is reused, so its
        // original extras come back with it.
        intent.putExtra("updated", false);
        setResult(-1, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void returnToEditProfileWithUpdate(){

        Utils.hideKeyboard(this.getParent());
        Intent intent = getIntent();
        intent.putExtra("updated", true);
        // The returned names and email are read from the fields, not from the server response.
        intent.putExtra("first_name", mEditTextUserName.getText().toString());
        intent.putExtra("last_name", mEditTextUserLastname.getText().toString());
        intent.putExtra("email", mEditTextEmail.getText().toString());
        setResult(-1,intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onBackPressed(){

        super.onBackPressed();
        Utils.hideKeyboard(getCurrentFocus());
        // Runs after super.onBackPressed, so it sets the result and finishes with "updated" false.
        returnToEditProfile();
    }

    public void initView(){

        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_profile_edit_personal_details);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToEditProfile();
            }
        });

        mEditTextUserName = (TextView)findViewById(R.id.contact_profile_name);
        mEditTextUserName.setText(mFirstName);

        mEditTextUserLastname = (TextView)findViewById(R.id.contact_profile_surnname);
        mEditTextUserLastname.setText(mLastName);

        mEditTextEmail = (TextView)findViewById(R.id.contact_profile_email);
        mEditTextEmail.setText(mEmail);
    }

    private void updateProfile(UserUpdatePayload payload) {

        // enqueue runs the request off the main thread, and Retrofit delivers the callbacks on the
        // Android main thread, so the toasts and finish can run directly.
        mAccountsService.updateAccountBasic(mLoggedInUserId, payload).enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {

                // A body means the update succeeded. A failed response with an error body shows
                // the email-in-use toast, and any other case shows the general error toast.
                if (response.body() != null) {
                    final UserAccount user = response.body();

                    try {
                        // The profile row whose myprofile_contact_id matches the user id is
                        // updated with the server's values on a new thread, and the screen
                        // finishes without waiting for that write.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                ContentValues memberInfo = new ContentValues();
                                memberInfo.put("myprofile_first_name", user.getFirstname());
                                memberInfo.put("myprofile_last_name", user.getSurname());
                                memberInfo.put("myprofile_email", user.getEmail());

                                getContentResolver().update(ChatFindContentProvider.MYPROFILE_CONTENT_URI, memberInfo, "myprofile_contact_id" + "= ?",
                                        new String[]{mLoggedInUserId});
                            }
                        }).start();

                    } catch (Exception e) {

                    }

                    Utils.hideKeyboard(getCurrentFocus());
                    returnToEditProfileWithUpdate();

                } else if (response.errorBody() != null) {
                    //error

                    Toast.makeText(getApplicationContext(), "Error. Email Already in use." , Toast.LENGTH_LONG).show();


                } else {
                    //general error
                    Toast.makeText(getApplicationContext(), "Error updating profile. Please try again later!" , Toast.LENGTH_LONG).show();
                }
            }

            // A network failure is only logged: no toast is shown and the screen stays open, so
            // the user can tap done again.
            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                // Log error here since request failed
                Log.d("### Error", String.valueOf(t.getLocalizedMessage()));

            }
        });

    }
}
