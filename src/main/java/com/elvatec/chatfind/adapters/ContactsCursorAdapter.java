/*
 * Cursor-driven variant of the contacts list. The project's CursorAdapter supplies each row's
 * Cursor to onBindViewHolder, which reads the display name, email address and photo thumbnail URI
 * columns and shows them in a contact row. Position 0 is an invite header that binds nothing. The
 * photo is loaded through Picasso with a circular transform, and a fixed placeholder image URL is
 * used when the cursor holds no thumbnail.
 */
package com.elvatec.chatfind.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.CursorAdapter;
import com.squareup.picasso.Picasso;

public class ContactsCursorAdapter extends CursorAdapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_INVITE_FRIENDS = 0;
    public static final int VIEW_TYPE_CONTACT = 1;
    /**
     * These column names are read with getColumnIndexOrThrow, so the cursor's projection must
     * include all three or binding throws IllegalArgumentException.
     */
    private final String COLUMN = ContactsContract.Contacts.DISPLAY_NAME;
    private static final String EMAIL = ContactsContract.CommonDataKinds.Email.ADDRESS;
    private static final String PHOTO = ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI;
    final String placeholder = "http://images.example/ui/assets/images/person-profile.png";
    private LayoutInflater mInflator;
    private Activity mContext;

    /**
     * The Activity is kept for Picasso and also serves as the source of the layout inflater.
     */
    public ContactsCursorAdapter(Activity context, Cursor c, int flags) {
        super(context, c, flags);

        mInflator = LayoutInflater.from(context);

        mContext = context;
    }

    @Override
    protected void onContentChanged() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_INVITE_FRIENDS:
                View inviteFriendsView = mInflator.inflate(R.layout.contacts_invite_friends_row, parent, false);
                return new InviteFriendsHolder(inviteFriendsView);
            case VIEW_TYPE_CONTACT:
                View contactView = mInflator.inflate(R.layout.contacts_list_row, parent, false);
                return new ContactsViewHolder(contactView);
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The header row has no cursor data to bind.
        if (holder instanceof InviteFriendsHolder) {

        } else if (holder instanceof ContactsViewHolder) {
            // cast holder to ContactsViewHolder and set data
            String name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN));
            String email = cursor.getString(cursor.getColumnIndexOrThrow(EMAIL));
            String photo_uri = cursor.getString(cursor.getColumnIndexOrThrow(PHOTO));

            // TextUtils.isEmpty is true for both null and "", so a missing or blank thumbnail
            // falls back to the placeholder.
            photo_uri = TextUtils.isEmpty(photo_uri) ? placeholder : photo_uri;
            try {
                Picasso.with(mContext)
                        .load(photo_uri)
                        .transform(new CircleTransform())
                        .noFade()
                        .into(((ContactsViewHolder) holder).profileImageView);
            } catch (Exception ex) {
            }

            ContactsViewHolder holding = (ContactsViewHolder) holder;
            holding.username.setText(name);
            holding.data.setText(email);
        }
    }

    /**
     * Same rule as ContactsAdapter: position 0 is the header and positive positions are contacts,
     * while negatives give -1 and make onCreateViewHolder throw.
     */
    @Override
    public int getItemViewType(int position) {
        if (position > -1) {
            if (position == 0) {
                return VIEW_TYPE_INVITE_FRIENDS;
            } else {
                return VIEW_TYPE_CONTACT;
            }
        }
        return -1;
    }

    class InviteFriendsHolder extends RecyclerView.ViewHolder {
        public InviteFriendsHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inside this class, this nested holder shadows the package's top-level ContactsViewHolder and
     * has no section header field.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImageView;
        TextView username;
        TextView data;
        ImageView messageIcon;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            profileImageView = (ImageView) itemView.findViewById(R.id.profileImageView);
            username = (TextView) itemView.findViewById(R.id.username);
            data = (TextView) itemView.findViewById(R.id.data);
            messageIcon = (ImageView) itemView.findViewById(R.id.message_icon);
        }
    }
}
