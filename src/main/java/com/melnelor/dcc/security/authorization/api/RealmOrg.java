/*
 * Contract that links an organisation guid to a realm guid, recording that the organisation
 * belongs to the realm.
 */
package com.melnelor.dcc.security.authorization.api;

/**
 * 域所属的机构（单位）
 */
public interface RealmOrg {
    String getOrgGuid();

    void setOrgGuid(String orgGuid);

    String getRealmGuid();

    void setRealmGuid(String realmGuid);
}
