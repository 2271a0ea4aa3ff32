/*
 * Progress dialog for checking a business name: it opens with a progress bar and no button, and
 * the caller updates it later through changeTitle, hideProgressBar and showButton, after which the
 * revealed button dismisses it. Each updater checks for null because the views exist only after
 * onViewCreated, so calls made earlier are dropped rather than applied later.
 */
package com.elvatec.chatfind.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class CreateBizCheckingNameDialog extends DialogFragment {

    private ProgressBar dialog_progressBar;
    private TextView dialog_title;
    private Button dialog_button;

    public CreateBizCheckingNameDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_checking_biz_name, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_progressBar = (ProgressBar) view.findViewById(R.id.dialog_progressBar);
        dialog_button = (Button) view.findViewById(R.id.dialog_button);

        dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Hidden until showButton, so this button cannot close the dialog while the check is still
        // running.
        dialog_button.setVisibility(View.GONE);

    }

    public void changeTitle(String text) {

        if (dialog_title != null)
            dialog_title.setText(text);
    }

    public void hideProgressBar() {

        if (dialog_progressBar != null)
            dialog_progressBar.setVisibility(View.GONE);
    }

    public void showButton() {

        if(dialog_button != null)
            dialog_button.setVisibility(View.VISIBLE);
    }
}
