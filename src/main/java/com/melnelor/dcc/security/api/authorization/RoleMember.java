/*
 * Exposes a membership link by role guid and member guid, plus a sort number; the member type is
 * not exposed.
 */
package com.melnelor.dcc.security.api.authorization;

/**
 * 角色成员（用户或角色）
 */
public interface RoleMember {
    String getRoleGuid();

    String getMemberGuid();

    Integer getSortNo();
}
