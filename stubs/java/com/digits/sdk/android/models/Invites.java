// Stand-in for Digits (com.digits.sdk.android.models.Invites), used only by the in-tree com/digits files: the
// invites a user has sent.
package com.digits.sdk.android.models;

import java.util.List;

public class Invites {

    public final List<Invite> invites;

    public Invites(List<Invite> invites) {
        this.invites = invites;
    }
}
