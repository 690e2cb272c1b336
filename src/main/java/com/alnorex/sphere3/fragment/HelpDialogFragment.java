/*
 * Shows help as a full-screen dialog of three tabbed pages with Previous, Next and Done buttons.
 * The tab strip and the view pager are kept in step both ways: a swipe selects the matching tab,
 * and a tab tap moves the pager. On each page change, tabSelected decides which navigation buttons
 * show. Previous and Next move the pager one page, while Done and the close button dismiss the
 * dialog.
 */
package com.alnorex.sphere3.fragment;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.adapter.HelpViewPagerAdapter;
import com.alnorex.sphere3.widget.CustomViewpager;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

public class HelpDialogFragment extends DialogFragment implements View.OnClickListener {
    private TabLayout mTabLayout;
    private CustomViewpager mViewPager;
    private Button mPrevious, mNext, mDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_help_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Objects.requireNonNull(getDialog().getWindow()).setGravity(Gravity.FILL_HORIZONTAL);
        getDialog().getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light);
        getReferences(view);
    }

    private void getReferences(View view) {
        Button dialogClose = view.findViewById(R.id.btn_close_dialog);
        mTabLayout = view.findViewById(R.id.layout_tabs);
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.connecting_help)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.navigation_help)));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.splitscreen_help)));
        mViewPager = view.findViewById(R.id.tab_container);
        mPrevious = view.findViewById(R.id.btn_dialog_previous);
        mNext = view.findViewById(R.id.btn_dialog_next);
        mDone = view.findViewById(R.id.btn_dialog_done);
        dialogClose.setOnClickListener(this);
        mPrevious.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mDone.setOnClickListener(this);
        // The adapter is given the tab count, so there is one page per tab, three here.
        HelpViewPagerAdapter mViewPagerAdapter = new HelpViewPagerAdapter(getChildFragmentManager(), mTabLayout.getTabCount());
        mViewPager.setAdapter(mViewPagerAdapter);

        // Moves the tab selection when the user swipes between pages.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager to the tapped tab, which in turn fires onPageSelected below and
                // updates the buttons.
                mViewPager.setCurrentItem(mTabLayout.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Fires on every page change, whether from a swipe, a tab tap or the Previous and Next
        // buttons, to update the navigation buttons.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Hides Previous on the first page and swaps Next for Done on the last. With three tabs,
     * position 0 shows only Next, position 1 shows Previous and Next, and position 2 shows
     * Previous and Done.
     */
    private void tabSelected(int position) {
        if (position == 0) {
            mPrevious.setVisibility(View.GONE);
        } else {
            mPrevious.setVisibility(View.VISIBLE);
        }
        if (position == mTabLayout.getTabCount() - 1) {
            mNext.setVisibility(View.GONE);
            mDone.setVisibility(View.VISIBLE);
        } else {
            mNext.setVisibility(View.VISIBLE);
            mDone.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close_dialog:
                getDialog().dismiss();
                break;
            case R.id.btn_dialog_previous:
                // Steps back one page; since Previous is hidden on the first page, it can only be
                // tapped from page 1 onward.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.btn_dialog_next:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.btn_dialog_done:
                getDialog().dismiss();
                break;
        }
    }
}
