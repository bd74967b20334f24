// 替身（stand-in）：厂商框架 bdf 的 GenericDao，按本项目的调用方编写。
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;

/**
 * 直接执行 JPQL 与原生 SQL 的通用查询，参数为 ?1..?n 序号参数。
 */
@SuppressWarnings("rawtypes")
public interface GenericDao {

	List query(Class<?> resultClass, String hql, Object... params);

	/** pageIndex 从 0 开始 */
	Page query(int pageIndex, int pageSize, Class<?> resultClass, String hql, Object... params);

	List sqlQuery(Class<?> resultClass, String sql, Map<String, Object> params);

	long count(String hql, Object... params);
}
