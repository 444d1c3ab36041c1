/*
 * Calls retrieveCookie for each query transport in the background, filling a result array at
 * matching positions, behind a progress dialog. On the UI thread it closes the dialog and passes
 * the array or the first IOException to the listener. Only IOException is caught; any other
 * exception ends the background work without being handled here.
 */
package com.cynolia.livedepartureboard.controllers.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.controllers.http.HTTPRequestPoster;
import com.cynolia.livedepartureboard.log.TclLog;
import com.cynolia.livedepartureboard.model.AvailableTransport;

import java.io.IOException;

public class RetrieveStopCookieTask extends AsyncTask {
    private static final String logTag = RetrieveStopCookieTask.class.getSimpleName();

    private ProgressDialog progressDialog;
    private Context context;
    private IOnFinishedTaskListener listener;
    private IOException error;

    public RetrieveStopCookieTask(Context context, IOnFinishedTaskListener listener ) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        this.progressDialog = ProgressDialog.show( context, "", context.getString( R.string.searchLoadingResults ), true );
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchStopCookies((AvailableTransport[]) params);
    }

    protected AvailableTransport[] fetchStopCookies( AvailableTransport... queries ) {
        int size = queries.length;

        // The results line up with the queries by index. Slots after a failure stay null, so three
        // queries failing at index 1 leave the first result followed by two nulls.
        AvailableTransport[] transports = new AvailableTransport[size];
        for ( int i = 0; i < size; i++ ) {
            try {
                transports[i] = HTTPRequestPoster.getInstance().retrieveCookie( queries[i] );
            } catch (IOException ex) {
                // The first IOException ends the loop; onPostExecute then tells the listener of
                // the failure.
                error = ex;
                break;
            }

            // If the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // the listener is not notified.
            if ( isCancelled() ) {
                break;
            }
            // The progress value is the index of the query just completed.
            publishProgress( new Integer[]{ i } );
        }
        return transports;
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyFinished( (AvailableTransport[]) result );
    }

    protected void notifyFinished( AvailableTransport... transports ) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception ex) {
            TclLog.error( logTag, ex );
        } finally {
            progressDialog = null;
            if ( listener != null ) {
                if ( error == null ) {
                    // The cast passes the array itself as the varargs array, so each transport
                    // arrives as its own parameter.
                    listener.onFinished( (Object[]) transports );
                } else {
                    listener.onFailed( error );
                }
            }
        }
    }
}
