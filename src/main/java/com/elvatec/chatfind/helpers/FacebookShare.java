/*
 * Links the user's Facebook account with publish permission and posts an image with a caption to
 * the user's photos. initializeFacebook checks the current token; when publish_actions is missing,
 * it registers a login callback and starts a publish-permission login from the fragment. The
 * callback unchecks the shared switch on cancel, on error, or when a login grants no
 * publish_actions. The hosting fragment must pass its activity results to getCallbackManager() for
 * the callback to run; that manager stays null when the user was already authorized.
 * shareOnFacebook reads the whole file into memory and sends it asynchronously.
 */
package com.elvatec.chatfind.helpers;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Switch;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class FacebookShare {
    /**
     * Static, so every instance's callbacks uncheck whichever switch was passed in last.
     */
    private static Switch fbSwitch;
    private CallbackManager mCallbackManager;

    public void initializeFacebook(final Fragment fragment, final Switch fbSwitch){
        boolean isLoggedIn = userAuthorizedMyApp();
        FacebookShare.fbSwitch = fbSwitch;

        if(!isLoggedIn) {
            FacebookSdk.sdkInitialize(fragment.getContext());
            mCallbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("### Success", "Login");
                    AccessToken accessToken = loginResult.getAccessToken();

                    System.out.println("### UserID: " + accessToken.getUserId());
                    System.out.println("### Permissions: " + Arrays.toString(accessToken.getPermissions().toArray()));

                    // A login can succeed without granting publish_actions; sharing is then
                    // switched off.
                    if (!accessToken.getPermissions().contains("publish_actions")) {
                        FacebookShare.fbSwitch.setChecked(false);
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("### Cancel", "Login");
                    FacebookShare.fbSwitch.setChecked(false);
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d("### Error", "Login");
                    Log.d("### Exception", exception.getMessage());
                    Log.d("### Exception", exception.getLocalizedMessage());
                    FacebookShare.fbSwitch.setChecked(false);
                    AccessToken.refreshCurrentAccessTokenAsync();
                }
            });

            LoginManager.getInstance().logInWithPublishPermissions(fragment, Arrays.asList("publish_actions"));
        } else {
            Log.d("### Facebook", "User is already logged in!");
        }
    }

    /**
     * Check if the user is connected to facebook and has authorized the ChatFind app
     * @return status of the Graph access
     */
    public boolean userAuthorizedMyApp() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.d("### Facebook", "accessToken [" + accessToken + "]");

        boolean isLoggedIn = false;

        if (accessToken != null) {
            isLoggedIn = accessToken.getPermissions().contains("publish_actions");
        }

        Log.d("### Facebook", "userAuthorizedMyApp[" + isLoggedIn + "]");
        return isLoggedIn;
    }

    public void shareOnFacebook(Uri fileUri, TextInputEditText title, TextInputEditText description) {
        GraphRequest graphRequest = GraphRequest.newPostRequest(
                AccessToken.getCurrentAccessToken(), "me/photos", null, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                    }
                });
        // The request's parameter bundle is filled here and set back on the request before it is
        // sent.
        Bundle parameters = graphRequest.getParameters();
        try {
            // With a null uri nothing is sent and no error is raised.
            if (fileUri != null) {
                byte[] imageToUpload = readFile(new File(fileUri.getPath()));
                parameters.putByteArray("picture", imageToUpload);
                // Title and description are joined by a newline; for example, "Sale" and "Half
                // price" become "Sale\nHalf price".
                parameters.putString("caption", title.getText() + "\n" + description.getText());
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
            }
        } catch (IOException e) {
            // A read failure is only printed, so the caller gets no signal that nothing was
            // shared.
            e.printStackTrace();
        }
    }

    private byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longSize = f.length();
            int size = (int)longSize;
            // A 3,000,000,000-byte file casts to a negative int that no longer equals the long
            // length, so the method throws instead of allocating a wrong-sized array.
            if (size != longSize) {
                throw new IOException("File size >= 2 GB");
            }
            byte[] data = new byte[size];
            f.readFully(data);
            return(data);
        } finally {
            // Runs on both the return and the throw paths, so the file handle is released either
            // way.
            f.close();
        }
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }
}
