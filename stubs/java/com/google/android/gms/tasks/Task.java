// Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task): a task that has already succeeded
// with its result (which may be null). Success listeners are called on the main thread after the current work, as
// the real ones are; the stand-ins' tasks never fail, so failure listeners are never called.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    /**
     * Activity ignored; real Task unregisters the listener when it stops.
     */
    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }
}
