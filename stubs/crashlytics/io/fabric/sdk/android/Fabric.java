/*
 * Stand-in for the Fabric crash-reporting SDK, which no registry here serves: it only starts the
 * kits it is given; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(final Context context, final Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            kit.start(context);
        }
    }
}
