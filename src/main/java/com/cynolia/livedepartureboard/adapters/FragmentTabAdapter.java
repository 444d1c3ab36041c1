/*
 * Supplies a two-page pager: page 0 is a FavouritesFragment and page 1 a MapFragment, each built
 * by Fragment.instantiate with no arguments. Page titles come from string resources, uppercased in
 * the default locale. getCount returns 2, so the pager asks only for positions 0 and 1; getItem
 * and getPageTitle throw IllegalStateException for any other position.
 */
package com.cynolia.livedepartureboard.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.ui.fragments.FavouritesFragment;
import com.cynolia.livedepartureboard.ui.fragments.MapFragment;

import java.util.Locale;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private Context context;

    public FragmentTabAdapter(final FragmentManager fragmentManager, final Context context) {
        super(fragmentManager);
        this.context = context;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so the
     * instance it returns may be kept and reused on later page switches.
     */
    @Override
    public Fragment getItem(final int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = Fragment.instantiate(context,
                                      FavouritesFragment.class.getName());
                break;
            case 1:
                fragment = Fragment.instantiate(context,
                                      MapFragment.class.getName());
                break;
            default:
                throw new IllegalStateException("This fragment position is not recognized");
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence toReturn = "";
        // Read on each call, so titles built after a locale change use the new locale.
        Locale locale = Locale.getDefault();
        switch (position) {
            case 0:
                toReturn = context.getString(R.string.favorites).toUpperCase(locale);
                break;
            case 1:
                toReturn = context.getString(R.string.map).toUpperCase(locale);
                break;
            default:
                throw new IllegalStateException("This fragment position is not recognized");
        }
        return toReturn;
    }
}
