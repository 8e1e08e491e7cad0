/*
 * Wraps an AppCompat AlertDialog.Builder in a builder of the same chaining style, forwarding each
 * setting to it. create returns the built dialog without showing it, so the caller must call show.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** The old common library's dialog: a builder over AppCompat's AlertDialog. */
public class CustomDialog {
    /**
     * Holds one AlertDialog.Builder for its whole life, and every setter returns this so calls can
     * be chained.
     */
    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        /** 0 means no icon. */
        public Builder setIcon(int iconRes) {
            builder.setIcon(iconRes);
            return this;
        }

        public Builder setMessage(int messageRes) {
            builder.setMessage(messageRes);
            return this;
        }

        public Builder setView(View view) {
            builder.setView(view);
            return this;
        }

        /** The old skins' dialog themes; every dialog here uses the app theme. */
        public Builder setTheme(int theme) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textRes, listener);
            return this;
        }

        /**
         * Each call builds a new dialog from the settings made so far.
         */
        public Dialog create() {
            return builder.create();
        }
    }
}
