/*
 * Sets the home screen's ViewPager to the tab adapter, then asks Disclaimer to check whether it
 * has been seen.
 */
package com.cynolia.livedepartureboard.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.cynolia.livedepartureboard.Disclaimer;
import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.adapters.FragmentTabAdapter;

/**
 * The launcher: the favourites and map tabs, behind the disclaimer.
 */
public class HomeActivity extends ABaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), this));
        // Called on every onCreate, so it also runs when a configuration change recreates the
        // activity.
        Disclaimer.getInstance().checkDisclaimerSeen(this);
    }
}
