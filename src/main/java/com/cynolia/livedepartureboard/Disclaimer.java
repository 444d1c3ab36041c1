/*
 * Shows a disclaimer dialog that cannot be cancelled until the user accepts it, and records
 * acceptance as the boolean isDisclaimerSeen in the private preferences file PrefFile.
 * checkDisclaimerSeen is the entry point: it reads the flag and, when it is false, stores the
 * caller's context and shows the dialog. Accepting writes the flag back. Refusing finishes the
 * activity, and the more-info button opens a web page and then finishes it. All three button
 * handlers read the stored context, and the dismiss listener clears it.
 */
package com.cynolia.livedepartureboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cynolia.livedepartureboard.utils.AlertDialogHelper;

public class Disclaimer {

    /**
     * Created eagerly as the single instance, so the stored context and the seen flag are shared
     * by every caller.
     */
    private static Disclaimer INSTANCE = new Disclaimer();
    private Context context;
    private boolean disclaimerSeen;

    private Disclaimer() {
        // hide constructor
    }

    public static Disclaimer getInstance() {
        return INSTANCE;
    }

    /**
     * While the dialog shows, the context is kept so its callbacks can finish the activity or start
     * the browser; pass an Activity, or the refuse buttons close nothing.
     */
    public void checkDisclaimerSeen(Context context) {
        // A missing key reads as false, so the dialog appears on a fresh install.
        disclaimerSeen = context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE)
                                .getBoolean("isDisclaimerSeen", false);
        if (!disclaimerSeen) {
            // The context is stored only when the dialog is about to show, because only the dialog
            // callbacks use it.
            this.context = context;
            showDisclaimerDialog();
        }
    }

    private void showDisclaimerDialog() {
        MaterialDialog alertDialog = AlertDialogHelper.createDialog(context,
                                                         R.string.disclaimerTitle,
                                                         R.string.disclaimerMessage,
                                                         R.string.disclaimerIUnderstand,
                                                         R.string.disclaimerIRefuse,
                                                         R.string.disclaimerMoreInfo,
                                                         new MaterialDialog.ButtonCallback() {
                                                             @Override
                                                             public void onPositive(final MaterialDialog dialog) {
                                                                 acceptDisclaimer();
                                                             }

                                                             @Override
                                                             public void onNegative(final MaterialDialog dialog) {
                                                                 finishActivity();
                                                             }

                                                             @Override
                                                             public void onNeutral(final MaterialDialog dialog) {
                                                                 // The browser intent is started from the stored
                                                                 // context before the activity is finished.
                                                                 openWebsite();
                                                                 finishActivity();
                                                             }
                                                         });
        // Back presses and touches outside the dialog cannot close it, so the user has to pick one
        // of the three buttons.
        alertDialog.setCancelable(false);
        // Once the choice is made, the activity is let go.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                context = null;
            }
        });
        alertDialog.show();
    }

    final void finishActivity() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    final void acceptDisclaimer() {
        // The cached flag is updated as well. apply() saves the preference asynchronously, but
        // later reads in this process already see true.
        disclaimerSeen = true;
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).edit();
        preferencesEditor.putBoolean("isDisclaimerSeen", disclaimerSeen);
        preferencesEditor.apply();
    }

    final void openWebsite() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tcl.fr"));
        context.startActivity(browserIntent);
    }
}
