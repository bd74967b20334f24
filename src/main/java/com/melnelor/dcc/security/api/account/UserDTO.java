/*
 * Implements User as a serializable bean and adds setters for the fields User exposes read-only,
 * so an instance can be filled field by field and returned across service boundaries, as
 * IAccountService and the AuthorizationPubService user queries do. Unlike SimpleUserDTO it carries
 * both password fields. equals and hashCode are not overridden, so two instances compare by object
 * identity even when their guids match.
 */
package com.melnelor.dcc.security.api.account;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户
 */
public class UserDTO implements User, Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across recompiles; change it
	 * only when the serialized form is meant to break.
	 */
	private static final long serialVersionUID = -6240936414651526532L;

	private Integer id;

	private String guid;

	private String loginName;

	/**
	 * Login password string; because the class is Serializable, this field is part of every
	 * serialized instance.
	 */
	private String loginPwd;

	/**
	 * Signing password, the counterpart of the old, new and confirm sign fields in PwdChangeDTO.
	 */
	private String signPwd;

	private String userName;

	private Integer userType;

	private Integer state;

	private Integer sortNo;

	private String email;

	private String mobilephone;

	private String telephone;

	private String postcode;

	private String py;

	private String remark;

	private String iconUrl;

	private String jobNumber;

	/**
	 * These boxed Booleans can be null, so callers that unbox them must handle null apart from
	 * false.
	 */
	private Boolean isInStaff;

	private Boolean isLocked;

	/**
	 * Boxed count. Null is distinct from zero, and unboxing a null value for arithmetic throws
	 * NullPointerException.
	 */
	private Integer loginFailCount;

	/**
	 * User exposes only the getter; the setter exists on this class alone.
	 */
	private Date lastOnlineDate;

	private Date createDate;

	private String realmGuid;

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

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public String getSignPwd() {
		return signPwd;
	}

	public void setSignPwd(String signPwd) {
		this.signPwd = signPwd;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public void setJobNumber(String jobNumber) {
		this.jobNumber = jobNumber;
	}

	public Boolean getIsInStaff() {
		return isInStaff;
	}

	public void setIsInStaff(Boolean isInStaff) {
		this.isInStaff = isInStaff;
	}

	public Boolean getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(Boolean isLocked) {
		this.isLocked = isLocked;
	}

	public Integer getLoginFailCount() {
		return loginFailCount;
	}

	public void setLoginFailCount(Integer loginFailCount) {
		this.loginFailCount = loginFailCount;
	}

	public Date getLastOnlineDate() {
		return lastOnlineDate;
	}

	public void setLastOnlineDate(Date lastOnlineDate) {
		this.lastOnlineDate = lastOnlineDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getRealmGuid() {
		return realmGuid;
	}

	public void setRealmGuid(String realmGuid) {
		this.realmGuid = realmGuid;
	}
}
