/*
 * Records and reads password change history. pwdUpdated stamps a new row with the current time and
 * saves it through the generic base class. getPwdHistory pages through a user's login-password
 * rows, newest first. getLatestChange is a one-row page of getPwdHistory, so it uses the same type
 * filter and ordering.
 */
package com.melnelor.dcc.security.config.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.DateUtil;
import com.melnelor.dcc.security.config.api.PwdHistory;
import com.melnelor.dcc.security.config.api.PwdHistoryDmn;
import com.melnelor.dcc.security.config.impl.jpa.PwdHistoryEntity;
import com.melnelor.dcc.security.config.impl.jpa.PwdHistoryRepo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
public class PwdHistoryDmnImpl extends GenericDmnImpl<PwdHistoryEntity, Integer> implements PwdHistoryDmn {

    // 登录密码
    static final int TYPE_LOGIN = 1;

    /**
     * Newest change first; id breaks ties when two rows share the same changeTime, which keeps
     * page boundaries stable.
     */
    static Sort defSort = Sort.by(Sort.Direction.DESC, "changeTime", "id");

    @Autowired
    PwdHistoryRepo pwdHistoryRepo;

    @Override
    public String getEntityName() {
        return "密码历史";
    }

    @Override
    public GuidCrudRepository<PwdHistoryEntity, Integer> getRepository() {
        return pwdHistoryRepo;
    }

    /**
     * @param type 密码类型：1 登录密码，2 签字密码
     */
    @Override
    public void pwdUpdated(String userGuid, String password, int type) {
        PwdHistoryEntity history = new PwdHistoryEntity();
        history.setUserGuid(userGuid);
        history.setPassword(password);
        history.setType(type);
        history.setChangeTime(DateUtil.now());
        // save is inherited from GenericDmnImpl and writes through the repository returned by
        // getRepository.
        save(history);
    }

    /**
     * 登录密码的修改记录，最近的在前，页码从1开始
     */
    @Override
    public List<PwdHistory> getPwdHistory(int pageIndex, String userGuid, int pageSize) {
        // Spring Data pages start at zero, so pageIndex 1 becomes page 0. With pageSize 10,
        // pageIndex 2 covers rows 11 to 20. A pageIndex below 1 gives a negative page, which
        // PageRequest.of rejects with an IllegalArgumentException.
        return pwdHistoryRepo.findByUserGuidAndType(userGuid, TYPE_LOGIN, PageRequest.of(pageIndex - 1, pageSize, defSort)).getContent();
    }

    /**
     * 登录密码最近一次修改，没有时为 null
     */
    @Override
    public PwdHistory getLatestChange(String userGuid) {
        List<PwdHistory> histories = getPwdHistory(1, userGuid, 1);
        // The page was requested with size 1, so its first element, if any, is the most recent
        // change.
        return histories.isEmpty() ? null : histories.get(0);
    }
}
