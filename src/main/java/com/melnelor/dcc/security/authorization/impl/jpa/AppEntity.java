/*
 * JPA entity for an application, holding its name, owning realm guid, remark, sort number and the
 * guid of a user to notify, with identity taken from GUIDBaseEntity. Each accessor implements the
 * App interface, which AppDTO also implements, so either one can be handled through App.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.authorization.api.App;

import javax.persistence.Entity;

@Entity
public class AppEntity extends GUIDBaseEntity implements App {

    /**
     * An explicit serialVersionUID, so Java serialization checks this value instead of one
     * computed from the class shape.
     */
    private static final long serialVersionUID = -2935475046402164873L;

    private String name;

    private String realmGuid;

    private String remark;

    /**
     * A primitive int, so a new entity's sort number is 0 rather than null.
     */
    private int sortNo;

    private String notifiedUserGuid;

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
