/*
 * Holds the app's cloud-to-device message permission name as a constant for code references.
 */
package com.elvatec.chatfind;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elvatec.chatfind.permission.C2D_MESSAGE";
    }
}
