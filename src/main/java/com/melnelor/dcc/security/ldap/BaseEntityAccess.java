/*
 * Lets generic ldap code read an entity's id and parent id, and write back its parent id and dn.
 */
package com.melnelor.dcc.security.ldap;

/**
 * 存放在ldap中的实体：以id为rdn值，挂在上级实体（parentId）之下
 */
public interface BaseEntityAccess {
    String getId();

    String getParentId();

    void setParentId(String parentId);

    void setDn(String dn);
}
