/*
 * Abstract fragment base whose onDestroy only delegates to the superclass.
 */
package com.elvatec.chatfind.ui.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
