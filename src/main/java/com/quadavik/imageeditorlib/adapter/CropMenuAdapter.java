/*
 * Builds the crop tool menu, five shape rows and an aspect-ratio row, on top of EditMenuAdapter's
 * shared binding. A click forwards the tapped row's menu id to the activity's onCropMenuSelected.
 */
package com.quadavik.imageeditorlib.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

public class CropMenuAdapter extends EditMenuAdapter {

    public CropMenuAdapter(ImageEditActivity activity) {
        super(activity);
        items.add(new MenuItem(R.string.crop_main_rectangle, R.drawable.ic_edit_square, R.id.crop_menu_rectangle));
        items.add(new MenuItem(R.string.common_main_circle, R.drawable.ic_edit_circle, R.id.crop_menu_circle));
        items.add(new MenuItem(R.string.common_main_polygon, R.drawable.ic_edit_polygon, R.id.crop_menu_polygon));
        items.add(new MenuItem(R.string.common_main_star, R.drawable.ic_edit_star, R.id.crop_menu_star));
        items.add(new MenuItem(R.string.common_main_heart, R.drawable.ic_edit_heart, R.id.crop_menu_heart));
        // The aspect-ratio row is listed like any shape; telling it apart is left to the activity
        // by its id.
        items.add(new MenuItem(R.string.crop_main_aspect_ration, R.drawable.ic_crop_aspect_ratio, R.id.crop_menu_aspect_ratio));
    }

    /**
     * Returns without effect when the activity has been reclaimed or the row has no current
     * position; otherwise it looks up the id at the row's click-time position.
     */
    private void onItemClicked(MenuViewHolder holder, View v) {
        ImageEditActivity activity = activityRef.get();
        if (activity == null) return;
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        activity.onCropMenuSelected(items.get(position).id);
    }

    @Override
    protected void bindMenuItem(@NonNull MenuViewHolder holder, int position) {
        super.bindMenuItem(holder, position);
        // The listener is reattached on every bind because a recycled holder may have shown a
        // different row.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }
}
