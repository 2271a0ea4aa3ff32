/*
 * Marks a chat message as read in the local content provider and queues a read receipt for its
 * sender, without blocking the calling thread. markasreadForAggregateMessage returns a cached
 * status when one is held. Otherwise it posts the work to a private Looper thread, which updates
 * the message row and adds a SendMessageReadJob to the application's job manager. The result is
 * cached and, when it differs from the status passed in, reported through ReadCallback on the
 * thread that built the loader.
 */
package com.elvatec.chatfind.loaders.payments;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.jobs.SendMessageReadJob;
import com.path.android.jobqueue.JobManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncReadLoader {

    private final Context mContext;

    private final String mDefaultREADText;

    private final String mDefaultNOTREADText;

    private final HashMap<String, SoftReference<String>> mReadCache;

    /**
     * Appended to the sender id to form the receipt's remote address. It is never reassigned here,
     * so the production postfix is always used.
     */
    private String mDomain = Constants.PROD_DOMAIN_POSTFIX;

    private static final int READCACHE_INITIAL_CAPACITY = 500;

    private final Handler mHandler;

    private final BackgroundReadLoader mBackgroundReadLoader;

    private JobManager mJobManager;

    public AsyncReadLoader(Context context) {
        mContext = context;
        mDefaultREADText="1";
        mDefaultNOTREADText="0";
        mReadCache = new HashMap<String, SoftReference<String>>(
                READCACHE_INITIAL_CAPACITY);
        mHandler = new Handler();
        mBackgroundReadLoader = new BackgroundReadLoader();
        mBackgroundReadLoader.start();
        // The worker makes its handler on its own thread; wait for it, so that a lookup made
        // right after construction can be posted.
        synchronized (mBackgroundReadLoader) {
            while (mBackgroundReadLoader.mHandler == null) {
                try {
                    mBackgroundReadLoader.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The job manager is fetched only after the worker's handler exists; the receipt jobs run
        // through it in the background.
        mJobManager = ChatFindApplication.getJobManager().get();
    }

    /**
     * Runs on the worker thread. An empty id or a status that is already "read" returns "read"
     * with no database write and no receipt. Otherwise the row is stamped read with the current
     * time in milliseconds and a receipt job is queued.
     */
    private String markasreadAggregateMessageText(String id, String readstatus, String thirdpartyid, String senderid) {

        if(TextUtils.isEmpty(id)) return "read";
        try {
            if (!TextUtils.isEmpty(readstatus) && readstatus.equalsIgnoreCase("read")) return "read";
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();

            values.put("chatmessages_read", "read");
            values.put("chatmessages_readdate", String.valueOf(now));

            mContext.getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values,
                    "_id=?",
                    new String[]{id});

            // For example, a sender id "42" becomes "42" followed by the domain postfix.
            String remoteid = senderid + mDomain;
            //send the read receipt through the job manager
            mJobManager.addJobInBackground(new SendMessageReadJob(remoteid, senderid, thirdpartyid));

            return "read";
        } catch (Exception e) {
            // Any failure in the update or in queuing the job yields "pending", and that value is
            // cached for this id.
            return "pending";
        }
    }

    /**
     * Returns the cached status or, on a miss, the caller's own readstatus while the work runs at
     * the front of the worker queue.
     */
    public String markasreadForAggregateMessage(final String id, final String readstatus, final String thirdpartyid, final String senderid, final ReadCallback textCallback) {
        String value = null;
        final SoftReference<String> valueReference = mReadCache.get(id);

        if (valueReference != null) {
            value = valueReference.get();
        }

        if (value != null) {
            Log.d("cached read status", value.toString());
            return value;
        } else {
            mBackgroundReadLoader.mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {

                    final String read = markasreadAggregateMessageText(id,readstatus,thirdpartyid,senderid);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mReadCache.put(id, new SoftReference<String>(read));
                            // Notify only if the status differs from the one passed in
                            if(TextUtils.isEmpty(readstatus)){
                                textCallback.readLoaded(id);
                            }else if (!readstatus.equalsIgnoreCase(read)) {
                                textCallback.readLoaded(id);
                            }
                        }
                    });
                }
            });
        }
        return readstatus;
    }

    public interface ReadCallback {
        public void readLoaded(String id);
    }

    /**
     * Worker thread with its own Looper. mHandler exists only after run() has started; the
     * constructor of the loader waits for it.
     */
    private static class BackgroundReadLoader extends Thread {
        public Handler mHandler;

        public BackgroundReadLoader() {
        }

        @Override
        public void run() {
            Looper.prepare();
            synchronized (this) {
                mHandler = new Handler();
                notifyAll();
            }
            Looper.loop();
        }
    }
}
