/*
 * Downloads the schedule page for each given transport, parses the next and following departures
 * into that transport, and publishes each updated transport to the listener. onPreExecute,
 * onProgressUpdate and onPostExecute run on the UI thread. They forward start, per-transport
 * updates and the final count to the optional listener, and every notify checks it for null.
 */
package com.cynolia.livedepartureboard.controllers.async;

import android.os.AsyncTask;

import com.cynolia.livedepartureboard.controllers.http.HTTPRequestPoster;
import com.cynolia.livedepartureboard.log.TclLog;
import com.cynolia.livedepartureboard.model.AvailableTransport;
import com.cynolia.livedepartureboard.utils.HtmlParserUtils;

public class RetrieveNextTrainsTask extends AsyncTask {
    public static final String logTag = RetrieveNextTrainsTask.class.getSimpleName();

    private OnRetrieveNextTrainsTaskListener listener;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchNextTrains( (AvailableTransport[]) params );
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyFinished( (Long) result );
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        notifyTransportUpdated( (AvailableTransport[]) values );
    }

    public void setListener( OnRetrieveNextTrainsTaskListener listener ) {
        this.listener = listener;
    }

    /**
     * The count rises before each fetch, so it includes a transport that was being processed when
     * cancellation was seen. Any exception makes the result null, and onLoadFinished then receives
     * null instead of a count.
     */
    protected Long fetchNextTrains( AvailableTransport... transports ) {
        Long result = null;

        try {
            long tasks = 0L;
            for ( AvailableTransport transport : transports ) {
                tasks++;
                String schedulePage = HTTPRequestPoster.getInstance().getSchedulePage( transport );
                String nextTrain = HtmlParserUtils.parseNextDeparture( schedulePage );
                // A departure that fails to parse leaves the transport's earlier value in place.
                if ( nextTrain != null ) {
                    transport.setNextDeparture( nextTrain );
                }
                String afterTrain = HtmlParserUtils.parseFollowingDeparture( schedulePage );
                if ( afterTrain != null ) {
                    transport.setFollowingDeparture( afterTrain );
                }

                // The update reaches onProgressUpdate on the UI thread. The transport is published
                // before the cancellation check, so the one just fetched is still reported.
                publishProgress( new AvailableTransport[]{ transport } );
                if ( isCancelled() ) {
                    break;
                }
            }

            result = tasks;
        } catch ( Exception ex ) {
            TclLog.error( logTag, ex );
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        if ( listener != null ) {
            listener.onLoadStarted();
        }
    }

    protected void notifyTransportUpdated( AvailableTransport... transports ) {
        if ( listener != null ) {
            // Each publishProgress call carries one transport, so only element zero is read.
            listener.onTransportUpdated( transports[0] );
        }
    }

    protected void notifyFinished( Long result ) {
        if ( listener != null ) {
            listener.onLoadFinished( result );
        }
    }

    public interface OnRetrieveNextTrainsTaskListener {
        void onLoadStarted();
        void onTransportUpdated( AvailableTransport transport );
        void onLoadFinished( Long result );
    }
}
