/*
 * Tests agent records, which let an agent user act for a client user within a time window. Users
 * manage their own records through the /u endpoints, and administrators manage anyone's through
 * /users. Each test makes fresh users in a new realm, so its data stays separate from other tests.
 * The tests act as a user by adding the X-Login-Name header and read results through the REST
 * responses, the AgentSupplier bean and UserAgentRepo. They cover listing candidates, adding and
 * removing records, who may delete a record, filtering by period, and rejecting a whole batch when
 * it contains a duplicate.
 */
package com.melnelor.dcc.security.authentication;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.RestTestSupport;
import com.melnelor.dcc.security.auth.api.AgentSupplier;
import com.melnelor.dcc.security.auth.api.BaseUserDTO;
import com.melnelor.dcc.security.authentication.impl.jpa.UserAgentRepo;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class AgentControllerTest extends RestTestSupport {

	/**
	 * Used to check which agents and grantors count at the current time.
	 */
	@Autowired
	AgentSupplier agentSupplier;

	/**
	 * Queried directly to check the period filter in the JPA layer.
	 */
	@Autowired
	UserAgentRepo userAgentRepo;

	@Test
	void userSetsAndRemovesHisOwnAgents() throws Exception {
		String realm = realm();
		JSONObject client = user(realm), agent = user(realm), other = user(realm);

		// The candidate list leaves out the acting user and, as checked later, anyone who is
		// already his agent.
		assertThat(guids(data(as(get("/u/prepareAgents?pageIndex=1&pageSize=50"), client)).getJSONArray("content")))
				.contains(agent.getString("guid"), other.getString("guid")).doesNotContain(client.getString("guid"));
		// Keeps the guid of the new agent record (not of the agent user), because deletion takes
		// record guids.
		String row = list(as(json(post("/u/addAgent?beginTime=2020-01-01&endTime=2099-12-31"), List.of(agent.getString("guid"))), client))
				.getJSONObject(0).getString("guid");

		JSONObject listed = list(as(get("/u/listAgents"), client)).getJSONObject(0);
		assertThat(listed.getString("agentLoginName")).isEqualTo(agent.getString("loginName"));
		// beginTime comes back as the date only, while endTime elsewhere includes a time of day.
		assertThat(listed.getString("beginTime")).isEqualTo("2020-01-01");
		// The same record seen from the agent's side names the client.
		assertThat(list(as(get("/u/listClients"), agent)).getJSONObject(0).getString("clientLoginName")).isEqualTo(client.getString("loginName"));
		assertThat(guids(data(as(get("/u/prepareAgents?pageIndex=1&pageSize=50"), client)).getJSONArray("content")))
				.contains(other.getString("guid")).doesNotContain(agent.getString("guid"));

		// 只能删除自己作为委托人或代理人的记录
		call(as(json(post("/u/deleteAgents"), List.of(row)), other));
		// Still one record: the delete sent by a user who is neither client nor agent left it in
		// place, and the call itself did not fail.
		assertThat(list(as(get("/u/listAgents"), client))).hasSize(1);
		call(as(json(post("/u/deleteAgents"), List.of(row)), client));
		assertThat(list(as(get("/u/listAgents"), client))).isEmpty();
	}

	/**
	 * Sends no X-Login-Name header; the client is given as the clientGuid parameter.
	 */
	@Test
	void administratorManagesAgentsOfAUser() throws Exception {
		String realm = realm();
		JSONObject client = user(realm), agent = user(realm);

		assertThat(guids(data(get("/users/prepareUserAgent?pageIndex=1&pageSize=50&clientGuid=" + client.getString("guid"))).getJSONArray("content")))
				.contains(agent.getString("guid")).doesNotContain(client.getString("guid"));
		String row = list(json(post("/users/addUserAgents?clientGuid=" + client.getString("guid")), List.of(agent.getString("guid")))).getJSONObject(0).getString("guid");
		JSONArray agents = list(get("/users/listUserAgents?clientGuid=" + client.getString("guid")));
		// The listing gives the agent's display name, which is "用户" plus the login name for
		// helper-made users.
		assertThat(agents.getJSONObject(0).getString("agentName")).isEqualTo("用户" + agent.getString("loginName"));
		assertThat(guids(data(get("/users/prepareUserAgent?pageIndex=1&pageSize=50&clientGuid=" + client.getString("guid"))).getJSONArray("content")))
				.doesNotContain(agent.getString("guid"));

		// Takes record guids as well, like the user-side delete.
		call(json(post("/users/deleteUserAgents"), List.of(row)));
		assertThat(list(get("/users/listUserAgents?clientGuid=" + client.getString("guid")))).isEmpty();
	}

	@Test
	void anAgentCountsOnlyWithinItsPeriod() throws Exception {
		String realm = realm();
		JSONObject client = user(realm), now = user(realm), past = user(realm), future = user(realm), always = user(realm);
		// Four records: one covering now, one ended in 2020, one starting in 2099, and one with no
		// dates.
		call(json(post("/users/addUserAgents?clientGuid=" + client.getString("guid") + "&beginTime=2020-01-01&endTime=2099-12-31"), List.of(now.getString("guid"))));
		call(json(post("/users/addUserAgents?clientGuid=" + client.getString("guid") + "&beginTime=2020-01-01&endTime=2020-12-31"), List.of(past.getString("guid"))));
		call(json(post("/users/addUserAgents?clientGuid=" + client.getString("guid") + "&beginTime=2099-01-01&endTime=2099-12-31"), List.of(future.getString("guid"))));
		call(json(post("/users/addUserAgents?clientGuid=" + client.getString("guid")), List.of(always.getString("guid"))));

		// Only the current and the undated records count. A record with no dates never expires.
		assertThat(logins(agentSupplier.getAgents(client.getString("loginName")))).containsExactlyInAnyOrder(now.getString("loginName"), always.getString("loginName"));
		assertThat(logins(agentSupplier.getGrantors(past.getString("loginName")))).isEmpty();
		assertThat(logins(agentSupplier.getGrantors(now.getString("loginName")))).containsExactly(client.getString("loginName"));
		// The repo query with the current time gives the same two, which shows the filtering holds
		// at the JPA level.
		assertThat(userAgentRepo.findByClientGuidAndCurrentTime(client.getString("guid"), new Date(), Sort.by("beginTime"))).extracting("agentGuid")
				.containsExactlyInAnyOrder(now.getString("guid"), always.getString("guid"));
		assertThat(userAgentRepo.findByAgentGuidAndCurrentTime(now.getString("guid"), new Date(), Sort.by("beginTime"))).extracting("clientGuid")
				.containsExactly(client.getString("guid"));
		// existsAgent 不看期限
		assertThat(agentSupplier.existsAgent(client.getString("loginName"), past.getString("loginName"))).isTrue();
		// The check goes one way only: with client and agent swapped, no record matches.
		assertThat(agentSupplier.existsAgent(past.getString("loginName"), client.getString("loginName"))).isFalse();
	}

	@Test
	void addingAgentsChecksThePeriodAndDuplicates() throws Exception {
		String realm = realm();
		JSONObject client = user(realm), first = user(realm), second = user(realm);

		// A begin date later than the end date is rejected with this message.
		assertThat(fail(as(json(post("/u/addAgent?beginTime=2030-01-02&endTime=2030-01-01"), List.of(first.getString("guid"))), client)))
				.isEqualTo("代理开始时间必须要早于代理结束时间！");
		// 结束日期当天有效到 23:59:59
		JSONObject row = list(as(json(post("/u/addAgent?beginTime=2030-01-01&endTime=2030-01-01"), List.of(first.getString("guid"))), client)).getJSONObject(0);
		// The end date 2030-01-01 is stored as 2030-01-01 23:59:59, so the record stays valid for
		// the whole of that day.
		assertThat(row.getString("endTime")).isEqualTo("2030-01-01 23:59:59");
		// An endTime given alone is extended to the end of its day in the same way.
		assertThat(list(as(json(post("/u/addAgent?endTime=2030-01-01"), List.of(second.getString("guid"))), client)).getJSONObject(0).getString("endTime"))
				.isEqualTo("2030-01-01 23:59:59");

		// 重复的代理人使整批失败，同一批的其他代理人也不保存
		JSONObject third = user(realm);
		// first is already an agent, so the batch of third and first fails as a whole.
		assertThat(fail(as(json(post("/u/addAgent"), List.of(third.getString("guid"), first.getString("guid"))), client))).contains("已经是您的代理人");
		// Proves the failed batch saved nothing, not even third, who came before the duplicate.
		assertThat(logins(agentSupplier.getAgents(client.getString("loginName")))).doesNotContain(third.getString("loginName"));
		assertThat(agentSupplier.existsAgent(client.getString("loginName"), third.getString("loginName"))).isFalse();
	}

	/**
	 * Makes the request act as the given user by sending that user's login name in X-Login-Name.
	 */
	private static MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request, JSONObject user) {
		return request.header("X-Login-Name", user.getString("loginName"));
	}

	/**
	 * Gets the guid of each user object in a paged content array.
	 */
	private static List<String> guids(JSONArray users) {
		return users.stream().map(u -> ((JSONObject) u).getString("guid")).collect(Collectors.toList());
	}

	/**
	 * Reduces supplier results to login names so that assertions can compare them as plain
	 * strings.
	 */
	private static List<String> logins(List<BaseUserDTO> users) {
		return users.stream().map(BaseUserDTO::getLoginName).collect(Collectors.toList());
	}
}
