// 替身（stand-in）：厂商框架 bdf 的 BaseController，按本项目的调用方编写。
package com.melnelor.bdf.framework.core.controller;

import com.melnelor.bdf.base.common.result.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 控制器基类：把结果包装成 Result 的 JSON 字符串，异常时返回失败的 Result。
 */
public class BaseController {

	private static final Logger logger = LoggerFactory.getLogger(BaseController.class);

	protected String success() {
		return Result.success(null).toJson();
	}

	protected String success(Object data) {
		return Result.success(data).toJson();
	}

	/**
	 * @param directCopyStringData 为 true 时 data 是已经生成的 JSON 字符串，原样放入结果
	 */
	protected String success(Object data, boolean directCopyStringData) {
		if (directCopyStringData && data instanceof String) {
			return Result.successRawJson((String) data);
		}
		return success(data);
	}

	protected String successWithDateFormat(Object data, String datePattern) {
		return Result.success(data).toJson(datePattern);
	}

	@ExceptionHandler(Exception.class)
	@ResponseBody
	public String handleException(Exception e) {
		logger.error(e.getMessage(), e);
		return Result.fail(e.getMessage()).toJson();
	}
}
