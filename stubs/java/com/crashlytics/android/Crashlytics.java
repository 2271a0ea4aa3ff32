// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics); crash reporting is not rebuilt: the kit records
// and sends nothing, and crashes go to the Android log as usual.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
