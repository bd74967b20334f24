/*
 * Declares task operations over TaskEntity rows with Integer keys, extending GenericDmn: adding a
 * task under an app, modifying or duplicating one, listing by app guid, linking parent and child
 * tasks, counting children across apps, and a check run before apps are deleted.
 */
package com.melnelor.dcc.security.ldapSync.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.ldapSync.impl.TaskHelper;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskEntity;

import java.util.Collection;
import java.util.List;

public interface TaskDmn extends GenericDmn<TaskEntity,Integer>{
    TaskEntity add(String syncAppGuid,Task task);
    TaskHelper genHelper(Task taskEntity);

    Task duplicate(String taskGuid);

    List getByAppGuid(String syncAppGuid);

    TaskEntity modify(String taskGuid,Task task);

    void addMember(String parentTaskGuid, String childTaskGuid);

    int countTaskChildren(Collection<String> appGuids);

    void appDeleteCheck(Collection<String> syncAppGuids);
}
