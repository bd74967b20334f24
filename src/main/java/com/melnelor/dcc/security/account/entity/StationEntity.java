/*
 * JPA entity for a station, which ties one user to one role inside one organisation by their GUID
 * strings and carries a sort number used to order stations.
 */
package com.melnelor.dcc.security.account.entity;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.account.Station;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 角色与用户的关系
 * 
 */
@Entity
@Table
public class StationEntity extends GUIDBaseEntity implements Station {
	private static final long serialVersionUID = 1613122964631793334L;
	@Column
	protected String orgGuid;

	@Column(nullable=false)
	protected Integer sortNo;
	
	@Column
	protected String userGuid;
	
	@Column
	protected String roleGuid;
	
	
	public String getRoleGuid() {
		return roleGuid;
	}
	public void setRoleGuid(String roleGuid) {
		this.roleGuid = roleGuid;
	}
	

	public String getOrgGuid() {
		return orgGuid;
	}

	public void setOrgGuid(String orgGuid) {
		this.orgGuid = orgGuid;
	}

	public Integer getSortNo() {
		// A null sortNo is replaced by 9999 and written back to the field, so merely reading it
		// changes the entity and a later save stores 9999 rather than null.
		sortNo = sortNo == null ? 9999 : sortNo;
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
	
}
