/*
 * Spring Data JPA repository for UserEntity keyed by Integer id: lookups by login name, mobile
 * number, state and realm, plus paged contains-searches on userName or loginName with optional
 * guid exclusion.
 */
package com.melnelor.dcc.security.account.repo;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.account.entity.UserEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

@SuppressWarnings("rawtypes")
public interface UserRepo extends GuidCrudRepository<UserEntity, Integer> {

	/**
	 * Single result: null when no user has the name, and Spring Data throws when more than one
	 * does.
	 */
	UserEntity getByLoginName(String loginName);

	List<UserEntity> findByMobilephone(String mobilephone);

	/**
	 * Other users with the same mobile number, skipping the user with the given guid.
	 */
	List<UserEntity> findByMobilephoneAndGuidNot(String mobilephone, String guid);

	/**
	 * 状态正常的用户
	 */
	@Query("select u from UserEntity u where u.state = 1 order by u.sortNo, u.userName")
	List findNormal();

	/**
	 * state is a primitive int and must match exactly.
	 */
	List findByGuidNotInAndState(Collection<String> guids, int state);

	List findByRealmGuid(String realmGuid);

	Page findByRealmGuid(String realmGuid, Pageable pageable);

	/**
	 * excludeGuids removes those users from the realm's page.
	 */
	@Query("select u from UserEntity u where u.realmGuid = ?1 and u.guid not in ?2")
	Page findByRealmGuid(String realmGuid, Collection<String> excludeGuids, Pageable pageable);

	@Query("select u from UserEntity u where u.realmGuid = ?1 and (u.userName like %?2% or u.loginName like %?2%)")
	Page searchUsersInRealms(String realmGuid, String searchContent, Pageable pageable);

	/**
	 * Combines the contains search with guid exclusion; the other searchUsersInRealms form has the
	 * search only.
	 */
	@Query("select u from UserEntity u where u.realmGuid = ?1 and (u.userName like %?2% or u.loginName like %?2%) and u.guid not in ?3")
	Page searchUsersInRealms(String realmGuid, String searchContent, Collection<String> excludeGuids, Pageable pageable);

	/**
	 * Returns the stored column as is, or null when the login name is unknown.
	 */
	@Query("select u.loginPwd from UserEntity u where u.loginName = ?1")
	String findLoginPwdByLoginName(String loginName);

	/**
	 * 不属于任何域的用户
	 */
	@Query("select u from UserEntity u where u.realmGuid is null and u.userType = ?1")
	Page pageUsersWithoutRealm(Integer userType, Pageable pageable);

	/**
	 * condition is a contains match on userName or loginName; users with a realm are never
	 * returned.
	 */
	@Query("select u from UserEntity u where u.realmGuid is null and u.userType = ?1 and (u.userName like %?2% or u.loginName like %?2%)")
	Page pageUsersWithoutRealm(Integer userType, String condition, Pageable pageable);
}
