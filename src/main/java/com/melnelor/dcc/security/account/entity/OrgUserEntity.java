/*
 * JPA entity that links one organization to one user by both their GUID strings and their integer
 * ids, with a manager flag and a sort number; the column mappings sit on the getters.
 */
package com.melnelor.dcc.security.account.entity;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.account.OrgUser;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table
public class OrgUserEntity extends GUIDBaseEntity implements OrgUser {
	private static final long serialVersionUID = 4636768641610361214L;
	
	/**
	 * 机构 主键
	 */
	protected String orgGuid;
	/**
	 * 用户 主键
	 */
	protected String userGuid;
	
	/**
	 * 是否是负责人
	 */
	protected Boolean isManager = false;
	/**
	 * 排序号
	 */
	protected Integer sortNo = 9999;
	/**
	 * Integer ids stored beside the GUID strings; nothing in this class keeps the two forms
	 * consistent.
	 */
	protected Integer orgId;
	protected Integer userId;
	/**
	 * New instances start with sortNo 9999 and isManager false unless a setter replaces them.
	 */
	@Column
	public Integer getSortNo() {
		return sortNo;
	}

	@Override
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	/**
	 * GUID columns are capped at 38 characters.
	 */
	@Override
	@Column(length = 38)
	public String getOrgGuid() {
		return orgGuid;
	}
	@Override
	public void setOrgGuid(String orgGuid) {
		this.orgGuid = orgGuid;
	}
	@Override
	@Column(length = 38)
	public String getUserGuid() {
		return userGuid;
	}
	@Override
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	@Column(length = 2)
	public Boolean getIsManager() {
		return isManager;
	}

	@Override
	public void setIsManager(Boolean isManager) {
		this.isManager = isManager;
	}
	@Override
	@Column
	public Integer getOrgId() {
		return orgId;
	}
	@Override
	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}
	@Override
	@Column
	public Integer getUserId() {
		return userId;
	}
	@Override
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
	
	

}
