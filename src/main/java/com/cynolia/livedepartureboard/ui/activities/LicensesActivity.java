/*
 * Shows the licence text from string resources in a padded TextView wrapped in a ScrollView, so
 * that long text can scroll.
 */
package com.cynolia.livedepartureboard.ui.activities;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynolia.livedepartureboard.R;

/**
 * The libraries the app uses and their licences.
 */
public class LicensesActivity extends ABaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.licenses_text);
        // A ScrollView takes a single child, here the one TextView.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
