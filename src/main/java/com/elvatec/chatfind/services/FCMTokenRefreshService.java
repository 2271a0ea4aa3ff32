/*
 * Fetches the current Firebase token when started with the FCM_TOKEN_REGISTRATION action, wraps it
 * with device details and the stored user id into a NotificationToken, saves it to preferences and
 * posts it to the notifications API. onHandleIntent runs the steps in order: getNotificationToken
 * builds the payload, addTokenToSharedPrefs stores it, then sendRegistrationToAWSServer enqueues
 * the request. The request's callback records the outcome in the fcm_notifications flag.
 * UserPreferences is the shared state, read for user_id and written for the token and flag.
 */
package com.elvatec.chatfind.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.postnotifications.GenericResponse;
import com.elvatec.chatfind.api.models.postnotifications.NotificationToken;
import com.elvatec.chatfind.api.models.postnotifications.UserAgent;
import com.elvatec.chatfind.api.services.PostsNotificationService;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.receivers.ChatFindIntents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is a service for storing and updating individual notification (FCM) Tokens in a central AWS server.
 */

public class FCMTokenRefreshService extends IntentService {


    public FCMTokenRefreshService() {
        super (FCMTokenRefreshService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Any exception raised in this block, including one from a null action, lands in the
            // empty catch below, so the intent is dropped without saving or sending anything.
            if (intent.getAction().equals(ChatFindIntents.FCM_TOKEN_REGISTRATION)) {

                String token = FirebaseInstanceId.getInstance().getToken();
                // A null or empty token ends the work here, so nothing is stored or sent.
                if (!TextUtils.isEmpty(token)) {

                    NotificationToken gt = getNotificationToken(token);

                    //Save token in shared preferences
                    addTokenToSharedPrefs(gt);

                    //Send token as well as some user info to AWS server
                    sendRegistrationToAWSServer(gt);
                }
            }
        } catch (Exception e) {
        }
    }

    private void addTokenToSharedPrefs(NotificationToken gt) {

        UserPreferences.getInstance().saveToPreferences("pref_notification_token",
                new Gson().toJson(gt));

        // The raw token string is kept under its own key, next to the JSON of the whole
        // NotificationToken.
        UserPreferences.getInstance().saveToPreferences("pref_fcm_token", gt.getToken());
    }

    private void sendRegistrationToAWSServer(final NotificationToken gt) {

        // An empty string is used when no user id has been saved; it is passed as the first
        // argument of registerToken.
        String saveToken = UserPreferences.getInstance().readFromPreferences("user_id", "");

        ApiEndpointClient.getInstance("notifications").create(PostsNotificationService.class).registerToken (saveToken, gt)
                .enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {

                        if (response.isSuccessful()) {
                            // Only a result of "true", in any letter case, marks the device as
                            // registered. Any other result in a successful response sets the flag
                            // to false, and a non-2xx response leaves both preferences unchanged.
                            if (response.body().getResult().equalsIgnoreCase("true"))
                            {

                                //Registered with AWS
                                UserPreferences.getInstance().saveToPreferences("fcm_notifications", true);
                                // Writes the same JSON that addTokenToSharedPrefs already stored
                                // before the request was sent.
                                UserPreferences.getInstance().saveToPreferences("pref_notification_token",
                                        new Gson().toJson(gt));
                            } else {
                                // something went wrong
                                UserPreferences.getInstance().saveToPreferences("fcm_notifications", false);
                            }
                        }
                    }

                    // Network or conversion failures also clear the registered flag.
                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t) {
                        //something went wrong
                        UserPreferences.getInstance().saveToPreferences("fcm_notifications", false);
                    }
                });
    }

    /**
     * Uses the hardware serial, but falls back to Utils.getUniqueString when the serial is empty
     * or equals Build.UNKNOWN.
     */
    public String getDeviceUUID() {
        String UUID = Build.SERIAL;

        if (TextUtils.isEmpty(UUID) || Build.UNKNOWN.equals(UUID))
            UUID = Utils.getUniqueString();
        return UUID;
    }

    /**
     * Upper-cases only the first character. For example "samsung" becomes "Samsung", "LG" is
     * returned unchanged, and null or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private NotificationToken getNotificationToken(String token) {

        String deviceMake = capitalize(Build.MANUFACTURER);
        String udid = getDeviceUUID();
        String modelName = capitalize(Build.MODEL);
        UserAgent ua = new UserAgent(modelName, deviceMake, udid, "ANDROID");

        //The locally saved user id is used as the cookie
        String cookie = UserPreferences.getInstance().readFromPreferences("user_id", "");

        // The timestamp is the current epoch time in milliseconds, written as a decimal string.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // Also fills in the fixed token type "FCM", the app id from Constants and the state
        // "LIVE".
        NotificationToken nt = new NotificationToken(cookie, ua, "FCM", token, timestamp, Constants.NOTIFICATIONS_APP_ID,
                "LIVE");

        return nt;
    }


}
