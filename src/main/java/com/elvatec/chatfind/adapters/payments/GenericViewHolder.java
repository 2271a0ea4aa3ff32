/*
 * Holds lookups of a chat-style row's views: message text, two containers, timestamp, status icon,
 * and a block/report area with two buttons. Each findViewById runs once per holder, so binding
 * code can reuse the references. A view missing from the inflated layout leaves its field null.
 */
package com.elvatec.chatfind.adapters.payments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class GenericViewHolder extends RecyclerView.ViewHolder {

    /**
     * Only the message text and the block/report container are public; the other fields are
     * reachable only from this package.
     */
    public TextView chatMessage;
    LinearLayout messageContainer;
    LinearLayout mainContainer;
    TextView chatMessageTimestamp;
    ImageView chatMessageStatus;
    public LinearLayout chatBlockReportContainer;
    TextView chatBlockReport;
    Button blockButton, reportButton;

    public GenericViewHolder(View itemView) {
        super(itemView);

        chatMessage = (TextView) itemView.findViewById(R.id.chat_message);
        messageContainer = (LinearLayout) itemView.findViewById(R.id.messageContainer);
        mainContainer = (LinearLayout) itemView.findViewById(R.id.mainContainer);
        chatMessageTimestamp = (TextView) itemView.findViewById(R.id.chat_message_timestamp);
        // The status icon is found under the reply-status id.
        chatMessageStatus = (ImageView) itemView.findViewById(R.id.chat_message_reply_status);
        chatBlockReportContainer = (LinearLayout) itemView.findViewById(R.id.chat_block_report_container);
        chatBlockReport = (TextView) itemView.findViewById(R.id.chat_block_report);
        blockButton = (Button) itemView.findViewById(R.id.block_button);
        reportButton = (Button) itemView.findViewById(R.id.report_button);

    }
}
