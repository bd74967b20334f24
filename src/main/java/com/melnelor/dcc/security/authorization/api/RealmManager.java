/*
 * Contract that links a user guid to a realm guid, naming that user as a manager of the realm.
 */
package com.melnelor.dcc.security.authorization.api;

/**
 * 域管理员
 */
public interface RealmManager {
    String getUserGuid();

    void setUserGuid(String userGuid);

    String getRealmGuid();

    void setRealmGuid(String realmGuid);
}
