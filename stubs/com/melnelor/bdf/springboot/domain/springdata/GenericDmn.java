// 替身（stand-in）：厂商框架 bdf 的 GenericDmn，按本项目的调用方编写。
package com.melnelor.bdf.springboot.domain.springdata;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;

/**
 * 领域服务的通用操作。
 */
@SuppressWarnings("rawtypes")
public interface GenericDmn<T, ID extends Serializable> {

	String getEntityName();

	/** 找不到时抛出 BusinessException */
	T loadByGuid(String guid);

	/** 找不到时返回 null */
	T getByGuid(String guid);

	/** 找不到时抛出 BusinessException */
	T loadById(ID id);

	/** 找不到时返回 null */
	T getById(ID id);

	List findAll();

	List findAll(Sort sort);

	List findByGuids(Collection<String> guids);

	List findByGuids(Collection<String> guids, Sort sort);

	List findByIds(Collection<ID> ids);

	T save(T entity);

	Iterable<T> save(Iterable<T> entities);

	void delete(T entity);

	void delete(Iterable<? extends T> entities);

	void deleteByGuid(String guid);

	void deleteByGuids(Collection<String> guids);
}
