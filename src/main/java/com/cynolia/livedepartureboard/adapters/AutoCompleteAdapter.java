/*
 * Feeds an auto-complete field with suggestions fetched over HTTP for the typed text. The Filter
 * runs the request in performFiltering, off the UI thread, and passes the list to publishResults,
 * which stores it in suggestions. getCount, getItem and getSuggestion then read that list.
 */
package com.cynolia.livedepartureboard.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.cynolia.livedepartureboard.controllers.http.HTTPRequestPoster;
import com.cynolia.livedepartureboard.log.TclLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter implements Filterable {

    /**
     * Replaced as a whole by each published result, and left unchanged when a request fails or no
     * text is given.
     */
    List suggestions;

    public AutoCompleteAdapter(final Context context, final int resource) {
        super(context,
              resource);
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(final int position) {
        return getSuggestion(position);
    }

    /**
     * A position at or past the count returns an empty string instead of throwing.
     */
    public String getSuggestion(final int position) {
        String toReturn;
        if (position < getCount()) {
            toReturn = (String) suggestions.get(position);
        }
        else {
            toReturn = "";
        }
        return toReturn;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence charSequence) {
                final FilterResults filterResults = new FilterResults();
                // A null query leaves the results empty with count 0, which leads to
                // notifyDataSetInvalidated in publishResults.
                if (charSequence != null) {
                    List results;
                    try {
                        results = HTTPRequestPoster.getInstance().getSuggestions(charSequence.toString());
                    }
                    catch (final IOException e) {
                        TclLog.error("Error on performFiltering",
                                 e);
                        // Returning null keeps the previous suggestions in place and invalidates
                        // the list, because publishResults checks for null.
                        return null;
                    }
                    if (results == null) {
                        // A null list from the server becomes an empty one, so the shown
                        // suggestions are cleared.
                        results = new ArrayList();
                    }
                    filterResults.values = results;
                    filterResults.count = results.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
                // The new suggestions replace the shown ones here, on the UI thread.
                if (filterResults != null && filterResults.values != null) {
                    suggestions = (List) filterResults.values;
                }
                if (filterResults != null && filterResults.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return myFilter;
    }
}
