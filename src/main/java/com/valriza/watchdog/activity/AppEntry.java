package com.valriza.watchdog.activity;

import android.graphics.drawable.Drawable;

/**
 * One row of a MultiTypeListAdapter list. type (0 to 4) picks the row layout:
 * 0 checkbox, 1 two lines, 2 icon and checkbox, 3 single line, 4 icon by resource id.
 * A null summary or icon, or an iconRes of 0, hides that part of the row.
 */
class AppEntry {
	int type;
	String title;
	String summary;
	boolean checked;
	boolean enabled;
	Drawable icon;
	int iconRes;

	AppEntry(int type, String title, boolean enabled) {
		this.type = type;
		this.title = title;
		this.enabled = enabled;
	}

	AppEntry(int type, String title, String summary, boolean enabled) {
		this(type, title, enabled);
		this.summary = summary;
	}

	AppEntry(int type, String title, String summary, boolean checked, boolean enabled) {
		this(type, title, summary, enabled);
		this.checked = checked;
	}

	AppEntry(int type, int iconRes, String title, String summary, boolean enabled) {
		this(type, title, summary, enabled);
		this.iconRes = iconRes;
	}

	AppEntry(int type, Drawable icon, String title, String summary, boolean checked, boolean enabled) {
		this(type, title, summary, checked, enabled);
		this.icon = icon;
	}
}
