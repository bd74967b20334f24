package com.melnelor.dcc.security.digitalplatform;

import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.authorization.api.AceSvc;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/digitalplatform")
@Api("数字平台使用接口")
public class TempController extends BaseController {

    @Autowired
    AceSvc aceSvc;
    @Autowired
    UserSvc userSvc;

    @RequestMapping(value = "/listUserFunction", method = RequestMethod.GET)
    @ApiOperation("获取用户的功能")
    String listUserFunction(@RequestParam String userGuid, @RequestParam  String appGuid)
    {
        return success(aceSvc.getResourcesOfUserByGuid(userGuid, 1, Arrays.asList(1), "", 0, false, appGuid));
    }

    @RequestMapping(value = "getUserSimpleInfo", method = RequestMethod.GET)
    @ApiOperation("获取用户基本信息")
    String getUserSimpleInfo(@RequestParam String loginName)
    {
        return success(userSvc.getSimpleInfo(loginName));
    }

    @RequestMapping("listUserByApp")
    @ApiOperation("根据应用获取用户")
    String listUsers(@RequestParam String appGuid)
    {
        return success(aceSvc.getAuthorizedAppUser(appGuid));
    }
}
