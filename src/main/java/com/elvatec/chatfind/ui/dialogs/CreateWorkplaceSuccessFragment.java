/*
 * Dialog confirming that a business was created or edited: its title follows the wasEdit flag, and
 * its share button sends the workplaceID string through the system share sheet. setWasEdit may be
 * called before or after the view exists, since onViewCreated reapplies the stored flag. Every
 * dismissal, by the close button or any other way, reaches the host through _Callback.onDismiss
 * when a callback is set.
 */
package com.elvatec.chatfind.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.elvatec.chatfind.R;

public class CreateWorkplaceSuccessFragment extends DialogFragment {

    private _Callback callback;
    private String workplaceID;
    private TextView title;
    private boolean wasEdit;

    public CreateWorkplaceSuccessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_created_workplace_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View share_button = view.findViewById(R.id.share_button);
        View close_button = view.findViewById(R.id.close_button);

        title = (TextView) view.findViewById(R.id.title);

        share_button.setOnClickListener(shareClickListener);
        close_button.setOnClickListener(closeClickListener);

        // Applies a flag set before the view existed; without this, a call made before show would
        // leave the layout's default title in place.
        setWasEdit(wasEdit);
    }

    public void setWorkplaceID(String workplaceID) {
        this.workplaceID = workplaceID;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (callback != null)
            callback.onDismiss();
    }

    public void setCallback(_Callback callback) {
        this.callback = callback;
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ChatFind");
            // The shared text is just workplaceID, which is null if setWorkplaceID was never
            // called.
            sendIntent.putExtra(Intent.EXTRA_TEXT, workplaceID);
            sendIntent.setType("text/plain");

            // startActivity on a detached fragment throws, so the chooser is launched only while
            // the fragment is attached; an analytics failure is ignored.
            if(getActivity() != null && isAdded()) {
                startActivity(Intent.createChooser(sendIntent, "Invite Friends"));

                //log answers invite event
                try {
                    Answers.getInstance().logInvite(new InviteEvent());
                } catch (Exception e) {
                }
            }
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public interface _Callback {
        void onDismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public void setWasEdit(boolean wasEdit) {
        this.wasEdit = wasEdit;
        // Before onViewCreated there is no title view yet; the flag is kept and applied there.
        if(title == null)
            return;
        title.setText(wasEdit ? R.string.business_edited_message : R.string.business_created_message);
    }
}
