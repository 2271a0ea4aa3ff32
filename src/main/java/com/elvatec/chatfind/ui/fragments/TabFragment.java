package com.elvatec.chatfind.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * Base for tab pages so a host can call init on any tab without knowing its type.
 */
public class TabFragment extends Fragment {
    public void init(String deletedPostId) {
        /* override this method in child members */
    }
}
