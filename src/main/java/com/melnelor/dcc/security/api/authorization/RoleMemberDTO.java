/*
 * Carries one role membership row as a serializable bean: its own id and guid, the role guid, a
 * member type with the member guid, and a sort number. It does not implement RoleMember, though it
 * has the same getters plus memberType.
 */
package com.melnelor.dcc.security.api.authorization;

import java.io.Serializable;

/**
 * 角色成员
 */
public class RoleMemberDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String guid;
    private String roleGuid;
    /**
     * Type code that tells how memberGuid is read, the same kind of value addMembersToRole takes.
     */
    private Integer memberType;
    private String memberGuid;
    private Integer sortNo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getRoleGuid() {
        return roleGuid;
    }

    public void setRoleGuid(String roleGuid) {
        this.roleGuid = roleGuid;
    }

    public Integer getMemberType() {
        return memberType;
    }

    public void setMemberType(Integer memberType) {
        this.memberType = memberType;
    }

    public String getMemberGuid() {
        return memberGuid;
    }

    public void setMemberGuid(String memberGuid) {
        this.memberGuid = memberGuid;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
