/*
 * Dialog shown after sign-up that counts the rows of the device's email-contacts table and puts
 * that count into its texts. It offers three buttons: one opens a system share sheet with an
 * invite message and logs an invite event, one hands control to the host through
 * _Callback.onSearchClicked, and one just closes. The host must call setCallback before that
 * second button is tapped, or the tap only dismisses.
 */
package com.elvatec.chatfind.ui.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.elvatec.chatfind.helpers.Constants;

public class AfterSignupDialogFragment extends DialogFragment {

    private _Callback callback;
    private TextView contacts_button;
    private TextView dialog_content;
    private final String COLUMN = "display_name";
    /**
     * Only the row id is requested because the query is used just for its row count.
     */
    private final String[] PROJECTION = {ContactsContract.CommonDataKinds.Email._ID};

    public AfterSignupDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_after_signup_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View close_button = view.findViewById(R.id.close_button);
        TextView search_button = (TextView) view.findViewById(R.id.search_button);
        contacts_button = (TextView) view.findViewById(R.id.contacts_button);
        dialog_content = (TextView) view.findViewById(R.id.dialog_content);

        int numberOfContacts = 0;
        try {
            // Each email address is a separate row, so a contact with two addresses counts twice;
            // the sort by display_name does not change the count.
            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
                    null, null, COLUMN);

            // A null cursor skips updateNumberOfContacts and leaves the layout's default texts.
            if (cursor != null) {
                numberOfContacts = cursor.getCount();
                updateNumberOfContacts(numberOfContacts);
                cursor.close();
            }
        } catch (Exception e) {
            // A failed query, for example one refused for lack of contacts permission, still shows
            // the zero-count texts, since numberOfContacts is normally still 0 at this point.
            updateNumberOfContacts(numberOfContacts);
        }

        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ChatFind");
                sendIntent.putExtra(Intent.EXTRA_TEXT, Constants.SMS_BODY);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Invite Friends"));

                // Dismissed right after the chooser is launched; the invite event is logged
                // whether or not the user actually shares, and any analytics failure is ignored.
                dismiss();

                //log analytics invite event
                try {
                    Answers.getInstance().logInvite(new InviteEvent());
                } catch (Exception exception) {
                }
            }
        });

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contacts_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onSearchClicked();
                dismiss();
            }
        });

    }

    private void updateNumberOfContacts(int numberOfContacts) {

        // Zero gets its own string because plural rules in languages such as English file 0 under
        // "other"; for 5, getQuantityString picks the plural form and formats 5 into it.
        String textContacts = numberOfContacts == 0 ? getString(R.string.number_of_friends_zero) :
                getResources().getQuantityString(R.plurals.number_of_friends, numberOfContacts, numberOfContacts);

        contacts_button.setText(textContacts);

        String contentText = numberOfContacts == 0 ? getString(R.string.congrats_description_zero) :
                getResources().getQuantityString(R.plurals.congrats_description, numberOfContacts, numberOfContacts);

        dialog_content.setText(contentText);
    }

    public void setCallback(_Callback callback) {

        this.callback = callback;
    }


    public interface _Callback {
        void onSearchClicked();
    }
}
