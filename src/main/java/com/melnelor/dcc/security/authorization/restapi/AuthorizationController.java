/*
 * Publishes the authorization module's administration as HTTP handlers: roles and role membership,
 * station-role users, access-control entries and user menus, realms and realm managers,
 * operations, functions, applications and application managers. Most handlers bind query, path and
 * body values and reshape them only lightly, by splitting comma-separated type lists into
 * integers, filling a default, or copying a query or path id into the body object. They then pass
 * the values to one injected service or domain bean and wrap its return in the inherited success
 * helper. The class keeps no state beyond these injected collaborators, and its endpoints need no
 * particular call order.
 */
package com.melnelor.dcc.security.authorization.restapi;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.result.Result;
import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.account.service.OrgUserSvc;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.OperationDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;
import com.melnelor.dcc.security.authorization.api.AceSvc;
import com.melnelor.dcc.security.authorization.api.App;
import com.melnelor.dcc.security.authorization.api.AppDTO;
import com.melnelor.dcc.security.authorization.api.AppDmn;
import com.melnelor.dcc.security.authorization.api.AppManagerDmn;
import com.melnelor.dcc.security.authorization.api.AuthroizationService;
import com.melnelor.dcc.security.authorization.api.FunctionDmn;
import com.melnelor.dcc.security.authorization.api.OperationDmn;
import com.melnelor.dcc.security.authorization.api.RealmDmn;
import com.melnelor.dcc.security.authorization.api.RealmManagerDmn;
import com.melnelor.dcc.security.authorization.api.RealmOrgDmn;
import com.melnelor.dcc.security.authorization.api.RoleDmn;
import com.melnelor.dcc.security.authorization.api.RoleMemberDmn;
import com.melnelor.dcc.security.authorization.api.RoleSvc;
import com.melnelor.dcc.security.authorization.impl.jpa.AppEntity;
import com.melnelor.dcc.security.util.EntityUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(value = "AuthorizationController", tags = { "角色控制" })
@Transactional
public class AuthorizationController extends BaseController {

	// Collaborators are injected by the container; @Resource resolves by field name first and then
	// by type, while @Autowired resolves by type.
	@Resource
	RoleSvc roleSvc;
	@Resource
	RoleDmn roleDmn;
	@Autowired
	UserSvc userSvc;
	@Resource
	RoleMemberDmn roleMemberDmn;

	@Autowired
	FunctionDmn functionDmn;
	@Autowired
	OperationDmn operationDmn;

	@Autowired
	RealmDmn realmDmn;
	@Autowired
	RealmOrgDmn realmOrgDmn;

	// Realm, function, operation and application saves and deletes go through this service. Reads
	// of the same data mostly go straight to the matching domain bean.
	@Autowired
	AuthroizationService authroizationService;
	// Every access-control query and write in this class is delegated here, including the menu
	// lookups and the batch permission settings.
	@Autowired
	AceSvc aceSvc;
	@Autowired
	OrgSvc orgSvc;
	@Autowired
	AppDmn appDmn;
	@Autowired
	RealmManagerDmn realmManagerDmn;

	@Autowired
	AppManagerDmn appManagerDmn;

	@Autowired
	OrgUserSvc orgUserSvc;

	// An empty or absent types value passes null to getByTypes, so the filter is left to that
	// method. Otherwise the list is parsed, for example "1,3" becomes [1, 3].
	@ApiOperation(value = "角色查询，按类型查询", response = Result.class)
	@RequestMapping(value = "/roles/list", method = {RequestMethod.GET})
	@ResponseBody
	public String getRolesByType(
			@ApiParam(value = "非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。")
			@RequestParam(required = false) String types) {
		// StringUtil.isEmpty covers both a missing parameter (null) and an empty string, so both
		// take the null branch.
		if (StringUtil.isEmpty(types)) {
			return success(roleDmn.getByTypes(null));
		} else {
			List<Integer> roleTypes = CollectionUtil.string2IntegerList(types);
			return success(roleDmn.getByTypes(roleTypes));
		}

	}

	// Same types handling as getRolesByType, but scoped to the children of the group identified by
	// the required guid.
	@ApiOperation(value = "角色查询，按组查询", response = RoleDTO.class)
	@RequestMapping(value = "/roles/listChildren", method = {RequestMethod.GET})
	@ResponseBody
	public String getRoleOfGroup(@ApiParam(value = "组的guid。") @RequestParam String guid,
						  @ApiParam(value = "非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。") @RequestParam(required = false) String types) {
		if (StringUtil.isEmpty(types)) {
			return success(roleDmn.getChildren(guid, null));
		} else {
			List<Integer> roleTypes = CollectionUtil.string2IntegerList(types);
			return success(roleDmn.getChildren(guid, roleTypes));
		}
	}

	// Unlike getRolesByType, a missing or empty types value does not mean "no filter". It is
	// replaced by the fixed list "1,2,3" before parsing.
	@ApiOperation(value = "通过域查询角色", response = RoleDTO.class)
	@RequestMapping(value = "/realmRoles/listRoles", method = {RequestMethod.GET})
	@ResponseBody
	public String getRealmRoles(@ApiParam(value = "域的Guid")
						 @RequestParam String realmGuid,
						 @ApiParam(value = "非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。")
						 @RequestParam(required = false) String types) {
		// Reassigning the parameter lets the single parse below serve both cases. For example,
		// types=null becomes "1,2,3" and then [1, 2, 3].
		if (StringUtil.isEmpty(types)) {
			types = "1,2,3";
		}
		List<Integer> roleTypes = CollectionUtil.string2IntegerList(types);
		// The single realm guid is wrapped in a one-element list because listByRealmsAndTypes
		// accepts several realms. The resulting entities are copied into RoleDTO instances.
		return success(BeanHelper.copyProperties(roleDmn
				.listByRealmsAndTypes(Arrays.asList(realmGuid), roleTypes), RoleDTO.class));
	}

    // Returns the metadata needed to build an add or edit form for a role in a realm. parentGuid
    // and guid are optional and are passed through as received, possibly null.
    @ApiOperation(value = "角色准备，提供角色相关的元数据", response = Result.class)
    @RequestMapping(value = "/realmRoles/prepareRole", method = {RequestMethod.GET})
    @ResponseBody
    public String prepareRole(@ApiParam(value = "域的Guid")
                       @RequestParam(name = "realmGuid") String realmGuid,
                       @ApiParam(value = "默认角色的父级角色guid")
                       @RequestParam(required = false) String parentGuid,
                       @ApiParam(value = "当前角色的Guid")
                       @RequestParam(required = false) String guid,
                       @ApiParam(value = "非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。")
                       @RequestParam(required = false) String roleTypes) {
        // Only null is mapped to an empty list here. An empty string still goes through
        // string2IntegerList, unlike the isEmpty checks in the list handlers. The second argument
        // to success is used only by the prepare handlers in this class.
        return success(roleDmn.prepare(realmGuid, roleTypes == null ? Collections.emptyList() : CollectionUtil.string2IntegerList(roleTypes), parentGuid, guid), true);
    }

    // The {classifid} path segment is matched but never bound to a parameter, so whatever text
    // sits in that slot reaches this same handler.
    @ApiOperation(value = "角色按域添加", response = RoleDTO.class)
	@RequestMapping(value = "/realmRoles/add{classifid}Role", method = {RequestMethod.POST})
	@ResponseBody
	public String AddRoleWithRealm(@ApiParam(value = "域的Guid")
							@RequestParam String realmGuid,
							@ApiParam(value = "被添加的角色组对象")
							@RequestBody RoleDTO dto) {
		// The realm comes from the query string and overwrites any realmGuid present in the posted
		// body before the role is added.
		dto.setRealmGuid(realmGuid);
		return success(roleSvc.addRole(dto));
	}

	// Deletes every role whose guid is in the body list in one roleSvc call. The {classifid}
	// segment is matched and ignored.
	@ApiOperation(value = "批量删除角色。")
	@RequestMapping(value = "/roles/delete{classifid}", method = {RequestMethod.POST})
	@ResponseBody
	public String deleteRoles(@ApiParam(value = "角色guid数组")
							  @RequestBody List<String> roleGuids) {
		roleSvc.deleteRolesByGuids(roleGuids);
		return success();
	}

	// The whole posted RoleDTO is passed to the domain bean as received. No path or query value is
	// merged into it, unlike the add handler.
	@ApiOperation(value = "角色修改")
	@RequestMapping(value = "/roles/modify{classifid}", method = {RequestMethod.POST})
	@ResponseBody
	public String modifyRole(@ApiParam(value = "被修改角色的对象")
						  @RequestBody RoleDTO dto) {
		return success(roleDmn.modifyRole(dto));
	}

	@ApiOperation(value = "通过角色Guid获取角色", response = Result.class)
	@RequestMapping(value = "/roles/get", method = {RequestMethod.GET})
	@ResponseBody
	public String getRole(@ApiParam(value = "角色Guid")
					   @RequestParam String guid) {
		return success(roleDmn.getRole(guid));
	}

    // pageIndex starts at 1, according to its parameter doc. Both branches convert the page
    // through EntityUtil.convertToRoleVo, so callers get the same result shape either way.
    @ApiOperation(value = "分页查询角色", response = Result.class)
    @RequestMapping(value = "/roles/page", method = {RequestMethod.GET})
    @ResponseBody
    public String pageRolesByType(@ApiParam(value = "页码，从1开始。")
                               @RequestParam Integer pageIndex,
                               @ApiParam(value = "查询页面中记录条数")
                               @RequestParam Integer pageSize,
						   @ApiParam(value = "非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。")
						   @RequestParam(required = false) String types) {
		// Only null selects pageAll. An empty types string is not caught here, unlike the isEmpty
		// checks elsewhere, and goes to pageByTypes.
		if (types == null) {
			return success(EntityUtil
					.convertToRoleVo(roleDmn.pageAll(pageIndex, pageSize)));
		} else {
			return success(EntityUtil.convertToRoleVo(roleDmn.pageByTypes(pageIndex,
					pageSize, CollectionUtil.string2IntegerList(types))));
		}
	}

	// Lists the candidates that may be added as members of a role, paged and optionally filtered
	// by search text and realm. memberType is a primitive int, so a request without it fails
	// parameter binding before this method runs.
	@ResponseBody
	@ApiOperation(value = "添加角色成员的时候元数据获取", response = Result.class)
	@RequestMapping(value = "/roleMembers/memberPrepare", method = { RequestMethod.GET })
	public String getRoleChildPrepare(@ApiParam(value = "页码") @RequestParam Integer pageIndex,
									  @ApiParam(value = "页面大小") @RequestParam Integer pageSize,
									  @ApiParam(value = "角色的Guid") @RequestParam String roleGuid,
									  @ApiParam(value = "所属域") @RequestParam(required = false) String realmGuid,
									  @ApiParam(value = "查询内容") @RequestParam(required = false) String searchContent,
									  @ApiParam(value = "成员的类型，memberType=1代表获取用户；memberType=2代表获取角色；") @RequestParam  int memberType,
									  @ApiParam(value = "非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。") @RequestParam(required = false) String types) {
		// An empty types value passes null for the type filter. Otherwise the parsed list is
		// forwarded, and all other arguments are identical in both calls.
		if (StringUtil.isEmpty(types)) {
			return success(roleSvc.getRoleChildPrepare(pageIndex, pageSize, roleGuid, searchContent, memberType, null, realmGuid));
		} else {
			List<Integer> roleTypes = CollectionUtil.string2IntegerList(types);
			return success(roleSvc.getRoleChildPrepare(pageIndex, pageSize, roleGuid, searchContent, memberType, roleTypes, realmGuid));
		}
	}

	// Both member-listing handlers call the same service method and differ only in the fixed first
	// argument: 1 here, 2 in getRoleMembersOfRole. This handler passes no type filter.
	@ApiOperation(value = "获取角色成员，用户：角色", response = Result.class)
	@RequestMapping(value = "/roleMembers/listMemberUsers", method = { RequestMethod.GET })
	@ResponseBody
	public String getUserMembersOfRole(@ApiParam(value = "角色的guid") @RequestParam(name = "roleGuid") String roleGuid) {
		return success(roleSvc.getMembersOfRoleByType(1, Arrays.asList(roleGuid), null));
	}

	@ApiOperation(value = "获取角色成员，用户：角色", response = Result.class)
	@RequestMapping(value = "/roleMembers/listMemberRoles", method = { RequestMethod.GET })
	@ResponseBody
	public String getRoleMembersOfRole(@ApiParam(value = "角色的guid") @RequestParam(name = "roleGuid") String roleGuid, @ApiParam(value = "如果查询的是角色，可以通过该参数控制角色类型") @RequestParam(name = "types", required = false) String types) {
		// types is handed straight to string2IntegerList without the emptiness check used by the
		// other handlers, so what an absent value produces is left to that utility.
		return success(roleSvc.getMembersOfRoleByType(2, Arrays.asList(roleGuid), CollectionUtil.string2IntegerList(types)));
	}

	// Adds each guid in the body as a member of one role. memberType is required and tells roleSvc
	// what kind of guids the body holds.
	@ApiOperation(value = "添加角色成员")
	@RequestMapping(value = "/roleMembers/add{classifid}Members", method = { RequestMethod.POST })
	@ResponseBody
	public String addMembersToRole(@ApiParam(value = "角色的guid") @RequestParam String roleGuid,
							@ApiParam(value = "成员的类型，memberType=1用户；memberType=2角色") @RequestParam Integer memberType,
							@ApiParam(value = "成员的guid，user的guid或者role的guid") @RequestBody Collection<String> memberGuids) {
		roleSvc.addMembersToRole(roleGuid, memberType, memberGuids);
		return success();
	}

	// Removes the listed members from one role. No member type is sent, so the domain bean
	// receives only the role guid and the member guids.
	@ApiOperation(value = "删除角色成员", response = Result.class)
	@RequestMapping(value = "/roleMembers/delete{classifid}Members", method = { RequestMethod.POST })
	@ResponseBody
	public String deleteMembersFromRole(@ApiParam(value = "角色的guid") @RequestParam String roleGuid, @ApiParam(value = "角色或者用户的guid") @RequestBody Collection<String> memberGuids) {
		roleMemberDmn.deleteMembersFromRole(roleGuid, memberGuids);
		return success();
	}

	// The member guid goes in a one-element list with a null second argument. The roles found are
	// copied into RoleDTO instances.
	@ApiOperation(value = "获取成员的所属角色")
	@RequestMapping(value = "/roleMembers/listRolesByMember", method = { RequestMethod.GET })
	@ResponseBody
	public String getBelongingOfRole(@ApiParam(value = "成员的Guid，可以是用户的guid，也可以是角色的Guid") @RequestParam String memberGuid) {
		return success(BeanHelper.copyProperties(roleMemberDmn.getRoleOfMember(Arrays.asList(memberGuid), null), RoleDTO.class));
	}

	// Mirror of addMembersToRole: here a single member is attached to many roles. The arguments
	// are passed as (roleGuids, memberType, memberGuid).
	@ApiOperation(value = "添加成员的所属角色")
	@RequestMapping(value = "/roleMembers/addBelongingRoles", method = { RequestMethod.POST })
	@ResponseBody
	public String addBelongingOfRole(@ApiParam(value = "成员的Guid，可以是用户的guid，也可以是角色的Guid") @RequestParam String memberGuid,
							  @ApiParam(value = "成员的类型，memberType=1用户；memberType=2角色") @RequestParam Integer memberType,
							  @ApiParam(value = "成员的guid，user的guid或者role的guid") @RequestBody Collection<String> roleGuids) {
		roleSvc.addRolesToMember(roleGuids, memberType, memberGuid);
		return success();
	}

	// The caller does not say what kind of member memberGuid is. The handler therefore runs the
	// removal under both values of the second argument.
	@ApiOperation(value = "删除角色成员", response = Result.class)
	@RequestMapping(value = "/roleMembers/deleteBelongingRoles", method = { RequestMethod.POST })
	@ResponseBody
	public String deleteBelongingsFromRole(@ApiParam(value = "成员人员/角色的guid") @RequestParam String memberGuid, @ApiParam(value = "角色或者用户的guid") @RequestBody Collection<String> roleGuids) {
		// Both calls use the same role list and member. Under the class transaction, a failure in
		// the second call rolls back the first.
		roleMemberDmn.deleteRolesFromMember(roleGuids, 1, memberGuid);
		roleMemberDmn.deleteRolesFromMember(roleGuids, 2, memberGuid);
		return success();
	}

	// Lists the roles a member could be added to, paged and optionally searched. A null roleTypes
	// becomes an empty list, the same mapping prepareRole uses.
	@ApiOperation(value = "获取成员的所属角色")
	@RequestMapping(value = "/roleMembers/prepareBelongingRoles", method = { RequestMethod.GET })
	@ResponseBody
	public String getBelongingsPrepare(@ApiParam(value = "页码，从1开始。",required = true)
										   @RequestParam Integer pageIndex,
										   @ApiParam(value = "页面大小", required = true)
										   @RequestParam Integer pageSize,
								@ApiParam(value = "成员的Guid，可以是用户的guid，也可以是角色的Guid")
									   @RequestParam String memberGuid,
								@ApiParam(value = "域的Guid")
									   @RequestParam String realmGuid,
								@ApiParam(value = "非必须，如果成员类型为角色则代表按照角色类型获取，如果想要获取多个类型的角色那么每个类型之间用\",\"分割，如果不传入该参数代表获取所有的角色。")
									   @RequestParam(required = false) String roleTypes,
								@ApiParam(value = "查询内容",required = false)
										   @RequestParam(required = false) String searchContent) {
		// Argument order differs from the request order: searchContent comes before realmGuid and
		// memberGuid, and the type list comes last.
		return success(roleSvc.prepareBelongings(pageIndex, pageSize, searchContent, realmGuid, memberGuid, roleTypes == null ? Collections.emptyList():CollectionUtil.string2IntegerList(roleTypes)));
	}

	// Lists the users that can be added to a station role, together with their organizations,
	// paged and optionally filtered by search text.
	@ResponseBody
	@ApiOperation(value = "添加岗位角色的用户成员的时，列举出可添加的用户，包括机构", response = OrgUserDTO.class)
	@RequestMapping(value = "/roleMembers/prepareStationsUser", method = { RequestMethod.GET })
	public String getRoleStationPrepare(
			@ApiParam(value = "页码，从1开始。") @RequestParam Integer pageIndex,
			@ApiParam(value = "页面大小") @RequestParam Integer pageSize,
			@ApiParam(value = "域的Guid") @RequestParam String realmGuid,
			@ApiParam(value = "角色Guid") @RequestParam String roleGuid,
			@ApiParam(value = "查询内容") @RequestParam(required = false) String searchContent) {
		return success(roleSvc.getRoleStationPrepare(pageIndex, pageSize, realmGuid, roleGuid, searchContent));
	}

	// The body holds org-user guids rather than plain user guids, according to the parameter doc.
	// They are passed to roleSvc unchanged.
	@ResponseBody
	@ApiParam(value = "将人添加到岗位角色中")
	@RequestMapping(value = "/roleMembers/addStationUser", method = { RequestMethod.POST })
	public String addUserToStationRole(@ApiParam(value = "角色的guid") @RequestParam String roleGuid, @ApiParam(value = "用户机构的Guid") @RequestBody List<String> orgUserGuid){
		roleSvc.addUserToStationRole(roleGuid, orgUserGuid);
		return success();
	}

	// Counterpart of addUserToStationRole: the listed guids are detached from the station role in
	// a single service call.
	@ResponseBody
	@ApiParam(value = "将人添从岗位角色中删除")
	@RequestMapping(value = "/roleMembers/deleteStationUser", method = { RequestMethod.POST })
	public String deleteUserofStationRole(@ApiParam(value = "角色的guid") @RequestParam String roleGuid, @ApiParam(value = "用户机构（岗位）的Guid") @RequestBody List<String> userGuids){
		roleSvc.deleteUserofStationRole(roleGuid, userGuids);
		return success();
	}

	// Looks up the roles linked to the given organization. orgGuid is required and has no further
	// validation here.
	@ApiOperation(value = "获取Org对应关联的角色")
	@RequestMapping(value = "/roles/available", method = { RequestMethod.GET })
	@ResponseBody
	public String getAvailableRolesByOrg(@RequestParam String orgGuid) {
		return success(roleDmn.getAvailableRolesByOrg(orgGuid));
	}

	// The user is not named in the request. The login name comes from the CurrentAction resolved
	// for the caller. The remaining fixed arguments are the same ones the by-guid overload below
	// passes.
	@ResponseBody
	@RequestMapping(value = "/u/menus", method = { RequestMethod.GET })
	@ApiOperation(value = "用户获取自身的可用菜单")
	public String getAvailableMenusOfUser(@ApiParam(value = "自动生成的用户当前行为对象") CurrentAction currentAction,
											 @ApiParam(value = "应用的Guid，可选，当同一个前端需要获取多个应用菜单的特殊情况时使用，如果不传则默认使用当前应用的guid") @RequestParam(required = false) String appGuid) {
		// When appGuid is absent the caller's current application identity is used instead. An
		// explicitly sent appGuid, even an empty one, is used as given.
		return success(aceSvc.getResourcesOfUserByLoginName(currentAction.getCurrentUserLoginName(), 1, Arrays.asList(1), "", 0, false, appGuid == null?currentAction.getAppIdentity():appGuid));
	}

	// Overload of the method above, bound to a different path: the user and application come from
	// path variables instead of the current caller.
	@ResponseBody
	@RequestMapping(value = "/users/{userGuid}/apps/{appGuid}/authz", method = { RequestMethod.GET })
	@ApiOperation(value = "获取用户的可用菜单")
	public String getAvailableMenusOfUser(@ApiParam(value = "用户的Guid") @PathVariable String userGuid,
										  @ApiParam(value = "应用的Guid") @PathVariable String appGuid) {
		return success(aceSvc.getResourcesOfUserByGuid(userGuid, 1, Arrays.asList(1), "", 0, false, appGuid));
	}

	// types is required here. It is parsed into an Integer array and then viewed as a list before
	// the lookup, and the matching roles are copied into RoleDTO.
	@ResponseBody
	@RequestMapping(value = "/userroles/roles/list", method = { RequestMethod.GET })
	@ApiOperation(value = "获取用户的所属角色")
	public String getRolesByUserGuid(
			@ApiParam(value = "用户Guid") @RequestParam String userGuid,
			@ApiParam(value = "角色类型") @RequestParam(name = "types") String types) {
		return success(BeanHelper.copyProperties(roleSvc.getRoleOfMemberById(1, userGuid, false, Arrays.asList(ArrayUtil.string2IntegerArray(types))), RoleDTO.class));
	}

	// This handler and getAuthzByUserGuid make the same aceSvc call with the same fixed third
	// argument 1. Only the guid passed as the subject differs.
	@ResponseBody
	@RequestMapping(value = "/ace/listRoleAuthz", method = { RequestMethod.GET })
	@ApiOperation(value = "通过应用的Guid和角色的Guid获取功能列表，如果角色已经对该功能有权限了，那么就会有一个select被设置为True")
	public String getAuthzByRoleGuid(@ApiParam(value = "应用的Guid") @RequestParam String appGuid,
									 @ApiParam(value = "角色的Guid") @RequestParam String roleGuid) {
		return success(aceSvc.getAuthzBySubjectGuid(appGuid, roleGuid, 1));
	}

	// Passes the user guid in the subject position of the same call used for roles. Any difference
	// in how the subject is resolved is up to aceSvc.
	@ResponseBody
	@RequestMapping(value = "/ace/listUserAuthz", method = { RequestMethod.GET })
	@ApiOperation(value = "通过应用的Guid和角色的Guid获取功能列表，如果角色已经对该功能有权限了，那么就会有一个select被设置为True")
	public String getAuthzByUserGuid(@ApiParam(value = "应用的Guid") @RequestParam String appGuid,
									 @ApiParam(value = "用户的Guid") @RequestParam String userGuid) {
		return success(aceSvc.getAuthzBySubjectGuid(appGuid, userGuid, 1));
	}

	// Returns the tree of sources through which the user holds the given function.
	@RequestMapping(value = "/ace/getSubjectByUserFunction", method = { RequestMethod.GET })
	@ApiOperation(value = "根据用户获取权限来源，查询的数据是用户和角色的树形结构")
	public String getSubjectByAuth(@ApiParam(value = "用户guid") @RequestParam String userGuid,
								 @ApiParam(value = "功能guid") @RequestParam String functionGuid) {
		return success(aceSvc.getSubjectByAuth(userGuid, functionGuid));
	}

    // Replaces the role's access to the listed resources in one batchSet call. The caller's
    // CurrentAction is forwarded and realmGuid may be null.
    @ResponseBody
    @RequestMapping(value = "/ace/setRoleAuth", method = { RequestMethod.POST })
    @ApiOperation(value = "设置角色的功能权限")
    public String setRoleAuthz(CurrentAction currentAction ,
                                 @ApiParam(required = true, value = "应用的Guid") @RequestParam String appGuid,
                               @ApiParam(value = "角色的Guid") @RequestParam String roleGuid,
                               @ApiParam(value = "请求资源类型") @RequestParam int resourceType,
                               @ApiParam(value = "资源的Guids") @RequestBody List<String> resourceGuids,
                               @ApiParam(required = false, value = "受管域Guid") @RequestParam(required = false) String realmGuid) {
        // The fixed fourth argument is 1 here and 2 in setUserAuthz. Apart from the subject guid,
        // it is the only difference between the two calls.
        return success(aceSvc.batchSet(currentAction, appGuid, realmGuid, 1, roleGuid, resourceType, resourceGuids));
    }

    // Same batch permission write as setRoleAuthz, with the user guid in the subject position and
    // the fourth argument set to 2.
    @ResponseBody
    @RequestMapping(value = "/ace/setUserAuth", method = { RequestMethod.POST })
    @ApiOperation(value = "设置角色的功能权限")
    public String setUserAuthz(CurrentAction currentAction,
            @ApiParam(required = true, value = "应用的Guid") @RequestParam String appGuid,
                               @ApiParam(value = "角色的Guid") @RequestParam String userGuid,
                               @ApiParam(value = "请求资源类型") @RequestParam int resourceType,
                               @ApiParam(value = "资源的Guids") @RequestBody List<String> resourceGuids,
                               @ApiParam(required = false, value = "受管域Guid") @RequestParam(required = false) String realmGuid) {
        return success(aceSvc.batchSet(currentAction, appGuid, realmGuid, 2, userGuid, resourceType, resourceGuids));
    }

	// Builds the realm's organization tree with users, passing null and the fixed value 1 for the
	// remaining options.
	@RequestMapping(value = "/ace/listUsers", method = { RequestMethod.GET })
	@ResponseBody
	@ApiOperation(response = TreeNodeDTO.class, value = "用户机构树")
	public String getOrgUserTree(@ApiParam(value = "域Guid") @RequestParam String realmGuid) {
		return success(orgUserSvc.getOrgTreeWithUserWithRole(realmGuid, null, 1));
	}

	// Same lookup as the /authz path handler, except the type list is [1, 2] instead of [1].
	@ResponseBody
	@ApiOperation(response = FunctionDTO.class, value = "根据用户的Guid获取用户的可用权限")
	@RequestMapping(value = "/ace/listUserFunctions", method = { RequestMethod.GET })
	public String getFunctionsOfUserByGuid(@ApiParam(value = "用户的Guid") @RequestParam String userGuid,
										   @ApiParam(value = "应用的Guid") @RequestParam String appGuid) {
		return success(aceSvc.getResourcesOfUserByGuid(userGuid, 1, Arrays.asList(1, 2), "", 0, false, appGuid));
	}

	// Returns every realm ordered by the sortNo property, ascending, which is Sort.by's default
	// direction.
	@RequestMapping(value = "/realms/list", method = { RequestMethod.GET })
	@ResponseBody
	@ApiOperation(value = "获取所有的域")
	public String getRealms() {
		return success(realmDmn.findAll(Sort.by("sortNo")));
	}

	// Realm deletion goes through the authorization service rather than realmDmn, and the whole
	// guid list is handled in one call.
	@RequestMapping(value = "/realms/delete", method = { RequestMethod.POST })
	@ResponseBody
	@ApiOperation(value = "批量删除的域")
	public String deleteRealms(@RequestBody List<String> realmGuids) {
		authroizationService.deleteRealmByGuid(realmGuids);
		return success();
	}

	// Add and modify post to different paths but both call saveRealm with the body as received.
	// Which case applies is decided inside saveRealm from the DTO contents.
	@RequestMapping(value = "/realms/add", method = { RequestMethod.POST })
	@ResponseBody
	@ApiOperation(value = "添加的域")
	public String addRealm(@RequestBody RealmDTO realmDTO) {
		return success(authroizationService.saveRealm(realmDTO));
	}

	@RequestMapping(value = "/realms/modify", method = { RequestMethod.POST })
	@ResponseBody
	@ApiOperation(value = "修改域")
	public String modifyRealm(@RequestBody RealmDTO realmDTO) {
		return success(authroizationService.saveRealm(realmDTO));
	}

	// Fetches one realm by its required guid through the domain bean.
	@RequestMapping(value = "/realms/get", method = { RequestMethod.GET })
	@ResponseBody
	@ApiOperation(value = "获取域")
	public String getRealm(@ApiParam(value = "域的Guid") @RequestParam String guid) {
		return success(realmDmn.getByGuid(guid));
	}


	// Pages through all realms; pageIndex starts at 1, according to its parameter doc.
	@ResponseBody
	@RequestMapping(value = "/realms/page", method = { RequestMethod.GET })
	@ApiOperation(response = RealmDTO.class, value = "分页查询域")
	public String getRealmByPage(@ApiParam(value = "页码，从1开始。") @RequestParam Integer pageIndex, @ApiParam(value = "查询页面中记录条数") @RequestParam Integer pageSize) {
		return success(realmDmn.pageAll(pageIndex, pageSize));
	}

	// Passes the fixed value 1 with the realm guid, and the result is the realm's organizations at
	// the unit level, according to the operation doc.
	@ResponseBody
	@RequestMapping(value = "/realmOrgs/listUnits", method = { RequestMethod.GET })
	@ApiOperation(response = RealmDTO.class, value = "查询域的所属机构，现在查询出来的结果是单位")
	public String getOrgsByRealm(@ApiParam(value = "域的Guid") @RequestParam String realmGuid) {
		return success(authroizationService.getOrgsByRealm(realmGuid, 1));
	}

	// Lists the users already set as managers of the realm.
	@ResponseBody
	@RequestMapping(value = "/realmManagers/listUsers", method = { RequestMethod.GET })
	@ApiOperation(response = UserDTO.class, value = "查询域的已有管理员，现在查询出来的结果是用户")
	public String getRealmManager(@ApiParam(value = "域的Guid") @RequestParam(name = "realmGuid") String realmGuid) {
		return success(realmManagerDmn.getRealmManagers(realmGuid));
	}

	// Pages through users who can be made realm managers. The request order is (pageIndex,
	// pageSize, searchContent, realmGuid), but realmGuid is passed before searchContent.
	@ResponseBody
	@RequestMapping(value = "/realmManagers/prepareUsers", method = { RequestMethod.GET })
	@ApiOperation(response = UserDTO.class, value = "查询域可以被设置为域管理员的用户，现在查询出来的结果是用户")
	public String getRealmManagerPrepare(@ApiParam(value = "页码") @RequestParam Integer pageIndex,
										 @ApiParam(value = "页面大小") @RequestParam Integer pageSize,
										 @ApiParam(value = "用户搜索关键字") @RequestParam(required = false) String searchContent,
										 @ApiParam(value = "域的Guid") @RequestParam String realmGuid) {
		return success(realmManagerDmn.getRealmManagerPrepare(pageIndex, pageSize, realmGuid, searchContent));
	}

	// Adds every listed user as a manager of one realm in a single call.
	@ResponseBody
	@RequestMapping(value = "/realmManagers/add", method = { RequestMethod.POST })
	@ApiOperation(value = "添加域管理员")
	public String addRealmManager(@ApiParam(value = "域的guid") @RequestParam String realmGuid,
								 @ApiParam(value = "用户标识数组") @RequestBody List<String> userGuids) {
		realmManagerDmn.add(realmGuid, userGuids);
		return success();
	}

	// Removes the listed users from the realm's managers in a single call.
	@ResponseBody
	@RequestMapping(value = "/realmManagers/delete", method = { RequestMethod.POST })
	@ApiOperation(value = "删除域的管理员")
	public String deleteRealmManager(@ApiParam(value = "域的guid") @RequestParam String realmGuid,
								 @ApiParam(value = "用户标识数组") @RequestBody List<String> userGuids) {
		realmManagerDmn.delete(realmGuid, userGuids);
		return success();
	}

	// The user again comes from CurrentAction. userSubjectGuid is optional, and per its doc it
	// marks the subject being authorized when that matters.
	@ResponseBody
	@RequestMapping(value = "/u/apps", method = { RequestMethod.GET })
	@ApiOperation(value = "查询用户能够管理的应用", response = App.class)
	public String getUserApp(CurrentAction currentAction,
							 @ApiParam(value = "被授权对象，一般是不需要的，但是在用户授权的时候要区分是否为用户，如果是机构则不许授权。") @RequestParam(required = false) String userSubjectGuid) {
		return success(appManagerDmn.getAppByUserLoginName(currentAction.getCurrentUserLoginName(), userSubjectGuid));
	}

	// Supplies the metadata for the realm add and edit forms, and takes no input.
	@ResponseBody
	@RequestMapping(value = "/realms/prepare", method = { RequestMethod.GET })
	@ApiOperation(value = "添加、修改域的元数据获取")
	public String prepareRealm() {
		return success(realmDmn.prepare());
	}

	// The operations resource is split by HTTP method: GET and POST on /operations, and GET, PUT
	// and DELETE on /operations/{guid}.
	@RequestMapping(value = "/operations", method = { RequestMethod.GET })
	@ResponseBody
	@ApiOperation(value = "获取公共操作")
	public String getOperations() {
		return success(operationDmn.findAll());
	}

	@RequestMapping(value = "/operations", method = { RequestMethod.POST })
	@ResponseBody
	@ApiOperation(value = "添加的操作")
	public String addOperation(@RequestBody OperationDTO operationDTO) {
		return success(authroizationService.saveOperation(operationDTO));
	}

	// The guid in the path overwrites any guid in the body, so the save applies to the operation
	// named in the URL.
	@RequestMapping(value = "/operations/{guid}", method = { RequestMethod.PUT })
	@ResponseBody
	@ApiOperation(value = "修改操作")
	public String modifyOperation(@PathVariable String guid, @RequestBody OperationDTO operationDTO) {
		operationDTO.setGuid(guid);
		return success(authroizationService.saveOperation(operationDTO));
	}

	// Literal paths such as /operations/page and /operations/prepare are more specific than
	// /operations/{guid}, so Spring routes them to their own handlers and not here.
	@RequestMapping(value = "/operations/{guid}", method = { RequestMethod.GET })
	@ResponseBody
	@ApiOperation(value = "获取操作")
	public String getOperation(@PathVariable String guid) {
		return success(operationDmn.getByGuid(guid));
	}

	// Deletes the single operation named in the path.
	@RequestMapping(value = "/operations/{guid}", method = { RequestMethod.DELETE })
	@ResponseBody
	@ApiOperation(value = "删除操作")
	public String deleteOperation(@PathVariable String guid) {
		operationDmn.deleteByGuid(guid);
		return success();
	}

	// Pages through all operations; pageIndex starts at 1, according to its parameter doc.
	@ResponseBody
	@RequestMapping(value = "/operations/page", method = { RequestMethod.GET })
	@ApiOperation(value = "分页查询操作")
	public String getOperationByPage(@ApiParam(value = "页码，从1开始。") @RequestParam Integer pageIndex, @ApiParam(value = "查询页面中记录条数") @RequestParam Integer pageSize) {
		return success(operationDmn.pageAll(pageIndex, pageSize));
	}

	// Returns the metadata for the operation forms and passes the same extra success flag used by
	// the other prepare handlers.
	@ResponseBody
	@RequestMapping(value = "/operations/prepare", method = { RequestMethod.GET })
	@ApiOperation(value = "添加、修改操作的元数据获取")
	public String prepareOperation() {
		return success(operationDmn.prepare(), true);
	}

	// Returns the functions not tied to any application, copied into FunctionDTO.
	@RequestMapping(value = "/functions", method = { RequestMethod.GET })
	@ResponseBody
	@ApiOperation(value = "获取公共的功能")
	public String getFunctions() {
		return success(BeanHelper.copyProperties(functionDmn.getFunctionWithoutApp(), FunctionDTO.class));
	}

	// Returns the functions of one application, copied into FunctionDTO.
	@RequestMapping(value = "/functions/list", method = { RequestMethod.GET })
	@ResponseBody
	@ApiOperation(value = "通过App获取功能")
	public String getFunctionsByRealm(@RequestParam @ApiParam(value = "应用的Guid") String appGuid) {
		return success(BeanHelper.copyProperties(functionDmn.getByAppGuid(appGuid), FunctionDTO.class));
	}

	// appGuid is optional. When given, it overrides the body's appGuid before the function is
	// added.
	@RequestMapping(value = "/functions/add", method = { RequestMethod.POST })
	@ResponseBody
	@ApiOperation(value = "添加的功能")
	public String addFunctionWithRealm(@ApiParam(value = "app的Guid") @RequestParam(required = false) String appGuid, @RequestBody FunctionDTO functionDTO) {
		// isNotBlank also skips whitespace-only values, so " " leaves whatever appGuid the body
		// carried.
		if (StringUtils.isNotBlank(appGuid)) {
			functionDTO.setAppGuid(appGuid);
		}
		return success(authroizationService.addFunction(functionDTO));
	}

	// The posted FunctionDTO goes unchanged to the authorization service, with no id merged from
	// the URL.
	@RequestMapping(value = "/functions/modify", method = { RequestMethod.POST })
	@ResponseBody
	@ApiOperation(value = "修改功能")
	public String modifyFunction(@RequestBody FunctionDTO functionDTO) {
		return success(authroizationService.modifyFunction(functionDTO));
	}

	// Deletes all listed functions in one domain call.
	@RequestMapping(value = "/functions/delete", method = { RequestMethod.POST })
	@ResponseBody
	@ApiOperation(value = "删除功能")
	public String deleteFunction(@ApiParam(value = "功能标识数组") @RequestBody List<String> functionGuids) {
		functionDmn.deleteByGuid(functionGuids);
		return success();
	}

	// parentGuid may be absent. childrenLevel sets how many levels below the parent are returned,
	// and containSelf sets whether the parent itself is included.
	@RequestMapping(value = "/functions/listChildren", method = { RequestMethod.GET })
	@ResponseBody
	@ApiOperation(value = "获取功能children")
	public String functionChildren(@RequestParam(required = false) @ApiParam(value = "功能父级GUid") String parentGuid,
								   @RequestParam @ApiParam(value = "查询下级的级别") int childrenLevel,
								   @RequestParam @ApiParam(value = "是否包含本身") Boolean containSelf) {
		// The fourth argument is always null from this handler.
		return success(authroizationService.getFunctionChildren(parentGuid, childrenLevel, containSelf, null));
	}

	// Fetches one function by its required guid.
	@RequestMapping(value = "/functions/get", method = { RequestMethod.GET })
	@ResponseBody
	@ApiOperation(value = "获取功能")
	public String getFunction(@ApiParam(value = "功能Guid") @RequestParam String guid) {
		return success(functionDmn.getByGuid(guid));
	}

	// Pages through all functions; pageIndex starts at 1, according to its parameter doc.
	@ResponseBody
	@RequestMapping(value = "/functions/page", method = { RequestMethod.GET })
	@ApiOperation(value = "分页查询功能")
	public String getFunctionByPage(@ApiParam(value = "页码，从1开始。") @RequestParam Integer pageIndex, @ApiParam(value = "查询页面中记录条数") @RequestParam Integer pageSize) {
		return success(functionDmn.pageAll(pageIndex, pageSize));
	}

	// All three parameters are optional. A functionGuid asks for the functions other than that
	// one, according to its doc.
	@ResponseBody
	@RequestMapping(value = "/functions/prepare", method = { RequestMethod.GET })
	@ApiOperation(value = "添加、修改功能的元数据获取")
	public String prepareFunction(@ApiParam(value = "应用Guid") @RequestParam(required = false) String appGuid,
								  @ApiParam(value = "非必须，如果为空代表获取所有的功能元数据，如果传入了一个FunctionGuid，代表获取非对应的功能下面的其余Function") @RequestParam(required = false) String functionGuid,
								  @ApiParam(value = "应用默认的父级功能的Guid") @RequestParam(required = false) String parentGuid) {
		return success(authroizationService.prepareFunction(appGuid, functionGuid, parentGuid), true);
	}

	// The body binds directly into the persistence entity AppEntity instead of a DTO, and
	// appDmn.add receives it as bound.
	@ApiOperation(value = "应用添加")
	@RequestMapping(value = "/apps/add", method = { RequestMethod.POST })
	@ResponseBody
	public String addApp(@ApiParam(value = "应用的添加对象序列化字符串") @RequestBody AppEntity app) {
		return success(appDmn.add(app));
	}

	// As with addApp, the posted AppEntity goes to appDmn.modify as bound from the request body.
	@ApiOperation(value = "应用修改", response = Result.class)
	@RequestMapping(value = "/apps/modify", method = { RequestMethod.POST })
	@ResponseBody
	public String updateApp(@ApiParam(value = "应用的修改对象序列化字符串") @RequestBody AppEntity app) {
		return success(appDmn.modify(app));
	}

	// Application deletion goes through the authorization service with the whole guid list in one
	// call.
	@ApiOperation(value = "应用删除", response = Result.class)
	@RequestMapping(value = "/apps/delete", method = { RequestMethod.POST })
	@ResponseBody
	public String deleteApp(@ApiParam(value = "guid") @RequestBody List<String> guids) {
		authroizationService.deleteAppByGuids(guids);
		return success();
	}

	// Loads one application by its required guid.
	@ApiOperation(value = "查询应用信息")
	@RequestMapping(value = "/apps/get", method = { RequestMethod.GET })
	@ResponseBody
	public String getAppInfo(@ApiParam(value = "应用的guid") @RequestParam String guid) {
		return success(appDmn.loadByGuid(guid));
	}

	// Returns all applications, copied into AppDTO.
	@ApiOperation(value = "获取应用列表")
	@RequestMapping(value = "/apps/list", method = { RequestMethod.GET })
	@ResponseBody
	public String getAllApps() {
		return success(BeanHelper.copyProperties(appDmn.findAll(), AppDTO.class));
	}

	// Performs no lookup and returns success with an empty string as its data.
	@ApiOperation(value = "获取应用列表")
	@RequestMapping(value = "/apps/prepare", method = { RequestMethod.GET })
	@ResponseBody
	public String prepareApps() {
		return success("");
	}

	// Lists the users already set as managers of the application.
	@ResponseBody
	@RequestMapping(value = "/appManagers/list", method = { RequestMethod.GET })
	@ApiOperation(response = UserDTO.class, value = "查询应用的已有管理员，现在查询出来的结果是用户")
	public String getAppManager(@RequestParam String appGuid) {
		return success(appManagerDmn.getAppManagers(appGuid));
	}

	// Pages through users who can be made application managers. As with realms, appGuid is passed
	// before searchContent.
	@ResponseBody
	@RequestMapping(value = "/appManagers/prepare", method = { RequestMethod.GET })
	@ApiOperation(response = UserDTO.class, value = "查询应用可以被设置为应用管理员的用户，现在查询出来的结果是用户")
	public String getAppManagerPrepare(@ApiParam(value = "页码") @RequestParam Integer pageIndex,
										 @ApiParam(value = "页面大小") @RequestParam Integer pageSize,
										 @ApiParam(value = "用户搜索关键字") @RequestParam(required = false) String searchContent,
										 @ApiParam(value = "应用Guid") @RequestParam String appGuid) {
		return success(appManagerDmn.getAppManagerPrepare(pageIndex, pageSize, appGuid, searchContent));
	}

	// Adds every listed user as a manager of one application in a single call.
	@ResponseBody
	@RequestMapping(value = "/appManagers/add", method = { RequestMethod.POST })
	@ApiOperation(value = "添加应用管理员")
	public String addAppManager(@ApiParam(value = "应用的guid") @RequestParam String appGuid,
								  @ApiParam(value = "用户标识数组") @RequestBody List<String> userGuids) {
		appManagerDmn.add(appGuid, userGuids);
		return success();
	}

	// Removes the listed users from the application's managers in a single call.
	@ResponseBody
	@RequestMapping(value = "/appManagers/delete", method = { RequestMethod.POST })
	@ApiOperation(value = "删除应用的管理员")
	public String deleteAppManager(@ApiParam(value = "应用的guid") @RequestParam String appGuid,
								  @ApiParam(value = "用户标识数组") @RequestBody List<String> userGuids) {
		appManagerDmn.delete(appGuid, userGuids);
		return success();
	}
}
