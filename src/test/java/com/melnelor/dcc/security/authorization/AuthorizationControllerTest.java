/*
 * Drives the authorization REST endpoints end to end through MockMvc and checks their JSON
 * answers. Each test builds its own realm, roles, users, apps and functions through the endpoints,
 * using names from unique, so tests do not depend on each other's data. The private helpers at the
 * bottom wrap the common create, grant and extract steps and feed the inherited request helpers
 * (data, list, page, call, fail). The tri-right config instance is the one setting that reaches
 * beyond a test's own data, so every test that posts it removes it again in a finally block.
 */
package com.melnelor.dcc.security.authorization;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.RestTestSupport;
import com.melnelor.dcc.security.auth.api.CurrentAction;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 授权部分的作业：角色、角色成员、岗位、权限、菜单、域、操作、功能、应用、健康检查、数据检查、数字平台
 */
class AuthorizationControllerTest extends RestTestSupport {

	/**
	 * Config definition guid sent as definitionGuid when a test switches on the mutual-exclusion
	 * rules and when it deletes them again.
	 */
	static final String TRI_RIGHT = "6f1c0001-0000-4000-8000-000000000007";

	@Test
	void rolesAreAddedListedModifiedAndDeleted() throws Exception {
		String realm = realm(), other = realm();
		String parent = role(realm, 1, 0, null);
		String child = role(other, 1, 0, parent);
		String biz = role(realm, 3, 0, null);
		assertThat(data(get("/roles/get").param("guid", child)).getString("realmGuid")).isEqualTo(realm);
		// Filtering by types=1 keeps the two type-1 roles and drops biz, which has type 3.
		assertThat(guids(list(get("/roles/list").param("types", "1")))).contains(parent, child).doesNotContain(biz);
		assertThat(guids(list(get("/roles/listChildren").param("guid", parent)))).containsExactly(child);
		assertThat(guids(list(get("/realmRoles/listRoles").param("realmGuid", realm).param("types", "3")))).containsExactly(biz);
		// prepareRole echoes the given parentGuid as a default and lists the realm's roles, which
		// now include child.
		JSONObject prepare = data(get("/realmRoles/prepareRole").param("realmGuid", realm).param("parentGuid", parent));
		assertThat(prepare.getJSONObject("defaults").getString("parentGuid")).isEqualTo(parent);
		assertThat(guids(prepare.getJSONArray("roles"))).containsExactly(parent, child);
		String unit = add("/realmOrgs/addOrgOfRealm?realmGuid=" + realm, body("fullName", unique("单位"), "orgType", 1));
		String dept = add("/realmOrgs/addOrgOfRealm?realmGuid=" + realm, body("fullName", unique("部门"), "orgType", 2, "parentGuid", unit));
		// A department under a unit of the realm sees every role of the realm, whatever its type.
		assertThat(guids(list(get("/roles/available").param("orgGuid", dept)))).containsExactlyInAnyOrder(parent, child, biz);
		String outside = add("/orgs/add", body("fullName", unique("单位"), "orgType", 1));
		// An org added through /orgs/add belongs to no realm here, so none of these roles are
		// available to it.
		assertThat(guids(list(get("/roles/available").param("orgGuid", outside)))).doesNotContain(parent, child, biz);

		JSONObject modified = data(json(post("/roles/modifyRole"), body("guid", biz, "roleName", "改名", "roleType", 3, "realmGuid", realm, "mutexType", 0)));
		assertThat(modified.getString("roleName")).isEqualTo("改名");
		// Changing realmGuid on an existing role is refused, and the error text names the realm.
		assertThat(fail(json(post("/roles/modifyRole"), body("guid", biz, "roleName", "改名", "roleType", 3, "realmGuid", other)))).contains("不能修改域");
		// A role added without roleType is refused with a message about the missing type.
		assertThat(fail(json(post("/realmRoles/addSysRole").param("realmGuid", realm), body("roleName", unique("无类型"))))).contains("没有类型");

		String user = user(realm).getString("guid");
		members(parent, 1, user);
		// Only parent comes back, because the user is a member of parent alone.
		assertThat(guids(list(get("/userroles/roles/list").param("userGuid", user).param("types", "1,2,3")))).containsExactly(parent);
		// Both roles are deleted in one request; biz then reads back with null data.
		call(json(post("/roles/deleteRole"), Arrays.asList(child, biz)));
		assertThat(call(get("/roles/get").param("guid", biz)).get("data")).isNull();
	}

	@Test
	void roleMembersAreAddedListedAndRemoved() throws Exception {
		String realm = realm(), role = role(realm, 1, 0, null), memberRole = role(realm, 3, 0, null);
		String user = user(realm).getString("guid"), candidate = user(realm).getString("guid");
		members(role, 1, user);
		members(role, 2, memberRole);
		assertThat(guids(list(get("/roleMembers/listMemberUsers").param("roleGuid", role)))).containsExactly(user);
		assertThat(guids(list(get("/roleMembers/listMemberRoles").param("roleGuid", role)))).containsExactly(memberRole);
		// memberRole has type 3, so asking only for type-1 member roles gives an empty list.
		assertThat(guids(list(get("/roleMembers/listMemberRoles").param("roleGuid", role).param("types", "1")))).isEmpty();
		assertThat(guids(list(get("/roleMembers/listRolesByMember").param("memberGuid", memberRole)))).containsExactly(role);
		// Member type 1 lists users; user is already a member, so only candidate is offered.
		assertThat(guids(page(get("/roleMembers/memberPrepare").param("pageIndex", "1").param("pageSize", "10")
				.param("roleGuid", role).param("realmGuid", realm).param("memberType", "1")))).contains(candidate).doesNotContain(user);

		String station = role(realm, 2, 0, null);
		assertThat(guids(page(get("/roleMembers/prepareBelongingRoles").param("pageIndex", "1").param("pageSize", "10")
				.param("memberGuid", candidate).param("realmGuid", realm)))).containsExactlyInAnyOrder(role, memberRole, station);
		// One request adds candidate to two roles, role and station, as a user member.
		call(json(post("/roleMembers/addBelongingRoles").param("memberGuid", candidate).param("memberType", "1"), Arrays.asList(role, station)));
		assertThat(guids(list(get("/roleMembers/listMemberUsers").param("roleGuid", role)))).containsExactlyInAnyOrder(user, candidate);
		call(json(post("/roleMembers/deleteBelongingRoles").param("memberGuid", candidate), Arrays.asList(role)));
		assertThat(guids(list(get("/roleMembers/listRolesByMember").param("memberGuid", candidate)))).containsExactly(station);
		// One delete call removes both a user member and a role member, so both lists end up
		// empty.
		call(json(post("/roleMembers/deleteRoleMembers").param("roleGuid", role), Arrays.asList(user, memberRole)));
		assertThat(guids(list(get("/roleMembers/listMemberUsers").param("roleGuid", role)))).isEmpty();
		assertThat(guids(list(get("/roleMembers/listMemberRoles").param("roleGuid", role)))).isEmpty();
	}

	@Test
	void orgUsersJoinAndLeaveAStationRole() throws Exception {
		String realm = realm(), station = role(realm, 2, 0, null);
		String org = data(json(post("/realmOrgs/addOrgOfRealm").param("realmGuid", realm), body("name", "单位", "fullName", unique("单位"), "orgType", 1))).getString("guid");
		String user = user(realm).getString("guid");
		call(json(post("/orgUsers/add").param("orgGuid", org), Arrays.asList(user)));
		// Each prepared entry carries its own guid and the userGuid; only users added to an org of
		// the realm appear.
		JSONArray prepared = page(get("/roleMembers/prepareStationsUser").param("pageIndex", "1").param("pageSize", "10")
				.param("realmGuid", realm).param("roleGuid", station));
		assertThat(pluck(prepared, "userGuid")).containsExactly(user);
		// A page size of 0 still returns the user, so 0 means no limit rather than an empty page.
		assertThat(pluck(page(get("/roleMembers/prepareStationsUser").param("pageIndex", "1").param("pageSize", "0")
				.param("realmGuid", realm).param("roleGuid", station)), "userGuid")).containsExactly(user);
		// The add call takes the guids of the prepared entries, while the delete call below takes
		// plain user guids.
		call(json(post("/roleMembers/addStationUser").param("roleGuid", station), pluck(prepared, "guid")));
		assertThat(guids(list(get("/roleMembers/listMemberUsers").param("roleGuid", station)))).containsExactly(user);
		// Joining the station also shows up from the org-user side as a role of that user in that
		// org.
		assertThat(guids(list(get("/orgUsers/listRolesByOrgUser").param("orgGuid", org).param("userGuid", user)))).containsExactly(station);
		call(json(post("/roleMembers/deleteStationUser").param("roleGuid", station), Arrays.asList(user)));
		assertThat(guids(list(get("/roleMembers/listMemberUsers").param("roleGuid", station)))).isEmpty();
		assertThat(guids(list(get("/orgUsers/listRolesByOrgUser").param("orgGuid", org).param("userGuid", user)))).isEmpty();
	}

	@Test
	void permissionsAreSetOnRolesAndUsersAndTracedBack() throws Exception {
		String realm = realm(), app = app(realm, null), role = role(realm, 1, 0, null);
		String user = user(realm).getString("guid");
		// menu and admin belong to app; pub has no app, which makes it a public function.
		String menu = function(app, null, 1, 0), admin = function(app, menu, 2, 0), pub = function(null, null, 1, 0);
		members(role, 1, user);

		// The request is run directly so the currentAction attribute set while handling it can be
		// read back; its result text records the permission list before the grant, empty here, and
		// after it, which names the menu.
		CurrentAction action = (CurrentAction) mvc.perform(grantRequest("Role", app, role, menu)).andReturn().getRequest().getAttribute("currentAction");
		assertThat(action.getResult()).startsWith("【角色】授权之前的权限清单是【[]】授权完成之后的权限清单是【[").contains(menuName(menu));
		assertThat(selected(list(get("/ace/listRoleAuthz").param("appGuid", app).param("roleGuid", role)))).containsExactly(menu);
		// admin and pub are granted straight to the user, with no role in between.
		grant("User", app, user, admin, pub);
		assertThat(selected(list(get("/ace/listUserAuthz").param("appGuid", app).param("userGuid", user)))).containsExactlyInAnyOrder(admin, pub);
		// menu arrives through the role and admin directly; pub is not in this list even though it
		// is granted.
		assertThat(guids(list(get("/ace/listUserFunctions").param("userGuid", user).param("appGuid", app)))).containsExactly(menu, admin);

		JSONArray sources = list(get("/ace/getSubjectByUserFunction").param("userGuid", user).param("functionGuid", menu));
		assertThat(guids(sources)).containsExactly(role);
		// The role source is flagged selected because the role itself holds the grant for menu.
		assertThat(sources.getJSONObject(0).getBoolean("selected")).isTrue();
		// A function granted straight to the user reports a single source named as direct
		// permission instead of a role.
		assertThat(pluck(list(get("/ace/getSubjectByUserFunction").param("userGuid", user).param("functionGuid", admin)), "name")).containsExactly("直接权限");

		String org = data(json(post("/realmOrgs/addOrgOfRealm").param("realmGuid", realm), body("name", "单位", "fullName", unique("单位"), "orgType", 1))).getString("guid");
		call(json(post("/orgUsers/add").param("orgGuid", org), Arrays.asList(user)));
		// Once the user joins the org, listUsers returns the org first and then the user.
		assertThat(guids(list(get("/ace/listUsers").param("realmGuid", realm)))).containsExactly(org, user);

		// 重新授权只撤销本应用的功能，公共功能保留
		grant("User", app, user);
		assertThat(selected(list(get("/ace/listUserAuthz").param("appGuid", app).param("userGuid", user)))).containsExactly(pub);

		// 角色成员成环时，权限来源在环上停止展开
		String inner = role(realm, 1, 0, null);
		members(role, 2, inner);
		members(inner, 2, role);
		// With role and inner holding each other, the expansion ends after three sources, starting
		// with role, instead of looping.
		assertThat(guids(list(get("/ace/getSubjectByUserFunction").param("userGuid", user).param("functionGuid", menu)))).hasSize(3).startsWith(role);
	}

	@Test
	void signedInUserSeesMenusAndManagedApps() throws Exception {
		String realm = realm(), app = app(realm, null), role = role(realm, 1, 0, null);
		JSONObject user = user(realm);
		String menu = function(app, null, 1, 0), button = function(app, menu, 2, 0);
		members(role, 1, user.getString("guid"));
		grant("Role", app, role, menu, button);
		String login = user.getString("loginName");
		// The signed-in user is identified by the X-Login-Name header; only menu comes back
		// because button has internal type 2.
		assertThat(guids(list(get("/u/menus").header("X-Login-Name", login).param("appGuid", app)))).containsExactly(menu);
		assertThat(guids(list(get("/users/" + user.getString("guid") + "/apps/" + app + "/authz")))).containsExactly(menu);
		// The user has no managed apps until added as an app manager on the next line.
		assertThat(guids(list(get("/u/apps").header("X-Login-Name", login)))).isEmpty();
		call(json(post("/appManagers/add").param("appGuid", app), Arrays.asList(user.getString("guid"))));
		assertThat(guids(list(get("/u/apps").header("X-Login-Name", login)))).containsExactly(app);
	}

	@Test
	void realmsOrgsAndManagersAreMaintained() throws Exception {
		String name = unique("域");
		String realm = add("/realms/add", body("name", name, "sortNo", 1));
		// A second realm with the same name is refused, and the message quotes the name.
		assertThat(fail(json(post("/realms/add"), body("name", name, "sortNo", 2)))).contains("已经存在名称为[" + name + "]的域");
		JSONObject modified = data(json(post("/realms/modify"), body("guid", realm, "name", name + "改", "sortNo", 3, "remark", "备注")));
		assertThat(modified.getString("remark")).isEqualTo("备注");
		assertThat(data(get("/realms/get").param("guid", realm)).getString("name")).isEqualTo(name + "改");
		assertThat(guids(list(get("/realms/list")))).contains(realm);
		// prepare answers with data that reads back as an empty string.
		assertThat(call(get("/realms/prepare")).getString("data")).isEmpty();

		String org = data(json(post("/realmOrgs/addOrgOfRealm").param("realmGuid", realm), body("name", "单位", "fullName", unique("单位"), "orgType", 1))).getString("guid");
		assertThat(guids(list(get("/realmOrgs/listUnits").param("realmGuid", realm)))).containsExactly(org);

		JSONObject user = user(realm);
		String login = user.getString("loginName"), userGuid = user.getString("guid");
		RequestBuilder prepare = get("/realmManagers/prepareUsers").param("pageIndex", "1").param("pageSize", "10").param("realmGuid", realm).param("searchContent", login);
		assertThat(guids(page(prepare))).containsExactly(userGuid);
		// The same user guid is sent twice, yet the manager list below holds it once.
		call(json(post("/realmManagers/add").param("realmGuid", realm), Arrays.asList(userGuid, userGuid)));
		assertThat(guids(list(get("/realmManagers/listUsers").param("realmGuid", realm)))).containsExactly(userGuid);
		// After being added, the user drops out of the candidate page built from the same request.
		assertThat(guids(page(prepare))).isEmpty();
		call(json(post("/realmManagers/delete").param("realmGuid", realm), Arrays.asList(userGuid)));
		assertThat(guids(list(get("/realmManagers/listUsers").param("realmGuid", realm)))).isEmpty();

		String empty = realm();
		// The realm gets a manager so the delete is seen to remove the realm's manager links as
		// well.
		call(json(post("/realmManagers/add").param("realmGuid", empty), Arrays.asList(userGuid)));
		call(json(post("/realms/delete"), Arrays.asList(empty)));
		assertThat(call(get("/realms/get").param("guid", empty)).get("data")).isNull();
		assertThat(guids(list(get("/realmManagers/listUsers").param("realmGuid", empty)))).isEmpty();
	}

	@Test
	void operationsAreMaintained() throws Exception {
		String name = unique("操作");
		String operation = add("/operations", body("name", name, "resourceType", 1, "mask", 4));
		assertThat(fail(json(post("/operations"), body("name", name, "resourceType", 1, "mask", 8)))).contains("已经存在名称为[" + name + "]的操作");
		// PUT replaces the fields, so the mask read back is the new value 2.
		assertThat(data(json(put("/operations/" + operation), body("guid", operation, "name", name + "改", "resourceType", 1, "mask", 2))).getLong("mask")).isEqualTo(2L);
		assertThat(data(get("/operations/" + operation)).getString("name")).isEqualTo(name + "改");
		assertThat(guids(list(get("/operations")))).contains(operation);
		// Unlike the realm and app prepare calls, this one answers with null data.
		assertThat(call(get("/operations/prepare")).get("data")).isNull();
		call(delete("/operations/" + operation));
		assertThat(guids(list(get("/operations")))).doesNotContain(operation);
	}

	@Test
	void functionsAreMaintainedInATree() throws Exception {
		String app = app(realm(), null);
		String root = function(app, null, 1, 0), child = function(app, root, 1, 0), pub = function(null, null, 1, 0);
		// /functions lists the app-less pub but not root, which belongs to app.
		assertThat(guids(list(get("/functions")))).contains(pub).doesNotContain(root);
		assertThat(guids(list(get("/functions/list").param("appGuid", app)))).containsExactly(root, child);
		assertThat(data(get("/functions/get").param("guid", child)).getString("parentGuid")).isEqualTo(root);
		// Level 1 with containSelf=true gives root followed by its direct child.
		assertThat(guids(list(get("/functions/listChildren").param("parentGuid", root).param("childrenLevel", "1").param("containSelf", "true")))).containsExactly(root, child);
		JSONObject prepare = data(get("/functions/prepare").param("appGuid", app).param("functionGuid", child).param("parentGuid", root));
		assertThat(prepare.getJSONObject("defaults").getString("parentGuid")).isEqualTo(root);
		// Preparing to edit child offers root as a parent but not child itself.
		assertThat(guids(prepare.getJSONArray("functions"))).containsExactly(root);
		// The prepare data lists four mutex types for the form.
		assertThat(prepare.getJSONArray("mutexTypes")).hasSize(4);

		JSONObject modified = data(json(post("/functions/modify"), body("guid", child, "parentGuid", root, "name", "改名", "url", "/x", "internalType", 2)));
		assertThat(modified.getString("url")).isEqualTo("/x");
		assertThat(modified.getInteger("internalType")).isEqualTo(2);
		call(json(post("/functions/delete"), Arrays.asList(child)));
		assertThat(guids(list(get("/functions/list").param("appGuid", app)))).containsExactly(root);
	}

	@Test
	void appsAndTheirManagersAreMaintained() throws Exception {
		String realm = realm(), name = unique("应用");
		String app = add("/apps/add", body("name", name, "realmGuid", realm, "sortNo", 1));
		// The duplicate app name is refused even without a realmGuid in the body.
		assertThat(fail(json(post("/apps/add"), body("name", name, "sortNo", 2)))).contains("已经存在同名的App");
		data(json(post("/apps/modify"), body("guid", app, "name", name + "改", "realmGuid", realm, "sortNo", 2, "remark", "备注")));
		assertThat(data(get("/apps/get").param("guid", app)).getString("remark")).isEqualTo("备注");
		assertThat(pluck(list(get("/apps/list")), "name")).contains(name + "改");
		assertThat(call(get("/apps/prepare")).getString("data")).isEmpty();

		JSONObject user = user(realm);
		String userGuid = user.getString("guid");
		RequestBuilder prepare = get("/appManagers/prepare").param("pageIndex", "1").param("pageSize", "10").param("appGuid", app).param("searchContent", user.getString("loginName"));
		assertThat(guids(page(prepare))).containsExactly(userGuid);
		call(json(post("/appManagers/add").param("appGuid", app), Arrays.asList(userGuid)));
		assertThat(guids(list(get("/appManagers/list").param("appGuid", app)))).containsExactly(userGuid);
		assertThat(guids(page(prepare))).isEmpty();
		call(json(post("/appManagers/delete").param("appGuid", app), Arrays.asList(userGuid)));
		assertThat(guids(list(get("/appManagers/list").param("appGuid", app)))).isEmpty();

		call(json(post("/appManagers/add").param("appGuid", app), Arrays.asList(userGuid)));
		// A health node and a manager are attached first, so deleting the app is seen to remove
		// both.
		call(post("/apps/health/addNode").param("guid", app).param("accessUrl", "http://127.0.0.1:1/"));
		call(json(post("/apps/delete"), Arrays.asList(app)));
		assertThat(fail(get("/apps/get").param("guid", app))).contains("不存在");
		assertThat(guids(list(get("/appManagers/list").param("appGuid", app)))).isEmpty();
		assertThat(list(get("/apps/health/listNodes").param("guid", app))).isEmpty();
	}

	@Test
	@ExtendWith(OutputCaptureExtension.class)
	void healthCheckNotifiesAboutNodesThatDoNotAnswer200(CapturedOutput output) throws Exception {
		HttpServer node = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler answers 200 only for the path /up/h/health and 503 for every other path, so
		// of the two prefixes added below only base + "/up/" can pass the check.
		node.createContext("/", exchange -> {
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/up/h/health") ? 200 : 503, -1);
			exchange.close();
		});
		node.start();
		String base = "http://127.0.0.1:" + node.getAddress().getPort();
		// 接受连接但从不应答的节点
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String mute = "http://127.0.0.1:" + silent.getLocalPort();
		String realm = realm();
		JSONObject user = user(realm);
		// The user becomes the app's notified user, whose login name the check's log line names.
		String app = app(realm, user.getString("guid"));
		try {
			call(post("/apps/health/addNode").param("guid", app).param("accessUrl", base + "/up/"));
			call(post("/apps/health/addNode").param("guid", app).param("accessUrl", base + "/down"));
			// Adding the same access URL to the same app twice is refused.
			assertThat(fail(post("/apps/health/addNode").param("guid", app).param("accessUrl", base + "/down"))).contains("已经存在");
			assertThat(pluck(list(get("/apps/health/listNodes").param("guid", app)), "nodeUrlPrefix")).containsExactly(base + "/up/", base + "/down");
			call(post("/apps/health/addNode").param("guid", app).param("accessUrl", mute));
			// Runs the whole check, failing if it takes longer than 30 seconds, which bounds the
			// wait on the silent node.
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> call(get("/h/check")));
			// The captured log must report the /down node and the silent node as unreachable to
			// the notified user, and must not name the /up/ node.
			assertThat(output).contains("发送消息给[" + user.getString("loginName") + "]：应用【").contains("】的节点【" + base + "/down】无法访问！")
					.contains("】的节点【" + mute + "】无法访问！").doesNotContain("【" + base + "/up/】");
		} finally {
			for (String nodeGuid : guids(list(get("/apps/health/listNodes").param("guid", app)))) {
				call(post("/apps/health/deleteNode").param("guid", nodeGuid));
			}
			node.stop(0);
			silent.close();
		}
		assertThat(list(get("/apps/health/listNodes").param("guid", app))).isEmpty();
	}

	@Test
	void dataInspectionReportsAnAceWhoseFunctionIsGone() throws Exception {
		String realm = realm(), app = app(realm, null), role = role(realm, 1, 0, null);
		String function = function(app, null, 1, 0);
		// grant returns the created entries; the first one's guid identifies the entry for this
		// role and function.
		String ace = grant("Role", app, role, function).getJSONObject(0).getString("guid");
		call(json(post("/functions/delete"), Arrays.asList(function)));
		// Deleting the function leaves the entry behind, and data inspection lists it under its
		// entity id column.
		assertThat(pluck(list(get("/DataInspection")), "实体标识")).contains(ace);
		// 删除角色时撤销它的授权
		call(json(post("/roles/deleteRole"), Arrays.asList(role)));
		assertThat(pluck(list(get("/DataInspection")), "实体标识")).doesNotContain(ace);
	}

	@Test
	void digitalPlatformListsFunctionsUserInfoAndAppUsers() throws Exception {
		String realm = realm(), app = app(realm, null), role = role(realm, 1, 0, null);
		JSONObject viaRole = user(realm), direct = user(realm);
		String menu = function(app, null, 1, 0);
		members(role, 1, viaRole.getString("guid"));
		// viaRole gets menu through the role, direct gets it through a user grant.
		grant("Role", app, role, menu);
		grant("User", app, direct.getString("guid"), menu);
		assertThat(guids(list(get("/digitalplatform/listUserFunction").param("userGuid", viaRole.getString("guid")).param("appGuid", app)))).containsExactly(menu);
		assertThat(data(get("/digitalplatform/getUserSimpleInfo").param("loginName", direct.getString("loginName"))).getString("guid")).isEqualTo(direct.getString("guid"));
		// 只列出直接授权的用户
		assertThat(guids(list(get("/digitalplatform/listUserByApp").param("appGuid", app)))).containsExactly(direct.getString("guid"));
	}

	@Test
	void permissionsReachAUserThroughNestedRolesButNotThroughBusinessRoles() throws Exception {
		// Roles of type 1 and 2 pass their grants on to members, but the type-3 biz grants only to
		// its own members, not down to underBiz.
		String realm = realm(), app = app(realm, null);
		String outer = role(realm, 1, 0, null), inner = role(realm, 2, 0, null), deep = role(realm, 3, 0, null);
		String biz = role(realm, 3, 0, null), underBiz = role(realm, 1, 0, null);
		String user = user(realm).getString("guid");
		// deepMenu is a child of parent; hidden is granted only to underBiz.
		String parent = function(app, null, 1, 0), deepMenu = function(app, parent, 1, 0), bizMenu = function(app, null, 1, 0), hidden = function(app, null, 1, 0);
		members(outer, 1, user);
		members(outer, 2, inner);
		members(inner, 2, deep);
		members(biz, 1, user);
		members(biz, 2, underBiz);
		grant("Role", app, deep, deepMenu);
		grant("Role", app, biz, bizMenu);
		grant("Role", app, underBiz, hidden);
		// 下级功能单独授权时不带出上级功能
		assertThat(guids(list(get("/users/" + user + "/apps/" + app + "/authz")))).containsExactlyInAnyOrder(deepMenu, bizMenu);
	}

	@Test
	void rolesWithoutMutexTypeCountAsNotExclusive() throws Exception {
		String realm = realm(), role = role(realm, 1, 0, null), other = role(realm, 1, 0, null);
		String user = user(realm).getString("guid");
		// The role is modified without a mutexType, which the memberPrepare calls below must treat
		// as not exclusive.
		data(json(post("/roles/modifyRole"), body("guid", role, "roleName", unique("角色"), "roleType", 1, "realmGuid", realm)));
		// Member type 1 lists users and type 2 lists roles; the role being prepared does not list
		// itself.
		assertThat(guids(page(memberPrepare(role, realm, 1)))).containsExactly(user);
		assertThat(guids(page(memberPrepare(role, realm, 2)))).containsExactly(other);
		assertThat(guids(page(get("/roleMembers/prepareBelongingRoles").param("pageIndex", "1").param("pageSize", "10").param("memberGuid", other).param("realmGuid", realm))))
				.containsExactly(role);
		// 页面大小为 0 时取全部
		assertThat(guids(page(get("/roleMembers/memberPrepare").param("pageIndex", "1").param("pageSize", "0").param("roleGuid", other)
				.param("realmGuid", realm).param("memberType", "2")))).containsExactly(role);
		// Switching on the setting under the TRI_RIGHT definition with this option guid; the
		// try/finally deletes it again so later tests run without it.
		call(json(post("/configInstances"), body("definitionGuid", TRI_RIGHT, "values", Arrays.asList(body("optionGuid", "6f1c0002-0000-4000-8000-000000000006")))));
		try {
			// With exclusion on, the role left without a mutexType is still offered as a member
			// role.
			assertThat(guids(page(memberPrepare(other, realm, 2)))).containsExactly(role);
		} finally {
			call(post("/configInstances/delete").param("definitionGuid", TRI_RIGHT));
		}
	}

	@Test
	void triRightSeparationKeepsMutuallyExclusiveRolesApart() throws Exception {
		String realm = realm(), app = app(realm, null);
		// The third argument is the mutex type: security and security2 use 2, audit uses 3, plain
		// uses 0.
		String security = role(realm, 1, 2, null), security2 = role(realm, 1, 2, null), audit = role(realm, 1, 3, null), plain = role(realm, 1, 0, null);
		String auditor = user(realm).getString("guid"), free = user(realm).getString("guid");
		members(audit, 1, auditor);
		// The functions carry mutex types 0, 2 and 3 in the same way as the roles.
		String any = function(app, null, 1, 0), secure = function(app, null, 1, 2), audited = function(app, null, 1, 3);
		RequestBuilder users = memberPrepare(security, realm, 1), roles = memberPrepare(security, realm, 2);
		RequestBuilder belongings = get("/roleMembers/prepareBelongingRoles").param("pageIndex", "1").param("pageSize", "10").param("memberGuid", security2).param("realmGuid", realm);
		// With the setting off, no exclusion applies, so both users and the other three roles are
		// candidates.
		assertThat(guids(page(users))).containsExactlyInAnyOrder(auditor, free);
		assertThat(guids(page(roles))).containsExactlyInAnyOrder(security2, audit, plain);
		assertThat(guids(page(belongings))).containsExactlyInAnyOrder(security, plain);
		call(json(post("/configInstances"), body("definitionGuid", TRI_RIGHT, "values", Arrays.asList(body("optionGuid", "6f1c0002-0000-4000-8000-000000000006")))));
		try {
			// Once on, auditor is dropped because it already belongs to audit, a role with a
			// different mutex type.
			assertThat(guids(page(users))).containsExactly(free);
			// Only security2, with the same mutex type as security, is left; audit and plain are
			// excluded.
			assertThat(guids(page(roles))).containsExactly(security2);
			// The role's grantable functions keep mutex types 0 and 2 and drop the type-3
			// function.
			assertThat(guids(list(get("/ace/listRoleAuthz").param("appGuid", app).param("roleGuid", security)))).contains(any, secure).doesNotContain(audited);
			// The roles offered for security2 to join are the same as before the setting was
			// switched on.
			assertThat(guids(page(belongings))).containsExactlyInAnyOrder(security, plain);
		} finally {
			call(post("/configInstances/delete").param("definitionGuid", TRI_RIGHT));
		}
		// After the setting is deleted, the type-3 function is listed for the role again.
		assertThat(guids(list(get("/ace/listRoleAuthz").param("appGuid", app).param("roleGuid", security)))).contains(any, secure, audited);
	}

	@Test
	void functionTreeCodesFollowTheirParents() throws Exception {
		String app = app(realm(), null);
		JSONObject root = functionData(app, null);
		// Worked example: with root code "005", children get "005001" and "005002", and a
		// grandchild under the first gets "005001001".
		String code = root.getString("treeCode");
		JSONObject first = functionData(app, root.getString("guid")), second = functionData(app, root.getString("guid"));
		JSONObject grandchild = functionData(app, first.getString("guid"));
		assertThat(code).hasSize(3);
		assertThat(Arrays.asList(first.getString("treeCode"), second.getString("treeCode"), grandchild.getString("treeCode")))
				.containsExactly(code + "001", code + "002", code + "001001");
		// A new top-level function takes the next number after root's, compared as integers.
		assertThat(Integer.parseInt(functionData(app, null).getString("treeCode"))).isEqualTo(Integer.parseInt(code) + 1);
		// Level 0 with containSelf=false returns every descendant at any depth but not root
		// itself.
		assertThat(guids(list(get("/functions/listChildren").param("parentGuid", root.getString("guid")).param("childrenLevel", "0").param("containSelf", "false"))))
				.containsExactlyInAnyOrder(first.getString("guid"), second.getString("guid"), grandchild.getString("guid"));

		// 移到新的上级下时，它和它的下级一起改写编码
		call(json(post("/functions/modify"), body("guid", first.getString("guid"), "parentGuid", second.getString("guid"), "name", "移动")));
		assertThat(data(get("/functions/get").param("guid", first.getString("guid"))).getString("treeCode")).isEqualTo(code + "002001");
		assertThat(data(get("/functions/get").param("guid", grandchild.getString("guid"))).getString("treeCode")).isEqualTo(code + "002001001");
		// Making root a child of its own grandchild is refused, which keeps cycles out of the
		// tree.
		assertThat(fail(json(post("/functions/modify"), body("guid", root.getString("guid"), "parentGuid", grandchild.getString("guid"), "name", "环")))).contains("不能将功能");
	}

	@Test
	void deletesAreRefusedWhileSomethingDependsOnThem() throws Exception {
		String realm = realm(), parent = role(realm, 1, 0, null), child = role(realm, 1, 0, parent), withMember = role(realm, 1, 0, null);
		members(withMember, 1, user(realm).getString("guid"));
		// parent still holds child as a member role, so its deletion is refused.
		assertThat(fail(json(post("/roles/deleteRole"), Arrays.asList(parent)))).contains("中有角色作为成员");
		assertThat(fail(json(post("/roles/deleteRole"), Arrays.asList(withMember)))).contains("中有成员");
		// The realm still holds roles, so it cannot be deleted.
		assertThat(fail(json(post("/realms/delete"), Arrays.asList(realm)))).contains("下还有角色");
		String orgRealm = realm();
		call(json(post("/realmOrgs/addOrgOfRealm").param("realmGuid", orgRealm), body("name", "单位", "fullName", unique("单位"), "orgType", 1)));
		assertThat(fail(json(post("/realms/delete"), Arrays.asList(orgRealm)))).contains("下还有机构");
		String app = app(realm, null);
		function(app, null, 1, 0);
		assertThat(fail(json(post("/apps/delete"), Arrays.asList(app)))).contains("下还有功能");
		// parent still holds child after the failed deletes, so nothing changed.
		assertThat(guids(list(get("/roles/listChildren").param("guid", parent)))).containsExactly(child);
	}

	@Test
	void pagesAreNumberedFromOne() throws Exception {
		String realm = realm(), app = app(realm, null);
		// An extra realm makes sure the realm page has a second item.
		realm();
		role(realm, 1, 0, null);
		role(realm, 1, 0, null);
		function(app, null, 1, 0);
		function(app, null, 1, 0);
		add("/operations", body("name", unique("操作"), "resourceType", 1, "mask", 1));
		add("/operations", body("name", unique("操作"), "resourceType", 1, "mask", 1));
		// Each page URL gets at least two rows above, so pages 1 and 2 of size 1 both have one
		// item.
		for (String url : Arrays.asList("/roles/page", "/realms/page", "/operations/page", "/functions/page")) {
			JSONObject first = data(get(url).param("pageIndex", "1").param("pageSize", "1"));
			JSONObject second = data(get(url).param("pageIndex", "2").param("pageSize", "1"));
			// pageIndex 1 comes back as number 0, so request pages start at 1 and response pages
			// at 0.
			assertThat(first.getInteger("number")).as(url).isZero();
			assertThat(second.getInteger("number")).as(url).isEqualTo(1);
			assertThat(guids(first.getJSONArray("content"))).as(url).hasSize(1).doesNotContainAnyElementsOf(guids(second.getJSONArray("content")));
		}
	}

	/**
	 * First page of 10 for memberPrepare; memberType 1 lists user candidates and 2 lists role
	 * candidates.
	 */
	private RequestBuilder memberPrepare(String role, String realm, int memberType) {
		return get("/roleMembers/memberPrepare").param("pageIndex", "1").param("pageSize", "10").param("roleGuid", role)
				.param("realmGuid", realm).param("memberType", String.valueOf(memberType));
	}

	/**
	 * The realm goes in the query string; parent may be null, and mutex is the mutex type checked
	 * by the tri-right tests.
	 */
	private String role(String realm, int type, int mutex, String parent) throws Exception {
		return add("/realmRoles/addRole?realmGuid=" + realm, body("roleName", unique("角色"), "roleType", type, "mutexType", mutex, "parentGuid", parent));
	}

	/**
	 * notifiedUser may be null; the health check test passes a user whose login name then shows up
	 * in its log.
	 */
	private String app(String realm, String notifiedUser) throws Exception {
		return add("/apps/add", body("name", unique("应用"), "realmGuid", realm, "sortNo", 1, "notifiedUserGuid", notifiedUser));
	}

	/**
	 * With a null app no appGuid parameter is sent, which gives a public function, as with pub in
	 * the tests above.
	 */
	private String function(String app, String parent, int internalType, int mutex) throws Exception {
		MockHttpServletRequestBuilder add = app == null ? post("/functions/add") : post("/functions/add").param("appGuid", app);
		return data(json(add, body("name", unique("功能"), "url", unique("/f"), "parentGuid", parent,
				"internalType", internalType, "mutexType", mutex))).getString("guid");
	}

	/**
	 * Creates a function with internal type 1 and mutex 0, then reads it back so the stored
	 * treeCode is available.
	 */
	private JSONObject functionData(String app, String parent) throws Exception {
		return data(get("/functions/get").param("guid", function(app, parent, 1, 0)));
	}

	private String menuName(String function) throws Exception {
		return data(get("/functions/get").param("guid", function)).getString("name");
	}

	/**
	 * One request adds all given guids to the role; memberType 1 adds users and 2 adds roles.
	 */
	private void members(String role, int memberType, String... guids) throws Exception {
		call(json(post("/roleMembers/addMembers").param("roleGuid", role).param("memberType", String.valueOf(memberType)), Arrays.asList(guids)));
	}

	/**
	 * subjectType picks both the path and the guid parameter: "Role" gives /ace/setRoleAuth with
	 * roleGuid, "User" gives /ace/setUserAuth with userGuid. The call is made as admin with
	 * resourceType 1, and the function list replaces what the subject had in this app.
	 */
	private MockHttpServletRequestBuilder grantRequest(String subjectType, String app, String subject, String... functions) {
		return json(post("/ace/set" + subjectType + "Auth").header("X-Login-Name", "admin").param("appGuid", app)
				.param(subjectType.toLowerCase() + "Guid", subject).param("resourceType", "1"), Arrays.asList(functions));
	}

	private JSONArray grant(String subjectType, String app, String subject, String... functions) throws Exception {
		return list(grantRequest(subjectType, app, subject, functions));
	}

	/**
	 * Posts body as JSON and returns the guid from the response data.
	 */
	private String add(String url, Object body) throws Exception {
		return data(json(post(url), body)).getString("guid");
	}

	/**
	 * Paged answers keep their rows in the content array of data.
	 */
	private JSONArray page(RequestBuilder request) throws Exception {
		return data(request).getJSONArray("content");
	}

	/**
	 * Every element must be a JSONObject, or the cast throws; a missing key gives null in the
	 * list.
	 */
	private static List<String> pluck(JSONArray array, String key) {
		return array.stream().map(o -> ((JSONObject) o).getString(key)).collect(Collectors.toList());
	}

	private static List<String> guids(JSONArray array) {
		return pluck(array, "guid");
	}

	/**
	 * getBooleanValue reads a missing or null selected flag as false, so those entries are left
	 * out.
	 */
	private static List<String> selected(JSONArray authz) {
		return authz.stream().map(o -> (JSONObject) o).filter(o -> o.getBooleanValue("selected")).map(o -> o.getString("guid")).collect(Collectors.toList());
	}
}
