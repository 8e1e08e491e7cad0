/*
 * Adapts a database Cursor to a RecyclerView: the item count and ids come from the cursor, and
 * each bind moves the cursor to the row before handing it to the subclass's
 * bindCursorToViewHolder. A DataSetObserver registered on the current cursor flips dataValid and
 * refreshes the whole list when the cursor reports a change or invalidation. swapCursor replaces
 * the cursor and returns the old one for the caller to close, while changeCursor closes it itself.
 */
package com.cyvelor.savedimages;

import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Cursor cursor;
    private boolean dataValid;
    private int rowIdColumn;
    private DataSetObserver changeObserver;

    public CursorRecyclerAdapter(Cursor cursor) {
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // getColumnIndex gives -1 when there is no "_id" column, whereas swapCursor uses
        // getColumnIndexOrThrow and fails there instead.
        this.rowIdColumn = dataValid ? cursor.getColumnIndex("_id") : -1;
        changeObserver = new DataChangeObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(changeObserver);
        }
    }

    @Override
    public int getItemCount() {
        // An invalidated cursor reports zero rows, so the list shows empty until a change or a new
        // cursor arrives.
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Position 3 reads the "_id" of the fourth row, and a position the cursor cannot reach
        // gives 0.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }
        return 0;
    }

    @NonNull
    public abstract void bindCursorToViewHolder(@NonNull VH viewHolder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Binding is only expected while getItemCount is nonzero, which needs a valid cursor.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindCursorToViewHolder(holder, cursor);
    }

    // Stable ids are always enabled; the argument is ignored.
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    public Cursor swapCursor(Cursor newCursor) {
        // Passing the current cursor returns null, so changeCursor does not close the cursor still
        // in use.
        if (newCursor == cursor) {
            return null;
        }

        final Cursor oldCursor = cursor;
        // The observer moves to the new cursor, so changes on the old one no longer refresh this
        // list.
        if (oldCursor != null && changeObserver != null) {
            oldCursor.unregisterDataSetObserver(changeObserver);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (changeObserver != null) {
                cursor.registerDataSetObserver(changeObserver);
            }
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * notifyDataSetChanged makes the list re-read getItemCount, which now follows the new
     * dataValid.
     */
    private class DataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
