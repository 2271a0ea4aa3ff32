// Stand-in for the Digits library's resource ids (com.digits.sdk.android.R), used only by the in-tree com/digits
// files. The library's resources are not in the build, so each id is 0 (no resource).
package com.digits.sdk.android;

public final class R {

    public static final class id {
        public static final int dgts__contacts_filter_edit_text = 0;
        public static final int dgts__invites_list = 0;
    }

    public static final class layout {
        public static final int dgts__activity_friend_finder_discovery = 0;
    }

    public static final class string {
        public static final int dgts__invite_no_session_warning = 0;
    }
}
