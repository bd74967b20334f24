package com.melnelor.dcc.security.extended.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.extended.impl.jpa.ExtendedInfoEntity;

import java.util.List;

import org.springframework.data.domain.Page;

public interface ExtendedInfoDmn extends GenericDmn<ExtendedInfoEntity, Integer> {
    String FIELD_NAME_DO_NOT_SEND_AUTHCODE = "notSendAuthcode";
    List<SimpleUserDTO> getUsersWithOutSendingAuthCode();
    Page<SimpleUserDTO> prepareUsersWithOutSendingAuthCode(Integer pageIndex, Integer pageSize, String condition, String realmGuid);
    void disableAuthCode(List<String> userGuids);
    void enableAuthCode(List<String> userGuids);
    boolean ifNotSendLoginAuthcodeByLoginName(String loginName);
}
