/*
 * Getter and setter contract for an application record: a numeric id, a string guid, a name, a
 * realm guid, a remark, a sort number and a notified user guid.
 */
package com.melnelor.dcc.security.authorization.api;

public interface App {
    Integer getId();

    void setId(Integer id);

    String getGuid();

    void setGuid(String guid);

    String getName();

    void setName(String name);

    String getRealmGuid();

    void setRealmGuid(String realmGuid);

    String getRemark();

    void setRemark(String remark);

    int getSortNo();

    void setSortNo(int sortNo);

    String getNotifiedUserGuid();

    void setNotifiedUserGuid(String notifiedUserGuid);


}
