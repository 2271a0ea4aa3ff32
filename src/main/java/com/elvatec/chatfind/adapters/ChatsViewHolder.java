/*
 * Holds the views of one chat row, found by id once in the constructor, as public fields that
 * ChatsAdapter writes directly when binding.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class ChatsViewHolder extends RecyclerView.ViewHolder {

    public ImageView profileImageView;
    public TextView username;
    public TextView lastReceivedMessage;
    public TextView lastReceivedMessageTime;
    /**
     * Bound to the view with id chat_message_reply_status; ChatsAdapter sets its icon for pending,
     * sent, delivered or read.
     */
    public ImageView chatMessageStatus;
    public ImageView messageType;
    /**
     * A Button whose text is the unread count; ChatsAdapter makes it INVISIBLE when the count is
     * 0.
     */
    public Button unreadMessages;

    public ChatsViewHolder(View v) {
        super(v);

        profileImageView = (ImageView) v.findViewById(R.id.profileImageView);
        username = (TextView) v.findViewById(R.id.username);
        chatMessageStatus = (ImageView) v.findViewById(R.id.chat_message_reply_status);
        lastReceivedMessage = (TextView) v.findViewById(R.id.lastReceivedMessage);
        lastReceivedMessageTime = (TextView) v.findViewById(R.id.lastReceivedMessageTime);
        unreadMessages = (Button) v.findViewById(R.id.unreadMessages);
        messageType = (ImageView) v.findViewById(R.id.messageType);
    }
}
