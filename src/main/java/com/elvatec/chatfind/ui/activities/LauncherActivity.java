/*
 * Routes the user when the app is launched or a notification is opened. onCreate starts a
 * last-known-location lookup and the pending-notification service, then either shows the launcher
 * layout and leaves routing to onStart, or treats the extras as a notification and opens
 * MainActivity with a matching detail screen on top. onStart, once per onCreate through
 * onCreateFlag, sends users with neither login flag to the login screen and otherwise calls
 * setupChatFind. setupChatFind opens MainActivity when a local profile row exists; otherwise it
 * fetches the account from the server, writes it to the profile content provider on a worker
 * thread, and then returns to the main thread to open MainActivity.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.posts.CommentedPost;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.notifications.PendingNotificationMessagesService;
import com.elvatec.chatfind.ui.activities.LoginNew.MainLoginActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.elvatec.chatfind.ui.fragments.EmailConfirmationFragment;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LauncherActivity extends AppCompatActivity {


    private final String TAG = LauncherActivity.class.getSimpleName();

    // Background Chat Sender
    private Handler mChatSenderHandler;
    /**
     * Worker thread that runs the profile insert; the main-thread handler declared above is
     * created with it in setupChatFind and is used to get back to the UI thread after the insert.
     */
    private BackgroundChatSender mBackgroundChatSender;
    /**
     * Progress dialog shown during the account fetch; it is cancelled on success, on failure and
     * on an empty body.
     */
    private MaterialDialog pd;
    /**
     * Kept as a field so onDestroy can close it.
     */
    private Cursor vcursor;

    /**
     * Only id 0 shows anything: a non-cancelable error dialog whose OK button finishes the
     * activity.
     */
    protected void myDialog(int id, String msg){
        if(id==0)
            new MaterialDialog.Builder(this)
                    .contentColorRes(R.color.masala)
                    .content(msg)
                    .positiveText(R.string.payments_ok)
                    .titleColorRes(R.color.black)
                    .title(R.string.payments_error)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            LauncherActivity.this.finish();
                        }
                    })
                    .show();
    }

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Set by onCreate only when the launcher layout is shown and cleared by the first onStart that
     * acts on it, so later onStart calls, such as on returning from another screen, route nothing.
     */
    private boolean onCreateFlag = false;

    @Override
    public void onStart(){
        // Both flags default to false, so a user with neither stored counts as logged out.
        if (!UserPreferences.getInstance().readFromPreferences("user_facebook_logged_in", false) &&
                !UserPreferences.getInstance().readFromPreferences("user_email_logged_in", false))
        {
            if (onCreateFlag) {
                try {
                    Intent i=new Intent(this, MainLoginActivity.class);
                    // Finishing before starting the login screen keeps the launcher out of the
                    // back stack; an exception from the launch is ignored and the flag is still
                    // cleared.
                    finish();
                    startActivity(i);

                } catch (Exception e) {
                }
                onCreateFlag = false;
            }
        } else if (onCreateFlag) {
            onCreateFlag = false;
            setupChatFind();
        }

        super.onStart();
    }


    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is only stored for later getIntent calls; routing by extras happens in
        // onCreate, so it is not rerun here.
        setIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The location lookup is asynchronous and runs whichever route is taken below.
        getLocation();
        if (UserPreferences.getInstance().readFromPreferences("user_facebook_logged_in", false))
            XmppConnectionManager.startXmppConnectionService(LauncherActivity.this);

        getPendingNotifications();

        Bundle extras = getIntent().getExtras();
        // A launch without extras, or with a profile key, shows the layout and defers routing to
        // onStart; any other extras are read as a notification payload.
        if(extras == null || (extras != null && extras.keySet().contains("profile"))) {

            onCreateFlag = true;
            setContentView(R.layout.activity_launcher);
            return;

        } else {

            if (UserPreferences.getInstance().readFromPreferences("user_facebook_logged_in", false)) {

                XmppConnectionManager.startXmppConnectionService(LauncherActivity.this);
            }
            // The post check is tested first, so it wins if both match. For example a stanza
            // element name of NORMAL, or a namespace of CHAT or PAYMENT, gives a chat
            // notification, and anything else opens the notifications list.
            boolean isPostNotification = "COMMENTEDYOURPOST".equals(extras.getString("stanzaelementname")) || "COMMENTTHREAD".equals(extras.getString("stanzaelementname"));
            boolean isChatNotification = "NORMAL".equals(extras.getString("stanzaelementname")) || "CHAT".equals(extras.getString("stanzanamespace")) || "PAYMENT".equals(extras.getString("stanzanamespace"));
            Intent mainIntent = new Intent(this, MainActivity.class);
            Intent extrasIntent;

            if (isPostNotification) {

                // The JSON payload is parsed with Gson into a CommentedPost, and only its post id
                // is passed on.
                String commentedPostString = extras.getString("jsonpayload");
                CommentedPost commentedPost = new Gson().fromJson(commentedPostString, new TypeToken<CommentedPost>() {
                }.getType());
                extrasIntent = new Intent(this, SinglePostActivity.class);
                extrasIntent.putExtra("postId", commentedPost.getPostid());
            } else if (isChatNotification) {

                Bundle bundle = new Bundle();
                String userid = extras.getString("userid");
                // The message id extra is passed on as the conversation id.
                String conversationId = extras.getString("messageid");

                bundle.putString("member_user_id", userid);
                bundle.putString("conversation_id", conversationId);
                bundle.putString("member_profile_img", extras.getString("senderavatar"));
                bundle.putString("member_display_name", extras.getString("sendername"));
                extrasIntent = new Intent(this, NewChatConversationActivity.class);
                extrasIntent.putExtras(bundle);
            } else {

                extrasIntent = new Intent(this, NotificationsActivity.class);
            }
            // startActivities stacks MainActivity under the detail screen, so pressing back from
            // the detail lands on the main screen; the launcher finishes and stays out of that
            // stack.
            Intent[] intents = {mainIntent, extrasIntent};
            startActivities(intents);
            finish();
        }

    }

    private void getPendingNotifications() {

        // Any exception from starting the service is swallowed.
        try {

            if(UserPreferences.getInstance().readFromPreferences("user_id", "") != null) {
                startService(new Intent(this, PendingNotificationMessagesService.class));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Does not call super, so no view or fragment state is saved into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            // Leaving the email confirmation step with back also logs out of the current Facebook
            // session, if there is one, before the fragment is popped; the default back action
            // runs only when the fragment back stack is empty.
            if (getSupportFragmentManager().getBackStackEntryAt(count - 1).getName().equals(EmailConfirmationFragment.class.getSimpleName())) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken != null) {
                    LoginManager.getInstance().logOut();
                }
            }
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void setupChatFind() {
        // Queries the profile URI with no projection or filter; any row at all means the profile
        // is already stored locally.
        vcursor = getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null,
                null, null, null);

        if (vcursor.moveToFirst()) {
            startActivity(new Intent(ChatFindApplication.getContext(), MainActivity.class));
            finish();
        } else {
            // With autoDismiss off, the dialog closes only through the pd.cancel calls below.
            pd = new MaterialDialog.Builder(this).content("Setting Up. Please wait...").progress(true, 0).autoDismiss(false).show();

            String userid = UserPreferences.getInstance().readFromPreferences("user_id", "");

            // setupChatFind is called from onStart, so this handler is bound to the main looper
            // and the runnables posted to it run on the UI thread.
            mChatSenderHandler = new Handler();
            mBackgroundChatSender = new BackgroundChatSender();
            // The worker thread creates its handler inside run, so
            // mBackgroundChatSender.mChatSenderHandler can still be null when the response
            // arrives; the response callback waits until it is set.
            mBackgroundChatSender.start();

            // Retrofit on Android delivers these callbacks on the main thread, so the wait loop
            // below also runs there until the worker has created its handler.
            ApiEndpointClient.getInstance("accounts").create(AccountsService.class).getUserAccount(userid).enqueue(new Callback<UserAccount>() {
                @Override
                public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {

                    // The body is null on a non-2xx response, and the error dialog is shown
                    // instead.
                    final UserAccount userAccount = response.body();
                    if (userAccount == null) {
                        try {
                            pd.cancel();
                            myDialog(0,getString(R.string.payments_unabletoconnect));
                        }catch (Exception e) {}
                        return;
                    }
                    String[] userAccountBlockedIds = userAccount.getBlocked();
                    // Serialised here, outside the worker, so it can be captured as a final
                    // string; Gson turns a null array into the text null.
                    final String blockedContacts = new Gson().toJson(userAccountBlockedIds);

                    while (mBackgroundChatSender.mChatSenderHandler == null) {
                        Thread.yield();
                    }
                    // postAtFrontOfQueue puts the insert ahead of any other message already queued
                    // on the worker.
                    mBackgroundChatSender.mChatSenderHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues values = new ContentValues();
                            values.put("myprofile_contact_id", userAccount.getDocumentid());
                            values.put("myprofile_email", userAccount.getEmail());
                            values.put("myprofile_first_name", userAccount.getFirstname());
                            values.put("myprofile_last_name", userAccount.getSurname());
                            values.put("myprofile_profile_img", userAccount.getAvatar());
                            // Position and company are stored empty and hidden as 0, since the
                            // account supplies none of them.
                            values.put("myprofile_position", "");
                            // Tags and pins are stored through Arrays.toString, so two tags x and
                            // y become [x, y] and a null array becomes null, while blocked users
                            // are stored as JSON.
                            values.put("myprofile_tags", Arrays.toString(userAccount.getPersonaltags()));
                            values.put("myprofile_hidden", "0");
                            values.put("myprofile_company", "");
                            values.put("myprofile_latitude", userAccount.getLatitude());
                            values.put("myprofile_longitude", userAccount.getLongitude());
                            values.put("myprofile_city_name", userAccount.getCity());
                            values.put("myprofile_country_name", userAccount.getCountry());
                            values.put("myprofile_allowed_pins", userAccount.getAllowedpins());
                            values.put("myprofile_pins", Arrays.toString(userAccount.getPins()));
                            values.put("myprofile_blocked_users", blockedContacts);
                            // The insert runs on the worker thread, off the UI thread; once the
                            // row exists, a later launch takes the direct path at the cursor
                            // check.
                            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.MYPROFILE_CONTENT_URI, values);

                            // Hops back to the main thread to close the dialog, open MainActivity
                            // and finish the launcher.
                            mChatSenderHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        pd.cancel();
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent mainIntent = new Intent(ChatFindApplication.getContext(), MainActivity.class);
                                    startActivity(mainIntent);
                                    finish();
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(Call<UserAccount> call, Throwable t) {

                    // Log.d throws on a null message, so the message is converted to a string
                    // first.
                    Log.d("### Error", String.valueOf(t.getLocalizedMessage()));
                    try {
                        pd.cancel();
                        myDialog(0,getString(R.string.payments_unabletoconnect));
                    }catch (Exception e) {}
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        try {
            // The cursor is opened only in setupChatFind, so it is null on every other route.
            if (vcursor!=null)
                vcursor.close();
        } catch (Exception e) {}
        super.onDestroy();
    }

    //************************************************  Start of Background Chat Sender Thread ****************************************************//

    private static class BackgroundChatSender extends Thread {

        /**
         * Volatile so that the main thread's wait loop sees the handler once run assigns it.
         */
        public volatile Handler mChatSenderHandler;

        public BackgroundChatSender() {}

        public void run() {
            // prepare must come before the Handler is built, because a Handler without a looper
            // argument binds to the current thread's looper; loop then blocks this thread,
            // processing posted runnables.
            Looper.prepare();
            mChatSenderHandler = new Handler();
            Looper.loop();
        }
    }

    //************************************************  End of Background Chat Sender Thread ****************************************************//

    private void getLocation() {

        // Without fine location permission nothing happens, and no permission is requested here.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {

                            // getLastLocation can report null when no fix is cached, in which case
                            // nothing is stored.
                            if (location != null) {
                                ChatFindApplication.updatecurrentlocation(location.getLatitude(), location.getLongitude());
                                // Coordinates are saved both in application state and as strings
                                // in preferences.
                                UserPreferences.getInstance().saveToPreferences("latitude", String.valueOf(location.getLatitude()));
                                UserPreferences.getInstance().saveToPreferences("longitude", String.valueOf(location.getLongitude()));
                                final Geocoder gcd = new Geocoder(LauncherActivity.this, Locale.getDefault());
                                // The geocoder lookup blocks, so it runs on its own thread; it
                                // reads the coordinates back from ChatFindApplication, asks for at
                                // most one address, saves only that address's country name, and
                                // ignores any exception.
                                new Thread(new Runnable() {
                                @Override
                                public void run() {
                                List<Address> addresses;
                                try {
                                    addresses = gcd.getFromLocation(
                                            ChatFindApplication.getLastlatitude(),
                                            ChatFindApplication.getLastlongitude(), 1);
                                    if (addresses != null && addresses.size() > 0) {
                                    UserPreferences.getInstance().saveToPreferences("country", addresses.get(0).getCountryName());

                                }
                                }catch (Exception e){}
                                }
                                }).start();

                            }
                        }
                    });
        }

    }

}
