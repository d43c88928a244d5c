/*
 * Sorts a list in place and returns that same list: day strings in natural String order and day
 * indexes from smallest to largest. Names therefore sort alphabetically, so Monday lands after
 * Friday, not in week order.
 */
package com.oblera.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Sort {

	public static ArrayList<String> sortDays(ArrayList<String> daysList) {
		Collections.sort(daysList, new Comparator<String>() {
			public int compare(String obj1, String obj2) {
				// Any comparison that involves a null entry returns 0, so nulls are treated as
				// equal to every value instead of throwing.
				if (obj1 != null && obj2 != null) {
					return obj1.compareTo(obj2);
				}
				return 0;
			}
		});
		return daysList;
	}

	public static ArrayList<Integer> sortDayIndexes(ArrayList<Integer> daysList) {
		Collections.sort(daysList, new Comparator<Integer>() {
			public int compare(Integer obj1, Integer obj2) {
				if (obj1 != null && obj2 != null) {
					if (obj1 > obj2)
						return 1;
					return -1;
				}
				return 0;
			}
		});
		return daysList;
	}
}
