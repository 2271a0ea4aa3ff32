/*
 * Boolean-result AsyncTask base class. It forwards progress and cancellation to a
 * ChatFindAsyncTaskListener and adds an execute overload that can run on the shared thread pool.
 */
package com.elvatec.chatfind.aws;

import android.os.AsyncTask;
import android.os.Build;

public abstract class ChatFindAsyncTask extends AsyncTask<Void, String, Boolean> {
    protected ChatFindAsyncTaskListener _listener;

    /**
     * With allowParallel on API 11 or later, tasks run concurrently on THREAD_POOL_EXECUTOR.
     * Otherwise the plain execute is used, which is serial on newer platforms.
     */
    public AsyncTask<Void, String, Boolean> execute(boolean allowParallel, Void... params) {
        if (allowParallel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
        return this.execute(params);
    }

    @Override
    protected void onProgressUpdate(String... params) {
        // Only the first published message is passed on.
        if (getAsyncTaskListener() != null && params.length > 0) {
            getAsyncTaskListener().onTaskProgress(this, params[0]);
        }
    }

    /**
     * No result exists on this path, so it reports false.
     */
    @Override
    protected void onCancelled() {
        if (getAsyncTaskListener() != null) {
            getAsyncTaskListener().onTaskCancelled(this, false);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        if (getAsyncTaskListener() != null) {
            getAsyncTaskListener().onTaskCancelled(this, result);
        }
    }

    public void setAsyncTaskListener(ChatFindAsyncTaskListener listener) {
        _listener = listener;
    }

    public ChatFindAsyncTaskListener getAsyncTaskListener() {
        return _listener;
    }

    @Override
    abstract protected Boolean doInBackground(Void... params);

    @Override
    abstract protected void onPostExecute(Boolean result);
}
