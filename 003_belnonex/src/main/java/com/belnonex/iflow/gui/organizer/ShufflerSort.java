/*
 * Sorts a leading part of a Vector in place through a subList view, so the entries after last keep
 * their positions. Each public method supplies a comparator on one ShufflerData field.
 */
package com.belnonex.iflow.gui.organizer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Sorts the entries 0 to last (inclusive) of an organizer list, in ascending order.
 */
public class ShufflerSort {

	private void sort(Vector data, int last, Comparator c) {
		// last + 1 because the subList end is exclusive; a last of -1 sorts nothing, and a last
		// past size - 1 throws IndexOutOfBoundsException.
		List part = data.subList(0, last + 1);
		Collections.sort(part, c);
	}

	public void sortByID(Vector data, int last) {
		sort(data, last, new Comparator() {
			public int compare(Object a, Object b) {
				return Long.compare(((ShufflerData) a).getId(), ((ShufflerData) b).getId());
			}
		});
	}

	public void sortByName(Vector data, int last) {
		sort(data, last, new Comparator() {
			public int compare(Object a, Object b) {
				// String.valueOf turns a null name into "null", so it sorts as that word instead
				// of throwing.
				return String.valueOf(((ShufflerData) a).getName()).compareToIgnoreCase(String.valueOf(((ShufflerData) b).getName()));
			}
		});
	}

	public void sortByPriority(Vector data, int last) {
		sort(data, last, new Comparator() {
			public int compare(Object a, Object b) {
				return Integer.compare(((ShufflerData) a).getPriority(), ((ShufflerData) b).getPriority());
			}
		});
	}

	public void sortByState(Vector data, int last) {
		sort(data, last, new Comparator() {
			public int compare(Object a, Object b) {
				return Integer.compare(((ShufflerData) a).getState(), ((ShufflerData) b).getState());
			}
		});
	}
}
