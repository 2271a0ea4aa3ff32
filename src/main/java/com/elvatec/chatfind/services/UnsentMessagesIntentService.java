/*
 * Requeues outgoing chat messages that are still pending delivery. It queries the message table
 * through the content provider and, for each row, adds a SendMessageJob for text or a SendImageJob
 * for an image to the application's job manager. Jobs are added in the background, so the handler
 * returns without waiting for any send.
 */
package com.elvatec.chatfind.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.models.ImageMessage;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.SendImageJob;
import com.elvatec.chatfind.jobs.SendMessageJob;
import com.path.android.jobqueue.JobManager;

public class UnsentMessagesIntentService extends IntentService {


    private JobManager mJobManager;

    /**
     * Takes the job manager from the application when the service object is built, so every intent
     * this instance handles uses it.
     */
    public UnsentMessagesIntentService() {
        super(UnsentMessagesIntentService.class.getName());

        //Initialize job manager
        mJobManager = ChatFindApplication.getJobManager().get();
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Selects rows whose delivery status is "pending" and whose direction is "outgoing", in
        // that argument order.
        Cursor c = getContentResolver().query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                null,
                "chatmessages_deliverystatus= ?" + " AND " +
                        "chatmessages_direction= ?",
                new String[]{"pending", "outgoing"},
                null);

        // The cursor is closed once processing ends, whether or not any rows were found.
        try {
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {

                String type = c.getString(c.getColumnIndexOrThrow("chatmessages_type"));
                String msgid = c.getString(c.getColumnIndexOrThrow("chatmessages_thirdpartyid"));
                String senderid = c.getString(c.getColumnIndexOrThrow("chatmessages_chatfindusername"));
                String chatuser = c.getString(c.getColumnIndexOrThrow("chatmessages_username"));
                String msg = c.getString(c.getColumnIndexOrThrow("chatmessages_msg"));
                String timestamp = c.getString(c.getColumnIndexOrThrow("chatmessages_datemilli"));

                // Rows of any type other than "chat" and "image" are skipped.
                switch (type) {
                    case "chat":
                        // The stored milliseconds are divided by Utils.SECOND_IN_MILLIS with
                        // integer division, so any remainder is dropped. A non-numeric value makes
                        // Long.parseLong throw, and the finally block still closes the cursor.
                        mJobManager.addJobInBackground(new SendMessageJob(msgid, senderid, chatuser, msg,
                                String.valueOf(Long.parseLong(timestamp) / Utils.SECOND_IN_MILLIS), chatuser));
                        break;
                    case "image":
                        String thumbnailUrl = c.getString(c.getColumnIndexOrThrow("chatmessages_mediathumbnailremoteurl"));
                        String mediaUrl = c.getString(c.getColumnIndexOrThrow("chatmessages_mediaremoteurl"));
                        String mimeSize = c.getString(c.getColumnIndexOrThrow("chatmessages_mediasize"));
                        String mimeType = c.getString(c.getColumnIndexOrThrow("chatmessages_mediatype"));


                        // Image jobs carry the fixed text "Image" and, as their last argument, a
                        // JSON ImageMessage built from the row's remote URLs, size and type.
                        mJobManager.addJobInBackground(new SendImageJob(msgid, senderid, chatuser, "Image",
                                String.valueOf(Long.parseLong(timestamp) / Utils.SECOND_IN_MILLIS), chatuser, new Gson().toJson(new ImageMessage("", mimeSize, thumbnailUrl, mediaUrl, mimeType))));

                        break;
                }
            }
        }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
