// 替身（stand-in）：厂商框架 bdf 的 GenericDmnImpl，按本项目的调用方编写。
package com.melnelor.bdf.springboot.domain.springdata;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.transaction.annotation.Transactional;

/**
 * 领域服务的通用实现，子类提供实体名和仓库。
 */
@Transactional
@SuppressWarnings("rawtypes")
public abstract class GenericDmnImpl<T, ID extends Serializable> implements GenericDmn<T, ID> {

	public abstract GuidCrudRepository<T, ID> getRepository();

	@Override
	public T loadByGuid(String guid) {
		T entity = getByGuid(guid);
		if (entity == null) {
			throw new BusinessException("{0}[guid={1}]不存在", getEntityName(), guid);
		}
		return entity;
	}

	@Override
	public T getByGuid(String guid) {
		return guid == null ? null : getRepository().findByGuid(guid);
	}

	@Override
	public T loadById(ID id) {
		T entity = getById(id);
		if (entity == null) {
			throw new BusinessException("{0}[id={1}]不存在", getEntityName(), id);
		}
		return entity;
	}

	@Override
	public T getById(ID id) {
		return id == null ? null : getRepository().findById(id).orElse(null);
	}

	@Override
	public List findAll() {
		return getRepository().findAll();
	}

	@Override
	public List findAll(Sort sort) {
		return getRepository().findAll(sort);
	}

	@Override
	public List findByGuids(Collection<String> guids) {
		return guids == null || guids.isEmpty() ? new ArrayList<T>() : getRepository().findByGuidIn(guids);
	}

	@Override
	public List findByGuids(Collection<String> guids, Sort sort) {
		return guids == null || guids.isEmpty() ? new ArrayList<T>() : getRepository().findByGuidIn(guids, sort);
	}

	@Override
	public List findByIds(Collection<ID> ids) {
		return ids == null || ids.isEmpty() ? new ArrayList<T>() : getRepository().findAll(ids);
	}

	@Override
	public T save(T entity) {
		return getRepository().save(entity);
	}

	@Override
	public Iterable<T> save(Iterable<T> entities) {
		return getRepository().saveAll(entities);
	}

	@Override
	public void delete(T entity) {
		getRepository().delete(entity);
	}

	@Override
	public void delete(Iterable<? extends T> entities) {
		getRepository().deleteAll(entities);
	}

	@Override
	public void deleteByGuid(String guid) {
		getRepository().deleteByGuid(guid);
	}

	@Override
	public void deleteByGuids(Collection<String> guids) {
		delete(findByGuids(guids));
	}
}
