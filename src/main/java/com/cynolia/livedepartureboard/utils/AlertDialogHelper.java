/*
 * Offers three MaterialDialog shapes: text with positive, negative and neutral buttons answered by
 * one ButtonCallback, a list from an array resource answered by a ListCallback, and a custom
 * layout under a title.
 */
package com.cynolia.livedepartureboard.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Builds the app's material dialogs; the callers show them.
 */
public class AlertDialogHelper {

    /**
     * Title, message and button labels are string resource ids; the callback receives the button
     * presses.
     */
    public static MaterialDialog createDialog(final Context context, final int title, final int message,
                                              final int positive, final int negative, final int neutral,
                                              final MaterialDialog.ButtonCallback callback) {
        return new MaterialDialog.Builder(context).title(title)
                                                  .content(message)
                                                  .positiveText(positive)
                                                  .negativeText(negative)
                                                  .neutralText(neutral)
                                                  .callback(callback)
                                                  .build();
    }

    public static MaterialDialog createListDialog(final Context context, final int title, final int items,
                                                  final MaterialDialog.ListCallback callback) {
        // items is an array resource id; the callback gets the chosen position and its text.
        return new MaterialDialog.Builder(context).title(title).items(items).itemsCallback(callback).build();
    }

    /**
     * A dialog with a title and the given layout as its content.
     */
    public static MaterialDialog createCustomViewDialog(final Context context, final String title, final int layout) {
        // The title is plain text, not a resource id; false means the layout is not wrapped in a
        // scroll view, so long content must scroll by itself.
        return new MaterialDialog.Builder(context).title(title).customView(layout, false).build();
    }
}
