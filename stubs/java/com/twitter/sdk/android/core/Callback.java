// Stand-in for twitter-core (com.twitter.sdk.android.core.Callback), used only by the in-tree Digits files: told
// the outcome of a call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
