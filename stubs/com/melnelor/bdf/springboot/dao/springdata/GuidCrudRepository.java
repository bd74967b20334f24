// 替身（stand-in）：厂商框架 bdf 的 GuidCrudRepository，按本项目的调用方编写。
package com.melnelor.bdf.springboot.dao.springdata;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.NoRepositoryBean;
import org.springframework.transaction.annotation.Transactional;

/**
 * 以 guid 为业务主键的仓库，保留 Spring Data 1.x 的 findOne、findAll(ids)、save(Iterable)、delete(id) 写法。
 */
@NoRepositoryBean
@SuppressWarnings("rawtypes")
public interface GuidCrudRepository<T, ID extends Serializable> extends CrudRepository<T, ID> {

	@Override
	List<T> findAll();

	List findAll(Sort sort);

	Page findAll(Pageable pageable);

	T findByGuid(String guid);

	T getByGuid(String guid);

	List<T> findByGuidIn(Collection<String> guids);

	List<T> findByGuidIn(Collection<String> guids, Sort sort);

	@Transactional
	void deleteByGuid(String guid);

	default T findOne(ID id) {
		return findById(id).orElse(null);
	}

	default List<T> findAll(Iterable<ID> ids) {
		return (List<T>) findAllById(ids);
	}

	default <S extends T> List<S> save(Iterable<S> entities) {
		return (List<S>) saveAll(entities);
	}

	default void delete(ID id) {
		deleteById(id);
	}
}
