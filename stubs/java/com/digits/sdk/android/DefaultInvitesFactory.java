// Stand-in for Digits (com.digits.sdk.android.DefaultInvitesFactory), used only by the in-tree com/digits files: an
// invite addressed to the invitee's display name from the bundle, with no link (Digits' link service is not rebuilt).
package com.digits.sdk.android;

import android.os.Bundle;

public class DefaultInvitesFactory implements InvitesFactory {

    @Override
    public String generateTitle(Bundle bundle) {
        return "Invite " + bundle.getString("display_name");
    }

    @Override
    public void generateMessage(Bundle bundle, InviteFactoryMessageCallback callback) {
        callback.onMessageGenerated("Hi " + bundle.getString("display_name") + ",");
    }

    @Override
    public void generateUrl(Bundle bundle, InviteFactoryUrlCallback callback) {
        callback.onUrlGenerated("");
    }
}
