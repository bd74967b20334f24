/*
 * Declares a role's read-only id, guid, realm, name, type and parent guid. mutexType is the one
 * field callers can change through it.
 */
package com.melnelor.dcc.security.api.authorization;

/**
 * 角色
 */
public interface Role {
    Integer getId();

    String getGuid();

    String getRealmGuid();

    String getRoleName();

    Integer getRoleType();

    String getParentGuid();

    Integer getMutexType();

    void setMutexType(Integer mutexType);
}
