/*
 * Contract between the saved-files activities and the fragment that lists the files: the activity
 * asks it for selection state, selected paths, bottom buttons and video checks, and tells it about
 * deletions and reloads. Optional features default to no-ops, false or null.
 */
package com.cyvelor.savedimages;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    /**
     * Returns null when detached or hosted by any other activity, so callers must check the
     * result.
     */
    protected SavedFilesActivity getSavedFilesActivity() {
        FragmentActivity fragmentActivity = getActivity();
        if(fragmentActivity == null || !(fragmentActivity instanceof SavedFilesActivity)) {
            return null;
        }
        return (SavedFilesActivity) fragmentActivity;
    }

    public abstract void onItemDeleted(String path);

    public abstract boolean onBackPressedHandled();

    public abstract void reloadItems();

    public abstract boolean isMultiSelectionMode();

    public void setMultiSelectionMode(boolean multiSelectionMode) {
    }

    public abstract boolean isAllUnselected();

    public boolean hasAllSelected() {
        return false;
    }

    public void selectAll() {
    }

    public void unselectAll() {
    }

    public abstract List<String> getSelectedPaths();

    public List<SavedFilesConstants.ButtonType> getBottomButtons() {
        return null;
    }

    public abstract boolean isVideo(String path);
}
