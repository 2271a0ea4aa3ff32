// Stand-in for twitter-core (com.twitter.sdk.android.core.TwitterException), used only by the in-tree Digits files:
// why a call failed.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
