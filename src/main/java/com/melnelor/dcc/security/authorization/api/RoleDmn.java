/*
 * Domain-service contract over RoleEntity for creating, changing and deleting roles and searching
 * them in many ways. Roles are searched by name, type, realm, parent, organisation and mutex type.
 * Many queries come in list and page forms. Most paged methods take a zero- or one-based index and
 * size as ints, while the last two take a Spring Pageable. Child roles are reached through a
 * parent GUID, which makes roles a hierarchy.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface RoleDmn extends GenericDmn<RoleEntity,Integer> {
    /**
     * Returns a String, not a Role; it takes a realm, role types, a parent and a role GUID.
     */
    public String prepare(String realmGuid, List<Integer> roleTypes,String parentGuid,String roleGuid);
    public Role addRole(Role role);
    public Role getRole(String guid);
    public void deleteRole(String guid);
    public Role modifyRole(Role role);
    public List<Role> getAvailableRolesByOrg(String guid);
    /**
     * Name search limited to the given organisation GUIDs and role types.
     */
    List<Role> getRolesByName(String name, Collection<String> orgGuids, List<Integer> types);

    List<Role> getRolesOfRoleByGuid(Collection<String> targetGuids, Collection<String> orgGuids, List<Integer> types);

    List<Role> getByTypes(List<Integer> roleTypes);
    public Page<Role> pageByTypes(int pageIndex, int pageSize, List<Integer> types);

    public Page<Role> pageAll(int pageIndex, int pageSize);

    List<Role> getByName(String name);
    List<Role> getByNames(List<String> names);

    /**
     * Returns one Role for a name, while getByName returns a list.
     */
    Role getOneByName(String name);

    /**
     * Unlike the other filters, types here is a single nullable Integer rather than a list.
     */
    public Page<Role> pageSearch(int pageIndex, int pageSize, Integer types, String name, Collection<String> orgGuids);

    public List<Role> getRoleChildPrepare(List<String> roleGuids,List<Integer> roleTypes);

    List<RoleDTO> listByRealmGuids(List<String> realmGuids);

    List<Role> listByRealmsAndTypes(List<String> realmGuids, List<Integer> types);

    public Page<Role> pageByRealmsAndTypes(int pageIndex, int pageSize, List<String> realmGuids, List<Integer> types);
    List<RoleDTO> getByParentGuid(String parentGuid);
    Page<RoleDTO> pageChildren(int pageIndex, int pageSize, String parentGuid);

    int countByRealmGuid(String realmGuid);
    List<RoleDTO> getChildren(String parentGuid,List<Integer> roleTypes);

    /**
     * Excludes the given role GUIDs from the realm's roles of the listed types.
     */
    List<Role> getByRealmGuidAndRoleTypeInAndGuidNotIn(String realmGuid,List<Integer> types,List<String> guids);
    /**
     * Counts roles whose name starts with the prefix, returned as a long.
     */
    long countByRoleNamePrefix(String prefix);
    /**
     * Takes a Spring Pageable and one roleType int, then excludes the listed GUIDs.
     */
    Page<Role> getTypesAndRealmGuidAndGuidNotIn(Pageable pageable, String realmGuid, int roleType, List<String> guids);
    Page<Role> getTypesAndRealmGuid(Pageable pageable, String realmGuid, int roleType);
    List<Role> getByMutexType(List<Integer> mutexTypes);
}
