/*
 * JPA entity recording that a member, given by a type number and a GUID, belongs to a role, with a
 * sort number for ordering.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.authorization.RoleMember;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table
public class RoleMemberEntity extends GUIDBaseEntity implements RoleMember {

    private static final long serialVersionUID = -7245991317428259925L;
    private String roleGuid;
    private Integer memberType;
    private String memberGuid;
    private Integer sortNo;

    @Override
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

    @Override
    public String getMemberGuid() {
        return memberGuid;
    }

    public void setMemberGuid(String memberGuid) {
        this.memberGuid = memberGuid;
    }

    @Override
    public Integer getSortNo() {
        // A null sort number is replaced with 9999 and written back to the field, so later reads
        // return 9999 and, in ascending order, such members come after any member with a smaller
        // number.
        sortNo = sortNo == null ? 9999 : sortNo;
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
