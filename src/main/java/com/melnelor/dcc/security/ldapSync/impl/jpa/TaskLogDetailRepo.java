/*
 * A Spring Data repository for the sync detail rows, with queries derived from the method names.
 * Each lookup filters on one GUID column and returns either a full sorted list or a single page.
 */
package com.melnelor.dcc.security.ldapSync.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public interface TaskLogDetailRepo extends GuidCrudRepository<TaskLogDetailEntity, Integer> {

	@Override
	public List findAll(Sort sort);

	public List findByAppGuid(String applicationGuid, Sort sort);

	public List findByTaskGuid(String taskGuid, Sort sort);

	public List findByLogGuid(String logGuid, Sort sort);

	public Page findAll(Pageable pageable);

	public Page findByAppGuid(String applicationGuid, Pageable pageable);

	public Page findByTaskGuid(String taskGuid, Pageable pageable);

	public Page findByLogGuid(String logGuid, Pageable pageable);

	/**
	 * Deletes every detail row whose logGuid appears in the given list.
	 */
	public void deleteByLogGuidIn(List<String> logGuids);

}
