/*
 * Domain-service contract over AppManagerEntity rows that tie users to the applications they
 * manage. It lists the managers of an app and pages candidate users filtered by name. It adds or
 * removes managers in batches and lists apps by user GUID or login name.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.authorization.impl.jpa.AppManagerEntity;

import java.util.List;

import org.springframework.data.domain.Page;

public interface AppManagerDmn extends GenericDmn<AppManagerEntity, Integer> {
    List<String> getAppGuidByUserGuid(String currentUserGuid);
   
    List<User> getAppManagers(String appGuid);
    Page<User> getAppManagerPrepare(Integer pageIndex, Integer pageSize, String appGuid, String userName);

    void add(String appGuid, List<String> userGuids);

    void delete(String appGuid, List<String> userGuids);

    /**
     * Both app lookups take a second subject GUID next to the user identifier.
     */
    List<App> getAppByUserGuid(String userGuid, String userSubjectGuid);

    List<App> getAppByUserLoginName(String currentUserLoginName,String userSubjectGuid);

    void deleteByUserGuid(String userGuid);
}
