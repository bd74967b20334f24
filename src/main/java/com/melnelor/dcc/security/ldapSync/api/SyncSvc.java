/*
 * Service for sync tasks and their logs. Tasks are added or changed under an app guid. sync runs
 * one task and returns one TaskLogEntity, while syncApp returns a list of them for the app.
 */
package com.melnelor.dcc.security.ldapSync.api;

import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogEntity;

import java.util.List;

/**
 * 同步服务：任务的维护、日志的删除及同步的执行
 */
public interface SyncSvc {
    TaskEntity add(String appGuid, Task task);

    TaskEntity modify(String appGuid, Task task);

    void deleteLog(List<String> guids);

    void deleteTaskByGuids(List<String> taskGuids);

    String prepareTask(String appGuid);

    List<TaskLogEntity> syncApp(String appGuid);

    TaskLogEntity sync(String taskGuid);
}
