/*
 * Stand-in for the Fabric crash-report service, which is not served: with() starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
