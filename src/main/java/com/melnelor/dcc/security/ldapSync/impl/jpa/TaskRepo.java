/*
 * Spring Data repository for tasks whose derived queries list an application's tasks in a given
 * sort order and count the tasks that belong to any of a set of applications.
 */
package com.melnelor.dcc.security.ldapSync.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;

public interface TaskRepo extends GuidCrudRepository<TaskEntity, Integer> {
	@Override
	public List findAll(Sort sort);

	public List findByAppGuid(String appGuid, Sort sort);

	public long countByAppGuidIn(Collection<String> appGuids);
}
