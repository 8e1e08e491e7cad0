/*
 * Builds the eraser menu (erase all, erase foreground and an eraser size row) on EditMenuAdapter's
 * shared binding, and forwards the tapped row's id to the activity's onEraserMenuSelected.
 */
package com.quadavik.imageeditorlib.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

public class EraserMenuAdapter extends EditMenuAdapter {

    public EraserMenuAdapter(ImageEditActivity activity) {
        super(activity);
        items.add(new MenuItem(R.string.erase_all, R.drawable.ic_edit_erase_background, R.id.eraser_menu_all));
        items.add(new MenuItem(R.string.erase_foreground, R.drawable.ic_edit_erase_foreground, R.id.eraser_menu_foreground));
        items.add(new MenuItem(R.string.edit_settings_eraser_size, R.drawable.stroke_width_eraser, R.id.eraser_menu_size));
    }

    /**
     * Stops quietly if the activity has been reclaimed or the row has no position at the moment of
     * the click.
     */
    private void onItemClicked(MenuViewHolder holder, View v) {
        ImageEditActivity activity = activityRef.get();

        if (activity == null) {
            return;
        }

        final int position = holder.getAdapterPosition();

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The id is taken from the row's click-time position, so it matches what the user tapped
        // even if the list has shifted.
        activity.onEraserMenuSelected(items.get(position).id);
    }

    @Override
    protected void bindMenuItem(MenuViewHolder holder, int position) {
        super.bindMenuItem(holder, position);
        // Reattached on each bind, since recycled holders are reused for other rows.
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, v));
    }
}
