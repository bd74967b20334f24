/*
 * Exposes REST endpoints for delegation, where a client hands authority to one or more agents over
 * an optional date range. Endpoints under /u/ act for the caller resolved through CurrentAction,
 * while those under /users/ name the client explicitly by clientGuid. Every handler passes its
 * inputs straight to UserAgentSvc and wraps the result with BaseController's success helpers.
 * Listing handlers format dates with UserAgentDTO's pattern. The class-level @Transactional puts
 * each handler in a transaction.
 */
package com.melnelor.dcc.security.authentication.restapi;

import com.melnelor.bdf.base.common.result.Result;
import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.dcc.security.auth.api.CurrentAction;
import com.melnelor.dcc.security.authentication.api.UserAgentDTO;
import com.melnelor.dcc.security.authentication.api.UserAgentSvc;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Date;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(value = "AgentController",tags = {"委托代理控制器"})
@Transactional
public class AgentController extends BaseController {
    // Injected service that holds all delegation logic; the controller keeps no state of its own.
    @Autowired
    UserAgentSvc userAgentSvc;
    @RequestMapping(value = "/u/listClients",method = RequestMethod.GET)
    @ApiOperation(value = "查询当前用户的委托人",response = Result.class)
    public String getAvailableClients(CurrentAction currentAction) {
        // Returns the clients who delegated to the caller, with dates rendered in the pattern
        // taken from UserAgentDTO.sdf so the JSON matches that DTO's own formatting.
        return successWithDateFormat(userAgentSvc.findClientsOfAgent(currentAction), UserAgentDTO.sdf.toPattern());
    }

    @RequestMapping(value = "/u/listAgents",method = RequestMethod.GET)
    @ApiOperation(value = "查询当前用户的代理人",response = Result.class)
    public String getAgents(CurrentAction currentAction) {
        // Same date formatting as the client list, but returns the agents the caller has
        // appointed.
        return successWithDateFormat(userAgentSvc.findAgentsOfClient(currentAction),UserAgentDTO.sdf.toPattern());
    }

    @RequestMapping(value = "/u/prepareAgents",method = RequestMethod.GET)
    @ApiOperation("查询可以作为当前登录人员的可代理人,不包括已经代理过的")
    public String getAgentPrepare(CurrentAction currentAction,
                                  @ApiParam(value = "页码，从1开始。",required = true) @RequestParam Integer pageIndex,
                                  @ApiParam(value = "页面大小",required = true) @RequestParam Integer pageSize,
                                  @ApiParam(value = "查询内容")@RequestParam(required = false) String searchContent) {
        // pageIndex counts from 1, and searchContent is null when omitted, leaving its handling to
        // the service; no date pattern is passed here, unlike the list endpoints.
        return success(userAgentSvc.getAgentPrepare(currentAction, pageIndex,pageSize, searchContent));
    }

    // beginTime and endTime are optional and parsed as yyyy-MM-dd, so they carry day precision and
    // arrive as null when absent; agentGuids come from the JSON body as User table guids.
    @RequestMapping(value = "/u/addAgent",method = RequestMethod.POST)
    @ApiOperation(value = "添加当前用户的代理人",response = Result.class)
    public String addAgents(CurrentAction currentAction,
                            @RequestParam(required = false) @ApiParam(value = "代理开始时间,时间精确度是天",required = false)@DateTimeFormat(pattern="yyyy-MM-dd") Date beginTime,
                            @RequestParam(required = false) @ApiParam(value = "代理结束时间,时间精确度是天",required = false)@DateTimeFormat(pattern="yyyy-MM-dd")Date endTime,
                            @RequestBody @ApiParam(value = "代理人对应User表中的Guid")List<String> agentGuids) {
        // Whatever add returns is wrapped as the response payload.
        return success(userAgentSvc.add(currentAction,agentGuids,beginTime, endTime));
    }

    @RequestMapping(value = "/u/deleteAgents",method = RequestMethod.POST)
    @Transactional
    @ApiOperation(value = "删除当前用户的代理人",response = Result.class)
    public String deleteAgents(CurrentAction currentAction,
                             @RequestBody  @ApiParam(value = "代理人Guid")List<String> guids) {
        // Deletion is tied to the caller through CurrentAction, and the response carries no data.
        userAgentSvc.delete(currentAction,guids);
        return success();
    }

    // Unlike /u/listAgents, the client is chosen by the required clientGuid parameter rather than
    // by the caller.
    @RequestMapping(value = "/users/listUserAgents",method = RequestMethod.GET)
    @ApiOperation(value = "查询当前用户的代理人",response = Result.class)
    public String getUserAgents(@ApiParam(value = "委托人的Guid")@RequestParam String clientGuid) {
        return successWithDateFormat(userAgentSvc.findAgentsOfClientByGuid(clientGuid), UserAgentDTO.sdf.toPattern());
    }
    @RequestMapping(value = "/users/prepareUserAgent",method = RequestMethod.GET)
    @ApiOperation("查询可以作为当前登录人员的可代理人,不包括已经代理过的")
    public String prepareUserAgent(@ApiParam(value = "页码，从1开始。",required = true) @RequestParam Integer pageIndex,
                                  @ApiParam(value = "页面大小",required = true) @RequestParam Integer pageSize,
                                  @ApiParam(value = "委托人的guid")@RequestParam String clientGuid,
                                  @ApiParam(value = "查询内容")@RequestParam(required = false) String searchContent) {
        // The argument order differs from getAgentPrepare: paging values first, then clientGuid,
        // then the optional search text.
        return success(userAgentSvc.prepareUserAgent(pageIndex,pageSize,clientGuid, searchContent));
    }

    @RequestMapping(value = "/users/addUserAgents",method = RequestMethod.POST)
    @ApiOperation(value = "添加当前用户的代理人",response = Result.class)
    public String addUserAgents(@ApiParam(value = "委托人的guid")@RequestParam String clientGuid,
                            @RequestParam(required = false)
                            @ApiParam(value = "代理开始时间,时间精确度是天",required = false)
                            @DateTimeFormat(pattern="yyyy-MM-dd") Date beginTime,
                            @RequestParam(required = false)
                            @ApiParam(value = "代理结束时间,时间精确度是天",required = false)
                            @DateTimeFormat(pattern="yyyy-MM-dd")Date endTime,
                            @RequestBody @ApiParam(value = "代理人Guid")List<String> agentGuids) {
        // Uses the add overload keyed by clientGuid instead of CurrentAction; the date parameters
        // behave as in addAgents.
        return success(userAgentSvc.add(clientGuid,agentGuids,beginTime, endTime));
    }

    @RequestMapping(value = "/users/deleteUserAgents",method = RequestMethod.POST)
    @Transactional
    @ApiOperation(value = "删除当前用户的代理人",response = Result.class)
    public String deleteUserAgents(@RequestBody  @ApiParam(value = "代理表中标识")List<String> guids) {
        // No client is passed, so rows are picked by their agent-table guids alone, which differ
        // from the agent user guids that deleteAgents receives.
        userAgentSvc.delete(guids);
        return success();
    }

}
