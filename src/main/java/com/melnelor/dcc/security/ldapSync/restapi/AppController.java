/*
 * Exposes REST endpoints under /ldapSync/apps to read, list, create, change and batch-delete
 * synchronization applications. Every handler delegates to SyncAppDmn, and the batch delete first
 * passes the guids to TaskDmn's check. Results are wrapped by the inherited success helpers and
 * returned as the response body string, and the read handlers first convert domain objects to
 * SyncAppDto with BeanHelper.copyProperties. The class-level @Transactional runs each handler call
 * in one transaction, so the check and the delete commit or roll back together.
 */
package com.melnelor.dcc.security.ldapSync.restapi;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.result.Result;
import com.melnelor.bdf.framework.core.controller.LoggedonController;
import com.melnelor.dcc.security.ldapSync.api.SyncApp;
import com.melnelor.dcc.security.ldapSync.api.SyncAppDmn;
import com.melnelor.dcc.security.ldapSync.api.SyncAppDto;
import com.melnelor.dcc.security.ldapSync.api.TaskDmn;
import com.melnelor.dcc.security.ldapSync.impl.jpa.SyncAppEntity;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/ldapSync/apps")
@Api(value = "AppController", tags = "应用查询操作维护接口。")
@Transactional
public class AppController extends LoggedonController {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    @Resource
    private SyncAppDmn syncAppDmn;
    @Resource
    private TaskDmn taskDmn;

    @ResponseBody
    @RequestMapping(value = "/get", method = RequestMethod.GET)
    @ApiOperation(value = "查询应用", response = Result.class)
    public String load(@ApiParam(value = "应用guid") @RequestParam String guid) {
        // The domain object is copied into a SyncAppDto before being returned, so only properties
        // the DTO declares reach the response.
        SyncApp syncApp = syncAppDmn.loadByGuid(guid);
        return super.success(BeanHelper.copyProperties(syncApp, SyncAppDto.class));
    }

    @ResponseBody
    @RequestMapping(value = "list", method = RequestMethod.GET)
    @ApiOperation(value = "获取所有的应用", response = Result.class)
    public String getApps() {
        List<SyncApp> syncApps = syncAppDmn.list();
        //转化为dto
        return super.success(BeanHelper.copyProperties(syncApps, SyncAppDto.class));
    }

    @ResponseBody
    @RequestMapping(value = "/prepare", method = RequestMethod.GET)
    @ApiOperation(value = "应用操作元数据获取", response = Result.class)
    public String prepare() {
        return super.success(syncAppDmn.prepare(), true);
    }

    @ResponseBody
    @RequestMapping(value = "add", method = RequestMethod.POST)
    @ApiOperation(value = "添加应用", response = Result.class)
    public String add(@ApiParam(value = "应用实体") @RequestBody SyncAppEntity dto) {
        return super.success(syncAppDmn.add(dto));
    }

    @ResponseBody
    @RequestMapping(value = "/modify", method = RequestMethod.POST)
    @ApiOperation(value = "修改应用", response = Result.class)
    public String modify(@ApiParam(value = "应用guid") @RequestParam String guid, @ApiParam(value = "应用实体") @RequestBody SyncAppEntity dto) {
        return super.success(syncAppDmn.modify(guid, dto));
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "delete")
    @ApiOperation(value = "批量删除应用", response = Result.class)
    public String deleteByGuids(@ApiParam(value = "应用guid数组对象") @RequestBody List<String> guids) {
        // The check runs first. If it throws an unchecked exception, the delete on the next line
        // is never reached and the transaction rolls back, so applications are removed only after
        // the check passes.
        taskDmn.appDeleteCheck(guids);
        syncAppDmn.deleteByGuids(guids);
        return super.success();
    }
}
