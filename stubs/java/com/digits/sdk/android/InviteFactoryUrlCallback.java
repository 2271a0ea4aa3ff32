// Stand-in for Digits (com.digits.sdk.android.InviteFactoryUrlCallback), used only by the in-tree com/digits files:
// receives an invite's link.
package com.digits.sdk.android;

public interface InviteFactoryUrlCallback {

    void onUrlGenerated(String url);
}
