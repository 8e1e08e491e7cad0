/*
 * Shows a grid of files given as path strings, loading thumbnails with Glide and tracking a
 * multi-selection of those paths. bindItem looks up the path for a position, draws the thumbnail,
 * checkbox, mask and play icon, and attaches handlers that capture that path and position. A
 * long-click enters selection mode via startSelection and the checkbox toggles membership in
 * selectedPaths, while a plain tap always goes to the listener's onItemClick. The listener is held
 * through a SoftReference, so each callback checks it for null, and videos are recognized only by
 * a .mp4 suffix.
 */
package com.cyvelor.savedimages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectionController {
	/**
	 * May be null; getItemCount then reports 0 and binding does nothing.
	 */
	List<String> items;
	/**
	 * Insertion-ordered, so getSelectedItems lists paths in the order they were picked.
	 */
	Set<String> selectedPaths;
	boolean selectionMode = false;
	/**
	 * Used for Glide loads and inflation instead of the listener's context.
	 */
	private Context context;
	private SoftReference<SelectionListener> listenerRef;

	public FileListAdapter(SelectionListener listener, List<String> items, Context context) {
		super();
		this.items = items;
		this.context = context;
		selectedPaths = new LinkedHashSet<>();
		listenerRef = new SoftReference<>(listener);
	}

	/**
	 * The .mp4 check is case-sensitive, so "clip.MP4" gets the photo placeholder. The signature
	 * uses File.length(), which is 0 for a missing file, and a change in size forces a fresh load.
	 */
	static void loadThumbnail(Context context, String path, AppCompatImageView thumbnail) {
		int noThumbnail = path.endsWith(".mp4") ? R.drawable.ic_file_video : R.drawable.ic_file_photo;
		Glide.with(context)
				.load(path)
				.signature(new ObjectKey(new File(path).length()))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(noThumbnail)
				.into(thumbnail);
	}

	/**
	 * Flips the path's membership, redraws that row and notifies the listener if it is still
	 * reachable.
	 */
	private void toggleSelection(ItemViewHolder holder, String path, int position, View v) {
		// NO_POSITION means the holder is no longer bound to a row, so a late click is dropped.
		if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
		if (selectedPaths.contains(path))
			selectedPaths.remove(path);
		else
			selectedPaths.add(path);
		notifyItemChanged(position);
		SelectionListener listener = getListener();
		if (listener != null) {
			listener.onItemSelectionChanged(position, false);
			listener.onSelectionChanged();
		}
	}

	/**
	 * On the first long-click, enters selection mode with only this path selected and rebinds all
	 * rows. It returns true to consume the long-click, and false only for an unbound holder.
	 */
	private boolean startSelection(ItemViewHolder holder, String path, int position, View v) {
		if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;
		if (!selectionMode) {
			selectionMode = true;
			selectedPaths.clear();
			selectedPaths.add(path);
			SelectionListener listener = getListener();
			if (listener != null) {
				listener.onItemSelectionChanged(position, true);
				listener.onSelectionChanged();
			}
			notifyDataSetChanged();
		}
		return true;
	}

	void bindItem(ItemViewHolder holder, int position) {
		// Guards against a stale or out-of-range position and against null entries, leaving the
		// holder as it was.
		if (items == null || position < 0 || position >= items.size()) {
			return;
		}
		String path = items.get(position);
		if (path == null)
			return;
		loadThumbnail(context, path, holder.thumbnail);
		if (selectionMode) {
			holder.checkbox.setVisibility(View.VISIBLE);
			if (selectedPaths.contains(path)) {
				holder.checkbox.setImageResource(R.drawable.ic_checked);
				holder.selectedMask.setVisibility(View.VISIBLE);
			} else {
				holder.checkbox.setImageResource(R.drawable.ic_unchecked);
				holder.selectedMask.setVisibility(View.INVISIBLE);
			}
			// The position captured here is the bind-time index and stays in the handler until the
			// row is rebound.
			holder.checkbox.setOnClickListener(view -> { toggleSelection(holder, path, position, view); });
		} else {
			holder.checkbox.setVisibility(View.INVISIBLE);
			holder.selectedMask.setVisibility(View.INVISIBLE);
		}
		if (path.endsWith(".mp4")) {
			holder.playIcon.setVisibility(View.VISIBLE);
		} else {
			holder.playIcon.setVisibility(View.INVISIBLE);
		}
		holder.itemView.setOnLongClickListener(view -> { return startSelection(holder, path, position, view); });
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps go to onItemClick even in selection mode, passing the bind-time position
				// and path; no toggling happens here.
				if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
				SelectionListener listener = getListener();
				if (listener != null)
					listener.onItemClick(view, position, path);
			}
		});
	}

	public void setListener(SelectionListener listener) {
		this.listenerRef = new SoftReference<>(listener);
	}

	/**
	 * Swaps the list and drops every selection; selection mode itself is kept.
	 */
	public void setItems(List<String> items) {
		selectedPaths.clear();
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Unlike toggleSelection, this does not notify the listener; it only rebinds every row.
	 */
	public void setSelected(String selectedFile, boolean selected) {
		if (selected)
			selectedPaths.add(selectedFile);
		else
			selectedPaths.remove(selectedFile);
		notifyDataSetChanged();
	}

	@Override
	public boolean isSelectionMode() {
		return selectionMode;
	}

	@Override
	public boolean hasMultipleSelected() {
		return selectedPaths.size() > 1;
	}

	@Override
	public boolean isNoneSelected() {
		return selectedPaths.size() == 0;
	}

	@Override
	public boolean isVideo(String path) {
		return path != null && path.endsWith(".mp4");
	}

	@Override
	public void selectAll() {
		// Duplicate paths in items collapse to one entry in the set.
		selectedPaths.clear();
		if (items == null)
			return;
		for (String path : items)
			selectedPaths.add(path);
		notifyDataSetChanged();
		SelectionListener listener = getListener();
		if (listener != null)
			listener.onSelectionChanged();
	}

	@Override
	public void setSelectionMode(boolean selectionMode) {
		// Leaving selection mode also empties the set, and either way the listener is told;
		// entering keeps the current picks.
		this.selectionMode = selectionMode;
		if (!selectionMode)
			selectedPaths.clear();
		SelectionListener listener = getListener();
		if (listener != null)
			listener.onSelectionChanged();
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public void deselect(String path) {
		selectedPaths.remove(path);
	}

	@Override
	public boolean areAllSelected() {
		// Checks each path rather than comparing sizes, so duplicates in items do not matter; an
		// empty list counts as all selected, a null list does not.
		if (items == null)
			return false;
		for (String path : items) {
			if (!selectedPaths.contains(path))
				return false;
		}
		return true;
	}

	@Override
	public List<String> getSelectedItems() {
		// Returns null, not an empty list, when nothing is selected; otherwise it returns a new
		// list in selection order.
		if (selectedPaths.size() == 0)
			return null;
		List<String> paths = new ArrayList<>();
		for (String path : selectedPaths)
			paths.add(path);
		return paths;
	}

	@Override
	public void clearSelection() {
		// With a null items list the set is emptied, but no rebind or listener call happens.
		selectedPaths.clear();
		if (items == null)
			return;
		notifyDataSetChanged();
		SelectionListener listener = getListener();
		if (listener != null)
			listener.onSelectionChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.row_saved_file_item, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (items == null)
			return;
		// The cast holds because onCreateViewHolder only ever creates ItemViewHolder instances.
		bindItem((ItemViewHolder) holder, position);
	}

	SelectionListener getListener() {
		if (listenerRef == null) return null;
		return listenerRef.get();
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		AppCompatImageView thumbnail;
		View selectedMask;
		AppCompatImageView checkbox;
		View playIcon;

		public ItemViewHolder(View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.img_child_item);
			checkbox = itemView.findViewById(R.id.img_checkbox);
			selectedMask = itemView.findViewById(R.id.selected_mask);
			playIcon = itemView.findViewById(R.id.img_play);
		}
	}
}
