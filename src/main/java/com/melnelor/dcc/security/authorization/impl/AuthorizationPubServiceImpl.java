/*
 * Exposes role, membership, org, user, realm, function and authorization queries as one published
 * service by delegating each call to the account and authorization services and then turning the
 * returned entities into DTOs with BeanHelper or EntityUtil. Most methods are a single delegation
 * followed by that conversion. A few combine steps: deprecated id-based calls first resolve users
 * to guids, some lookups filter results in memory after fetching, and one builds an org tree from
 * the orgs a role resolves to. The class keeps no state of its own beyond the injected
 * collaborators.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.framework.api.page.PageImpl;
import com.melnelor.bdf.framework.api.page.PageRequest;
import com.melnelor.dcc.security.account.dap.service.OrgDapSvc;
import com.melnelor.dcc.security.account.dap.service.StationDapSvc;
import com.melnelor.dcc.security.account.service.OrgSvc;
import com.melnelor.dcc.security.account.service.OrgUserSvc;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.AuthorizationPubService;
import com.melnelor.dcc.security.api.authorization.FunctionDTO;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.authorization.api.AceSvc;
import com.melnelor.dcc.security.authorization.api.RealmManagerDmn;
import com.melnelor.dcc.security.authorization.api.RoleDmn;
import com.melnelor.dcc.security.authorization.api.RoleMemberDmn;
import com.melnelor.dcc.security.authorization.api.RoleSvc;
import com.melnelor.dcc.security.util.EntityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

/**
 * The class-level Transactional annotation puts every public method in a transaction, so
 * multi-step methods such as the deprecated id-to-guid translations read and write within one
 * transaction.
 */
@Service("authorizationPubService")
@Transactional
public class AuthorizationPubServiceImpl implements AuthorizationPubService {

    /**
     * Collaborators are field-injected; functionDmn is typed as the concrete FunctionDmnImpl
     * rather than an interface, so swapping its implementation means changing this field's type.
     */
    @Autowired
    OrgSvc orgSvc;
    @Autowired
    UserSvc userSvc;
    @Autowired
    RoleSvc roleSvc;
    @Autowired
    RoleDmn roleDmn;
    @Autowired
    RoleMemberDmn roleMemberDmn;
    @Autowired
    StationDapSvc stationDapSvc;
    @Autowired
    OrgUserSvc orgUserSvc;
    @Autowired
    OrgDapSvc orgDapSvc;
    @Autowired
    AceSvc aceSvc;
    @Autowired
    FunctionDmnImpl functionDmn;
    @Autowired
    RealmManagerDmn realmManagerDmn;

    /**
     * Passes the caller's own DTO instance to BeanHelper.copyProperties instead of a class as the
     * lookups do, so what is returned is tied to the object the caller handed in.
     */
    public RoleDTO addRole(RoleDTO roleDto) {
        return BeanHelper.copyProperties(roleDmn.addRole(roleDto), roleDto);
    }

    public void deleteRole(String roleGuid) {
        roleDmn.deleteByGuid(roleGuid);
    }

    public RoleDTO modifyRole(RoleDTO roleDto) {
        return BeanHelper.copyProperties(roleDmn.modifyRole(roleDto), roleDto);
    }

    public RoleDTO getRoleByGuid(String roleGuid) {
        return BeanHelper.copyProperties(roleDmn.getRole(roleGuid), RoleDTO.class);
    }

    public RoleDTO getRoleByName(String roleName) {
        List<Role> roles = roleDmn.getByName(roleName);
        // Only the first role with this name is used when several share it; when the domain
        // returns null or an empty list, null is what gets passed to the conversion.
        return BeanHelper.copyProperties(roles == null || roles.isEmpty() ? null : roles.get(0), RoleDTO.class);
    }

    public List<RoleDTO> getRoleByIds(List<Integer> roleIds) {
        return BeanHelper.copyProperties(roleDmn.findByIds(roleIds), RoleDTO.class);
    }

    public List<RoleDTO> getRolesByGuids(Collection<String> roleGuids) {
        return BeanHelper.copyProperties(roleDmn.findByGuids(roleGuids), RoleDTO.class);
    }

    public List<RoleDTO> getRolesByType(Integer roleType) {
        // A single type is wrapped in a one-element list because the domain query takes a list of
        // types.
        return BeanHelper.copyProperties(roleDmn.getByTypes(Arrays.asList(roleType)), RoleDTO.class);
    }

    public List<RoleDTO> getRolesByName(String roleName) {
        return BeanHelper.copyProperties(roleDmn.getByName(roleName), RoleDTO.class);
    }

    /**
     * Takes a one-based pageIndex, because the rebuilt page is given pageIndex - 1 as its
     * zero-based page number.
     */
    public Page<RoleDTO> searchRole(int pageIndex, int pageSize, Integer type, String condition, Collection<String> realmGuids) {
        Page<Role> roles = roleDmn.pageSearch(pageIndex, pageSize, type, condition, realmGuids);
        List<RoleDTO> roleList = BeanHelper.copyProperties(roles.getContent(), RoleDTO.class);
        // For example pageIndex 3 and pageSize 20 give PageRequest(2, 20); the total comes from
        // the domain page, so it counts all matches, not only the 20 copied here.
        return new PageImpl(roleList, new PageRequest(pageIndex - 1, pageSize), roles.getTotalElements());
    }

    public void addMembersToRole(String roleGuid, Integer memberType, Collection<String> memberGuids) {
        roleSvc.addMembersToRole(roleGuid, memberType, memberGuids);
    }

    /**
     * Works with numeric user ids: they are translated to guids before the guid-based membership
     * call.
     */
    @Deprecated
    public void addUsersToRole(String roleGuid, Collection<Integer> userIds) {
        List<User> users = userSvc.findByIds(userIds);
        List<String> userGuids = new ArrayList<>();
        // Only users that findByIds actually returns contribute a guid, so unknown ids are
        // silently left out of the membership change.
        for (User user : users) {
            userGuids.add(user.getGuid());
        }
        // member type 1: users
        roleSvc.addMembersToRole(roleGuid, 1, userGuids);
    }

    public void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids) {
        roleMemberDmn.deleteMembersFromRole(roleGuid, memberGuids);
    }

    /**
     * Mirrors addUsersToRole: ids become guids first, and ids with no returned user are simply not
     * removed.
     */
    @Deprecated
    public void deleteUsersFromRole(String roleGuid, Collection<Integer> userIds) {
        List<User> users = userSvc.findByIds(userIds);
        List<String> userGuids = new ArrayList<>();
        for (User user : users) {
            userGuids.add(user.getGuid());
        }
        // Unlike the add path, removal goes straight to roleMemberDmn and takes no member type,
        // only the guids.
        roleMemberDmn.deleteMembersFromRole(roleGuid, userGuids);
    }

    public void addRolesToMember(Collection<String> roleGuids, Integer memberType, String memberGuid) {
        roleSvc.addRolesToMember(roleGuids, memberType, memberGuid);
    }

    public void deleteRolesFromMember(Collection<String> roleGuids, Integer memberType, String memberGuid) {
        roleMemberDmn.deleteRolesFromMember(roleGuids, memberType, memberGuid);
    }

    public void changeRoleMemberSort(String guid, Integer sortNo) {
        roleMemberDmn.changeMemberSort(guid, sortNo);
    }

    /**
     * Loads the user by id and asks roleSvc whether that user belongs to the role identified by
     * guid.
     */
    @Deprecated
    public boolean isUserByIdInRoleByGuid(String roleGuid, Integer userId) {
        return roleSvc.isUserInRoleByGuid(roleGuid, userSvc.loadById(userId));
    }

    @Deprecated
    public boolean isUserByIdInRoleByName(String roleName, Integer userId) {
        User user = userSvc.loadById(userId);
        return roleSvc.isUserInRoleByName(roleName, userSvc.loadById(userId));
    }

    /**
     * Resolves the user by login name first, so the result depends on what
     * getUserLoginPwdByLoginName's sibling lookup getUserByLoginName returns for that name.
     */
    public boolean isUserByLoginNameInRoleByGuid(String roleGuid, String loginName) {
        return roleSvc.isUserInRoleByGuid(roleGuid, userSvc.getUserByLoginName(loginName));
    }

    public boolean isUserByLoginNameInRoleByName(String roleName, String loginName) {
        return roleSvc.isUserInRoleByName(roleName, userSvc.getUserByLoginName(loginName));
    }

    public List<OrgDTO> getOrgsOfRoleByGuids(Collection<String> roleGuids, boolean recursive, List<Integer> orgTypes) {
        List<Org> orgs = roleSvc.getOrgsOfRoleByGuids(roleGuids, recursive, orgTypes);
        return BeanHelper.copyProperties(orgs, OrgDTO.class);
    }

    public List<OrgDTO> getOrgsOfRoleByGuidsAndUserId(Collection<String> roleGuids, boolean recursive, Integer userId, List<Integer> orgTypes) {
        List<Org> orgs = roleSvc.getOrgsOfRoleByGuidsAndUserId(roleGuids, recursive, userId, orgTypes);
        return BeanHelper.copyProperties(orgs, OrgDTO.class);
    }

    public List<OrgDTO> getOrgsOfUserById(Integer userId, List<Integer> orgTypes) {
        List<Org> orgs = stationDapSvc.getOrgByUser(userId, orgTypes);
        return BeanHelper.copyProperties(orgs, OrgDTO.class);
    }

    public List<OrgDTO> getOrgsOfRoleByNameAndOrgById(String roleName, Collection<String> withinRoleGuids, Integer orgId, boolean orgRecursive) {
        List<Org> orgs = roleSvc.getOrgsOfRoleByNameAndOrgById(roleName, withinRoleGuids, orgId, orgRecursive);
        return BeanHelper.copyProperties(orgs, OrgDTO.class);
    }

    /**
     * Two steps: the orgs the named role resolves to are found with the same logic as
     * getOrgsOfRoleByNameAndOrgById, then only their guids are passed on to build the org tree.
     */
    public List<TreeNodeDTO> getOrgsWithUsersWithRolesByRoleNameAndOrgId(String roleName, Collection<String> withinRoleGuids, Integer orgId, boolean orgRecursive, int resultMode) {
        List<OrgDTO> orgs = getOrgsOfRoleByNameAndOrgById(roleName, withinRoleGuids, orgId, orgRecursive);
        List<String> orgGuids = BeanHelper.copyPropertyToList(orgs, String.class, "guid");
        // The first argument is null here; the tree is driven by the collected org guids and
        // resultMode.
        return orgUserSvc.getOrgTreeWithUserWithRole(null, orgGuids, resultMode);
    }

    public List<UserDTO> getUsersOfRoleByGuids(Collection<String> roleGuids, boolean recursive, List<Integer> roleTypes) {
        return BeanHelper.copyProperties(roleSvc.getUsersOfRole(roleGuids, recursive, roleTypes), UserDTO.class);
    }

    public List<UserDTO> getUsersOfRoleByGuid(String roleGuid, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes) {
        List<User> users = roleSvc.getUsersOfRoleByGuid(roleGuid, withinRoleGuids, recursive, roleTypes);
        return BeanHelper.copyProperties(users, UserDTO.class);
    }

    public List<UserDTO> getUsersOfRoleByNameAndOrgByIds(String roleName, Collection<String> withinRoleGuids, boolean recursive, Collection<Integer> orgIds, List<Integer> roleTypes) {
        List<User> users = roleSvc.getUsersOfRoleByNameAndOrgByIds(roleName, withinRoleGuids, recursive, orgIds, roleTypes);
        return BeanHelper.copyProperties(users, UserDTO.class);
    }

    /**
     * Reuses the org-filtered query with null org ids, so this is the same lookup without an org
     * restriction.
     */
    public List<UserDTO> getUsersOfRoleByName(String roleName, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes) {
        List<User> users = roleSvc.getUsersOfRoleByNameAndOrgByIds(roleName, withinRoleGuids, recursive, null, roleTypes);
        return BeanHelper.copyProperties(users, UserDTO.class);
    }

    public List<UserDTO> getUsersOfRoleByNameAndMemberRoleByName(String roleName, Collection<String> withinRoleGuids, boolean recursive, String memberRoleName, List<Integer> roleTypes) {
        List<User> users = roleSvc.getUsersOfRoleByNameAndMemberRoleByName(roleName, withinRoleGuids, recursive, memberRoleName, roleTypes);
        return BeanHelper.copyProperties(users, UserDTO.class);
    }

    /**
     * Users of the given orgs are fetched first; the role-type filter, if any, is applied
     * afterwards in memory.
     */
    public List<UserDTO> getUsersOfOrgByIds(Collection<Integer> orgIds, List<Integer> roleTypes) {
        List<User> users = orgUserSvc.getUsersByOrg(orgIds, 0, true);
        // A null or empty roleTypes list skips filtering, so every user of the orgs is returned.
        if (roleTypes != null && !roleTypes.isEmpty()) {
            // Member type 1 is the users member type, as in the deprecated add path; a user is
            // dropped when the recursive lookup finds no role of the listed types, e.g. with
            // roleTypes [2] a user holding only type-1 roles is removed. This makes one role
            // lookup per user.
            users.removeIf(user -> roleSvc.getRoleOfMemberById(1, user.getGuid(), true, roleTypes).isEmpty());
        }
        return BeanHelper.copyProperties(users, UserDTO.class);
    }

    public List<RoleDTO> getRolesOfRoleByGuid(String roleGuid, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes) {
        return BeanHelper.copyProperties(roleSvc.getRolesOfRoleByGuid(roleGuid, withinRoleGuids, recursive, roleTypes), RoleDTO.class);
    }

    /**
     * withoutRoleGuids is not passed to roleSvc; exclusion happens here after the fetch.
     */
    public List<RoleDTO> getRolesOfRoleByName(String roleName, Collection<String> withinRoleGuids, Collection<String> withoutRoleGuids, boolean recursive, List<Integer> roleTypes) {
        List<Role> roles = roleSvc.getRolesOfRoleByName(roleName, withinRoleGuids, recursive, roleTypes);
        // A null exclusion collection means nothing is removed, and an empty one removes nothing
        // either.
        if (withoutRoleGuids != null) {
            roles.removeIf(role -> withoutRoleGuids.contains(role.getGuid()));
        }
        return BeanHelper.copyProperties(roles, RoleDTO.class);
    }

    /**
     * Same role lookup as the id-based overload, but keyed by member guid and with no exclusion
     * list (null is passed).
     */
    public List<RoleDTO> getRolesOfMemberByGuid(Integer memberType, String memberGuid, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes) {
        List<Role> roles = roleSvc.getRolesOfMemberById(memberType, memberGuid, withinRoleGuids, null, recursive, roleTypes);
        return BeanHelper.copyProperties(roles, RoleDTO.class);
    }

    /**
     * Here, unlike the role-name and org variants, withoutRoleGuids is handed to roleSvc instead
     * of being applied in memory.
     */
    public List<RoleDTO> getRolesOfMemberById(Integer memberType, Integer memberId, Collection<String> withinRoleGuids, Collection<String> withoutRoleGuids, boolean recursive, List<Integer> roleTypes) {
        List<Role> roles = roleSvc.getRolesOfMemberById(memberType, memberId, withinRoleGuids, withoutRoleGuids, recursive, roleTypes);
        return BeanHelper.copyProperties(roles, RoleDTO.class);
    }

    public List<RoleDTO> getRolesOfMemberById(Integer memberType, Integer memberId, String roleName, List<Integer> roleTypes) {
        List<Role> roles = roleSvc.getRolesOfMemberById(memberType, memberId, roleName, roleTypes);
        return BeanHelper.copyProperties(roles, RoleDTO.class);
    }

    /**
     * Org guids are first turned into org ids by loading the orgs and reading their id property;
     * guids that find no org add no id.
     */
    public List<RoleDTO> getRolesOfOrgByGuids(Collection<String> orgGuids, Collection<String> withinRoleGuids, Collection<String> withoutRoleGuids, boolean recursive) {
        List<Integer> orgIds = BeanHelper.copyPropertyToList(orgSvc.findByGuids(orgGuids), Integer.class, "id");
        List<Role> roles = roleSvc.getRolesOfOrgByIds(orgIds, withinRoleGuids, recursive);
        // Exclusion is applied in memory after the id-based query, the same way as in
        // getRolesOfRoleByName.
        if (withoutRoleGuids != null) {
            roles.removeIf(role -> withoutRoleGuids.contains(role.getGuid()));
        }
        return BeanHelper.copyProperties(roles, RoleDTO.class);
    }

    /**
     * Id-based form of the org role lookup; it has no exclusion parameter.
     */
    public List<RoleDTO> getRolesOfOrgByIds(Collection<Integer> orgIds, Collection<String> withinRoleGuids, boolean recursive) {
        List<Role> roles = roleSvc.getRolesOfOrgByIds(orgIds, withinRoleGuids, recursive);
        return BeanHelper.copyProperties(roles, RoleDTO.class);
    }

    /**
     * Delegates with false as the second flag to userSvc.changePwd and returns its boolean result
     * unchanged.
     */
    public boolean changePwd(PwdChangeDTO pwdChangeDTO) {
        return userSvc.changePwd(pwdChangeDTO, false);
    }

    /**
     * Goes through orgUserSvc rather than roleSvc, so it is a separate path from
     * getRolesOfOrgByIds with no within, recursive or exclusion options.
     */
    public List<RoleDTO> getRolesByOrgIds(Collection<Integer> orgIds) {
        List<Role> roles = orgUserSvc.getRoleOfOrgByOrgId(orgIds);
        return BeanHelper.copyProperties(roles, RoleDTO.class);
    }

    public List<RoleDTO> getRolesByOrgGuids(Collection<String> orgGuids) {
        List<Role> roles = orgUserSvc.getRoleOfOrg(orgGuids);
        return BeanHelper.copyProperties(roles, RoleDTO.class);
    }

    public List<RealmDTO> getRealmsOfUserByGuid(String userGuid) {
        return BeanHelper.copyProperties(realmManagerDmn.getRealmsOfUser(userGuid), RealmDTO.class);
    }

    /**
     * Realm and function queries below go through aceSvc or the domain objects instead of roleSvc.
     */
    @Override
    public List<OrgDTO> getOrgsOfRealmByGuid(String realmGuid) {
        return BeanHelper.copyProperties(aceSvc.getOrgsByRealm(realmGuid), OrgDTO.class);
    }

    @Override
    public List<UserDTO> getUsersOfRealmByGuid(String realmGuid) {
        return BeanHelper.copyProperties(aceSvc.listUsersOfRealmByGuid(realmGuid), UserDTO.class);
    }

    @Override
    public Page<UserDTO> pageUsersOfRealmByGuid(int pageIndex, int pageSize, String realmGuid) {
        // Paged realm users are converted by EntityUtil.convertPage instead of being rebuilt by
        // hand as searchRole does.
        return EntityUtil.convertPage(aceSvc.pageUsersOfRealmByGuid(pageIndex, pageSize, realmGuid), UserDTO.class);
    }

    @Override
    public List<OrgDTO> getOrgsOfRealmOfUserByGuid(String userGuid) {
        // aceSvc already returns OrgDTO objects here, so no BeanHelper conversion follows.
        return aceSvc.getOrgsOfRealmOfUserByGuid(userGuid);
    }

    @Override
    public List<FunctionDTO> getFunctionsOfUserByGuid(String userGuid, String appGuid) {
        // Returned as produced by aceSvc, already in FunctionDTO form.
        return aceSvc.getFunctionsOfUserByGuid(userGuid, appGuid);
    }

    @Override
    public List<FunctionDTO> getFunctionsOfAppByGuid(String appGuid) {
        return BeanHelper.copyProperties(functionDmn.getByAppGuid(appGuid), FunctionDTO.class);
    }

    @Override
    public List<RoleDTO> getRolesOfRealms(List<String> realmGuids, List<Integer> roleTypes) {
        return BeanHelper.copyProperties(roleDmn.listByRealmsAndTypes(realmGuids, roleTypes), RoleDTO.class);
    }

    @Override
    public Page<RoleDTO> pageRolesOfRealms(int pageIndex, int pageSize, List<String> realmGuids, List<Integer> roleTypes) {
        // Paged counterpart of getRolesOfRealms, converted with EntityUtil.convertPage.
        return EntityUtil.convertPage(roleDmn.pageByRealmsAndTypes(pageIndex, pageSize, realmGuids, roleTypes), RoleDTO.class);
    }

    /**
     * Returns true whenever aceSvc.add completes without throwing, so the Boolean carries no other
     * outcome; null is passed as the first argument to aceSvc.add.
     */
    @Override
    public Boolean addAuth(int subjectType, String subjectGuid, String resourceGuid,int resourceType) {
        aceSvc.add(null,subjectType, subjectGuid, resourceGuid,resourceType);
        return true;
    }

    @Override
    public Boolean delAuth(String subjectGuid, String resourceGuid) {
        aceSvc.delete(subjectGuid, resourceGuid);
        return true;
    }

    @Override
    public List<FunctionDTO> getRoleFunction(String roleGuid, String appGuid) {
        // The resource lookup returns an untyped Set, which is copied into a list because
        // BeanHelper.copyProperties is called with a list here.
        Set function = aceSvc.getResourcesOfRole(roleGuid, 1, null, null, 15, true, appGuid);
        List f = new ArrayList<>(function);
        return BeanHelper.copyProperties(f, FunctionDTO.class);
    }

    @Override
    public String getUserLoginPwdByLoginName(String loginName) {
        // Delegates straight to userSvc and returns its String result unchanged.
        return userSvc.getUserLoginPwdByLoginName(loginName);
    }


    @Override
    public RoleDTO duplicateRole(String roleGuid, boolean memberSystem, boolean memberStation, boolean allowCrossRealm, String newRealmGuid) {
        // roleSvc performs the copy with the member and realm flags given; only the new role it
        // returns is converted to a RoleDTO.
        return BeanHelper.copyProperties(roleSvc.duplicate(roleGuid, memberSystem, memberStation, allowCrossRealm, newRealmGuid), RoleDTO.class);
    }
}
