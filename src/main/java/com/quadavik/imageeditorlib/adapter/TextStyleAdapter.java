/*
 * Shows the text style toggles and alignment choices, one row per entry in styleIcons, and keeps
 * no state of its own. Each bind reads the current bold, underline, italic and alignment values
 * from EditorSettings through the activity, and each click writes them back there. The three
 * toggles flip a boolean and refresh only their own row, while the three alignment rows share one
 * value (0 left, 1 right, 2 center) and refresh every row, since choosing one deselects the
 * others. Rows are green when their setting is on or chosen and gray otherwise.
 */
package com.quadavik.imageeditorlib.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.EditorSettings;
import com.quadavik.imageeditorlib.ImageEditActivity;
import com.quadavik.imageeditorlib.R;

import java.lang.ref.SoftReference;

public class TextStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This array gives both the row count and each row's kind: bindStyle matches every entry
     * against these drawable ids to pick the label, color rule and click handler, so an icon added
     * here without a matching branch shows only its image.
     */
    public static int[] styleIcons = {
            R.drawable.ic_text_bold,
            R.drawable.ic_text_underlined,
            R.drawable.ic_text_italic,
            R.drawable.ic_text_align_left,
            R.drawable.ic_text_align_right,
            R.drawable.ic_text_align_center
    };

    /**
     * A soft reference, so the adapter does not keep the activity alive; each handler and each
     * bind checks for null.
     */
    SoftReference<ImageEditActivity> activityRef;

    public TextStyleAdapter(ImageEditActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    public class TextStyleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public TextStyleViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.style_image);
            title = itemView.findViewById(R.id.style_title);
        }
    }

    /**
     * Reads the stored bold flag, writes its negation, then rebinds just this row so its color
     * follows, e.g. bold off becomes on and the row turns green. Rows without a position are
     * ignored.
     */
    private void onBoldClicked(TextStyleViewHolder holder, View v) {
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        ImageEditActivity activity = activityRef.get();
        if (activity == null) return;
        boolean b = !EditorSettings.isStyleBold(activity);
        EditorSettings.setStyleBold(activity, b);
        notifyItemChanged(position);
    }

    /**
     * Same toggle pattern as bold, applied to the underline flag.
     */
    private void onUnderlineClicked(TextStyleViewHolder holder, View v) {
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        ImageEditActivity activity = activityRef.get();
        if (activity == null) return;
        boolean b = !EditorSettings.isStyleUnderline(activity);
        EditorSettings.setStyleUnderline(activity, b);
        notifyItemChanged(position);
    }

    /**
     * Same toggle pattern as bold, applied to the italic flag.
     */
    private void onItalicClicked(TextStyleViewHolder holder, View v) {
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        ImageEditActivity activity = activityRef.get();
        if (activity == null) return;
        boolean b = !EditorSettings.isStyleItalic(activity);
        EditorSettings.setStyleItalic(activity, b);
        notifyItemChanged(position);
    }

    /**
     * Alignment is one value shared by three rows, so all rows are refreshed: storing 0 turns the
     * left row green and the previously chosen alignment row gray.
     */
    private void onAlignLeftClicked(View v) {
        ImageEditActivity activity = activityRef.get();
        if (activity == null) return;
        EditorSettings.setStyleAlign(activity, 0);
        notifyDataSetChanged();
    }

    /**
     * Stores 1, the value bindStyle treats as right alignment.
     */
    private void onAlignRightClicked(View v) {
        ImageEditActivity activity = activityRef.get();
        if (activity == null) return;
        EditorSettings.setStyleAlign(activity, 1);
        notifyDataSetChanged();
    }

    /**
     * Stores 2, the value bindStyle treats as center alignment.
     */
    private void onAlignCenterClicked(View v) {
        ImageEditActivity activity = activityRef.get();
        if (activity == null) return;
        EditorSettings.setStyleAlign(activity, 2);
        notifyDataSetChanged();
    }

    /**
     * Every branch reads EditorSettings through the activity, so binding returns before changing
     * the row when the activity is gone.
     */
    private void bindStyle(TextStyleViewHolder holder, int position) {
        ImageEditActivity activity = activityRef.get();
        if (activity == null) return;
        // The icon is set before any branch runs, so the drawable each branch tints is the one for
        // this row.
        holder.icon.setImageResource(styleIcons[position]);

        if (styleIcons[position] == R.drawable.ic_text_bold) {
            int color = EditorSettings.isStyleBold(activity) ? Color.GREEN : 0xFF808080;
            // The tint goes on the drawable the ImageView now holds, so the icon color matches the
            // title color set just after it.
            holder.icon.getDrawable().setTint(color);
            holder.title.setText(R.string.text_format_bold);
            holder.title.setTextColor(color);
            // Listeners are reattached on each bind, because a recycled holder may have served a
            // different style.
            holder.itemView.setOnClickListener(v -> onBoldClicked(holder, v));
        } else if (styleIcons[position] == R.drawable.ic_text_underlined) {
            int color = EditorSettings.isStyleUnderline(activity) ? Color.GREEN : 0xFF808080;
            holder.icon.getDrawable().setTint(color);
            holder.title.setText(R.string.text_format_underline);
            holder.title.setTextColor(color);
            holder.itemView.setOnClickListener(v -> onUnderlineClicked(holder, v));
        } else if (styleIcons[position] == R.drawable.ic_text_italic) {
            int color = EditorSettings.isStyleItalic(activity) ? Color.GREEN : 0xFF808080;
            holder.icon.getDrawable().setTint(color);
            holder.title.setText(R.string.text_format_italic);
            holder.title.setTextColor(color);
            holder.itemView.setOnClickListener(v -> onItalicClicked(holder, v));
        } else if (styleIcons[position] == R.drawable.ic_text_align_left) {
            // Left is chosen when the stored alignment is 0; the right and center branches test 1
            // and 2, the same values their click handlers store.
            int color = EditorSettings.getStyleAlign(activity) == 0 ? Color.GREEN : 0xFF808080;
            holder.icon.getDrawable().setTint(color);
            holder.title.setText(R.string.text_format_align_left);
            holder.title.setTextColor(color);
            holder.itemView.setOnClickListener(this::onAlignLeftClicked);
        } else if (styleIcons[position] == R.drawable.ic_text_align_right) {
            int color = EditorSettings.getStyleAlign(activity) == 1 ? Color.GREEN : 0xFF808080;
            holder.icon.getDrawable().setTint(color);
            holder.title.setText(R.string.text_format_align_right);
            holder.title.setTextColor(color);
            holder.itemView.setOnClickListener(this::onAlignRightClicked);
        } else if (styleIcons[position] == R.drawable.ic_text_align_center) {
            int color = EditorSettings.getStyleAlign(activity) == 2 ? Color.GREEN : 0xFF808080;
            holder.icon.getDrawable().setTint(color);
            holder.title.setText(R.string.text_format_align_center);
            holder.title.setTextColor(color);
            holder.itemView.setOnClickListener(this::onAlignCenterClicked);
        }
    }

    @Override
    public int getItemCount() {
        // One row per icon, so the list is always six rows long unless styleIcons changes.
        return styleIcons.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);
        // The cast holds because onCreateViewHolder creates TextStyleViewHolder for every row.
        bindStyle((TextStyleViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows use the row_text_style layout, whose style_image and style_title views the holder
        // looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text_style, parent, false);
        return new TextStyleViewHolder(view);
    }
}
