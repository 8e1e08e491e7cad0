package com.cyvelor.common.materialdlg;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;

public class MaterialDialogHelper {
    /** A dialog button's action; returns Unit so it can be passed as material-dialogs' callback. */
    public interface ButtonCallback {
        Unit onClick(MaterialDialog dialog);
    }
}
