/*
 * Shows the saved files in a three-column grid and passes selection and open actions to the
 * hosting SavedFilesActivity. onCreate picks one storage mode: under scoped storage a
 * MediaViewModel cursor drives a CursorFileAdapter, otherwise a FileListViewModel path list drives
 * a FileListAdapter. Every later branch repeats the same ApiLevelUtils check, and the casts rely
 * on it. The first data delivery creates the adapter, which then calls back into this
 * SelectionListener to refresh the activity's bottom buttons and options menu. Data is queried
 * again on each resume and on reloadItems.
 */
package com.cyvelor.savedimages;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.cyvelor.common.Logger;
import util.ApiLevelUtils;
import app.savedimages.databinding.SavedImagesFragmentBinding;

import java.util.ArrayList;
import java.util.List;

public class SavedFilesFragment extends BaseFragment implements SelectionListener
{
    protected SavedImagesFragmentBinding binding;
    protected SelectionController adapter;
    protected AndroidViewModel viewModel;
    String bannerId;

    public SavedFilesFragment()
    {
        System.out.println("ok");
    }

    /**
     * Builds the adapter on the first cursor and swaps later cursors in. setAdapter runs every
     * time because a recreated view has a new RecyclerView, and LiveData sends the latest cursor
     * to the new observer.
     */
    private void bindCursor(Cursor newCursor)
    {
        if (adapter == null)
            adapter = new CursorFileAdapter(this, newCursor);
        else
            ((CursorFileAdapter)adapter).swapCursor(newCursor);
        binding.savedList.setAdapter((CursorFileAdapter)adapter);
    }

    /**
     * Later lists go to setItems on the same adapter. The -1 passed afterwards is no item
     * position: onItemSelectionChanged ignores its arguments and only refreshes the bottom
     * buttons.
     */
    private void bindFileList(List<String> newItems)
    {
        if (adapter == null)
            adapter = new FileListAdapter(this, newItems, getContext());
        else
            ((FileListAdapter)adapter).setItems(newItems);
        binding.savedList.setAdapter((FileListAdapter)adapter);
        // A new list drops the selection; the bottom bar and the menu follow it.
        onItemSelectionChanged(-1, false);
        onSelectionChanged();
    }

    @Override
    public void onItemClick(View v, int position, String path)
    {
        SavedFilesActivity activity = getSavedFilesActivity();
        if (activity == null)
            return;
        // Taps are ignored in selection mode, so such a tap never opens a file.
        if (adapter.isSelectionMode())
            return;
        // Any path not ending in .mp4 goes to the embedded editor when that setting is on, while
        // "clip.mp4" still goes to the viewer. Exceptions from viewFile are logged, not thrown.
        if (AppPreferences.isEmbeddedImageEditor(activity) && !path.endsWith(".mp4"))
        {
            SavedFilesActivity.openImageEditorForPath(activity, path);
        }
        else
        {
            try
            {
                ShareIntents.viewFile(activity, path);
            }
            catch (Exception e)
            {
                Logger.logError("open file err:", e);
            }
        }
    }

    @Override
    public void onItemSelectionChanged(int position, boolean isSelected) {
        SavedBaseActivity activity = getSavedFilesActivity();
        if (activity == null)
            return;
        activity.refreshBottomButtons();
    }

    @Override
    public void onItemOpen(View v, Uri uri, boolean isVideo)
    {
        SavedFilesActivity activity = getSavedFilesActivity();
        if (activity == null)
            return;
        if (adapter.isSelectionMode())
            return;
        boolean useEmbeddedEditor;
        // Same choice as onItemClick, except the video flag comes from the cursor adapter instead
        // of the file name.
        useEmbeddedEditor = !isVideo && AppPreferences.isEmbeddedImageEditor(activity);
        if (useEmbeddedEditor)
            SavedFilesActivity.openImageEditor(activity, uri);
        else
            ShareIntents.viewUri(activity, uri);
    }

    @Override
    public void onSelectionChanged()
    {
        AppCompatActivity activity = getSavedFilesActivity();
        if (activity == null)
            return;
        activity.invalidateOptionsMenu();
    }

    @Override
    public Context getListenerContext()
    {
        return getContext();
    }

    /**
     * This method and getSelectedPaths, isVideo, onItemDeleted and isAllUnselected use the adapter
     * unchecked, so they need the first data delivery to have happened.
     */
    @Override
    public boolean hasAllSelected()
    {
        return adapter.areAllSelected();
    }

    @Override
    public List<SavedFilesConstants.ButtonType> getBottomButtons()
    {
        // Null means no bottom buttons. With no adapter, isMultiSelectionMode is false and the ||
        // stops before isAllUnselected.
        if (!isMultiSelectionMode() || isAllUnselected())
        {
            return null;
        }
        List<SavedFilesConstants.ButtonType> buttons = new ArrayList<>();
        if (adapter != null)
        {
            List<String> selectedFiles = adapter.getSelectedItems();
            if (selectedFiles != null)
            {
                // Only a single selection gets per-file buttons. One image with the editor on
                // gives [EDIT, OPEN, DELETE, SHARE], one video with the cutter off gives [OPEN,
                // DELETE, SHARE], and three files give [DELETE, SHARE].
                if (selectedFiles.size() == 1)
                {
                    String singleFileName = selectedFiles.get(0);
                    if (adapter.isVideo(singleFileName) && AppPreferences.isEmbeddedVideoCutter(getContext()))
                        buttons.add(SavedFilesConstants.ButtonType.BUTTON_CUT); // show cut
                    else
                        if (!adapter.isVideo(singleFileName) && AppPreferences.isEmbeddedImageEditor(getContext()))
                        buttons.add(SavedFilesConstants.ButtonType.BUTTON_EDIT); // show edit
                    buttons.add(SavedFilesConstants.ButtonType.BUTTON_OPEN); // show open
                }
            }
        }
        buttons.add(SavedFilesConstants.ButtonType.BUTTON_DELETE); // show deletion
        buttons.add(SavedFilesConstants.ButtonType.BUTTON_SHARE);
        return buttons;
    }

    @Override
    public List<String> getSelectedPaths()
    {
        return adapter.getSelectedItems();
    }

    @Override
    public boolean onBackPressedHandled()
    {
        // Back first leaves selection mode and is consumed; otherwise false lets the activity
        // handle it.
        if (adapter != null && adapter.isSelectionMode())
        {
            adapter.setSelectionMode(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isMultiSelectionMode()
    {
        if (adapter == null)
            return false;
        return adapter.isSelectionMode();
    }

    @Override
    public boolean isVideo(String path)
    {
        return adapter.isVideo(path);
    }

    @Override
    public void onItemDeleted(String path)
    {
        adapter.deselect(path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The adapter is reset so the first delivery builds the adapter type that matches the mode
        // chosen below.
        adapter = null;

        if (ApiLevelUtils.isScopedStorage())
        {
            // The view model is scoped to this fragment, so it and its loaded data survive
            // configuration changes.
            viewModel = new ViewModelProvider(this).get(MediaViewModel.class);
        }
        else
        {
            viewModel = new ViewModelProvider(this).get(FileListViewModel.class);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = SavedImagesFragmentBinding.inflate(inflater);
        binding.tvNoData.setTextColor(AppPreferences.getTitleTextColor(getContext()));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        binding.savedList.setLayoutManager(layoutManager);
        // Observing with the view lifecycle drops the observer when the view is destroyed, so a
        // recreated view subscribes once and gets the latest value again.
        if (ApiLevelUtils.isScopedStorage())
            ((MediaViewModel)viewModel).getCursorData().
                    observe(getViewLifecycleOwner(),
                            (Cursor newCursor) -> {
                                bindCursor(newCursor);
                            });
        else
            ((FileListViewModel)viewModel).getFileList().observe(getViewLifecycleOwner(),
                    (List<String> newItems) -> {
                        bindFileList(newItems);
                    });

        // Null when no banner id has been stored.
        bannerId = AppPreferences.getBannerId(getContext());

        // binding root
        return binding.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Queries again on every resume, so files changed while the fragment was not resumed show
        // up.
        if (ApiLevelUtils.isScopedStorage())
            ((MediaViewModel)viewModel).getCursorData().reload();
        else
            ((FileListViewModel)viewModel).getFileList().loadFiles();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isAllUnselected()
    {
        return adapter.isNoneSelected();
    }

    @Override
    public void reloadItems()
    {
        if (ApiLevelUtils.isScopedStorage())
            ((MediaViewModel)viewModel).getCursorData().reload();
        else
            ((FileListViewModel)viewModel).getFileList().loadFiles();
    }

    @Override
    public void selectAll()
    {
        // Selection commands do nothing until the first data delivery creates the adapter.
        if (adapter == null)
            return;
        adapter.selectAll();
    }

    @Override
    public void setMultiSelectionMode(boolean isMultiSelectionMode)
    {
        if (adapter == null)
            return;
        adapter.setSelectionMode(isMultiSelectionMode);
    }

    @Override
    public void unselectAll()
    {
        if (adapter == null)
            return;
        adapter.clearSelection();
    }
}
