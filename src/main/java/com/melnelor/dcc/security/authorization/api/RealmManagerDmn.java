/*
 * Domain-service contract over RealmManagerEntity rows that tie users to realms they manage. It
 * lists current managers and pages candidate users by name. It adds managers singly or in batches
 * and finds realms by user GUID or login name.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmManagerEntity;

import java.util.List;

import org.springframework.data.domain.Page;

public interface RealmManagerDmn extends GenericDmn<RealmManagerEntity, Integer> {
    List<User> getRealmManagers(String realmGuid);
    Page<User> getRealmManagerPrepare(Integer pageIndex, Integer pageSize, String realmGuid, String userName);

    /**
     * The batch and single-user overloads add managers to the same realm.
     */
    void add(String realmGuid, List<String> userGuids);
    void add(String realmGuid,String userGuid);

    void delete(String realmGuid, List<String> userGuids);

    List<Realm> getRealmsOfUser(String guid);

    List<Realm> getRealmsOfUserByLoginName(String loginName);

    void deleteByUserGuid(String userGuid);
}
