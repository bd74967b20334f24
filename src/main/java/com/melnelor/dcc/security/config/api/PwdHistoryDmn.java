/*
 * Interface for password history storage with Integer keys. It records a user's password update,
 * pages through that user's history, and fetches the latest change.
 */
package com.melnelor.dcc.security.config.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.config.impl.jpa.PwdHistoryEntity;

import java.util.List;

/**
 * 密码历史
 */
public interface PwdHistoryDmn extends GenericDmn<PwdHistoryEntity, Integer> {

    void pwdUpdated(String userGuid, String password, int type);

    List<PwdHistory> getPwdHistory(int pageIndex, String userGuid, int pageSize);

    PwdHistory getLatestChange(String userGuid);

}
