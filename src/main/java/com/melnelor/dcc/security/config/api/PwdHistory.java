/*
 * Read-only view of one password change record: the user, the stored password, its kind and the
 * time of the change.
 */
package com.melnelor.dcc.security.config.api;

import java.io.Serializable;
import java.util.Date;

/**
 * 密码修改记录，type：1 登录密码，2 签字密码
 */
public interface PwdHistory extends Serializable {

    String getUserGuid();

    String getPassword();

    Integer getType();

    Date getChangeTime();
}
