/*
 * Runs one stop search in the background behind a progress dialog. When it ends, it closes the
 * dialog and reports either the returned page or the exception to the listener. The error field,
 * set during the background work, decides which callback fires.
 */
package com.cynolia.livedepartureboard.controllers.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.controllers.http.HTTPRequestPoster;
import com.cynolia.livedepartureboard.log.TclLog;

public class SearchStopTask extends AsyncTask {
    private static final String logTag = SearchStopTask.class.getSimpleName();

    private ProgressDialog progressDialog;
    private Context context;
    private IOnFinishedTaskListener listener;
    private Exception error;

    public SearchStopTask(Context context, IOnFinishedTaskListener listener ) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show( context, "", context.getString( R.string.searchLoadingResults ), true );
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return searchStop( (String[])params );
    }

    protected String searchStop( String... queries ) {
        String result = null;
        try {
            // Only the first query string is searched; any exception is kept in error.
            result = HTTPRequestPoster.getInstance().searchStop( queries[0] );
        } catch ( Exception ex ) {
            TclLog.error( logTag, ex );
            error = ex;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyFinished( (String)result );
    }

    protected void notifyFinished( String result ) {
        try {
            if ( progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.cancel();
            }
        } catch ( Exception ex ) {
            TclLog.error( logTag, ex );
        } finally {
            progressDialog = null;

            if ( listener != null ) {
                if ( error == null ) {
                    // A String array already is an Object array, so it becomes the varargs array,
                    // and the listener reads the page as params[0].
                    listener.onFinished( new String[] { result } );
                } else {
                    listener.onFailed( error );
                }
            }
        }
    }
}
