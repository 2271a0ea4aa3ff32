/*
 * Caches the views of a plain text message row: date label, message text, timestamp, status icon,
 * send-failed marker and an email-sent note. Every lookup happens once, when the holder is
 * created. A view absent from the inflated layout leaves its field null.
 */
package com.elvatec.chatfind.adapters.payments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class NormalViewHolder extends RecyclerView.ViewHolder {

    public TextView chatMessage;
    /**
     * messageContainer is the only package-private field; the rest are public for adapters in
     * other packages.
     */
    LinearLayout messageContainer;
    public TextView chatMessageTimestamp;
    public ImageView chatMessageStatus;
    public ImageView chatMessageSendFailed;
    public TextView emailSent;
    public LinearLayout dateLabelContainer;
    public TextView dateLabel;

    public NormalViewHolder(View itemView) {
        super(itemView);

        dateLabelContainer = (LinearLayout) itemView.findViewById(R.id.date_labelcontainer);
        dateLabel = (TextView) itemView.findViewById(R.id.date_label);

        emailSent = (TextView) itemView.findViewById(R.id.chat_message_emailsent);
        // Looked up under the normal-message container id.
        messageContainer = (LinearLayout) itemView.findViewById(R.id.type_normalContainer);
        chatMessage = (TextView) itemView.findViewById(R.id.chat_message);
        chatMessageTimestamp = (TextView) itemView.findViewById(R.id.chat_message_timestamp);
        chatMessageStatus = (ImageView) itemView.findViewById(R.id.chat_message_reply_status);
        chatMessageSendFailed = (ImageView) itemView.findViewById(R.id.chat_message_send_failed);

    }

}
