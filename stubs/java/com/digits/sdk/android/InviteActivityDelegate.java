// Stand-in for Digits (com.digits.sdk.android.InviteActivityDelegate), used only by the in-tree com/digits files:
// what the find-friends screen hands its work to.
package com.digits.sdk.android;

public interface InviteActivityDelegate {

    void init();

    void onBackPressed();
}
