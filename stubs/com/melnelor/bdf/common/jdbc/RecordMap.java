// Stand-in, written from the project's callers, for the maker's framework class RecordMap.
package com.melnelor.bdf.common.jdbc;

import java.util.LinkedHashMap;

/** Records by key. */
public class RecordMap extends LinkedHashMap<String, FieldMap> {

	public RecordMap() {
	}

	public RecordMap(int initialCapacity) {
		super(initialCapacity);
	}
}
