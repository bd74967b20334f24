/*
 * Exposes HTTP endpoints under /ldapSync/tasks for creating, reading, copying, changing, deleting
 * and running sync tasks. Each handler passes its path, query or body data to one of two injected
 * collaborators. TaskDmn loads and edits task records. SyncSvc runs a sync, prepares task metadata
 * and deletes tasks. Every handler returns the result of the inherited success helper as the
 * response body string. The class-level @Transactional annotation applies transactional handling
 * to the handler calls.
 */
package com.melnelor.dcc.security.ldapSync.restapi;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.framework.core.controller.LoggedonController;
import com.melnelor.dcc.security.ldapSync.api.SyncSvc;
import com.melnelor.dcc.security.ldapSync.api.Task;
import com.melnelor.dcc.security.ldapSync.api.TaskDmn;
import com.melnelor.dcc.security.ldapSync.api.TaskDto;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = {"/ldapSync/tasks"})
@Api(value = "TaskController", tags = "任务接口。")
@Transactional
public class TaskController extends LoggedonController
{
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    // Injected by @Resource; it serves the load, list, add, duplicate and modify handlers.
    @Resource
    private TaskDmn taskDmn;

    // Injected service that runs a task's sync, builds the preparation data and deletes tasks by
    // guid.
    @Resource
    private SyncSvc syncSvc;

    @ResponseBody
    @ApiOperation(value = "执行任务内容", response = com.melnelor.bdf.base.common.result.Result.class)
    @RequestMapping(value = {"{guid}/sync"}, method = {RequestMethod.GET})
    public String sync(@ApiParam("任务guid") @PathVariable String guid)
    {
        return success(syncSvc.sync(guid));
    }

    @ResponseBody
    @ApiOperation(value = "执行应用内容", response = TaskLogEntity.class)
    @RequestMapping(value = {"{guid}/syncApp"}, method = {RequestMethod.GET})
    public String syncApp(@ApiParam("任务guid") @PathVariable String guid)
    {
        // Makes the same SyncSvc.sync call as sync, so both paths yield the same result for a
        // given guid.
        return success(syncSvc.sync(guid));
    }

    @ResponseBody
    @ApiOperation(value = "查询任务", response = com.melnelor.bdf.base.common.result.Result.class)
    @RequestMapping(value = {"/get"}, method = {RequestMethod.GET})
    public String load(@ApiParam("任务guid") @RequestParam String guid)
    {
        // Loads the domain Task, then copies its properties into a TaskDto, so the response
        // carries the DTO type rather than the domain object.
        Task task = taskDmn.loadByGuid(guid);
        return success(BeanHelper.copyProperties(task, TaskDto.class, new String[0]));
    }

    @ResponseBody
    @RequestMapping(value = {"/list"}, method = {RequestMethod.GET})
    @ApiOperation(value = "通过app获取相关任务清单.", response = com.melnelor.bdf.base.common.result.Result.class)
    public String listTasksByAppGuid(@RequestParam(required = false) @ApiParam("应用guid") String appGuid)
    {
        // appGuid is optional, so when the query parameter is missing, null is passed unchanged to
        // getByAppGuid.
        List<Task> tasks = taskDmn.getByAppGuid(appGuid);
        // Converts the whole list to TaskDto objects in a single copy call.
        return success(BeanHelper.copyProperties(tasks, TaskDto.class, new String[0]));
    }

    @ResponseBody
    @RequestMapping(value = {"/prepare"}, method = {RequestMethod.GET})
    @ApiOperation(value = "任务操作元数据获取", response = com.melnelor.bdf.base.common.result.Result.class)
    public String prepare(@ApiParam("任务对应的应用appGuid。") @RequestParam(required = false) String appGuid)
    {
        return success(syncSvc.prepareTask(appGuid), true);
    }

    @ResponseBody
    @RequestMapping(method = {RequestMethod.POST}, value = {"/add"})
    @ApiOperation(value = "添加任务", response = com.melnelor.bdf.base.common.result.Result.class)
    public String add(@ApiParam("应用guid,非必须") @RequestParam(required = false) String appGuid,
            @ApiParam("任务实体") @RequestBody TaskEntity dto)
    {
        return success(taskDmn.add(appGuid, dto));
    }

    @ResponseBody
    @RequestMapping(value = {"/duplicate"}, method = {RequestMethod.POST})
    @ApiOperation(value = "复制任务。自动生成id，并在name前增加“复制：”，其他信息完全相同。", response = com.melnelor.bdf.base.common.result.Result.class)
    public String duplicate(@ApiParam("任务id") @RequestParam String guid)
    {

        return success(taskDmn.duplicate(guid));
    }

    @ApiOperation(value = "修改任务基本信息", response = com.melnelor.bdf.base.common.result.Result.class)
    @ResponseBody
    @RequestMapping(value = {"/modify"}, method = {RequestMethod.POST})
    public String modify(@ApiParam("任务id") @RequestParam String guid,
            @ApiParam("由SpringMVC将body中的json串自动绑定的对象") @RequestBody TaskEntity dto)
    {
        return success(taskDmn.modify(guid, dto));
    }

    @ResponseBody
    @RequestMapping(value = {"/delete"}, method = {RequestMethod.POST})
    @ApiOperation(value = "删除指定的多个任务", response = com.melnelor.bdf.base.common.result.Result.class)
    public String deleteByIds(@ApiParam("任务id列表") @RequestBody List<String> guids)
    {
        // Deletion goes through SyncSvc rather than TaskDmn, and the response carries no payload,
        // only the bare success result.
        syncSvc.deleteTaskByGuids(guids);
        return success();
    }
}
