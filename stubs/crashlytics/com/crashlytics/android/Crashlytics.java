/*
 * Stand-in for the Crashlytics kit, which no registry here serves: on start it names its session
 * with CLSUUID and logs it; it collects and sends no crash.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.services.common.IdManager;

public class Crashlytics {

    public void start(final Context context) {
        Log.i("Crashlytics", "Session " + new CLSUUID(new IdManager(context)));
    }
}
