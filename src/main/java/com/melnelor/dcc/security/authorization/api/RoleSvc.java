/*
 * Contract for querying and editing role membership, where the kind of member is chosen by an
 * integer member type. Lookups come in families keyed by role guid, role name or member id. Most
 * take a recursive flag and type lists that narrow which roles, orgs or child roles count. Paged
 * queries return Spring Data Page objects, and the write methods add or remove members, delete
 * roles and duplicate a role.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;

/**
 * 角色服务：角色、角色成员及其递归关系
 */
@SuppressWarnings("rawtypes")
public interface RoleSvc {

    /**
     * A raw Collection, hence the class-level rawtypes suppression: as the parameter name allows
     * roles or role guids, the element type is not checked at compile time.
     */
    List<User> getUsersOfRole(Collection rolesOrRoleGuids);

    /**
     * Returns guids instead of User objects for the same arguments as the overload below.
     */
    List<String> getUserGuidsOfRole(Collection rolesOrRoleGuids, boolean recursive, List<Integer> childRoleTypes);

    List<User> getUsersOfRole(Collection rolesOrRoleGuids, boolean recursive, List<Integer> childRoleTypes);

    /**
     * Raw List return, so callers get no element type; the generic overload below returns
     * List<Role>.
     */
    List getRolesOfRole(Collection rolesOrRoleGuids);

    <T> List<Role> getRolesOfRole(Collection<T> roleGuids, boolean recursive, List<Integer> childRoleTypes);

    /**
     * memberType selects which kind of member is returned; this guid form and the untyped list
     * form below take the same three arguments.
     */
    List<String> getMemberGuidsOfRoleByType(Integer memberType, Collection<String> roleGuids, Collection<Integer> roleTypes);

    List getMembersOfRoleByType(Integer memberType, Collection<String> roleGuids, Collection<Integer> roleTypes);

    List<User> getUsersOfRoleByName(String roleName, Collection<String> withinRole, boolean recursive, List<Integer> roleTypes);

    List<String> getUserGuidsOfRoleByName(String roleName, Collection<String> withinRole, boolean recursive, List<Integer> roleTypes);

    List<Role> getRolesOfRoleByGuid(String roleGuid, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes);

    List<Role> getRolesOfRoleByName(String roleName, Collection<String> withinRoleGuids, boolean recursive, List<Integer> roleTypes);

    List<User> getUsersOfRoleByGuid(String roleGuid, Collection<String> withinRole, boolean recursive, List<Integer> roleTypes);

    /**
     * Adds organisation ids to the role-name lookup, so results are also tied to those orgs.
     */
    List<User> getUsersOfRoleByNameAndOrgByIds(String roleName, Collection<String> withinRoleGuids, boolean recursive, Collection<Integer> orgIds, List<Integer> roleTypes);

    List<User> getUsersOfRoleByNameAndMemberRoleByName(String roleName, Collection<String> withinRoleGuids, boolean recursive, String memberRoleName, List<Integer> roleTypes);

    List<Org> getOrgsOfRoleByGuids(Collection<String> roleGuids, boolean recursive, List<Integer> orgTypes);

    List<Org> getOrgsOfRoleByGuidsAndUserId(Collection<String> roleGuids, boolean recursive, Integer userId, List<Integer> orgTypes);

    List<Org> getOrgsOfRoleByNameAndOrgById(String roleName, Collection<String> withinRoleGuids, Integer orgId, boolean orgRecursive);

    List<Org> getOrgsOfRoleByName(List<String> roleNames, boolean recursive, List<Integer> orgTypes);

    /**
     * Four membership checks pair a role guid or name with a user guid or a User object, and each
     * answers with one boolean.
     */
    boolean isUserInRoleByGuid(String roleGuid, String userGuid);

    boolean isUserInRoleByGuid(String roleGuid, User user);

    boolean isUserInRoleByName(String roleName, String userGuid);

    boolean isUserInRoleByName(String roleName, User user);

    /**
     * Mirror operations: add many members of one type to one role, or add one member to many
     * roles.
     */
    void addMembersToRole(String roleGuid, Integer memberType, Collection<String> memberGuids);

    void addRolesToMember(Collection<String> roleGuids, Integer memberType, String memberGuid);

    List<Role> getRolesOfOrgByIds(Collection<Integer> orgIds, Collection<String> withinRoleGuids, boolean recursive);

    /**
     * memberId is typed Object here and in the six-argument getRolesOfMemberById, whereas the
     * four-argument overload takes an Integer.
     */
    List<Role> getRoleOfMemberById(Integer memberType, Object memberId, boolean recursive, List<Integer> roleTypes);

    List<Role> getRolesOfMemberById(Integer memberType, Integer memberId, String roleName, List<Integer> roleTypes);

    /**
     * Separate withinRoleGuids and withoutRoleGuids parameters let one set of roles be included
     * and another excluded.
     */
    List<Role> getRolesOfMemberById(Integer memberType, Object memberId, Collection<String> withinRoleGuids, Collection<String> withoutRoleGuids, boolean recursive, List<Integer> roleTypes);

    /**
     * Raw Page return, so the type of the paged content is not declared.
     */
    Page getRoleChildPrepare(Integer pageIndex, Integer pageSize, String roleGuid, String searchContent, int memberType, List<Integer> roleTypes, String realmGuid);

    void deleteRoleByGuid(String roleGuid);

    void deleteRolesByGuids(List<String> roleGuids);

    RoleDTO addRole(RoleDTO dto);

    Page<Role> prepareBelongings(Integer pageIndex, Integer pageSize, String searchContent, String realmGuid, String memberGuid, List<Integer> roleTypes);

    Page<OrgUserDTO> getRoleStationPrepare(Integer pageIndex, Integer pageSize, String realmGuid, String roleGuid, String searchContent);

    /**
     * Adding takes a list named orgUserGuids while removing takes one named userGuids, so the two
     * lists hold different kinds of guid.
     */
    void addUserToStationRole(String roleGuid, List<String> orgUserGuids);

    void deleteUserofStationRole(String roleGuid, List<String> userGuids);

    /**
     * Duplicates the role given by roleGuid and returns the copy; by their names, the flags choose
     * whether system and station members come along and whether newRealmGuid may differ from the
     * source realm.
     */
    Role duplicate(String roleGuid, boolean memberSystem, boolean memberStation, boolean allowCrossRealm, String newRealmGuid);
}
