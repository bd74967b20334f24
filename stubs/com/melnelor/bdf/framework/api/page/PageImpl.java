// 替身（stand-in）：厂商框架 bdf 的 PageImpl，按本项目的调用方编写。
package com.melnelor.bdf.framework.api.page;

import java.util.List;

import org.springframework.data.domain.Pageable;

public class PageImpl<T> extends org.springframework.data.domain.PageImpl<T> {

	private static final long serialVersionUID = 1L;

	public PageImpl(List<T> content, Pageable pageable, long total) {
		super(content, pageable, total);
	}

	public PageImpl(List<T> content) {
		super(content);
	}
}
