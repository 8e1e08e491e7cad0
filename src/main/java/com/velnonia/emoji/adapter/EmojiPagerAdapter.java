/*
 * Builds the emoji keyboard's pages for a view pager. Position 0 becomes a RecentPage that reads
 * the shared RecentEmojis store, and every other position becomes a CategoryPage whose number
 * travels in its argument bundle. Each new page gets the current selection listener and also gets
 * this adapter as its recents listener, which is how onRecentsChanged reaches the recent page.
 * getItem copies the listener when it creates a page, so setEmojiListener should be called before
 * any pages are built.
 */
package com.velnonia.emoji.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velnonia.emoji.R;
import com.velnonia.emoji.controller.FragmentEmoji;
import com.velnonia.emoji.controller.RecentEmojis;
import com.velnonia.emoji.model.EmojiData;
import com.velnonia.emoji.model.OnEmojiSelectedListener;

/**
 * The keyboard's six pages: 0 recent, 1 people, 2 nature, 3 objects, 4 places, 5 symbols. A pick
 * on any page refreshes the recent page.
 */
public class EmojiPagerAdapter extends FragmentStatePagerAdapter implements FragmentEmoji.OnRecentsChangedListener {
    private static final String ARG_PAGE = "page";
    private OnEmojiSelectedListener listener;
    /**
     * Holds only the recent page created most recently, and getItem replaces it whenever position
     * 0 is rebuilt. It stays null until then, which is why onRecentsChanged checks it.
     */
    private RecentPage recentPage;

    public EmojiPagerAdapter(FragmentManager fm) {
        // With this behavior, only the page on screen is moved to the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setEmojiListener(OnEmojiSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Fixed at six. Each position from 1 up is passed to EmojiData.forPage, so this count and
        // that mapping must change together.
        return 6;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentEmoji page;
        if (position == 0) {
            page = recentPage = new RecentPage();
        } else {
            page = new CategoryPage();
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, position);
            page.setArguments(args);
        }
        page.setEmojiListener(listener);
        page.setRecentsListener(this);
        return page;
    }

    @Override
    public void onRecentsChanged() {
        if (recentPage != null) {
            recentPage.refresh();
        }
    }

    /** A page of one category's emoji. */
    public static class CategoryPage extends FragmentEmoji {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GridView grid = (GridView) inflater.inflate(R.layout.rsc_emoji_grid, container, false);
            // The page number is read from the argument bundle rather than a field, so it survives
            // when the fragment is recreated from saved state.
            grid.setAdapter(new EmojiAdapter(inflater.getContext(), EmojiData.forPage(requireArguments().getInt(ARG_PAGE))));
            grid.setOnItemClickListener(this);
            rootView = grid;
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    /** The recently used emoji, most recent first. */
    public static class RecentPage extends FragmentEmoji {
        private EmojiAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GridView grid = (GridView) inflater.inflate(R.layout.rsc_emoji_grid, container, false);
            // Sets up the shared recents store with the application context before getInstance is
            // read.
            RecentEmojis.init(inflater.getContext().getApplicationContext());
            adapter = new EmojiAdapter(inflater.getContext(), RecentEmojis.getInstance().getRecents());
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);
            rootView = grid;
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        /**
         * Asks the grid to redraw from its adapter. It does nothing before onCreateView has
         * created the adapter.
         */
        void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
