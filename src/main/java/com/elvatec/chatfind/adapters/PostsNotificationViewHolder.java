/*
 * Holds a notification row's views, looked up once by id when the holder is built: an image, the
 * notification message text and an event image; a missing id leaves that field null.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class PostsNotificationViewHolder extends RecyclerView.ViewHolder {
	public ImageView imageView;
	public TextView notificationTextView;
	public ImageView eventImageView;

	public PostsNotificationViewHolder(View view) {
		super(view);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		notificationTextView = (TextView) view.findViewById(R.id.notification_message);
		eventImageView = (ImageView) view.findViewById(R.id.eventImageView);
	}
}
