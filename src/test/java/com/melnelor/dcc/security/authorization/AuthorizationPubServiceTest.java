/*
 * Exercises the published authorization service end to end inside the running application. Roles
 * are made and queried through the service, while users, orgs, apps and functions are set up
 * through the REST helpers inherited from RestTestSupport and then read back through the service's
 * query methods. Each test works in the realms it gets from realm() and gives its roles names from
 * unique(), and its exact-match assertions rely on those records being its own. The helpers at the
 * bottom build DTOs and request bodies, and guids reduces any result to its guid values for
 * comparison.
 */
package com.melnelor.dcc.security.authorization;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.RestTestSupport;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.authorization.AuthorizationPubService;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleRepo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * 对外发布的授权服务：按接口类型从程序的上下文取用
 */
class AuthorizationPubServiceTest extends RestTestSupport {

	@Autowired
	AuthorizationPubService pub;

	/**
	 * Used directly to check one repository query with its own paging and id ordering, which the
	 * service methods don't expose.
	 */
	@Autowired
	RoleRepo roleRepo;

	@Test
	void rolesAreAddedModifiedFoundDuplicatedAndDeleted() throws Exception {
		// Two realms: the second receives the duplicated role, so its role list can be expected to
		// hold only the copy.
		String realm = realm(), otherRealm = realm();
		String name = unique("角色");
		// The DTO returned by addRole carries the generated guid and id, and the lookups below use
		// them.
		RoleDTO role = pub.addRole(role(realm, name, 1));
		String guid = role.getGuid();
		role.setRoleName(name + "改");
		role.setRemark("备注");
		// modifyRole returns the updated role, so the new remark can be checked without a separate
		// read.
		assertThat(pub.modifyRole(role).getRemark()).isEqualTo("备注");

		// The lookups below use the new name, which shows that the rename was stored as well as
		// the remark.
		assertThat(pub.getRoleByGuid(guid).getRoleName()).isEqualTo(name + "改");
		assertThat(pub.getRoleByName(name + "改").getGuid()).isEqualTo(guid);
		assertThat(guids(pub.getRolesByName(name + "改"))).containsExactly(guid);
		assertThat(guids(pub.getRoleByIds(Arrays.asList(role.getId())))).containsExactly(guid);
		assertThat(guids(pub.getRolesByGuids(Arrays.asList(guid)))).containsExactly(guid);
		assertThat(guids(pub.getRolesByType(1))).contains(guid);
		// searchRole gets the original name, while the role is now called name + "改". It still
		// finds the role, so the filter matches a name that only starts with the given text. The
		// arguments are page 1, page size 10, role type 1, the name and the realm list.
		assertThat(guids(pub.searchRole(1, 10, 1, name, Arrays.asList(realm)).getContent())).containsExactly(guid);
		assertThat(guids(pub.getRolesOfRealms(Arrays.asList(realm), Arrays.asList(1)))).containsExactly(guid);
		assertThat(guids(pub.pageRolesOfRealms(1, 10, Arrays.asList(realm), Arrays.asList(1)).getContent())).containsExactly(guid);
		// A null type list drops the type filter rather than matching nothing.
		assertThat(guids(pub.pageRolesOfRealms(1, 10, Arrays.asList(realm), null).getContent())).containsExactly(guid);
		// No member roles were added, so the role's own guid must not appear among its member
		// roles.
		assertThat(guids(pub.getRolesOfRoleByName(name + "改", null, Arrays.asList(guid), false, null))).doesNotContain(guid);
		// 域列表中的 null 表示同时取无域的公共角色
		String common = pub.addRole(role(null, unique("公共角色"), 1)).getGuid();
		// The realm list is a growable ArrayList holding the realm and null, and the result must
		// include both the realm's role and the realm-less common role.
		assertThat(guids(pub.getRolesOfRealms(new ArrayList<>(Arrays.asList(realm, null)), Arrays.asList(1)))).contains(guid, common);
		// Sorted by id in descending order, the first page of two puts the later-made common role
		// before guid. The query is therefore expected to return the realm's role and the
		// realm-less role together.
		assertThat(guids(roleRepo.findByRealmGuidInAndRoleTypeInAndRealmGuidIsNull(Arrays.asList(realm), Arrays.asList(1),
				PageRequest.of(0, 2, Sort.by(Sort.Direction.DESC, "id"))).getContent())).containsExactly(common, guid);

		// duplicateRole makes a separate role with a new guid in the given realm and leaves the
		// original in place until it is deleted below.
		RoleDTO copy = pub.duplicateRole(guid, true, true, false, otherRealm);
		assertThat(copy.getGuid()).isNotEqualTo(guid);
		assertThat(copy.getRealmGuid()).isEqualTo(otherRealm);
		// otherRealm held no roles before, so with a null type filter the copy is its only role.
		assertThat(guids(pub.getRolesOfRealms(Arrays.asList(otherRealm), null))).containsExactly(copy.getGuid());

		pub.deleteRole(guid);
		// Looking up a deleted role returns null rather than throwing.
		assertThat(pub.getRoleByGuid(guid)).isNull();
	}

	@Test
	void membersAreAddedToAndRemovedFromRoles() throws Exception {
		String realm = realm();
		JSONObject first = user(realm), second = user(realm);
		String parent = pub.addRole(role(realm, unique("角色"), 1)).getGuid(), child = pub.addRole(role(realm, unique("角色"), 1)).getGuid();

		// In addMembersToRole, member type 1 takes user guids and type 2 takes role guids, as in
		// the call after next.
		pub.addMembersToRole(parent, 1, Arrays.asList(first.getString("guid")));
		// addUsersToRole adds a user by numeric id instead of by guid.
		pub.addUsersToRole(parent, Arrays.asList(second.getInteger("id")));
		pub.addMembersToRole(parent, 2, Arrays.asList(child));
		// Users added by guid and by id both appear among the direct members.
		assertThat(guids(pub.getUsersOfRoleByGuids(Arrays.asList(parent), false, null))).containsExactlyInAnyOrder(first.getString("guid"), second.getString("guid"));
		assertThat(guids(pub.getRolesOfRoleByGuid(parent, null, false, null))).containsExactly(child);

		// deleteMembersFromRole takes user guids and role guids mixed in one list, with no member
		// type.
		pub.deleteMembersFromRole(parent, Arrays.asList(first.getString("guid"), child));
		pub.deleteUsersFromRole(parent, Arrays.asList(second.getInteger("id")));
		// After the removals both member lists come back empty, not null.
		assertThat(pub.getUsersOfRoleByGuids(Arrays.asList(parent), false, null)).isEmpty();
		assertThat(pub.getRolesOfRoleByGuid(parent, null, false, null)).isEmpty();

		// The reverse direction: one call attaches the user to both roles at once.
		pub.addRolesToMember(Arrays.asList(parent, child), 1, first.getString("guid"));
		// Member type 1 with the user's numeric id, and the null filters keep every role the user
		// holds.
		assertThat(guids(pub.getRolesOfMemberById(1, first.getInteger("id"), null, null, false, null))).containsExactlyInAnyOrder(parent, child);
		// The guid list passed here narrows the result to the listed roles, so only child comes
		// back.
		assertThat(guids(pub.getRolesOfMemberByGuid(1, first.getString("guid"), Arrays.asList(child), false, null))).containsExactly(child);
		pub.deleteRolesFromMember(Arrays.asList(parent), 1, first.getString("guid"));
		// Only parent was removed, so child stays.
		assertThat(guids(pub.getRolesOfMemberById(1, first.getInteger("id"), null, null, false, null))).containsExactly(child);
	}

	@Test
	void memberRolesAndOrgUsersAreFilteredByRoles() throws Exception {
		String realm = realm(), outerName = unique("部门"), managerName = unique("经理");
		JSONObject manager = user(realm), clerk = user(realm);
		String outer = pub.addRole(role(realm, outerName, 1)).getGuid();
		// managers has role type 3 and clerks has type 1, and the org user query at the end
		// filters on that type.
		String managers = pub.addRole(role(realm, managerName, 3)).getGuid(), clerks = pub.addRole(role(realm, unique("科员"), 1)).getGuid();
		// Both are nested in outer as member roles (type 2).
		pub.addMembersToRole(outer, 2, Arrays.asList(managers, clerks));
		pub.addMembersToRole(managers, 1, Arrays.asList(manager.getString("guid")));
		pub.addMembersToRole(clerks, 1, Arrays.asList(clerk.getString("guid")));
		// The guid list restricts outer's member roles to these two, which here are all of them.
		assertThat(guids(pub.getRolesOfRoleByGuid(outer, Arrays.asList(managers, clerks), false, null))).containsExactlyInAnyOrder(managers, clerks);
		// Goes from outer to its member role named managerName and returns that role's users.
		// clerk belongs to the other member role and is left out.
		assertThat(guids(pub.getUsersOfRoleByNameAndMemberRoleByName(outerName, null, false, managerName, null))).containsExactly(manager.getString("guid"));

		// A top-level unit (org type 1); both users are added to it through the REST endpoint.
		String unit = org(realm, 1, null);
		call(json(post("/orgUsers/add").param("orgGuid", unit), Arrays.asList(manager.getString("guid"), clerk.getString("guid"))));
		// The service's org queries take numeric ids, so the org's id is read back by its guid.
		Integer unitId = data(get("/orgs/get").param("guid", unit)).getInteger("id");
		// With the type list [3], only users holding a role of type 3 are kept. manager qualifies
		// through managers; clerk does not, because clerk's only role has type 1.
		assertThat(guids(pub.getUsersOfOrgByIds(Arrays.asList(unitId), Arrays.asList(3)))).containsExactly(manager.getString("guid"));
		// A null type list keeps every user of the org.
		assertThat(guids(pub.getUsersOfOrgByIds(Arrays.asList(unitId), null))).containsExactlyInAnyOrder(manager.getString("guid"), clerk.getString("guid"));
	}

	@Test
	void membershipIsAnsweredThroughNestedRoles() throws Exception {
		String realm = realm();
		// outsider is in the same realm but joins no role, for the negative membership check.
		JSONObject user = user(realm), outsider = user(realm);
		String topName = unique("角色");
		// station has role type 2 and is nested in top, and the user is a direct member of station
		// only.
		String top = pub.addRole(role(realm, topName, 1)).getGuid(), station = pub.addRole(role(realm, unique("岗位"), 2)).getGuid();
		pub.addMembersToRole(top, 2, Arrays.asList(station));
		pub.addMembersToRole(station, 1, Arrays.asList(user.getString("guid")));
		String unit = org(realm, 1, null), dept = org(realm, 2, unit);
		call(json(post("/orgUsers/add").param("orgGuid", dept), "[\"" + user.getString("guid") + "\"]"));
		// Makes station the user's station role within dept, which links the role to that org for
		// the org queries below.
		call(json(post("/orgUsers/addStationRole").param("orgGuid", dept).param("userGuid", user.getString("guid")), "[\"" + station + "\"]"));

		// All three membership checks are true although the user belongs only to station, so they
		// follow nested roles.
		assertThat(pub.isUserByLoginNameInRoleByGuid(top, user.getString("loginName"))).isTrue();
		assertThat(pub.isUserByLoginNameInRoleByName(topName, user.getString("loginName"))).isTrue();
		assertThat(pub.isUserByIdInRoleByGuid(top, user.getInteger("id"))).isTrue();
		assertThat(pub.isUserByLoginNameInRoleByGuid(top, outsider.getString("loginName"))).isFalse();

		// With the flag false, top has no users of its own. With true, the user is found through
		// station.
		assertThat(pub.getUsersOfRoleByGuids(Arrays.asList(top), false, null)).isEmpty();
		assertThat(guids(pub.getUsersOfRoleByGuids(Arrays.asList(top), true, null))).containsExactly(user.getString("guid"));
		assertThat(guids(pub.getUsersOfRoleByName(topName, null, true, null))).containsExactly(user.getString("guid"));
		// With nesting on, the user's roles include top, which is reached through station.
		assertThat(guids(pub.getRolesOfMemberById(1, user.getInteger("id"), null, null, true, null))).containsExactlyInAnyOrder(top, station);
		// The org for top is dept, where the user holds the station role, not the parent unit.
		assertThat(guids(pub.getOrgsOfRoleByGuids(Arrays.asList(top), true, null))).containsExactly(dept);
		assertThat(guids(pub.getOrgsOfRoleByGuidsAndUserId(Arrays.asList(top), true, user.getInteger("id"), null))).containsExactly(dept);
		assertThat(guids(pub.getRolesByOrgGuids(Arrays.asList(dept)))).containsExactly(station);
		assertThat(guids(pub.getRolesOfOrgByGuids(Arrays.asList(dept), null, null, true))).containsExactly(station);
		assertThat(pub.getRolesOfOrgByGuids(Arrays.asList(dept), null, Arrays.asList(station), true)).isEmpty();
		Integer unitId = data(get("/orgs/get").param("guid", unit)).getInteger("id");
		// Querying the parent unit returns the user who was placed only in dept, so users of
		// sub-orgs are included.
		assertThat(guids(pub.getUsersOfOrgByIds(Arrays.asList(unitId), null))).containsExactly(user.getString("guid"));
		// resultMode 3 = 用户和岗位角色都挂在机构下
		assertThat(pub.getOrgsWithUsersWithRolesByRoleNameAndOrgId(topName, null, null, true, 3)).extracting("treeNodeType", "guid", "parentGuid")
				.containsExactlyInAnyOrder(tuple("org", dept, null), tuple("user", user.getString("guid"), dept), tuple("role", station, dept));
	}

	@Test
	void realmsGiveTheirOrgsAndUsers() throws Exception {
		String realm = realm();
		JSONObject manager = user(realm), member = user(realm);
		String unit = org(realm, 1, null), dept = org(realm, 2, unit);
		call(json(post("/orgUsers/add").param("orgGuid", dept), "[\"" + member.getString("guid") + "\"]"));
		// manager is made a realm manager but is not placed in any org.
		call(json(post("/realmManagers/add").param("realmGuid", realm), "[\"" + manager.getString("guid") + "\"]"));

		assertThat(pub.getRealmsOfUserByGuid(manager.getString("guid"))).extracting("guid").containsExactly(realm);
		// Only dept is expected among the realm's orgs, although unit was added to the realm as
		// well.
		assertThat(guids(pub.getOrgsOfRealmByGuid(realm))).containsExactly(dept);
		assertThat(guids(pub.getOrgsOfRealmOfUserByGuid(manager.getString("guid")))).containsExactly(dept);
		// Only member, who was placed in dept, counts as a user of the realm. manager, who only
		// manages it, does not.
		assertThat(guids(pub.getUsersOfRealmByGuid(realm))).containsExactly(member.getString("guid"));
		assertThat(guids(pub.pageUsersOfRealmByGuid(1, 10, realm).getContent())).containsExactly(member.getString("guid"));
	}

	@Test
	void functionsAreGrantedAndRevoked() throws Exception {
		String realm = realm();
		// An app in the realm; its functions are then added through the REST endpoint with the
		// function helper.
		String app = data(json(post("/apps/add"), body("name", unique("应用"), "realmGuid", realm))).getString("guid");
		String own = function(app), byRole = function(app);
		String user = user(realm).getString("guid");
		String role = pub.addRole(role(realm, unique("角色"), 1)).getGuid();
		pub.addMembersToRole(role, 1, Arrays.asList(user));
		// Both functions have sortNo 1, and they are expected in creation order.
		assertThat(guids(pub.getFunctionsOfAppByGuid(app))).containsExactly(own, byRole);

		// In addAuth the first argument is 2 for a user and 1 for a role, the reverse of the
		// member type codes used with addMembersToRole.
		assertThat(pub.addAuth(2, user, own, 1)).isTrue();
		assertThat(pub.addAuth(1, role, byRole, 1)).isTrue();
		// The user's functions merge the direct grant with the function granted through the role.
		assertThat(guids(pub.getFunctionsOfUserByGuid(user, app))).containsExactlyInAnyOrder(own, byRole);
		assertThat(guids(pub.getRoleFunction(role, app))).containsExactly(byRole);

		// delAuth removes only the direct grant, so the function granted through the role remains.
		assertThat(pub.delAuth(user, own)).isTrue();
		assertThat(guids(pub.getFunctionsOfUserByGuid(user, app))).containsExactly(byRole);
	}

	@Test
	void passwordIsChangedAndItsStoredFormRead() throws Exception {
		String realm = realm();
		JSONObject user = user(realm);
		// A second user made with Xyz67890 supplies the stored form expected for that password
		// after the change.
		String newCipher = user(realm, "loginPwd", "Xyz67890").getString("loginPwd");
		assertThat(pub.getUserLoginPwdByLoginName(user.getString("loginName"))).isEqualTo(user.getString("loginPwd"));

		// A wrong old password makes changePwd throw rather than return false.
		assertThatThrownBy(() -> pub.changePwd(pwdChange(user, "wrong", "Xyz67890"))).hasMessage("原登陆密码不正确无法修改密码");
		// Abc12345 is accepted as the old password, so it is the password user(realm) gives by
		// default.
		assertThat(pub.changePwd(pwdChange(user, "Abc12345", "Xyz67890"))).isTrue();
		assertThat(pub.getUserLoginPwdByLoginName(user.getString("loginName"))).isEqualTo(newCipher);
	}

	/**
	 * Builds a change request with the confirmation equal to the new password, so only the old
	 * password decides whether it fails.
	 */
	private static PwdChangeDTO pwdChange(JSONObject user, String oldPwd, String newPwd) {
		PwdChangeDTO dto = new PwdChangeDTO();
		dto.setUserGuid(user.getString("guid"));
		dto.setOldLoginPwd(oldPwd);
		dto.setNewLoginPwd(newPwd);
		dto.setConfirmLoginPwd(newPwd);
		return dto;
	}

	/**
	 * A role DTO with realm, name and type only; addRole fills in guid and id. realm may be null
	 * for a common role.
	 */
	private static RoleDTO role(String realm, String name, int type) {
		RoleDTO role = new RoleDTO();
		role.setRealmGuid(realm);
		role.setRoleName(name);
		role.setRoleType(type);
		return role;
	}

	/** 单位（类型 1）加到域中，部门（类型 2）在 parent 之下 */
	private String org(String realm, int type, String parent) throws Exception {
		// Posts the org into the realm. parent is null for a top-level unit.
		return data(json(post("/realmOrgs/addOrgOfRealm").param("realmGuid", realm), body("fullName", unique("机构"), "orgType", type, "parentGuid", parent)))
				.getString("guid");
	}

	private String function(String app) throws Exception {
		// Adds a function with sort number 1 to the app and returns its guid.
		return data(json(post("/functions/add").param("appGuid", app), body("name", unique("功能"), "sortNo", 1))).getString("guid");
	}

	/**
	 * fastjson's JSONObject.toJSON turns each DTO or JSON object into a map, so the guid is read
	 * the same way from every result type. Input order is kept for the containsExactly checks.
	 */
	private static List<Object> guids(Collection<?> beans) {
		return beans.stream().map(b -> ((JSONObject) JSONObject.toJSON(b)).get("guid")).collect(Collectors.toList());
	}
}
