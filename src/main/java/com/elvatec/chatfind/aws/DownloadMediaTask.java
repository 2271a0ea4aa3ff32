/*
 * Downloads a chat message's media into a ChatFind folder on external storage and shows progress
 * on a weakly held CircleProgressBar. The chatmessages row matched by messageId gets its transfer
 * status set to 2 at start, 1 plus the local path on success, -1 on failure, and 0 on
 * cancellation. Database writes after the task ends run on new threads, off the UI thread. A
 * successful download queues a DeleteImageJob for the remote copy.
 */
package com.elvatec.chatfind.aws;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.ImageHelper;
import com.elvatec.chatfind.jobs.DeleteImageJob;
import com.elvatec.chatfind.ui.views.CircleProgressBar;
import com.path.android.jobqueue.JobManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadMediaTask extends AsyncTask<Void, Integer, Boolean> {
    private String remoteMediaUrl;
    private String messageId;
    private Context mContext;
    private File outputFile;
    private String senderId;
    private JobManager jobManager;

    /**
     * The weak reference lets the view be collected if its screen goes away mid-download.
     */
    private WeakReference<CircleProgressBar> circleProgressBar;

    public DownloadMediaTask(String remoteMediaUrl, String messageId, String senderId, WeakReference<CircleProgressBar> circleProgressBar) {
        // Both come from the application at construction, so the task needs no caller Context.
        this.jobManager = ChatFindApplication.getJobManager().get();
        this.mContext = ChatFindApplication.getContext();

        this.remoteMediaUrl = remoteMediaUrl;
        this.messageId = messageId;
        this.senderId = senderId;
        this.circleProgressBar = circleProgressBar;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        //Set initial media transfer status in local db
        ContentValues values = new ContentValues();
        // The first step on the worker thread, done before any network call.
        values.put("chatmessages_mediatransferstatus", 2);
        mContext.getContentResolver().update(
                ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                values,
                "chatmessages_thirdpartyid= ?",
                new String[]{messageId});

        //Start Downloading media
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(remoteMediaUrl)
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            // A non-2xx response closes the body and returns false, which onPostExecute records as
            // -1.
            if (!response.isSuccessful()) {
                response.body().close();
                return false;
            }
            ResponseBody body = response.body();
            // Used as the divisor of the progress percentage below.
            long contentLength = body.contentLength();
            BufferedSource source = body.source();

            // Null means the storage folder could not be created.
            outputFile = getOutputMediaFile();
            if (outputFile == null) {
                body.close();
                return false;
            }
            BufferedSink sink = Okio.buffer(Okio.sink(outputFile));
            Buffer sinkBuffer = sink.buffer();

            long totalBytesRead = 0;
            int bufferSize = 8192;
            // Each pass reads up to 8192 bytes straight into the sink's buffer, and emit writes
            // them to the file. The loop stops when read returns -1. For example, 20000 bytes
            // arrive as 8192, 8192 and 3616, giving progress 40, 81 and 100.
            for (long bytesRead; (bytesRead = source.read(sinkBuffer, bufferSize)) != -1; ) {
                sink.emit();
                totalBytesRead += bytesRead;
                int progress = (int) ((totalBytesRead * 100) / contentLength);

                publishProgress(progress);

                // Cancellation is checked after each chunk. It aborts the HTTP call and closes the
                // file, and onCancelled then deletes the partial file.
                if (isCancelled()) {
                    call.cancel();
                    sink.close();
                    return false;
                }
            }
            sink.flush();
            sink.close();
            source.close();
        } catch (IOException e) {
            Log.d(ChatFindApplication.TAG, "uploadaws: progress update: exception " + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Both the reference and its referent may be gone.
        if (circleProgressBar != null) {
            CircleProgressBar progressBar = circleProgressBar.get();
            if (progressBar != null)
                progressBar.setProgress(values[0]);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        // This runs instead of onPostExecute after a cancel. outputFile stays null if the cancel
        // happened before a file was chosen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (outputFile != null)
                    outputFile.delete();

                ContentValues values = new ContentValues();
                values.put("chatmessages_mediatransferstatus", 0);
                mContext.getContentResolver().update(
                        ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                        values,
                        "chatmessages_thirdpartyid= ?",
                        new String[]{messageId});
            }
        }).start();
    }

    /**
     * The database update goes to a new thread. The server-side deletion is queued only when
     * result is true, so the remote media stays when the download failed.
     */
    @Override
    protected void onPostExecute(final Boolean result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                // True is only returned after the file is written, so outputFile is set here.
                if (result) {
                    //Notify gallery
                    Uri outputUri = Uri.fromFile(outputFile);
                    // The scan broadcast goes out before ImageHelper resolves the real path from
                    // the file Uri.
                    galleryAddPic(outputUri);

                    //Update local path of the file in the db
                    String localImagePath = ImageHelper.getRealPathFromMediaUri(mContext, outputUri);
                    values.put("chatmessages_mediatransferstatus", 1);
                    values.put("chatmessages_medialocalurl", localImagePath);
                } else
                    values.put("chatmessages_mediatransferstatus", -1);

                //Update transfer status of current message
                mContext.getContentResolver().update(
                        ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                        values,
                        "chatmessages_thirdpartyid= ?",
                        new String[]{messageId});
            }
        }).start();

        //Schedule for deletion from the server
        if (result)
            jobManager.addJobInBackground(new DeleteImageJob(remoteMediaUrl, senderId));
    }

    /**
     * Names follow IMG_<yyyyMMdd_HHmmss>.jpg. When that exists, _1, _2 and so on are appended
     * until a free name is found, so two downloads in the same second don't overwrite each other.
     * Returns null if the folder can't be made.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), "ChatFind");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "IMG_" + timeStamp + AmazonAWSHelper.AMAZON_IMAGE_FILE_TYPE_JPG);
        for (int i = 1; mediaFile.exists(); i++)
            mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "IMG_" + timeStamp + "_" + i + AmazonAWSHelper.AMAZON_IMAGE_FILE_TYPE_JPG);

        return mediaFile;
    }

    /**
     * The media scanner broadcast makes the saved file visible to gallery apps.
     */
    private void galleryAddPic(Uri contentUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        mContext.sendBroadcast(mediaScanIntent);
    }
}
