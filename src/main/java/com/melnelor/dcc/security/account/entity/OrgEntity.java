/*
 * JPA entity for an organization, also exposed through the Org interface; OrgRepo runs all its
 * queries against this type.
 */
package com.melnelor.dcc.security.account.entity;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.account.Org;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 机构
 */
@Entity
public class OrgEntity extends GUIDBaseEntity implements Org {

	private static final long serialVersionUID = -3577312826519440216L;

	private String fullName;

	private String shortName;

	private String orgCode;

	private Integer orgType;

	private String py;

	private String remark;

	private String responsibility;

	private Integer sortNo;

	/**
	 * Both parentGuid and parentId are stored and must agree: OrgRepo finds direct children by
	 * parentId but counts them and finds the parent by parentGuid.
	 */
	private String parentGuid;

	private Integer parentId;

	/**
	 * OrgRepo.getDirectChildren(Integer) leaves out rows whose state is 3; the other queries do
	 * not filter on state.
	 */
	private Integer state;

	/**
	 * Each org's code begins with its parent's code, and OrgRepo finds subtrees with a prefix
	 * match plus a length limit; a child's code is one step longer than its parent's.
	 */
	private String treeCode;

	private Date createDate;

	@Column
	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	@Column
	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	@Column
	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	@Column
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	@Column
	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	@Column
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Column
	public String getResponsibility() {
		return responsibility;
	}

	public void setResponsibility(String responsibility) {
		this.responsibility = responsibility;
	}

	@Column
	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	@Column
	public String getParentGuid() {
		return parentGuid;
	}

	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
	}

	@Column
	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	@Column
	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	@Column
	public String getTreeCode() {
		return treeCode;
	}

	public void setTreeCode(String treeCode) {
		this.treeCode = treeCode;
	}

	@Column
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
