/*
 * Persists one synchronisation task as a JPA entity and exposes it through the Task interface with
 * plain getter and setter pairs. Each setting is a single scalar: integers for type, direction and
 * conflict strategy, and strings for the database table, LDAP classes, DNs and attributes, field
 * maps, filters and service URLs, none of which are parsed or checked here. Column lengths and
 * nullability are declared on the getters, not on the fields. copyProperties overwrites every
 * declared setting from another Task and returns this entity, leaving the identifier inherited
 * from GUIDBaseEntity untouched.
 */
package com.melnelor.dcc.security.ldapSync.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.ldapSync.api.Task;

import io.swagger.annotations.ApiModelProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table
public class TaskEntity extends GUIDBaseEntity implements Task {

	/**
	 * Keep this value fixed so previously serialized instances stay compatible with the class.
	 */
	private static final long serialVersionUID = -3097439303652920228L;

	protected String name;

	protected String pinyinInitials;

	protected String remark;

	/**
	 * New instances start at 999 rather than null, but copyProperties replaces this with whatever
	 * the source returns, null included.
	 */
	protected Integer sortNo = 999;

	/**
	 * A task is enabled by default; as with sortNo, a null from a copied Task clears this default.
	 */
	protected Boolean isEnabled = true;

	protected String appGuid;

	protected Integer syncType;

	protected Integer syncDirection;

	protected Integer syncConflitStrategy;

	protected String dbTable;

	protected String ldapEntityContainerDn;

	protected String ldapEntityClass;

	protected String ldapEntityRdnAttr;

	protected String entityMatchFieldsMap;

	protected String syncFieldMaps;

	protected String ldapSpecialAttrs;

	protected String dbSpecialColumns;

	protected String ldapEntityMemberAttr;

	protected String ldapMemberClass;

	protected String ldapMemberContainerDn;

	protected String ldapMemberRdnAttr;

	protected String memberMatchFieldsMap;

	/**
	 * Unlike the other fields this one and the next are package-private, so subclasses outside
	 * this package can reach them only through the accessors.
	 */
	String syncFilterConditions;

	String appGenerateTreeFieldMap;

	@ApiModelProperty(value = "服务方式,用于同步的url，标准的rest接口方式,新增使用POST，删除是用Delete，修改使用PUT。请求方式是application/json"
			+ "删除、修改请求url会在该值后面添加/${serviceDataIdFieldName},获取所有Entity的使用该链接，。")

	protected String syncRestServiceUrl;

	/**
	 * Swagger metadata only; it documents the API model and has no effect on the persisted column.
	 */
	@ApiModelProperty(value = "数据通知服务调用地址。")
	protected String dataNotifyUrl;

	@Override
	@Column(nullable = false, length = 40)
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	@Column(length = 40)
	public String getPinyinInitials() {
		return pinyinInitials;
	}

	@Override
	public void setPinyinInitials(String str) {
		this.pinyinInitials = str;
	}

	@Override
	@Column(length = 255)
	public String getRemark() {
		return remark;
	}

	@Override
	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	@Column
	public Integer getSortNo() {
		return sortNo;
	}

	@Override
	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	@Override
	@Column
	public Integer getSyncDirection() {
		return syncDirection;
	}

	@Override
	public void setSyncDirection(Integer syncDirection) {
		this.syncDirection = syncDirection;
	}

	@Override
	@Column(length = 200)
	public String getEntityMatchFieldsMap() {
		return entityMatchFieldsMap;
	}

	@Override
	public void setEntityMatchFieldsMap(String entityMatchFieldsMap) {
		this.entityMatchFieldsMap = entityMatchFieldsMap;
	}

	@Override
	@Column(length = 200)
	public String getSyncFieldMaps() {
		return syncFieldMaps;
	}

	@Override
	public void setSyncFieldMaps(String syncFieldMaps) {
		this.syncFieldMaps = syncFieldMaps;
	}

	@Override
	@Column(length = 38)
	public String getAppGuid() {
		return appGuid;
	}

	@Override
	public void setAppGuid(String appGuid) {
		this.appGuid = appGuid;
	}

	@Override
	@Column
	public Boolean getIsEnabled() {
		return isEnabled;
	}

	@Override
	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	@Override
	@Column(length = 40)
	public String getDbTable() {
		return dbTable;
	}

	@Override
	public void setDbTable(String dbTable) {
		this.dbTable = dbTable;
	}

	@Override
	@Column(length = 200)
	public String getLdapEntityContainerDn() {
		return ldapEntityContainerDn;
	}

	@Override
	public void setLdapEntityContainerDn(String ldapEntityContainerDn) {
		this.ldapEntityContainerDn = ldapEntityContainerDn;
	}

	@Override
	@Column(length = 40)
	public String getLdapEntityClass() {
		return ldapEntityClass;
	}

	@Override
	public void setLdapEntityClass(String ldapEntityClass) {
		this.ldapEntityClass = ldapEntityClass;
	}

	@Override
	@Column(length = 40)
	public String getLdapEntityRdnAttr() {
		return ldapEntityRdnAttr;
	}

	@Override
	public void setLdapEntityRdnAttr(String ldapEntityRdnAttr) {
		this.ldapEntityRdnAttr = ldapEntityRdnAttr;
	}

	@Override
	@Column(length = 200)
	public String getLdapSpecialAttrs() {
		return ldapSpecialAttrs;
	}

	@Override
	public void setLdapSpecialAttrs(String ldapSpecialAttrs) {
		this.ldapSpecialAttrs = ldapSpecialAttrs;
	}

	@Override
	@Column(length = 200)
	public String getDbSpecialColumns() {
		return dbSpecialColumns;
	}

	@Override
	public void setDbSpecialColumns(String dbSpecialColumns) {
		this.dbSpecialColumns = dbSpecialColumns;
	}

	@Override
	@Column
	public Integer getSyncConflitStrategy() {
		return syncConflitStrategy;
	}

	@Override
	public void setSyncConflitStrategy(Integer syncConflitStrategy) {
		this.syncConflitStrategy = syncConflitStrategy;
	}

	@Override
	@Column
	public Integer getSyncType() {
		return syncType;
	}

	@Override
	public void setSyncType(Integer type) {
		this.syncType = type;
	}

	@Override
	@Column(length = 40)
	public String getLdapEntityMemberAttr() {
		return ldapEntityMemberAttr;
	}

	@Override
	public void setLdapEntityMemberAttr(String ldapEntityMemberAttr) {
		this.ldapEntityMemberAttr = ldapEntityMemberAttr;
	}

	@Override
	@Column(length = 200)
	public String getLdapMemberContainerDn() {
		return ldapMemberContainerDn;
	}

	@Override
	public void setLdapMemberContainerDn(String ldapMemberContainerDn) {
		this.ldapMemberContainerDn = ldapMemberContainerDn;
	}

	@Override
	@Column(length = 40)
	public String getLdapMemberRdnAttr() {
		return ldapMemberRdnAttr;
	}

	@Override
	public void setLdapMemberRdnAttr(String ldapMemberRdnAttr) {
		this.ldapMemberRdnAttr = ldapMemberRdnAttr;
	}

	@Override
	@Column(length = 200)
	public String getMemberMatchFieldsMap() {
		return memberMatchFieldsMap;
	}

	@Override
	public void setMemberMatchFieldsMap(String memberMatchFieldsMap) {
		this.memberMatchFieldsMap = memberMatchFieldsMap;
	}

	@Override
	@Column(length = 40)
	public String getLdapMemberClass() {
		return ldapMemberClass;
	}

	@Override
	public void setLdapMemberClass(String ldapMemberClass) {
		this.ldapMemberClass = ldapMemberClass;
	}

	@Override
	@Column(length = 100)
	public String getSyncRestServiceUrl() {
		return syncRestServiceUrl;
	}

	@Override
	@Column(length = 100)
	public String getDataNotifyUrl() {
		return dataNotifyUrl;
	}

	@Override
	@Column(length = 100)
	public String getSyncFilterConditions() {
		return syncFilterConditions;
	}

	@Override
	public void setSyncFilterConditions(String syncFilterConditions) {
		this.syncFilterConditions = syncFilterConditions;
	}

	@Override
	@Column(length = 32)
	public String getAppGenerateTreeFieldMap() {
		return appGenerateTreeFieldMap;
	}

	@Override
	public void setAppGenerateTreeFieldMap(String appGenerateTreeFieldMap) {
		this.appGenerateTreeFieldMap = appGenerateTreeFieldMap;
	}

	/**
	 * The two URL setters sit apart from their getters but pair with them like the rest; setters
	 * carry no mapping annotations.
	 */
	@Override
	public void setDataNotifyUrl(String dataNotifyUrl) {
		this.dataNotifyUrl = dataNotifyUrl;
	}

	@Override
	public void setSyncRestServiceUrl(String syncRestServiceUrl) {
		this.syncRestServiceUrl = syncRestServiceUrl;
	}

	/**
	 * Copies all 26 declared settings from task through this entity's setters, so any overriding
	 * setter in a subclass also runs. A null task throws NullPointerException on the first call,
	 * and null values in task overwrite existing values here. Returning this lets a caller write,
	 * for example, entity.copyProperties(incoming) inline before saving.
	 */
	public TaskEntity copyProperties(Task task) {
		this.setAppGuid(task.getAppGuid());
		this.setName(task.getName());
		this.setPinyinInitials(task.getPinyinInitials());
		// If task returns null here, the default of true is lost rather than kept.
		this.setIsEnabled(task.getIsEnabled());
		// Likewise a null sort number replaces the default of 999.
		this.setSortNo(task.getSortNo());
		this.setSyncType(task.getSyncType());
		this.setSyncDirection(task.getSyncDirection());
		this.setRemark(task.getRemark());
		this.setSyncConflitStrategy(task.getSyncConflitStrategy());
		this.setDbTable(task.getDbTable());
		this.setLdapEntityContainerDn(task.getLdapEntityContainerDn());
		this.setLdapEntityClass(task.getLdapEntityClass());
		this.setLdapEntityRdnAttr(task.getLdapEntityRdnAttr());
		this.setSyncFieldMaps(task.getSyncFieldMaps());
		this.setEntityMatchFieldsMap(task.getEntityMatchFieldsMap());
		this.setLdapSpecialAttrs(task.getLdapSpecialAttrs());
		this.setDbSpecialColumns(task.getDbSpecialColumns());
		this.setLdapEntityMemberAttr(task.getLdapEntityMemberAttr());
		this.setLdapMemberClass(task.getLdapMemberClass());
		this.setLdapMemberContainerDn(task.getLdapMemberContainerDn());
		this.setLdapMemberRdnAttr(task.getLdapMemberRdnAttr());
		this.setMemberMatchFieldsMap(task.getMemberMatchFieldsMap());
		// The two URLs are copied like any other string, with no check of their format or length
		// before the 100-character columns.
		this.setSyncRestServiceUrl(task.getSyncRestServiceUrl());
		this.setDataNotifyUrl(task.getDataNotifyUrl());
		this.setSyncFilterConditions(task.getSyncFilterConditions());
		this.setAppGenerateTreeFieldMap(task.getAppGenerateTreeFieldMap());
		// The same instance comes back, not a new copy, so the caller's reference and the result
		// are one object.
		return this;
	}
}
