/*
 * Declares the published authorization service: role creation, change and lookup; role membership
 * for members given by type and guid; queries that resolve roles, users and organizations through
 * membership and organization links; realm-scoped lists; function lists per user, role or
 * application; subject-resource grants; and password change. Many queries take withinRoleGuids or
 * withoutRoleGuids collections, a recursive flag and type lists. The paged variants return Spring
 * Data Page.
 */
package com.melnelor.dcc.security.api.authorization;

import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.UserDTO;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;

/**
 * 对外发布的授权服务
 */
public interface AuthorizationPubService {

    RoleDTO addRole(RoleDTO roleDto);

    void deleteRole(String roleGuid);

    RoleDTO modifyRole(RoleDTO roleDto);

    RoleDTO getRoleByGuid(String roleGuid);

    RoleDTO getRoleByName(String roleName);

    List<RoleDTO> getRoleByIds(List<Integer> roleIds);

    List<RoleDTO> getRolesByGuids(Collection<String> roleGuids);

    List<RoleDTO> getRolesByType(Integer roleType);

    List<RoleDTO> getRolesByName(String roleName);

    /**
     * pageIndex and pageSize are primitives and must be supplied. The type, condition and realm
     * filters are reference types and can be null at the Java level.
     */
    Page<RoleDTO> searchRole(int pageIndex, int pageSize, Integer type, String condition, Collection<String> realmGuids);

    /**
     * Members are keyed by member type plus guid. The deprecated integer-id pair below covers
     * users only.
     */
    void addMembersToRole(String roleGuid, Integer memberType, Collection<String> memberGuids);

    @Deprecated
    void addUsersToRole(String roleGuid, Collection<Integer> userIds);

    void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids);

    @Deprecated
    void deleteUsersFromRole(String roleGuid, Collection<Integer> userIds);

    void addRolesToMember(Collection<String> roleGuids, Integer memberType, String memberGuid);

    void deleteRolesFromMember(Collection<String> roleGuids, Integer memberType, String memberGuid);

    void changeRoleMemberSort(String guid, Integer sortNo);

    @Deprecated
    boolean isUserByIdInRoleByGuid(String roleGuid, Integer userId);

    @Deprecated
    boolean isUserByIdInRoleByName(String roleName, Integer userId);

    /**
     * Login-name forms of the membership checks; the two integer-id forms above are deprecated.
     */
    boolean isUserByLoginNameInRoleByGuid(String roleGuid, String loginName);

    boolean isUserByLoginNameInRoleByName(String roleName, String loginName);

    List<OrgDTO> getOrgsOfRoleByGuids(Collection<String> roleGuids, boolean recursive, List<Integer> orgTypes);

    List<OrgDTO> getOrgsOfRoleByGuidsAndUserId(Collection<String> roleGuids, boolean recursive, Integer userId, List<Integer> orgTypes);

    List<OrgDTO> getOrgsOfUserById(Integer userId, List<Integer> orgTypes);

    List<OrgDTO> getOrgsOfRoleByNameAndOrgById(String roleName, Collection<String> withinRoleGuids, Integer orgId, boolean orgRecursive);

    /**
     * resultMode is a plain int whose accepted values the signature does not fix. The result is a
     * list of tree nodes, not a flat list.
     */
    List<TreeNodeDTO> getOrgsWithUsersWithRolesByRoleNameAndOrgId(String roleName, Collection<String> withinRoleGuids, Integer orgId, boolean orgRecursive, int resultMode);

    List<UserDTO> getUsersOfRoleByGuids(Collection<String> roleGuids, boolean recursive, List<Integer> roleTypes);

    List<UserDTO> getUsersOfRoleByGuid(String roleGuid, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes);

    List<UserDTO> getUsersOfRoleByNameAndOrgByIds(String roleName, Collection<String> withinRoleGuids, boolean recursive, Collection<Integer> orgIds, List<Integer> roleTypes);

    List<UserDTO> getUsersOfRoleByName(String roleName, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes);

    List<UserDTO> getUsersOfRoleByNameAndMemberRoleByName(String roleName, Collection<String> withinRoleGuids, boolean recursive, String memberRoleName, List<Integer> roleTypes);

    List<UserDTO> getUsersOfOrgByIds(Collection<Integer> orgIds, List<Integer> roleTypes);

    List<RoleDTO> getRolesOfRoleByGuid(String roleGuid, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes);

    List<RoleDTO> getRolesOfRoleByName(String roleName, Collection<String> withinRoleGuids, Collection<String> withoutRoleGuids, boolean recursive, List<Integer> roleTypes);

    List<RoleDTO> getRolesOfMemberByGuid(Integer memberType, String memberGuid, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes);

    /**
     * Two overloads share this name. This one filters by within and without guid sets plus
     * recursion; the next takes a single role name. Both select the member by type plus integer
     * id.
     */
    List<RoleDTO> getRolesOfMemberById(Integer memberType, Integer memberId, Collection<String> withinRoleGuids, Collection<String> withoutRoleGuids, boolean recursive, List<Integer> roleTypes);

    List<RoleDTO> getRolesOfMemberById(Integer memberType, Integer memberId, String roleName, List<Integer> roleTypes);

    List<RoleDTO> getRolesOfOrgByGuids(Collection<String> orgGuids, Collection<String> withinRoleGuids, Collection<String> withoutRoleGuids, boolean recursive);

    List<RoleDTO> getRolesOfOrgByIds(Collection<Integer> orgIds, Collection<String> withinRoleGuids, boolean recursive);

    /**
     * Takes the whole PwdChangeDTO and reports the outcome as a primitive boolean, so the return
     * value carries no failure reason.
     */
    boolean changePwd(PwdChangeDTO pwdChangeDTO);

    List<RoleDTO> getRolesByOrgIds(Collection<Integer> orgIds);

    List<RoleDTO> getRolesByOrgGuids(Collection<String> orgGuids);

    List<RealmDTO> getRealmsOfUserByGuid(String userGuid);

    List<OrgDTO> getOrgsOfRealmByGuid(String realmGuid);

    List<UserDTO> getUsersOfRealmByGuid(String realmGuid);

    Page<UserDTO> pageUsersOfRealmByGuid(int pageIndex, int pageSize, String realmGuid);

    List<OrgDTO> getOrgsOfRealmOfUserByGuid(String userGuid);

    List<FunctionDTO> getFunctionsOfUserByGuid(String userGuid, String appGuid);

    List<FunctionDTO> getFunctionsOfAppByGuid(String appGuid);

    List<RoleDTO> getRolesOfRealms(List<String> realmGuids, List<Integer> roleTypes);

    Page<RoleDTO> pageRolesOfRealms(int pageIndex, int pageSize, List<String> realmGuids, List<Integer> roleTypes);

    /**
     * Subject and resource types are primitive ints here, while Ace holds them as Integer. The
     * result is a boxed Boolean, so null is possible at the type level.
     */
    Boolean addAuth(int subjectType, String subjectGuid, String resourceGuid, int resourceType);

    /**
     * Removal takes only subject and resource guids, without the two type codes addAuth takes.
     */
    Boolean delAuth(String subjectGuid, String resourceGuid);

    List<FunctionDTO> getRoleFunction(String roleGuid, String appGuid);

    String getUserLoginPwdByLoginName(String loginName);

    /**
     * Takes three boolean switches and a target realm guid, and returns a RoleDTO.
     */
    RoleDTO duplicateRole(String roleGuid, boolean memberSystem, boolean memberStation, boolean allowCrossRealm, String newRealmGuid);
}
