/*
 * Runnable that closes the activity's progress dialog, for posting to the UI thread from
 * background work.
 */
package com.cyvelor.savedimages;

class HideProgressTask implements Runnable {
    final SavedFilesActivity activity;

    HideProgressTask(SavedFilesActivity savedFilesActivity) {
        activity = savedFilesActivity;
    }

    @Override
    public void run() {
        activity.hideProgressDialog();
    }
}
