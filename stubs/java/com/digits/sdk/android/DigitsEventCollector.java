// Stand-in for Digits (com.digits.sdk.android.DigitsEventCollector), used only by the in-tree com/digits files;
// analytics are not rebuilt: events go to the Android log.
package com.digits.sdk.android;

import android.util.Log;

import com.digits.sdk.android.events.FindFriendsScreenImpressionDetails;

public class DigitsEventCollector {

    public void findFriendsScreenImpression(FindFriendsScreenImpressionDetails details) {
        Log.d("Digits", "find friends screen shown, digits user: " + details.isDigitsUser);
    }
}
