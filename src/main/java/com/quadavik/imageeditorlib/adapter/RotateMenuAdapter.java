/*
 * Supplies the rotate submenu: fixed 90, 180 and 270 entries plus a free-rotation entry. Each tap
 * goes to the activity's onRotateMenuSelected with that entry's menu id.
 */
package com.quadavik.imageeditorlib.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

/**
 *  Rotate image menu adapter.
 */
public class RotateMenuAdapter extends EditMenuAdapter {
    public RotateMenuAdapter(ImageEditActivity activity) {
        super(activity);
        items.add(new MenuItem(R.string.rotate_90, R.drawable.ic_rotate_90, R.id.rotate_menu_90));
        items.add(new MenuItem(R.string.rotate_180, R.drawable.ic_rotate_180, R.id.rotate_menu_180));
        items.add(new MenuItem(R.string.rotate_270, R.drawable.ic_rotate_270, R.id.rotate_menu_270));
        items.add(new MenuItem(R.string.crop_aspect_ratio_free, R.drawable.ic_rotate_free, R.id.rotate_menu_free));
    }

    @Override
    protected void bindMenuItem(MenuViewHolder holder, int position) {
        // The parent binds the row first; the listener below then takes the place of any it set,
        // since a view keeps only one click listener.
        super.bindMenuItem(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditActivity activity = activityRef.get();
                if(activity == null) {
                    return;
                }

                // Looked up at tap time; NO_POSITION means the row is no longer backed by an item,
                // so nothing is sent.
                int pos = holder.getAdapterPosition();
                if(pos == RecyclerView.NO_POSITION) {
                    return;
                }
                activity.onRotateMenuSelected(items.get(pos).menuId);
            }
        });
    }
}
