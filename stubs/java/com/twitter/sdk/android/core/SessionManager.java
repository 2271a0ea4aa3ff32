// Stand-in for twitter-core (com.twitter.sdk.android.core.SessionManager), used only by the in-tree Digits files:
// gives the signed-in session, or null.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {

    /**
     * twitter-core's SessionManager also sets, clears and lists sessions; this stub can only read
     * the active one.
     */
    T getActiveSession();
}
