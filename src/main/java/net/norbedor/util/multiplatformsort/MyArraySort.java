package net.norbedor.util.multiplatformsort;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Platform independent array sorting with a {@link MyComparator}. The sort is stable.
 */
public class MyArraySort {

	private MyArraySort() {
	}

	public static void sort(Object[] array, final MyComparator comparator) {
		Arrays.sort(array, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return comparator.compare(o1, o2);
			}
		});
	}
}
