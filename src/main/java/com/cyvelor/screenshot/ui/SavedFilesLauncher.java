/*
 * Dismisses the activity's progress dialog and then opens the saved-files screen. It is posted to
 * the UI thread once the background media import ends.
 */
package com.cyvelor.screenshot.ui;

import android.content.Intent;

import com.cyvelor.savedimagesadmob.SavedFilesActivityAdmob;

class SavedFilesLauncher implements  Runnable{
    final ScreenshotMain activity;
    SavedFilesLauncher(ScreenshotMain a) {
        activity = a;
    }
    public void run() {
        activity.dismissProgressDialog();
        activity.startActivity(new Intent(activity, SavedFilesActivityAdmob.class));
    }
}
