/*
 * Domain-service contract over RealmOrgEntity rows that link organisations to realms. Links are
 * added or removed singly or as collections. The queries list, count and test links per realm,
 * find the realm owning an organisation unit, and list units sharing an organisation's realm.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmOrgEntity;

import java.util.Collection;
import java.util.List;

public interface RealmOrgDmn extends GenericDmn<RealmOrgEntity, Integer> {
    RealmOrg add(String realmGuid,String orgGuid);
    /**
     * Batch form returns one RealmOrg per organisation GUID given.
     */
    List<RealmOrg> add(String realmGuid,Collection<String > orgGuids);

    void delete(String realmGuid, Collection<String> orgUnitGuids);

    void delete(String realmGuid, String orgGuid);

    List<RealmOrg> getByRealmGuid(String realmGuid);

    List<String> getOrgGuidByOrgGuidByRealmGuid(String realmGuid);

    int countByRealmGuid(String realmGuid);

    List<Org> getOrgsByRealm(String realmGuid);

    List<String> getSameRealmUnit(String orgGuid);

    String getRealmGuidByOrgUnitGuid(String orgUnitGuid);

    /**
     * Tests whether a link exists, so a caller can check before adding.
     */
    boolean exist(String realmGuid, String orgGuid);

    void deleteByOrgGuid(String orgGuid);
}
