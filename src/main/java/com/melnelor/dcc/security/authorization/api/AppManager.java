/*
 * Contract that pairs a user guid with an app guid, marking that user as a manager of the
 * application.
 */
package com.melnelor.dcc.security.authorization.api;

/**
 * 应用管理员
 */
public interface AppManager {
    String getUserGuid();

    void setUserGuid(String userGuid);

    String getAppGuid();

    void setAppGuid(String appGuid);
}
