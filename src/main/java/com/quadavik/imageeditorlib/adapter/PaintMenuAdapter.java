/*
 * Supplies the paint tool's submenu with two row kinds: ordinary icon-and-title entries, and two
 * color entries (stroke and fill) that show a color swatch instead of an icon. getItemViewType
 * picks the kind from the menu id, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder and dispatches to bindMenuItem or bindColorItem. Both paths
 * read current colors from EditorSettings, and taps send the item's menu id to the activity's
 * onPaintMenuSelected.
 */
package com.quadavik.imageeditorlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

public class PaintMenuAdapter extends EditMenuAdapter {

    public PaintMenuAdapter(ImageEditActivity activity) {
        super(activity);
        items.add(new MenuItem(R.string.common_main_brush, R.drawable.ic_edit_brush, R.id.paint_menu_brush));
        items.add(new MenuItem(R.string.common_main_circle, R.drawable.ic_edit_circle, R.id.paint_menu_circle));
        items.add(new MenuItem(R.string.common_main_rectangle, R.drawable.ic_edit_square, R.id.paint_menu_rectanle));
        items.add(new MenuItem(R.string.paint_arrow, R.drawable.ic_paint_arrow, R.id.paint_menu_arrow));
        items.add(new MenuItem(R.string.common_main_polygon, R.drawable.ic_edit_polygon, R.id.paint_menu_polygon));
        items.add(new MenuItem(R.string.common_main_star, R.drawable.ic_edit_star, R.id.paint_menu_star));
        items.add(new MenuItem(R.string.common_main_heart, R.drawable.ic_edit_heart, R.id.paint_menu_heart));
        items.add(new MenuItem(R.string.menu_main_eraser, R.drawable.ic_edit_erase_foreground, R.id.paint_menu_eraser));
        items.add(new MenuItem(R.string.edit_settings_stroke_size, R.drawable.stroke_width, R.id.paint_menu_stroke_size));
        // Icon id 0 is never loaded: these two entries are view type 1 and are bound by
        // bindColorItem, which shows a swatch instead.
        items.add(new MenuItem(R.string.stroke_color_title, 0, R.id.paint_menu_stroke_color));
        items.add(new MenuItem(R.string.fill_color_title, 0, R.id.paint_menu_fill_color));
        items.add(new MenuItem(R.string.edit_settings_eraser_size, R.drawable.stroke_width_eraser, R.id.paint_menu_eraser_size));
    }

    /**
     * Shared tap handler for ordinary rows; it looks up the position when tapped so a moved row
     * reports its current item, and drops the tap if the activity is gone or the position is
     * NO_POSITION.
     */
    private void onItemClick(MenuViewHolder holder, View v) {
        ImageEditActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }
        
        int pos = holder.getAdapterPosition();
        if(pos == RecyclerView.NO_POSITION) {
            return;
        }
        activity.onPaintMenuSelected(items.get(pos).menuId);
    }

    /**
     * The swatch color is read from EditorSettings on every bind, so rebinding after a color
     * change shows the new color. Any item other than the stroke color entry is treated as fill
     * color, which holds because only those two ids have view type 1.
     */
    private void bindColorItem(PaintMenuAdapter.ColorItemViewHolder holder, int position) {
        ImageEditActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }

        PaintMenuAdapter.MenuItem item = items.get(position);
        if(item.menuId == R.id.paint_menu_stroke_color) {
            holder.colorPanel.setColor(EditorSettings.getStrokeColor(activity));
        } else {
            holder.colorPanel.setColor(EditorSettings.getFillColor(activity));
        }
        holder.title.setText(item.titleRes);
        // Unlike ordinary rows, this listener uses the item captured at bind time rather than
        // looking the position up on tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditActivity activity = activityRef.get();
                if(activity == null) {
                    return;
                }

                activity.onPaintMenuSelected(item.menuId);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        PaintMenuAdapter.MenuItem item = items.get(position);
        // Type 0 is an ordinary row and type 1 a color row; onCreateViewHolder and
        // onBindViewHolder rely on these same numbers for their casts.
        if(item.menuId != R.id.paint_menu_stroke_color && item.menuId != R.id.paint_menu_fill_color) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 0) {
            bindMenuItem((MenuViewHolder) holder, position);
        } else {
            bindColorItem((ColorItemViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 0) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.edit_menu_item, parent, false);
            MenuViewHolder holder = new MenuViewHolder(view);
            return holder;
        } else {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Color rows use the row_text_color layout, which ColorItemViewHolder expects to
            // contain text_color_pane and text_title.
            View view  = inflater.inflate(R.layout.row_text_color, parent, false);
            ColorItemViewHolder holder = new ColorItemViewHolder(view);
            return holder;
        }
    }

    @Override
    protected void bindMenuItem(MenuViewHolder holder, int position) {
        ImageEditActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }

        // Tint rule: the selected row's icon is green and every other one gray. For example, with
        // selectedIndex 2 only the rectangle icon turns green. The stroke size icon is the
        // exception below.
        int enabledColor = Color.GREEN;
        int disabledColor = 0xFF808080;
        int colorToTint = position == selectedIndex ? enabledColor : disabledColor;

        MenuItem item = items.get(position);
        holder.title.setText(item.titleRes);
        Drawable drawable = holder.itemView.getContext().getDrawable(item.iconRes);
        // the stroke size icon shows the current stroke color
        if(item.menuId == R.id.paint_menu_stroke_size) {
            drawable.setTint(EditorSettings.getStrokeColor(activity));
        } else {
            drawable.setTint(colorToTint);
        }
        holder.icon.setImageDrawable(drawable);
        // The lambda keeps the holder, not the position, so onItemClick reads the position current
        // at tap time.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    /**
     * Holder for the stroke and fill swatch rows; the panel view comes from the color picker
     * library.
     */
    class ColorItemViewHolder extends RecyclerView.ViewHolder{
        ColorPanelView colorPanel;
        TextView title;

        ColorItemViewHolder(View itemView) {
            super(itemView);
            colorPanel = itemView.findViewById(R.id.text_color_pane);
            title = itemView.findViewById(R.id.text_title);
        }
    }
}
