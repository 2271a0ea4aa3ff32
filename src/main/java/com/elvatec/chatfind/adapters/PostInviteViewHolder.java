/*
 * Holds the views of one invite row, looked up once from post_invite_list_row, so
 * PostInviteAdapter can set the header letter, name, contact line and selection icon on each bind.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class PostInviteViewHolder extends RecyclerView.ViewHolder {
	public TextView sectionHeader;
	public TextView username;
	public TextView contact;
	public ImageView selectionIcon;

	public PostInviteViewHolder(View view) {
		super(view);
		sectionHeader = (TextView) view.findViewById(R.id.sectionHeader);
		username = (TextView) view.findViewById(R.id.username);
		contact = (TextView) view.findViewById(R.id.contact);
		selectionIcon = (ImageView) view.findViewById(R.id.selection_icon);
	}
}
