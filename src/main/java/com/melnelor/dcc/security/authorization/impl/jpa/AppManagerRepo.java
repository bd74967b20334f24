/*
 * Queries over the user-to-app management links. They list the app GUIDs or AppEntity rows a user
 * manages, and list the users in state 1 who manage an app. They also page through users in state
 * 1 who do not yet manage an app, with an optional keyword filter, and delete links by app and
 * users or by user.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface AppManagerRepo extends GuidCrudRepository<AppManagerEntity, Integer> {
	//查询用户管理的应用guid列表
	@Query("SELECT am.appGuid from AppManagerEntity am where am.userGuid = ?1")
	List<String> findAppGuidByUserGuid(String userGuid);
	
	/**
	 * An inner join on GUID, so a link whose user is missing or not in state 1 is left out.
	 * Results sort by sortNo, then userName.
	 */
	@Query("SELECT u from UserEntity u,AppManagerEntity  am where u.state = 1 and am.userGuid = u.guid and am.appGuid = ?1 order by u.sortNo,u.userName")
	List findUserByAppGuid(String appGuid);
	
	/**
	 * The correlated NOT IN keeps only users with no link to this app. The raw Page type means
	 * callers cast its content to the user entity.
	 */
	@Query("select u from UserEntity u where u.guid not in (select am.userGuid from AppManagerEntity am where am.appGuid = ?1 and u.guid = am.userGuid)and u.state = 1 order by u.sortNo,u.userName,u.loginName")
	Page findUserOfAppNotManager(String appGuid, Pageable pageable);	 
	
	/**
	 * The keyword is wrapped in % on both sides, so "li" matches any userName or loginName that
	 * contains "li".
	 */
	@Query("select u from UserEntity u where u.guid not in (select am.userGuid from AppManagerEntity am where am.appGuid = ?1 and u.guid = am.userGuid) and (u.userName like %?2% or u.loginName like %?2%)and u.state = 1 order by u.sortNo,u.userName,u.loginName")
	Page findUserOfAppNotManager(String appGuid, String keyword, Pageable pageable); 
	
	List findByAppGuidAndUserGuid(String appGuid, String userGuid);
		
	/**
	 * A derived delete: Spring Data loads the matching links for the app and removes each one.
	 */
	void deleteByAppGuidAndUserGuidIn(String appGuid, List<String> userGuids);
	
	/**
	 * 根据用户guid查询管理应用
	 * @param userGuid
	 * @return
	 */
	@Query("SELECT a from AppEntity a,AppManagerEntity am where am.appGuid = a.guid and am.userGuid = ?1 order by a.sortNo,a.name")
	List getAppByUserGuid(String userGuid);
	
	/**
	 * 根据用户guid删除对应数据
	 * @param userGuid
	 */
	void deleteByUserGuid(String userGuid);
	
}
