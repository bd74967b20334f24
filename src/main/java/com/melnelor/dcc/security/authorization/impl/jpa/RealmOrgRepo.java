/*
 * Spring Data JPA repository over realm–organisation link rows, each pairing one realmGuid with
 * one orgGuid. Derived methods find, count or delete rows by either side of the pair. The @Query
 * methods either project a single GUID column or join through to OrgEntity to load the
 * organisations themselves.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.api.account.Org;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface RealmOrgRepo extends GuidCrudRepository<RealmOrgEntity, Integer> {
    Page<RealmOrgEntity> findAll(Pageable pageable);

    RealmOrgEntity findByRealmGuidAndOrgGuid(String realmGuid, String orgGuid);

    @Modifying
    void deleteByRealmGuidAndOrgGuid(String realmGuid, String orgGuid);

    /**
     * Returns whole link rows as a raw List, while findOrgGuidByRealmGuid below returns only their
     * orgGuid column.
     */
    List findByRealmGuid(String realmGuid);

    @Query("SELECT ro.orgGuid FROM RealmOrgEntity ro WHERE ro.realmGuid = ?1")
    List<String> findOrgGuidByRealmGuid(String realmGuid);
    
    int countByRealmGuid(String realmGuid);
    
    /**
     * Theta join over both entities: an org appears once per link row for this realm, ordered by
     * the org's own sortNo.
     */
    @Query("select o from  OrgEntity o,RealmOrgEntity ro where o.guid = ro.orgGuid and ro.realmGuid = ?1 order by o.sortNo")
    List<Org> getOrgsByRealm(String realmGuid);

    /**
     * 根据组织获取不属于指定域的域组织记录
     *
     * @param realmGuid
     * @param orgGuid
     * @return
     */
    List findByRealmGuidNotAndOrgGuid(String realmGuid, String orgGuid);

    /**
     * 获取与该组织同属一个域的所有组织guid
     *
     * @param orgGuid
     * @return
     */
    @Query("SELECT ro.orgGuid FROM RealmOrgEntity ro where ro.realmGuid = (select realmGuid from RealmOrgEntity where orgGuid = ?1)")
    List<String> findOrgGuidByOrgGuid(String orgGuid);

    /**
     * 根据组织获取其域
     * @param orgGuid
     * @return
     */
    @Query("select ro.realmGuid from RealmOrgEntity ro where ro.orgGuid = ?1")
    List<String> getRealmGuidByOrgGuid(String orgGuid);
    
    /**
     * A result above zero means the org is linked to at least one realm; the next method narrows
     * that check to one given realm.
     */
    long countByOrgGuid(String orgGuid);
    
    long countByRealmGuidAndOrgGuid(String realmGuid,String orgGuid);
    
    /**
     * Drops the org's links to every realm at once, whereas deleteByRealmGuidAndOrgGuid removes a
     * single pair.
     */
    void deleteByOrgGuid(String orgGuid);

}
