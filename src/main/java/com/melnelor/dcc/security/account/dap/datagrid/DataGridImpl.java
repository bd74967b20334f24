/*
 * Holds a total count and a list of rows, and turns them into a fastjson JSON object, with two
 * flags that choose the key case and the null handling.
 */
package com.melnelor.dcc.security.account.dap.datagrid;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IDataGrid接口实现
 */
public class DataGridImpl<T> implements IDataGrid<T> {
	private int total;
	private List<T> rows;

	@Override
	public int getTotal() {
		return this.total;
	}

	@Override
	public void setTotal(int value) {
		total = value;
	}

	@Override
	public List<T> getRows() {
		return this.rows;
	}

	@Override
	public void setRows(List<T> value) {
		rows = value;
	}

	@Override
	public String toJsonString() {
		// Both flags default to true, giving lowercase keys and no null values.
		return toJsonString(true, true);
	}

	@Override
	public String toJsonString(boolean ignoreAnnotation) {
		return toJsonString(ignoreAnnotation, true);
	}

	@Override
	public String toJsonString(boolean ignoreAnnotation, boolean ignoreNull) {
		Map<String, Object> valueMap = new HashMap<String, Object>();
		if (ignoreAnnotation) {
			valueMap.put("total", total);
			valueMap.put("rows", rows);
		} else {
			valueMap.put("Total", total);
			valueMap.put("Rows", rows);
		}
		// With ignoreNull true, fastjson's default drops null map entries, so null rows gives no
		// "rows" key. With ignoreNull false, the output keeps "rows":null.
		return ignoreNull ? JSON.toJSONString(valueMap) : JSON.toJSONString(valueMap, SerializerFeature.WriteMapNullValue);
	}
}
