/*
 * Caches the views of an invoice row in a chat list: date label, invoice text and image,
 * timestamp, delivery status and send-failed marker. It also holds an error area with an edit-card
 * link. Lookups run once in the constructor, so the adapter can rebind recycled rows without
 * searching the view tree again.
 */
package com.elvatec.chatfind.adapters.payments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvatec.chatfind.R;

public class InvoiceViewHolder extends RecyclerView.ViewHolder {

    public TextView invoiceMessage;
    public ImageView invoiceImg;
    LinearLayout messageContainer;
    TextView chatMessageTimestamp;
    ImageView chatMessageStatus;
    public ImageView chatMessageSendFailed;
    public LinearLayout dateLabelContainer;
    public TextView dateLabel;
    public LinearLayout errorContainer;
    public TextView errorMessage;
    public TextView editCreditCard;
    ProgressBar uploading_file;

    public InvoiceViewHolder(View itemView) {
        super(itemView);

        // The date label and its container are separate fields, so the container can be hidden
        // while the label text is still set.
        dateLabelContainer = (LinearLayout) itemView.findViewById(R.id.date_labelcontainer);
        dateLabel = (TextView) itemView.findViewById(R.id.date_label);

        editCreditCard = (TextView) itemView.findViewById(R.id.editcreditcard);

        errorMessage = (TextView) itemView.findViewById(R.id.errormessage);
        errorContainer = (LinearLayout) itemView.findViewById(R.id.errorcontainer);

        invoiceMessage = (TextView) itemView.findViewById(R.id.invoice_message);
        invoiceImg = (ImageView) itemView.findViewById(R.id.invoice_img);
        // This container comes from the invoice-specific id, not from a shared message container
        // id.
        messageContainer = (LinearLayout) itemView.findViewById(R.id.type_invoiceContainer);
        chatMessageTimestamp = (TextView) itemView.findViewById(R.id.chat_message_timestamp);
        chatMessageStatus = (ImageView) itemView.findViewById(R.id.chat_message_reply_status);
        chatMessageSendFailed = (ImageView) itemView.findViewById(R.id.chat_message_send_failed);

    }
}
