/*
 * Tests the account REST endpoints end to end through MockMvc against the running application and
 * its database. It checks the JSON replies and, through repositories and services, the stored
 * state. Tests create their own realms, orgs, users and roles with unique names so they can share
 * one database, and any test that enables a configuration item removes it again in a finally
 * block. The first group walks through everyday work on users, orgs and stations, the second
 * checks rules and refusals, and private helpers at the end wrap the repeated requests.
 */
package com.melnelor.dcc.security.account;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.RestTestSupport;
import com.melnelor.dcc.security.account.dap.service.OrgDapSvc;
import com.melnelor.dcc.security.account.repo.UserRepo;
import com.melnelor.dcc.security.account.service.OrgUserSvc;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.config.impl.jpa.PwdHistoryEntity;
import com.melnelor.dcc.security.config.impl.jpa.PwdHistoryRepo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class AccountControllerTest extends RestTestSupport {

	/**
	 * Guids of preloaded configuration data: the password expiry period definition, the password
	 * complexity definition, and the complexity option whose name the complexity test expects in
	 * its error message.
	 */
	static final String PERIOD = "6f1c0001-0000-4000-8000-000000000002";
	static final String COMPLEXITY = "6f1c0001-0000-4000-8000-000000000003";
	static final String LETTERS_AND_DIGITS = "6f1c0002-0000-4000-8000-000000000002";

	/**
	 * These repositories and services read stored state directly, without going through the
	 * controllers.
	 */
	@Autowired
	UserRepo userRepo;

	@Autowired
	PwdHistoryRepo pwdHistoryRepo;

	@Autowired
	UserSvc userSvc;

	@Autowired
	OrgUserSvc orgUserSvc;

	@Autowired
	OrgDapSvc orgDapSvc;

	/********************** 各项工作 **********************/

	@Test
	void usersAreAddedModifiedSearchedDimissedRecoveredAndTransferred() throws Exception {
		String realm = realm();
		String org = unit(realm);
		JSONObject user = user(realm);
		String guid = user.getString("guid");
		JSONObject other = user(realm);
		// The stored login password is not the plain text that was sent, and the reply carries the
		// same stored form.
		assertThat(user.getString("loginPwd")).isNotBlank().isNotEqualTo("Abc12345").isEqualTo(userRepo.getByGuid(guid).getLoginPwd());
		// Defaults for a new user: sortNo 9999, state 1, userType 2, unlocked, on staff, and in
		// the given realm.
		assertThat(user).containsEntry("sortNo", 9999).containsEntry("state", 1).containsEntry("userType", 2)
				.containsEntry("isLocked", false).containsEntry("isInStaff", true).containsEntry("realmGuid", realm);
		assertThat(call(get("/users/prepare")).toJSONString()).contains("普通用户", "已离职");
		assertThat(call(get("/users/prepareSearchBar")).toJSONString()).contains("离职用户");

		call(json(post("/users/modify"), body("guid", guid, "loginName", user.get("loginName"), "userName", "张三改", "userType", 2, "email", "a@b.cn")));
		assertThat(data(get("/users/get").param("guid", guid))).containsEntry("userName", "张三改").containsEntry("email", "a@b.cn");
		assertThat(guids(list(get("/users/list")))).contains(guid, other.getString("guid"));

		// Two login names separated by a space match both users, and pageSize 1 shows the paging:
		// two in total but only one on the page.
		JSONObject page = data(get("/users/searchByState").param("pageIndex", "1").param("pageSize", "1").param("realmGuid", realm)
				.param("condition", user.getString("loginName") + " " + other.getString("loginName")));
		assertThat(page.getInteger("totalElements")).isEqualTo(2);
		assertThat(page.getJSONArray("content")).hasSize(1);

		// The user is first put in an org and given a station role, so the dimission below can be
		// seen to remove both.
		call(json(post("/orgUsers/add").param("orgGuid", org), "[\"" + guid + "\"]"));
		String role = stationRole(realm);
		call(json(post("/orgUsers/addStationRole").param("orgGuid", org).param("userGuid", guid), "[\"" + role + "\"]"));
		call(json(post("/users/delete"), "[\"" + guid + "\"]"));
		// Dimission sets state 3 and removes both org membership and role membership.
		// isUserAvailable is then false for the dimissed user, just as it is for an unknown login
		// name.
		assertThat(data(get("/users/get").param("guid", guid))).containsEntry("state", 3);
		assertThat(list(get("/orgUsers/listOrgs").param("userGuid", guid))).isEmpty();
		assertThat(list(get("/roleMembers/listRolesByMember").param("memberGuid", guid))).isEmpty();
		assertThat(orgUserSvc.getUserFirstUnitInUnit(user.getInteger("id"), null)).isEmpty();
		assertThat(userSvc.isUserAvailable(user.getString("loginName"))).isFalse();
		assertThat(userSvc.isUserAvailable(unique("无此人"))).isFalse();
		call(json(post("/users/recover"), "[\"" + guid + "\"]"));
		assertThat(data(get("/users/get").param("guid", guid))).containsEntry("state", 1);

		call(post("/users/unlock").param("userGuid", guid));
		// Unlocking also resets the failed-login counter to 0.
		assertThat(data(get("/users/get").param("guid", guid))).containsEntry("isLocked", false).containsEntry("loginFailCount", 0);

		call(post("/users/transferOut").param("userGuid", guid));
		// After transferOut the user has no realm and is found by login name among users without a
		// realm.
		JSONObject free = data(get("/users/listUsersWithoutRealm").param("pageIndex", "1").param("pageSize", "10")
				.param("condition", user.getString("loginName")));
		assertThat(guids(free.getJSONArray("content"))).containsExactly(guid);
		// transferIn takes the target realm and a JSON array of org guids, and puts the user back
		// into both.
		call(json(post("/users/transferIn").param("userGuid", guid).param("realmGuid", realm), "[\"" + org + "\"]"));
		assertThat(userRepo.getByGuid(guid).getRealmGuid()).isEqualTo(realm);
		assertThat(guids(list(get("/orgUsers/listOrgs").param("userGuid", guid)))).containsExactly(org);
	}

	@Test
	void passwordsAreChangedByTheAdministratorAndByTheUser() throws Exception {
		JSONObject user = user(realm());
		String guid = user.getString("guid");
		assertThat(data(get("/users/preparePwd").param("userGuid", guid))).containsEntry("userGuid", guid);

		// The administrator endpoint sets the login password without the old one. The self-service
		// endpoint then needs the old one, names the user through the X-Login-Name header, and
		// sets a first sign password without an old one.
		call(json(post("/users/changePwd"), body("userGuid", guid, "newLoginPwd", "Admin123", "confirmLoginPwd", "Admin123")));
		call(json(post("/u/changePwd"), body("oldLoginPwd", "Admin123", "newLoginPwd", "Self1234", "confirmLoginPwd", "Self1234",
				"newSignPwd", "Sign1234", "confirmSignPwd", "Sign1234")).header("X-Login-Name", user.get("loginName")));

		// history returns the newest entry first, so the newest login entry matches the stored
		// password. The two successful login changes give two type 1 entries, and the one sign
		// change gives a single type 2 entry.
		assertThat(userRepo.getByGuid(guid).getLoginPwd()).isEqualTo(history(guid, 1).get(0).getPassword());
		assertThat(history(guid, 1)).hasSize(2);
		assertThat(history(guid, 2)).extracting(PwdHistoryEntity::getPassword).containsExactly(userRepo.getByGuid(guid).getSignPwd());
	}

	@Test
	void theCurrentUserReadsAndModifiesHimself() throws Exception {
		String realm = realm();
		JSONObject user = user(realm);
		String login = user.getString("loginName");
		String guid = user.getString("guid");
		JSONObject body = body("guid", guid, "loginName", login, "userName", "自己改", "userType", 2);
		JSONObject other = user(realm);

		// 请求体中是自己的登录名、别人的 guid：改的仍是自己
		call(json(post("/u/modify"), body("guid", other.get("guid"), "loginName", login, "userName", "改别人", "userType", 2)).header("X-Login-Name", login));
		assertThat(data(get("/users/get").param("guid", other.getString("guid")))).containsEntry("userName", other.get("userName"));
		call(json(post("/u/modify"), body).header("X-Login-Name", login));
		// Sending one user's guid under another user's header is refused with a message, and
		// nothing is changed.
		assertThat(fail(json(post("/u/modify"), body).header("X-Login-Name", user(realm).get("loginName")))).isEqualTo("所修改的用户对象并不止登录用户自己。");
		// simpleInfo uses its own key names, loginname and name, and has no notification while no
		// expiry period is enabled.
		assertThat(data(get("/u/simpleInfo").header("X-Login-Name", login))).containsEntry("guid", guid)
				.containsEntry("loginname", login).containsEntry("name", "自己改").doesNotContainKey("notification");
		assertThat(data(get("/u/info").header("X-Login-Name", login))).containsEntry("guid", guid).containsEntry("realmGuid", realm);
		assertThat(data(get("/u/getByLoginName").param("loginName", login).header("X-Login-Name", login))).containsEntry("userName", "自己改");

		// A realm appears under /u/realms only after the user is made a manager of it.
		assertThat(list(get("/u/realms").header("X-Login-Name", login))).isEmpty();
		call(json(post("/realmManagers/add").param("realmGuid", realm), "[\"" + guid + "\"]"));
		assertThat(guids(list(get("/u/realms").header("X-Login-Name", login)))).containsExactly(realm);
	}

	@Test
	void usersCanBeExemptedFromTheLoginCode() throws Exception {
		String realm = realm();
		String guid = user(realm).getString("guid");
		String other = user(realm).getString("guid");

		// Exempted users are listed across all realms, while the realm page lists only those of
		// the realm's users who still get the code.
		call(json(post("/users/disableAuthCode"), "[\"" + guid + "\"]"));
		assertThat(guids(list(get("/users/getUsersWithoutSendingAuthCode")))).contains(guid).doesNotContain(other);
		JSONObject page = data(get("/users/prepareWithOutSendingAuthCode").param("pageIndex", "1").param("pageSize", "10").param("realmGuid", realm));
		assertThat(guids(page.getJSONArray("content"))).containsExactly(other);

		call(json(post("/users/enableAuthCode"), "[\"" + guid + "\"]"));
		assertThat(guids(list(get("/users/getUsersWithoutSendingAuthCode")))).doesNotContain(guid);
	}

	@Test
	void usersSentByAnotherSystemAreAddedModifiedAndDimissed() throws Exception {
		String realm = realm();
		String org = unit(realm);
		// The calling system supplies the guid itself, and the test checks that it is kept.
		String guid = unique("sync");
		String login = unique("s");

		// Fields arrive as text. sortNo "3" is stored as the number 3, lastOnlineDate comes back
		// in the same form it was sent, and createDate is given as epoch milliseconds.
		call(json(post("/userSync"), body("guid", guid, "loginName", login, "userName", "同步", "loginPwd", "Abc12345",
				"realmGuid", realm, "sortNo", "3", "orgGuid", org, "lastOnlineDate", "2024-01-02 03:04:05", "createDate", "1700000000000")));
		assertThat(data(get("/users/get").param("guid", guid))).containsEntry("loginName", login).containsEntry("sortNo", 3)
				.containsEntry("lastOnlineDate", "2024-01-02 03:04:05");
		assertThat(guids(list(get("/orgUsers/listOrgs").param("userGuid", guid)))).containsExactly(org);
		assertThat(guids(list(get("/userSync")))).contains(guid);

		call(json(put("/userSync"), body("guid", guid, "loginName", login, "userName", "同步改", "userType", "2")));
		assertThat(data(get("/users/get").param("guid", guid))).containsEntry("userName", "同步改");

		// Deleting through the sync endpoint dimisses the user instead of removing it: state
		// becomes 3 and the org membership is gone.
		call(delete("/userSync/" + guid));
		assertThat(data(get("/users/get").param("guid", guid))).containsEntry("state", 3);
		assertThat(list(get("/orgUsers/listOrgs").param("userGuid", guid))).isEmpty();
	}

	@Test
	void orgsAreAddedModifiedListedAndDeleted() throws Exception {
		String realm = realm();
		JSONObject unit = data(get("/orgs/get").param("guid", unit(realm)));
		JSONObject dept = org(body("fullName", unique("部门"), "orgType", 2, "parentGuid", unit.get("guid")));
		// A child's treeCode is its parent's code plus three characters.
		assertThat(dept.getString("treeCode")).hasSize(unit.getString("treeCode").length() + 3).startsWith(unit.getString("treeCode"));
		// New orgs default to state 1 and sortNo 9999.
		assertThat(dept).containsEntry("parentId", unit.get("id")).containsEntry("state", 1).containsEntry("sortNo", 9999);
		String deptGuid = dept.getString("guid");

		assertThat(call(get("/orgs/prepare")).toJSONString()).contains("orgTypes", deptGuid);
		assertThat(call(get("/orgs/prepare").param("orgId", unit.getString("guid"))).toJSONString()).doesNotContain(deptGuid);

		dept.put("fullName", "部门改");
		// createDate is dropped from the fetched copy before it is sent back, and the update must
		// keep parentId and treeCode.
		dept.remove("createDate");
		call(json(post("/orgs/modify"), dept.toJSONString()));
		assertThat(data(get("/orgs/get").param("guid", deptGuid))).containsEntry("fullName", "部门改").containsEntry("parentId", unit.get("id"))
				.containsEntry("treeCode", dept.get("treeCode"));
		assertThat(guids(list(get("/orgs/list")))).contains(unit.getString("guid"), deptGuid);
		assertThat(guids(list(get("/orgs/list/children").param("orgGuid", unit.getString("guid"))
				.param("childrenLevel", "1").param("containSelf", "false")))).containsExactly(deptGuid);

		JSONObject user = user(realm);
		call(json(post("/orgUsers/add").param("orgGuid", deptGuid), "[\"" + user.get("guid") + "\"]"));
		// /orgs/unit accepts either a user guid or a numeric user id and returns the user's unit,
		// whether the user sits in a department or directly in the unit.
		assertThat(data(get("/orgs/unit/" + user.get("guid")))).containsEntry("guid", unit.get("guid"));
		assertThat(data(get("/orgs/unit/" + user.get("id")))).containsEntry("guid", unit.get("guid"));
		assertThat(data(get("/orgs/unit/" + member(realm, unit.getString("guid"))))).as("直接在单位中的用户").containsEntry("guid", unit.get("guid"));

		String empty = org(body("fullName", unique("空部门"), "orgType", 2, "parentGuid", unit.get("guid"))).getString("guid");
		call(json(post("/orgs/delete"), "[\"" + empty + "\"]"));
		// Deleting an org with no children and no members sets state 3, and the org can still be
		// read.
		assertThat(data(get("/orgs/get").param("guid", empty))).containsEntry("state", 3);
	}

	@Test
	void orgsAreFilteredByTheirRemarkKeepingParentsAndChildren() throws Exception {
		String remark = unique("备注");
		String unit = org(body("fullName", unique("单位"), "orgType", 1)).getString("guid");
		// The tree built here: unit holds marked (with the remark) and its child, an unmarked
		// two-level branch, and above with below (with the remark). A second unit holds only an
		// unmarked branch.
		String marked = dept(unit, remark), markedChild = dept(marked, null);
		dept(dept(unit, null), null);
		String above = dept(unit, null), below = dept(above, remark);
		String unmarked = org(body("fullName", unique("单位"), "orgType", 1)).getString("guid");
		dept(dept(unmarked, null), null);

		List<OrgDTO> orgs = orgDapSvc.getAllOrgsByRemark(remark);
		// Filtering keeps marked orgs together with their ancestors and descendants. unit stays as
		// an ancestor, above stays as the parent of below, and markedChild stays as a child of
		// marked, while the unmarked unit and the unmarked branches drop out.
		assertThat(orgs).extracting(OrgDTO::getGuid).contains(unit).doesNotContain(unmarked);
		List<OrgDTO> children = orgs.stream().filter(o -> unit.equals(o.getGuid())).findFirst().orElseThrow().getChildren();
		// Siblings with the same default sortNo are expected in creation order.
		assertThat(children).extracting(OrgDTO::getGuid).containsExactly(marked, above);
		assertThat(children.get(0).getChildren()).extracting(OrgDTO::getGuid).containsExactly(markedChild);
		assertThat(children.get(1).getChildren()).extracting(OrgDTO::getGuid).containsExactly(below);
	}

	@Test
	void realmOrgsAreAddedAndListed() throws Exception {
		String realm = realm();
		String unit = unit(realm);
		String dept = data(json(post("/realmOrgs/addOrgOfRealm").param("realmGuid", realm),
				body("fullName", unique("域部门"), "orgType", 2, "parentGuid", unit))).getString("guid");

		assertThat(guids(list(get("/realmOrgs/listOrgs").param("realmGuid", realm)))).containsExactlyInAnyOrder(unit, dept);
		// childLevel 1 gives direct children only; the parent itself is added only when
		// containSelf is true.
		assertThat(guids(list(get("/realmOrgs/listOrgChildren").param("parentGuid", unit).param("childLevel", "1")))).containsExactly(dept);
		assertThat(guids(list(get("/realmOrgs/listOrgChildren").param("parentGuid", unit).param("childLevel", "1").param("containSelf", "true"))))
				.containsExactlyInAnyOrder(unit, dept);
		JSONObject prepare = data(get("/realmOrgs/prepareOrg").param("realmGuid", realm).param("orgType", "2").param("parentGuid", unit));
		assertThat(guids(prepare.getJSONArray("orgs"))).containsExactlyInAnyOrder(unit, dept);
		assertThat(prepare.getJSONObject("defaults")).containsEntry("parentGuid", unit);
		// Preparing an orgType 2 org offers exactly one org type.
		assertThat(prepare.getJSONArray("orgTypes")).hasSize(1);
	}

	@Test
	void usersArePlacedInOrgsAndSorted() throws Exception {
		String realm = realm();
		String org = unit(realm);
		String guid = user(realm).getString("guid");
		// addPrepare pages the realm's users who are not yet in the org, so the new user appears
		// here and disappears once added.
		JSONObject page = data(get("/orgUsers/addPrepare").param("orgGuid", org).param("pageIndex", "1").param("pageSize", "10"));
		assertThat(guids(page.getJSONArray("content"))).containsExactly(guid);

		call(json(post("/orgUsers/add").param("orgGuid", org), "[\"" + guid + "\"]"));
		assertThat(data(get("/orgUsers/addPrepare").param("orgGuid", org).param("pageIndex", "1").param("pageSize", "10"))
				.getJSONArray("content")).isEmpty();
		JSONObject station = list(get("/orgUsers/list").param("orgGuid", org)).getJSONObject(0);
		// A new station starts as non-manager with sortNo 9999.
		assertThat(station).containsEntry("userGuid", guid).containsEntry("isManager", false).containsEntry("sortNo", 9999);
		String stationGuid = station.getString("guid");

		call(json(post("/orgUsers/modify"), body("guid", stationGuid, "isManager", true, "sortNo", 3)));
		assertThat(data(get("/orgUsers/get").param("guid", stationGuid))).containsEntry("isManager", true).containsEntry("sortNo", 3)
				.containsEntry("userGuid", guid);
		assertThat(guids(list(get("/orgUsers/listOrgs").param("userGuid", guid)))).containsExactly(org);
		// With a single station, moving up or down still succeeds.
		call(post("/orgUsers/up").param("guid", stationGuid));
		call(post("/orgUsers/down").param("guid", stationGuid));

		call(json(post("/orgUsers/delete"), "[\"" + stationGuid + "\"]"));
		// Once the last station is removed, the list's data is null rather than an empty array.
		assertThat(call(get("/orgUsers/list").param("orgGuid", org)).get("data")).isNull();
	}

	@Test
	void orgUsersGetAndLoseStationRoles() throws Exception {
		String realm = realm();
		String org = unit(realm);
		String user = member(realm, org);
		String role = stationRole(realm);
		MockHttpServletRequestBuilder prepare = get("/orgUsers/prepareStationRole").param("pageIndex", "1").param("pageSize", "10")
				.param("realmGuid", realm).param("orgGuid", org).param("userGuid", user);
		// prepareStationRole pages the realm's station roles that the member does not hold yet.
		assertThat(guids(data(prepare).getJSONArray("content"))).containsExactly(role);

		call(json(post("/orgUsers/addStationRole").param("orgGuid", org).param("userGuid", user), "[\"" + role + "\"]"));
		assertThat(guids(list(get("/orgUsers/listRolesByOrgUser").param("orgGuid", org).param("userGuid", user)))).containsExactly(role);
		// A station role assigned through the org user also shows up as the user's role
		// membership, and removing it clears both.
		assertThat(guids(list(get("/roleMembers/listRolesByMember").param("memberGuid", user)))).containsExactly(role);
		assertThat(data(prepare).getJSONArray("content")).isEmpty();

		call(json(post("/orgUsers/deleteStationRole").param("orgGuid", org).param("userGuid", user), "[\"" + role + "\"]"));
		assertThat(list(get("/orgUsers/listRolesByOrgUser").param("orgGuid", org).param("userGuid", user))).isEmpty();
		assertThat(list(get("/roleMembers/listRolesByMember").param("memberGuid", user))).isEmpty();
	}

	@Test
	void theOrgTreeHoldsOrgsAndTheirUsers() throws Exception {
		String realm = realm();
		String org = unit(realm);
		String user = member(realm, org);

		JSONArray tree = list(get("/orgswithusers"));
		// objectType 1 on the org node is the unit's orgType.
		assertThat(node(tree, org)).containsEntry("treeNodeType", "org").containsEntry("objectType", 1);
		assertThat(node(tree, user)).containsEntry("treeNodeType", "user").containsEntry("parentGuid", org);
	}

	/********************** 规则 **********************/

	@Test
	void passwordChangesFollowTheRulesAndOnlySuccessfulOnesAreKept() throws Exception {
		JSONObject user = user(realm());
		String guid = user.getString("guid");
		String login = user.getString("loginName");
		// Each refusal below happens before anything is stored, so no login history is written and
		// the stored password stays the same.
		assertThat(fail(json(post("/u/changePwd"), body("oldLoginPwd", "wrong", "newLoginPwd", "New12345", "confirmLoginPwd", "New12345"))
				.header("X-Login-Name", login))).isEqualTo("原登陆密码不正确无法修改密码");
		assertThat(fail(json(post("/users/changePwd"), body("userGuid", guid, "newLoginPwd", "New12345", "confirmLoginPwd", "New1234"))))
				.isEqualTo("登陆密码两次输入的值不相同");
		assertThat(fail(json(post("/u/changePwd"), body("oldLoginPwd", "Abc12345", "newLoginPwd", "New12345", "confirmLoginPwd", "New12345",
				"oldSignPwd", "wrong", "newSignPwd", "S", "confirmSignPwd", "S")).header("X-Login-Name", login))).isEqualTo("原签字密码不正确");
		assertThat(fail(json(post("/users/changePwd"), body("userGuid", guid, "newSignPwd", "S1", "confirmSignPwd", "S2"))))
				.isEqualTo("签字密码两次输入的值不相同");
		assertThat(history(guid, 1)).isEmpty();
		assertThat(userRepo.getByGuid(guid).getLoginPwd()).isEqualTo(user.get("loginPwd"));

		// Enables the complexity rule with the letters-and-digits option; the finally block
		// removes it again so other tests in the shared database are not affected.
		call(json(post("/configInstances"), body("definitionGuid", COMPLEXITY, "values", List.of(new JSONObject().fluentPut("optionGuid", LETTERS_AND_DIGITS)))));
		try {
			assertThat(fail(json(post("/users/changePwd"), body("userGuid", guid, "newLoginPwd", "short", "confirmLoginPwd", "short"))))
					.isEqualTo("密码不符合复杂度要求：至少8位，包含字母和数字");
			// Even with the realmGuid "r", the refusal is the complexity message.
			assertThat(fail(json(post("/realmUsers/addUser").param("realmGuid", "r"), body("loginName", unique("u"), "userName", "张三", "loginPwd", "abc"))))
					.startsWith("密码不符合复杂度要求");
			call(json(post("/users/changePwd"), body("userGuid", guid, "newLoginPwd", "Good1234", "confirmLoginPwd", "Good1234")));
			// Only the successful change adds a login history entry.
			assertThat(history(guid, 1)).hasSize(1);
		} finally {
			call(post("/configInstances/delete").param("definitionGuid", COMPLEXITY));
		}
	}

	@Test
	void theExpiryNoticeCountsTheDaysLeftOfTheConfiguredPeriod() throws Exception {
		JSONObject user = user(realm());
		String guid = user.getString("guid");
		String login = user.getString("loginName");
		// This first change creates the login history entry that notice later shifts back in time.
		call(json(post("/users/changePwd"), body("userGuid", guid, "newLoginPwd", "Abc99999", "confirmLoginPwd", "Abc99999")));
		assertThat(notice(login, 40)).as("没有启用有效期").isNull();

		// Enables a 30-day expiry period, which the finally block removes again.
		call(json(post("/configInstances"), body("definitionGuid", PERIOD, "values", List.of(new JSONObject().fluentPut("value", "30")))));
		try {
			// With a 30-day period: 0 days ago gives no notice, 28 days ago gives 30 - 28 = 2 days
			// left, 30 days ago gives today, and 33 days ago gives expired for 3 days.
			assertThat(notice(login, 0)).isNull();
			assertThat(notice(login, 28)).isEqualTo("您的密码将在2天后过期，请及时修改并使用符合安全要求的密码！");
			assertThat(notice(login, 30)).isEqualTo("你的密码将会在今天过期，请及时修改并使用符合安全要求的密码！");
			assertThat(notice(login, 33)).isEqualTo("您的密码已经过期3天，请及时修改并使用符合安全要求的密码！");
			assertThat(notice(user(realm()).getString("loginName"), 0)).as("没有修改记录").isNull();
		} finally {
			call(post("/configInstances/delete").param("definitionGuid", PERIOD));
		}
	}

	@Test
	void treeCodesFollowTheParentsWhenAddedMovedAndRebuilt() throws Exception {
		// first is minus the current time in seconds, so it shrinks with each run and these units
		// sort before units from earlier runs; at 1000000 seconds it would be -1000000.
		int first = -(int) (System.currentTimeMillis() / 1000);
		String moved = org(body("fullName", unique("单位"), "orgType", 1, "sortNo", first)).getString("guid");
		// second is created before firstChild but has the higher sortNo, 1 against 0.
		String second = org(body("fullName", unique("部门"), "orgType", 2, "parentGuid", moved, "sortNo", 1)).getString("guid");
		String firstChild = org(body("fullName", unique("部门"), "orgType", 2, "parentGuid", moved, "sortNo", 0)).getString("guid");
		JSONObject target = org(body("fullName", unique("单位"), "orgType", 1, "sortNo", first + 1));
		assertThat(fail(json(post("/orgs/add"), body("fullName", unique("部门"), "orgType", 2)))).isEqualTo("不能创建没有父级机构的普通部门。");

		// Rebuilds every treeCode. Children are then numbered by sortNo, which gives firstChild
		// 001 and second 002 under moved.
		call(get("/TreeCode"));
		String code = code(moved);
		assertThat(code(firstChild)).isEqualTo(code + "001");
		assertThat(code(second)).isEqualTo(code + "002");

		JSONObject org = data(get("/orgs/get").param("guid", moved));
		org.put("parentGuid", target.get("guid"));
		org.remove("createDate");
		// Moving moved under target, as target's only child, gives it target's code plus 001, and
		// both of its children follow with the new prefix.
		call(json(post("/orgs/modify"), org.toJSONString()));
		String newCode = code(target.getString("guid")) + "001";
		assertThat(data(get("/orgs/get").param("guid", moved))).containsEntry("treeCode", newCode).containsEntry("parentId", target.get("id"));
		assertThat(code(firstChild)).isEqualTo(newCode + "001");
		assertThat(code(second)).isEqualTo(newCode + "002");
		// target now has a child, so its deletion is refused.
		assertThat(fail(json(post("/orgs/delete"), "[\"" + target.get("guid") + "\"]"))).contains("拥有子级机构");
	}

	@Test
	void orgsWithLiveChildrenOrMembersAreNotDeleted() throws Exception {
		String realm = realm();
		String unit = unit(realm);
		String dept = org(body("fullName", unique("部门"), "orgType", 2, "parentGuid", unit)).getString("guid");
		member(realm, dept);

		// A unit with a live department and a department with a member both refuse deletion, and
		// they stay at state 1.
		assertThat(fail(json(post("/orgs/delete"), "[\"" + unit + "\"]"))).endsWith("因为它拥有子级机构。");
		assertThat(fail(json(post("/orgs/delete"), "[\"" + dept + "\"]"))).endsWith("因为有人隶属于该机构。");
		assertThat(data(get("/orgs/get").param("guid", dept))).containsEntry("state", 1);

		// 已删除的下级不再算作下级
		String parent = unit(realm);
		String child = org(body("fullName", unique("部门"), "orgType", 2, "parentGuid", parent)).getString("guid");
		call(json(post("/orgs/delete"), "[\"" + child + "\"]"));
		call(json(post("/orgs/delete"), "[\"" + parent + "\"]"));
		assertThat(data(get("/orgs/get").param("guid", parent))).containsEntry("state", 3);
	}

	@Test
	void duplicateLoginNamesAndOrgMembersAreRefused() throws Exception {
		String realm = realm();
		JSONObject user = user(realm);
		JSONObject again = body("loginName", user.get("loginName"), "userName", "李四", "loginPwd", "Abc12345");
		// A live duplicate login name is refused, and after dimission the refusal asks for
		// recovery instead.
		assertThat(fail(json(post("/realmUsers/addUser").param("realmGuid", realm), again))).isEqualTo("登录名重复，请修改登录名");
		call(json(post("/users/delete"), "[\"" + user.get("guid") + "\"]"));
		assertThat(fail(json(post("/realmUsers/addUser").param("realmGuid", realm), again)))
				.isEqualTo("登录名=[" + user.get("loginName") + "]的用户处于挂起、离职状态，请执行用户恢复功能。");

		String org = unit(realm);
		String member = member(realm, org);
		// member names every user 张三, which is the name the duplicate message shows.
		assertThat(fail(json(post("/orgUsers/add").param("orgGuid", org), "[\"" + member + "\"]")))
				.startsWith("用户【张三】已经存在于机构【").endsWith("】中，不能重复添加！");
	}

	@Test
	void upAndDownSwapDifferentSortNumbersAndPushEqualOnesApart() throws Exception {
		String realm = realm();
		String org = unit(realm);
		call(json(post("/orgUsers/add").param("orgGuid", org),
				"[\"" + user(realm).get("guid") + "\",\"" + user(realm).get("guid") + "\",\"" + user(realm).get("guid") + "\"]"));
		JSONArray stations = list(get("/orgUsers/list").param("orgGuid", org));
		// Sets sortNo to 5, 5 and 9; the list order then names the stations x, y and z.
		int[] sorts = {5, 5, 9};
		for (int i = 0; i < 3; i++) {
			call(json(post("/orgUsers/modify"), body("guid", stations.getJSONObject(i).get("guid"), "sortNo", sorts[i])));
		}
		List<String> order = stationOrder(org);
		String x = order.get(0).split(":")[0], y = order.get(1).split(":")[0], z = order.get(2).split(":")[0];

		// Moving the first station up or the last one down changes nothing.
		call(post("/orgUsers/up").param("guid", x));
		call(post("/orgUsers/down").param("guid", z));
		assertThat(stationOrder(org)).containsExactly(x + ":5", y + ":5", z + ":9");

		// With equal numbers, y keeps 5 and x becomes 6, and every later station is pushed up by
		// one, so z goes from 9 to 10.
		call(post("/orgUsers/up").param("guid", y));
		assertThat(stationOrder(org)).containsExactly(y + ":5", x + ":6", z + ":10");
		// Different numbers are swapped: z takes 6 and x takes 10.
		call(post("/orgUsers/up").param("guid", z));
		assertThat(stationOrder(org)).containsExactly(y + ":5", z + ":6", x + ":10");
		// Another swap of different numbers gives z 5 and y 6.
		call(post("/orgUsers/down").param("guid", y));
		assertThat(stationOrder(org)).containsExactly(z + ":5", y + ":6", x + ":10");

		call(json(post("/orgUsers/modify"), body("guid", z, "sortNo", 6)));
		// z and y now share 6, so their order is read back before the move.
		order = stationOrder(org);
		call(post("/orgUsers/down").param("guid", order.get(0).split(":")[0]));
		// Moving the first of them down keeps the other at 6, raises the moved one to 7, and
		// pushes x from 10 to 11.
		assertThat(stationOrder(org)).containsExactly(order.get(1), order.get(0).replace(":6", ":7"), x + ":11");
	}

	/********************** 帮助方法 **********************/

	private static List<String> guids(JSONArray array) {
		// Collects the guid field of each element, in array order.
		return array.toJavaList(JSONObject.class).stream().map(o -> o.getString("guid")).toList();
	}

	private static JSONObject node(JSONArray tree, String guid) {
		// Fails the test with NoSuchElementException when no node has the guid.
		return tree.toJavaList(JSONObject.class).stream().filter(o -> guid.equals(o.getString("guid"))).findFirst().orElseThrow();
	}

	/** 新用户，并加入机构 */
	private String member(String realm, String org) throws Exception {
		// Every member is named 张三, as the duplicate-member message expects.
		String guid = user(realm, "userName", "张三").getString("guid");
		call(json(post("/orgUsers/add").param("orgGuid", org), "[\"" + guid + "\"]"));
		return guid;
	}

	private JSONObject org(JSONObject body) throws Exception {
		return data(json(post("/orgs/add"), body));
	}

	/** 带备注（可为空）的部门 */
	private String dept(String parent, String remark) throws Exception {
		return org(body("fullName", unique("部门"), "orgType", 2, "parentGuid", parent, "remark", remark)).getString("guid");
	}

	/** 域中的单位 */
	private String unit(String realm) throws Exception {
		// Units are created through the realm endpoint with orgType 1, so they belong to the
		// realm.
		return data(json(post("/realmOrgs/addOrgOfRealm").param("realmGuid", realm), body("fullName", unique("单位"), "orgType", 1))).getString("guid");
	}

	private String stationRole(String realm) throws Exception {
		// Station roles use roleType 2.
		return data(json(post("/realmRoles/addStationRole").param("realmGuid", realm), body("roleName", unique("岗位角色"), "roleType", 2))).getString("guid");
	}

	private String code(String orgGuid) throws Exception {
		return data(get("/orgs/get").param("guid", orgGuid)).getString("treeCode");
	}

	/** 机构中岗位的顺序，每项为 guid:sortNo */
	private List<String> stationOrder(String org) throws Exception {
		List<String> order = new ArrayList<>();
		for (JSONObject station : list(get("/orgUsers/list").param("orgGuid", org)).toJavaList(JSONObject.class)) {
			// Entries follow the list endpoint's order, each one a guid and a sortNo joined by a
			// colon, such as g1:5.
			order.add(station.getString("guid") + ":" + station.get("sortNo"));
		}
		return order;
	}

	private List<PwdHistoryEntity> history(String userGuid, int type) {
		// Returns entries newest first by id, at most ten of them; type 1 is the login password
		// and type 2 the sign password.
		return pwdHistoryRepo.findByUserGuidAndType(userGuid, type, PageRequest.of(0, 10, Sort.by(Sort.Direction.DESC, "id"))).getContent();
	}

	/** 把最近一次登录密码修改提前若干天后，当前用户看到的过期提醒 */
	private String notice(String login, int daysAgo) throws Exception {
		String guid = userRepo.getByLoginName(login).getGuid();
		// Every login history entry of the user is moved to daysAgo days before now, so the newest
		// entry is moved as well.
		for (PwdHistoryEntity history : history(guid, 1)) {
			history.setChangeTime(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)));
			pwdHistoryRepo.save(history);
		}
		// When no notice applies, the notification key is absent, and getString returns null.
		return data(get("/u/simpleInfo").header("X-Login-Name", login)).getString("notification");
	}
}
