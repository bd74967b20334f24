/*
 * Declares the data operations on role membership records, stored as RoleMemberEntity with an
 * Integer id on top of GenericDmn. A membership links a role guid to a member guid under an
 * Integer member type. Most lookups and deletes key on some of those three values, for one role or
 * member or for collections of them. Reads return RoleMember or Role views, while
 * getByRoleAndMember and getEntity return the entity itself.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;
import com.melnelor.dcc.security.authorization.impl.jpa.RoleMemberEntity;

import java.util.Collection;
import java.util.List;

public interface RoleMemberDmn extends GenericDmn<RoleMemberEntity, Integer> {

    void checkMemberType(Integer memberType);

    void deleteMembersFromRole(String roleGuid, Collection<String> memberGuids);

    List<RoleMember> getMembersByType(String roleGuid, Integer memberType);

    /**
     * memberType and mutexType are primitive int here, so unlike the Boolean mutex flag they
     * cannot be passed as null.
     */
    List<RoleMember> getMutexMembersByType(String roleGuid, int memberType,int mutexType, Boolean mutex);

    List<RoleMember> getMembersByType(Collection<String> roleGuids, Integer memberType,Collection<Integer> childRoleTypes);

    RoleMemberEntity getByRoleAndMember(String roleGuid, Integer memberType, String memberGuid);

    List<RoleMember> getByRolesAndMember(Collection<String> roleGuids, Integer memberType, String memberGuid);

    void deleteRolesFromMember(Collection<String> roleGuids, Integer memberType, String memberGuid);

    /**
     * This overload addresses the record by its own guid, while the next one addresses it by the
     * role, member type and member triple.
     */
    void changeMemberSort(String guid, Integer sortNo);

    void changeMemberSort(String roleGuid, Integer memberType, String memberGuid, Integer sortNo);

    Collection<Integer> getTypes(Collection<Integer> types);

    Integer genSortNo(String roleGuid, Integer memberType);

    RoleMemberEntity getEntity(String roleGuid, String memberGuid, Integer memberType);

    List<Role> getRoleOfMember(Collection<String> memberGuids, List<Integer> roleTypes);

    List<String> getRolesHasMember();

    int countByRoleGuid(String roleGuid);

    List<RoleMember> getByMemberGuid(String memberGuid);

    List<User> getUserByRoleMutexNot(List<Integer> mutexTypes);

    void deleteByMemberGuid(String memberGuid);

    Collection<RoleMember> getByMemberGuidIn(Collection<String> memberGuids);

    boolean existsByRoleGuidAndMemberGuid(String roleGuid, String memberGuid);

}
