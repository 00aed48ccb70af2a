/*
 * Pager adapter over a growing list of AdsParallaxFragment pages. Adding a page gives the fragment
 * this adapter, refreshes the pager and scrolls to the new last page.
 */
package com.briletro.citro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.briletro.citro.AdsParallaxFragment;

import java.util.ArrayList;

public class FragmentTabsAdapter extends FragmentStatePagerAdapter {
    private ArrayList<AdsParallaxFragment> fragments;
    private ViewPager viewPager;


    public FragmentTabsAdapter(FragmentManager fm) {
        super(fm);
        this.fragments = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * setViewPager must be called first, because this method moves the stored pager. For example,
     * the third page added becomes item 2.
     */
    public void addFragment(AdsParallaxFragment fragment) {
        fragment.setAdapter(this);
        fragments.add(fragment);

        notifyDataSetChanged();
        // Jump to the newly added page
        viewPager.setCurrentItem(getCount() - 1, true);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on each notifyDataSetChanged.
        return POSITION_NONE;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

}
