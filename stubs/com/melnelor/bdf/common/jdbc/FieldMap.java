// Stand-in, written from the project's callers, for the maker's framework class FieldMap.
package com.melnelor.bdf.common.jdbc;

import java.util.LinkedHashMap;

/** One record: field name to value, plus a link to a parent record (kept out of equals, hashCode and toString). */
public class FieldMap extends LinkedHashMap<String, Object> {

	private transient FieldMap parent;

	public FieldMap getParent() {
		return parent;
	}

	public void setParent(FieldMap parent) {
		this.parent = parent;
	}
}
