/*
 * Per-tab record, set as the tab's tag, holding the fragment class and arguments the pager uses to
 * create that page.
 */
package com.valriza.watchdog.activity;

import android.os.Bundle;

final class TabInfo {
	final WatchdogPagerAdapter owner;

	final Class fragmentClass;
	final Bundle args;

	TabInfo(WatchdogPagerAdapter owner, Class fragmentClass, Bundle args) {
		this.owner = owner;
		this.fragmentClass = fragmentClass;
		this.args = args;
	}
}
