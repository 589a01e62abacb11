package com.belnonex.iflow.model.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class StringOps {

	/**
	 * Take a String[] and resolve it to a single String of names which are comma 
	 * delimited. In this representation there will be no duplicates
	 */
	public static String makeUnique(String[] nameArray) {
		// A null array gives an empty string.
		if (nameArray == null) {
			return "";
		}

		// TreeSet sorts and drops duplicates, so {"b","a","b"} gives "a,b". A null element makes
		// TreeSet throw NullPointerException.
		Set set = new TreeSet(Arrays.asList(nameArray));

		boolean notFirst = false;
		StringBuffer result = new StringBuffer();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			if (notFirst) {
				result.append(",");
			}
			else {
				notFirst = true;
			}
			result.append(iterator.next());
		}
		return result.toString();
	}

	/**
	 * Take a comma delimited string and convert it to array of Strings
	 */
	public static String[] toArray(String nameList) {
		// split would return one empty string here, so an empty array is returned instead.
		if (nameList == null || nameList.length() == 0) {
			return(new String[0]);
		}
		return(nameList.split(","));
	}


}
