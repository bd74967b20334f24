/*
 * Base class for REST tests that start the full Spring Boot context and call controllers through
 * MockMvc. Each call parses the reply body as a Result JSON object with status, message and data.
 * call, fail, data and list assert the status before returning the part wanted. json and body
 * build request bodies, and realm and user create fixtures with names that do not clash.
 */
package com.melnelor.dcc.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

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
		// The message is attached as the assertion description, so a failing call shows the
		// server's reason.
		assertThat(result.getString("status")).as(result.getString("message")).isEqualTo("success");
		return result;
	}

	/** 调用并要求失败，返回失败信息 */
	protected String fail(RequestBuilder request) throws Exception {
		JSONObject result = result(request);
		assertThat(result.getString("status")).isEqualTo("fail");
		return result.getString("message");
	}

	/** 调用并要求成功，返回 data 对象 */
	protected JSONObject data(RequestBuilder request) throws Exception {
		return call(request).getJSONObject("data");
	}

	/** 调用并要求成功，返回 data 数组 */
	protected JSONArray list(RequestBuilder request) throws Exception {
		return call(request).getJSONArray("data");
	}

	private JSONObject result(RequestBuilder request) throws Exception {
		// The HTTP status is not checked; only the JSON status field decides success.
		return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	/** 每次运行都不同的名称，测试数据互不冲突 */
	protected static String unique(String prefix) {
		// System.nanoTime adds a new suffix on each call and each run, so names and login names
		// stay distinct in a shared database.
		return prefix + System.nanoTime();
	}

	/** JSON 请求体：字符串原样发送，其他对象转成 JSON */
	protected static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, Object body) {
		// A String body is sent unchanged, so tests can pass raw JSON arrays of guids.
		return request.contentType(MediaType.APPLICATION_JSON).content(body instanceof String text ? text : JSON.toJSONString(body));
	}

	/** 由键、值依次排列而成的 JSON 对象，保持键的顺序 */
	protected static JSONObject body(Object... pairs) {
		JSONObject body = new JSONObject(true);
		// Arguments must alternate a String key and a value: body("name", "x", "sortNo", 1) gives
		// {"name":"x","sortNo":1}, and an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2) {
			body.put((String) pairs[i], pairs[i + 1]);
		}
		return body;
	}

	/** 新建一个域，返回其 guid */
	protected String realm() throws Exception {
		return data(json(post("/realms/add"), body("name", unique("域"), "sortNo", 1))).getString("guid");
	}

	/** 域中的新用户（姓名为“用户”加登录名，密码 Abc12345），pairs 改写或补充字段；返回用户数据 */
	protected JSONObject user(String realm, Object... pairs) throws Exception {
		String login = unique("u");
		JSONObject user = body("loginName", login, "userName", "用户" + login, "loginPwd", "Abc12345");
		// The extra pairs are put after the defaults, so user(realm, "userName", "张三") keeps the
		// generated login name and password but replaces the name.
		user.putAll(body(pairs));
		return data(json(post("/realmUsers/addUser").param("realmGuid", realm), user));
	}
}
