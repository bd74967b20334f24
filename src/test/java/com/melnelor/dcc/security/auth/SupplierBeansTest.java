/*
 * Gets four supplier beans from the Spring context and checks that their answers match data
 * created through the REST API. The test first links two users as client and agent, then checks
 * the agent lookups. Next it checks the user lookups by guid and by login name. It then adds two
 * functions, one with needLog true and one without, and checks the URL resources. Finally it
 * writes two config values and reads them back through ConfigSupplier, then deletes them in a
 * finally block.
 */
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
		String realm = realm();
		JSONObject client = user(realm), agent = user(realm);
		String clientGuid = client.getString("guid"), clientLogin = client.getString("loginName");
		String agentGuid = agent.getString("guid"), agentLogin = agent.getString("loginName");
		// The admin endpoint creates the client-to-agent link with no period, so getAgents and
		// getGrantors below both see it.
		call(json(post("/users/addUserAgents").param("clientGuid", clientGuid), "[\"" + agentGuid + "\"]"));

		// The name "用户" plus the login name is the user name that the helper-made users carry, as
		// these assertions expect.
		assertThat(agentSupplier.getAgents(clientLogin)).extracting(BaseUserDTO::getGuid, BaseUserDTO::getLoginName, BaseUserDTO::getName)
				.containsExactly(tuple(agentGuid, agentLogin, "用户" + agentLogin));
		assertThat(agentSupplier.getGrantors(agentLogin).get(0).getLoginName()).isEqualTo(clientLogin);
		assertThat(agentSupplier.existsAgent(clientLogin, agentLogin)).isTrue();

		// The expected entries are built from only the login name and the guid, with a null in
		// between.
		assertThat(authUserSupplier.getUsers()).contains(new BaseUserDTO(clientLogin, null, clientGuid), new BaseUserDTO(agentLogin, null, agentGuid));
		BaseUserDTO byGuid = (BaseUserDTO) authUserSupplier.getUserByIdentity(clientGuid);
		assertThat(byGuid.getLoginName()).isEqualTo(clientLogin);
		assertThat(byGuid.getName()).isEqualTo("用户" + clientLogin);
		assertThat(((BaseUserDTO) authUserSupplier.getUserByLoginName(agentLogin)).getGuid()).isEqualTo(agentGuid);

		// The managed URL has a method prefix and needLog true. The test expects only that one to
		// appear among the managed resources.
		String managed = function("POST /api/" + unique("x"), true), plain = function("/page/" + unique("x"), false);
		assertThat(urlResourceSupplier.getManagedResources()).contains(new UrlResourceDTO(null, null, managed, null))
				.doesNotContain(new UrlResourceDTO(null, null, plain, null));
		// Finds the managed entry by the function guid, so the third constructor argument above is
		// matched against getGuid.
		assertThat(urlResourceSupplier.getManagedResources().stream().map(UrlResourceDTO.class::cast)
				.filter(r -> r.getGuid().equals(managed)).findFirst().get().getNeedLog()).isTrue();
		assertThat(urlResourceSupplier.getPassedResources()).isEmpty();

		// Each call stores one value instance for a definition guid.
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

	/**
	 * The value is pasted into the values array as raw JSON, so the caller must pass one valid
	 * JSON object.
	 */
	private void setValue(String definitionGuid, String value) throws Exception {
		call(json(post("/configInstances"), "{\"definitionGuid\":\"" + definitionGuid + "\",\"values\":[" + value + "]}"));
	}

	/**
	 * Uses a unique name so that repeated runs do not clash, and returns the new function's guid.
	 */
	private String function(String url, boolean needLog) throws Exception {
		return data(json(post("/functions/add"), body("name", unique("功能"), "url", url, "needLog", needLog))).getString("guid");
	}
}
