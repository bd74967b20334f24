/*
 * Declares operations over TaskLogDetailEntity rows with Integer keys, extending GenericDmn:
 * listing or paging them filtered by app, task and log guids, and deleting by log guids.
 */
package com.melnelor.dcc.security.ldapSync.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogDetailEntity;

import java.util.List;

import org.springframework.data.domain.Page;

public interface TaskLogDetailDmn  extends GenericDmn<TaskLogDetailEntity,Integer> {
    List find(String appGuid, String taskGuid, String logGuid);

    Page page(int pageNo, int pageSize, String appGuid, String taskGuid, String logGuid);

    void deleteByLogGuids(List<String> logGuids);
}
