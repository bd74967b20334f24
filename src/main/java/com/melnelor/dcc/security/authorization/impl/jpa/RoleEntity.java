/*
 * JPA entity for a role, mapped through a bare @Table to a table named after the class. It holds
 * the role's realm, name, type, remark, parent GUID, sort order and mutex type, and exposes them
 * through the Role interface. The getters and setters read and write the fields directly; only
 * getSortNo adds logic of its own.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.authorization.Role;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table
public class RoleEntity extends GUIDBaseEntity implements Role {

    protected static final long serialVersionUID = -6899941298977216091L;
    @Column
    protected String realmGuid;
    @Column
    protected String roleName;
    @Column
    protected Integer roleType;
    @Column
    protected String remark;
    @Column
    protected String parentGuid;
    /**
     * Declared non-nullable at the column level, so a row cannot be written while this field is
     * null.
     */
    @Column(nullable = false)
    protected Integer sortNo;
    
    private Integer mutexType;

    @Override
    public String getRealmGuid() {
        return realmGuid;
    }

    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    @Override
    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public Integer getRoleType() {
        return roleType;
    }

    public void setRoleType(Integer roleType) {
        this.roleType = roleType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * A null sortNo is replaced by 9999 and written back into the field. For example, a role built
     * without a sort order returns 9999 here and holds 9999 from then on.
     */
    public Integer getSortNo() {
        sortNo = sortNo == null ? 9999 : sortNo;
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    @Override
    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    @Override
    public Integer getMutexType() {
        return mutexType;
    }

    @Override
    public void setMutexType(Integer mutexType) {
        this.mutexType = mutexType;        
    }
}
