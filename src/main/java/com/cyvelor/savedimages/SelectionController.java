package com.cyvelor.savedimages;

import java.util.List;

/**
 * One selection API over both adapters, so callers can drive either without knowing the backing
 * store.
 */
public interface SelectionController {
	boolean isVideo(String key);
	boolean isSelectionMode();
	void setSelectionMode(boolean selectionMode);
	void deselect(String key);
	boolean areAllSelected();
	boolean isNoneSelected();
	boolean hasMultipleSelected();
	List<String> getSelectedItems(); // keys are file paths, or MediaStore '_id's for cursor-backed lists
	void clearSelection();
	void selectAll();
}
