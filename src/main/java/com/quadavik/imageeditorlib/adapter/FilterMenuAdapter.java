/*
 * Lists the image filters and, unlike the other menus, replaces the base binding entirely so that
 * the selected row's tint can depend on the filter. It reads the activity once per bind, uses it
 * for the color lookups and for the click handler, and forwards the tapped row's id to
 * onFilterMenuSelected.
 */
package com.quadavik.imageeditorlib.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

public class FilterMenuAdapter extends EditMenuAdapter {

    public FilterMenuAdapter(ImageEditActivity activity) {
        super(activity);
        items.add(new MenuItem(R.string.menu_filter_gray, R.drawable.ic_filter_gray, R.id.filter_menu_gray));
        items.add(new MenuItem(R.string.menu_filter_gotham, R.drawable.ic_filter_gotham, R.id.filter_menu_gotham));
        items.add(new MenuItem(R.string.menu_filter_HDR, R.drawable.ic_filter_hdr, R.id.filter_menu_hdr));
        items.add(new MenuItem(R.string.menu_filter_invert, R.drawable.ic_filter_invert, R.id.filter_menu_invert));
        items.add(new MenuItem(R.string.menu_filter_lights, R.drawable.ic_filter_lights, R.id.filter_menu_lights));
        items.add(new MenuItem(R.string.menu_filter_neon, R.drawable.ic_filter_neon, R.id.filter_menu_neon));
        items.add(new MenuItem(R.string.menu_filter_oil_painting, R.drawable.ic_filter_oil_painting, R.id.filter_menu_oil_painting));
        items.add(new MenuItem(R.string.menu_filter_old_photo, R.drawable.ic_filter_old_photo, R.id.filter_menu_old_photo));
        items.add(new MenuItem(R.string.menu_filter_pixelate, R.drawable.ic_filter_pixelate, R.id.filter_menu_pixelate));
        items.add(new MenuItem(R.string.menu_filter_reliefs, R.drawable.ic_filter_reliefs, R.id.filter_menu_reliefs));
        items.add(new MenuItem(R.string.menu_filter_sketches, R.drawable.ic_filter_sketches, R.id.filter_menu_sketches));
        items.add(new MenuItem(R.string.menu_filter_old_tv, R.drawable.ic_filter_old_tv, R.id.filter_menu_old_tv));
        items.add(new MenuItem(R.string.menu_filter_motion_blur, R.drawable.ic_motion_blur, R.id.filter_menu_motion_blur));
    }

    /**
     * The activity is passed in from bind time instead of being read from the soft reference, so
     * this handler has no null check; the position is still read at click time.
     */
    private void onItemClicked(MenuViewHolder holder, ImageEditActivity activity, View v) {
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        activity.onFilterMenuSelected(items.get(position).id);
    }

    @Override
    protected void bindMenuItem(MenuViewHolder holder, int position) {
        ImageEditActivity activity = activityRef.get();
        // Color lookups below need the activity, so binding stops before touching the row when it
        // is gone.
        if (activity == null) return;

        // Starts from the base scheme, green when selected and gray otherwise; the branches below
        // change only the selected row's color.
        int color = selectedIndex == position ? Color.GREEN : 0xFF808080;
        MenuItem item = items.get(position);

        holder.title.setText(item.title);
        // E.g. the selected gotham row takes the filter_gotham color resource, the selected neon
        // row takes the color stored in EditorSettings, and any other selected row, such as
        // invert, stays green.
        if (selectedIndex == position) {
            if (item.id == R.id.filter_menu_gray) {
                // the gray filter keeps a gray icon even when selected
                color = 0xFF808080;
            } else if (item.id == R.id.filter_menu_gotham) {
                color = activity.getResources().getColor(R.color.filter_gotham);
            } else if (item.id == R.id.filter_menu_neon) {
                // Read on each bind, so a changed neon setting shows at the row's next rebind.
                color = EditorSettings.getNeonColor(activity);
            }
        }
        Drawable icon = holder.itemView.getContext().getDrawable(item.icon);

        //noinspection ConstantConditions
        if (item.id != R.id.filter_menu_oil_painting) {
            icon.setTint(color);
        }
        holder.icon.setImageDrawable(icon);
        holder.itemView.setOnClickListener(v -> onItemClicked(holder, activity, v));
    }
}
