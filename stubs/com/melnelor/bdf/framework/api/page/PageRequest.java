// 替身（stand-in）：厂商框架 bdf 的 PageRequest，按本项目的调用方编写。
package com.melnelor.bdf.framework.api.page;

import org.springframework.data.domain.Sort;

public class PageRequest extends org.springframework.data.domain.PageRequest {

	private static final long serialVersionUID = 1L;

	public PageRequest(int page, int size) {
		this(page, size, Sort.unsorted());
	}

	public PageRequest(int page, int size, Sort sort) {
		super(page, size, sort);
	}
}
