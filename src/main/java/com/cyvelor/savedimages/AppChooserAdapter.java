/*
 * Shows a list of apps as rows, each with a label and an optional icon, and starts the matching
 * Intent when a row is tapped. The three lists are read at the same position, and the row count
 * comes from the intents list, so labels and icons need at least as many entries. A dialog passed
 * to setDialog is dismissed before the chosen activity starts.
 */
package com.cyvelor.savedimages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

class AppChooserAdapter extends RecyclerView.Adapter<AppChooserAdapter.AppViewHolder> {

    /**
     * Copied on construction, so later changes to the caller's list do not alter the rows; labels
     * and icons stay the same list objects that were passed in.
     */
    private List<Intent> intents;
    private List<String> labels;
    private List<Drawable> icons;
    private Context context;
    private MaterialDialog dialog;

    class AppViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private TextView titleView;
        private ImageView iconView;

        AppViewHolder(View iv) {
            super(iv);
            rowView = iv;
            titleView = iv.findViewById(R.id.firstline);
            iconView = iv.findViewById(R.id.icon);
        }

        private void launchIntent(int position, View view) {
            // The chooser dialog is closed first so it is not left on screen behind the started
            // activity.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            try {
                context.startActivity(intents.get(position));
            } catch (Exception e) {
                Toast.makeText(context, R.string.bluetooth_compatible_error, Toast.LENGTH_LONG).show();
            }
        }

        void bind(int position) {
            // A null icon leaves the ImageView as it is.
            if (icons.get(position) != null)
                iconView.setImageDrawable(icons.get(position));
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(labels.get(position));

            // The listener captures the position from this bind and is replaced on every bind.
            rowView.setOnClickListener(v -> launchIntent(position, v));
        }
    }

    AppChooserAdapter(Context context, List<Intent> intents, List<String> labels, List<Drawable> icons) {
        this.intents = new ArrayList<>(intents);
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_share, parent, false);
        return new AppViewHolder(view);
    }

    void setDialog(MaterialDialog d) {
        dialog = d;
    }

    @Override
    public int getItemCount() {
        return intents.size();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, final int position) {
        holder.bind(position);
    }
}
