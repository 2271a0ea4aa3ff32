// Stand-in for Digits (com.digits.sdk.android.FriendFinderAdapter), used only by the in-tree com/digits files: a
// list of contacts (display name and number, as SearchableContactsLoaderCallbacks loads them); a tap on one invites
// it through the chooser and tells the callback.
package com.digits.sdk.android;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.digits.sdk.android.internal.InviteStrategyChooser;

public class FriendFinderAdapter extends CursorAdapter {

    private final int accentColor;
    private final InviteStrategyChooser inviteStrategyChooser;
    private final InviteActionCallback inviteActionCallback;

    public FriendFinderAdapter(Context context, Cursor cursor, int accentColor, String applicationName,
                               InviteStrategyChooser inviteStrategyChooser, InviteActionCallback inviteActionCallback,
                               DigitsEventCollector digitsEventCollector, boolean isDigitsUser) {
        super(context, cursor, 0);
        this.accentColor = accentColor;
        this.inviteStrategyChooser = inviteStrategyChooser;
        this.inviteActionCallback = inviteActionCallback;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setTextColor(accentColor);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
        final String phone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
        ((TextView) view).setText(name + "\n" + phone);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteStrategyChooser.show(name, phone, null);
                inviteActionCallback.onInvite(null, null, phone);
            }
        });
    }
}
