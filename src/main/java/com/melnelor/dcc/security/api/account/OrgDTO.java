/*
 * Serializable organization value that implements Org and adds a children list, so a whole org
 * tree can be passed as one object; switchTypeName turns an orgType number into its display name.
 */
package com.melnelor.dcc.security.api.account;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 机构
 */
public class OrgDTO implements Org, Serializable {

	private static final long serialVersionUID = 5417046370946536211L;

	private Integer id;

	private String guid;

	private String fullName;

	private String shortName;

	private String orgCode;

	private Integer orgType;

	private String py;

	private String remark;

	private String responsibility;

	private Integer sortNo;

	private String parentGuid;

	private Integer parentId;

	private Integer state;

	private String treeCode;

	private Date createDate;

	/**
	 * Nested child orgs for tree output; null unless set, since the field has no initializer.
	 */
	private List<OrgDTO> children;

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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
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

	public String getResponsibility() {
		return responsibility;
	}

	public void setResponsibility(String responsibility) {
		this.responsibility = responsibility;
	}

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public String getParentGuid() {
		return parentGuid;
	}

	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getTreeCode() {
		return treeCode;
	}

	public void setTreeCode(String treeCode) {
		this.treeCode = treeCode;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public List<OrgDTO> getChildren() {
		return children;
	}

	public void setChildren(List<OrgDTO> children) {
		this.children = children;
	}

	/**
	 * 机构类型的名称：1 单位，2 部门，3 团队
	 */
	public static String switchTypeName(Integer orgType) {
		// Switching on a null Integer would throw NullPointerException on unboxing, so null is
		// returned first.
		if (orgType == null) {
			return null;
		}
		switch (orgType) {
			case 1:
				return "单位";
			case 2:
				return "部门";
			case 3:
				return "团队";
			// Any other value, such as 0 or 4, gives null, the same as a null input.
			default:
				return null;
		}
	}
}
