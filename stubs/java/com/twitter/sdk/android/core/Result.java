// Stand-in for twitter-core (com.twitter.sdk.android.core.Result), used only by the in-tree Digits files: the data a
// call returned.
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    /**
     * twitter-core's Result also carries the HTTP response; this one holds only the data.
     */
    public Result(T data) {
        this.data = data;
    }
}
