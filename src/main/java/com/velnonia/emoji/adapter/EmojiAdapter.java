/*
 * Displays Emoji items in an adapter-backed list or grid, one rsc_emoji_item row per item, writing
 * each item's emoji text into that row's text view.
 */
package com.velnonia.emoji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import com.velnonia.emoji.R;
import com.velnonia.emoji.model.Emoji;

import java.util.List;

public class EmojiAdapter extends ArrayAdapter<Emoji> {

    public EmojiAdapter(Context context, Emoji[] emoji) {
        super(context, R.layout.rsc_emoji_item, emoji);
    }

    public EmojiAdapter(Context context, List<Emoji> emoji) {
        super(context, R.layout.rsc_emoji_item, emoji);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder viewHolder;

        // A recycled row already carries its holder in its tag, so the emoji_icon lookup runs only
        // once per inflated row.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.rsc_emoji_item, null);
            convertView.setTag(new EmojiViewHolder(convertView));
        }

        // A null item leaves the row untouched, so a recycled row may still show the text it held
        // before.
        if (getItem(position) != null) {
            Emoji emoji = getItem(position);
            viewHolder = (EmojiViewHolder) convertView.getTag();
            viewHolder.text.setText(emoji.getEmojiText());
        }
        
        return convertView;
    }

    static class EmojiViewHolder {
        AppCompatTextView  text;

        public EmojiViewHolder(View v) {
            text = v.findViewById(R.id.emoji_icon);
        }
    }
}
