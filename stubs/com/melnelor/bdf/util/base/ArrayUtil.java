// Stand-in, written from the project's callers, for the maker's framework class ArrayUtil.
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public final class ArrayUtil {

	private ArrayUtil() {
	}

	public static boolean isEmpty(Object[] array) {
		return ArrayUtils.isEmpty(array);
	}

	public static boolean isEmpty(int[] array) {
		return ArrayUtils.isEmpty(array);
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean notEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	/** a then b, in order; null counts as empty. */
	public static String[] merge(String[] a, String[] b) {
		String[] merged = ArrayUtils.addAll(a, b);
		return merged == null ? new String[0] : merged;
	}

	/** The array without repeats, first occurrences kept in order; null gives an empty array. */
	public static String[] distinct(String[] array) {
		return array == null ? new String[0] : new LinkedHashSet<>(Arrays.asList(array)).toArray(new String[0]);
	}

	public static String[] append(String[] array, String element) {
		return merge(array, new String[] {element});
	}

	/** Removes every occurrence of element from the list, and returns the list. */
	public static <T> List<T> remove(List<T> list, T element) {
		if (list != null) {
			list.removeIf(e -> Objects.equals(e, element));
		}
		return list;
	}

	/** "1,2,3" as {1, 2, 3}; blank parts are skipped, blank input gives an empty array. */
	public static Integer[] string2IntegerArray(String csv) {
		if (StringUtils.isBlank(csv)) {
			return new Integer[0];
		}
		return Arrays.stream(csv.split(",")).map(String::trim).filter(StringUtils::isNotEmpty).map(Integer::valueOf).toArray(Integer[]::new);
	}
}
