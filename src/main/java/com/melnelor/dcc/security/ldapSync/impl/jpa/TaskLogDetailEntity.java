/*
 * Stores one step of an LDAP or database synchronization task as a persisted row. The full
 * constructor stamps the current time and stores the app, task and log GUIDs that link the row to
 * its task and log. It also turns the numeric type and status codes into display labels. The
 * setters for the old data, new data and result columns clip their text to the 1024-character
 * column length.
 */
package com.melnelor.dcc.security.ldapSync.impl.jpa;

import com.melnelor.bdf.common.status.Status;
import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.bdf.util.base.DateUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table
public class TaskLogDetailEntity extends GUIDBaseEntity {
	private static final long serialVersionUID = 4209345452973097899L;
	/**
	 * Type codes: the tens digit gives the side (1 for LDAP, 2 for database) and the units digit
	 * gives the operation, so 12 and 22 are both add steps.
	 */
	public static final int TYPE_LDAP_CHECK = 10;
	public static final int TYPE_LDAP_READ = 11;
	public static final int TYPE_LDAP_ADD = 12;
	public static final int TYPE_LDAP_DELETE = 13;
	public static final int TYPE_LDAP_MODIFY = 14;
	public static final int TYPE_DB_CHECK = 20;
	public static final int TYPE_DB_READ = 21;
	public static final int TYPE_DB_ADD = 22;
	public static final int TYPE_DB_DELETE = 23;
	public static final int TYPE_DB_MODIFY = 24;
	/**
	 * Maps each type code to the label the constructor copies into typeName; a code missing from
	 * the map gives a null label. The map is public and mutable, so entries changed elsewhere
	 * affect labels for rows built afterwards.
	 */
	public static Map<Integer, String> typeNames = new HashMap<Integer, String>();
	static {
		typeNames.put(TYPE_LDAP_CHECK, "ldap检查");
		typeNames.put(TYPE_LDAP_READ, "ldap读取");
		typeNames.put(TYPE_LDAP_ADD, "ldap添加");
		typeNames.put(TYPE_LDAP_DELETE, "ldap删除");
		typeNames.put(TYPE_LDAP_MODIFY, "ldap修改");
		typeNames.put(TYPE_DB_CHECK, "db检查");
		typeNames.put(TYPE_DB_READ, "db读取");
		typeNames.put(TYPE_DB_ADD, "db添加");
		typeNames.put(TYPE_DB_DELETE, "db删除");
		typeNames.put(TYPE_DB_MODIFY, "db修改");
	}

	protected Timestamp time;

	protected String appGuid;

	protected String taskGuid;

	protected String logGuid;

	protected Integer type;

	protected String typeName;

	protected Integer status;

	protected String statusName;

	protected String oldData;

	protected String newData;

	protected String result;

	public TaskLogDetailEntity() {
	}

	public TaskLogDetailEntity(String appGuid, String taskGuid, String logGuid, Integer type, Integer status,
			String oldData, String newData, String result) {
		// The time is taken when the object is built.
		this.setTime(DateUtil.nowTimestamp());
		this.setAppGuid(appGuid);
		this.setTaskGuid(taskGuid);
		this.setLogGuid(logGuid);
		this.setType(type);
		// The label is looked up only once, here; a later setType call leaves typeName unchanged.
		this.setTypeName(typeNames.get(type));
		this.setStatus(status);
		// Like typeName, statusName is set only at construction, so a later setStatus call does
		// not refresh it.
		this.setStatusName(Status.getName(status));
		this.setOldData(oldData);
		this.setNewData(newData);
		this.setResult(result);
	}

	@Column
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Column(length = 1024)
	public String getNewData() {
		return newData;
	}

	/**
	 * A null argument leaves the current value as it was instead of clearing it. Text of 1024
	 * characters or more is cut to its first 1024; for example, a 1500-character string keeps
	 * characters 0 to 1023.
	 */
	public void setNewData(String newData) {
		if (newData != null) {
			this.newData = (newData.length() < 1024) ? newData : newData.substring(0, 1024);
		}
	}

	@Column(length = 1024)
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		// Same rule as setNewData: null is ignored and text is capped at 1024 characters to fit
		// the column.
		if (result != null) {
			this.result = (result.length() < 1024) ? result : result.substring(0, 1024);
		}
	}

	@Column(length = 38)
	public String getLogGuid() {
		return logGuid;
	}

	public void setLogGuid(String logGuid) {
		this.logGuid = logGuid;
	}

	@Column(length = 1024)
	public String getOldData() {
		return oldData;
	}

	public void setOldData(String oldData) {
		// Same rule as setNewData: null is ignored and text is capped at 1024 characters to fit
		// the column.
		if (oldData != null) {
			this.oldData = oldData.length() < 1024 ? oldData : oldData.substring(0, 1024);
		}
	}

	@Column(length = 38)
	public String getAppGuid() {
		return appGuid;
	}

	public void setAppGuid(String applicationGuid) {
		this.appGuid = applicationGuid;
	}

	@Column(length = 38)
	public String getTaskGuid() {
		return taskGuid;
	}

	public void setTaskGuid(String taskGuid) {
		this.taskGuid = taskGuid;
	}

	@Column(length = 40)
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Column
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	@Column(length = 40)
	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	@Column()
	public Timestamp getTime() {
		return time;
	}

	public void setTime(Timestamp time) {
		this.time = time;
	}
}
