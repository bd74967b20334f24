/*
 * Exposes two system maintenance endpoints that call injected services and wrap the outcome with
 * the inherited success helper: one rebuilds tree codes, the other returns findings from a check
 * for known problem data.
 */
package com.melnelor.dcc.security.system.misc.restapi;

import com.melnelor.bdf.base.common.result.Result;
import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.authorization.api.FunctionDmn;
import com.melnelor.dcc.security.system.misc.api.MiscSvc;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "工具类接口",value="系统级别的常规工具类接口")
public class MiscController extends BaseController {
	@Resource
	OrgSvc orgSvc;
	@Resource
	FunctionDmn functionDmn;
	@Resource
	MiscSvc miscSvc;
	 
	@ApiOperation(value="TreeCode重新生成", response = Result.class)
     @RequestMapping(value = "/TreeCode", method = RequestMethod.GET)
	public String treeCodeRegen() {
		 // Organization tree codes are rebuilt before function tree codes; an exception from the
		 // first call skips the second and the success response.
		 orgSvc.reGenTreeCode();
		 functionDmn.reGenTreeCode();
		return success();
	}
	
	/**
	 * No method is set on this mapping, so any HTTP method reaches it.
	 */
	@ApiOperation(value="对已知能导致系统不能正常运行的数据进行检查")
	@RequestMapping("/DataInspection")
	public String inspectData() {
		return success(miscSvc.inspectErrorData());
	}
}
