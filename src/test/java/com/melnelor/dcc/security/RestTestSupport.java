package com.melnelor.dcc.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * REST 测试的公共部分：调用控制器并读取 success(...) 返回的 Result
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class RestTestSupport {

	@Autowired
	protected MockMvc mvc;

	/** 调用并要求成功，返回整个 Result */
	protected JSONObject call(RequestBuilder request) throws Exception {
		JSONObject result = result(request);
		assertThat(result.getString("status")).as(result.getString("message")).isEqualTo("success");
		return result;
	}

	/** 调用并要求失败，返回失败信息 */
	protected String fail(RequestBuilder request) throws Exception {
		JSONObject result = result(request);
		assertThat(result.getString("status")).isEqualTo("fail");
		return result.getString("message");
	}

	private JSONObject result(RequestBuilder request) throws Exception {
		return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	/** 每次运行都不同的名称，测试数据互不冲突 */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime();
	}
}
