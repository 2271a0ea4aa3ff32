/*
 * Inflates a fixed invite layout and fades its main view in from transparent over one second when
 * the view is created; it holds no other state.
 */
package com.elvatec.chatfind.ui.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvatec.chatfind.R;

public class PostInviteOther extends Fragment {

    private LinearLayout mainView;

    public PostInviteOther() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_post_invite_other,
                container,
                false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up after inflation so the fade runs on the laid-out view.
        mainView = (LinearLayout)view.findViewById(R.id.main_view);
        fadeInAnimation(mainView);
    }

    /**
     * Animates the target's alpha from 0 to 1 over 1000 ms; setTarget is given the same object
     * passed to ofFloat.
     */
    private void fadeInAnimation(Object target) {
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f);
        fadeInAnimator.setTarget(target);
        fadeInAnimator.setDuration(1000);
        fadeInAnimator.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
