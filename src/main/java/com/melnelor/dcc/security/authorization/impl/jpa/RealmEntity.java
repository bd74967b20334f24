/*
 * JPA entity for an authorization realm that stores a name, a sort number and a free-text remark.
 * Its guid-based identity comes from GUIDBaseEntity, and callers reach it through the Realm
 * interface.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.authorization.Realm;

import javax.persistence.Entity;

@Entity
public class RealmEntity extends GUIDBaseEntity implements Realm {

    private static final long serialVersionUID = -4417946232839567510L;

    private String name;

    private Integer sortNo;

    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
