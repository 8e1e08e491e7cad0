/*
 * Supplies the mosaic tool's submenu: six shape modes (brush, circle, rectangle, polygon, star,
 * heart) followed by brush size and radius settings, all added to the inherited items list.
 * Binding reuses the parent's bindMenuItem, then replaces the row's click listener so a tap
 * reports the item's menu id to the activity's onMosaicMenuSelected.
 */
package com.quadavik.imageeditorlib.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

public class MosaicMenuAdapter extends EditMenuAdapter {

    public MosaicMenuAdapter(ImageEditActivity activity) {
        super(activity);
        items.add(new MenuItem(R.string.common_main_brush, R.drawable.ic_edit_brush, R.id.mosaic_menu_brush));
        items.add(new MenuItem(R.string.common_main_circle, R.drawable.ic_edit_circle, R.id.mosaic_menu_circle));
        items.add(new MenuItem(R.string.common_main_rectangle, R.drawable.ic_edit_square, R.id.mosaic_menu_rectangle));
        items.add(new MenuItem(R.string.common_main_polygon, R.drawable.ic_edit_polygon, R.id.mosaic_menu_polygon));
        items.add(new MenuItem(R.string.common_main_star, R.drawable.ic_edit_star, R.id.mosaic_menu_star));
        items.add(new MenuItem(R.string.common_main_heart, R.drawable.ic_edit_heart, R.id.mosaic_menu_heart));

        // Settings entries follow the six shape modes, so they sit at positions 6 and 7.
        items.add(new MenuItem(R.string.edit_settings_brush_size, R.drawable.stroke_width, R.id.mosaic_menu_brush_size));
        items.add(new MenuItem(R.string.edit_settings_radius, R.drawable.radius, R.id.mosaic_menu_radius));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    protected void bindMenuItem(MenuViewHolder holder, int position) {
        // The parent binds first; the listener set below replaces any it attached, because a view
        // keeps only one click listener.
        super.bindMenuItem(holder, position);

        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Resolved when tapped so a moved row reports its current item; NO_POSITION means
                // the row is detached from the data and the tap is ignored.
                int pos = holder.getAdapterPosition();
                if(pos == RecyclerView.NO_POSITION) {
                    return;
                }
                ImageEditActivity activity = activityRef.get();
                if(activity == null) {
                    return;
                }
                activity.onMosaicMenuSelected(items.get(pos).menuId);
            }
        });
    }
}
