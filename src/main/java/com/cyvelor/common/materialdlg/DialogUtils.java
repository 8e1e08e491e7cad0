/*
 * Builds the app's dialogs with the MaterialDialog library. newDialog gives every dialog except
 * the icon dialog the app's background colour and corner radius. addButtons adds only the buttons
 * whose resource is not -1 and passes each callback to the library. Confirm and icon dialogs
 * cannot be cancelled, so only a button closes them. The language dialog stores the pick through
 * LocaleUtils and recreates the activity.
 */
package com.cyvelor.common.materialdlg;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cyvelor.common.LocaleUtils;
import com.cyvelor.screenshot.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The app's common dialogs. A button resource of -1 means the dialog has no such button; a null
 * callback only dismisses.
 */
public class DialogUtils {
    /**
     * AnimOFF shows the icon dialog with no window animation.
     */
    public enum AnimMode { AnimON, AnimOFF }

    private static MaterialDialog newDialog(Activity activity) {
        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        // Colour and radius come from resources, so changing dlg_bg_color or material_dlg_raius
        // restyles every dialog built through newDialog.
        dlg.getDialogBehavior().setBackgroundColor(dlg.getView(), activity.getResources().getColor(R.color.dlg_bg_color),
                activity.getResources().getDimension(R.dimen.material_dlg_raius));
        return dlg;
    }

    private static void addButtons(MaterialDialog dlg, int posRes, int negRes,
                                   Function1<? super MaterialDialog, Unit> onPos,
                                   Function1<? super MaterialDialog, Unit> onNeg) {
        // A resource of -1 skips that button, so a dialog can have one button or none; the null
        // text leaves the label to the resource.
        if (posRes != -1)
            dlg.positiveButton(posRes, null, onPos);
        if (negRes != -1)
            dlg.negativeButton(negRes, null, onNeg);
    }

    /** Explains MIUI's extra pop-up permissions; OK calls onOk. */
    public static void showPermissionGuideDialog(Activity activity, Function1<? super MaterialDialog, Unit> onOk) {
        MaterialDialog dlg = newDialog(activity);
        dlg.title(R.string.common_permission_guide_title, null);
        dlg.message(R.string.common_permission_guide_msg, null, null);
        addButtons(dlg, R.string.common_dialog_ok, R.string.common_dialog_cancel, onOk, null);
        dlg.show();
    }

    /** A message that must be answered with one of its buttons. */
    public static void showConfirmDialog(Activity activity, int msgRes, int posRes, int negRes,
                                         Function1<? super MaterialDialog, Unit> onPos,
                                         Function1<? super MaterialDialog, Unit> onNeg) {
        // Resolves the string here and delegates, so both overloads build the same dialog.
        showConfirmDialog(activity, activity.getString(msgRes), posRes, negRes, onPos, onNeg);
    }

    /** The same dialog with the message as text (GeneralDialogCreation.showBasicDialog). */
    public static void showConfirmDialog(Activity activity, CharSequence msg, int posRes, int negRes,
                                         Function1<? super MaterialDialog, Unit> onPos,
                                         Function1<? super MaterialDialog, Unit> onNeg) {
        MaterialDialog dlg = newDialog(activity);
        dlg.message(null, msg, null);
        addButtons(dlg, posRes, negRes, onPos, onNeg);
        // Not cancelable, so the back key does not close it and the user must answer with a
        // button.
        dlg.cancelable(false);
        dlg.show();
    }

    /** A dialog with an icon, a title and a message, in the given text and background colours. */
    public static void showIconDialog(Activity activity, AnimMode animMode, String msg, int iconRes, int titleRes,
                                      int textColorRes, int bgColorRes, int posRes, int negRes,
                                      Function1<? super MaterialDialog, Unit> onPos,
                                      Function1<? super MaterialDialog, Unit> onNeg) {
        // Resolved once and applied to both the title and the message text.
        final int textColor = activity.getResources().getColor(textColorRes);
        // Built directly instead of through newDialog because the background colour here comes
        // from the caller.
        MaterialDialog dlg = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dlg.getDialogBehavior().setBackgroundColor(dlg.getView(), activity.getResources().getColor(bgColorRes),
                activity.getResources().getDimension(R.dimen.material_dlg_raius));
        dlg.icon(iconRes, null);
        dlg.title(titleRes, null);
        dlg.getView().getTitleLayout().titleView.setTextColor(textColor);
        // The third argument is a callback given the message settings, and it colours the message
        // TextView.
        dlg.message(null, msg, settings -> {
            settings.getMessageTextView().setTextColor(textColor);
            return Unit.INSTANCE;
        });
        addButtons(dlg, posRes, negRes, onPos, onNeg);
        dlg.cancelable(false);
        // getWindow can be null, so the animation is set only when a window exists; 0 means no
        // window animation.
        if (dlg.getWindow() != null)
            dlg.getWindow().setWindowAnimations(animMode == AnimMode.AnimON ? android.R.style.Animation_Dialog : 0);
        dlg.show();
    }

    /** Asks before leaving the app, with the ad view under the question when one is given; Exit calls onExit. */
    public static void showExitDialog(Activity activity, View adView, Function1<? super MaterialDialog, Unit> onExit) {
        MaterialDialog dlg = newDialog(activity);
        dlg.message(R.string.common_exit_confirm, null, null);
        // Without an ad view the dialog shows only the question.
        if (adView != null)
            DialogCustomViewExtKt.customView(dlg, null, adView, false, false, false, false);
        addButtons(dlg, R.string.common_dialog_exit, R.string.common_dialog_cancel, onExit, null);
        dlg.show();
    }

    /** Lists "System default" and the supported languages; a pick is stored and the screen recreated. */
    public static void showLanguageDialog(final Activity activity) {
        // tags and names are parallel lists, so the picked index maps back to the tag at the same
        // position, with index 0 being the system default.
        final List<String> tags = new ArrayList<>();
        List<CharSequence> names = new ArrayList<>();
        tags.add("");
        names.add(activity.getString(R.string.common_language_system_default));
        for (String tag : LocaleUtils.SUPPORTED_LANGUAGES) {
            Locale locale = Locale.forLanguageTag(tag);
            tags.add(tag);
            // Each language is named in its own language with the first letter raised, so a
            // display name such as français becomes Français; an empty name falls back to the tag.
            String name = locale.getDisplayName(locale);
            names.add(TextUtils.isEmpty(name) ? tag : Character.toUpperCase(name.charAt(0)) + name.substring(1));
        }
        MaterialDialog dlg = newDialog(activity);
        dlg.title(R.string.common_language, null);
        DialogListExtKt.listItems(dlg, null, names, null, false, (d, index, text) -> {
            String tag = tags.get(index);
            // Picking the language already in use does nothing and avoids a needless recreate.
            if (!tag.equals(LocaleUtils.getLanguage(activity))) {
                LocaleUtils.setLanguage(activity, tag);
                // Recreating runs attachBaseContext again, where a LanguageActivity applies the
                // stored tag through LocaleUtils.wrapContext.
                activity.recreate();
            }
            return Unit.INSTANCE;
        });
        dlg.show();
    }

    /** Tells what to allow when screenshots fail on MIUI; OK calls onOk. */
    public static void showMiuiHelpDialog(Activity activity, Function1<? super MaterialDialog, Unit> onOk) {
        // Uses the same OK and Cancel layout as the permission guide, where Cancel only dismisses.
        MaterialDialog dlg = newDialog(activity);
        dlg.title(R.string.common_miui_help_title, null);
        dlg.message(R.string.common_miui_help_msg, null, null);
        addButtons(dlg, R.string.common_dialog_ok, R.string.common_dialog_cancel, onOk, null);
        dlg.show();
    }
}
