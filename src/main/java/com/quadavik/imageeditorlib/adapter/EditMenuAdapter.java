/*
 * Base RecyclerView adapter for the editor's tool menus: it owns the MenuItem rows, inflates
 * edit_menu_item for each, and binds a title plus an icon tinted green for the selected row and
 * gray otherwise. Subclasses fill items in their constructors and override bindMenuItem; most call
 * super first and then attach a listener that forwards the row's id to the activity. Selection is
 * an index into items, set directly or found from a menu id.
 */
package com.quadavik.imageeditorlib.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class EditMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used by subclass click handlers; a soft reference, so the menu does not keep the activity
     * alive, and each use must check for null.
     */
    protected SoftReference<ImageEditActivity> activityRef;
    /**
     * Filled by subclass constructors; list order is display order.
     */
    protected List<MenuItem> items = new ArrayList<>();
    /**
     * -1 means no row is selected: no position matches it, so every icon is tinted gray.
     */
    protected int selectedIndex = -1;

    public EditMenuAdapter(ImageEditActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    protected void bindMenuItem(MenuViewHolder holder, int position) {
        // E.g. with selectedIndex 1, the second row is green and all the others gray.
        int color = selectedIndex == position ? Color.GREEN : 0xFF808080;
        MenuItem item = items.get(position);
        holder.title.setText(item.title);
        Drawable icon = holder.itemView.getContext().getDrawable(item.icon);
        //noinspection ConstantConditions
        icon.setTint(color);
        holder.icon.setImageDrawable(icon);
    }

    /**
     * Linear scan that returns the first row carrying the id, or -1 when none does; an id stored
     * in the third row gives 2.
     */
    public int findPositionById(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) return i;
        }
        return -1;
    }

    /**
     * The selection is cleared first, so an unknown id leaves nothing selected. Unlike
     * setSelectedIndex this does not notify, so visible rows keep their old colors until they are
     * rebound.
     */
    public void selectItemById(int id) {
        selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                selectedIndex = i;
                break;
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // Every row is rebound, because both the previously selected row and the new one have to
        // change color.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder here creates MenuViewHolder.
        bindMenuItem((MenuViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_menu_item, parent, false);
        return new MenuViewHolder(view);
    }

    /**
     * One menu row: title string, icon drawable and menu id. The adapters read the values under
     * two names each (titleRes/title, iconRes/icon, menuId/id).
     */
    public static class MenuItem {
        public final int titleRes, iconRes, menuId;
        public final int title, icon, id;

        public MenuItem(int titleRes, int iconRes, int menuId) {
            // Chained assignment stores one value under both names, so each pair always holds the
            // same number.
            this.titleRes = this.title = titleRes;
            this.iconRes = this.icon = iconRes;
            this.menuId = this.id = menuId;
        }
    }
}
