/*
 * Keeps the links between realms and the users who manage them, delegating every query and delete
 * to the autowired RealmManagerRepo. Adding a manager checks for an existing realm/user row first,
 * so repeated adds leave a single link. Realm lookups by user guid or login name skip the query
 * for blank input and turn a null result into an empty list, so callers always get a list back.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.authorization.api.RealmManagerDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmManagerEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.RealmManagerRepo;
import com.melnelor.dcc.security.util.PageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class RealmManagerDmnImpl extends GenericDmnImpl<RealmManagerEntity, Integer> implements RealmManagerDmn {

    @Autowired
    RealmManagerRepo realmManagerRepo;

    @Override
    public String getEntityName() {
        return "域管理";
    }

    /**
     * Returns the same repository that add later calls save on through this method.
     */
    public GuidCrudRepository<RealmManagerEntity, Integer> getRepository() {
        return realmManagerRepo;
    }

    @Override
    public List<User> getRealmManagers(String realmGuid) {
        return realmManagerRepo.findUserByRealmGuid(realmGuid);
    }

    @Override
    public Page<User> getRealmManagerPrepare(Integer pageIndex, Integer pageSize, String realmGuid, String searchContent) {
        // PageUtil turns the caller's page index and size into the Pageable shared by both query
        // variants below.
        Pageable pageable = PageUtil.getPageable(pageIndex, pageSize);

        // A null, empty or whitespace-only searchContent falls back to the unfiltered query, so "
        // " lists every non-manager user of the realm.
        if (StringUtils.isNotBlank(searchContent)) {
            return realmManagerRepo.findUserOfRealmNotManager(realmGuid, searchContent, pageable);
        }
        return realmManagerRepo.findUserOfRealmNotManager(realmGuid, pageable);
    }

    @Override
    public void add(String realmGuid, List<String> userGuids) {
        // Each guid goes through the single-user add, so pairs that already exist are skipped one
        // by one; userGuids itself must not be null.
        for (String userGuid : userGuids) {
            add(realmGuid, userGuid);
        }
    }

    @Override
    public void add(String realmGuid, String userGuid) {
        //验证是否存在
        List<RealmManagerEntity> realmUsers = realmManagerRepo.findByRealmGuidAndUserGuid(realmGuid, userGuid);
        // Saving only when no row matches keeps add idempotent: calling add(R, U) twice stores one
        // link.
        if (CollectionUtils.isEmpty(realmUsers)) {
            RealmManagerEntity realmUser = new RealmManagerEntity();
            realmUser.setRealmGuid(realmGuid);
            realmUser.setUserGuid(userGuid);

            getRepository().save(realmUser);
        }
    }

    @Override
    public void delete(String realmGuid, List<String> userGuids) {

        // Removes every row of this realm whose user guid appears in the list, in one repository
        // call.
        realmManagerRepo.deleteByRealmGuidAndUserGuidIn(realmGuid, userGuids);
    }


    @Override
    public List<Realm> getRealmsOfUser(String userGuid) {
        List<Realm> realms = null;

        // A blank guid never reaches the repository.
        if (StringUtils.isNotBlank(userGuid)) {
            realms = realmManagerRepo.getRealmByUserGuid(userGuid);
        }

        // Also covers a null result from the repository, so the caller never receives null.
        if (realms == null) {
            realms = new ArrayList<>();
        }

        return realms;
    }

    @Override
    public List<Realm> getRealmsOfUserByLoginName(String loginName) {
        List<Realm> realms = null;

        if (StringUtils.isNotBlank(loginName)) {
            realms = realmManagerRepo.getRealmByLoginName(loginName);
        }

        if (realms == null) {
            realms = new ArrayList<>();
        }

        return realms;
    }

    @Override
    public void deleteByUserGuid(String userGuid) {
        // Drops the user's manager links in every realm at once.
        realmManagerRepo.deleteByUserGuid(userGuid);
    }
}
