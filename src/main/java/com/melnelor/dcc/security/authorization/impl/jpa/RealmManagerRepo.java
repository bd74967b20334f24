/*
 * Spring Data repository for rows that each link a realm GUID to a user GUID as a realm manager.
 * Its JPQL queries join those links to users and realms, so callers can list a realm's managers,
 * page through active users who do not yet manage it, and find the realms a user manages.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface RealmManagerRepo extends GuidCrudRepository<RealmManagerEntity, Integer>{
    @Query("select u from UserEntity u,RealmManagerEntity re where u.guid = re.userGuid and re.realmGuid = ?1 order by u.sortNo,u.userName")
    List findUserByRealmGuid(String realmGuid);
    
    /**
     * Only users with state 1 are offered. The subquery is tied to the outer user, so a user is
     * left out exactly when a link for this realm names them.
     */
    @Query("select u from UserEntity u where u.guid not in (select re.userGuid from RealmManagerEntity re where re.realmGuid = ?1 and u.guid = re.userGuid)and u.state = 1 order by u.sortNo,u.userName,u.loginName")
    Page findUserOfRealmNotManager(String realmGuid,Pageable pageable);
    
    /**
     * Works like the query above, but the one keyword ?2 must appear as a substring of either the
     * user name or the login name.
     */
    @Query("select u from UserEntity u where u.guid not in (select re.userGuid from RealmManagerEntity re where re.realmGuid = ?1 and u.guid = re.userGuid)and (u.userName like %?2% or u.loginName like %?2%) and u.state = 1 order by u.sortNo,u.userName,u.loginName")
    Page findUserOfRealmNotManager(String realmGuid,String keyword,Pageable pageable);
    
    List findByRealmGuidAndUserGuid(String realmGuid,String userGuid);
    
    void deleteByRealmGuidAndUserGuidIn(String realmGuid,List<String> userGuids);
    
    @Query("SELECT r from RealmEntity r,RealmManagerEntity rm where r.guid = rm.realmGuid and rm.userGuid = ?1")
    List getRealmByUserGuid(String userGuid);
    
    /**
     * Finds the user by login name and keeps the match only while that user has state 1, returning
     * their realms in realm sort order.
     */
    @Query("SELECT r from RealmManagerEntity rm,RealmEntity r,UserEntity u where rm.realmGuid = r.guid and rm.userGuid = u.guid and u.state = 1 and u.loginName = ?1 order by r.sortNo")
    List getRealmByLoginName(String loginName);
    
    void deleteByUserGuid(String userGuid);
}
