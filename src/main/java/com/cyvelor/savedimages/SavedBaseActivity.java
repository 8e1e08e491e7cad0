/*
 * Base screen for saved media: it styles the toolbar and background, hosts a horizontal bottom
 * button bar, and routes back presses, menu refreshes and file actions to whichever BaseFragment
 * getCurrentFragment returns. Deletion runs as a DeleteFilesTask on the thread pool, and the task
 * reports deleted paths, success or a SecurityException back through the Callback methods here,
 * which update the fragment, the dialog and the bar. One progressDialog field serves every
 * progress helper; while it is set, later calls only change its text. Subclasses supply
 * getCurrentFragment and onButtonSelected.
 */
package com.cyvelor.savedimages;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.cyvelor.common.LanguageActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import compat.ApiLevelUtils;
import app.savedimages.databinding.ActivitySavedImagesBinding;

public abstract class SavedBaseActivity extends LanguageActivity implements BottomButtonAdapter.ButtonClickListener, DeleteFilesTask.Callback {
    private final static int REQUEST_CODE_SAVE = 1;
    /**
     * Request code for the system permission prompt; onActivityResult retries the delete only for
     * this code together with RESULT_OK.
     */
    private final static int REQUEST_DELETE_PERMISSION = 2;

    BottomButtonAdapter bottomButtonsAdapter;
    protected ActivitySavedImagesBinding binding;

    /**
     * While non-null, the show helpers only update its message instead of opening a second dialog.
     */
    protected ProgressDialog progressDialog;
    ObjectAnimator deleteAnimator;
    /**
     * Latest delete job; starting a new one cancels the previous before replacing it, and
     * onDestroy cancels it.
     */
    protected DeleteFilesTask deleteTask;
    protected SavedFilesConstants.ButtonType buttonMode;

    /**
     * Scratch set shared by hide and show; it is re-cloned from the live layout each time so the
     * other constraints are kept.
     */
    ConstraintSet bottomConstraintSet = new ConstraintSet();
    /**
     * Records which constraints are applied, so repeated show or hide calls skip the transition.
     */
    boolean bottomListVisible = false;

    /**
     * Used for the retry after the user grants delete permission: takes the fragment's current
     * selection, shows the cancelable progress dialog and runs DeleteFilesTask on the shared
     * thread pool. A null or empty selection only shows a message.
     */
    private void startDeleteTask() {
        BaseFragment currentFragment = getCurrentFragment();
        if(currentFragment == null) {
            return;
        }
        List<String> fileList = currentFragment.getSelectedPaths();
        if (fileList == null || fileList.size() == 0) {
            showMessage(R.string.no_item_selected);
            return;
        }
        showDeletingProgress();

        // cancel(false) marks the old task cancelled without interrupting its thread before the
        // field is overwritten.
        if (deleteTask != null) {
            deleteTask.cancel(false);
        }
        deleteTask = new DeleteFilesTask(this);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileList);
    }

    /**
     * Subclasses return the fragment being shown, or null; every caller here checks for null.
     */
    abstract BaseFragment getCurrentFragment();

    /**
     * Pushes the fragment's current button list into the adapter; a null list leaves the previous
     * buttons in place.
     */
    private void refreshBottomAdapter() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        List<SavedFilesConstants.ButtonType> buttonList = currentFragment.getBottomButtons();
        if (buttonList != null && bottomButtonsAdapter != null) {
            bottomButtonsAdapter.setButtons(buttonList);
        }
    }

    /**
     * The fragment gets the back press first; if it consumes it, the bar and the menu are rebuilt
     * for its new state, otherwise the activity closes.
     */
    protected void handleBack() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment.onBackPressedHandled()) {
            refreshBottomButtons();
            invalidateOptionsMenu();
        } else {
            finish();
        }
    }

    private void onNavigationClick(View view) {
        handleBack();
    }

    /**
     * Cancel listener of the deleting dialog. A cancelled dialog dismisses itself, so only the
     * field is cleared, letting the next show helper create a fresh dialog.
     */
    private void cancelDeleteTask(DialogInterface dialogInterface) {
        if (deleteTask != null) {
            try {
                deleteTask.cancel(false);
                deleteTask = null;
                progressDialog = null;
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that handleBack decides; all other keys return false without
        // reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * Slides the bar out by pinning its top to the parent's bottom, which places it just below the
     * visible area; the delayed transition animates the change.
     */
    public void hideBottomButtons() {
        if (bottomListVisible) {
            TransitionManager.beginDelayedTransition(binding.constraintRoot);

            bottomConstraintSet.clone(binding.constraintRoot);
            bottomConstraintSet.clear(R.id.bottom_buttons_list, ConstraintSet.BOTTOM);
            bottomConstraintSet.connect(R.id.bottom_buttons_list, ConstraintSet.TOP, R.id.constraint_root, ConstraintSet.BOTTOM);
            bottomConstraintSet.applyTo(binding.constraintRoot);
            bottomListVisible = false;
        }
    }

    /**
     * The buttons are refreshed even when the bar is already visible, so a new button list from
     * the fragment appears without a transition; anchoring the bar's bottom to the parent's bottom
     * brings it into view.
     */
    public void showBottomButtons() {
        refreshBottomAdapter();
        if (!bottomListVisible) {
            TransitionManager.beginDelayedTransition(binding.constraintRoot);

            bottomConstraintSet.clone(binding.constraintRoot);
            bottomConstraintSet.clear(R.id.bottom_buttons_list, ConstraintSet.TOP);
            bottomConstraintSet.connect(R.id.bottom_buttons_list, ConstraintSet.BOTTOM, R.id.constraint_root, ConstraintSet.BOTTOM);
            bottomConstraintSet.applyTo(binding.constraintRoot);
            bottomListVisible = true;
        }
    }

    /**
     * The bar is shown only when the fragment offers at least one button; the default
     * getBottomButtons returns null, which hides it.
     */
    public void refreshBottomButtons() {
        if (hasListItems()) {
            showBottomButtons();
        } else {
            hideBottomButtons();
        }
    }

    private boolean hasListItems() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return false;
        }
        List<SavedFilesConstants.ButtonType> buttonList = currentFragment.getBottomButtons();
        return !(buttonList == null || buttonList.size() == 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the delete-permission prompt restarts deletion, using
        // whatever the fragment has selected at that moment; other results and codes do nothing
        // here.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == REQUEST_DELETE_PERMISSION) {
                    startDeleteTask();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySavedImagesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        deleteAnimator = null;
        buttonMode = SavedFilesConstants.ButtonType.BUTTON_NONE;
        RecyclerView bottomList = findViewById(R.id.bottom_buttons_list);
        bottomList.setBackgroundColor(AppPreferences.getBottomButtonBgColor(this));
        bottomButtonsAdapter = new BottomButtonAdapter(this, this);
        bottomList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bottomList.setAdapter(bottomButtonsAdapter);

        // The toolbar becomes the action bar and then takes its colors and icons from
        // AppPreferences; the overflow and navigation icons are tinted with the title color to
        // match.
        setSupportActionBar(binding.toolbar);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setPopupTheme(AppPreferences.getPopupThemeId(this));
        int titleTextColor = AppPreferences.getTitleTextColor(this);
        toolbar.setTitleTextColor(titleTextColor);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_menu);
        drawable.setTint(titleTextColor);
        toolbar.setOverflowIcon(drawable);
        toolbar.getNavigationIcon().setTint(titleTextColor);
        toolbar.setBackgroundColor(AppPreferences.getTitleBgColor(this));

        // A background resource id of -1 means none is set; if applying the resource throws, the
        // plain background color is used instead.
        int bgResId = AppPreferences.getViewBgResId(this);
        if (bgResId != -1) {
            try {
                binding.getRoot().setBackgroundResource(bgResId);
            } catch (Exception e) {
                binding.getRoot().setBackgroundColor(AppPreferences.getViewBgColor(this));
            }
        } else {
            binding.getRoot().setBackgroundColor(AppPreferences.getViewBgColor(this));
        }
    }

    protected void showProgressDialog(int message) {
        showProgressDialog(getResources().getString(message));
    }

    protected void showProgressDialogWithCancel(int message, DialogInterface.OnCancelListener cancelListener) {
        showProgressDialogWithCancel(getResources().getString(message), cancelListener);
    }

    /**
     * If a dialog already exists, only its text changes; its cancelable flag and listener stay as
     * they were.
     */
    protected void showProgressDialog(@NonNull String message) {
        if (progressDialog != null) {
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
     * Unlike showProgressDialog, this dialog stays cancelable, so the user can dismiss it and
     * cancelListener runs.
     */
    protected void showProgressDialogWithCancel(@NonNull String message, DialogInterface.OnCancelListener cancelListener) {
        if (progressDialog != null) {
            updateProgressMessage(message);
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    protected void showNonCancelableProgress(int message) {
        showNonCancelableProgress(getResources().getString(message));
    }

    protected void showNonCancelableProgress(@NonNull String message) {
        if (progressDialog != null) {
            updateProgressMessage(message);
            return;
        }
        progressDialog = new ProgressDialog(SavedBaseActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void showMessage(int message) {
        showSnackbar(getResources().getString(message));
    }

    /**
     * Falls back to a Toast when the content view cannot be found, since a Snackbar needs a view
     * to attach to.
     */
    protected void showSnackbar(@NonNull String message) {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Dismiss errors are swallowed so that the field is still cleared.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Throwable ignored) {
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The running delete is cancelled and the dialog closed before the activity goes away, so
        // the dialog window does not outlive it.
        if (deleteTask != null) {
            deleteTask.cancel(false);
            deleteTask = null;
        }
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Handles a tap on a bottom-bar button; subclasses map each ButtonType to an action.
     */
    @Override
    public abstract void onButtonSelected(SavedFilesConstants.ButtonType mode);

    protected void reloadCurrentFragment() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.reloadItems();
        }
    }

    /**
     * Acts only on exactly one selected entry. Below Android Q the entry is a file path; from Q it
     * is parsed as a media store id, and a bad number is ignored silently. Other exceptions show
     * the no-apps message.
     */
    protected void openSelectedFile() {
        try {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment == null) {
                return;
            }
            List<String> selectedList = currentFragment.getSelectedPaths();
            if (selectedList == null) {
                return;
            }
            if (selectedList.size() != 1) {
                return;
            }
            if (!ApiLevelUtils.isAtLeastQ()) {
                ShareIntents.viewFile(this, selectedList.get(0));
            } else {
                // on newer systems the selected entry is a media store id
                try {
                    ShareIntents.viewFileById(this, Long.parseLong(selectedList.get(0)));
                } catch (NumberFormatException e) {
                }
            }
        } catch (Exception e) {
            showMessage(R.string.no_apps_to_handle);
        }
    }

    /**
     * Shares every selected entry at once, as media ids from Android Q and as file paths before
     * it; an empty selection does nothing.
     */
    protected void shareSelectedFiles() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        List<String> selectedList = currentFragment.getSelectedPaths();
        if (selectedList == null) {
            return;
        }
        if (selectedList.size() == 0) {
            return;
        }
        if (ApiLevelUtils.isAtLeastQ()) {
            ShareIntents.shareMediaIds(selectedList, this);
        } else {
            ShareIntents.shareFilePaths(selectedList, this);
        }
    }

    /**
     * Called by DeleteFilesTask with a deleted path and forwarded so the fragment can update its
     * list.
     */
    @Override
    public void onProgress(String path) {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        currentFragment.onItemDeleted(path);
    }

    /**
     * The dialog closes first, then the bar and the menu are rebuilt, then the fragment's items
     * reload.
     */
    @Override
    public void onSuccess() {
        hideProgressDialog();
        // The deleted entries have left the selection; the bar and the menu follow it.
        refreshBottomButtons();
        invalidateOptionsMenu();
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.reloadItems();
        }
    }

    /**
     * Closes the dialog for any non-null error. Only from Android Q does a
     * RecoverableSecurityException start its user action; other errors end without a message, and
     * a failed launch is ignored.
     */
    @Override
    public void onError(SecurityException exception) {
        if (exception == null) {
            return;
        }
        hideProgressDialog();
        if (ApiLevelUtils.isAtLeastQ()) {
            if (exception instanceof RecoverableSecurityException) {
                // ask the user for permission, the delete is retried in onActivityResult
                RecoverableSecurityException recoverableSecurityException = (RecoverableSecurityException) exception;
                IntentSender intentSender = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                try {
                    startIntentSenderForResult(intentSender, REQUEST_DELETE_PERMISSION,
                            null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException ignored) {
                }
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The cancel listener ties the dialog to cancelDeleteTask, so cancelling the dialog cancels
     * the job.
     */
    public void showDeletingProgress() {
        showProgressDialogWithCancel(R.string.deleting_files, dialogInterface -> cancelDeleteTask(dialogInterface));
    }

    protected void updateProgressMessage(String message) {
        if (progressDialog != null) {
            try {
                progressDialog.setMessage(message);
            } catch (Throwable ignored) {
            }
        }
    }
}
