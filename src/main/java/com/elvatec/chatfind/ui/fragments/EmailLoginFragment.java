/*
 * Signs a user in with email and password. The keyboard's Done action on the password field and
 * the Done button both validate the fields, show a non-cancelable progress dialog and post the
 * credentials to the accounts service. The button is made unclickable until the attempt ends. A
 * response with a body saves credentials to UserPreferences, writes the profile row on a
 * background thread, records whether a location is known, starts the push-token and XMPP services
 * and replaces the activity with MainActivity. A missing body or a call failure re-enables the
 * button and shows a toast, and the forgot-password link swaps in ResetPasswordFragment on the
 * back stack.
 */
package com.elvatec.chatfind.ui.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.FragmentUtils;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.elvatec.chatfind.services.GCMInstanceIDService;
import com.elvatec.chatfind.ui.activities.MainActivity;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.elvatec.chatfind.xmpp.XmppConnectionService;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the XMPP login listener so initXmppConnection can register it; both callbacks at the
 * end of the class are empty.
 */
public class EmailLoginFragment extends Fragment implements XmppConnectionService.LoginListener {

    private EditText email;
    private EditText password;
    /**
     * Its clickable state blocks repeated taps. It is cleared before each attempt and restored
     * when validation fails, when the body is missing and when the call fails.
     */
    private Button mDone;
    private ProgressDialog mProgressDialog;
    private TextView mForgotPass;
    private AccountsService mAccountService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only inflates the layout; the views are wired in onViewCreated, which runs after this
        // returns.
        return inflater.inflate(R.layout.fragment_email_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);

        ImageView backgroundImage = (ImageView) view.findViewById(R.id.chatfind_signup_background);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ChatFindApplication.getApplicationResources(), R.drawable.buildersapp_login_bg, options);

        float imageWidth = options.outWidth;
        float imageHeight = options.outHeight;

        // Loads the background at half size. For example, bounds of 1080x1920 give resize(540,
        // 960), a quarter of the pixels.
        Picasso.with(getActivity()).load(R.drawable.buildersapp_login_bg)
                .resize(Math.round(0.5f*imageWidth), Math.round(0.5f*imageHeight)).into(backgroundImage);

        email = (EditText) view.findViewById(R.id.email);
        password = (EditText) view.findViewById(R.id.password);

        // This listener uses mDone and mProgressDialog, which are assigned further down. It works
        // because the action can only fire after onViewCreated has finished.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int key, KeyEvent event) {
                // Only IME_ACTION_DONE is handled and consumed by returning true; other actions
                // return false so their default handling runs.
                if ( key == EditorInfo.IME_ACTION_DONE ) {
                    /*Start login if valid*/
                    mDone.setClickable(false);
                    Utils.hideKeyboard(getActivity().getCurrentFocus());
                    if ( validLoginCredentials(email, password) ) {
                        mProgressDialog.show();
                        //Login
                        loginToServer(email.getText().toString(), password.getText().toString());
                    } else {
                        mDone.setClickable(true);
                    }
                    return true;
                }
                return false;
            }

        });

        // Non-cancelable, so only a response callback or onPause removes it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_email_login_logging_in));

        mDone = (Button) view.findViewById(R.id.done_button);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*Start login if valid*/
                mDone.setClickable(false);
                Utils.hideKeyboard(getActivity().getCurrentFocus());
                // Same steps as the keyboard action above: disable, hide the keyboard, validate,
                // then show the dialog and call the server, or re-enable on invalid input.
                if ( validLoginCredentials(email, password) ) {
                    mProgressDialog.show();
                    //Login
                    loginToServer(email.getText().toString(), password.getText().toString());
                } else {
                    mDone.setClickable(true);
                }
            }
        });

        mForgotPass = (TextView) view.findViewById(R.id.forgot_pass);
        mForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the content of the R.id.fragment container, tagged with
                // ResetPasswordFragment's simple name. Because it is added to the back stack,
                // pressing back returns here.
                FragmentUtils.replaceFragmentAndAddToBackStack(((AppCompatActivity)getActivity()), R.id.fragment,
                        new ResetPasswordFragment(), ResetPasswordFragment.class.getSimpleName());
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        // Unlike the confirmation fragment, no paused flag is kept, so a later success still
        // starts MainActivity whenever getActivity() is non-null.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /*--------------------------------------------------- Methods ------------------------------------------------------*/
    private void loginToServer(final String username, final String password) {

        // The body is a map with "email" and "password" keys; the username parameter carries the
        // email address.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("email", username);
        postData.put("password", password);

        Call<UserAccount> call = mAccountService.loginAccount(postData);

        call.enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                if ( response.body() != null ) {

                    final UserAccount userAccount = response.body();

                    // Stores the document id as the user id and the typed password under
                    // "password". The username is built from the document id plus
                    // Constants.DOMAIN.
                    UserPreferences.getInstance().saveToPreferences("user_id", userAccount.getDocumentid());
                    UserPreferences.getInstance().saveToPreferences("user_facebook_logged_in", true);
                    UserPreferences.getInstance().saveToPreferences("username", userAccount.getDocumentid() + Constants.DOMAIN);
                    UserPreferences.getInstance().saveToPreferences("password", password);

                    final String blockedUsers = new Gson().toJson(userAccount.getBlocked());
                    // start() runs the insert on a new thread, so the row may not be written yet
                    // when MainActivity opens.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues myProfileValues = new ContentValues();
                            myProfileValues.put("myprofile_contact_id", userAccount.getDocumentid());
                            myProfileValues.put("myprofile_email", userAccount.getEmail());
                            myProfileValues.put("myprofile_first_name", userAccount.getFirstname());
                            myProfileValues.put("myprofile_last_name", userAccount.getSurname());
                            myProfileValues.put("myprofile_profile_img", userAccount.getAvatar());
                            myProfileValues.put("myprofile_position", "");
                            myProfileValues.put("myprofile_tags", Arrays.toString(userAccount.getPersonaltags()));
                            myProfileValues.put("myprofile_hidden", "");
                            myProfileValues.put("myprofile_company", "");
                            myProfileValues.put("myprofile_latitude", userAccount.getLatitude());
                            myProfileValues.put("myprofile_longitude", userAccount.getLongitude());
                            myProfileValues.put("myprofile_city_name", userAccount.getCity());
                            myProfileValues.put("myprofile_country_name", userAccount.getCountry());
                            myProfileValues.put("myprofile_allowed_pins", userAccount.getAllowedpins());
                            myProfileValues.put("myprofile_pins", Arrays.toString(userAccount.getPins()));
                            myProfileValues.put("myprofile_blocked_users", blockedUsers);
                            ChatFindApplication.getContext().getContentResolver().insert(
                                    ChatFindContentProvider.MYPROFILE_CONTENT_URI, myProfileValues);
                        }
                    }).start();

                    // True only when both city and country are non-null.
                    boolean userLocationAvailable = false;
                    if ( userAccount.getCity() != null && userAccount.getCountry() != null ) {
                        userLocationAvailable = true;
                    }
                    SharedPreferences sharedPrefs =
                            PreferenceManager.getDefaultSharedPreferences(ChatFindApplication.getContext());
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("IS_USER_LOCATION_AVAILABLE", userLocationAvailable);
                    editor.apply();

                    //to receive the refreshed token from the instanceID
                    Intent gcmInstanceIDServiceIntent = new Intent(ChatFindApplication.getContext(), GCMInstanceIDService.class);
                    gcmInstanceIDServiceIntent.setAction(ChatFindIntents.GCM_NOTIFICATIONS_REGISTRATION);
                    ChatFindApplication.getContext().startService(gcmInstanceIDServiceIntent);

                    initXmppConnection();

                    //login event
                    try {
                        Answers.getInstance().logLogin(new LoginEvent());
                    } catch (Exception e) {}

                    // The dialog is dismissed before navigating, so it is not left attached to the
                    // finishing activity.
                    if ( mProgressDialog != null && mProgressDialog.isShowing() )
                        mProgressDialog.dismiss();

                    // Nothing opens if the fragment has been detached.
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    // A missing body, which Retrofit gives for non-2xx responses, ends with a
                    // generic toast.
                    mDone.setClickable(true);

                    if ( mProgressDialog != null && mProgressDialog.isShowing() )
                        mProgressDialog.dismiss();

                    Toast.makeText(ChatFindApplication.getContext(), "Login failed, try again!!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                // Reached on a network or conversion error. The toast shows the throwable's
                // localized message.
                mDone.setClickable(true);

                if ( mProgressDialog != null && mProgressDialog.isShowing() )
                    mProgressDialog.dismiss();

                Toast.makeText(ChatFindApplication.getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*Return true if email provided is valid and password has atleast 6 chars*/
    private boolean validLoginCredentials(EditText email, EditText password) {
        if ( !Utils.isValidEmail(email.getText().toString()) ) {
            Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_login_email,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if ( password.getText().toString().length() < 6 ) {
            Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_login_password,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void initXmppConnection() {
        // The static login listener is set before the service is started.
        XmppConnectionService.setLoginListener(this);
        XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
    }

    /*----------------------------------------------- Overrides -------------------------------------------------------*/
    @Override
    public void successful() {

    }

    @Override
    public void failed() {

    }
}
