/*
 * Shows the crop aspect-ratio choices, each a title string and an icon drawable, and reports the
 * tapped row's index to the activity's onAspectRatioSelected. Unlike the menu adapters it sends a
 * position, not an id, so the activity must read indices in the order the constructor builds them.
 * The highlighted row is held in selectedRatio, which the activity can set through
 * setSelectedRatio; binding paints that row green and the rest gray.
 */
package com.quadavik.imageeditorlib.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Pair;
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

public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.AspectRatioViewHolder> {
    /**
     * A soft reference, so the adapter does not keep the activity alive; each use checks get() for
     * null.
     */
    private SoftReference<ImageEditActivity> activityRef;
    /**
     * Each pair is (title string resource, icon drawable resource); the list index is the value
     * passed to the activity.
     */
    private List<Pair<Integer, Integer>> ratios = new ArrayList<>();
    /**
     * Index of the highlighted row, starting at the first entry.
     */
    private int selectedRatio = 0;

    public AspectRatioAdapter(ImageEditActivity activity) {
        activityRef = new SoftReference<>(activity);
        // Entries are appended in display order, and their indices are what onAspectRatioSelected
        // receives, so reordering these lines changes what every index means.
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_free, R.drawable.ic_crop_aspect_ratio_free));
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_1_1, R.drawable.ic_crop_aspect_ratio_1_1));
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_5_4, R.drawable.ic_crop_aspect_ratio_5_4));
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_4_5, R.drawable.ic_crop_aspect_ratio_4_5));
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_4_3, R.drawable.ic_crop_aspect_ratio_4_3));
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_3_4, R.drawable.ic_crop_aspect_ratio_3_4));
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_3_2, R.drawable.ic_crop_aspect_ratio_3_2));
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_2_3, R.drawable.ic_crop_aspect_ratio_2_3));
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_16_9, R.drawable.ic_crop_aspect_ratio_16_9));
        this.ratios.add(new Pair<>(R.string.crop_aspect_ratio_9_16, R.drawable.ic_crop_aspect_ratio_9_16));
    }

    class AspectRatioViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        AspectRatioViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding a recycled row does not search its
            // layout again.
            icon = itemView.findViewById(R.id.crop_aspect_ratio_image);
            title = itemView.findViewById(R.id.crop_aspect_ration_title);
        }
    }

    @Override
    public int getItemCount() {
        return this.ratios.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AspectRatioViewHolder holder, int position) {

        // With selectedRatio 2, only the third row gets green; every other row is tinted opaque
        // gray.
        int color = this.selectedRatio == position ? Color.GREEN : 0xFF808080;
        Pair<Integer, Integer> item = this.ratios.get(position);
        holder.title.setText(item.first);
        // A drawable is loaded from the row's resource on each bind, so it can be tinted for this
        // row's state.
        Drawable icon = holder.itemView.getContext().getDrawable(item.second);
        //noinspection ConstantConditions
        icon.setTint(color);
        holder.icon.setImageDrawable(icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageEditActivity activity = activityRef.get();

                if (activity == null) {
                    return;
                }

                // The position is read at click time rather than taken from the bind call, so it
                // stays correct after rows move; NO_POSITION means the row is being removed or is
                // not laid out yet.
                final int adapterPosition = holder.getAdapterPosition();

                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }

                // The activity is notified first and the new index is stored afterwards; row
                // colors reflect it at their next bind.
                activity.onAspectRatioSelected(adapterPosition);
                selectedRatio = adapterPosition;
            }
        });
    }

    @NonNull
    @Override
    public AspectRatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use the crop_menu_aspect_ratio_list layout; attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crop_menu_aspect_ratio_list, parent, false);
        return new AspectRatioViewHolder(view);
    }

    /**
     * Sets the highlighted index without notifying the adapter, so a caller that needs the colors
     * updated must trigger a rebind.
     */
    public void setSelectedRatio(int ratio) {
        this.selectedRatio = ratio;
    }
}
