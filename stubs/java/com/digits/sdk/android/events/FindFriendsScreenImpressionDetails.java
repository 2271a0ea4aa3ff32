// Stand-in for Digits (com.digits.sdk.android.events.FindFriendsScreenImpressionDetails), used only by the in-tree
// com/digits files: a plain value class, whether the find-friends screen was shown to a Digits user.
package com.digits.sdk.android.events;

public class FindFriendsScreenImpressionDetails {

    public final boolean isDigitsUser;

    public FindFriendsScreenImpressionDetails(boolean isDigitsUser) {
        this.isDigitsUser = isDigitsUser;
    }
}
