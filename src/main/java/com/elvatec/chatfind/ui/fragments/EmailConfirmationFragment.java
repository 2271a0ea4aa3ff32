/*
 * Collects a confirmed email for a user whose id, names and image URL arrive in the fragment
 * arguments, then registers the account with the accounts service. If the argued email has no "@",
 * the field is pre-filled with the device's first Google account; on Android M and later the
 * GET_ACCOUNTS permission is requested first, and the field is filled in
 * onRequestPermissionsResult once it is granted. A registration that returns a body stores
 * credentials in UserPreferences, writes a profile row through the content provider, starts the
 * push-token and XMPP services, and opens MainActivity or CompleteProfileTagsActivity. The
 * fragment is registered on the default EventBus from onCreateView to onDestroy, and a
 * GCMTokenUpdateEvent dismisses its progress dialog.
 */
package com.elvatec.chatfind.ui.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserRegisterPayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.GCMTokenUpdateEvent;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.elvatec.chatfind.services.GCMInstanceIDService;
import com.elvatec.chatfind.ui.activities.CompleteProfileTagsActivity;
import com.elvatec.chatfind.ui.activities.MainActivity;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.elvatec.chatfind.xmpp.XmppConnectionService;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the XMPP login listener so initializeXmppConnection can register it; both callbacks
 * at the end of the class are empty.
 */
public class EmailConfirmationFragment extends Fragment implements XmppConnectionService.LoginListener {

    /**
     * Key in the default SharedPreferences that is set after the first registration that returns a
     * body. Its prior value chooses between a sign-up and a login analytics event, and whether the
     * tags screen may be shown.
     */
    private static final String SHAREDPREFS_PREVIOUSLY_LOGGED_VIA_FACEBOOK = "SHAREDPREFS_PREVIOUSLY_LOGGED_VIA_FACEBOOK";

    private EditText mEmailConfirmation;
    /**
     * Holds the email from the arguments until the Done button replaces it with the validated text
     * from the field.
     */
    private String mEmail;
    private ProgressDialog mProgressDialog;
    private LinearLayout mainContent;

    private String mFacebookId;
    private String mFirstName;
    private String mLastName;
    /**
     * Profile image URL from the "url" argument; it is sent as the avatar in the registration
     * payload.
     */
    private String mPrfolieImgURL;

    /**
     * Set in onPause and cleared in onResume; the registration callback reads it so that it does
     * not start the next activity while the fragment is paused.
     */
    private boolean mFragmentPaused;
    private AccountsService mAccountService;
    /**
     * Hidden flag given to every ChatContact built here, so a newly registered profile starts with
     * "0".
     */
    final String DEFAULT_HIDDEN_STATE = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Retrofit service for the "accounts" endpoint; postDataToServer uses it for the
        // registration call.
        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);

        // Paired with the unregister in onDestroy, so onEventMainThread receives events for as
        // long as the fragment exists.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_email_confirmation, container, false);
        ImageView backgroundImage = (ImageView) view.findViewById(R.id.chatfind_signup_background);
        Picasso.with(getActivity()).load(R.drawable.chatfind_signup_background).into(backgroundImage);

        mEmailConfirmation = (EditText) view.findViewById(R.id.email_confirmation);
        // The dialog ignores back presses and outside touches. It stays up until a response
        // callback, onPause or a GCMTokenUpdateEvent dismisses it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_email_confirmation_logging_in));

        mainContent = (LinearLayout) view.findViewById(R.id.mainContent);

        /*Get info from arguments*/
        if (getArguments() != null) {
            // The arguments are read with an untyped get and cast, so each key must hold a String
            // or be absent; an absent key yields null.
            mFacebookId             = (String) getArguments().get("facebook_id");
            mFirstName              = (String) getArguments().get("first_name");
            mLastName               = (String) getArguments().get("last_name");
            mEmail                  = (String) getArguments().get("email");
            mPrfolieImgURL          = (String) getArguments().get("url");

            //Check if the email retrieved from facebook is Valid
            if (mEmail.contains("@")) {
                mEmailConfirmation.setText(mEmail);
            } else {
                checkGetAccountsPermission();
            }
        }

        /*Validate email, start loading and save profile*/
        Button done = (Button) view.findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text in the field, not the argument, is validated and sent. An invalid entry
                // only shows a toast, and no state changes.
                String newEmail = mEmailConfirmation.getText().toString();
                if (Utils.isValidEmail(newEmail)) {
                    mEmail = newEmail;
                    mProgressDialog.show();
                    // The form is hidden while the request is in flight. Both failure paths in
                    // postDataToServer make it visible again.
                    mainContent.setVisibility(View.INVISIBLE);
                    // Only the facebook id, image URL, names, email and hidden flag are set.
                    // postDataToServer reads just the image, email, names and facebook id from
                    // this contact.
                    postDataToServer(new ChatContact(null, //_id
                            null, //documentID
                            mFacebookId,
                            mPrfolieImgURL,
                            mFirstName,
                            mLastName,
                            mEmail,
                            null, //Phone
                            null, //Tags
                            DEFAULT_HIDDEN_STATE,
                            null, //Company
                            null, //Position
                            null)); //Location
                } else {
                    Toast.makeText(ChatFindApplication.getContext(), R.string.error_invalid_email,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Request code that onRequestPermissionsResult compares against to recognise the answer to
     * this request.
     */
    private int CODE_PERMISSION_GET_ACCOUNTS = 212;
    /**
     * Below API M the permission is granted at install time, so the account is read at once. On M
     * and later, if it is not yet granted, the request is made and the method returns, leaving the
     * field to be filled by onRequestPermissionsResult.
     */
    private void checkGetAccountsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS},
                        CODE_PERMISSION_GET_ACCOUNTS);
                return;
            }
        }
        mEmailConfirmation.setText(getDeviceGmailAccount());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a grant for this request code fills the field. A denial, or an empty result array
        // from a cancelled request, leaves the field unchanged.
        if (requestCode == CODE_PERMISSION_GET_ACCOUNTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mEmailConfirmation.setText(getDeviceGmailAccount());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here keeps a stopped fragment from holding a showing dialog. The network call
        // keeps running, and its callback later checks mFragmentPaused.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mFragmentPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /*----------------------------------------------------- Methods -------------------------------------------------------*/
    private void postDataToServer(final ChatContact chatContact) {

        // The payload carries the image, email, first and last names and the literal provider
        // "FACEBOOK"; the facebook id is set on it separately.
        UserRegisterPayload userPayload = new UserRegisterPayload(chatContact.getProfile_img(),chatContact.getEmail(),
                chatContact.getFirst_name(),
                chatContact.getLast_name(),
                "FACEBOOK");
        userPayload.setFacebookid(chatContact.getFacebook_id());

        Call<UserAccount> call = mAccountService.registerAccount(userPayload);
        call.enqueue(new Callback<UserAccount>() {
            @Override
            public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
                // Retrofit gives a null body for non-2xx responses, so those take the else branch,
                // which only restores the form.
                if (response.body() != null) {
                    final UserAccount account = response.body();
                    // The account's document id is stored as the user id and as the password. It
                    // is also the start of the username, with Constants.DOMAIN appended. The login
                    // flag is set to true.
                    UserPreferences.getInstance().saveToPreferences("user_id", account.getDocumentid());
                    UserPreferences.getInstance().saveToPreferences("user_facebook_logged_in", true);
                    UserPreferences.getInstance().saveToPreferences("username", account.getDocumentid() + Constants.DOMAIN);
                    UserPreferences.getInstance().saveToPreferences("password", account.getDocumentid());

                    // The blocked list is serialised to JSON here and captured as a final local so
                    // the Runnable can use it.
                    final String blockedUsers = new Gson().toJson(account.getBlocked());
                    // Calling run() directly, rather than start(), executes the Runnable
                    // synchronously on the callback's thread. The profile row is therefore
                    // inserted before the cursor query below reads it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues myProfileValues = new ContentValues();
                            myProfileValues.put("myprofile_contact_id", account.getDocumentid());
                            myProfileValues.put("myprofile_email", account.getEmail());
                            myProfileValues.put("myprofile_first_name", account.getFirstname());
                            myProfileValues.put("myprofile_last_name", account.getSurname());
                            myProfileValues.put("myprofile_profile_img", account.getAvatar());
                            myProfileValues.put("myprofile_position", "");
                            // Arrays.toString turns an array into text such as "[a, b]" and a null
                            // array into "null"; pins are stored the same way.
                            myProfileValues.put("myprofile_tags", Arrays.toString(account.getPersonaltags()));
                            myProfileValues.put("myprofile_hidden", "");
                            myProfileValues.put("myprofile_company", "");
                            myProfileValues.put("myprofile_latitude", account.getLatitude());
                            myProfileValues.put("myprofile_longitude", account.getLongitude());
                            myProfileValues.put("myprofile_city_name", account.getCity());
                            myProfileValues.put("myprofile_country_name", account.getCountry());
                            myProfileValues.put("myprofile_allowed_pins", account.getAllowedpins());
                            myProfileValues.put("myprofile_pins", Arrays.toString(account.getPins()));
                            myProfileValues.put("myprofile_blocked_users", blockedUsers);
                            ChatFindApplication.getContext().getContentResolver().insert(
                                    ChatFindContentProvider.MYPROFILE_CONTENT_URI, myProfileValues);
                        }
                    }).run();

                    // Location counts as available only when both city and country are non-null;
                    // for example, a city without a country stores false.
                    boolean userLocationAvailable =
                            (account.getCity() != null && account.getCountry() != null);
                    SharedPreferences sharedPrefs =
                            PreferenceManager.getDefaultSharedPreferences(ChatFindApplication.getContext());
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("IS_USER_LOCATION_AVAILABLE", userLocationAvailable);
                    editor.apply();

                    //to receive the refreshed token from the instanceID
                    Intent gcmInstanceIDServiceIntent = new Intent(ChatFindApplication.getContext(), GCMInstanceIDService.class);
                    // This action starts GCMInstanceIDService's notification registration. The
                    // fragment's onEventMainThread dismisses the dialog when a GCMTokenUpdateEvent
                    // arrives.
                    gcmInstanceIDServiceIntent.setAction(ChatFindIntents.GCM_NOTIFICATIONS_REGISTRATION);
                    ChatFindApplication.getContext().startService(gcmInstanceIDServiceIntent);

                    /*Start XmppService*/
                    initializeXmppConnection();

                    /*Check for redirects*/
                    Class activityToOpen = MainActivity.class;

                    //Verify if the User previously logged-in
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ChatFindApplication.getContext());
                    // The flag is read before it is set below. The first registration with a body
                    // on this device therefore counts as a sign-up, and later ones count as
                    // logins.
                    boolean isPreviouslyLoggedFacebook = sharedPreferences.getBoolean(SHAREDPREFS_PREVIOUSLY_LOGGED_VIA_FACEBOOK, false);
                    //If this is the user's first sign up, set this true in shared preferences
                    if (!isPreviouslyLoggedFacebook) {
                        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                        prefsEditor.putBoolean(SHAREDPREFS_PREVIOUSLY_LOGGED_VIA_FACEBOOK, true);
                        prefsEditor.apply();
                        // Exceptions from the analytics calls are swallowed so they cannot stop
                        // the navigation that follows.
                        try {
                            Answers.getInstance().logSignUp(new SignUpEvent());
                        } catch (Exception e) {}
                    } else {
                        try {
                            Answers.getInstance().logLogin(new LoginEvent());
                        } catch (Exception e) {}
                    }

                    // Reads tags, company and position from the profile row that was just
                    // inserted.
                    Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                            new String[]{"myprofile_tags", "myprofile_company",
                                    "myprofile_position"},
                            null, null, null);

                    // If the query returns no row, activityToOpen keeps its MainActivity default.
                    // Otherwise a returning user goes to MainActivity, and a first sign-up goes
                    // there only when shouldSkipAddTagsScreen accepts the row; else it goes to
                    // CompleteProfileTagsActivity.
                    if (cursor != null && cursor.moveToFirst()) {
                        //If not the user's first time logging
                        if (isPreviouslyLoggedFacebook) {
                            activityToOpen = MainActivity.class;
                        } else if (CompleteProfileTagsActivity.shouldSkipAddTagsScreen(cursor)) {
                            activityToOpen = MainActivity.class;
                        } else {
                            activityToOpen = CompleteProfileTagsActivity.class;
                        }
                        cursor.close();
                    }

                    // Nothing is opened when the fragment is detached or paused. The account data
                    // is already saved, but the user stays on this screen.
                    if (getActivity() != null && !mFragmentPaused) {
                        Intent intent = new Intent(getActivity(), activityToOpen);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else {
                    // With no body, the form is shown again without any message.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mainContent.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<UserAccount> call, Throwable t) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mainContent.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Returns the name of the first account of type "com.google", or an empty string when there is
     * none. On M and later it is reached only after GET_ACCOUNTS has been granted.
     */
    public String getDeviceGmailAccount() {
        Account account = null;
        AccountManager am = AccountManager.get(ChatFindApplication.getContext());
        Account[] accounts = am.getAccountsByType("com.google");
        if (accounts.length > 0) {
            account = accounts[0];
        }
        return (account != null ? account.name : "");
    }

    private void initializeXmppConnection() {
        // The static login listener is set before the service is started.
        XmppConnectionService.setLoginListener(this);
        XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
    }

    /**
     * Delivered on the main thread. It only dismisses the dialog and leaves navigation to the
     * registration callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GCMTokenUpdateEvent event) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The XMPP login result has no effect on this screen.
     */
    @Override
    public void successful() {}

    @Override
    public void failed() {}
}
