/*
 * Spring Data repository for task run logs with Integer ids, whose query methods are derived from
 * their names and filter on taskGuid or appGuid, returning either a sorted list or a page.
 */
package com.melnelor.dcc.security.ldapSync.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public interface TaskLogRepo extends GuidCrudRepository<TaskLogEntity, Integer> {
	@Override
	public List findAll(Sort sort);

    public List findByTaskGuid(String taskGuid, Sort sort);

    public List findByAppGuid(String appGuid, Sort sort);

    public Page findAll(Pageable pageable);

    public Page findByTaskGuid(String taskGuid, Pageable pageable);

    public Page findByAppGuid(String appGuid, Pageable pageable);

    /**
     * Fetches the logs of several tasks in one query; no sort is applied, so result order is left
     * to the database.
     */
    public List<TaskLogEntity> findByTaskGuidIn(List<String> taskGuids);
}
