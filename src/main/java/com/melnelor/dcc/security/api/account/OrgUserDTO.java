/*
 * Serializable user-org link for callers. It repeats the OrgUser fields, but does not implement
 * that interface. It adds getters for isManager and sortNo and the display fields userName,
 * userLoginName and orgName, which OrgUserSvc.convertToDTO returns.
 */
package com.melnelor.dcc.security.api.account;

import java.io.Serializable;

/**
 * 机构用户（岗位），带用户名和机构名
 */
public class OrgUserDTO implements Serializable {

	private static final long serialVersionUID = 8150954617335280117L;

	private Integer id;

	private String guid;

	private String orgGuid;

	private String userGuid;

	private Integer orgId;

	private Integer userId;

	/**
	 * A Boolean wrapper, so null is possible when the flag was never set.
	 */
	private Boolean isManager;

	private Integer sortNo;

	private String userName;

	/**
	 * The linked user's login name, kept apart from userName so both can be shown.
	 */
	private String userLoginName;

	/**
	 * A single name field for the org, with no split into full and short names.
	 */
	private String orgName;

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

	public String getOrgGuid() {
		return orgGuid;
	}

	public void setOrgGuid(String orgGuid) {
		this.orgGuid = orgGuid;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Boolean getIsManager() {
		return isManager;
	}

	public void setIsManager(Boolean isManager) {
		this.isManager = isManager;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserLoginName() {
		return userLoginName;
	}

	public void setUserLoginName(String userLoginName) {
		this.userLoginName = userLoginName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
