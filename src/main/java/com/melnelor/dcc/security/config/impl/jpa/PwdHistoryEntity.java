/*
 * JPA entity storing one password change, with its guid identity from GUIDBaseEntity.
 * PwdHistoryDmnImpl fills all four fields in pwdUpdated before saving the row.
 */
package com.melnelor.dcc.security.config.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.config.api.PwdHistory;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 密码修改记录
 */
@Entity
@Table
public class PwdHistoryEntity extends GUIDBaseEntity implements PwdHistory {

    private static final long serialVersionUID = 1L;

    /**
     * A plain guid string rather than a relation to a user entity.
     */
    private String userGuid;
    // 密文
    private String password;
    // 1 登录密码，2 签字密码
    private Integer type;
    /**
     * Set from DateUtil.now() when the row is written. PwdHistoryDmnImpl sorts on this field,
     * newest first, with id breaking ties.
     */
    private Date changeTime;

    @Override
    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    @Override
    public Date getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(Date changeTime) {
        this.changeTime = changeTime;
    }
}
