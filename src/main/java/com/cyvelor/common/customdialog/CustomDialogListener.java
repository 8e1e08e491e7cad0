/*
 * Callbacks for a dialog's positive and negative buttons, with id and view.
 */
package com.cyvelor.common.customdialog;

import android.view.View;

public interface CustomDialogListener {
    void onPositiveButtonClicked(int id, View view);

    void onNegativeButtonClicked(int id, View view);
}
