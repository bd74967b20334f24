package com.melnelor.dcc.security.extended.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.extended.api.ExtendedInfoDmn;
import com.melnelor.dcc.security.extended.impl.jpa.ExtendedInfoEntity;
import com.melnelor.dcc.security.extended.impl.jpa.ExtendedInfoRepo;
import com.melnelor.dcc.security.util.EntityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component
public class ExtendedInfoDmnImpl extends GenericDmnImpl<ExtendedInfoEntity, Integer> implements ExtendedInfoDmn {
    @Autowired
    UserSvc userSvc;
    @Autowired
    ExtendedInfoRepo extendedInfoRepo;
    @Override
    public String getEntityName() {
        return "扩展信息表";
    }

    public GuidCrudRepository<ExtendedInfoEntity, Integer> getRepository() {
        return extendedInfoRepo;
    }

    @Override
    public List<SimpleUserDTO> getUsersWithOutSendingAuthCode() {
        List<SimpleUserDTO> resp = new ArrayList();
        List<ExtendedInfoEntity> extendedInfoEntities = extendedInfoRepo.findByFieldNameAndBooleanValue(FIELD_NAME_DO_NOT_SEND_AUTHCODE, true);
        if (CollectionUtil.isNotEmpty(extendedInfoEntities))
        {
            List<User> users = userSvc.findByGuids(BeanHelper.copyPropertyToList(extendedInfoEntities, String.class, "subjectIdentity"));
            if (CollectionUtil.isNotEmpty(users))
            {
                resp.addAll(BeanHelper.copyProperties(users, SimpleUserDTO.class));
            }
        }
        return resp;
    }

    @Override
    public Page<SimpleUserDTO> prepareUsersWithOutSendingAuthCode(Integer pageIndex, Integer pageSize, String condition, String realmGuid) {


        List<String> excludeUserGuids = new ArrayList<>();
        List<ExtendedInfoEntity> extendedInfoEntities = extendedInfoRepo.findByFieldNameAndBooleanValue(FIELD_NAME_DO_NOT_SEND_AUTHCODE, true);
        if (CollectionUtil.isNotEmpty(extendedInfoEntities))
        {
            excludeUserGuids.addAll(BeanHelper.copyPropertyToList(extendedInfoEntities, String.class, "subjectIdentity"));
        }
        Page<User> users = userSvc.searchUser(pageIndex, pageSize, 1, condition, Arrays.asList(realmGuid), excludeUserGuids);
        return EntityUtil.convertPage(users, SimpleUserDTO.class);
    }

    @Override
    public void disableAuthCode(List<String> userGuids) {
        if (CollectionUtil.isNotEmpty(userGuids))
        {
            List<ExtendedInfoEntity> newExcludedUserFromAuthCode = new ArrayList<>();
            for(String userGuid:userGuids)
            {
                ExtendedInfoEntity extendedInfoEntity = new ExtendedInfoEntity();
                extendedInfoEntity.setBooleanValue(true);
                extendedInfoEntity.setFieldName(FIELD_NAME_DO_NOT_SEND_AUTHCODE);
                extendedInfoEntity.setSubjectIdentity(userGuid);
                newExcludedUserFromAuthCode.add(extendedInfoEntity);
            }
            this.save(newExcludedUserFromAuthCode);
        }
    }

    @Override
    public void enableAuthCode(List<String> userGuids) {
        if (CollectionUtil.isNotEmpty(userGuids))
        {
            extendedInfoRepo.deleteBySubjectIdentityInAndFieldName(userGuids, FIELD_NAME_DO_NOT_SEND_AUTHCODE);
        }
    }

    @Override
    public boolean ifNotSendLoginAuthcodeByLoginName(String loginName) {
        User user = userSvc.loadUserByLoginName(loginName);
        List<ExtendedInfoEntity> conf = extendedInfoRepo.findByFieldNameAndBooleanValueAndSubjectIdentity(FIELD_NAME_DO_NOT_SEND_AUTHCODE, true, user.getGuid());
        return CollectionUtil.isNotEmpty(conf);
    }
}
