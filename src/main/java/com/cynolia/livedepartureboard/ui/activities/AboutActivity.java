/*
 * Shows the app name and the installed version name in a padded TextView built in code, with no
 * layout file.
 */
package com.cynolia.livedepartureboard.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.cynolia.livedepartureboard.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends ABaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            // The app looks up its own package, which should always be found; if it is not, the
            // version is left empty rather than failing the screen.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(getString(R.string.about_text, getString(R.string.app_name), version));
        setContentView(text);
    }
}
