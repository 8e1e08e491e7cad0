/*
 * Base fragment that turns a click on an emoji item into a selection event. It fills in the
 * display text and tells the selection listener. It then stamps the emoji with the current time,
 * moves it to the front of the shared recents list, and tells the recents listener.
 */
package com.velnonia.emoji.controller;

import util.TimeUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.velnonia.emoji.model.Emoji;
import com.velnonia.emoji.model.OnEmojiSelectedListener;

public class FragmentEmoji extends Fragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "FragmentEmoji";

	private OnEmojiSelectedListener emojiListener;
	private OnRecentsChangedListener recentsListener;
	
	protected View rootView;

	/**
	 * Static and taken from the RecentEmojis singleton in onCreateView, so every instance shares
	 * one recents list.
	 */
	protected static RecentEmojis recentEmojis;

	// This event fires before onCreate
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RecentEmojis.init(rootView.getContext());
        recentEmojis = RecentEmojis.getInstance();

        return rootView;
	}

	public void setEmojiListener(OnEmojiSelectedListener listener) {
		this.emojiListener = listener;
	}

    public void setRecentsListener(OnRecentsChangedListener listener) {
        this.recentsListener = listener;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Without a selection listener the click is ignored entirely, including the recents
		// update.
		if (this.emojiListener != null) {
			Emoji emoji = (Emoji) parent.getItemAtPosition(position);

				if (!TextUtils.isEmpty(emoji.getEmojiText())) {
					emoji.setDisplayText(emoji.getEmojiText());
				}

			this.emojiListener.onEmojiSelected(emoji);
			// The selection listener receives the emoji before its last-used time is stamped.
			emoji.setLastUsed(TimeUtils.currentTime());
			recentEmojis.addRecent(emoji);

			if (this.recentsListener != null) {
                this.recentsListener.onRecentsChanged();
            }
		}
	}


	public interface OnRecentsChangedListener {
        void onRecentsChanged();
    }
}
