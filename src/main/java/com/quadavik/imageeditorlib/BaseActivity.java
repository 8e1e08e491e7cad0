/*
 * Gives subclass screens one shared, non-cancelable spinner progress dialog and short user
 * messages. showProgressDialog builds a dialog only when none is held; otherwise it just swaps the
 * message through updateProgressMessage. dismissProgressDialog closes the dialog and drops the
 * reference so the next show builds a fresh one. Messages go to a Snackbar on the content view, or
 * to a Toast when that view is absent.
 */
package com.quadavik.imageeditorlib;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvelor.common.LanguageActivity;
import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends LanguageActivity {
    private ProgressDialog progressDialog;
    protected void onMessage(String message) {
    }
    protected void dismissProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            // Clearing the field makes a later showProgressDialog create a new dialog instead of
            // updating a dismissed one.
            progressDialog = null;
        }
    }

    protected void showProgressDialog(int resid) {
        showProgressDialog(getResources().getString(resid));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void showProgressDialog(@NonNull String message) {
        // A repeated call while a dialog is held only changes its text, so at most one dialog
        // exists at a time.
        if (null != progressDialog) {
            updateProgressMessage(message);
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void showMessage(int resid) {
        showMessage(getResources().getString(resid));
    }

    protected void showMessage(@NonNull String message) {
        // Snackbar needs a parent view; before a layout is set this lookup can be null, hence the
        // Toast fallback.
        View view = findViewById(android.R.id.content);
        if (null != view)
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        else
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    protected void updateProgressMessage(String message) {
        if (null != progressDialog)
            progressDialog.setMessage(message);
    }
}
