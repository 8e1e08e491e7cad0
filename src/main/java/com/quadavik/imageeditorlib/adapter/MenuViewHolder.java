/*
 * Holds the icon and title views of one menu row, looked up once when the holder is created so
 * binding can set them directly.
 */
package com.quadavik.imageeditorlib.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadavik.imageeditorlib.R;

public class MenuViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView title;

    MenuViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.menu_icon);
        title = itemView.findViewById(R.id.menu_title);
    }

}
