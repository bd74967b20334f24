/*
 * Spring Data JPA repository for role membership rows, each tying a roleGuid to a memberGuid of a
 * given memberType. Lookups filter by role, member and type. Several @Query methods join
 * RoleEntity or UserEntity to reach the role or user on the other side of a link. Two bulk JPQL
 * deletes remove many links in one statement.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface RoleMemberRepo extends GuidCrudRepository<RoleMemberEntity, Integer> {

    List  findByRoleGuidAndMemberType(String roleGuid, Integer memberType);

    List  findByRoleGuidInAndMemberType(Collection<String> roleGuids, Integer memberType);

    /**
     * Joins memberGuid to a role's guid, so only members that are themselves roles match, filtered
     * by that child role's type.
     */
    @Query("SELECT rm from RoleMemberEntity rm,RoleEntity r where rm.memberGuid = r.guid and rm.roleGuid in ?1 and r.roleType in ?2")
    List  findByRoleGuidInAndChildRoleTypeIn(Collection<String> roleGuids, Collection<Integer> roleTypes);

    /**
     * As a bulk JPQL delete it runs straight against the database, bypassing entity callbacks and
     * the persistence context. RoleMemberEntity objects already loaded can therefore still show
     * the removed rows.
     */
    @Modifying
    @Transactional
    @Query("delete from #{#entityName} m where m.roleGuid=?1 and m.memberGuid in ?2")
    void delete(String roleGuid, Collection<String> guids);

    /**
     * JPQL max over no rows gives null, so a role with no members of this type yields null rather
     * than zero.
     */
    @Query("select max(sortNo) from #{#entityName} m where m.roleGuid = ?1 and m.memberType = ?2")
    Integer getMaxSortNo(String roleGuid, Integer memberType);

    RoleMemberEntity findOneByRoleGuidAndMemberTypeAndMemberGuid(String roleGuid, Integer memberType, String memberGuid);

    /**
     * Despite findOne in its name, Spring Data returns every match across the given roles as a
     * list.
     */
    List  findOneByRoleGuidInAndMemberTypeAndMemberGuid(Collection<String> roleGuids, Integer memberType, String memberGuid);

    @Modifying
    @Transactional
    @Query("delete from #{#entityName} m where m.roleGuid in ?1 and m.memberType=?2 and m.memberGuid in ?3")
    void delete(Collection<String> roots, Integer memberType, Collection<String> idsToRemove);

    /**
     * 根据角色、类型、成员获取角色成员
     *
     * @param roleGuid
     * @param memberGuid
     * @param memberType
     * @return
     */
    RoleMemberEntity getByRoleGuidAndMemberGuidAndMemberType(String roleGuid, String memberGuid, Integer memberType);

    /**
     * 根据成员获取用户所配置的角色
     *
     * @param memberGuids 成员ID
     * @param roleType
     * @return
     */
    @Query("select r from RoleEntity r,RoleMemberEntity rm where rm.roleGuid = r.guid and rm.memberGuid in ?1 and r.roleType in ?2")
    List<Role> getRoleByMemberIdAndRoleType(Collection<String> memberGuids, Collection<Integer> roleType);

    /**
     * 获取有成员的数据
     *
     * @return
     */
    @Query("select rm.roleGuid from RoleMemberEntity rm where rm.memberType = 2")
    List<String> findRoleGuidHasRoleMember();

    /**
     * 根据角色获取成员数量
     *
     * @return
     */
    int countByRoleGuid(String guid);

    /**
     * Lists every membership row of one member, across all roles and member types.
     */
    List<RoleMember> findByMemberGuid(String guid);
    
    /**
     * 根据互斥类型，获取互斥类型不在该范围内的角色所属的用户
     * @param mutexTypes
     * @return
     */
    @Query("Select u from UserEntity u,RoleMemberEntity  rm,RoleEntity r where rm.memberGuid = u.guid and rm.roleGuid = r.guid and r.mutexType not in ?1")
    List getUserByRoleMutexNotIn(List<Integer> mutexTypes);
    
    void deleteByMemberGuid(String memberGuid);
    
    public Collection findByMemberGuidIn(Collection<String> guids);
    
    /**
     * A count above zero means the member already belongs to the role.
     */
    Long countByRoleGuidAndMemberGuid(String roleGuid, String memberGuid);
    
}
