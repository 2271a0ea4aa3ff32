/*
 * Obtains a GCM instance id and token, stores them in the logged-in user's profile row through the
 * content provider, and posts the token with app details to the notifications service. The
 * GCM_NOTIFICATIONS_REGISTRATION action fetches, stores and then posts, while
 * POST_GCM_TOKEN_TO_SERVER only posts what is already stored. sendInstallationToServer reads the
 * profile row back, so the store must finish before it runs, and when either value is missing it
 * restarts the service for registration. The logged-in user id is read once, when the service
 * object is built, and is used both to select the row and in the request.
 */
package com.elvatec.chatfind.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.NotificationsClient;
import com.elvatec.chatfind.api.services.NotificationsNewService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.GCMTokenUpdateEvent;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.notifications.AzurePushNotificationsHandler;
import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * InstanceID for GCM (Google Cloud Messaging)
 * A token is generated and posted to server - this will allow us to send out push notifications
 */

public class GCMInstanceIDService extends IntentService {

        /**
         * Static, so every instance uses the application context obtained when the class is first
         * loaded.
         */
        private static Context mContext = ChatFindApplication.getContext();
        private String mLoggedInUser;

        public GCMInstanceIDService() {
            super(GCMInstanceIDService.class.getSimpleName());

            mLoggedInUser = UserPreferences.getInstance().readFromPreferences("user_id", "");

            // The field has no initializer, so it is still null here and the service is always
            // created in the constructor.
            if (notificationsService == null) {
                notificationsService = NotificationsClient.getInstance().create(NotificationsNewService.class);
            }

        }

        /**
         * Read from string resources when each instance is created and sent as the appid entry of
         * the posted map.
         */
        private final String APP_ID = Utils.string(R.string.gcm_appid);
        private final String PLATFORM = "Gcm";
        private final String scope = "GCM";
        private final String authorizedEntity = "YOUR_GCM_SENDER_ID";

        private NotificationsNewService notificationsService;


        @Override
        protected void onHandleIntent(Intent intent) {

            if (intent != null && intent.getAction().equals(ChatFindIntents.GCM_NOTIFICATIONS_REGISTRATION)) {
                try {
                    // Registers AzurePushNotificationsHandler with the Azure notifications library
                    // for the sender id before the token is requested.
                    NotificationsManager.handleNotifications(mContext,
                            authorizedEntity,
                            AzurePushNotificationsHandler.class);

                    // onHandleIntent runs on the IntentService worker thread, so these blocking
                    // instance id and token requests don't run on the main thread.
                    final String instanceID = InstanceID.getInstance(mContext).getId();
                    final String token = InstanceID.getInstance(mContext)
                            .getToken(authorizedEntity,
                                    scope);


                    //Save the instance id and token to the profile

                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            ContentValues cv = new ContentValues();

                            cv.put("myprofile_gcm_instance_id", instanceID);
                            cv.put("myprofile_gcm_token", token);

                            // Only the profile row whose contact id matches the logged-in user is
                            // updated; if no row matches, nothing is stored.
                            mContext.getContentResolver().update(ChatFindContentProvider.MYPROFILE_CONTENT_URI, cv,
                                    "myprofile_contact_id= ?",
                                    new String[]{mLoggedInUser});
                        }
                    });
                    t.start();
                    // Waiting for the thread ensures the row is updated before
                    // sendInstallationToServer queries it. Without the join, the query could read
                    // old or empty values and start another registration.
                    t.join();

                    sendInstallationToServer();

                } catch (Exception e) {
                }
            } else if (intent != null && intent.getAction().equals(ChatFindIntents.POST_GCM_TOKEN_TO_SERVER)) {
                // Skips fetching and posts whatever instance id and token are already stored.
                sendInstallationToServer();
            }
        }

        public void sendInstallationToServer() {


            Cursor userCursor = mContext.getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                    null, "myprofile_contact_id= ?", new String[]{mLoggedInUser}, null);
            
            // When the user has no profile row, the method does nothing.
            if (userCursor != null && userCursor.moveToFirst()) {

                String instanceID = userCursor.getString(userCursor.getColumnIndexOrThrow("myprofile_gcm_instance_id"));
                String currentToken = userCursor.getString(userCursor.getColumnIndexOrThrow("myprofile_gcm_token"));

                if (TextUtils.isEmpty(instanceID) || TextUtils.isEmpty(currentToken)) {
                    //Register again, since the token is missing
                    Intent i = new Intent(getApplicationContext(), GCMInstanceIDService.class);
                    // Starting the service with the registration action fetches and stores fresh
                    // values, and that path then calls this method again.
                    i.setAction(ChatFindIntents.GCM_NOTIFICATIONS_REGISTRATION);
                    startService(i);

                    return;
                }

                final HashMap<String, String> templateMap = new HashMap<>();
                templateMap.put("appid", APP_ID);
                templateMap.put("fcmtoken", currentToken);
                // Each post carries the current epoch time in milliseconds, so repeated posts
                // differ only in this value.
                templateMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
                templateMap.put("tokenstate", "LIVE");
                templateMap.put("tokentype", "FCM");
                templateMap.put("userid", mLoggedInUser);

                // Creates a fresh service from the client on every call, replacing the one made in
                // the constructor.
                notificationsService = NotificationsClient.getInstance().create(NotificationsNewService.class);

                Call<Object> call = notificationsService.notificationCreate(mLoggedInUser, templateMap);
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {

                        // A non-2xx response neither sets the preference nor posts the event.
                        if (response.isSuccessful()) {
                            UserPreferences.getInstance().saveToPreferences("azure_notifications", true);

                            //Notify listeners that the token has been posted to the server
                            EventBus.getDefault().post(new GCMTokenUpdateEvent());
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // The localized message is logged as text, even when it is null.
                        Log.d("### Error", String.valueOf(t.getLocalizedMessage()));
                        // Listeners get the event on failure as well, so they can't tell from it
                        // alone whether the post succeeded; only azure_notifications records
                        // success.
                        EventBus.getDefault().post(new GCMTokenUpdateEvent());
                    }
                });


                //Close the cursor after use
                userCursor.close();
            }
        }

        public void deleteInstallationFromServer() {
        }
}
