package com.zallador.fresno.base.gui.tc.custom;

import java.util.Locale;

/**
 * Provides helper functions to all editors.
 */
public class TCEditorHelper {
	
	private static Locale[] locales = null;

	/**
	 * performs a quicksort algorithm.
	 * see Algorithms in C, Quicksort, by Sedgewick
	 */
	public static void qsort(TCComparator[] data, int l, int r){
		if (r <= l) return;
		int i = partition(data, l, r);
		qsort(data,l, i - 1);
		qsort(data, i + 1, r);
	}
	
	private static int partition(TCComparator[] data, int l, int r) {
		int i = l-1;
		int j = r;
		// The last element is the pivot; j != l stops the left scan at the range start.
		TCComparator v = data[r];
		for(;;){
			while(data[++i].compare(v) < 0);
			while( (v.compare(data[--j]) < 0) && (j != l));
			if(i >= j) break;
			exch(data, i, j);
		}
		exch(data, i, r);
		return i;
	}

		
	private static void exch(Object[] data, int ndx1, int ndx2){
		Object tmp = data[ndx1];
		data[ndx1] = data[ndx2];
		data[ndx2] = tmp;
	}
	
	/**
	 * retrieve the locales array
	 * expensive operation so cache it for later
	 */
	public static Locale[] getAvailableLocales(){
		if (locales == null){
			buildLocales();
		}
		return locales;
	}
	
	/**
	 * Rechecks under the class lock so concurrent first calls fill the cache once.
	 */
	private synchronized static void buildLocales(){
		if (locales != null){
			return;
		}
		locales = Locale.getAvailableLocales();
	}
}
