/*
 * Binds FavouritesFragment's four view fields from an inflated layout and clears them again.
 * ButterKnife.inject in FavouritesFragment.onCreateView reaches inject, which looks up each view
 * by resource id through the Finder and casts it to the field's type. The quoted text names the
 * field in the error raised when a required view is missing. reset nulls the same four fields so
 * the fragment holds no view references.
 */
package com.cynolia.livedepartureboard.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;

import com.melnykov.fab.FloatingActionButton;
import com.cynolia.livedepartureboard.R;

public class FavouritesFragment$$ViewInjector {
  public static void inject(Finder finder, final com.cynolia.livedepartureboard.ui.fragments.FavouritesFragment target, Object source) {
    target.favoritesList = (android.widget.ListView) finder.findRequiredView(source, R.id.favorites_list, "field 'favoritesList'");
    target.emptyView = (android.widget.LinearLayout) finder.findRequiredView(source, R.id.favorites_empty_notice, "field 'emptyView'");
    target.swipeLayout = (android.support.v4.widget.SwipeRefreshLayout) finder.findRequiredView(source, R.id.favorites_swipe_layout, "field 'swipeLayout'");
    target.fab = (com.melnykov.fab.FloatingActionButton) finder.findRequiredView(source, R.id.fab, "field 'fab'");
  }

  public static void reset(com.cynolia.livedepartureboard.ui.fragments.FavouritesFragment target) {
    target.favoritesList = null;
    target.emptyView = null;
    target.swipeLayout = null;
    target.fab = null;
  }
}
