/*
 * Shows a progress dialog, downloads the stop page for the first given transport, and then opens
 * ListPerStopActivity with that page. The error field is set in the background and read on the UI
 * thread in onPostExecute. It decides between starting the new activity and finishing the current
 * one, or showing a toast. The context must be an ABaseActivity, since it is cast to one to finish
 * it.
 */
package com.cynolia.livedepartureboard.controllers.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.controllers.http.HTTPRequestPoster;
import com.cynolia.livedepartureboard.log.TclLog;
import com.cynolia.livedepartureboard.model.AvailableTransport;
import com.cynolia.livedepartureboard.ui.activities.ABaseActivity;
import com.cynolia.livedepartureboard.ui.activities.ListPerStopActivity;

public class RetrieveStopAvailableTransTask  extends AsyncTask {
    private static final String logTag = RetrieveStopAvailableTransTask.class.getSimpleName();

    private ProgressDialog progressDialog;
    private Context context;
    private Exception error;

    public RetrieveStopAvailableTransTask( Context context ) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // The dialog has an empty title and an indeterminate spinner.
        this.progressDialog = ProgressDialog.show( context, "", context.getString( R.string.searchLoadingResults ), true );
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchStopTransports( (AvailableTransport[]) params );
    }

    protected String fetchStopTransports( AvailableTransport... transports ) {
        String result = null;

        try {
            AvailableTransport transport = transports[0];

            result = HTTPRequestPoster.getInstance().getStopPage( transport );

        } catch (Exception ex) {
            TclLog.error( logTag, ex );
            // Recording the exception is what later sends the UI to the toast branch. The result
            // stays null.
            error = ex;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        openStopActivity( (String) result );
    }

    protected void openStopActivity( String stop ) {
        // A failure while closing the dialog is only logged. The finally block still clears the
        // dialog and navigates or shows the toast.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception ex) {
            TclLog.error( logTag, ex );
        } finally {
            progressDialog = null;

            if ( context != null ) {
                if ( error == null ) {
                    Intent intent = new Intent(context, ListPerStopActivity.class);
                    intent.putExtra("stop", stop);
                    // The page string travels under the "stop" extra. Finishing the current
                    // activity needs the context to be an ABaseActivity, otherwise the cast throws
                    // ClassCastException.
                    context.startActivity(intent);
                    ((ABaseActivity) context).finish();
                } else {
                    Toast.makeText( context, R.string.error_list_per_stop, Toast.LENGTH_LONG )
                            .show();
                }
            }
        }
    }
}
