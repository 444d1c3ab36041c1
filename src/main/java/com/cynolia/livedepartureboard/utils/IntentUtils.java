/*
 * Builds explicit intents for the licences and about screens; the caller starts them.
 */
package com.cynolia.livedepartureboard.utils;

import android.content.Context;
import android.content.Intent;

import com.cynolia.livedepartureboard.ui.activities.AboutActivity;
import com.cynolia.livedepartureboard.ui.activities.LicensesActivity;

public class IntentUtils {

    public static Intent getLicensesIntent(final Context context) {
        return new Intent(context, LicensesActivity.class);
    }

    public static Intent getAboutIntent(final Context context) {
        return new Intent(context, AboutActivity.class);
    }
}
