package com.melnelor.dcc.security.config.restapi;

import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.dcc.security.config.api.ConfigDefinitionDTO;
import com.melnelor.dcc.security.config.api.ConfigInstanceDTO;
import com.melnelor.dcc.security.config.api.ConfigSvc;
import com.melnelor.dcc.security.config.api.ConfigValue;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 配置项的操作Controller 包括对配置项和配置项实例
 *
 */
@RestController
@Api(value = "ConfigController", tags = "配置管理控制器")
@Transactional
public class ConfigController extends BaseController {

	@Autowired
	ConfigSvc configSvc;

	@RequestMapping(value = "/configs", method = RequestMethod.GET)
	@ResponseBody
	@ApiOperation(value = "获取配置项列表", response = ConfigDefinitionDTO.class)
	public String getDefinitions() {
		return success(configSvc.getDefinitions());
	}

	@RequestMapping(value = "/configInstances", method = RequestMethod.POST)
	@ResponseBody
	@ApiOperation("启用（新增）配置项实例")
	public String enableConfigInstance(@ApiParam("配置项实例值") @RequestBody ConfigInstanceDTO dto) {
		configSvc.setConfigInstance(dto);
		return success();
	}

	@RequestMapping(value = "/configInstances/delete", method = RequestMethod.POST)
	@ResponseBody
	@ApiOperation("禁用（删除）配置项实例")
	public String disableConfigInstance(@ApiParam("配置项Guid") @RequestParam String definitionGuid) {
		configSvc.deleteConfigInstance(definitionGuid);
		return success();
	}

	@ResponseBody
	@RequestMapping(value = "/configInstances", method = RequestMethod.PUT)
	@ApiOperation("修改配置项实例")
	public String modifyConfigInstance(@ApiParam("配置项实例对象") @RequestBody ConfigInstanceDTO dto) {
		configSvc.setConfigInstance(dto);
		return success();
	}

	@RequestMapping(value = "/configInstances/{definitionGuid}", method = RequestMethod.GET)
	@ResponseBody
	@ApiOperation(value = "获取配置项实例", response = ConfigValue.class)
	public String getConfigInstance(@ApiParam("配置项的Guid") @PathVariable String definitionGuid) {
		return success(configSvc.getConfigInstance(definitionGuid));
	}

	@RequestMapping(value = "/configInstances/{definitionGuid}/values", method = RequestMethod.GET)
	@ResponseBody
	@ApiOperation(value = "获取配置项实例值列表", response = ConfigValue.class)
	public String getConfigInstanceValues(@ApiParam("配置项的Guid") @PathVariable String definitionGuid) {
		return success(configSvc.getConfigInstanceValues(definitionGuid));
	}

	@RequestMapping(value = "/configInstances/{definitionGuid}/prepare", method = RequestMethod.GET)
	@ResponseBody
	@ApiOperation("获取启用、修改配置项实例准备数据")
	public String prepare(@ApiParam("配置项的Guid") @PathVariable String definitionGuid) {
		return success(configSvc.prepare(definitionGuid), true);
	}

}
