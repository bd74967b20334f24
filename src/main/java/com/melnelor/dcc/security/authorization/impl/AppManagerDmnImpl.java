/*
 * Records which users manage which applications as AppManagerEntity rows, each pairing an app guid
 * with a user guid. Adding skips pairs that already exist, so repeated adds leave one row per
 * pair, while deletes and lookups go straight to AppManagerRepo. App lists for a user come from
 * the repository query, gated by an optional check that a subject user exists. UserSvc also
 * resolves a login name to a user guid.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.account.entity.UserEntity;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.authorization.api.App;
import com.melnelor.dcc.security.authorization.api.AppManagerDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.AppManagerEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.AppManagerRepo;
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
public class AppManagerDmnImpl extends GenericDmnImpl<AppManagerEntity, Integer> implements AppManagerDmn {

    @Autowired
    AppManagerRepo appManagerRepo;

    @Autowired
    UserSvc userSvc;

    @Override
    public String getEntityName() {
        return "应用管理";
    }

    public GuidCrudRepository<AppManagerEntity, Integer> getRepository() {
        return appManagerRepo;
    }

    @Override
    public List<String> getAppGuidByUserGuid(String userGuid) {
        return appManagerRepo.findAppGuidByUserGuid(userGuid);
    }

    @Override
    public List<User> getAppManagers(String appGuid) {
        return appManagerRepo.findUserByAppGuid(appGuid);
    }

    @Override
    public Page<User> getAppManagerPrepare(Integer pageIndex, Integer pageSize,String appGuid,String searchContent) {
        Pageable pageable= PageUtil.getPageable(pageIndex,pageSize);
        if(StringUtils.isNotBlank(searchContent)) {
            return appManagerRepo.findUserOfAppNotManager(appGuid,searchContent, pageable);
        } else {
            return appManagerRepo.findUserOfAppNotManager(appGuid, pageable);
        }
    }

    @Override
    public void add(String appGuid, List<String> userGuids) {
        // Each guid goes through the single add, so a guid already linked or listed twice creates
        // only one row. A null list throws NullPointerException in the loop.
        for(String userGuid : userGuids){
            add(appGuid,userGuid);
        }
    }

    @Override
    public void delete(String appGuid, List<String> userGuids) {
        appManagerRepo.deleteByAppGuidAndUserGuidIn(appGuid,userGuids);
    }

    @Override
    public List<App> getAppByUserGuid(String userGuid, String userSubjectGuid) {
        // The subject user is only checked for existence. A non-blank guid with no matching user
        // yields an empty list, a blank one skips the check, and otherwise the result comes from
        // userGuid.
        if(!StringUtils.isBlank(userSubjectGuid)){
            UserEntity user = userSvc.getByGuid(userSubjectGuid);
            if(user == null){
                return new ArrayList<>();
            }
        }
        return appManagerRepo.getAppByUserGuid(userGuid);
    }

    @Override
    public List<App> getAppByUserLoginName(String currentUserLoginName, String userSubjectGuid) {
        User user = userSvc.loadUserByLoginName(currentUserLoginName);
        return this.getAppByUserGuid(user.getGuid(),userSubjectGuid);
    }

    @Override
    public void deleteByUserGuid(String userGuid) {
        appManagerRepo.deleteByUserGuid(userGuid);
    }

    /**
     * Looks up the pair first and saves a new row only when none is found, which keeps one row per
     * app and user.
     */
    public void add(String appGuid, String userGuid) {
        List<AppManagerEntity> appManagers=appManagerRepo.findByAppGuidAndUserGuid(appGuid,userGuid);
        if(CollectionUtils.isEmpty(appManagers)) {
            AppManagerEntity appUser=new AppManagerEntity();
            appUser.setAppGuid(appGuid);
            appUser.setUserGuid(userGuid);
            getRepository().save(appUser);
        }
    }
}
