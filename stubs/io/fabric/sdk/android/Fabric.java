/*
 * Stand-in for Fabric's crash-reporting start-up (not served; see README). It starts nothing and
 * sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
