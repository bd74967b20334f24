// 替身（stand-in）：厂商框架 bdf 的 genericDao 实现，基于 JPA EntityManager。
package com.melnelor.bdf.springboot.dao.springdata;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Repository;

@Repository("genericDao")
@SuppressWarnings("rawtypes")
public class GenericDaoImpl implements GenericDao {

	@PersistenceContext
	private EntityManager entityManager;

	@Override
	public List query(Class<?> resultClass, String hql, Object... params) {
		return bind(entityManager.createQuery(hql), params).getResultList();
	}

	@Override
	public Page query(int pageIndex, int pageSize, Class<?> resultClass, String hql, Object... params) {
		List content = bind(entityManager.createQuery(hql), params)
				.setFirstResult(pageIndex * pageSize).setMaxResults(pageSize).getResultList();
		int orderBy = hql.toLowerCase().lastIndexOf(" order by ");
		long total = count(orderBy < 0 ? hql : hql.substring(0, orderBy), params);
		return new PageImpl(content, PageRequest.of(pageIndex, pageSize), total);
	}

	@Override
	public List sqlQuery(Class<?> resultClass, String sql, Map<String, Object> params) {
		Query query = entityManager.createNativeQuery(sql, resultClass);
		if (params != null) {
			params.forEach(query::setParameter);
		}
		return query.getResultList();
	}

	@Override
	public long count(String hql, Object... params) {
		return ((Number) bind(entityManager.createQuery("select count(*) " + hql), params).getSingleResult()).longValue();
	}

	private Query bind(Query query, Object... params) {
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
		}
		return query;
	}
}
