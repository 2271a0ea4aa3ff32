// Stand-in for Fabric (io.fabric.sdk.android.Fabric); crash reporting and analytics are not rebuilt. with() starts
// no kit and sends nothing; getLogger() writes to the Android log.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Logger LOGGER = new Logger();
    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * Context and kits are ignored, so a null context passes here, where Fabric throws.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
