/*
 * Ties a row of tab labels to a ViewPager. setViewPager installs an adapter over the given
 * fragments, rebuilds one equal-weight label per title, and registers a page listener that calls
 * updateTabSelection. That method restyles every label and scrolls the chosen one toward the
 * centre. The labels must exist before the first updateTabSelection call, since it works only on
 * the container's current children.
 */
package com.zenrorio.bank.ui.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

/**
 * A row of tab titles over a ViewPager, built in code. Tapping a title turns to its page, and the
 * current page's title is selected, blue and bold.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int COLOR_SELECTED = Color.parseColor("#1775FB");
    private static final int COLOR_UNSELECTED = Color.parseColor("#666666");

    private final LinearLayout tabsContainer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the visible width when the labels would be narrower, so the
        // weights share the full width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the fragments on the pager, one page per title, and builds a tab for each title.
     */
    public void setViewPager(ViewPager vp, String[] titles, FragmentActivity fa, ArrayList<Fragment> fragments) {
        // With this behavior only the current page's fragment is resumed; the others stay at most
        // started.
        vp.setAdapter(new FragmentPagerAdapter(fa.getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // The pager's page count comes from fragments while the labels come from titles,
                // so both need the same length.
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        tabsContainer.removeAllViews();
        int padding = SizeUtils.dp2px(12);
        for (int i = 0; i < titles.length; i++) {
            // Copied to a final local so each click lambda keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> vp.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }
        });
        // Applies the initial state, since the listener only reacts to later page changes.
        updateTabSelection(vp.getCurrentItem());
    }

    private void updateTabSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        View current = tabsContainer.getChildAt(position);
        if (current != null) {
            // Centres the tab: a 360 px wide view and a tab at left 400 with width 120 give 400 -
            // (360 - 120) / 2 = 280. A position with no label skips the scroll.
            smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
        }
    }
}
