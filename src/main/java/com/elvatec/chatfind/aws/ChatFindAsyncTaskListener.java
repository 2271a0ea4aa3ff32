/*
 * Callbacks a task uses to report progress text, completion and cancellation with its boolean
 * result.
 */
package com.elvatec.chatfind.aws;

public interface ChatFindAsyncTaskListener {
    void onTaskProgress(ChatFindAsyncTask task, String message);
    void onTaskComplete(ChatFindAsyncTask task, boolean result);
    void onTaskCancelled(ChatFindAsyncTask task, boolean result);
}
