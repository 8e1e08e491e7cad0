/*
 * Shows saved screenshots in a three-column grid. A tap opens an image in the image editor; after
 * a long press or the menu, the user can check several images and delete, share, edit or export
 * them. Selection state lives in ScreenshotImagesAdapter, and every change goes through
 * updateSelection, which rebuilds the bottom button row from getBottomButtonData and moves that
 * row into or out of view through a ConstraintSet. Export runs ExportTask on the thread pool and
 * reports back through exportProgress and exportComplete, which drive the progress dialog. A local
 * image-saved broadcast refreshes the list, and onDestroy cancels the task, closes the dialog and
 * unregisters the receiver.
 */
package com.cyvelor.screenshot.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.transition.TransitionManager;

import com.cyvelor.common.commonutils.CommonUtilities;
import com.cyvelor.common.materialdlg.GeneralDialogCreation;
import com.cyvelor.common.widget.MyRecyclerViewItemClickListener;
import com.cyvelor.common.widget.MyRecyclerViewItemLongClickListener;
import com.cyvelor.screenshot.BottomButtonsAdapter;
import com.cyvelor.screenshot.R;
import com.cyvelor.screenshot.ScreenshotImagesAdapter;
import com.cyvelor.screenshot.databinding.ActivityImageViewBinding;
import com.cyvelor.screenshot.utils.ExportTask;
import com.cyvelor.screenshot.utils.FileUtil;
import com.quadavik.imageeditorlibadmob.ImageEditActivityAdmob;

import logging.DebugLog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class ImageViewActivity extends AppCompatActivity
                    implements ExportTask.Callback,
                                MyRecyclerViewItemClickListener,
                                BottomButtonsAdapter.Callback, MyRecyclerViewItemLongClickListener,
                               ScreenshotImagesAdapter.ImageFileUpdateCallback {
    ActivityImageViewBinding binding;
    ScreenshotImagesAdapter mImagesAdapter;
    BottomButtonsAdapter bottomButtonAdapter;

    /**
     * Null whenever no export dialog is showing. closeProgressDialog and the cancel listener both
     * reset it, so updateProgressDialog skips updates once the dialog is gone.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the single running export. startExport cancels any previous task before replacing it,
     * and the field is cleared on success, on errors other than storage unavailable, on dialog
     * cancel and in onDestroy.
     */
    private ExportTask exportTask;
    /**
     * Set by startExport before the dialog is built, because showProgressDialog and
     * updateProgressDialog both format it into R.string.exporting_image.
     */
    private String desFolder;
    /**
     * Handles the image-saved broadcast registered in onCreate. The list is refreshed only when
     * write permission is granted or CommonUtilities.isAboveQ is true. When a save_image_uri extra
     * is present, that path is marked dirty before the refresh.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.d("ImageViewActivity receive action!");
            if (mImagesAdapter != null && (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    || CommonUtilities.isAboveQ())) {
                DebugLog.d("ImageViewActivity list update!");
                String imagePath = intent.getStringExtra("save_image_uri");
                if (imagePath != null)
                    mImagesAdapter.setDirty(imagePath);
                mImagesAdapter.refreshList();
            }
        }
    };

    /**
     * One ConstraintSet serves both directions; each animation first clones the root's current
     * constraints, so edits start from what is on screen.
     */
    ConstraintSet mConstraintSet = new ConstraintSet();
    /**
     * True while the bottom row is in view. It guards animateButtonsUp and animateButtonsDown, so
     * repeated calls in the same direction do nothing.
     */
    boolean mButtonsOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityImageViewBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());

        mImagesAdapter = new ScreenshotImagesAdapter(this, this, this, this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        binding.imagesGird.setLayoutManager(gridLayoutManager);
        // Change animations are turned off so that checking a cell updates it in place. If the
        // animator is not a SimpleItemAnimator, item animation is removed entirely.
        if(binding.imagesGird.getItemAnimator() != null && binding.imagesGird.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) binding.imagesGird.getItemAnimator()).setSupportsChangeAnimations(false);
        } else {
            binding.imagesGird.setItemAnimator(null);
        }
        binding.imagesGird.setAdapter(mImagesAdapter);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.saved_files);
        binding.toolbar.setNavigationOnClickListener(view -> ImageViewActivity.this.finish());

        bottomButtonAdapter = new BottomButtonsAdapter(this, this);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(ImageViewActivity.this, LinearLayoutManager.HORIZONTAL, false);
        binding.bottomButtonsList.setLayoutManager(layoutManager);
        binding.bottomButtonsList.setAdapter(bottomButtonAdapter);

        // Registered through LocalBroadcastManager, so only in-process local broadcasts with this
        // action reach mReceiver. onDestroy removes it.
        IntentFilter filter = new IntentFilter("com.quadavik.imageeditorlib.IMAGE_SAVED");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Returns an empty list when nothing is checked. For example, with two images checked above Q,
     * the row is Delete, Share, Export; with exactly one checked, Edit is appended as a fourth
     * button.
     */
    List<BottomButtonsAdapter.BottomButtonTypes> getBottomButtonData() {
        List<BottomButtonsAdapter.BottomButtonTypes> data = new ArrayList<>();
        if (!mImagesAdapter.noneChecked()) {
            data.add(BottomButtonsAdapter.BottomButtonTypes.BUTTON_DELETE);
            data.add(BottomButtonsAdapter.BottomButtonTypes.BUTTON_SHARE);
            if (CommonUtilities.isAboveQ())
                data.add(BottomButtonsAdapter.BottomButtonTypes.BUTTON_EXPORT);
            if (mImagesAdapter.getSelectedImages() != null && mImagesAdapter.getSelectedImages().size() == 1)
                data.add(BottomButtonsAdapter.BottomButtonTypes.BUTTON_EDIT);
        }
        return data;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.view_images_menu, menu);
        return true;
    }

    /**
     * Builds a new spinner dialog on each call. Cancelling it with back calls cancel(false), which
     * stops the task without interrupting its thread, and drops both references, so later progress
     * callbacks find no dialog.
     */
    public void showProgressDialog() {
        mProgressDialog = new ProgressDialog(ImageViewActivity.this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String title = getResources().getString(R.string.exporting_image, desFolder);
        mProgressDialog.setTitle(title);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMax(100);
        // 设置ProgressDialog 是否可以按退回按键取消
        mProgressDialog.setCancelable(true);
        // 监听取消按键操作
        mProgressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (exportTask != null) {
                            try {
                                exportTask.cancel(false);
                                exportTask = null;
                                mProgressDialog = null;
                            } catch (Throwable e) {
                            }
                        }
                    }
                });
        mProgressDialog.show();
    }

    /**
     * Appends the percentage to the title; for example, 45 gives the formatted exporting text
     * followed by (45%). Nothing happens once the dialog has been closed or cancelled.
     */
    private void updateProgressDialog(int barProgress) {
        if (mProgressDialog != null) {
            String title = getResources().getString(R.string.exporting_image, desFolder);
            mProgressDialog.setTitle(title + "(" + barProgress + "%)");
            mProgressDialog.setProgress(barProgress);
        }
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * With no selection, only an information dialog appears and no task starts. Otherwise the
     * dialog is shown before the task launches, so the first progress update has a dialog to write
     * to.
     */
    public void startExport(String path) {
        desFolder = path;
        String dialogText;
        List<String> selected_images = mImagesAdapter.getSelectedImages();
        if (selected_images == null || selected_images.size() == 0) {
            dialogText = getResources().getString(R.string.no_images_selected);
            GeneralDialogCreation.showBasicDialog(ImageViewActivity.this, dialogText, R.string.common_dialog_ok, -1, null, null);
            return;
        }

        showProgressDialog();
        if (exportTask != null) {
            // Any earlier export is cancelled rather than left running alongside the new one,
            // since exportTask can only track one task.
            exportTask.cancel(false);
        }
        exportTask = new ExportTask(this, path);
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor. The selected paths are the task's input.
        exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selected_images);
    }

    /**
     * Deletion runs only from the OK button's lambda. The selection count fills the format string;
     * for example, three checked images insert 3 into R.string.delete_image_confirm_fmt.
     */
    private void showDeleteConfirmDlg() {
        String dialogText;
        String dialogTextFmt = getResources().getString(R.string.delete_image_confirm_fmt);
        List<String> selected_images = mImagesAdapter.getSelectedImages();
        if (selected_images == null || selected_images.size() <= 0) {
            dialogText = getResources().getString(R.string.no_images_selected);
            GeneralDialogCreation.showBasicDialog(ImageViewActivity.this, dialogText, R.string.common_dialog_ok, -1, null, null);
        } else {
            dialogText = String.format(dialogTextFmt, selected_images.size());
            GeneralDialogCreation.showBasicDialog(ImageViewActivity.this, dialogText, R.string.common_dialog_ok, R.string.common_dialog_cancel,
                    material_dialog -> {
                        ImageViewActivity.this.deleteSelectedImages();
                        // The dialog callback is a Kotlin function type returning Unit, so the
                        // Java lambda has to return Unit.INSTANCE explicitly.
                        return Unit.INSTANCE;
                    }, null);
        }
    }

    /**
     * The first back press in multi-check mode only leaves that mode, hides the buttons and
     * consumes the key. Outside that mode, back finishes the activity and still passes the key on
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bConsumed = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mImagesAdapter.isMultiCheckMode()) {
                        mImagesAdapter.setMultiCheckMode(false);
                        animateButtonsDown();
                        bConsumed = true;
                    } else {
                        finish();
                    }
                    break;
            }
        }

        if (bConsumed)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * All four selection items are hidden first and then shown by state. Outside multi-check mode,
     * only Multi-selection shows. Inside it, Exit shows, Unselect all appears when anything is
     * checked, and Select all appears unless everything is checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_multi_selection).setVisible(false);
        menu.findItem(R.id.menu_select_all).setVisible(false);
        menu.findItem(R.id.menu_unselect_all).setVisible(false);
        menu.findItem(R.id.menu_exit_multi_selection).setVisible(false);

        if (mImagesAdapter.isMultiCheckMode()) {
            menu.findItem(R.id.menu_multi_selection).setVisible(false);
            menu.findItem(R.id.menu_exit_multi_selection).setVisible(true);

            if (mImagesAdapter.noneChecked()) {
                menu.findItem(R.id.menu_unselect_all).setVisible(false);
            } else {
                menu.findItem(R.id.menu_unselect_all).setVisible(true);
            }

            if (mImagesAdapter.allChecked()) {
                menu.findItem(R.id.menu_select_all).setVisible(false);
            } else {
                menu.findItem(R.id.menu_select_all).setVisible(true);
            }
        } else {
            menu.findItem(R.id.menu_multi_selection).setVisible(true);
        }
        return true;
    }

    // Menus methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch except Exit recomputes the buttons through updateSelection; Exit only moves
        // the row down. The method reports every item as handled, unknown IDs included.
        switch (item.getItemId()) {
            case R.id.menu_exit_multi_selection:
                mImagesAdapter.setMultiCheckMode(false);
                animateButtonsDown();
                break;
            case R.id.menu_multi_selection:
                mImagesAdapter.setMultiCheckMode(true);
                updateSelection();
                break;
            case R.id.menu_select_all:
                mImagesAdapter.checkAll();
                updateSelection();
                break;
            case R.id.menu_unselect_all:
                mImagesAdapter.uncheckAll();
                updateSelection();
                break;
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // The task is cancelled and dropped, the dialog closed and mReceiver unregistered before
        // super.onDestroy, so nothing this activity registered outlives it.
        if (exportTask != null) {
            exportTask.cancel(false);
            exportTask = null;
        }
        closeProgressDialog();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Called after every selection change. It rebuilds the button row, then shows it when at least
     * one image is checked and hides it when none is.
     */
    private void updateSelection() {
        List<BottomButtonsAdapter.BottomButtonTypes> data = getBottomButtonData();
        bottomButtonAdapter.updateBottomButtons(data);
        if (mImagesAdapter.noneChecked())
            animateButtonsDown();
        else
            animateButtonsUp();
    }

    @Override
    public void onItemClick(View view, int position) {
        // In multi-check mode a tap toggles that cell's check; otherwise it opens the image at
        // that position.
        if (mImagesAdapter.isMultiCheckMode()) {
            mImagesAdapter.toggleChecked(position);
            updateSelection();
        } else {
            openImage(mImagesAdapter.getPath(position));
        }
    }

    /**
     * The same path is passed both as the image to open and as the save URI, with the source and
     * destination flags set to true, so the editor receives a file path for each.
     */
    void openImage(String path) {

        Intent intent = new Intent(ImageViewActivity.this, ImageEditActivityAdmob.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("extra_image_paths", path);
        intent.putExtra("save_image_uri", path);
        intent.putExtra("extra_is_src_path", true);
        intent.putExtra("extra_is_des_path", true);
        intent.putExtra("EXTRA_ADMOB_ID", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        startActivity(intent);
    }

    /**
     * A long press only enters multi-check mode, making the pressed cell the first checked item;
     * while already in that mode it is ignored.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        if (!mImagesAdapter.isMultiCheckMode()) {
            mImagesAdapter.setMultiCheckMode(true);
            mImagesAdapter.setChecked(position, true);
            updateSelection();
        }
    }

    /**
     * The adapter calls this when its file list changes. The empty label uses INVISIBLE rather
     * than GONE, so it keeps its layout space.
     */
    @Override
    public void imagesFileUpdated() {
        if (mImagesAdapter.getItemCount() > 0) {
            binding.tvNoImages.setVisibility(View.INVISIBLE);
        } else {
            binding.tvNoImages.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After the adapter deletes the checked files, leaving multi-check mode and moving the row
     * down returns the screen to plain browsing.
     */
    protected void deleteSelectedImages()
    {
        mImagesAdapter.deleteSelectedImages();
        mImagesAdapter.setMultiCheckMode(false);
        animateButtonsDown();
    }

    /**
     * Clearing the list's TOP and pinning its BOTTOM to the parent's bottom brings the row into
     * view. beginDelayedTransition must run before applyTo, or the change happens without
     * animation.
     */
    public void animateButtonsUp() {
        if (!mButtonsOut) {
            TransitionManager.beginDelayedTransition(binding.getRoot());
            mConstraintSet.clone(binding.getRoot());
            mConstraintSet.clear(R.id.bottom_buttons_list, ConstraintSet.TOP);
            mConstraintSet.connect(R.id.bottom_buttons_list, ConstraintSet.BOTTOM, R.id.parent_layout, ConstraintSet.BOTTOM);
            mConstraintSet.applyTo(binding.getRoot());
            mButtonsOut = true;
        }
    }

    /**
     * This reverses animateButtonsUp: pinning the list's TOP to the parent's bottom places the row
     * just below the visible area.
     */
    public void animateButtonsDown() {
        if (mButtonsOut) {
            TransitionManager.beginDelayedTransition(binding.getRoot());
            mConstraintSet.clone(binding.getRoot());
            mConstraintSet.clear(R.id.bottom_buttons_list, ConstraintSet.BOTTOM);
            mConstraintSet.connect(R.id.bottom_buttons_list, ConstraintSet.TOP, R.id.parent_layout, ConstraintSet.BOTTOM);
            mConstraintSet.applyTo(binding.getRoot());
            mButtonsOut = false;
        }
    }

    /**
     * Edit opens the first selected image and is offered only when exactly one image is checked.
     * Export always targets the fixed folder name easyscreenshot.
     */
    @Override
    public void mainButtonClicked(BottomButtonsAdapter.BottomButtonTypes type) {
        switch (type) {
            case BUTTON_DELETE:
                showDeleteConfirmDlg();
                break;

            case BUTTON_SHARE:
                FileUtil.shareFiles(mImagesAdapter.getSelectedFiles(), this);
                break;

            case BUTTON_EDIT:
                List<String> selected_images = mImagesAdapter.getSelectedImages();
                if (selected_images != null && selected_images.size() > 0) {
                    openImage(selected_images.get(0));
                }
                break;

            case BUTTON_EXPORT:
                startExport("easyscreenshot");
                break;
        }
    }

    /**
     * Only the percentage is used; the message from the task is ignored.
     */
    @Override
    public void exportProgress(int progress, String msg) {
        updateProgressDialog(progress);
    }

    @Override
    public void exportComplete(ExportTask.ExportTaskResult result) {
        // A null result means success: the dialog closes, checks are cleared, and the bar hides.
        // Storage not available only closes the dialog. Any other code closes it and shows an
        // error dialog.
        if (result == null) { // exporting complete without error
            closeProgressDialog();
            exportTask = null;
            mImagesAdapter.uncheckAll();
            updateSelection();
        } else if (result.getResultCode() == ExportTask.ExportTaskResult.ResultCode.PHONE_STORAGE_NOT_AVAILABLE) {
            closeProgressDialog();
        } else {
            closeProgressDialog();
            exportTask = null;
            String dialogText;
            dialogText = getResources().getString(R.string.exporting_err);
            GeneralDialogCreation.showBasicDialog(ImageViewActivity.this, dialogText, R.string.common_dialog_ok, -1, null, null);
        }
    }

    /**
     * Gives ExportTask this activity as the Context it runs against.
     */
    @Override
    public Context exportGetContext() {
        return this;
    }
}
