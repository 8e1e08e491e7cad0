/*
 * Shows action buttons in a RecyclerView, one row per ButtonType in the current list. setButtons
 * swaps in a new list and redraws every row. Each row is inflated from bottom_button_layout, given
 * the icon and label for its type, and tinted with the stored bottom-button text color. Tapping a
 * row hands its ButtonType to the ButtonClickListener given at construction.
 */
package com.cyvelor.savedimages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BottomButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Starts empty; setButtons stores the caller's list itself rather than a copy.
     */
    List<SavedFilesConstants.ButtonType> buttons;
    ButtonClickListener listener;

    public interface ButtonClickListener
    {
        public void onButtonSelected(SavedFilesConstants.ButtonType buttonType);
    }

    public BottomButtonAdapter(Context context, ButtonClickListener listener)
    {
        this.context = context;
        buttons = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Clicks are dropped when no listener was given, and the view argument is not used.
     */
    private void onButtonClick(SavedFilesConstants.ButtonType buttonType, View view)
    {
        if (listener != null)
            listener.onButtonSelected(buttonType);
    }

    @Override
    public int getItemCount()
    {
        return buttons.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position)
    {
        ButtonViewHolder buttonViewHolder = (ButtonViewHolder)viewHolder;
        SavedFilesConstants.ButtonType buttonType = buttons.get(position);
        bindButton(buttonViewHolder, buttonType);
        // The listener is set on every bind, so a recycled row reports the type it shows now
        // rather than the one it showed before.
        buttonViewHolder.itemView.setOnClickListener(view -> {
            onButtonClick(buttonType, view);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ButtonViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_button_layout, parent, false));
    }

    void bindButton(ButtonViewHolder viewHolder, SavedFilesConstants.ButtonType button)
    {
        int iconId, titleId;
        // BUTTON_NONE and any other type without a case fall to the default branch and are drawn
        // as the share button.
        switch (button)
        {
            case BUTTON_SHARE:
                iconId = R.drawable.ic_share;
                titleId = R.string.main_button_send;
                break;
            case BUTTON_DELETE:
                iconId = R.drawable.ic_delete;
                titleId = R.string.main_button_delete;
                break;
            case BUTTON_EDIT:
                iconId = R.drawable.ic_edit;
                titleId = R.string.main_button_edit;
                break;
            case BUTTON_OPEN:
                iconId = R.drawable.ic_open;
                titleId = R.string.main_button_open;
                break;
            case BUTTON_CUT:
                iconId = R.drawable.ic_cut;
                titleId = R.string.main_button_cut;
                break;
            default:
                iconId = R.drawable.ic_share;
                titleId = R.string.main_button_send;
                break;
        }
        viewHolder.icon.setImageResource(iconId);
        // If getting or tinting the drawable throws, the icon keeps its own colors while the label
        // below is still colored.
        try
        {
            viewHolder.icon.getDrawable().setTint(AppPreferences.getBottomButtonTextColor(context));
        }
        catch (Exception e)
        {
        }
        viewHolder.title.setText(titleId);
        viewHolder.title.setTextColor(AppPreferences.getBottomButtonTextColor(context));
    }

    public void setButtons(List<SavedFilesConstants.ButtonType> buttons)
    {
        // A null list is ignored, and the current buttons stay shown.
        if (buttons == null)
            return;
        this.buttons = buttons;
        notifyDataSetChanged();
    }

    static class ButtonViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatImageView icon;
        TextView title;
        ButtonViewHolder(View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.gallery_button_icon);
            title = itemView.findViewById(R.id.gallery_button_title);
        }
    }
}
