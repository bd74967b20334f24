/*
 * Serializable, mutable data holder implementing App. It has the same fields as AppEntity plus id
 * and guid declared directly, so an application can be passed around apart from the persistence
 * layer.
 */
package com.melnelor.dcc.security.authorization.api;

import java.io.Serializable;

/**
 * 应用
 */
public class AppDTO implements App, Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String guid;
    private String name;
    /**
     * Guid of the realm the application belongs to, kept as a plain string and not checked here.
     */
    private String realmGuid;
    private String remark;
    /**
     * A primitive int, so an unset sort number reads as 0 rather than null, unlike the Integer id.
     */
    private int sortNo;
    private String notifiedUserGuid;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getRealmGuid() {
        return realmGuid;
    }

    @Override
    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    @Override
    public String getRemark() {
        return remark;
    }

    @Override
    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public int getSortNo() {
        return sortNo;
    }

    @Override
    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    @Override
    public String getNotifiedUserGuid() {
        return notifiedUserGuid;
    }

    @Override
    public void setNotifiedUserGuid(String notifiedUserGuid) {
        this.notifiedUserGuid = notifiedUserGuid;
    }
}
