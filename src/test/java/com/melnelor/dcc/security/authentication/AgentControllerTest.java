package com.melnelor.dcc.security.authentication;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.RestTestSupport;
import com.melnelor.dcc.security.auth.api.AgentSupplier;
import com.melnelor.dcc.security.auth.api.BaseUserDTO;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class AgentControllerTest extends RestTestSupport {

	@Autowired
	AgentSupplier agentSupplier;

	@Test
	void userSetsAndRemovesHisOwnAgents() throws Exception {
		String realm = realm();
		String[] client = user(realm), agent = user(realm), other = user(realm);

		assertThat(guids(call(as(get("/u/prepareAgents?pageIndex=1&pageSize=50"), client)).getJSONObject("data").getJSONArray("content")))
				.contains(agent[0], other[0]).doesNotContain(client[0]);
		String row = call(as(body(post("/u/addAgent?beginTime=2020-01-01&endTime=2099-12-31"), agent[0]), client))
				.getJSONArray("data").getJSONObject(0).getString("guid");

		JSONObject listed = call(as(get("/u/listAgents"), client)).getJSONArray("data").getJSONObject(0);
		assertThat(listed.getString("agentLoginName")).isEqualTo(agent[1]);
		assertThat(listed.getString("beginTime")).isEqualTo("2020-01-01");
		assertThat(call(as(get("/u/listClients"), agent)).getJSONArray("data").getJSONObject(0).getString("clientLoginName")).isEqualTo(client[1]);
		assertThat(guids(call(as(get("/u/prepareAgents?pageIndex=1&pageSize=50"), client)).getJSONObject("data").getJSONArray("content")))
				.contains(other[0]).doesNotContain(agent[0]);

		// 只能删除自己作为委托人或代理人的记录
		call(as(body(post("/u/deleteAgents"), row), other));
		assertThat(call(as(get("/u/listAgents"), client)).getJSONArray("data")).hasSize(1);
		call(as(body(post("/u/deleteAgents"), row), client));
		assertThat(call(as(get("/u/listAgents"), client)).getJSONArray("data")).isEmpty();
	}

	@Test
	void administratorManagesAgentsOfAUser() throws Exception {
		String realm = realm();
		String[] client = user(realm), agent = user(realm);

		assertThat(guids(call(get("/users/prepareUserAgent?pageIndex=1&pageSize=50&clientGuid=" + client[0])).getJSONObject("data").getJSONArray("content")))
				.contains(agent[0]).doesNotContain(client[0]);
		String row = call(body(post("/users/addUserAgents?clientGuid=" + client[0]), agent[0])).getJSONArray("data").getJSONObject(0).getString("guid");
		JSONArray agents = call(get("/users/listUserAgents?clientGuid=" + client[0])).getJSONArray("data");
		assertThat(agents.getJSONObject(0).getString("agentName")).isEqualTo("代理" + agent[1]);
		assertThat(guids(call(get("/users/prepareUserAgent?pageIndex=1&pageSize=50&clientGuid=" + client[0])).getJSONObject("data").getJSONArray("content")))
				.doesNotContain(agent[0]);

		call(body(post("/users/deleteUserAgents"), row));
		assertThat(call(get("/users/listUserAgents?clientGuid=" + client[0])).getJSONArray("data")).isEmpty();
	}

	@Test
	void anAgentCountsOnlyWithinItsPeriod() throws Exception {
		String realm = realm();
		String[] client = user(realm), now = user(realm), past = user(realm), future = user(realm), always = user(realm);
		call(body(post("/users/addUserAgents?clientGuid=" + client[0] + "&beginTime=2020-01-01&endTime=2099-12-31"), now[0]));
		call(body(post("/users/addUserAgents?clientGuid=" + client[0] + "&beginTime=2020-01-01&endTime=2020-12-31"), past[0]));
		call(body(post("/users/addUserAgents?clientGuid=" + client[0] + "&beginTime=2099-01-01&endTime=2099-12-31"), future[0]));
		call(body(post("/users/addUserAgents?clientGuid=" + client[0]), always[0]));

		assertThat(logins(agentSupplier.getAgents(client[1]))).containsExactlyInAnyOrder(now[1], always[1]);
		assertThat(logins(agentSupplier.getGrantors(past[1]))).isEmpty();
		assertThat(logins(agentSupplier.getGrantors(now[1]))).containsExactly(client[1]);
		// existsAgent 不看期限
		assertThat(agentSupplier.existsAgent(client[1], past[1])).isTrue();
		assertThat(agentSupplier.existsAgent(past[1], client[1])).isFalse();
	}

	@Test
	void addingAgentsChecksThePeriodAndDuplicates() throws Exception {
		String realm = realm();
		String[] client = user(realm), first = user(realm), second = user(realm);

		assertThat(fail(as(body(post("/u/addAgent?beginTime=2030-01-02&endTime=2030-01-01"), first[0]), client)))
				.isEqualTo("代理开始时间必须要早于代理结束时间！");
		// 结束日期当天有效到 23:59:59（只在起止时间都给出时）
		JSONObject row = call(as(body(post("/u/addAgent?beginTime=2030-01-01&endTime=2030-01-01"), first[0]), client)).getJSONArray("data").getJSONObject(0);
		assertThat(row.getString("endTime")).isEqualTo("2030-01-01 23:59:59");
		assertThat(call(as(body(post("/u/addAgent?endTime=2030-01-01"), second[0]), client)).getJSONArray("data").getJSONObject(0).getString("endTime"))
				.isEqualTo("2030-01-01 00:00:00");

		// 重复的代理人使整批失败，同一批的其他代理人也不保存
		String[] third = user(realm);
		assertThat(fail(as(body(post("/u/addAgent"), third[0], first[0]), client))).contains("已经是您的代理人");
		assertThat(logins(agentSupplier.getAgents(client[1]))).doesNotContain(third[1]);
		assertThat(agentSupplier.existsAgent(client[1], third[1])).isFalse();
	}

	private String realm() throws Exception {
		return call(post("/realms/add").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"" + unique("代理域") + "\",\"sortNo\":1}"))
				.getJSONObject("data").getString("guid");
	}

	/** 新用户：[guid, loginName] */
	private String[] user(String realm) throws Exception {
		String login = unique("ag");
		String guid = call(post("/realmUsers/addUser").param("realmGuid", realm).contentType(MediaType.APPLICATION_JSON)
				.content("{\"loginName\":\"" + login + "\",\"userName\":\"代理" + login + "\",\"loginPwd\":\"Abc12345\"}"))
				.getJSONObject("data").getString("guid");
		return new String[] { guid, login };
	}

	private static MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request, String[] user) {
		return request.header("X-Login-Name", user[1]);
	}

	private static MockHttpServletRequestBuilder body(MockHttpServletRequestBuilder request, String... guids) {
		return request.contentType(MediaType.APPLICATION_JSON).content(JSONArray.toJSONString(guids));
	}

	private static List<String> guids(JSONArray users) {
		return users.stream().map(u -> ((JSONObject) u).getString("guid")).collect(Collectors.toList());
	}

	private static List<String> logins(List<BaseUserDTO> users) {
		return users.stream().map(BaseUserDTO::getLoginName).collect(Collectors.toList());
	}
}
