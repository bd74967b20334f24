/*
 * Stores and queries task log summaries together with their detail rows. add derives a status name
 * and an elapsed time, saves the summary through the inherited save, then stamps each detail with
 * the saved summary's app and guid and saves it through detailDmn. list and page share one filter
 * rule and return logs newest start time first.
 */
package com.melnelor.dcc.security.ldapSync.impl;

import com.melnelor.bdf.common.status.Status;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.ldapSync.api.TaskLogDetailDmn;
import com.melnelor.dcc.security.ldapSync.api.TaskLogDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogDetailEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogRepo;

import java.util.ArrayList;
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
public class TaskLogDmnImpl extends GenericDmnImpl<TaskLogEntity, Integer>
        implements TaskLogDmn {
    /**
     * Summary repository, returned by getRepository and used for every query here.
     */
    @Resource TaskLogRepo summaryRepo;
    @Resource TaskLogDetailDmn detailDmn;
    /**
     * Sorts newest first by startTime; shared by list and page.
     */
    private Sort DEFAULT_SORT = Sort.by(Sort.Direction.DESC, "startTime");

    @Override
    public String getEntityName() {
        return "任务日志";
    }

    public GuidCrudRepository<TaskLogEntity, Integer> getRepository() {
        return summaryRepo;
    }

    @Override
    public TaskLogEntity add(TaskLogEntity entity) {
        // Status name is derived from the status code. The elapsed time below is end minus start
        // in milliseconds, so 10:00:05 minus 10:00:00 gives 5000, and both times must be set.
        entity.setStatusName(Status.getName(entity.getStatus()));
        //添加耗时
        entity.setElapsedTime(entity.getEndTime().getTime()-entity.getStartTime().getTime());

        // The summary is saved before its details so that the returned entity carries the guid
        // each detail refers to.
        entity = super.save(entity);
        if(entity.getDetails() != null){
            for(TaskLogDetailEntity detail:entity.getDetails()){
                detail.setAppGuid(entity.getAppGuid());
                detail.setLogGuid(entity.getGuid());
                detail.setTypeName(TaskLogDetailEntity.typeNames.get(detail.getType()));
                detail.setStatusName(Status.getName(detail.getStatus()));
                // Each detail is saved on its own through detailDmn.
                detailDmn.save(detail);
            }
        }
        return entity;
    }

    @Override
    public List list(String appGuid,String taskGuid) {
        // A non-empty taskGuid wins even when appGuid is also given, appGuid is used only when
        // taskGuid is empty, and neither returns all logs.
        if(StringUtil.isEmpty(taskGuid) && StringUtil.isEmpty(appGuid))
            return summaryRepo.findAll(DEFAULT_SORT);
        else if(StringUtil.isNotEmpty(taskGuid))
            return summaryRepo.findByTaskGuid(taskGuid , DEFAULT_SORT);
        else 
            return summaryRepo.findByAppGuid(appGuid , DEFAULT_SORT);
    }

    @Override
    public Page page(int pageIndex, int pageSize, String appGuid,String taskGuid) {
        // pageIndex is 1-based here, so page 1 becomes Spring's page 0.
        PageRequest pageRequest = PageRequest.of(pageIndex - 1, pageSize, DEFAULT_SORT);
        if(StringUtil.isEmpty(taskGuid) && StringUtil.isEmpty(appGuid))
            return summaryRepo.findAll(pageRequest);
        else if(StringUtil.isNotEmpty(taskGuid))
            return summaryRepo.findByTaskGuid(taskGuid , pageRequest);
        else 
            return summaryRepo.findByAppGuid(appGuid , pageRequest);
    }

    @Override
    public List<TaskLogEntity> findByTaskGuidIn(List<String> guids) {
        List<TaskLogEntity> logs = null;
        if(CollectionUtils.isNotEmpty(guids)){
            logs = summaryRepo.findByTaskGuidIn(guids);
        }
        // Never returns null: a null or empty guid list, or no matching logs, gives an empty list.
        logs = CollectionUtils.isEmpty(logs)?new ArrayList<>():logs;
        return logs;
    }

    
    
    
}
