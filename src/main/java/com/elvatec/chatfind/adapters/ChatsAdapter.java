/*
 * Binds chat conversation rows from a database cursor, through the CursorRecyclerAdapter base
 * class. onBindViewHolderCursor reads named columns of the cursor's current row and sets the
 * avatar, display name, last message or typing notice, message-type icon, delivery status icon,
 * timestamp and unread badge. Several views are set on every branch, including visibility, because
 * holders are reused across conversations. When the cursor has no rows, nothing is bound.
 */
package com.elvatec.chatfind.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.CircleTransform;
import com.elvatec.chatfind.helpers.CursorRecyclerAdapter;
import com.elvatec.chatfind.helpers.Utils;
import com.squareup.picasso.Picasso;

import java.sql.Date;

public class ChatsAdapter extends CursorRecyclerAdapter<ChatsViewHolder> {

    private static final String TAG = ChatsAdapter.class.getSimpleName();
    private LayoutInflater mInflator;
    private Context mContext;

    /**
     * The cursor goes to the base class. The context serves both inflating rows and loading images
     * through getContext.
     */
    public ChatsAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.mInflator = LayoutInflater.from(context);
        this.mContext = context;
    }

    @Override
    public ChatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflator.inflate(R.layout.chat_list_row, parent, false);
        return new ChatsViewHolder(v);
    }

    @Override
    public void onBindViewHolderCursor(ChatsViewHolder chatsViewHolder, Cursor cursor) {
        // With an empty cursor the holder is left untouched.
        if (cursor.getCount() > 0) {
            String profileImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("contactlist_profilepic"));
            // An empty picture URL falls back to a default person image.
            profileImageUrl = TextUtils.isEmpty(profileImageUrl) ? "http://assets.example/ui/assets/images/person-profile.png" : profileImageUrl;
            // Every "=600" in a graph.facebook.com URL becomes "=100", and in chatfind-profiles
            // URLs "-large.jpg" becomes ".jpg".
            if (profileImageUrl.contains("graph.facebook.com")) {
                profileImageUrl = profileImageUrl.replace("=600", "=100");
            } else if (profileImageUrl.contains("chatfind-profiles")) {
                profileImageUrl = profileImageUrl.replace("-large.jpg", ".jpg");
            }
            try {
                Picasso.with(getContext())
                        .load(profileImageUrl)
                        .transform(new CircleTransform())
                        .into(chatsViewHolder.profileImageView);
            } catch (Exception e) {

            }
            String username = cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_member_display_name"));
            chatsViewHolder.username.setText(username);
            String messageString = cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_message"));

            String lastMsgType = cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_type"));
            if (lastMsgType != null) {
                // Only "image" shows the camera icon. "chat", any other value and null all hide
                // the view and clear it.
                switch (lastMsgType) {
                    case "chat":
                        chatsViewHolder.messageType.setVisibility(View.GONE);
                        chatsViewHolder.messageType.setImageResource(0);
                        break;
                    case "image":
                        chatsViewHolder.messageType.setImageResource(R.drawable.ic_camera);
                        chatsViewHolder.messageType.setVisibility(View.VISIBLE);
                        break;
                    default:
                        chatsViewHolder.messageType.setVisibility(View.GONE);
                        chatsViewHolder.messageType.setImageResource(0);
                        break;
                }
            } else {
                chatsViewHolder.messageType.setVisibility(View.GONE);
                chatsViewHolder.messageType.setImageResource(0);
            }

            // The status icon is set in three passes (sent, then delivered, then read), and each
            // later match overwrites the earlier one. With sent 1, delivered 1 and read 0, the
            // delivered icon stays. A -1 in any column clears the icon unless a later column sets
            // it again.
            if (cursor.getInt(cursor.getColumnIndexOrThrow("chatconversations_message_sent")) == 0) {
                chatsViewHolder.chatMessageStatus.setImageResource(R.drawable.ic_message_status_pending);
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow("chatconversations_message_sent")) == 1) {
                chatsViewHolder.chatMessageStatus.setImageResource(R.drawable.ic_message_status_sent);
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow("chatconversations_message_sent")) == -1) {
                chatsViewHolder.chatMessageStatus.setImageResource(0);
            }

            if (cursor.getInt(cursor.getColumnIndexOrThrow("chatconversations_message_delivered")) == 1) {
                chatsViewHolder.chatMessageStatus.setImageResource(R.drawable.ic_message_status_delivered);
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow("chatconversations_message_delivered")) == -1) {
                chatsViewHolder.chatMessageStatus.setImageResource(0);
            }

            if (cursor.getInt(cursor.getColumnIndexOrThrow("chatconversations_message_read")) == 1) {
                chatsViewHolder.chatMessageStatus.setImageResource(R.drawable.ic_tick_delivered);
            } else if (cursor.getInt(cursor.getColumnIndexOrThrow("chatconversations_message_read")) == -1) {
                chatsViewHolder.chatMessageStatus.setImageResource(0);
            }

            // When statusmsg is 1, a cyan "is typing..." notice replaces the last message text.
            int statusMsg = cursor.getInt(cursor.getColumnIndexOrThrow("statusmsg"));
            if (statusMsg == 1) {
                chatsViewHolder.lastReceivedMessage.setText("is typing...");
                chatsViewHolder.lastReceivedMessage.setTextColor(Color.parseColor("#00bcd4"));
            } else {
                chatsViewHolder.lastReceivedMessage.setText(messageString);
                chatsViewHolder.lastReceivedMessage.setTextColor(Color.parseColor("#4a4a4a"));
            }

            String messageDirection = cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_direction"));

            // The status icon shows only for outgoing messages, and is hidden while the typing
            // notice is on.
            if(statusMsg != 1 && messageDirection.equals("outgoing")) {
                chatsViewHolder.chatMessageStatus.setVisibility(View.VISIBLE);
            } else {
                chatsViewHolder.chatMessageStatus.setVisibility(View.GONE);
            }

            String timestamp = cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_timestamp"));
            // The column is parsed as epoch milliseconds for java.sql.Date. A non-numeric value
            // throws NumberFormatException.
            chatsViewHolder.lastReceivedMessageTime.setText(Utils.getStringFromDateFormatted(new Date(Long.parseLong(timestamp))));

            int unredCount = cursor.getInt(cursor.getColumnIndexOrThrow("chatconversations_unread_count"));
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift.
            // The time turns pink only while there are unread messages.
            if (unredCount > 0) {
                chatsViewHolder.unreadMessages.setText("" + unredCount);
                chatsViewHolder.unreadMessages.setVisibility(View.VISIBLE);
                chatsViewHolder.lastReceivedMessageTime.setTextColor(Color.parseColor("#eb0252"));
            } else {
                chatsViewHolder.unreadMessages.setVisibility(View.INVISIBLE);
                chatsViewHolder.lastReceivedMessageTime.setTextColor(Color.parseColor("#4a4a4a"));
            }


        }

    }


    /**
     * Falls back to the application context when none was given.
     */
    public Context getContext() {
        if (mContext != null) return mContext;
        return ChatFindApplication.getContext();
    }

    /**
     * Content-change callbacks from the base class are ignored here.
     */
    @Override
    protected void onContentChanged() {

    }


}
