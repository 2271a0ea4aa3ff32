// Stand-in for Google Play services instance id (com.google.android.gms.iid.InstanceID, GCM); push delivery is not
// rebuilt. The id and each (sender, scope) token are random ids made once per install and kept in the app's
// SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid";

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new InstanceID(app);
    }

    public String getId() {
        return stored("id");
    }

    /**
     * Never blocks or throws here, unlike Play services, where getToken makes a network call and
     * may throw IOException.
     */
    public String getToken(String authorizedEntity, String scope) {
        return stored("token|" + authorizedEntity + "|" + scope);
    }

    private String stored(String key) {
        synchronized (InstanceID.class) {
            String value = prefs.getString(key, null);
            if (value == null) {
                value = UUID.randomUUID().toString();
                prefs.edit().putString(key, value).commit();
            }
            return value;
        }
    }
}
