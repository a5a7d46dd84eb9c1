/*
 * Orders AppEntry objects by title using the default-locale Collator, so names sort the way the
 * current locale expects rather than by raw character codes.
 */
package com.valriza.watchdog.activity;

import java.text.Collator;
import java.util.Comparator;

final class AppNameComparator implements Comparator {
	
	private final Collator collator = Collator.getInstance();


	@Override
	public int compare(Object a, Object b) {
		return compareNames( (AppEntry) a, (AppEntry) b );
	}

	public int compareNames( AppEntry a, AppEntry b ) {
		return collator.compare( a.title, b.title );
	}

}
