/*
 * Saved-files screen that hosts one listing fragment under a fixed tag and turns bottom-bar
 * buttons into delete, open, share, edit and cut actions on the current selection. Images go to
 * ImageEditActivity and videos to the TrimVideo trimmer, addressed by file path below Android Q
 * and by media store id from Q. With the embedded cutter enabled, a trim result on Q and later is
 * copied from a temp file into the media store on a background thread, and the dialog is then
 * closed on the UI thread. Deletion goes through a confirmation dialog and the base class's task
 * callbacks.
 */
package com.cyvelor.savedimages;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.videotrimmer.library.utils.TrimVideo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import compat.ApiLevelUtils;
import kotlin.Unit;

public class SavedFilesActivity extends SavedBaseActivity {

    /**
     * Used both to add the fragment in onCreate and to find it in getCurrentFragment, so the two
     * uses must match.
     */
    private final static String FRAGMENT_TAG = "hidden_files_fragment";

    /**
     * Copies in 4096-byte chunks until read returns zero or -1, then closes both streams; a
     * 10000-byte file read in full chunks takes writes of 4096, 4096 and 1808 bytes.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[4096];
        int n = input.read(buffer);
        while (n > 0) {
            output.write(buffer, 0, n);
            n = input.read(buffer);
        }
        input.close();
        output.close();
    }

    /**
     * Edits a content uri, passing the saved-files directory as default_save_path.
     */
    public static void openImageEditor(Context context, Uri uri) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("extra_image_paths", uri.toString());
        intent.putExtra("extra_is_src_path", false);
        intent.putExtra("extra_is_des_path", false);
        intent.putExtra("default_save_path", AppPreferences.getSavedFilesDir(context));
        context.startActivity(intent);
    }

    /**
     * For a plain path, the same path is passed as the source and as save_image_uri, with both
     * path flags set to true.
     */
    public static void openImageEditorForPath(Context context, String path) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("extra_image_paths", path);
        intent.putExtra("save_image_uri", path);
        intent.putExtra("extra_is_src_path", true);
        intent.putExtra("extra_is_des_path", true);
        context.startActivity(intent);
    }

    /**
     * Runs on the executor thread, so dialog and message work is posted to the UI thread; the
     * dialog closes whether or not the copy succeeded.
     */
    private void saveTrimmedVideo(String trimmedVideoPath) {
        Uri saved = copyToMediaStore(this, trimmedVideoPath);
        runOnUiThread(new HideProgressTask(this));
        if (saved == null)
            runOnUiThread(() -> showMessage(R.string.embed_err_no_space));
    }

    /**
     * Returns Unit because the MaterialDialog button callback is a Kotlin function type.
     */
    private Unit onDeleteConfirmed(MaterialDialog dialog) {
        startDeleteTask();
        return Unit.INSTANCE;
    }

    /**
     * Only the positive button starts deleting; cancel just closes the dialog.
     */
    void showDeleteConfirmation(Context context) {
        new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR())
                .message(R.string.delete_saved_files_confirm, null, null)
                .positiveButton(R.string.common_dialog_ok, null, dialog -> onDeleteConfirmed(dialog)).negativeButton(R.string.common_dialog_cancel, null, null)
                .show();
    }

    /**
     * Both trim variants write to getDestinationPath, and the result is handled in
     * onActivityResult under TrimVideo.VIDEO_TRIMMER_REQ_CODE.
     */
    void trimVideoUri(Uri uri) {
        TrimVideo.activity(String.valueOf(uri))
                .setHideSeekBar(true)
                .setDestination(getDestinationPath())
                .start(this);
    }

    void trimVideoPath(String path) {
        TrimVideo.activity(path)
                .setHideSeekBar(true)
                .setDestination(getDestinationPath())
                .start(this);
    }

    @Override
    public void onButtonSelected(SavedFilesConstants.ButtonType mode) {
        // The mode is stored before dispatch; CUT and EDIT share one handler that chooses the
        // editor or the trimmer by media type, and other types do nothing.
        buttonMode = mode;
        switch (mode) {
            case BUTTON_DELETE:
                showDeleteConfirmation(this);
                break;
            case BUTTON_OPEN:
                openSelectedFile();
                break;
            case BUTTON_SHARE:
                shareSelectedFiles();
                break;
            case BUTTON_CUT:
            case BUTTON_EDIT:
                editOrCutSelected();
                break;
            default:
        }
    }

    @Override
    public void onSuccess() {
        super.onSuccess();
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        currentFragment.reloadItems();
    }

    /**
     * Adds a trailing slash before appending the file name. From Android Q a fixed temp.mp4 is
     * reused because onActivityResult copies the result into the media store afterwards; earlier
     * versions get a unique millisecond name. For a directory of Movies/Saved this gives
     * Movies/Saved/temp.mp4 on Q.
     */
    String getDestinationPath() {
        String destinationPath = AppPreferences.getSavedFilesDir(getContext());
        if (!destinationPath.endsWith("/")) {
            destinationPath += "/";
        }
        if (ApiLevelUtils.isAtLeastQ()) {
            destinationPath = destinationPath + "temp.mp4";
        } else {
            destinationPath = destinationPath + System.currentTimeMillis() + ".mp4";
        }
        return destinationPath;
    }

    /**
     * Paths for which isVideo is false open the image editor, and the others open the
     * video trimmer. A media id of -1 or one that fails to parse does nothing.
     */
    void editOrCutSelected() {
        try {
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment == null) {
                return;
            }
            List<String> selectedList = currentFragment.getSelectedPaths();
            if (selectedList == null) {
                return;
            }
            // Editing needs exactly one selected entry; zero or several are ignored without a
            // message.
            if (selectedList.size() != 1) {
                return;
            }
            String path = selectedList.get(0);
            if (!currentFragment.isVideo(path)) {
                if (!ApiLevelUtils.isAtLeastQ()) {
                    openImageEditorForPath(this, path);
                } else {
                    try {
                        // From Android Q the entry is a media store id, turned into a content uri
                        // of the external Files collection.
                        Long mediaId = Long.parseLong(path);
                        if (mediaId == -1) {
                            return;
                        }
                        openImageEditor(this, MediaStore.Files.getContentUri("external", mediaId));
                    } catch (Exception e) {
                    }
                }
            } else {
                if (!ApiLevelUtils.isAtLeastQ()) {
                    trimVideoPath(path);
                } else {
                    try {
                        Long mediaId = Long.parseLong(path);
                        if (mediaId == -1) {
                            return;
                        }
                        trimVideoUri(MediaStore.Files.getContentUri("external", mediaId));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Below Android Q, launch failures reach this handler and show the no-apps message; on
            // Q and later the inner handlers swallow them.
            showMessage(R.string.no_apps_to_handle);
        }
    }

    /**
     * Same steps as the base class's private version, which only the permission retry uses; this
     * copy is reached from the delete confirmation. Any previous task is cancelled before the new
     * one takes the field.
     */
    void startDeleteTask() {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return;
        }
        List<String> fileList = currentFragment.getSelectedPaths();
        if (fileList == null || fileList.size() == 0) {
            showMessage(R.string.no_item_selected);
            return;
        }
        showDeletingProgress();

        if (deleteTask != null) {
            deleteTask.cancel(false);
        }
        deleteTask = new DeleteFilesTask(this);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.saved_files_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replacing with the fixed tag lets getCurrentFragment find the fragment; the commit is
        // asynchronous, so the lookup returns null until it runs.
        fragmentManager.beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.fragment_holder, SavedFilesFragment.class, null, FRAGMENT_TAG).commit();
        getSupportActionBar().setTitle(R.string.saved_files);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Trim results are handled only when the embedded cutter is enabled in AppPreferences; a
        // null data intent is ignored.
        if (!AppPreferences.isEmbeddedVideoCutter(this)) return;
        if (requestCode == TrimVideo.VIDEO_TRIMMER_REQ_CODE) {
            if (data != null) {
                if (ApiLevelUtils.isAtLeastQ()) {
                    // the trimmed video is written to a temp file and then copied into the media store
                    String trimmedVideoPath = TrimVideo.getTrimmedVideoPath(data);
                    if (trimmedVideoPath != null) {
                        showProgressDialog(R.string.embed_saving_video);
                        // A single-thread executor does the copy; shutdown after submitting lets
                        // that one task finish and then ends the thread.
                        ExecutorService executorService = Executors.newSingleThreadExecutor();
                        executorService.execute(() -> {
                            saveTrimmedVideo(trimmedVideoPath);
                        });
                        executorService.shutdown();
                    } else {
                        showMessage(R.string.embed_err_no_space);
                    }
                } else {
                    // Below Android Q the trimmer already wrote to the final destination path, so
                    // only success is reported.
                    showMessage(R.string.embed_video_cut_succeed);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without calling the superclass when no fragment exists; otherwise each
        // recognised item changes the selection state and rebuilds the bar, and the menu is
        // invalidated for any item.
        int id = item.getItemId();
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return false;
        }
        if (id == R.id.menu_multi_selection) {
            currentFragment.setMultiSelectionMode(true);
            refreshBottomButtons();
        } else if (id == R.id.menu_exit_multi_selection) {
            currentFragment.setMultiSelectionMode(false);
            refreshBottomButtons();
        } else if (id == R.id.menu_select_all) {
            currentFragment.selectAll();
            refreshBottomButtons();
        } else if (id == R.id.menu_unselect_all) {
            currentFragment.unselectAll();
            refreshBottomButtons();
        }
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Everything is hidden first and then re-enabled by state. Example: in multi-select with
        // some but not all items selected, exit, unselect all and select all are shown, while
        // multi-select stays hidden.
        menu.findItem(R.id.menu_multi_selection).setVisible(false);
        menu.findItem(R.id.menu_select_all).setVisible(false);
        menu.findItem(R.id.menu_unselect_all).setVisible(false);
        menu.findItem(R.id.menu_exit_multi_selection).setVisible(false);
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            return true;
        }
        if (currentFragment.isMultiSelectionMode()) {
            menu.findItem(R.id.menu_multi_selection).setVisible(false);
            menu.findItem(R.id.menu_exit_multi_selection).setVisible(true);
            if (currentFragment.isAllUnselected()) {
                menu.findItem(R.id.menu_unselect_all).setVisible(false);
            } else {
                menu.findItem(R.id.menu_unselect_all).setVisible(true);
            }
            if (currentFragment.hasAllSelected()) {
                menu.findItem(R.id.menu_select_all).setVisible(false);
            } else {
                menu.findItem(R.id.menu_select_all).setVisible(true);
            }
        } else {
            menu.findItem(R.id.menu_multi_selection).setVisible(true);
        }
        return true;
    }

    /**
     * Returns null when no fragment has the tag yet or it is not a BaseFragment, which callers
     * treat as nothing to do.
     */
    @Override
    protected BaseFragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            return null;
        }
        if (fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    protected void handleBack() {
        super.handleBack();
    }

    /**
     * Uses IS_PENDING, RELATIVE_PATH and VOLUME_EXTERNAL_PRIMARY, which exist only from Android Q.
     * The entry stays hidden until IS_PENDING is cleared after the copy. Returns null on any
     * failure, after deleting the entry if it was inserted.
     */
    public static Uri copyToMediaStore(Context context, String path) {
        // Kept outside the try so that the catch can delete a half-written entry.
        Uri videoContentUri = null;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            // The saved-files directory from AppPreferences is used as the relative path inside
            // the video collection.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, AppPreferences.getSavedFilesDir(context));
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver resolver = context.getContentResolver();
            Uri videoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            videoContentUri = resolver.insert(videoCollection, contentValues);
            // Both streams close through try-with-resources even if copying throws; the catch then
            // removes the pending entry.
            try (OutputStream outputStream = resolver.openOutputStream(videoContentUri);
                 InputStream inputStream = new FileInputStream(path)) {
                copyStream(inputStream, outputStream);
            }
            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            int updated = resolver.update(videoContentUri, contentValues, null, null);
            // Success requires the update to clear IS_PENDING on at least one row; a zero count
            // returns null without deleting the entry.
            if (updated > 0) {
                return videoContentUri;
            } else {
                return null;
            }
        } catch (Exception e) {
            if (videoContentUri != null)
                context.getContentResolver().delete(videoContentUri, null, null);
            return null;
        }
    }
}
