// Stand-in for Firebase instance id (com.google.firebase.iid.FirebaseInstanceId, support-library era); push
// delivery is not rebuilt. The token is a random id made once per install and kept in the app's SharedPreferences.
// When it is first made, the app's service for the action INSTANCE_ID_EVENT is started, so that its
// onTokenRefresh runs, as on a device.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Called by FirebaseInitProvider when the app starts. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance = new FirebaseInstanceId(app);
        if (instance.prefs.getString(KEY_TOKEN, null) == null) {
            instance.prefs.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).apply();
            app.startService(new Intent(INSTANCE_ID_EVENT).setPackage(app.getPackageName()));
        }
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseInitProvider has not run: declare it in the manifest");
        }
        return instance;
    }

    /**
     * Reads the stored id at once; the real call may give null until a token arrives.
     */
    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }
}
