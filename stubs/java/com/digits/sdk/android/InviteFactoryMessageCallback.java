// Stand-in for Digits (com.digits.sdk.android.InviteFactoryMessageCallback), used only by the in-tree com/digits
// files: receives an invite's text.
package com.digits.sdk.android;

public interface InviteFactoryMessageCallback {

    void onMessageGenerated(String message);
}
