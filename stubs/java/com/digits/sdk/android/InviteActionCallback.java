// Stand-in for Digits (com.digits.sdk.android.InviteActionCallback), used only by the in-tree com/digits files: told
// when a contact is invited.
package com.digits.sdk.android;

public interface InviteActionCallback {

    void onInvite(String selectedCountryIso, String defaultCountryIso, String phoneToInvite);
}
