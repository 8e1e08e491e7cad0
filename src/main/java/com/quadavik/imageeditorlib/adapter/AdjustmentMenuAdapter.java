/*
 * Builds the adjustment tool menu as a fixed list of six rows on top of EditMenuAdapter, which
 * inflates, tints and highlights them. A click turns the tapped row into its menu id and hands it
 * to the activity's onAdjustmentMenuSelected, so the activity decides what each id does.
 */
package com.quadavik.imageeditorlib.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

public class AdjustmentMenuAdapter extends EditMenuAdapter {

    public AdjustmentMenuAdapter(ImageEditActivity activity) {
        super(activity);
        // Rows appear in the order they are added; findPositionById and selectItemById return the
        // first row with a matching id, so each id is listed once.
        items.add(new MenuItem(R.string.menu_adjustment_brightness,
                R.drawable.ic_adjustment_brightness,
                R.id.adjustment_menu_brightness));
        items.add(new MenuItem(R.string.menu_adjustment_color_overlay,
                R.drawable.ic_adjustment_color_overlay,
                R.id.adjustment_menu_color_overlay));
        items.add(new MenuItem(R.string.menu_adjustment_contrast,
                R.drawable.ic_adjustment_contrast,
                R.id.adjustment_menu_contrast));
        items.add(new MenuItem(R.string.menu_adjustment_saturation,
                R.drawable.ic_adjustment_saturation,
                R.id.adjustment_menu_saturation));
        items.add(new MenuItem(R.string.menu_adjustment_vignette,
                R.drawable.ic_adjustment_vignette,
                R.id.adjustment_menu_vignette));
        items.add(new MenuItem(R.string.menu_adjustment_curves,
                R.drawable.ic_adjustment_curves,
                R.id.adjustment_menu_curves));
    }

    @Override
    protected void bindMenuItem(MenuViewHolder holder, int position) {
        super.bindMenuItem(holder, position);
        // The listener reads the holder's position when the click happens instead of capturing the
        // bind position, so a row that has moved still reports its own id. Clicks are dropped when
        // the soft reference has been cleared or the row is being removed.
        holder.itemView.setOnClickListener(v -> {
            ImageEditActivity activity = activityRef.get();
            if (activity == null) return;
            final int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            activity.onAdjustmentMenuSelected(items.get(adapterPosition).id);
        });
    }
}
