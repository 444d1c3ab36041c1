/*
 * Shows the user's favourite transports in a list with live departure refreshes, sorting, and
 * single or bulk deletion. onCreate builds a FavouritesController, and onCreateView binds the
 * views, takes the favourites list from that controller, wraps the same list object in the adapter
 * and starts loading every schedule. The controller reports back through the listener methods:
 * onLoadStarted and onLoadFinished flip the refreshing flag, stop the spinner and rebuild the
 * options menu, while onTransportUpdated animates the matching visible row. The fragment never
 * reassigns transports after onCreateView, so controller sorts and removals reach the adapter only
 * through that shared list object.
 */
package com.cynolia.livedepartureboard.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;
import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.adapters.FavouriteStopsListAdapter;
import com.cynolia.livedepartureboard.controllers.FavouritesController;
import com.cynolia.livedepartureboard.model.AvailableTransport;
import com.cynolia.livedepartureboard.ui.activities.AboutActivity;
import com.cynolia.livedepartureboard.ui.activities.LicensesActivity;
import com.cynolia.livedepartureboard.ui.activities.SearchActivity;
import com.cynolia.livedepartureboard.utils.AlertDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FavouritesController.OnSchedulesControllerChangeListener {

    /**
     * Set by onLoadStarted and cleared by onLoadFinished. The menu refresh and swipe refresh
     * both check it before loading.
     */
    private boolean refreshing = false;

    /**
     * Package-private so FavouritesFragment$$ViewInjector can assign them; they stay null until
     * ButterKnife.inject runs in onCreateView.
     */
    ListView favoritesList;
    LinearLayout emptyView;
    SwipeRefreshLayout swipeLayout;
    FloatingActionButton fab;

    FavouriteStopsListAdapter adapter;
    FavouritesController controller;
    /**
     * Raw list of AvailableTransport items from the controller; the adapter, the action-mode loops
     * and the indexOf lookups all work on this one object.
     */
    List transports;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here, before onCreateView, because onCreateView loads favourites from it at
        // once.
        controller = new FavouritesController(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favourites, container, false);
        ButterKnife.inject(this, view);

        // The list shows the empty notice whenever the adapter has no items.
        favoritesList.setEmptyView(emptyView);
        // No long-click handler, so a long press is left to the modal multi-choice mode set up in
        // setUpList.
        favoritesList.setOnItemLongClickListener(null);
        // Must come before setUpList, which builds the adapter over this list.
        transports = controller.loadFavourites();

        //Set SwipeRefreshLayout
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.material_red_500, R.color.material_red_700, R.color.material_grey_200, R.color.material_grey_700);

        // Ties the button to the list's scrolling.
        fab.attachToListView(favoritesList);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
        });

        // The adapter must exist before loadSchedules, because onTransportUpdated calls
        // adapter.notifyDataSetChanged.
        setUpList();
        loadSchedules();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_favourites, menu);
        // Refresh and sort are shown only when there is at least one favourite;
        // invalidateOptionsMenu reruns this after loads, removals and the end of action mode.
        if (transports != null && !transports.isEmpty()) {
            menu.findItem(R.id.menu_refresh).setVisible(true);
            menu.findItem(R.id.menu_sort).setVisible(true);
        } else {
            menu.findItem(R.id.menu_sort).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case R.id.menu_sort:
                showSortDialog();
                success = true;
                break;
            case R.id.menu_refresh:
                // The spinner is also turned on for a menu refresh. If a load is already running,
                // that load's onLoadFinished turns it off.
                if(!swipeLayout.isRefreshing()){
                    swipeLayout.setRefreshing(true);
                }
                // If a load is running, its onLoadFinished clears refreshing and the spinner, so
                // no second load is started.
                if (!refreshing) {
                    loadSchedules();
                }
                success = true;
                break;
            case R.id.menu_licenses:
                startActivity(new Intent(getActivity(), LicensesActivity.class));
                success = true;
                break;
            case R.id.menu_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    @Override
    public void onRefresh() {
        // A swipe during a running load starts nothing new. The running load's onLoadFinished
        // stops the spinner.
        if (!refreshing) {
            loadSchedules();
        }

    }

    @Override
    public void onLoadStarted() {
        // Blocks new menu or swipe loads until onLoadFinished.
        refreshing = true;
        invalidateOptionsMenu();
    }

    @Override
    public void onLoadFinished() {
        refreshing = false;
        // Stops the spinner whether the load came from a swipe, the menu or onCreateView.
        swipeLayout.setRefreshing(false);
        invalidateOptionsMenu();
    }

    @Override
    public void onTransportUpdated(AvailableTransport transport) {
        // Animates the row first, then redraws all rows with the updated data.
        refreshItemView(transport);
        adapter.notifyDataSetChanged();
    }

    private void showSortDialog() {
        // With no favourites a toast is shown instead of the dialog.
        if (!adapter.isEmpty()) {
            AlertDialogHelper.createListDialog(getActivity(), R.string.homeSortBy, R.array.sortBy_array,
                            new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                                    // which indexes sortBy_array: 0 sorts by name, 1 by transport
                                    // type, and any other index changes nothing.
                                    if (which == 0) {
                                        controller.sortByName();
                                        adapter.notifyDataSetChanged();
                                    } else if (which == 1) {
                                        controller.sortByTransportType();
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
            ).show();
        } else {
            Toast.makeText(getActivity(), R.string.homeNoFavorites, Toast.LENGTH_LONG).show();
        }
    }

    private void removeTransport(AvailableTransport transport) {
        controller.removeFavourite(transport);
        adapter.notifyDataSetChanged();
        // Rebuilding the menu hides refresh and sort once the last favourite is removed.
        invalidateOptionsMenu();
    }

    private void setUpList() {
        adapter = new FavouriteStopsListAdapter(getActivity(), R.layout.favourite_stops_item, transports);

        adapter.setOnFavoriteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter stores the row position as the tag; the cast fails if the tag is not
                // an Integer.
                int position = (Integer) view.getTag();
                final AvailableTransport transport = (AvailableTransport) adapter.getItem(position);

                final PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.getMenuInflater().inflate(R.menu.favourite_overflow_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.overflow_lastpassage:
                                controller.showLastDeparture(transport);
                                break;
                            case R.id.overflow_refresh:
                                // The index is looked up when the item is chosen, so it follows
                                // the transport if the list was sorted after the popup opened.
                                refreshTransportAt(transports.indexOf(transport));
                                break;
                            case R.id.overflow_delete:
                                removeTransport(transport);
                                break;
                            default:
                                break;
                        }
                        // Returns true for every item, including ones it does not handle.
                        return true;
                    }
                });
                popup.show();
            }
        });

        favoritesList.setAdapter(adapter);

        favoritesList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        favoritesList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The checked count is passed twice: once to pick the plural form and once as the
                // format argument, so 3 checked rows give the plural form for 3 with 3 filled in.
                mode.setTitle(getResources()
                                .getQuantityString(R.plurals.numberOfSelectedFavoritesStop, favoritesList
                                                .getCheckedItemCount(),
                                        favoritesList.getCheckedItemCount()));
                AvailableTransport transport = (AvailableTransport) favoritesList.getItemAtPosition(position);
                // The selected flag mirrors the list's check state so the adapter can draw
                // selected rows.
                transport.setSelected(checked);
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete: {
                        SparseBooleanArray selected = favoritesList.getCheckedItemPositions();
                        // Read before removal, because mode.finish later clears the choices and
                        // the toast still needs the count.
                        int itemCount = favoritesList.getCheckedItemCount();
                        List toDeleteTransports = new ArrayList();
                        // Captures all selected positions with a loop
                        for (int i = 0; i < transports.size(); i++) {
                            if (selected.get(i)) {
                                toDeleteTransports.add(transports.get(i));
                            }
                        }

                        // No adapter refresh here: mode.finish below triggers onDestroyActionMode,
                        // which notifies the adapter and rebuilds the menu.
                        controller.removeFavourites(toDeleteTransports);

                        Toast toast = Toast.makeText(getActivity(), getResources()
                                .getQuantityString(R.plurals.homeStopsDeleted,
                                        itemCount, itemCount),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        // Close CAB
                        mode.finish();
                        return true;
                    }
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears both the list's checks and every item's selected flag so no row stays
                // highlighted after the action mode ends.
                favoritesList.clearChoices();
                for (Object item : transports) {
                    AvailableTransport t = (AvailableTransport) item;
                    t.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                invalidateOptionsMenu();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Uses the activity's menu inflater for the contextual action bar.
                getActivity().getMenuInflater().inflate(R.menu.favourite_list_action_mode, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning true keeps the action mode; the menu needs no changes here.
                return true;
            }

        });
    }

    private void loadSchedules() {
        // The fragment passes itself as the listener that receives the start, update and finish
        // callbacks.
        controller.loadAllNextTrains(this);
    }

    private void refreshTransportAt(int position) {
        // Reloads a single transport by its index in transports.
        controller.loadNextTrains(position, this);
    }

    /**
     * Does nothing when getActivity() is null or finishing, so late callbacks never reach the menu.
     */
    final void invalidateOptionsMenu() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private void refreshItemView(AvailableTransport transport) {
        //Get Position of transport into listview
        final int firstVisiblePosition = favoritesList.getFirstVisiblePosition();
        final int lastVisiblePosition = favoritesList.getLastVisiblePosition();

        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            if (transport == favoritesList.getItemAtPosition(i)) {
                adapter.animatePosition(i);
                break;
            }
        }
    }

}
