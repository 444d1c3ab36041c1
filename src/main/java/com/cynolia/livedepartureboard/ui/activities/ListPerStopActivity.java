/*
 * Reads the stop page from the intent, makes one AvailableTransport per matching list item and
 * shows them through AvailableTransportAdapter. The add action hands the adapter's transports to
 * RetrieveStopCookieTask, with this activity as its listener. onFinished stores each transport it
 * receives and returns to the home screen; onFailed only shows a toast and leaves the screen open.
 */
package com.cynolia.livedepartureboard.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.adapters.AvailableTransportAdapter;
import com.cynolia.livedepartureboard.controllers.async.IOnFinishedTaskListener;
import com.cynolia.livedepartureboard.controllers.async.RetrieveStopCookieTask;
import com.cynolia.livedepartureboard.database.StopsDao;
import com.cynolia.livedepartureboard.model.AvailableTransport;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The transports at the stop whose page is in extra "stop"; the checked ones are added to the
 * favourites.
 */
public class ListPerStopActivity extends ABaseActivity implements IOnFinishedTaskListener {

    /**
     * Groups 1 to 3 are stop, line and direction; an item whose attributes differ in order or
     * quoting is skipped.
     */
    private static final Pattern TRANSPORT =
            Pattern.compile("<li data-stop=\"(.*?)\" data-line=\"(.*?)\" data-direction=\"(.*?)\">");

    private AvailableTransportAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List transports = new ArrayList();
        // String.valueOf turns a missing extra into the text "null", which matches nothing, so the
        // list is empty instead of throwing NullPointerException.
        Matcher matcher = TRANSPORT.matcher(String.valueOf(getIntent().getStringExtra("stop")));
        while (matcher.find()) {
            // id and cookie stay null because nothing has been saved or looked up yet.
            transports.add(new AvailableTransport(null, matcher.group(1), matcher.group(2), matcher.group(3), null));
        }
        adapter = new AvailableTransportAdapter(this, R.layout.available_transport_item, transports);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        setContentView(list);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.list_per_stop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            new RetrieveStopCookieTask(this, this).execute(adapter.getTransports().toArray(new AvailableTransport[0]));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinished(final Object... transports) {
        StopsDao stopsDao = StopsDao.getInstance();
        // Opened for this batch only; the finally block closes the database even when an insert
        // throws.
        stopsDao.openDatabase();
        try {
            for (Object transport : transports) {
                stopsDao.add((AvailableTransport) transport);
            }
        } finally {
            stopsDao.closeDatabase();
        }
        // CLEAR_TOP brings back an existing HomeActivity and drops the screens above it, so Back
        // does not return here.
        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    @Override
    public void onFailed(final Exception error) {
        Toast.makeText(this, R.string.error_add_favorites, Toast.LENGTH_LONG).show();
    }
}
