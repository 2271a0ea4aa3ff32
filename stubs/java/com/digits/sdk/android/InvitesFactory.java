// Stand-in for Digits (com.digits.sdk.android.InvitesFactory), used only by the in-tree com/digits files: makes an
// invite's title, text and link from the invitee's bundle.
package com.digits.sdk.android;

import android.os.Bundle;

public interface InvitesFactory {

    String generateTitle(Bundle bundle);

    void generateMessage(Bundle bundle, InviteFactoryMessageCallback callback);

    void generateUrl(Bundle bundle, InviteFactoryUrlCallback callback);
}
