/*
 * Exposes HTTP endpoints under "ldapSync" for managing sync tasks, each returning a String body
 * built by the inherited success helper. Reads and deletes go straight to the task domain bean,
 * with entities copied into TaskDto before returning. Preparing, adding and modifying tasks go
 * through the sync service instead.
 */
package com.melnelor.dcc.security.ldapSync.restapi;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.framework.core.controller.LoggedonController;
import com.melnelor.dcc.security.ldapSync.api.SyncSvc;
import com.melnelor.dcc.security.ldapSync.api.Task;
import com.melnelor.dcc.security.ldapSync.api.TaskDmn;
import com.melnelor.dcc.security.ldapSync.api.TaskDto;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("ldapSync")
public class LdapSyncController extends LoggedonController {
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Resource
    SyncSvc syncSvc;

    @Autowired
    private TaskDmn taskDmn;

    @ResponseBody
    @RequestMapping(value = "{guid}", method = RequestMethod.GET)
    public String load(@PathVariable String guid) {
        Task task = taskDmn.loadByGuid(guid);
        // The Task entity is not returned directly; its properties are copied into a TaskDto for
        // the response.
        return super.success(BeanHelper.copyProperties(task, TaskDto.class));
    }

    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.GET)
    public String list(@RequestParam(required = false) String appGuid) {
        // appGuid is optional, so a missing parameter reaches getByAppGuid as null.
        List<Task> tasks = taskDmn.getByAppGuid(appGuid);
        return super.success(BeanHelper.copyProperties(tasks, TaskDto.class));
    }

    @ResponseBody
    @RequestMapping(value = "prepare", method = RequestMethod.GET)
    public String prepare(@RequestParam(required = false) String appGuid) {
        // Unlike the other endpoints, this passes an extra true flag to success.
        return super.success(syncSvc.prepareTask(appGuid), true);
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST)
    public String add(@RequestParam String appGuid, @RequestBody TaskDto dto) {
        // appGuid is a required query parameter here, while the task fields come from the JSON
        // body.
        return super.success(syncSvc.add(appGuid, dto));
    }

    @ResponseBody
    @RequestMapping(value = "{guid}", method = RequestMethod.PUT)
    public String modify(@PathVariable String guid, @RequestBody TaskDto modifyDto) {
        return super.success(syncSvc.modify(guid, modifyDto));
    }

    @ResponseBody
    @RequestMapping(value = "{guid}", method = RequestMethod.DELETE)
    public String delete(@PathVariable String guid) {
        taskDmn.deleteByGuid(guid);
        return super.success();
    }

    @ResponseBody
    @RequestMapping(value = "", method = RequestMethod.DELETE)
    public String deleteByIds(@RequestBody List<String> guids) {
        // The body is a JSON array of task guids, deleted in one call.
        taskDmn.deleteByGuids(guids);
        return super.success();
    }
}
