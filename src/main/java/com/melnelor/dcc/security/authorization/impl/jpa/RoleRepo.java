/*
 * Spring Data JPA repository for RoleEntity that finds roles by name, GUID set, type set, realm,
 * parent and mutex type, as plain, sorted or paged results. Derived method names build most
 * queries. @Query methods spell out JPQL where a realm filter must also admit roles whose
 * realmGuid is null, or where two GUID sets intersect. Spring Data applies Sort and Pageable
 * arguments on top of either kind of query. Most results come back as a raw List or Page of
 * RoleEntity.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;

public interface RoleRepo extends GuidCrudRepository<RoleEntity, Integer> {

    /**
     * Matches only roles bound to exactly this realm; roles with a null realmGuid are left out.
     */
    List findByRealmGuid(String realmGuid);

    /**
     * 根据角色名、类型集从角色 GUID 集中查询
     *
     * @param roleName  角色名
     * @param roleGuids 角色 GUID 集
     * @param roleTypes 角色类型集
     * @return 角色列表
     */
    @Query("from #{#entityName} e where e.roleName=?1 and guid in ?2  and roleType in ?3")
    List findByRoleName(String roleName, Collection<String> roleGuids, Collection<Integer> roleTypes);

    /**
     *
     * @param roleName
     * @param roleTypeList
     * @return
     */
    @Query("from #{#entityName} r where r.roleName = ?1 and r.roleType in ?2")
    List findByRoleName(String roleName, Collection<Integer> roleTypeList);

    /**
     * A role matches only if its guid lies in both sets, so the result is their intersection, then
     * narrowed by type.
     */
    @Query("from #{#entityName} e where e.guid in ?1 and guid in ?2  and roleType in ?3")
    List findByRoleGuid(Collection<String> roleGuids, Collection<String> guids, Collection<Integer> roleTypes, Sort sort);

    @Query("from #{#entityName} r where r.guid in ?1 and r.roleType in ?2")
    List findByRoleGuid(Collection<String> roleGuids, Collection<Integer> roleTypes, Sort sort);

    List findByRoleTypeIn(Collection<Integer> roleTypes, Sort sort);

    /*
     * 根据域和角色类型获取角色
     */
    @SuppressWarnings({"rawtypes"})
	List findByRealmGuidInAndRoleTypeIn(Collection<String> realmGuids, Collection<Integer> roleTypes, Sort sort);

    /**
     * 分页获取所有角色
     *
     * @param pageable
     * @return
     */
    Page findAll(Pageable pageable);

    Page findByRoleTypeIn(Collection<Integer> roleTypes, Pageable pageable);

    /**
     * 根据角色名称取的角色信息
     *
     * @param roleName
     * @param sort
     * @return
     */
    @Query("select r from RoleEntity r where r.roleName = ?1")
    List findByRoleName(String roleName, Sort sort);

    // 根据角色名获得角色
    RoleEntity findOneByRoleName(String roleName);

    List findByRoleNameIn(Collection<String> roleNameList, Sort sort);

    @Override
    List findAll(Sort sort);


    /**
     * 根据id和roleTypes过滤掉不需要的roleGuid
     *
     * @param roleGuidList
     * @param roleTypes
     * @param sort
     * @return
     */
    List findByGuidNotInAndRoleTypeIn(Collection<String> roleGuidList, Collection<Integer> roleTypes, Sort sort);


    /**
     * Takes a primitive int type, so no null type can be passed.
     */
    Page findByRoleType(int roleType, Pageable pageable);


    /**
     * 根据域和角色类型分页获取角色
     *
     * @param realmGuid
     * @param roleType
     * @param pageable
     * @return
     */
    Page findByRealmGuidInAndRoleType(Collection<String> realmGuid, int roleType, Pageable pageable);

    /**
     * 根据父类获得子角色列表
     *
     * @param parentRoleGuid
     * @param sort
     * @return
     */
    List findByParentGuidAndRoleTypeIn(String parentRoleGuid, Collection<Integer> roleType, Sort sort);

    Page<RoleEntity> findByParentGuidAndRoleTypeIn(String parentGuid, Collection<Integer> roleType, Pageable pageable);

    /**
     * 根据域获取角色数量
     *
     * @param realmGuid
     * @return
     */
    int countByRealmGuid(String realmGuid);

    /**
     * The explicit query overrides the method name: despite the And in the name, it keeps roles in
     * any given realm or with no realm at all. For example, realms {A} returns the roles of A plus
     * every realm-less role of the listed types.
     */
    @Query("from #{#entityName} r where (r.realmGuid in ?1 or r.realmGuid is null) and r.roleType in ?2")
    List findByRealmGuidInAndRoleTypeInAndRealmGuidIsNull(Collection<String> realmGuid, List<Integer> roleTypes, Sort sort);

    /**
     * Keeps only roles with no parent, the top level of the parent chain, for the given types.
     */
    List findByParentGuidIsNullAndRoleTypeIn(Collection<Integer> roleTypes, Sort sort);

    /**
     * Same realm-or-no-realm filter as the list form, returned one page at a time.
     */
    @Query("from #{#entityName} r where (r.realmGuid in ?1 or r.realmGuid is null) and r.roleType in ?2")
    Page findByRealmGuidInAndRoleTypeInAndRealmGuidIsNull(Collection<String> realmGuid, List<Integer> roleTypes, Pageable pageable);

    /**
     * Unlike the query above, realm-less roles are excluded here, because the derived IN never
     * matches null.
     */
    Page findByRealmGuidInAndRoleTypeIn(Collection<String> realmGuid, List<Integer> roleTypes, Pageable pageable);

    /**
     * Roles of one realm with the listed types, minus those whose guid is in roleGuids.
     */
    List findByRealmGuidAndRoleTypeInAndGuidNotIn(String realmGuid, List<Integer> roleTypes, List<String> roleGuids);

    /**
     * 根据名称前缀查找角色数量（名称匹配规则为前缀相同）
     *
     * @param name
     * @return
     */
    @Query("SELECT count(r) from RoleEntity r where r.roleName like ?1%")
    long countByRoleNamePrefix(String name);
    
    /**
     * 根据角色类型和域（含无域角色）获取不在指定 GUID 集中的角色
     * @return
     */
    @Query("SELECT r FROM RoleEntity r WHERE r.roleType = ?1 AND r.guid NOT IN ?2 AND (r.realmGuid = ?3 or r.realmGuid IS NULL)")
    Page findByRoleTypeAndGuidNotInAndRealmGuid(Integer roleType, Collection<String> guids, String realmGuid, Pageable pageable);

    /**
     * 根据种类和域获取角色
     * @param roleType
     * @param realmGuid
     * @return
     */
    @Query("SELECT r FROM RoleEntity r WHERE r.roleType = ?1 AND (r.realmGuid = ?2 or r.realmGuid IS NULL)")
    Page findByRoleTypeAndRealmGuid(int roleType, String realmGuid, Pageable pageable);
    
    /**
     * 根据互斥类型列表，获取角色列表
     * @param mutexTypes
     * @return
     */
    List findByMutexTypeIn(List<Integer> mutexTypes);
    
    
    
}
