/*
 * RecyclerView adapter for a row of bottom action buttons, each an icon and a label chosen from a
 * BottomButtonTypes value. The owner supplies the buttons through updateBottomButtons and learns
 * of taps through Callback, which receives the type of the tapped row. There is a single view
 * type, so every row is inflated from the same layout and filled by bindHolder.
 */
package com.cyvelor.screenshot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BottomButtonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<BottomButtonTypes> data;
    Callback callback;

    public enum BottomButtonTypes {
        BUTTON_NONE,
        BUTTON_SHARE,
        BUTTON_DELETE,
        BUTTON_EDIT,
        BUTTON_EXPORT;
    }

    public interface Callback{
        void mainButtonClicked(BottomButtonTypes buttonType);
    }

    static class BottomButtonViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        TextView title;

        BottomButtonViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gallery_button_icon);
            title = itemView.findViewById(R.id.gallery_button_title);
        }
    }


    public BottomButtonsAdapter(Context context, Callback callback) {
        this.context = context;
        data = new ArrayList<>();
        this.callback = callback;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the given list itself is stored,
     * not a copy, and a full refresh is requested, so later changes the caller makes to that list
     * appear on the next bind.
     */
    public void updateBottomButtons(List<BottomButtonTypes> newData) {
        if (newData != null) {
            data = newData;
            notifyDataSetChanged();
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BottomButtonViewHolder bottomButton = (BottomButtonViewHolder) holder;
        BottomButtonTypes button = data.get(position);
        bindHolder(bottomButton, button);
        // The listener captures the type bound at this position, so a tap reports that type. When
        // callback is null, taps do nothing.
        holder.itemView.setOnClickListener(view -> {
            if (callback != null) {
                callback.mainButtonClicked(button);
            }
        });
    }

    void bindHolder(BottomButtonViewHolder holder, BottomButtonTypes buttonType) {
        int icon;
        int title;
        switch (buttonType) {
            case BUTTON_SHARE:
            // BUTTON_NONE and any other value without its own case fall into default and render as
            // the share button.
            default:
                icon = R.drawable.ic_share;
                title = R.string.common_share;
                break;

            case BUTTON_DELETE:
                icon = R.drawable.ic_delete;
                title = R.string.button_delete;
                break;

                case BUTTON_EDIT:
                    icon = R.drawable.ic_edit;
                    title = R.string.bottom_button_edit;
                    break;

            case BUTTON_EXPORT:
                icon = R.drawable.ic_save;
                title = R.string.bottom_button_export;
                break;
        }

        // The icon is loaded through Glide from its drawable resource id, while the label is set
        // directly from its string resource.
        Glide.with(context).load(icon).into(holder.imageView);
        holder.title.setText(title);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BottomButtonViewHolder(
                LayoutInflater.from(context).inflate(R.layout.row_bottom_button, parent, false));
    }
}
