// Stand-in for Digits (com.digits.sdk.android.DigitsSession), used only by the in-tree com/digits files: a signed-in
// Digits user.
package com.digits.sdk.android;

public class DigitsSession {

    private final long id;

    public DigitsSession(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
