/*
 * Caches the views of one contacts_list_row, looked up by id once when the holder is created.
 * ContactsAdapter's binds then only set text, images and visibility, including the sectionHeader
 * label used for first-letter headers.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class ContactsViewHolder extends RecyclerView.ViewHolder {
    public ImageView profileImageView;
    public TextView username;
    public TextView data;
    public ImageView messageIcon;
    public TextView sectionHeader;

    public ContactsViewHolder(View itemView) {
        super(itemView);
        sectionHeader = (TextView) itemView.findViewById(R.id.sectionHeader);
        profileImageView = (ImageView) itemView.findViewById(R.id.profileImageView);
        username = (TextView) itemView.findViewById(R.id.username);
        data = (TextView) itemView.findViewById(R.id.data);
        messageIcon = (ImageView) itemView.findViewById(R.id.message_icon);
    }
}
