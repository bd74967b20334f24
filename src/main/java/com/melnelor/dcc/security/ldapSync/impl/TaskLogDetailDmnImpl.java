/*
 * Serves task log detail records from the injected repository, with list and page queries that
 * filter on the most specific key given. Both query methods test the keys in the same order: if
 * all three are empty they return every record, otherwise logGuid wins over taskGuid, which wins
 * over appGuid. Results are always sorted by "time", newest first. Each public method joins the
 * caller's transaction or starts one. Deleting by log keys does nothing for a null or empty list,
 * or one whose first element is null.
 */
package com.melnelor.dcc.security.ldapSync.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.ldapSync.api.TaskLogDetailDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogDetailEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogDetailRepo;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(propagation = Propagation.REQUIRED)
public class TaskLogDetailDmnImpl extends GenericDmnImpl<TaskLogDetailEntity, Integer>
        implements TaskLogDetailDmn {
    /**
     * One descending "time" sort shared by every list and page query, so both methods order their
     * results the same way.
     */
    private static Sort DEFAULT_SORT = Sort.by(Sort.Direction.DESC, "time");
    @Resource TaskLogDetailRepo detailRepo;
    

    @Override
    public String getEntityName() {
        // Chinese label meaning "task log detail".
        return "任务日志明细";
    }

    /**
     * Returns the injected repository typed as the generic GUID repository.
     */
    public GuidCrudRepository<TaskLogDetailEntity, Integer> getRepository() {
        return detailRepo;
    }

    
    @Override
    public List find(String appGuid, String taskGuid, String logGuid) {
        // Only the most specific non-empty key is used: with appGuid "a" and taskGuid "t" both set
        // and logGuid empty, this calls findByTaskGuid("t") and ignores "a".
        if(StringUtil.isEmpty(logGuid) && StringUtil.isEmpty(taskGuid) && StringUtil.isEmpty(appGuid))
            return detailRepo.findAll(DEFAULT_SORT);
        else if(StringUtil.isNotEmpty(logGuid))
            return detailRepo.findByLogGuid(logGuid , DEFAULT_SORT);
        else if(StringUtil.isNotEmpty(taskGuid))
            return detailRepo.findByTaskGuid(taskGuid , DEFAULT_SORT);
        else
            return detailRepo.findByAppGuid(appGuid , DEFAULT_SORT);
    }

    @Override
    public Page page(int pageIndex, int pageSize, String appGuid, String taskGuid,
            String logGuid) {
        // pageIndex is 1-based while PageRequest is 0-based, so pageIndex 1 asks for page 0;
        // pageIndex must be at least 1, since PageRequest.of rejects a negative page.
        PageRequest pageRequest = PageRequest.of(pageIndex - 1, pageSize,DEFAULT_SORT);
        if(StringUtil.isEmpty(logGuid) && StringUtil.isEmpty(taskGuid) && StringUtil.isEmpty(appGuid))
            return detailRepo.findAll(pageRequest);
        else if(StringUtil.isNotEmpty(logGuid))
            return detailRepo.findByLogGuid(logGuid , pageRequest);
        else if(StringUtil.isNotEmpty(taskGuid))
            return detailRepo.findByTaskGuid(taskGuid , pageRequest);
        else
            return detailRepo.findByAppGuid(appGuid , pageRequest);
    }

    

    @Override
    public void deleteByLogGuids(List<String> logGuids) {
        // Only the first element is checked for null; when it is non-null, the whole list goes to
        // one deleteByLogGuidIn call.
        if(CollectionUtils.isNotEmpty(logGuids)&&(logGuids.get(0) != null)){
            detailRepo.deleteByLogGuidIn(logGuids);
        }
    }

    
    
    
}
