package net.norbedor.util.multiplatformsort;

/**
 * Platform independent version of {@link java.util.Comparator}. It can only compare elements of one type, homogeneity is up to the programmer.
 */
public interface MyComparator {

	/**
	 * Compares its two arguments for order. Returns a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second. 
	 * @param o1 the first object to be compared.
	 * @param o2 the second object to be compared.
	 * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
	 */
	int compare(Object o1, Object o2);
}
