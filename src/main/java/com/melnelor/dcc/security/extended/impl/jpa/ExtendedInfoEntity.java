/*
 * JPA entity for one extra field attached to some object. A row is identified by the object's
 * identity string and the field name. The only value column is a Boolean, so this entity can hold
 * only true/false extensions.
 */
package com.melnelor.dcc.security.extended.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;

import javax.persistence.Entity;

/**
 * 扩展信息：某对象（如用户）的一个扩展字段及其值
 */
@Entity
public class ExtendedInfoEntity extends GUIDBaseEntity {

    private static final long serialVersionUID = 1L;

    // 对象标识，如用户 guid
    private String subjectIdentity;
    private String fieldName;
    /**
     * Boxed, so a row can hold null as well as true or false.
     */
    private Boolean booleanValue;

    public String getSubjectIdentity() {
        return subjectIdentity;
    }

    public void setSubjectIdentity(String subjectIdentity) {
        this.subjectIdentity = subjectIdentity;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Boolean getBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }
}
