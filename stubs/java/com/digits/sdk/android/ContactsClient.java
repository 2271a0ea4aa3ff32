// Stand-in for Digits (com.digits.sdk.android.ContactsClient), used only by the in-tree com/digits files; the Digits
// contacts service is not rebuilt, so each call fails with "not available".
package com.digits.sdk.android;

import com.digits.sdk.android.models.Invites;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;

import java.util.Map;

public class ContactsClient {

    public void lookupInvitesSent(Callback<Invites> callback) {
        callback.failure(new TwitterException("Digits contacts service is not available"));
    }

    public void recordInvites(String[] phoneNumbers, Callback<Map<String, Boolean>> callback) {
        callback.failure(new TwitterException("Digits contacts service is not available"));
    }
}
