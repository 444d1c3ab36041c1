/*
 * Fetches the last-departure page for one transport and shows it in a dialog. onPreExecute builds
 * and shows the dialog on the UI thread with a progress bar and a direction message.
 * doInBackground downloads the page. onPostExecute then swaps the progress bar for the parsed
 * text, or dismisses the dialog when nothing came back. The constructor's transport labels the
 * dialog, and the transport passed to execute replaces it before the fetch.
 */
package com.cynolia.livedepartureboard.controllers.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.controllers.http.HTTPRequestPoster;
import com.cynolia.livedepartureboard.log.TclLog;
import com.cynolia.livedepartureboard.model.AvailableTransport;
import com.cynolia.livedepartureboard.utils.AlertDialogHelper;
import com.cynolia.livedepartureboard.utils.HtmlParserUtils;

public class LastDepartureTask extends AsyncTask {
    private static final String logTag = LastDepartureTask.class.getSimpleName();

    private AvailableTransport transport;
    private Context context;
    private MaterialDialog dialog;
    private ProgressBar progressBar;
    private TextView resultView;

    public LastDepartureTask( AvailableTransport transport, Context context ) {
        this.transport = transport;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog = AlertDialogHelper.createCustomViewDialog( context, transport.getStopName(), R.layout.dialog_last_departure );
        View dialogView = dialog.getCustomView();
        progressBar = (ProgressBar) dialogView.findViewById( R.id.last_departure_progress_bar );
        resultView = (TextView) dialogView.findViewById( R.id.last_departure_result );
        TextView message = (TextView) dialogView.findViewById(R.id.last_departure_message);
        message.setText( context.getString( R.string.homeDirectionLabel, transport.getLineName(), transport.getDirectionName() ) );

        dialog.show();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchLastDeparture( (AvailableTransport[]) params );
    }

    /**
     * Only the first array element is used. Any exception is logged and turns into a null result,
     * which showResult treats as failure.
     */
    protected String fetchLastDeparture( AvailableTransport... transports ) {
        String result = null;

        try {
            this.transport = transports[0];

            result = HTTPRequestPoster.getInstance().getLastDeparturePage( this.transport );
        } catch (Exception ex) {
            TclLog.error( logTag, ex );
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult( (String) result );
    }

    protected void showResult( String result ) {
        // Returns without doing anything when onPreExecute did not set up the dialog and its
        // views.
        if ( dialog == null || context == null || progressBar == null || resultView == null ) {
            return;
        }

        // The progress bar is hidden rather than removed, so the layout keeps its space.
        if ( result != null ) {
            progressBar.setVisibility( View.INVISIBLE );
            // The response goes through HtmlParserUtils.parseLastDeparture and is shown as plain
            // text with the HTML markup removed.
            resultView.setText( Html.fromHtml( HtmlParserUtils.parseLastDeparture( result ) ).toString() );
        } else {
            // On failure the dialog simply closes, with no error message shown.
            dialog.dismiss();
        }
    }
}
