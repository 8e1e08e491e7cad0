/*
 * Backs a RecyclerView grid of MediaStore files from a Cursor. It loads each row's thumbnail with
 * Glide and tracks a multi-selection of row ids stored as decimal strings. bindItem reads the
 * row's _id, media_type and _size, picks a video or photo placeholder, and attaches click,
 * long-click and checkbox handlers that capture that row's key and cursor position. A long-click
 * enters selection mode through startSelection; after that, taps and checkbox clicks flip
 * membership in selectedIds and report to the SelectionListener. That listener is held through a
 * SoftReference and also supplies the Context, and the SelectionController methods query, fill or
 * clear the same set.
 */
package com.cyvelor.savedimages;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CursorFileAdapter extends CursorRecyclerAdapter implements SelectionController {
	/**
	 * Selected row ids as decimal strings; LinkedHashSet keeps the order of selection, which
	 * getSelectedItems passes on, so selecting 42 then 7 yields ["42", "7"].
	 */
	Set<String> selectedIds = new LinkedHashSet<>();
	/**
	 * When true, rows show checkboxes and taps toggle selection instead of opening the item.
	 */
	boolean selectionMode;

	/**
	 * Held softly, so getListener can return null once the listener is reclaimed; each caller that
	 * reads it checks for null.
	 */
	private SoftReference<SelectionListener> listenerRef;

	public CursorFileAdapter(SelectionListener listener, Cursor c) {
		super(c);
		listenerRef = new SoftReference<>(listener);
		selectionMode = false;
	}

	/**
	 * Returns null when the cursor has no bucket_display_name column, instead of reading a -1
	 * index.
	 */
	public static String getBucketName(Cursor cursor) {
		int indexBucketName = cursor.getColumnIndex("bucket_display_name");
		if (indexBucketName < 0)
			return null;
		return cursor.getString(indexBucketName);
	}

	/**
	 * -1 marks a missing _id column; bindItem skips rows that return it.
	 */
	public static long getRowId(Cursor cursor) {
		int indexID = cursor.getColumnIndex("_id");
		if (indexID < 0)
			return -1;
		return cursor.getLong(indexID);
	}

	/**
	 * A missing _size column yields 0, which still serves as a fixed Glide cache signature.
	 */
	public static long getFileSize(Cursor cursor) {
		int indexFileSize = cursor.getColumnIndex("_size");
		if (indexFileSize < 0)
			return 0L;
		return cursor.getLong(indexFileSize);
	}

	/**
	 * Builds the external-volume MediaStore Files URI for one row by appending the id to that
	 * collection's URI.
	 */
	public static Uri getContentUri(long _id) {
		return MediaStore.Files.getContentUri("external", _id);
	}

	/**
	 * Flips the key's membership, redraws that row and reports the change; the listener used is
	 * the one captured at bind time, not re-read from listenerRef.
	 */
	private void toggleSelection(CursorItemViewHolder holder, String key,
	                             int position, SelectionListener listener, View v) {
		// Ignores clicks that arrive after the holder was unbound from the adapter.
		if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
		if (selectedIds.contains(key))
			selectedIds.remove(key);
		else
			selectedIds.add(Long.valueOf(key).toString());
		notifyItemChanged(position);
		listener.onItemSelectionChanged(position, false);
		listener.onSelectionChanged();
	}

	/**
	 * The first long-click enters selection mode with just this row selected and rebinds every row
	 * so checkboxes appear; later long-clicks change nothing but still return true, consuming the
	 * event. It returns false only for an unbound holder.
	 */
	private boolean startSelection(CursorItemViewHolder holder, String key,
	                               SelectionListener listener, int position, View v) {
		if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return false;
		if (!selectionMode) {
			selectionMode = true;
			selectedIds.clear();
			selectedIds.add(Long.valueOf(key).toString());
			listener.onItemSelectionChanged(position, true);
			listener.onSelectionChanged();
			notifyDataSetChanged();
		}
		return true;
	}

	SelectionListener getListener() {
		if (listenerRef == null) return null;
		return listenerRef.get();
	}

	public boolean isMultiSelected() {
		return selectedIds.size() > 1;
	}

	/**
	 * Binds the row at the cursor's current position; if _id or media_type is missing or no
	 * listener is reachable, it returns early and leaves the holder's previous content and
	 * handlers in place.
	 */
	void bindItem(CursorItemViewHolder holder, Cursor cursor) {
		// Captured for the handlers below as the bind-time position, so they only pick up a new
		// position when the row is rebound.
		int cursorIndex = cursor.getPosition();
		long id = getRowId(cursor);
		if (id == -1) return;
		String key = Long.valueOf(id).toString();
		SelectionListener listener = getListener();
		if (listener == null) return;
		Context context = listener.getListenerContext();
		int indexType = cursor.getColumnIndex("media_type");
		// Every type other than MEDIA_TYPE_VIDEO is shown as a photo.
		if (indexType == -1) return;
		int mediaType = cursor.getInt(indexType);
		boolean isVideo;
		int noThumbnail;
		if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
			noThumbnail = R.drawable.ic_file_video;
			holder.playIcon.setVisibility(View.VISIBLE);
			isVideo = true;
		} else {
			noThumbnail = R.drawable.ic_file_photo;
			holder.playIcon.setVisibility(View.INVISIBLE);
			isVideo = false;
		}
		final Uri uri = getContentUri(id);
		if (uri == null) return;
		// Keying the Glide signature on the file size gives a file whose size changes a new cache
		// entry instead of a stale thumbnail; the placeholder shows until loading finishes.
		Glide.with(context)
				.load(uri)
				.signature(new ObjectKey(getFileSize(cursor)))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(noThumbnail)
				.into(holder.thumbnail);

		// The checkbox and mask reflect selectedIds only while in selection mode; outside it both
		// are hidden whatever the set holds.
		if (selectionMode) {
			holder.checkbox.setVisibility(View.VISIBLE);
			if (selectedIds.contains(key)) {
				holder.checkbox.setImageResource(R.drawable.ic_checked);
				holder.selectedMask.setVisibility(View.VISIBLE);
			} else {
				holder.checkbox.setImageResource(R.drawable.ic_unchecked);
				holder.selectedMask.setVisibility(View.INVISIBLE);
			}
			holder.checkbox.setOnClickListener(view -> { toggleSelection(holder, key, cursorIndex, listener, view); });
		} else {
			holder.checkbox.setVisibility(View.INVISIBLE);
			holder.selectedMask.setVisibility(View.INVISIBLE);
		}
		// Handlers are reset on every bind because holders are recycled and must not keep another
		// row's key.
		holder.itemView.setOnLongClickListener(view -> { return startSelection(holder, key, listener, cursorIndex, view); });
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) return;
				SelectionListener listener = getListener();
				if (listener != null) {
					// In selection mode a tap toggles like the checkbox does; otherwise it opens
					// the item with its content URI and the video flag from bind time.
					if (selectionMode) {
						if (selectedIds.contains(key))
							selectedIds.remove(key);
						else
							selectedIds.add(Long.valueOf(key).toString());
						notifyItemChanged(cursorIndex);
						listener.onItemSelectionChanged(cursorIndex, false);
						listener.onSelectionChanged();
					} else
						listener.onItemOpen(view, uri, isVideo);
				}
			}
		});
	}

	public void setListener(SelectionListener listener) {
		listenerRef = new SoftReference<>(listener);
	}

	@Override
	public boolean isSelectionMode() {
		return selectionMode;
	}

	@Override
	public boolean hasMultipleSelected() {
		return selectedIds.size() > 1;
	}

	@Override
	public boolean isNoneSelected() {
		return selectedIds.size() == 0;
	}

	/**
	 * Looks the key up in MediaStore again rather than in the adapter's cursor, running the query
	 * on the calling thread. It returns false when the listener, cursor, row or media_type column
	 * is missing; Long.parseLong throws on a non-numeric key.
	 */
	@Override
	public boolean isVideo(String key) {
		SelectionListener listener = getListener();
		if (listener == null) return false;
		Context context = listener.getListenerContext();
		Uri uri = getContentUri(Long.parseLong(key));
		Cursor cursor = context.getContentResolver().query(uri,
				null, null, null, null);
		if (cursor == null) return false;
		if (!cursor.moveToNext()) {
			try { cursor.close(); } catch (Throwable ignored) { }
			return false;
		}
		int indexType = cursor.getColumnIndex("media_type");
		if (indexType == -1) {
			cursor.close();
			return false;
		}
		int mediaType = cursor.getInt(indexType);
		cursor.close();
		return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
	}

	/**
	 * Refills the set from the ids the base class reports for every adapter position, so 3 rows
	 * give 3 keys, then rebinds all rows.
	 */
	@Override
	public void selectAll() {
		selectedIds.clear();
		int count = getItemCount();
		for (int i = 0; i < count; i++) {
			selectedIds.add(Long.valueOf(super.getItemId(i)).toString());
		}
		notifyDataSetChanged();
		SelectionListener listener = getListener();
		if (listener != null)
			listener.onSelectionChanged();
	}

	/**
	 * Only flips the mode and rebinds; selectedIds is kept, so turning the mode back on shows the
	 * earlier picks.
	 */
	@Override
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	@Override
	public void deselect(String key) {
		selectedIds.remove(key);
	}

	@Override
	public boolean areAllSelected() {
		// An empty adapter never counts as all selected because the set must also be non-empty.
		return selectedIds.size() > 0 && selectedIds.size() == getItemCount();
	}

	@Override
	public List<String> getSelectedItems() {
		List<String> ids = new ArrayList<>();
		for (String id : selectedIds)
			ids.add(id);
		return ids;
	}

	@Override
	public void clearSelection() {
		selectedIds.clear();
		notifyDataSetChanged();
		SelectionListener listener = getListener();
		if (listener != null)
			listener.onSelectionChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_saved_file_item, parent, false);
		return new CursorItemViewHolder(view);
	}

	@Override
	public void bindCursorToViewHolder(@NonNull RecyclerView.ViewHolder holder, Cursor cursor) {
		bindItem((CursorItemViewHolder) holder, cursor);
	}

	/**
	 * Caches the four child views of the row layout so binding does not look them up each time.
	 */
	public class CursorItemViewHolder extends RecyclerView.ViewHolder {
		AppCompatImageView thumbnail;
		View selectedMask;
		AppCompatImageView checkbox;
		View playIcon;

		public CursorItemViewHolder(View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.img_child_item);
			checkbox = itemView.findViewById(R.id.img_checkbox);
			selectedMask = itemView.findViewById(R.id.selected_mask);
			playIcon = itemView.findViewById(R.id.img_play);
		}
	}

	/**
	 * Rebinds every row whenever the observed data set changes or is invalidated.
	 */
	private class ChangeObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			notifyDataSetChanged();
		}
	}
}
