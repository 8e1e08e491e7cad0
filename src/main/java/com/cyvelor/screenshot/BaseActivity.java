/*
 * Base activity that manages one shared progress dialog and shows short messages. Every show
 * variant reuses a dialog that is already open by only changing its text; dismissProgressDialog
 * closes it and clears the field, so the next show builds a new one.
 */
package com.cyvelor.screenshot;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyvelor.common.LanguageActivity;
import com.google.android.material.snackbar.Snackbar;

public abstract class BaseActivity extends LanguageActivity {

    protected ProgressDialog progressDialog;

    public void dismissProgressDialog() {
        if(progressDialog != null) {
            // Dismissing can throw if the window is already gone; the error is ignored and the
            // field is still cleared.
            try {
                progressDialog.dismiss();
            }
            catch(Throwable ex) {}
            progressDialog = null;
        }
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(getResources().getString(resId));
    }

    protected void showProgressDialog(int resId, DialogInterface.OnCancelListener listener) {
        showProgressDialog(getResources().getString(resId), listener);
    }

    protected void showProgressDialog(@NonNull String message) {
        // An open dialog keeps its original cancelable setting and listener; only its message
        // changes.
        if(progressDialog != null) {
            updateProgressMessage(message);
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * This variant leaves the dialog cancelable (the Dialog default), so back or an outside touch
     * cancels it and calls the listener.
     */
    protected void showProgressDialog(@NonNull String message, DialogInterface.OnCancelListener listener) {
        if(progressDialog != null) {
            updateProgressMessage(message);
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
    }

    protected void showNonCancelableProgressDialog(int resId) {
        showNonCancelableProgressDialog(getResources().getString(resId));
    }

    protected void showNonCancelableProgressDialog(@NonNull String message) {
        if(progressDialog != null) {
            updateProgressMessage(message);
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void showMessage(int resId) {
        showMessage(getResources().getString(resId));
    }

    protected void showMessage(@NonNull String message) {
        // The Snackbar needs a view to anchor to; without the content view, the message falls back
        // to a Toast.
        View v = findViewById(android.R.id.content);
        if(v != null) {
            Snackbar.make(v, message, Snackbar.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void updateProgressMessage(String message) {
        if(progressDialog != null) {
            try {
                // Errors are ignored so a message update on a closing dialog cannot crash the
                // caller.
                progressDialog.setMessage(message);
            } catch (Throwable ex) {}
        }
    }
}
