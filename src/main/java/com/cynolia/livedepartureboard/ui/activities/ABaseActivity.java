package com.cynolia.livedepartureboard.ui.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's screens: AppCompat activities with the action bar.
 */
public abstract class ABaseActivity extends AppCompatActivity {
}
