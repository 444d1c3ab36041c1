/*
 * Builds a one-field search screen in code: an AutoCompleteTextView fed by AutoCompleteAdapter,
 * whose editor action starts SearchStopTask with the typed text. This activity listens to that
 * task. onFinished either shows a toast that no stop was found or starts
 * RetrieveStopAvailableTransTask with a transport that holds only the stop name.
 */
package com.cynolia.livedepartureboard.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynolia.livedepartureboard.R;
import com.cynolia.livedepartureboard.adapters.AutoCompleteAdapter;
import com.cynolia.livedepartureboard.controllers.async.IOnFinishedTaskListener;
import com.cynolia.livedepartureboard.controllers.async.RetrieveStopAvailableTransTask;
import com.cynolia.livedepartureboard.controllers.async.SearchStopTask;
import com.cynolia.livedepartureboard.model.AvailableTransport;

/**
 * A stop name with the site's suggestions; the search action looks the stop up and opens its
 * transports.
 */
public class SearchActivity extends ABaseActivity implements IOnFinishedTaskListener {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AutoCompleteTextView searchText = new AutoCompleteTextView(this);
        searchText.setHint(R.string.search_hint);
        searchText.setSingleLine();
        // Suggestions start once two characters are typed.
        searchText.setThreshold(2);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setAdapter(new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line));
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
                new SearchStopTask(SearchActivity.this, SearchActivity.this)
                        .execute(new String[]{view.getText().toString()});
                return true;
            }
        });
        setContentView(searchText);
    }

    @Override
    public void onFinished(final Object... params) {
        // A null first value is taken to mean that no stop matched.
        String stop = (String) params[0];
        if (stop == null) {
            Toast.makeText(this, R.string.search_no_stop, Toast.LENGTH_LONG).show();
        } else {
            // Line, direction, id and cookie are null, since only the stop name is needed to ask
            // for the stop's transports.
            new RetrieveStopAvailableTransTask(this)
                    .execute(new AvailableTransport[]{new AvailableTransport(null, stop, null, null, null)});
        }
    }

    @Override
    public void onFailed(final Exception error) {
        Toast.makeText(this, R.string.error_list_per_stop, Toast.LENGTH_LONG).show();
    }
}
