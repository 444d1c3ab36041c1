/*
 * At process start, sets up Crashlytics through Fabric and then initialises the stops database
 * through StopsDao, before any activity is created.
 */
package com.cynolia.livedepartureboard;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.cynolia.livedepartureboard.database.StopsDao;

import io.fabric.sdk.android.Fabric;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        initDatabase();
    }

    private void initDatabase() {
        StopsDao.init(this);
    }
}
