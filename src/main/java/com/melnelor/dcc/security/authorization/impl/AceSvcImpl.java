/*
 * Resolves access-control entries (ACEs) that tie subjects, meaning users or roles, to resources,
 * mainly functions, and builds the views that depend on them. A user's effective subjects come
 * from getUserRelatedSubjectGuid: the user, extra GUIDs such as the authenticated-users role, the
 * roles held directly and, for roles not of type 3, the roles reached through them. Resource
 * queries load a function subtree from functionDmn and keep only the entries matched by an ACE.
 * Grants are written through add, and batchSet replaces a subject's grants while recording the
 * function names before and after. getSubjectByAuth builds a tree of the user's role chain, flags
 * the nodes that hold a grant and prunes the rest.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.alibaba.fastjson.JSON;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GenericDao;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.dcc.security.account.entity.UserEntity;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.account.service.OrgUserSvc;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Ace;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.Operation;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.Resource;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.auth.api.CurrentAction;
import com.melnelor.dcc.security.authorization.api.AceDmn;
import com.melnelor.dcc.security.authorization.api.AceSvc;
import com.melnelor.dcc.security.authorization.api.AppManagerDmn;
import com.melnelor.dcc.security.authorization.api.AuthroizationService;
import com.melnelor.dcc.security.authorization.api.AuthzDTO;
import com.melnelor.dcc.security.authorization.api.FunctionDmn;
import com.melnelor.dcc.security.authorization.api.OperationDmn;
import com.melnelor.dcc.security.authorization.api.RealmDmn;
import com.melnelor.dcc.security.authorization.api.RealmManagerDmn;
import com.melnelor.dcc.security.authorization.api.RealmOrgDmn;
import com.melnelor.dcc.security.authorization.api.RoleDmn;
import com.melnelor.dcc.security.authorization.api.RoleMemberDmn;
import com.melnelor.dcc.security.authorization.api.RoleSvc;
import com.melnelor.dcc.security.authorization.impl.jpa.AceEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleEntity;
import com.melnelor.dcc.security.config.api.ConfigSvc;
import com.melnelor.dcc.security.constant.LoopConstant;
import com.melnelor.dcc.security.dto.DascTreeNodeDTO;
import com.melnelor.dcc.security.ldap.LdapHelper;
import com.melnelor.dcc.security.util.EntityUtil;
import com.melnelor.dcc.security.util.TreeNodeDTOHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only fields are injected collaborators, so calls share no mutable state of
 * their own.
 */
@Component
public class AceSvcImpl implements AceSvc {
	@Autowired
	UserSvc userSvc;
	@Autowired
	RoleMemberDmn roleMemberDmn;
	@Autowired
	AceDmn aceDmn;
	@Autowired
	RealmDmn realmDmn;
	@Autowired
	FunctionDmn functionDmn;
	@Autowired
	AuthroizationService authroizationService;
	@Autowired
	OperationDmn operationDmn;
	@Autowired
	RoleDmn roleDmn;
	@Autowired
	RealmOrgDmn realmOrgDmn;
	@Autowired
	RoleSvc roleSvc;
	@Autowired
	OrgSvc orgSvc;
	@Autowired
	OrgUserSvc orgUserSvc;
	@Autowired
	AppManagerDmn appManagerDmn;
	@Autowired
	RealmManagerDmn realmManagerDmn;
	@Autowired
	ConfigSvc configSvc;
	@Autowired
	GenericDao genericDao;

	@Override
	public List<Ace> getByLoginName(String loginName) {
		User user = this.userSvc.loadUserByLoginName(loginName);
		return this.getByUserGuid(user.getGuid());
	}

	/**
	 * Builds the subject list that ACE lookups match against. Example: user U with extra GUID A
	 * holds R1 (type 1) and R2 (type 3), and getRolesOfRole on [R1] returns R3; the result is [U,
	 * A, R1, R2, R3] once duplicates are removed.
	 */
	List<String> getUserRelatedSubjectGuid(final String userGuid, final String... additionalGuid) {
		final List<String> subjectGuids = new ArrayList<String>(Arrays.asList(new String[] { userGuid }));
		if (!ArrayUtil.isEmpty(additionalGuid)) {
			subjectGuids.addAll(Arrays.asList(additionalGuid));
		}
		final User user = this.userSvc.loadByGuid(userGuid);
		// Role membership is looked up for the user and the extra GUIDs together, across every
		// member type returned by getTypes(null).
		List<Role> roles = this.roleMemberDmn.getRoleOfMember(subjectGuids, (List) this.roleMemberDmn.getTypes(null));
		final List<Role> sysAndstationRole = new ArrayList<Role>();
		if (CollectionUtils.isNotEmpty(roles)) {
			for (final Role role : roles) {
				// Roles of type 3 stay in the result through the roles list, but they are not
				// passed on to be expanded.
				if (role.getRoleType() != 3) {
					sysAndstationRole.add(role);
				}
			}
		}
		if (CollectionUtils.isNotEmpty(sysAndstationRole)) {
			roles.addAll(this.roleSvc.getRolesOfRole(BeanHelper.copyPropertyToList(sysAndstationRole, String.class, "guid"), true, (List) this.roleMemberDmn.getTypes(null)));
		}
		subjectGuids.addAll(BeanHelper.copyPropertyToList(roles, String.class, "guid"));
		// Needed because an expanded role can also be a direct role or one of the extra GUIDs.
		EntityUtil.removeDuplicate(subjectGuids);
		return subjectGuids;
	}

	public List<Ace> getByUserGuid(final String userGuid) {
		// Every user-based lookup adds the authenticated-users role, so grants made to that group
		// apply to every user.
		return this.aceDmn.getBySubjectGuids(this.getUserRelatedSubjectGuid(userGuid, AUTHENTICATIED_USERS_ROLE_GUID));
	}

	@Override
	public List<Ace> getByUserGuidAndResourceGuid(final String userGuid, final String resGuid) {
		return this.aceDmn.getBySubjectGuidsAndResourceGuid(this.getUserRelatedSubjectGuid(userGuid, AUTHENTICATIED_USERS_ROLE_GUID), resGuid);
	}

	@Override
	public List<Ace> getByRoleGuidAndResourceType(final String roleGuid, final int resType) {
		// Matches the role alone, without roles it contains and without the authenticated-users
		// group.
		return this.aceDmn.getBySubjectGuidsAndResourceType(Arrays.asList(new String[] { roleGuid }), resType);
	}

	public List<Ace> getByUserGuidAndResourceType(final String userGuid, final int resourceType) {
		return this.aceDmn.getBySubjectGuidsAndResourceType(this.getUserRelatedSubjectGuid(userGuid, AUTHENTICATIED_USERS_ROLE_GUID), resourceType);
	}

	@Override
	public List<Ace> getByUserNameAndResourceType(final String loginName, final int resourceType) {
		final User user = this.userSvc.loadUserByLoginName(loginName);
		return this.getByUserGuidAndResourceType(user.getGuid(), resourceType);
	}

	@Override
	public Set<Function> getPermissionsByLoginName(final String loginName) {
		final List<Ace> aces = this.getByLoginName(loginName);
		final Set<String> guids = new LinkedHashSet<>();
		// Returns the functions whose GUID equals the resourceGuid of any of the user's entries,
		// merged by the set's equality.
		return new HashSet<Function>(this.functionDmn.findByGuids(BeanHelper.copyPropertyToList(aces, String.class, "resourceGuid")));
	}

	@Override
	public Set<String> getUrlPermissionsOfUserByLoginName(final String loginName) {
		final List<Ace> aces = this.getByLoginName(loginName);
		final List<String> guids = BeanHelper.copyPropertyToList(aces, String.class, "resourceGuid");
		final List<Function> functions = this.functionDmn.findByGuids(guids);
		// Several functions that share one URL yield a single string.
		return new HashSet<String>(BeanHelper.copyPropertyToList(functions, String.class, "url"));
	}

	@Override
	public Ace add(final int subjectType, final String subjectGuid, final String resourceGuid, final int resourceType, final String operationGuid) {
		return null;
	}

	@Override
	public Ace add(final String realmGuid, final int subjectType, final String subjectGuid, final String resourceGuid, final int resourceType) {
		String manageRealmGuid = null;
		// The manage realm defaults to the subject's own realm: the role record for type 1 and the
		// user record for type 2. Any other type leaves it null.
		switch (subjectType) {
		// 角色
		case 1:
			manageRealmGuid = this.roleDmn.loadByGuid(subjectGuid).getRealmGuid();
			break;
		case 2:
			manageRealmGuid = this.userSvc.loadByGuid(subjectGuid).getRealmGuid();
			break;
		default:
			break;
		}
		// A non-blank realm argument overrides the realm taken from the subject.
		if (!StringUtils.isBlank(realmGuid)) {
			manageRealmGuid = realmGuid;
		}
		switch (resourceType) {
		// 功能权限
		case 1:
			// For function resources only the lookup by GUID is made; its result is not kept.
			this.functionDmn.loadByGuid(resourceGuid);
			break;
		default:
			break;
		}

		// An existing permission-type-2 entry is returned unchanged, so repeating a call neither
		// duplicates the entry nor updates its realm.
		Ace ace = this.aceDmn.getBySubjectGuidAndResourceGuid(subjectGuid, resourceGuid, 2);
		if (ace == null) {
			ace = new AceEntity();
			ace.setManageRealmGuid(manageRealmGuid);
			ace.setPermissionType(2);
			ace.setResourceGuid(resourceGuid);
			ace.setResourceType(resourceType);
			ace.setSubjectGuid(subjectGuid);
			ace.setSubjectType(subjectType);
			// New entries start with an operation mask of 0, so in getOperationsOfUserResource
			// they grant only operations whose own mask is 0.
			ace.setOperationMasks(0l);
			ace.setOperationMasks(0l);
			this.aceDmn.save((AceEntity) ace);
		}
		return ace;
	}

	@Override
	public List<Ace> batchSet(final CurrentAction currentAction, final String appGuid, final String realmGuid, final int subjectType, final String subjectGuid, final int resourceType,
			final List<String> resourceGuids) {
		final List beforeFunctions = this.getSubjectFunctionNames(appGuid, subjectType, subjectGuid);
		// Label for the audit text: the user word by default, the role word for subject type 1.
		String subject = "用户";
		if (subjectType == 1) {
			subject = "角色";
		}

		// Clears the subject's grants of this type within the app before re-adding them. A null or
		// empty resourceGuids therefore leaves the subject with no grants of this type.
		this.aceDmn.deleteBySubjectGuidAndResourceType(subjectGuid, resourceType, appGuid);
		final List<Ace> aces = new ArrayList<Ace>();
		if (!CollectionUtils.isEmpty(resourceGuids)) {
			for (final String resourceGuid : resourceGuids) {
				// A GUID listed twice yields the same entry twice, because the second add finds
				// the entry the first one saved.
				aces.add(this.add(realmGuid, subjectType, subjectGuid, resourceGuid, resourceType));
			}
		}
		final List afterFunctions = this.getSubjectFunctionNames(appGuid, subjectType, subjectGuid);
		// The result holds the subject label and the function names before and after, each list
		// serialized as a JSON array.
		final String result = String.format("【%s】授权之前的权限清单是【%s】授权完成之后的权限清单是【%s】", subject, JSON.toJSONString(beforeFunctions), JSON.toJSONString(afterFunctions));
		currentAction.setResult(result);
		return aces;
	}

	/**
	 * Lists function names (resource type 1, internal types 1 and 2) for the whole tree of the
	 * app. Parent "" and level 0 are passed, and hasSelf is false. Users are resolved through
	 * their effective subjects; roles through their own entries only.
	 */
	List getSubjectFunctionNames(final String appGuid, final int subjectType, final String subjectGuid) {
		final List functionNames = new ArrayList();
		Collection<Resource> authz;
		if (subjectType == 1) {
			authz = this.getResourcesOfRole(subjectGuid, 1, Arrays.asList(new Integer[] { 1, 2 }), "", 0, false, appGuid);
		} else {
			authz = this.getResourcesOfUserByGuid(subjectGuid, 1, Arrays.asList(new Integer[] { 1, 2 }), "", 0, false, appGuid);
		}
		if (CollectionUtils.isNotEmpty(authz)) {
			for (final Resource res : authz) {
				// The cast holds because getResChildren builds resources only from functions.
				functionNames.add(((Function) res).getName());
			}
		}
		return functionNames;
	}

	@Override
	public Ace delete(final String subjectGuid, final String resourceGuid) {
		// Only the permission-type-2 entry is removed. The removed entry is returned, or null when
		// none matched.
		final Ace ace = this.aceDmn.getBySubjectGuidAndResourceGuid(subjectGuid, resourceGuid, 2);
		if (ace != null) {
			this.aceDmn.deleteByGuid(ace.getGuid());
		}
		return ace;
	}

	@Override
	public List<Realm> getRealmsByLoginName(final String loginName) {
		final User user = this.userSvc.loadUserByLoginName(loginName);
		// Realms come from the realm-manager mapping, so these are the realms the user manages.
		return this.realmManagerDmn.getRealmsOfUser(user.getGuid());
	}

	@Override
	public Set<Resource> getResourcesOfUser(final User user, final int resourceType, final List<Integer> internalTypes, final String parentResourceGuid, final int level, final boolean hasSelf, final String appGuid) {
		final List<Ace> aces = this.getByUserGuidAndResourceType(user.getGuid(), resourceType);
		final List<Resource> resources = this.getResChildren(resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
		// Either list being empty gives an empty set, with no further filtering.
		if (CollectionUtils.isEmpty(resources) || CollectionUtils.isEmpty(aces)) {
			return new HashSet<>();
		}
		final List<String> aceResGuids = BeanHelper.copyPropertyToList(aces, String.class, "resourceGuid");
		// filterResource trims resources in place; the LinkedHashSet keeps the order from
		// getChildren.
		this.filterResource(aceResGuids, resources);
		return new LinkedHashSet<>(resources);
	}

	@Override
	public Set<Resource> getResourcesOfUserByGuid(final String userGuid, final int resourceType, final List<Integer> internalTypes, final String parentResourceGuid, final int level, final boolean hasSelf,
			final String appGuid) {
		final User user = this.userSvc.loadByGuid(userGuid);
		return this.getResourcesOfUser(user, resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
	}

	@Override
	public Set<Resource> getResourcesOfUserByLoginName(final String loginName, final int resourceType, final List<Integer> internalTypes, final String parentResourceGuid, final int level, final boolean hasSelf,
			final String appGuid) {
		final User user = this.userSvc.getUserByLoginName(loginName);
		return this.getResourcesOfUser(user, resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
	}

	/**
	 * Only resource type 1 is backed by data; any other type yields an empty list and never null.
	 */
	private List<Resource> getResChildren(final int resourceType, final List<Integer> internalTypes, final String parentResourceGuid, final int level, final boolean hasSelf, final String appGuid) {
		List<Resource> resources = null;
		if (resourceType == 1) {
			final List<Function> functions = this.functionDmn.getChildren(parentResourceGuid, level, hasSelf, appGuid);
			// A null internalTypes keeps every function. Removal works in place on the list from
			// getChildren and runs backward, so shifting indexes never skip an element.
			if (internalTypes != null) {
				for (int i = functions.size() - 1; i > -1; --i) {
					if (!internalTypes.contains(functions.get(i).getInternalType())) {
						functions.remove(i);
					}
				}
			}
			resources = new ArrayList<Resource>(functions);
		}
		if (CollectionUtils.isEmpty(resources)) {
			return new ArrayList<Resource>();
		}
		return resources;
	}

	@Override
	public Set getResourcesOfRole(final String roleGuid, final int resourceType, final List<Integer> internalTypes, final String parentResourceGuid, final int level, final boolean hasSelf, final String appGuid) {
		// Resources are checked first, so the ACE query is skipped when the subtree is empty.
		final List<Resource> resources = this.getResChildren(resourceType, internalTypes, parentResourceGuid, level, hasSelf, appGuid);
		if (CollectionUtils.isEmpty(resources)) {
			return new HashSet<>();
		}
		final List<Ace> aces = this.getByRoleGuidAndResourceType(roleGuid, resourceType);
		final List<String> aceResGuids = BeanHelper.copyPropertyToList(aces, String.class, "resourceGuid");
		this.filterResource(aceResGuids, resources);
		return new LinkedHashSet<>(resources);
	}

	/**
	 * 过滤没有权限的资源
	 * 
	 * @param aceRes
	 * @param resources
	 * @return
	 */
	List filterResource(final List<String> aceRes, final List<Resource> resources) {
		// Runs backward so removals do not shift indexes that are still to be visited. Example:
		// resources [F1, F2, F3] with aceRes [F2] leave [F2].
		for (int i = resources.size() - 1; i > -1; --i) {
			if (!aceRes.contains(resources.get(i).getGuid())) {
				resources.remove(i);
			}
		}
		return resources;
	}

	@Override
	public List<Operation> getOperationsOfUserResource(final String userGuid, final String resourceGuid) {
		final List<Operation> opers = new ArrayList<Operation>();
		final List<Ace> aces = this.getByUserGuidAndResourceGuid(userGuid, resourceGuid);
		if (CollectionUtils.isEmpty(aces)) {
			return new ArrayList<Operation>();
		}
		// 获取资源的类型
		final int resType = aces.get(0).getResourceType();
		// 查询该类型所有的操作
		final List<Operation> allOper = this.operationDmn.getByResourceType(resType);
		final List<String> operationGuidSet = new ArrayList<String>();
		for (final Ace ace : aces) {
			// Operations are resolved only for resource type 1; for other types the list stays
			// empty and the method returns no operations.
			if (resType == 1) {
				for (final Operation oper : allOper) {
					if (operationGuidSet.contains(oper.getGuid())) {
						continue;
					}
					// An operation is granted when every one of its mask bits is set in some
					// entry's mask. Example: 0b0110 & 0b0111 = 0b0110 is granted; 0b1000 & 0b0111
					// = 0 is not. A mask of 0 always matches.
					if ((oper.getMask() & ace.getOperationMasks()) == oper.getMask()) {
						operationGuidSet.add(oper.getGuid());
					}
				}
			}
		}
		// The output follows the order of allOper, with no repeats.
		for (final Operation oper : allOper) {
			if (operationGuidSet.contains(oper.getGuid())) {
				opers.add(oper);
			}
		}
		return opers;
	}

	/**
	 * Candidate functions are those of the app plus those bound to no app, filtered by mutex type.
	 * Other resource types give an empty list.
	 */
	List<Resource> getAppAuthZ(final String appGuid, final int resourceType, final int mutex) {
		List<Resource> resources;
		if (resourceType == 1) {
			final List<Function> funs = new ArrayList<>();
			funs.addAll(this.functionDmn.getByAppGuidIn(Arrays.asList(appGuid)));
			funs.addAll(this.functionDmn.getFunctionWithoutApp());
			this.filterMutexFunction(funs, mutex);
			resources = new ArrayList<Resource>(funs);
		} else {
			resources = new ArrayList<Resource>();
		}
		return resources;
	}

	/**
	 * 过滤三员分立功能
	 */
	void filterMutexFunction(final Collection<Function> functions, final int mutex) {
		// Applies only when the configuration enables tri-right separation. It keeps functions
		// whose mutex type is 0 or equals mutex. Example: with mutex 2, types 0 and 2 stay, while
		// 1 and 3 are removed.
		if (this.configSvc.detectTriRightSeparationEnabled()) {
			final Collection<Function> forDel = new ArrayList<Function>();
			if (CollectionUtils.isNotEmpty(functions)) {
				for (final Function function : functions) {
					if (function.getMutexType() != mutex && function.getMutexType() != 0) {
						forDel.add(function);
					}
				}
				functions.removeAll(forDel);
			}
		}
	}

	/**
	 * Sets selected on each DTO whose GUID matches some entry's resourceGuid. Flags that are
	 * already set are never cleared, and the inner loop stops at the first match.
	 */
	Collection<AuthzDTO> markAuthz(final Collection<AuthzDTO> authzes, final Collection<Ace> aces) {
		for (final AuthzDTO authz : authzes) {
			for (final Ace ace : aces) {
				if (StringUtils.equals(ace.getResourceGuid(), authz.getGuid())) {
					authz.setSelected(true);
					break;
				}
			}
		}
		return authzes;
	}

	@Override
	public List<AuthzDTO> getAuthzBySubjectGuid(final String appGuid, final String subjectGuid, final int resourceType) {
		// Mutex stays 0 when the subject is not a role or the role has no mutex type. With
		// separation enabled, that keeps only functions of mutex type 0.
		int mutex = 0;
		final RoleEntity role = this.roleDmn.getByGuid(subjectGuid);
		if (role != null) {
			mutex = (role.getMutexType() == null) ? mutex : role.getMutexType();
		}
		final List<Resource> resources = this.getAppAuthZ(appGuid, resourceType, mutex);
		List<AuthzDTO> authzes;
		if (!CollectionUtils.isEmpty(resources)) {
			authzes = BeanHelper.copyProperties(resources, AuthzDTO.class);
			// Grants are read for the subject alone with resource type 1, without role expansion.
			final List<Ace> aces = this.aceDmn.getBySubjectGuidsAndResourceType(Arrays.asList(subjectGuid), 1);
			this.markAuthz(authzes, aces);
		} else {
			authzes = new ArrayList<AuthzDTO>();
		}
		return authzes;
	}

	@Override
	public List<Org> getOrgsByRealm(final String realmGuid) {
		// For each org mapped to the realm, this takes one child listing and removes every org
		// inside any org of a second listing. It matches by tree-code prefix, which also covers an
		// org itself.
		final List<Org> orgUnits = this.realmOrgDmn.getOrgsByRealm(realmGuid);
		final List<Org> orgOfRealms = new ArrayList<Org>();
		for (final Org orgUnit : orgUnits) {
			final List<Org> orgs = this.orgSvc.getChildren(orgUnit.getGuid(), 0, 2, false);
			final List<Org> orgChildUnit = this.orgSvc.getChildren(orgUnit.getGuid(), 0, 1, false);
			if (!CollectionUtils.isEmpty(orgs) && !CollectionUtils.isEmpty(orgChildUnit)) {
				for (final Org childUnit : orgChildUnit) {
					for (int i = orgs.size() - 1; i > -1; --i) {
						final Org childOrg = orgs.get(i);
						// Example: a child unit with tree code 001002 removes 001002 and
						// 001002003, but keeps 001003.
						if (childOrg.getTreeCode().startsWith(childUnit.getTreeCode())) {
							orgs.remove(i);
						}
					}
				}
			}
			// When either listing is empty, the first is added unfiltered. Results from different
			// realm orgs are not merged.
			orgOfRealms.addAll(orgs);
		}
		return orgOfRealms;
	}

	@Override
	// 获取用户域下的组织机构
	public List<OrgDTO> getOrgsOfRealmOfUserByGuid(final String userGuid) {
		// Orgs from several managed realms are concatenated without removing duplicates.
		final List<Realm> realms = this.realmManagerDmn.getRealmsOfUser(userGuid);
		final List<Org> orgs = new ArrayList<Org>();
		for (final Realm realm : realms) {
			orgs.addAll(this.getOrgsByRealm(realm.getGuid()));
		}
		return BeanHelper.copyProperties(orgs, OrgDTO.class);
	}

	@Override
	public List<User> listUsersOfRealmByGuid(final String realmGuid) {
		final List<Org> orgs = this.getOrgsByRealm(realmGuid);
		return this.orgUserSvc.getUsersByOrgGuids(BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
	}

	@Override
	public Page<User> pageUsersOfRealmByGuid(final int pageIndex, final int pageSize, final String realmGuid) {
		final List<Org> orgs = this.getOrgsByRealm(realmGuid);
		return this.orgUserSvc.pageUsersByOrgGuids(pageIndex, pageSize, BeanHelper.copyPropertyToList(orgs, String.class, "guid"));
	}

	/**
	 * 根据主体删除授权记录
	 *
	 * @param subjectGuid
	 */
	@Override
	public void revokeBySubject(final String subjectGuid) {
		this.aceDmn.deleteBySubjectGuid(subjectGuid);
	}

	@Override
	public List<TreeNodeDTO> getSubjectByAuth(final String userGuid, final String functionGuid) {
		final List<TreeNodeDTO> treeNodes = new ArrayList<TreeNodeDTO>();
		final UserEntity user = this.userSvc.loadByGuid(userGuid);
		// The first node stands for the user and is renamed to AUTH_SRC_USER_SELF.
		final TreeNodeDTO userSelf = TreeNodeDTOHelper.transformToTreeNode(user, null);
		userSelf.setName(AUTH_SRC_USER_SELF);
		treeNodes.add(userSelf);

		final TreeNodeDTO authenticatiedUsers = this.generateAuthenticatiedUsers();
		treeNodes.add(authenticatiedUsers);
		// 保存传递权限中，将重复节点ID进行拼接的Map
		final Map<String, String> guidMap = new HashMap<>();
		// Adds the role-chain nodes. Their GUIDs are rewritten, and guidMap maps each rewritten
		// GUID back to the original role GUID.
		treeNodes.addAll(this.getMemberListByUserGuid(userGuid, guidMap));

		// Subjects holding a grant on the function.
		final Collection<String> subjectGuids = this.aceDmn.getSubjectGuidsByResourceGuid(functionGuid);
		if (CollectionUtils.isNotEmpty(subjectGuids)) {
			for (final TreeNodeDTO treeNodeDTO : treeNodes) {
				// A direct match covers the user, the group and the top-level roles, whose GUIDs
				// are not rewritten.
				if (subjectGuids.contains(treeNodeDTO.getGuid())) {
					treeNodeDTO.setSelected(true);
				} else {
					// 判断传递权限中，将重复节点ID进行拼接时，两个ID 是否相等
					final String oldGuid = guidMap.get(treeNodeDTO.getGuid());
					// Nested role nodes match through their original GUID. For nodes that are not
					// in guidMap the lookup gives null.
					if (subjectGuids.contains(oldGuid)) {
						treeNodeDTO.setSelected(true);
					}
				}
			}
		}
		// Must run after the selection flags are set, because pruning keeps only flagged nodes and
		// their ancestors.
		this.filterAuthSrcTree(treeNodes);
		return treeNodes;
	}

	List<TreeNodeDTO> getMemberListByUserGuid(final String userGuid, final Map<String, String> guidMap) {
		List<TreeNodeDTO> treeNodes = new ArrayList<TreeNodeDTO>();

		// Roles of member types 1 and 2 that hold the user directly become the roots.
		final List<Role> roles = this.roleMemberDmn.getRoleOfMember(Arrays.asList(userGuid), Arrays.asList(new Integer[] { 1, 2 }));
		final List<DascTreeNodeDTO> simpleTree = new ArrayList<DascTreeNodeDTO>();
		if (CollectionUtil.isNotEmpty(roles)) {
			for (final Role role : roles) {
				// Roots get an empty parent GUID, which marks them as first level for
				// concatSimpleTreeGuid.
				final DascTreeNodeDTO root = BeanHelper.copyProperties(TreeNodeDTOHelper.transformToTreeNode(role, ""), DascTreeNodeDTO.class);
				simpleTree.add(root);
				// The flat list is depth-first: each root is followed by its whole subtree.
				simpleTree.addAll(this.getMemberListByRole(role.getGuid(), root));
			}
			// Must run before the copy to TreeNodeDTO, because the parent and child links it walks
			// exist only on DascTreeNodeDTO.
			AceSvcImpl.concatSimpleTreeGuid(simpleTree, guidMap);
			treeNodes = BeanHelper.copyProperties(simpleTree, TreeNodeDTO.class);
		}
		return treeNodes;
	}

	// 传递权限中，树节点节点ID进行拼接
	public static void concatSimpleTreeGuid(final List<DascTreeNodeDTO> simpleTree, final Map<String, String> guidMap) {
		final List<DascTreeNodeDTO> firstLevel = new ArrayList<>();
		if (CollectionUtil.isNotEmpty(simpleTree)) {
			for (final DascTreeNodeDTO node : simpleTree) {
				if (StringUtils.isBlank(node.getParentGuid())) {
					firstLevel.add(node);
				}
			}
		}
		if (CollectionUtil.isNotEmpty(firstLevel)) {
			for (final DascTreeNodeDTO node : firstLevel) {
				AceSvcImpl.concatNode(node, 1, guidMap);
			}
		}
	}

	/**
	 * Rewrites each nested node's GUID by combining it with its parent's already-rewritten GUID,
	 * so the keys build up along the path. Example: for A over B over C, B becomes concat(A,B) and
	 * C becomes concat(concat(A,B),C).
	 */
	private static void concatNode(final DascTreeNodeDTO node, int recursionIndex, final Map<String, String> guidMap) {
		// Caps the recursion depth at LoopConstant.MAX_LOOP levels.
		if (recursionIndex > LoopConstant.MAX_LOOP) {
			return;
		}
		if (node != null) {
			final DascTreeNodeDTO parent = node.getParent();
			if (parent != null) {
				node.setParentGuid(parent.getGuid());
				final String newGuid = LdapHelper.concatKey(node.getParentGuid(), node.getGuid());
				// Keeps the original GUID so that ACE subjects can still be matched after the
				// rewrite.
				guidMap.put(newGuid, node.getGuid());
				node.setGuid(newGuid);
			}
			final List<DascTreeNodeDTO> children = node.getChildren();
			if (CollectionUtil.isNotEmpty(children)) {
				for (final DascTreeNodeDTO child : children) {
					AceSvcImpl.concatNode(child, recursionIndex + 1, guidMap);
				}
			}
		}
	}

	/**
	 * Returns the nested member roles depth-first, each child followed by its own subtree, and
	 * links each child under parent.
	 */
	List<DascTreeNodeDTO> getMemberListByRole(final String roleGuid, final DascTreeNodeDTO parent) {
		final List<DascTreeNodeDTO> treeNodes = new ArrayList<DascTreeNodeDTO>();
		// Reads the member roles of type 2 held by this role.
		final List<Role> dirChildren = this.roleSvc.getMembersOfRoleByType(2, Arrays.asList(roleGuid), null);
		if (CollectionUtil.isNotEmpty(dirChildren)) {
			for (final Role role : dirChildren) {
				final DascTreeNodeDTO child = BeanHelper.copyProperties(TreeNodeDTOHelper.transformToTreeNode(role, roleGuid), DascTreeNodeDTO.class);
				if (parent != null) {
					child.setParent(parent);
					parent.getChildren().add(child);
				}
				treeNodes.add(child);
				final String childRoleGuid = role.getGuid();
				// 上级链中已有该角色（角色成员成环）时不再展开
				boolean onPath = false;
				// GUIDs have not been rewritten yet, so ancestors compare by original role GUID.
				// Example: when A holds B and B holds A, the inner A is still listed but is not
				// expanded.
				for (DascTreeNodeDTO up = parent; up != null && !onPath; up = up.getParent()) {
					onPath = StringUtils.equals(up.getGuid(), childRoleGuid);
				}
				if (!onPath) {
					final List<DascTreeNodeDTO> recursiveChild = this.getMemberListByRole(childRoleGuid, child);
					treeNodes.addAll(recursiveChild);
				}
			}
		}
		return treeNodes;
	}

	/**
	 * 过滤没有权限直接权限链
	 *
	 * @param treeNodes
	 */
	void filterAuthSrcTree(final List<TreeNodeDTO> treeNodes) {
		// Keeps the selected nodes and every unselected node that is an ancestor of one. When
		// nothing is selected, the list is emptied.
		if (CollectionUtil.isEmpty(treeNodes)) {
			return;
		}
		final Collection<String> realSubjectGuids = new ArrayList<String>();
		for (final TreeNodeDTO treeNodeDTO : treeNodes) {
			if (treeNodeDTO.getSelected()) {
				realSubjectGuids.add(treeNodeDTO.getGuid());
			}
		}
		if (CollectionUtil.isEmpty(realSubjectGuids)) {
			treeNodes.clear();
			return;
		}

		final List<TreeNodeDTO> forDelete = new ArrayList<>();

		// Removals are collected first and applied after the scan, so the tree that
		// parentOfSubject reads stays whole.
		for (int i = treeNodes.size() - 1; i > -1; --i) {
			final TreeNodeDTO current = treeNodes.get(i);
			if (!current.getSelected()) {
				boolean isParentOfRelatedSubject = false;
				for (final String subjectGuid : realSubjectGuids) {
					isParentOfRelatedSubject = this.parentOfSubject(current, subjectGuid, treeNodes);
					if (isParentOfRelatedSubject) {
						break;
					}
				}
				if (!isParentOfRelatedSubject) {
					forDelete.add(current);
				}
			}
		}
		if (CollectionUtil.isNotEmpty(forDelete)) {
			for (final TreeNodeDTO node : forDelete) {
				treeNodes.remove(node);
			}
		}
	}

	/**
	 * Finds the node with this GUID and climbs parent links until it reaches current or runs out
	 * of parents.
	 */
	Boolean parentOfSubject(final TreeNodeDTO current, final String guid, final List<TreeNodeDTO> tree) {
		boolean is = false;
		if (!CollectionUtil.isNotEmpty(tree) || current == null) {
			return is;
		}
		TreeNodeDTO preChild = null;
		for (final TreeNodeDTO dto : tree) {
			if (StringUtils.equals(guid, dto.getGuid())) {
				preChild = dto;
				break;
			}
		}
		if (preChild == null) {
			return is;
		}
		TreeNodeDTO parent = null;
		int loopCount = 0;
		do {
			++loopCount;
			parent = this.getParent(preChild, tree);
			if (parent != null) {
				is = StringUtils.equals(current.getGuid(), parent.getGuid());
				if (is) {
					break;
				}
				preChild = parent;
			}
		} while (parent != null && loopCount <= LoopConstant.MAX_LOOP);
		return is;
	}

	/**
	 * Linear search by parent GUID where the first match wins. Blank parent GUIDs, as on roots,
	 * give null.
	 */
	TreeNodeDTO getParent(final TreeNodeDTO child, final List<TreeNodeDTO> tree) {
		TreeNodeDTO parent = null;
		if (child == null || StringUtils.isBlank(child.getParentGuid()) || !CollectionUtil.isNotEmpty(tree)) {
			return parent;
		}
		for (final TreeNodeDTO dto : tree) {
			if (StringUtils.equals(child.getParentGuid(), dto.getGuid())) {
				parent = dto;
				break;
			}
		}
		return parent;
	}

	/**
	 * The group node has no parent GUID, so it is never treated as an ancestor and stays only when
	 * selected.
	 */
	TreeNodeDTO generateAuthenticatiedUsers() {
		final TreeNodeDTO authenticatiedUsers = new TreeNodeDTO();
		authenticatiedUsers.setGuid(AUTHENTICATIED_USERS_ROLE_GUID);
		authenticatiedUsers.setName(AUTHENTICATIED_USERS_ROLE_NAME);
		return authenticatiedUsers;
	}

	@Override
	public List<SimpleUserDTO> getAuthorizedAppUser(final String appGuid) {
		// Only null is rejected; an empty string goes on to the query.
		if (appGuid == null) {
			throw new BusinessException("appGuid的值为空");
		}
		// Lists only users named directly as ACE subjects on the app's functions; users granted
		// through roles are not included. DISTINCT merges users with several grants, and ?1 binds
		// appGuid.
		final String jpql = "SELECT DISTINCT u FROM UserEntity u,FunctionEntity f,AceEntity ace WHERE u.guid =  ace.subjectGuid AND ace.resourceGuid = f.guid and f.appGuid = ?1 ";
		final List<UserEntity> users = (List<UserEntity>) this.genericDao.query(UserEntity.class, jpql, new Object[] { appGuid });
		return BeanHelper.copyProperties(users, SimpleUserDTO.class);
	}

	@Override
	public List<FunctionDTO> getFunctionsOfUserByGuid(final String userGuid, final String appGuid) {
		// Entries come from the user's effective subjects, including roles and the
		// authenticated-users group.
		final List<Ace> functionAces = this.getByUserGuidAndResourceType(userGuid, 1);
		final List<String> guids = new ArrayList<String>();
		if (!CollectionUtils.isEmpty(functionAces)) {
			for (final Ace ace : functionAces) {
				// Entries with a blank GUID or a blank resource GUID are skipped.
				if (StringUtils.isNotBlank(ace.getGuid()) && StringUtils.isNotBlank(ace.getResourceGuid())) {
					guids.add(ace.getResourceGuid());
				}
			}
			// The restriction to appGuid is applied here, by the function query.
			return BeanHelper.copyProperties(this.functionDmn.getByGuidInAndAppGuid(guids, appGuid), FunctionDTO.class);
		}
		return new ArrayList<FunctionDTO>();
	}
}
