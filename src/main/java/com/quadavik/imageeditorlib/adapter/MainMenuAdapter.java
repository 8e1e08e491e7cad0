/*
 * Feeds a RecyclerView with the editor's top-level tools. The constructor builds a fixed list of
 * eleven entries, each pairing a localized title, an icon drawable and a menu id.
 * onCreateViewHolder inflates one row layout per item, and onBindViewHolder fills its icon and
 * title and attaches a click listener. A tap hands the item's menu id to the activity's
 * onMenuSelected. The activity is held only through a soft reference, so every click first checks
 * that it is still reachable.
 */
package com.quadavik.imageeditorlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Main menu adapter to show all edit menu.
 */
public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MainMenuViewHolder> {

    /**
     * Filled once in the constructor and not modified elsewhere in this class, so list order is
     * the on-screen order and getItemCount returns eleven.
     */
    private List<MainMenuItem> items = new ArrayList<>();
    /**
     * Soft so the adapter does not keep the activity alive; get() returns null once the garbage
     * collector clears it, and the click handler then does nothing.
     */
    SoftReference<ImageEditActivity> activityRef;

    public MainMenuAdapter(ImageEditActivity activity) {
        // Titles are resolved to strings here, while the activity is certainly alive, so binding
        // needs no Resources lookup.
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_crop), R.drawable.menu_main_crop, R.id.main_menu_crop));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_paintings), R.drawable.menu_main_paintings, R.id.main_menu_paint));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_eraser), R.drawable.menu_main_eraser, R.id.main_menu_eraser));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_text), R.drawable.menu_main_text, R.id.main_menu_text));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_mosaic), R.drawable.menu_main_mosaic, R.id.main_menu_mosaic));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_blur), R.drawable.menu_main_blur, R.id.main_menu_blur));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_stickers), R.drawable.menu_main_sticker, R.id.main_menu_sticker));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_adjustment), R.drawable.menu_main_adjustment, R.id.main_menu_adjustment));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_filters), R.drawable.menu_main_filters, R.id.main_menu_filters));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_rotate), R.drawable.ic_rotate, R.id.main_menu_rotate));
        items.add(new MainMenuItem(activity.getResources().getString(R.string.menu_main_emoji), R.drawable.menu_main_emoji, R.id.main_menu_emoji));

        this.activityRef = new SoftReference<>(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MainMenuAdapter.MainMenuViewHolder holder, int position) {
        MainMenuItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.icon.setImageResource(item.getIconRes());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of being captured at bind time,
                // because the holder can be moved or rebound after binding; NO_POSITION means the
                // row no longer maps to an item, so the tap is dropped.
                int pos = holder.getAdapterPosition();
                if(pos == RecyclerView.NO_POSITION) {
                    return;
                }

                ImageEditActivity activity = activityRef.get();
                if(activity == null) {
                    return;
                }
                // The activity receives the menu id, not the position, so reordering the entries
                // does not change what a tap means.
                activity.onMenuSelected(items.get(pos).getMenuId());
            }
        });
    }

    @NonNull
    @Override
    public MainMenuAdapter.MainMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.row_main_menu, parent, false);
        MainMenuAdapter.MainMenuViewHolder holder = new MainMenuAdapter.MainMenuViewHolder(view);
        return holder;
    }

    /**
     * Caches the icon and title views of a row_main_menu row so each bind skips findViewById.
     */
    class MainMenuViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView title;

        MainMenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            title = itemView.findViewById(R.id.txtTool);
        }
    }

    /**
     * Entry set once in its constructor and read only through getters: a ready title string, a
     * drawable resource id for the icon, and the view id passed to the activity as the menu id.
     */
    class MainMenuItem {
        private String title;
        private int iconRes;
        private int menuId;

        MainMenuItem(String title, int iconRes, int menuId) {
            this.title = title;
            this.iconRes = iconRes;
            this.menuId = menuId;
        }

        int getMenuId() {
            return menuId;
        }

        int getIconRes() {
            return iconRes;
        }

        String getTitle() {
            return title;
        }
    }
}
