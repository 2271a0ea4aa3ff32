/*
 * Shows a one-button dialog, opened from the business profile, that reads the phone number
 * straight from the host activity's mWorkPlacePhoneNumber field. It shows a no-number message or
 * the number itself, and the button only closes the dialog. Any other host activity leaves the
 * number null, so the no-number message appears.
 */
package com.elvatec.chatfind.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.ui.activities.WorkPlaceProfileActivity;

/**
 * Shown by the business profile when the business cannot be called from here: it tells that the
 * business has no phone number, or shows the number when the dialer could not be opened.
 */
public class BusinessCallFragment extends DialogFragment {

    public BusinessCallFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Reuses a layout that has its own progress bar; the bar is hidden in onViewCreated
        // because nothing loads here.
        return inflater.inflate(R.layout.fragment_checking_biz_name, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        Button dialog_button = (Button) view.findViewById(R.id.dialog_button);
        view.findViewById(R.id.dialog_progressBar).setVisibility(View.GONE);

        String phoneNumber = null;
        if (getActivity() instanceof WorkPlaceProfileActivity) {
            phoneNumber = ((WorkPlaceProfileActivity) getActivity()).mWorkPlacePhoneNumber;
        }

        // Null and empty numbers both produce the no-number text; otherwise the number is put into
        // the business_call_number format string.
        if (TextUtils.isEmpty(phoneNumber)) {
            dialog_title.setText(R.string.business_call_no_number);
        } else {
            dialog_title.setText(getString(R.string.business_call_number, phoneNumber));
        }

        // The layout's button is made visible and relabelled here rather than in the layout.
        dialog_button.setVisibility(View.VISIBLE);
        dialog_button.setText(R.string.confirmation_buton);
        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
