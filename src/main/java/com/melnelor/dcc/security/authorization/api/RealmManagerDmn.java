package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmManagerEntity;

import java.util.List;

import org.springframework.data.domain.Page;

public interface RealmManagerDmn extends GenericDmn<RealmManagerEntity, Integer> {
    List<User> getRealmManagers(String targetUserGuid);
    Page<User> getRealmManagerPrepare(Integer pageIndex, Integer pageSize, String targetUserGuid, String userName);

    void add(String targetUserGuid, List<String> userGuids);
    void add(String userGuid,String realmGuid);

    void delete(String targetUserGuid, List<String> userGuids);

    List<Realm> getRealmsOfUser(String guid);

    List<Realm> getRealmsOfUserByLoginName(String loginName);

    void deleteByUserGuid(String userGuid);
}
