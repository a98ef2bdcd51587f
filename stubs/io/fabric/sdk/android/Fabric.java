/*
 * Stand-in for Fabric (served by no registry), which registers crash reporting kits. No crash
 * report leaves this machine: it only logs the kits it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "Registered " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
