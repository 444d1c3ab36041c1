/*
 * Loads the favourite transports from StopsDao into a list, keeps that list ordered by stop name
 * or by line name, and starts background tasks that refresh its departures or show a last
 * departure. loadFavourites must run first, because the field it fills is what loadNextTrains, the
 * remove methods and the sorts work on. It also reapplies the sort order saved in
 * SharedPreferences. Callbacks from each RetrieveNextTrainsTask are passed on to the listener last
 * stored on the controller.
 */
package com.cynolia.livedepartureboard.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.cynolia.livedepartureboard.controllers.async.LastDepartureTask;
import com.cynolia.livedepartureboard.controllers.async.RetrieveNextTrainsTask;
import com.cynolia.livedepartureboard.controllers.async.RetrieveNextTrainsTask.OnRetrieveNextTrainsTaskListener;
import com.cynolia.livedepartureboard.database.StopsDao;
import com.cynolia.livedepartureboard.log.TclLog;
import com.cynolia.livedepartureboard.model.AvailableTransport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavouritesController {
    private static final String logTag = FavouritesController.class.getSimpleName();

    private Context context;
    private StopsDao stopsDao;
    /**
     * Null until loadFavourites runs. The list returned to the caller is this same object, so
     * later sorts and removals change what the caller holds.
     */
    private List transports;
    /**
     * After either sort method, exactly one of these two flags is true, and both are saved under
     * the "PrefFile" keys.
     */
    private boolean sortedByName = false;
    private boolean sortedByTransportType = false;
    /**
     * Overwritten by every load call, so callbacks from tasks already running go to the newest
     * listener.
     */
    OnSchedulesControllerChangeListener listener;

    public FavouritesController( Context context ) {
        this.context = context;

        stopsDao = StopsDao.getInstance();
    }

    /**
     * The index points into transports and is read when this method runs. An index outside the
     * list makes List.get throw before any task starts.
     */
    public void loadNextTrains( final int index, final OnSchedulesControllerChangeListener listener ) {
        if ( listener == null ) {
            throw new IllegalArgumentException( "Listener cannot be null" );
        }
        this.listener = listener;

        RetrieveNextTrainsTask task = new RetrieveNextTrainsTask();
        // Callbacks go to whichever listener is registered on the controller when they fire
        task.setListener( new OnRetrieveNextTrainsTaskListener() {
            @Override
            public void onLoadStarted() {
                if ( FavouritesController.this.listener != null ) {
                    FavouritesController.this.listener.onLoadStarted();
                }
            }

            @Override
            public void onLoadFinished(Long result) {
                if ( FavouritesController.this.listener != null ) {
                    FavouritesController.this.listener.onLoadFinished();
                }
            }

            @Override
            public void onTransportUpdated(AvailableTransport transport) {
                if ( FavouritesController.this.listener != null ) {
                    FavouritesController.this.listener.onTransportUpdated( transport );
                }
            }
        } );

        // On API 11 and later, THREAD_POOL_EXECUTOR lets the tasks for several favourites run in
        // parallel. Older versions use plain execute.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AvailableTransport[]{ (AvailableTransport)transports.get(index) });
        } else {
            task.execute( new AvailableTransport[]{ (AvailableTransport)transports.get(index) } );
        }
    }

    /**
     * Starts one task per favourite, each with a single transport. With three favourites, the
     * listener gets onLoadStarted three times and onLoadFinished three times.
     */
    public void loadAllNextTrains( final OnSchedulesControllerChangeListener listener ) {
        if ( listener == null ) {
            throw new IllegalArgumentException( "Listener cannot be null" );
        }
        this.listener = listener;

        for ( int index = 0; index < transports.size(); index++ ) {
            loadNextTrains(index, this.listener);
        }
    }

    public List loadFavourites() {
        // openDatabase and closeDatabase bracket each access to the DAO; closeDatabase must run
        // even after a failure, as removeFavourite does in its finally block.
        stopsDao.openDatabase();
        transports = stopsDao.getFavourites();
        stopsDao.closeDatabase();

        // The saved order is read only for a non-empty list, so an empty result leaves the flags
        // at their current values.
        if( !transports.isEmpty() ) {
            SharedPreferences settings = context.getSharedPreferences( "PrefFile", Context.MODE_PRIVATE );
            sortedByName = settings.getBoolean( "isSortedByName", false );
            sortedByTransportType = settings.getBoolean( "isSortedByTransportType", false );
            // If both saved flags are true, the name order wins.
            if ( sortedByName ) {
                sortByName();
            } else if ( sortedByTransportType ) {
                sortByTransportType();
            }
        }

        return transports;
    }
    
    public void removeFavourite(AvailableTransport transport) {
        stopsDao.openDatabase();

        try {
            stopsDao.remove(transport);
            transports.remove( transport );
        } catch (IndexOutOfBoundsException e) {
            TclLog.error( logTag, e );
        } finally {
            stopsDao.closeDatabase();
        }
    }

    public void removeFavourites(List transportsToRemove) {
        stopsDao.openDatabase();

        try {
            // A single open and close surrounds the whole batch. If one item fails with
            // IndexOutOfBoundsException, the rest are skipped, and earlier removals stay in place.
            for( Object transportObject : transportsToRemove) {
                AvailableTransport transport = (AvailableTransport) transportObject;
                stopsDao.remove(transport);
                transports.remove( transport );
            }
        } catch (IndexOutOfBoundsException e) {
            TclLog.error( logTag, e );
        } finally {
            stopsDao.closeDatabase();
        }
    }

    public void sortByTransportType() {
        sortedByName = false;
        sortedByTransportType = true;
        savePreferences();

        // Collections.sort is stable, so the second pass keeps the stop-name order inside each
        // line. For example, stop/line pairs (B,1),(A,2),(A,1) become (A,2),(A,1),(B,1) after the
        // first pass and (A,1),(B,1),(A,2) after the second.
        Collections.sort(transports, new StopNameComparator(this));
        Collections.sort(transports, new LineNameComparator(this));
    }

    public void sortByName() {
        sortedByName = true;
        sortedByTransportType = false;
        savePreferences();

        // Same two-pass trick in reverse order, so entries end up grouped by stop name and ordered
        // by line name within each group.
        Collections.sort(transports, new LineNameComparator(this));
        Collections.sort(transports, new StopNameComparator(this));
    }

    /**
     * Each call creates a new task and dialog. The transport goes to the constructor to label the
     * dialog and is also passed as the fetch parameter.
     */
    public void showLastDeparture( AvailableTransport transport ) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            new LastDepartureTask( transport, context ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AvailableTransport[]{ transport });
        } else {
            new LastDepartureTask( transport, context ).execute( new AvailableTransport[]{ transport } );
        }
    }

    private void savePreferences() {
        SharedPreferences settings = context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isSortedByName", sortedByName);
        editor.putBoolean( "isSortedByTransportType", sortedByTransportType );
        // commit writes synchronously on the calling thread and returns only after the write.
        editor.commit();
    }

    /**
     * The controller calls these from AsyncTask callbacks, so they run on the UI thread.
     */
    public interface OnSchedulesControllerChangeListener {
        void onLoadStarted();

        void onLoadFinished();

        void onTransportUpdated(AvailableTransport transport);
    }

    /**
     * Compares by stop name; the controller field is never read.
     */
    static class StopNameComparator implements Comparator {
        final FavouritesController controller;

        StopNameComparator(FavouritesController controller) {
            this.controller = controller;
        }

        @Override
        public int compare( Object lhs, Object rhs) {
            return compareByStopName((AvailableTransport) lhs, (AvailableTransport) rhs);
        }

        public int compareByStopName( AvailableTransport transportLhs, AvailableTransport transportRhs ) {
            return transportLhs.getStopName().compareTo( transportRhs.getStopName() );
        }
    }

    /**
     * Compares by line name; the controller field is never read.
     */
    static class LineNameComparator implements Comparator {
        final FavouritesController controller;

        LineNameComparator(FavouritesController controller) {
            this.controller = controller;
        }

        @Override
        public int compare( Object lhs, Object rhs) {
            return compareByLineName( (AvailableTransport) lhs, (AvailableTransport) rhs );
        }

        public int compareByLineName( AvailableTransport transportLhs, AvailableTransport transportRhs ) {
            return transportLhs.getLineName().compareTo( transportRhs.getLineName() );
        }
    }
}
