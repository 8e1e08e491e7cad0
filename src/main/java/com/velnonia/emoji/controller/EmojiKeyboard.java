/*
 * Inflates the emoji keyboard layout into a given container and connects its ViewPager of emoji
 * pages to a SmartTabLayout strip of six icon tabs. setupEmojiPager builds the pager adapter and
 * passes it the selection listener given to the constructor. It also installs a tab provider that
 * inflates one icon per page and keeps it in tabIcons. A page-change listener later swaps those
 * stored icons between normal and activated images as pages scroll. The constructor must run
 * first, because setupEmojiPager looks up the pager and the tabs inside the inflated view.
 */
package com.velnonia.emoji.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnonia.emoji.R;
import com.velnonia.emoji.adapter.EmojiPagerAdapter;
import com.velnonia.emoji.model.OnEmojiSelectedListener;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class EmojiKeyboard {
    private static final String TAG = "EmojiKeyboard";
    /**
     * Handed unchanged to the pager adapter in setupEmojiPager; this class never calls it itself.
     */
    OnEmojiSelectedListener listener;
    private View view;
    private FragmentActivity activity;

    /**
     * One slot per tab position 0 to 5, filled by the tab provider; the scroll listener reads
     * these slots, so they must be filled before any page scrolls.
     */
    private ImageView[] tabIcons = new ImageView[6];
    private ImageView recentIcon;

    public EmojiKeyboard(FragmentActivity activity, ViewGroup viewGroup, OnEmojiSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
        // With a non-null viewGroup the layout is attached to it and the returned view is
        // viewGroup itself, so view then stands for the whole container.
        this.view = LayoutInflater.from(activity).inflate(R.layout.rsc_emoji_keyboard, viewGroup);
    }

    public View getView() {
        return this.view;
    }

    /**
     * startPosition is the page shown first; ViewPager clamps it to the adapter's page range.
     */
    public void setupEmojiPager(FragmentManager fgManager, int startPosition) {
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(fgManager);
        adapter.setEmojiListener(listener);
        ViewPager pager = this.view.findViewById(R.id.emoji_viewpager);
        pager.setAdapter(adapter);
        pager.setCurrentItem(startPosition);

        SmartTabLayout indicator = this.view.findViewById(R.id.emoji_tabs);

        // Final so the anonymous tab provider below can use it.
        final LayoutInflater inflater = LayoutInflater.from(this.activity);

        indicator.setCustomTabView(new SmartTabLayout.TabProvider() {

            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                ImageView iconImageView = (ImageView) inflater
                        .inflate(R.layout.rsc_emoji_tab_icon_view, container, false);

                switch(position) {
                    case 0:
                        tabIcons[0] = iconImageView;
                        iconImageView.setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        break;
                    case 1:
                        tabIcons[1] = iconImageView;
                        iconImageView.setImageResource(R.drawable.ic_emoji_people_light_normal);
                        break;
                    case 2:
                        tabIcons[2] = iconImageView;
                        iconImageView.setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        break;
                    case 3:
                        tabIcons[3] = iconImageView;
                        iconImageView.setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        break;
                    case 4:
                        tabIcons[4] = iconImageView;
                        iconImageView.setImageResource(R.drawable.ic_emoji_places_light_normal);
                        break;
                    case 5:
                        tabIcons[5] = iconImageView;
                        iconImageView.setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                }

                return iconImageView;
            }
        });

        // Set on the tab strip rather than on the pager, because the strip becomes the pager's
        // listener in setViewPager and forwards page events to this one.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // ViewPager reports position as the page at the left edge while dragging, so the
            // activated icon follows that page: dragging from page 2 back towards page 1 lights
            // page 1 as soon as the drag starts, while dragging towards page 3 keeps page 2 lit
            // until page 3 is reached.
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Every case resets all six icons, not just the neighbours, so no earlier
                // activated icon is left behind, whatever jump the pager makes.
                switch(position) {
                    case 0:
                        tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_activated);
                        tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    case 1:
                        tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_activated);
                        tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    case 2:
                        tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_activated);
                        tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    case 3:
                        tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_activated);
                        tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    case 4:
                        tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_activated);
                        tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    case 5:
                        tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_activated);
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });


        // setViewPager creates the tabs through the provider above, which fills tabIcons, so the
        // provider has to be installed before this call.
        indicator.setViewPager(pager);
    }

}
