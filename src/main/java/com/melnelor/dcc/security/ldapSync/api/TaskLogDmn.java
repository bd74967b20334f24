/*
 * Declares operations over TaskLogEntity rows with Integer keys, extending GenericDmn: adding one,
 * listing or paging by app and task guid, and finding those matching listed guids.
 */
package com.melnelor.dcc.security.ldapSync.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogEntity;

import java.util.List;

import org.springframework.data.domain.Page;

public interface TaskLogDmn extends GenericDmn<TaskLogEntity,Integer> {
    TaskLogEntity add(TaskLogEntity taskLog);

    List list(String appGuid, String taskGuid);

    Page page(int pageNo, int pageSize, String appGuid, String taskGuid);

    List<TaskLogEntity> findByTaskGuidIn(List<String> guids);
}
