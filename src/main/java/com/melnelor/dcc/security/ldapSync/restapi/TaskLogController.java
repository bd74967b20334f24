/*
 * Spring MVC controller under the "ldapSync" path that lets clients read and delete task execution
 * logs. There are two kinds: summary records (logs) and detail records (logDetails). Reads for
 * both kinds go through the injected domain beans. Summary deletes go through SyncSvc, while
 * detail deletes go straight to the detail domain bean. Every handler returns the String built by
 * the inherited success method, and @ResponseBody writes it out as the response body.
 */
package com.melnelor.dcc.security.ldapSync.restapi;

import com.melnelor.bdf.framework.core.controller.LoggedonController;
import com.melnelor.dcc.security.ldapSync.api.SyncSvc;
import com.melnelor.dcc.security.ldapSync.api.TaskLogDetailDmn;
import com.melnelor.dcc.security.ldapSync.api.TaskLogDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogDetailEntity;
import com.melnelor.dcc.security.ldapSync.impl.jpa.TaskLogEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = {"ldapSync"})
@Api(value = "TaskLogController", tags = "任务日志查询操作接口")
@Transactional
public class TaskLogController extends LoggedonController
{
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    // Serves every summary read: single load, filtered list and page.
    @Resource
    private TaskLogDmn logDmn;
    // Serves every detail read and both detail deletes.
    @Resource
    private TaskLogDetailDmn detailDmn;

    // Used only by the two summary delete handlers.
    @Autowired
    SyncSvc syncSvc;

    @ResponseBody
    @RequestMapping(value = {"logs/{guid}"}, method = {RequestMethod.GET})
    @ApiOperation(value = "查询任务执行汇总信息", response = TaskLogEntity.class)
    public String loadLog(@ApiParam("查询任务执行汇总信息") @PathVariable String guid)
    {
        // The loaded entity goes to success unchanged, so a guid with no match returns whatever
        // loadByGuid gives back.
        TaskLogEntity summary = logDmn.loadByGuid(guid);
        return super.success(summary);
    }

    @ResponseBody
    @RequestMapping(value = {"logs"}, method = {RequestMethod.GET})
    @ApiOperation(value = "查询任务执行汇总列表", response = TaskLogEntity.class)
    public String listLogs(@ApiParam("应用guid") @RequestParam(required = false) String appGuid,
            @ApiParam("任务guid") @RequestParam(required = false) String taskGuid)
    {
        // Both filters are optional, so a missing query parameter reaches list as null, and list
        // decides what a null filter means.
        return super.success(logDmn.list(appGuid, taskGuid));
    }

    @ResponseBody
    @RequestMapping(value = {"logs/page"}, method = {RequestMethod.GET})
    @ApiOperation(value = "查询任务执行汇总列表", response = TaskLogEntity.class)
    public String pageLogs(@ApiParam("应用guid") @RequestParam(required = false) String appGuid,
            @ApiParam("任务guid") @RequestParam(required = false) String taskGuid,
            @ApiParam("页码从1开始") @RequestParam int pageIndex,
            @ApiParam("页面大小") @RequestParam int pageSize)
    {
        // pageIndex and pageSize are required primitives, so a missing or non-numeric value fails
        // binding before this runs. Paging arguments come before the filters in the page call.
        return super.success(logDmn.page(pageIndex, pageSize, appGuid, taskGuid));
    }

    @ResponseBody
    @RequestMapping(value = {"logs"}, method = {RequestMethod.DELETE})
    @ApiOperation("删除指定的多个任务执行汇总")
    public String deleteLogByGuids(@ApiParam("任务执行汇总guid") @RequestBody List<String> guids)
    {
        // The body is a JSON array of summary guids, for example ["a","b"]. Deletion is delegated
        // to SyncSvc rather than logDmn.
        syncSvc.deleteLog(guids);
        return super.success();
    }

    @ResponseBody
    @RequestMapping(value = {"logs/{guid}"}, method = {RequestMethod.DELETE})
    @ApiOperation("删除指定的任务执行汇总")
    public String deleteLog(@ApiParam("任务执行汇总guid") @PathVariable String guid)
    {
        // Wraps the path guid in a one-element list so single deletes take the same SyncSvc path
        // as batch deletes; DELETE logs/abc becomes deleteLog(["abc"]).
        syncSvc.deleteLog(Arrays.asList(new String[] {guid}));
        return super.success();
    }


    @ResponseBody
    @RequestMapping(value = {"logDetails/{guid}"}, method = {RequestMethod.GET})
    @ApiOperation("查询任务执行详细信息")
    public String loadDetail(@ApiParam("任务执行详细guid") @PathVariable String guid)
    {
        TaskLogDetailEntity log = detailDmn.loadByGuid(guid);
        return super.success(log);
    }

    @ResponseBody
    @RequestMapping(value = {"logDetails"}, method = {RequestMethod.GET})
    @ApiOperation("查询任务执行详细列表")
    public String listDetails(@ApiParam("应用guid") @RequestParam(required = false) String appGuid,
            @ApiParam("任务guid") @RequestParam(required = false) String taskGuid,
            @ApiParam("任务执行汇总guid") @RequestParam(required = false) String logGuid)
    {
        // logGuid adds a third optional filter that ties details to one summary record; absent
        // filters arrive as null.
        return super.success(detailDmn.find(appGuid, taskGuid, logGuid));
    }


    @ResponseBody
    @RequestMapping(value = {"logDetails/page"}, method = {RequestMethod.GET})
    @ApiOperation("分页查询详细任务日志")
    public String pageDetails(@ApiParam("应用guid") @RequestParam(required = false) String appGuid,
            @ApiParam("任务guid") @RequestParam(required = false) String taskGuid,
            @ApiParam("任务执行汇总guid") @RequestParam(required = false) String logGuid,
            @ApiParam("页码,从1开始") @RequestParam int pageIndex,
            @ApiParam("页面大小") @RequestParam int pageSize)
    {
        // Same binding rules as pageLogs, with logGuid as an extra trailing filter.
        return super.success(detailDmn.page(pageIndex, pageSize, appGuid, taskGuid, logGuid));
    }

    @ResponseBody
    @RequestMapping(value = {"logDetails"}, method = {RequestMethod.DELETE})
    @ApiOperation("删除指定的多个任务执行详细信息")
    public String deleteDetailByGuids(@ApiParam("任务执行详细guid数组对应json串") @RequestBody List<String> guids)
    {

        // Unlike summaries, details are deleted directly through detailDmn, with the guids taken
        // from the JSON array body.
        detailDmn.deleteByGuids(guids);
        return super.success();
    }

    @ResponseBody
    @RequestMapping(value = {"logDetails/{guid}"}, method = {RequestMethod.DELETE})
    @ApiOperation("删除任务执行详细信息")
    public String deleteDetail(@ApiParam("任务执行详细日志guid") @PathVariable String guid)
    {
        // The single-guid form calls deleteByGuid directly instead of wrapping the guid in a list.
        detailDmn.deleteByGuid(guid);
        return super.success();
    }
}
