/*
 * Spring Data JPA repository for the links between users and orgs. Besides plain lookups by org or
 * user, it joins UserEntity to list the users of given orgs, and it joins StationEntity to page
 * the org users of a realm who do not yet hold a given role in their org.
 */
package com.melnelor.dcc.security.account.repo;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.account.entity.OrgUserEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

@SuppressWarnings("rawtypes")
public interface OrgUserRepo extends GuidCrudRepository<OrgUserEntity, Integer> {

	/**
	 * Counts the links for one org and user pair; a result above 1 means the pair is stored more
	 * than once.
	 */
	@Query("select count(ou) from OrgUserEntity ou where ou.orgGuid = ?1 and ou.userGuid = ?2")
	long count(String orgGuid, String userGuid);

	@Transactional
	void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	/**
	 * Removes every org link of the user, whatever the org.
	 */
	@Transactional
	void deleteByUserGuid(String userGuid);

	List getByOrgGuid(String orgGuid, Sort sort);

	List getByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	/**
	 * The Pageable lets a caller fetch only part of the matching links, for example
	 * PageRequest.of(0, 1) for the first one.
	 */
	List<OrgUserEntity> getByOrgGuidAndUserGuid(String orgGuid, String userGuid, Pageable pageable);

	List<OrgUserEntity> getByOrgGuidIn(Collection<String> orgGuids);

	/**
	 * Same filter as getByOrgGuidIn; that one is typed, this one returns a raw list.
	 */
	List findByOrgGuidIn(Collection<String> orgGuids);

	/**
	 * Filters by orgId where the derived methods filter by orgGuid.
	 */
	@Query("select ou from OrgUserEntity ou where ou.orgId in ?1")
	List<OrgUserEntity> getByOrgIds(Collection<Integer> orgIds);

	List<OrgUserEntity> getByUserGuid(String userGuid);

	List<OrgUserEntity> getByUserId(Integer userId);

	/**
	 * Returns the user guid column only, one entry per link row.
	 */
	@Query("select ou.userGuid from OrgUserEntity ou where ou.orgGuid = ?1")
	List<String> findUserGuidsByOrgGuid(String orgGuid);

	/**
	 * 机构中的用户
	 */
	@Query("select u from UserEntity u, OrgUserEntity ou where u.guid = ou.userGuid and ou.orgGuid in ?1")
	List findUsersByOrgGuidIn(Collection<String> orgGuids);

	/**
	 * The join has no distinct, so a user linked to two of the given orgs appears twice; the count
	 * query counts the same joined rows, so page totals agree with the content.
	 */
	@Query(value = "select u from UserEntity u, OrgUserEntity ou where u.guid = ou.userGuid and ou.orgGuid in ?1",
			countQuery = "select count(u) from UserEntity u, OrgUserEntity ou where u.guid = ou.userGuid and ou.orgGuid in ?1")
	Page findUsersByOrgGuidIn(Collection<String> orgGuids, Pageable pageable);

	/**
	 * Ordered by the link's sortNo first, with the user's sortNo as tie-breaker.
	 */
	@Query("select u from UserEntity u, OrgUserEntity ou where u.guid = ou.userGuid and ou.orgGuid in ?1 order by ou.sortNo, u.sortNo")
	List findUsersByOrgGuidInWithSort(Collection<String> orgGuids);

	/**
	 * 机构用户树的用户行：[用户id, 用户guid, 用户名, 登录名, 机构id, 机构guid, 排序号]
	 */
	@Query("select u.id, u.guid, u.userName, u.loginName, ou.orgId, ou.orgGuid, ou.sortNo from UserEntity u, OrgUserEntity ou"
			+ " where u.guid = ou.userGuid and ou.orgGuid in ?1 order by ou.sortNo, u.sortNo")
	List findUserOrgInfo(Collection<String> orgGuids);

	/**
	 * 域内还没有承担该岗位角色的机构用户
	 */
	@Query(value = "select ou from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and u.realmGuid = ?1"
			+ " and not exists (select s from StationEntity s where s.orgGuid = ou.orgGuid and s.userGuid = ou.userGuid and s.roleGuid = ?2)"
			+ " order by ou.sortNo",
			countQuery = "select count(ou) from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and u.realmGuid = ?1"
			+ " and not exists (select s from StationEntity s where s.orgGuid = ou.orgGuid and s.userGuid = ou.userGuid and s.roleGuid = ?2)")
	Page prepareStationUserMemberByPage(String realmGuid, String roleGuid, Pageable pageable);

	/**
	 * Same as the form above plus a contains match on userName or loginName: searchContent "an"
	 * matches "zhang" and "anna". The count query repeats the filter without the ORDER BY.
	 */
	@Query(value = "select ou from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and u.realmGuid = ?1"
			+ " and not exists (select s from StationEntity s where s.orgGuid = ou.orgGuid and s.userGuid = ou.userGuid and s.roleGuid = ?2)"
			+ " and (u.userName like %?3% or u.loginName like %?3%) order by ou.sortNo",
			countQuery = "select count(ou) from OrgUserEntity ou, UserEntity u where ou.userGuid = u.guid and u.realmGuid = ?1"
			+ " and not exists (select s from StationEntity s where s.orgGuid = ou.orgGuid and s.userGuid = ou.userGuid and s.roleGuid = ?2)"
			+ " and (u.userName like %?3% or u.loginName like %?3%)")
	Page prepareStationUserMemberByPage(String realmGuid, String roleGuid, String searchContent, Pageable pageable);
}
