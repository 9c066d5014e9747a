package com.hihonor.detectrepair.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hihonor.uikit.hwsubtab.widget.HwSubTab;
import com.hihonor.uikit.hwsubtab.widget.HwSubTabListener;
import com.hihonor.uikit.phone.hwsubtab.widget.HwSubTabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 子页签与ViewPager联动的适配器: one fragment per sub tab, paged by the ViewPager. A tab tap
 * turns the pager to its page and a page turn selects its tab. The fragments are added to the
 * activity's FragmentManager under the tag "android:switcher:" + pager id + ":" + position, so
 * that after a re-creation they are found again by that tag.
 */
public class SubTabFragmentPagerAdapter extends PagerAdapter
        implements ViewPager.OnPageChangeListener, HwSubTabListener {
    private final FragmentManager mFragmentManager;

    private final ViewPager mViewPager;

    private final HwSubTabWidget mSubTabWidget;

    private final List<Fragment> mFragments = new ArrayList<>();

    private FragmentTransaction mCurTransaction;

    /**
     * Constructor; sets itself as the pager's adapter and page listener.
     *
     * @param activity the activity whose FragmentManager holds the fragments
     * @param viewPager the pager
     * @param subTabWidget the tab widget
     */
    public SubTabFragmentPagerAdapter(Activity activity, ViewPager viewPager, HwSubTabWidget subTabWidget) {
        mFragmentManager = activity.getFragmentManager();
        mViewPager = viewPager;
        mSubTabWidget = subTabWidget;
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Add a tab and its fragment as the next page.
     *
     * @param subTab the tab
     * @param fragment the fragment of its page
     * @param args the fragment's arguments, null to keep its own
     * @param isSelected whether the page is to be shown
     */
    public void addSubTab(HwSubTab subTab, Fragment fragment, Bundle args, boolean isSelected) {
        if (args != null) {
            fragment.setArguments(args);
        }
        subTab.setSubTabListener(this);
        mFragments.add(fragment);
        mSubTabWidget.addSubTab(subTab, isSelected);
        notifyDataSetChanged();
        if (isSelected) {
            mViewPager.setCurrentItem(mFragments.size() - 1, false);
        }
    }

    /**
     * The fragment of a page.
     *
     * @param position the page
     * @return the fragment
     */
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void onSubTabSelected(HwSubTab subTab) {
        mViewPager.setCurrentItem(subTab.getPosition());
    }

    @Override
    public void onPageSelected(int position) {
        mSubTabWidget.setSubTabSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
