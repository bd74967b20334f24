/*
 * Turns 1-based page numbers from callers into Spring Data's 0-based PageRequest.
 */
package com.melnelor.dcc.security.util;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

public class PageUtil {

	/**
	 * 由从 1 开始的页码得到分页对象；页码为空或小于 1 时取第一页，页面大小为空或小于 1 时一页取全部
	 */
	public static Pageable getPageable(Integer pageIndex, Integer pageSize) {
		// For example, pageIndex 3 gives index 2, while null or 0 gives 0.
		int index = pageIndex == null || pageIndex < 1 ? 0 : pageIndex - 1;
		// Integer.MAX_VALUE stands for "all rows" in a single page.
		int size = pageSize == null || pageSize < 1 ? Integer.MAX_VALUE : pageSize;
		return PageRequest.of(index, size);
	}
}
