/*
 * Holds the views of one text message row: the message text, its date and timestamp, a status
 * icon, and a block/report area with its button, all found once by id in the constructor.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class MessageViewHolder extends RecyclerView.ViewHolder {
    LinearLayout messageContainer;
    LinearLayout mainContainer;
    TextView chatMessage;
    TextView chatConversationDate;
    TextView chatMessageTimestamp;
    ImageView chatMessageStatus;
    /**
     * Only the block/report views are public; the text and status views are package-private and
     * can be set only from this package.
     */
    public LinearLayout chatBlockReportContainer;
    public TextView chatBlockReport;
    public Button blockButton;

    public MessageViewHolder(View v) {
        super(v);

        messageContainer = (LinearLayout) v.findViewById(R.id.messageContainer);
        mainContainer = (LinearLayout) v.findViewById(R.id.mainContainer);
        chatMessage = (TextView) v.findViewById(R.id.chat_message);
        chatConversationDate = (TextView) v.findViewById(R.id.chat_conversation_date);
        chatMessageTimestamp = (TextView) v.findViewById(R.id.chat_message_timestamp);
        chatMessageStatus = (ImageView) v.findViewById(R.id.chat_message_reply_status);
        chatBlockReportContainer = (LinearLayout) v.findViewById(R.id.chat_block_report_container);
        chatBlockReport = (TextView) v.findViewById(R.id.chat_block_report);
        blockButton = (Button) v.findViewById(R.id.block_button);
    }
}
