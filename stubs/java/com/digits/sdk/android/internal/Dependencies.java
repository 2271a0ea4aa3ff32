// Stand-in for Digits (com.digits.sdk.android.internal.Dependencies), used only by the in-tree com/digits files: the
// invites factory in use.
package com.digits.sdk.android.internal;

import com.digits.sdk.android.DefaultInvitesFactory;
import com.digits.sdk.android.InvitesFactory;

public class Dependencies {

    public static final Dependencies singleton = new Dependencies();

    private final InvitesFactory invitesFactory = new DefaultInvitesFactory();

    public InvitesFactory getInvitesFactory() {
        return invitesFactory;
    }
}
