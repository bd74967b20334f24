/*
 * Link between a user and an org; guid is read-only here, while isManager and sortNo can be set
 * but not read through this interface.
 */
package com.melnelor.dcc.security.api.account;

/**
 * 机构用户（岗位）
 */
public interface OrgUser {

	String getGuid();

	String getOrgGuid();

	void setOrgGuid(String orgGuid);

	String getUserGuid();

	void setUserGuid(String userGuid);

	Integer getOrgId();

	void setOrgId(Integer orgId);

	Integer getUserId();

	void setUserId(Integer userId);

	void setIsManager(Boolean isManager);

	void setSortNo(Integer sortNo);
}
