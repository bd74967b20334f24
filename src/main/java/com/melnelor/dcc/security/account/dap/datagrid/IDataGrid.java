/*
 * Generic holder for a total count and a list of rows, with overloads that render it as a JSON
 * string.
 */
package com.melnelor.dcc.security.account.dap.datagrid;

import java.util.List;

/**
 * 表格数据：总数与行
 */
public interface IDataGrid<T> {

	int getTotal();

	void setTotal(int value);

	List<T> getRows();

	void setRows(List<T> value);

	String toJsonString();

	/**
	 * The boolean flags are passed through to the implementation; their effect on the JSON is
	 * defined there.
	 */
	String toJsonString(boolean ignoreAnnotation);

	String toJsonString(boolean ignoreAnnotation, boolean ignoreNull);
}
