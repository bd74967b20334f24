// Stand-in, written from the project's callers, for the maker's framework class CollectionUtil.
package com.melnelor.bdf.util.base;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class CollectionUtil {

	private CollectionUtil() {
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> c) {
		return !isEmpty(c);
	}

	/** "1,2,3" as [1, 2, 3]; blank parts are skipped, blank input gives an empty list, null gives null. */
	public static List<Integer> string2IntegerList(String csv) {
		return csv == null ? null : Arrays.asList(ArrayUtil.string2IntegerArray(csv));
	}
}
