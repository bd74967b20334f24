/*
 * Declares a read view of a user account plus setters for the fields that code typed as User may
 * change in place: both passwords, type, state, sort number, staff and lock flags, failed-login
 * count and creation date. Identity, names, contact fields and the last-online date have getters
 * only here.
 */
package com.melnelor.dcc.security.api.account;

import java.util.Date;

/**
 * 用户
 */
public interface User {

	Integer getId();

	String getGuid();

	String getLoginName();

	String getLoginPwd();

	void setLoginPwd(String loginPwd);

	String getSignPwd();

	void setSignPwd(String signPwd);

	String getUserName();

	Integer getUserType();

	void setUserType(Integer userType);

	Integer getState();

	void setState(Integer state);

	Integer getSortNo();

	void setSortNo(Integer sortNo);

	String getEmail();

	String getMobilephone();

	String getTelephone();

	String getPostcode();

	String getPy();

	String getRemark();

	String getIconUrl();

	String getJobNumber();

	Boolean getIsInStaff();

	void setIsInStaff(Boolean isInStaff);

	Boolean getIsLocked();

	void setIsLocked(Boolean isLocked);

	Integer getLoginFailCount();

	void setLoginFailCount(Integer loginFailCount);

	Date getLastOnlineDate();

	Date getCreateDate();

	void setCreateDate(Date createDate);

	String getRealmGuid();
}
