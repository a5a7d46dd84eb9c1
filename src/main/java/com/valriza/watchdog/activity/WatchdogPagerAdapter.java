/*
 * Keeps an action-bar tab strip and a ViewPager in step and supplies the pager's fragments. addTab
 * stores a TabInfo, sets it as the tab's tag and adds the tab. Selecting a tab moves the pager to
 * that tab's index. Swiping the pager asks the activity to highlight the matching tab and closes
 * any context menu. The order of the tabs list is both the page order and the tab order.
 */
package com.valriza.watchdog.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;

public class WatchdogPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
		ActionBar.TabListener {
	final WatchdogFragmentActivity activity;

	private final Context context;
	private final ActionBar actionBar;
	private final ViewPager viewPager;
	private final ArrayList<TabInfo> tabs = new ArrayList<>();

	public WatchdogPagerAdapter(WatchdogFragmentActivity ac, FragmentActivity ma, ViewPager pager) {
		// The constructor casts ma to SherlockFragmentActivity to get the action bar, and then
		// sets itself on the pager as both adapter and page listener.
		super(ma.getSupportFragmentManager());
		activity = ac;
		context = ma;
		actionBar = ((SherlockFragmentActivity) ma).getSupportActionBar();
		viewPager = pager;
		viewPager.setAdapter(this);
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		Log.e("WatchdogActivity", "onTabSelected");
		Object tag = tab.getTag();
		// The tag is compared by identity with each stored TabInfo, so a tab not added through
		// addTab does not move the pager.
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i) == tag) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, android.support.v4.app.FragmentTransaction ft) {
	}

	public void addTab(Tab tab, Class<?> clazz, Bundle args) {
		TabInfo info = new TabInfo(this, clazz, args);
		tab.setTag(info);
		tab.setTabListener(this);
		tabs.add(info);
		actionBar.addTab(tab);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each call creates a new fragment from the stored class name and arguments.
		TabInfo info = tabs.get(position);
		return Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Log.e("WatchdogActivity", "onPageSelected");
		activity.highlightTab(position);
		((Activity) context).closeContextMenu();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
