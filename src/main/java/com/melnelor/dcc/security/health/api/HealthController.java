/*
 * Exposes REST endpoints that list, add and delete an application's access nodes by passing guids
 * to AppDmn, plus an /h/check endpoint that delegates to HeathSvc. Each handler wraps its outcome
 * with success from BaseController.
 */
package com.melnelor.dcc.security.health.api;

import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.dcc.security.authorization.api.AppDmn;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 应用的健康监控：管理应用的访问节点，并提供健康检查接口 /h/check。
 */
@Api(tags = "应用健康监控", value = "HealthController")
@RestController
public class HealthController extends BaseController {

    AppDmn appDmn;
    HeathSvc heathSvc;

    @ApiOperation("获取应用的所有访问节点访问URL")
    @RequestMapping(value = "/apps/health/listNodes", method = RequestMethod.GET)
    public String getAppNodes(@ApiParam("应用的Guid") @RequestParam String guid) {
        // The node list returned by AppDmn becomes the payload of the success response.
        return success(appDmn.getAppNodes(guid));
    }

    @ApiOperation("添加应用的访问的URL")
    @RequestMapping(value = "/apps/health/addNode", method = RequestMethod.POST)
    public String addAppNode(@ApiParam("应用的Guid") @RequestParam String guid, @ApiParam("应用节点访问url") @RequestParam String accessUrl) {
        appDmn.addAppNode(guid, accessUrl);
        return success();
    }

    @ApiOperation("删除应用访问URL")
    @RequestMapping(value = "/apps/health/deleteNode", method = RequestMethod.POST)
    @Transactional
    public String deleteAppNode(@ApiParam("应用访问Url配置对应的Guid") @RequestParam String guid) {
        appDmn.deleteAppNode(guid);
        return success();
    }

    @RequestMapping(value = "/h/check", method = RequestMethod.GET)
    public String checkHealth() {
        // Nothing is returned by the check, so a success response is sent only if checkAppHealth
        // finishes without throwing.
        heathSvc.checkAppHealth();
        return success();
    }

    @Autowired
    public void setAppDmn(AppDmn appDmn) {
        this.appDmn = appDmn;
    }

    @Autowired
    public void setHeathSvc(HeathSvc heathSvc) {
        this.heathSvc = heathSvc;
    }
}
