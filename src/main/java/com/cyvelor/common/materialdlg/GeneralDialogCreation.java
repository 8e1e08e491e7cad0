package com.cyvelor.common.materialdlg;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;

/** The old name of DialogUtils' confirm dialog, with the message as text. */
public class GeneralDialogCreation {
    /** A dialog button's action; returns Unit so it can be passed as material-dialogs' callback. */
    public interface Callback {
        Unit buttonPressed(MaterialDialog dialog);
    }

    /** A button resource of -1 means no such button; a null callback only dismisses. */
    public static void showBasicDialog(Activity activity, String msg, int posRes, int negRes,
                                       Callback onPos, Callback onNeg) {
        DialogUtils.showConfirmDialog(activity, msg, posRes, negRes,
                onPos == null ? null : onPos::buttonPressed, onNeg == null ? null : onNeg::buttonPressed);
    }
}
