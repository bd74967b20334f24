package com.melnelor.dcc.security.auth;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.RestTestSupport;
import com.melnelor.dcc.security.api.config.ConfigSupplier;
import com.melnelor.dcc.security.auth.api.AgentSupplier;
import com.melnelor.dcc.security.auth.api.AuthUserSupplier;
import com.melnelor.dcc.security.auth.api.BaseUserDTO;
import com.melnelor.dcc.security.auth.api.UrlResourceDTO;
import com.melnelor.dcc.security.auth.api.UrlResourceSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * 其他应用的认证层按接口类型取用的四个 supplier bean
 */
class SupplierBeansTest extends RestTestSupport {

	@Autowired
	AgentSupplier agentSupplier;
	@Autowired
	AuthUserSupplier authUserSupplier;
	@Autowired
	UrlResourceSupplier urlResourceSupplier;
	@Autowired
	ConfigSupplier configSupplier;

	@Test
	void suppliersAnswerFromTheProgramsData() throws Exception {
		String realm = call(post("/realms/add").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"" + unique("域") + "\",\"sortNo\":1}"))
				.getJSONObject("data").getString("guid");
		String[] client = user(realm), agent = user(realm);
		call(post("/users/addUserAgents").param("clientGuid", client[0]).contentType(MediaType.APPLICATION_JSON).content("[\"" + agent[0] + "\"]"));

		assertThat(agentSupplier.getAgents(client[1])).extracting(BaseUserDTO::getGuid, BaseUserDTO::getLoginName, BaseUserDTO::getName)
				.containsExactly(tuple(agent[0], agent[1], "用户" + agent[1]));
		assertThat(agentSupplier.getGrantors(agent[1]).get(0).getLoginName()).isEqualTo(client[1]);
		assertThat(agentSupplier.existsAgent(client[1], agent[1])).isTrue();

		assertThat(authUserSupplier.getUsers()).contains(new BaseUserDTO(client[1], null, client[0]), new BaseUserDTO(agent[1], null, agent[0]));
		BaseUserDTO byGuid = (BaseUserDTO) authUserSupplier.getUserByIdentity(client[0]);
		assertThat(byGuid.getLoginName()).isEqualTo(client[1]);
		assertThat(byGuid.getName()).isEqualTo("用户" + client[1]);
		assertThat(((BaseUserDTO) authUserSupplier.getUserByLoginName(agent[1])).getGuid()).isEqualTo(agent[0]);

		String managed = function("POST /api/" + unique("x"), true), plain = function("/page/" + unique("x"), false);
		assertThat(urlResourceSupplier.getManagedResources()).contains(new UrlResourceDTO(null, null, managed, null))
				.doesNotContain(new UrlResourceDTO(null, null, plain, null));
		assertThat(urlResourceSupplier.getManagedResources().stream().map(UrlResourceDTO.class::cast)
				.filter(r -> r.getGuid().equals(managed)).findFirst().get().getNeedLog()).isTrue();
		assertThat(urlResourceSupplier.getPassedResources()).isEmpty();

		setValue("6f1c0001-0000-4000-8000-000000000002", "{\"value\":\"7\"}");
		setValue("6f1c0001-0000-4000-8000-000000000005", "{\"optionGuid\":\"6f1c0002-0000-4000-8000-000000000005\"}");
		try {
			assertThat(configSupplier.getIntegerValueByFullMark("password.expiredPeriod")).isEqualTo(7);
			assertThat(configSupplier.getStringValueByFullMark("password.expiredPeriod")).isEqualTo("7");
			assertThat(configSupplier.getBooleanValueByFullMark("user.mobilephoneUnique")).isFalse();
		} finally {
			call(post("/configInstances/delete").param("definitionGuid", "6f1c0001-0000-4000-8000-000000000002"));
			call(post("/configInstances/delete").param("definitionGuid", "6f1c0001-0000-4000-8000-000000000005"));
		}
	}

	private void setValue(String definitionGuid, String value) throws Exception {
		call(post("/configInstances").contentType(MediaType.APPLICATION_JSON).content("{\"definitionGuid\":\"" + definitionGuid + "\",\"values\":[" + value + "]}"));
	}

	private String function(String url, boolean needLog) throws Exception {
		JSONObject function = new JSONObject();
		function.put("name", unique("功能"));
		function.put("url", url);
		function.put("needLog", needLog);
		return call(post("/functions/add").contentType(MediaType.APPLICATION_JSON).content(function.toJSONString())).getJSONObject("data").getString("guid");
	}

	/** 新用户：[guid, loginName] */
	private String[] user(String realm) throws Exception {
		String login = unique("su");
		JSONObject user = call(post("/realmUsers/addUser").param("realmGuid", realm).contentType(MediaType.APPLICATION_JSON)
				.content("{\"loginName\":\"" + login + "\",\"userName\":\"用户" + login + "\",\"loginPwd\":\"Abc12345\"}")).getJSONObject("data");
		return new String[] { user.getString("guid"), login };
	}
}
