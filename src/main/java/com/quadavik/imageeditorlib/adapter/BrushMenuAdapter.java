/*
 * Builds the menu whose clicks go to the activity's onBlurMenuSelected: six shape rows followed by
 * a brush size row and a radius row. EditMenuAdapter does the binding and this class adds the
 * click forwarding.
 */
package com.quadavik.imageeditorlib.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

public class BrushMenuAdapter extends EditMenuAdapter {

    public BrushMenuAdapter(ImageEditActivity activity) {
        super(activity);
        // The shape rows reuse the shared common_main strings and edit icons, but their ids are
        // blur_menu ones, and those ids are what the activity receives.
        items.add(new MenuItem(R.string.common_main_brush, R.drawable.ic_edit_brush, R.id.blur_menu_brush));
        items.add(new MenuItem(R.string.common_main_circle, R.drawable.ic_edit_circle, R.id.blur_menu_circle));
        items.add(new MenuItem(R.string.common_main_rectangle, R.drawable.ic_edit_square, R.id.blur_menu_rectangle));
        items.add(new MenuItem(R.string.common_main_polygon, R.drawable.ic_edit_polygon, R.id.blur_menu_polygon));
        items.add(new MenuItem(R.string.common_main_star, R.drawable.ic_edit_star, R.id.blur_menu_star));
        items.add(new MenuItem(R.string.common_main_heart, R.drawable.ic_edit_heart, R.id.blur_menu_heart));
        items.add(new MenuItem(R.string.edit_settings_brush_size, R.drawable.stroke_width, R.id.blur_menu_brush_size));
        items.add(new MenuItem(R.string.edit_settings_radius, R.drawable.radius, R.id.blur_menu_radius));
    }

    @Override
    protected void bindMenuItem(MenuViewHolder holder, int position) {
        super.bindMenuItem(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditActivity activity = activityRef.get();
                if (activity == null) return;
                // This local position shadows the bind parameter on purpose: it is read at click
                // time so it matches the row's current place, and clicks on rows without a
                // position are ignored.
                final int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                activity.onBlurMenuSelected(items.get(position).id);
            }
        });
    }

}
