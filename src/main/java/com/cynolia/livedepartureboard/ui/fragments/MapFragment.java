/*
 * Displays a zoomable map image from the app's assets, with an options menu that opens the
 * licences and about screens. onCreateView binds mapView, then loads the asset with a starting
 * state built from getInitialScale and initialCenter, and sets center-crop as the minimum scale
 * type.
 */
package com.cynolia.livedepartureboard.ui.fragments;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.utils.IntentUtils;

public class MapFragment extends Fragment {

    /**
     * Starting center of the map in source-image pixel coordinates, passed to the ImageViewState
     * in onCreateView.
     */
    public final static PointF initialCenter = new PointF(900, 800);

    protected SubsamplingScaleImageView mapView;

    /**
     * Falls back to 1 when mapView is null or its max scale is NaN; otherwise it uses 0.653 of the
     * max scale, so a max scale of 2.0 gives 1.306.
     */
    private float getInitialScale(){
        float scale = 1;
        if(mapView != null && !Float.isNaN(mapView.getMaxScale())){
            scale = mapView.getMaxScale() * 0.653f;
        }
        return scale;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.inject(this, view);

        // Runs after inject so mapView is set; the scale is read before the image loads, so it
        // comes from the view's current max scale.
        mapView.setImage(ImageSource.asset("agglomeration.png"), new ImageViewState(getInitialScale(), initialCenter, 0));
        mapView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_map, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_licenses:
                // Intents are built by IntentUtils, and returning true stops the event from being
                // passed on.
                startActivity(IntentUtils.getLicensesIntent(getActivity()));
                return true;
            case R.id.menu_about:
                startActivity(IntentUtils.getAboutIntent(getActivity()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
