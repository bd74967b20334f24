/*
 * JPA entity for one access-control entry. It records a subject (GUID and type), a managing realm
 * GUID, a resource (type and GUID), a permission type, an operation-masks value, an agent GUID
 * with start and end dates, and a priority. AceRepo reads these rows by subject and resource, and
 * deletes them by subject. The class only stores values, so any defaults or checks must come from
 * the code that fills it.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.authorization.Ace;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table
public class AceEntity extends GUIDBaseEntity implements Ace {

	private static final long serialVersionUID = -7768881068930289569L;

	/**
	 * AceRepo matches this against lists of subject GUIDs and deletes every entry for a single
	 * GUID.
	 */
	private String subjectGuid;

	private Integer subjectType;

	private String manageRealmGuid;

	private Integer resourceType;

	private String resourceGuid;

	private Integer permissionType;

	/**
	 * A boxed Long, so an unset mask stays null rather than 0, and code that combines masks has to
	 * handle null.
	 */
	private Long operationMasks;

	private String agentGuid;

	private Date agentStartTime;

	private Date agentEndTime;

	/**
	 * A boxed Integer, so an entry saved without a priority holds null rather than 0.
	 */
	private Integer priority;

    public String getSubjectGuid() {
		return subjectGuid;
	}
	@Override
    public void setSubjectGuid(String subjectGuid) {
		this.subjectGuid = subjectGuid;
	}
    public Integer getSubjectType() {
		return subjectType;
	}
	@Override
    public void setSubjectType(Integer subjectType) {
		this.subjectType = subjectType;
	}
	public String getManageRealmGuid() {
		return manageRealmGuid;
	}
	@Override
	public void setManageRealmGuid(String manageRealmGuid) {
		this.manageRealmGuid = manageRealmGuid;
	}
	@Override
    public Integer getResourceType() {
		return resourceType;
	}
	@Override
    public void setResourceType(Integer resourceType) {
		this.resourceType = resourceType;
	}
	@Override
    public String getResourceGuid() {
		return resourceGuid;
	}
	@Override
    public void setResourceGuid(String resourceGuid) {
		this.resourceGuid = resourceGuid;
	}
    public Integer getPermissionType() {
		return permissionType;
	}
	@Override
    public void setPermissionType(Integer permissionType) {
		this.permissionType = permissionType;
	}
	@Override
    public Long getOperationMasks() {
		return operationMasks;
	}
	@Override
    public void setOperationMasks(Long operationMasks) {
		this.operationMasks = operationMasks;
	}
	public String getAgentGuid() {
		return agentGuid;
	}
	public void setAgentGuid(String agentGuid) {
		this.agentGuid = agentGuid;
	}
	public Date getAgentStartTime() {
		return agentStartTime;
	}
	public void setAgentStartTime(Date agentStartTime) {
		this.agentStartTime = agentStartTime;
	}
	public Date getAgentEndTime() {
		return agentEndTime;
	}
	public void setAgentEndTime(Date agentEndTime) {
		this.agentEndTime = agentEndTime;
	}
	
	public Integer getPriority() {
		return priority;
	}
	
	public void setPriority(Integer priority) {
		this.priority = priority;
	}
}
