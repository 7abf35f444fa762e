/*
 * Shows dialogs for one activity: a single reusable, non-cancelable progress dialog, and
 * one-button alerts for errors, connection errors and successes. Show and hide may be called
 * repeatedly, since each first checks whether the dialog is showing. The error overloads narrow
 * down to the message-and-cause form, which logs before showing.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.weldaza.fma.R;

import timber.log.Timber;

/**
 * The dialogs a screen shows: one modal progress dialog at a time, errors and successes.
 */
public class DialogHelper {

    private final Activity activity;
    private ProgressDialog progressDialog;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    public void showModalProgressDialog() {
        // Built once and kept, so later calls reuse the same dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.dialog_loading));
            progressDialog.setCancelable(false);
        }
        // Skipping show while already visible keeps repeated calls harmless.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideModalProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showErrorDialog(Exception error) {
        // The cast selects the Throwable overload instead of calling this method again.
        showErrorDialog((Throwable) error);
    }

    public void showErrorDialog(Throwable error) {
        // A null error shows the general error message, because a null message falls back to it.
        showErrorDialog(error != null ? error.getLocalizedMessage() : null, error);
    }

    /**
     * @param message shown as it is; null shows a general error
     */
    public void showErrorDialog(String message, Throwable cause) {
        Timber.e(cause, "Error shown: %s", message);
        show(R.string.dialog_error_title, message != null ? message : activity.getString(R.string.dialog_error_message), null);
    }

    public void showConnectionErrorDialog() {
        show(R.string.dialog_error_title, activity.getString(R.string.dialog_connection_error_message), null);
    }

    public void showSuccessDialog(String message, DialogInterface.OnClickListener okListener) {
        show(R.string.dialog_success_title, message, okListener);
    }

    private void show(int title, String message, DialogInterface.OnClickListener okListener) {
        // Each alert has a single OK button; a null okListener just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }
}
