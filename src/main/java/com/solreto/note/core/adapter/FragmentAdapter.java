/*
 * Supplies a ViewPager with fragments from a list given by the caller and titles from an optional
 * parallel array. It also remembers the page object the pager last marked as primary, so other
 * code can read the current page.
 */
package com.solreto.note.core.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

    public List fragments;

    public Object primaryItem;
    public String[] pageTitles;


    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (pageTitles != null) {
            return pageTitles[position];
        }
        return "";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The object is recorded before the call to super, so primaryItem reflects the current
        // page whenever the pager changes it.
        primaryItem = object;
        super.setPrimaryItem(container, position, object);
    }
}
