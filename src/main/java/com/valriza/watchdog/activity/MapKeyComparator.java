/*
 * Raw comparator that orders HashMap rows by the value stored under one key, which can be changed;
 * compare casts both arguments to maps and passes them to compareByKey.
 */
package com.valriza.watchdog.activity;

import java.util.Comparator;
import java.util.HashMap;

class MapKeyComparator implements Comparator {
	private String key;

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object o1, Object o2) {
		return compareByKey((HashMap<String, Comparable>) o1, (HashMap<String, Comparable>) o2);
	}

	public MapKeyComparator(String key) {
		this.key = key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Example: values 3 and 5 give a negative result; a row without the key returns 1 against a
	 * row holding 5, and two rows both without it give 0.
	 */
	public int compareByKey(HashMap<String, Comparable> map0, HashMap<String, Comparable> map1) {
		int ret = 0;

		Object value0 = map0.get(this.key);
		Object value1 = map1.get(this.key);

		// comparable values sort before missing or non-comparable ones
		if (isComparable(value0)) {
			if (isComparable(value1)) {
				ret = ((Comparable) value0).compareTo(value1);
			} else {
				ret = -1;
			}
		} else {
			if (isComparable(value1)) {
				ret = 1;
			}
		}

		return ret;
	}

	private boolean isComparable(Object value) {
		return value != null && value instanceof Comparable;
	}
}
