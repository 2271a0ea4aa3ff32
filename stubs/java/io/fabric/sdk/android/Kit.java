// Stand-in for Fabric (io.fabric.sdk.android.Kit); crash reporting and analytics are not rebuilt. The type of a
// module handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
