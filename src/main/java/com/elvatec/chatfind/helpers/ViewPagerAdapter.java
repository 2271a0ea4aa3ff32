/*
 * Pages each tab title from the array, in array order, to the fragment stored under that title in
 * the map; a title with no entry yields a null page. Returning POSITION_NONE makes the pager
 * rebuild every page on notifyDataSetChanged.
 */
package com.elvatec.chatfind.helpers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvatec.chatfind.ui.fragments.TabFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> tabs;
    private Map<String, TabFragment> mFragments;

    public ViewPagerAdapter(FragmentManager fm, Map<String, TabFragment> fragments, String[] tabs) {
        super(fm);
        mFragments = fragments;
        this.tabs = Arrays.asList(tabs);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(tabs.get(position));
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
