/*
 * Supplies fragments to a ViewPager by title: getItem takes the title at an index and returns the
 * fragment mapped to that title, and getPageTitle returns the title itself. The page count comes
 * from the map's size while lookups go through the title list, so both must line up.
 */
package com.selrotia.pet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Map;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fm;

    private List<String> titles;

    private Map<String, Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, List<String> titles, Map<String, Fragment> fragments) {
        super(fm);
        this.fm = fm;
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(titles.get(index));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged makes the pager
        // rebuild all pages instead of keeping them in place.
        return POSITION_NONE;
    }
}
