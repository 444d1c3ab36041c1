/*
 * Stand-in for the Fabric id manager: getInstallationId() is this installation's id, a random
 * UUID made on the first call and kept in the app's preferences.
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class IdManager {

    private final SharedPreferences preferences;

    public IdManager(final Context context) {
        preferences = context.getSharedPreferences("io.fabric.sdk.android", Context.MODE_PRIVATE);
    }

    public synchronized String getInstallationId() {
        String id = preferences.getString("installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("installation_id", id).apply();
        }
        return id;
    }
}
