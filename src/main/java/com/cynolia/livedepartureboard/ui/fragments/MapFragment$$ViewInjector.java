/*
 * Binds MapFragment's single mapView field to the view with id map_view and casts it; reset sets
 * it back to null. MapFragment.onCreateView reaches this class through ButterKnife.inject.
 */
package com.cynolia.livedepartureboard.ui.fragments;

import butterknife.ButterKnife.Finder;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cynolia.livedepartureboard.R;

public class MapFragment$$ViewInjector {
  public static void inject(Finder finder, final com.cynolia.livedepartureboard.ui.fragments.MapFragment target, Object source) {
    target.mapView = (com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView) finder.findRequiredView(source, R.id.map_view, "field 'mapView'");
  }

  public static void reset(com.cynolia.livedepartureboard.ui.fragments.MapFragment target) {
    target.mapView = null;
  }
}
