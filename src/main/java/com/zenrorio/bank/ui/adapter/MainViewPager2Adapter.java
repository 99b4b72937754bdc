/*
 * Serves a fixed, caller-supplied fragment list to a ViewPager2: the page count is the list size,
 * and each position returns the fragment at that index.
 */
package com.zenrorio.bank.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * MainActivity's pages: one page per fragment, in list order.
 */
public class MainViewPager2Adapter extends FragmentStateAdapter {

    private final List<Fragment> fragments;

    public MainViewPager2Adapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than a new fragment; a position outside the list
        // throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
