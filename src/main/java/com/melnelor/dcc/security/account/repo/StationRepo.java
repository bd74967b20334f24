/*
 * Spring Data JPA repository for StationEntity, a row that gives a user a role within an org
 * through orgGuid, userGuid and roleGuid. Joins from it reach RoleEntity and OrgEntity. Two
 * default methods fill in a default org-type filter before calling their JPQL query.
 */
package com.melnelor.dcc.security.account.repo;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.account.entity.StationEntity;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("rawtypes")
public interface StationRepo extends GuidCrudRepository<StationEntity, Integer> {

	/**
	 * Counts the user's stations with the role across all orgs.
	 */
	long countByRoleGuidAndUserGuid(String roleGuid, String userGuid);

	List findByOrgGuidAndUserGuidAndRoleGuid(String orgGuid, String userGuid, String roleGuid);

	@Transactional
	void deleteByOrgGuidAndUserGuidAndRoleGuid(String orgGuid, String userGuid, String roleGuid);

	/**
	 * Removes the role from each listed user in every org.
	 */
	@Transactional
	void deleteByRoleGuidAndUserGuidIn(String roleGuid, Collection<String> userGuids);

	/**
	 * Returns the number of deleted rows, as Spring Data does for a derived remove method with a
	 * numeric return type.
	 */
	@Transactional
	Long removeByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	@Query("select s.roleGuid from StationEntity s where s.orgGuid = ?1 and s.userGuid = ?2")
	List<String> findRoleGuidByOrgUser(String orgGuid, String userGuid);

	/**
	 * 机构中的岗位角色
	 */
	@Query("select distinct r from RoleEntity r, StationEntity s where r.guid = s.roleGuid and s.orgGuid in ?1")
	List findRoleByOrgGuids(Collection<String> orgGuids);

	/**
	 * 承担这些岗位角色的机构，机构类型为空时不限类型
	 */
	default List findOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, List<Integer> orgTypes) {
		// Null or empty orgTypes becomes 1, 2 and 3, the three types OrgDTO.switchTypeName names,
		// so orgs with any other type value are left out.
		return findOrgsOfRoles(roleGuids, orgTypes == null || orgTypes.isEmpty() ? Arrays.asList(1, 2, 3) : orgTypes);
	}

	/**
	 * distinct keeps an org once even when it holds several of the given roles.
	 */
	@Query("select distinct o from OrgEntity o, StationEntity s where o.guid = s.orgGuid and s.roleGuid in ?1 and o.orgType in ?2")
	List findOrgsOfRoles(Collection<String> roleGuids, Collection<Integer> orgTypes);

	default List findOrgByRoleGuidInAndOrgTypeInAndUserGuid(List<String> roleGuids, List<Integer> orgTypes, String userGuid) {
		// Same default for orgTypes as findOrgByRoleGuidAndOrgTypes.
		return findOrgsOfRolesAndUser(roleGuids, orgTypes == null || orgTypes.isEmpty() ? Arrays.asList(1, 2, 3) : orgTypes, userGuid);
	}

	/**
	 * Adds s.userGuid, so only that user's stations count.
	 */
	@Query("select distinct o from OrgEntity o, StationEntity s where o.guid = s.orgGuid and s.roleGuid in ?1 and o.orgType in ?2 and s.userGuid = ?3")
	List findOrgsOfRolesAndUser(Collection<String> roleGuids, Collection<Integer> orgTypes, String userGuid);

	/**
	 * 机构用户树的岗位角色行：[角色id, 角色guid, 角色名, 角色类型, 机构id, 机构guid, 排序号]
	 */
	@Query("select distinct r.id, r.guid, r.roleName, r.roleType, o.id, s.orgGuid, s.sortNo from RoleEntity r, StationEntity s, OrgEntity o"
			+ " where r.guid = s.roleGuid and o.guid = s.orgGuid and s.orgGuid in ?1")
	List findRoleOrgInfo(Collection<String> orgGuids);
}
