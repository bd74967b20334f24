/*
 * Organization view shared by OrgEntity and OrgDTO; of its fields, only shortName, sortNo,
 * parentGuid, parentId, state, treeCode and createDate have setters here, so code typed as Org
 * cannot change an org's full name, code or type.
 */
package com.melnelor.dcc.security.api.account;

import java.util.Date;

/**
 * 机构
 */
public interface Org {

	Integer getId();

	String getGuid();

	String getFullName();

	String getShortName();

	void setShortName(String shortName);

	String getOrgCode();

	Integer getOrgType();

	String getPy();

	String getRemark();

	String getResponsibility();

	Integer getSortNo();

	void setSortNo(Integer sortNo);

	String getParentGuid();

	void setParentGuid(String parentGuid);

	Integer getParentId();

	void setParentId(Integer parentId);

	Integer getState();

	void setState(Integer state);

	String getTreeCode();

	void setTreeCode(String treeCode);

	Date getCreateDate();

	void setCreateDate(Date createDate);
}
