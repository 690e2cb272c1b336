/*
 * Feeds a ViewPager with help pages. FragmentStatePagerAdapter asks getItem for a page by
 * position, and each page is a new HelpPageFragment whose argument bundle carries the string
 * resource id it shows. Passing the id through arguments lets the framework recreate the fragment
 * with the same text.
 */
package com.alnorex.sphere3.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alnorex.sphere3.R;

/**
 * Builds the help pages by position: 0 connecting, 1 navigation, 2 split screen. numTabs from the
 * caller sets how many pages exist.
 */
public class HelpViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * getItem indexes this by position, so numTabs must not exceed its three entries.
     */
    private static final int[] HELP_TEXTS = {R.string.connecting_help, R.string.navigation_help, R.string.splitscreen_help};

    private int numTabs;

    public HelpViewPagerAdapter(FragmentManager fragmentManager, int nums) {
        super(fragmentManager);
        this.numTabs = nums;
    }

    @Override
    public Fragment getItem(int position) {
        HelpPageFragment page = new HelpPageFragment();
        Bundle args = new Bundle();
        args.putInt(HelpPageFragment.ARG_TEXT, HELP_TEXTS[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return numTabs;
    }

    /**
     * One help page: the text of its tab.
     */
    public static class HelpPageFragment extends Fragment {
        static final String ARG_TEXT = "help_text";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            // getInt returns the resource id, and setText(int) resolves it to the string.
            text.setText(getArguments().getInt(ARG_TEXT));
            return text;
        }
    }
}
