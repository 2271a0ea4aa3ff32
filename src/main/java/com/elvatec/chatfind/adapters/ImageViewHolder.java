/*
 * Holds the views of one image row in a chat list, so an adapter can bind a row without searching
 * its layout again. The constructor looks up every view by id once and keeps it in a field. The
 * fields fall into groups: a date label above the row, the image with its timestamp and status
 * icons, a download button with the media size, two progress indicators, and a retry control. Any
 * id missing from the inflated layout leaves its field null, as findViewById returns null for an
 * unknown id.
 */
package com.elvatec.chatfind.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.ui.views.CircleProgressBar;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout dateLabelContainer;         // DateLabel container
    public TextView dateLabel;                      // Conversation date on date label

    /**
     * Package-private, unlike the other fields, so only classes in this package can reach the
     * image container.
     */
    RelativeLayout imageContainer;                  // Image Container
    public ImageView chatMessageImage;              // Chat Image
    public TextView chatMessageTimestamp;           // Date Time stamp of image
    public ImageView chatMessageStatus;             // Status of the image sent, delivered, read
    public ImageView chatMessageSendFailed;         // Image status indicating if the image wasn't sent
    public ImageButton buttonImageDownload;         // Download media button
    public TextView mediaSize;                      // Size of the image

    /**
     * Two separate progress views are kept, a plain ProgressBar and a CircleProgressBar, and a
     * binder can show either one.
     */
    public ProgressBar progressBar;
    public CircleProgressBar circleProgressBar;

    public Button buttonRetry;                      // Retry button for retrying the failed message
    public FrameLayout frameLayout;

    public ImageViewHolder(View v) {
        super(v);

        dateLabelContainer = (LinearLayout) v.findViewById(R.id.date_labelcontainer);
        dateLabel = (TextView)v.findViewById(R.id.date_label);

        imageContainer = (RelativeLayout) v.findViewById(R.id.type_imageContainer);
        chatMessageImage = (ImageView) v.findViewById(R.id.chat_message_image);
        chatMessageTimestamp = (TextView)v.findViewById(R.id.chat_message_timestamp);
        chatMessageStatus = (ImageView) v.findViewById(R.id.chat_message_reply_status);
        chatMessageSendFailed = (ImageView) v.findViewById(R.id.chat_message_send_failed);
        buttonImageDownload = (ImageButton) v.findViewById(R.id.button_image_download);
        mediaSize = (TextView) v.findViewById(R.id.mediaSize);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        circleProgressBar = (CircleProgressBar) v.findViewById(R.id.circle_progress_bar);

        buttonRetry = (Button) v.findViewById(R.id.button_retry);
        // Looked up by the id "progress", so this frame is a different view from the progress bars
        // above.
        frameLayout = (FrameLayout) v.findViewById(R.id.progress);
    }
}
