package net.norbedor.util.multiplatformsort;

import java.util.Arrays;

/**
 * Platform independent array sorting with a {@link MyComparator}. The sort is stable.
 */
public class MyArraySort {

	private MyArraySort() {
	}

	public static void sort(Object[] array, MyComparator comparator) {
		Arrays.sort(array, comparator::compare);
	}
}
