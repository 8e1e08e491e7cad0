/*
 * Supplies the text tool's submenu, where the color and background entries render as color
 * swatches and the rest as ordinary icon rows. getItemViewType marks the two swatch entries as
 * type 0 and everything else as type 1. onCreateViewHolder inflates row_text_color for type 0 and
 * defers to the parent for type 1, and onBindViewHolder dispatches accordingly. Swatch colors come
 * from EditorSettings at bind time, and the text color swatch is drawn with a bitmap rendered once
 * in the constructor. Each tap sends the item's menu id to the activity's onTextMenuSelected.
 */
package com.quadavik.imageeditorlib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.CustomColorPanelView;
import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;
import com.quadavik.imageeditorlib.utils.BitmapUtils;

public class TextMenuAdapter extends EditMenuAdapter {
    /**
     * Rendered from the text color vector at 50 by 50 in the constructor and shared by every text
     * color swatch; releaseBitmap recycles it.
     */
    Bitmap shapeBitmap;

    public TextMenuAdapter(ImageEditActivity activity) {
        super(activity);
        items.add(new MenuItem(R.string.menu_text_add, R.drawable.ic_edit_add, R.id.text_menu_add));
        items.add(new MenuItem(R.string.menu_text_color, R.drawable.ic_text_color, R.id.text_menu_color));
        items.add(new MenuItem(R.string.menu_text_size, R.drawable.ic_text_size, R.id.text_menu_size));
        items.add(new MenuItem(R.string.menu_text_glow, R.drawable.ic_text_glow, R.id.text_menu_glow));
        // Icon 0 is never loaded because the background entry is a swatch row bound by
        // bindColorItem.
        items.add(new MenuItem(R.string.menu_text_background, 0, R.id.text_menu_background));
        items.add(new MenuItem(R.string.menu_text_shadow, R.drawable.ic_text_shadow, R.id.text_menu_shadow));
        items.add(new MenuItem(R.string.menu_text_more, R.drawable.ic_more_horiz, R.id.text_menu_more));
        shapeBitmap = BitmapUtils.drawVectorToBitmap(activity, R.drawable.ic_text_color, 50.0F, 50.0F);
    }

    private void onMenuItemClick(MenuViewHolder holder, View v) {
        ImageEditActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }

        int pos = holder.getAdapterPosition();
        if(pos == RecyclerView.NO_POSITION) {
            return;
        }
        activity.onTextMenuSelected(items.get(pos).menuId);
    }

    private void onColorItemClick(TextColorViewHolder holder, View v) {
        int pos = holder.getAdapterPosition();
        // Also checks that the position is within the list before indexing items.
        if(pos == RecyclerView.NO_POSITION || pos >= items.size() ) {
            return;
        }
        ImageEditActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }

        activity.onTextMenuSelected(items.get(pos).menuId);
    }

    private void bindColorItem(TextColorViewHolder holder, int position) {
        ImageEditActivity activity = activityRef.get();
        if(activity == null) {
            return;
        }

        MenuItem item = items.get(position);
        // The text color swatch draws the shared shape bitmap, while the background swatch uses
        // shape 0. Only these two ids are type 0, so one branch always runs.
        if(item.menuId == R.id.text_menu_color) {
            holder.colorPanel.setColor(EditorSettings.getTextColor(activity));
            holder.colorPanel.setShapeBitmap(shapeBitmap);
        } else if(item.menuId == R.id.text_menu_background){
            holder.colorPanel.setColor(EditorSettings.getTextBackgroundColor(activity));
            holder.colorPanel.setShape(0);
        }
        holder.title.setText(item.titleRes);
        // Selection is shown through the view's selected state, compared against selectedIndex as
        // set by selectItemById or clearSelection.
        holder.itemView.setSelected(selectedIndex == position);
        holder.itemView.setOnClickListener(v -> onColorItemClick(holder, v));
    }

    public void releaseBitmap() {
        // After this the field is null, so call it once, when no further color rows will be bound.
        shapeBitmap.recycle();
        shapeBitmap = null;
    }

    public void clearSelection() {
        // -1 matches no position, so no swatch row is marked selected on its next bind.
        setSelectedIndex(-1);
    }

    @Override
    public int getItemViewType(int position) {
        MenuItem item = items.get(position);
        // The type numbers are the reverse of PaintMenuAdapter's: here 0 is the swatch row and 1
        // the ordinary row.
        if(item.menuId == R.id.text_menu_color || item.menuId == R.id.text_menu_background) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position) == 0) {
            bindColorItem((TextColorViewHolder) holder, position);
        } else {
            bindMenuItem((MenuViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.row_text_color, parent, false);
            TextColorViewHolder holder = new TextColorViewHolder(view);
            return holder;
        } else {
            // The cast in onBindViewHolder relies on the parent returning a MenuViewHolder for
            // this type.
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    protected void bindMenuItem(MenuViewHolder holder, int position) {
        super.bindMenuItem(holder, position);
        // Replaces any listener the parent attached, since a view keeps only one click listener.
        holder.itemView.setOnClickListener(v -> onMenuItemClick(holder, v));
    }

    @Override
    public void selectItemById(int id) {
        // Linear search by menu id: only the first match is used, and an id not in the list leaves
        // selectedIndex at -1. It assigns the field directly rather than going through
        // setSelectedIndex.
        selectedIndex = -1;
        for(int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            if(item.menuId == id) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * Holder for the swatch rows, holding the custom color panel and the title from
     * row_text_color.
     */
    public class TextColorViewHolder extends RecyclerView.ViewHolder{
        CustomColorPanelView colorPanel;
        TextView title;

        public TextColorViewHolder(View itemView) {
            super(itemView);
            colorPanel = itemView.findViewById(R.id.text_color_pane);
            title = itemView.findViewById(R.id.text_title);
        }
    }
}
