/*
 * Persists one run record of a synchronization task. Each record holds the owning app and task,
 * start and end timestamps, an elapsed time, a numeric status with its display name, and
 * per-operation counters for the LDAP side and the database side. Mapping annotations sit on the
 * getters, so JPA reads and writes state through the getter and setter pairs. Every counter starts
 * at 0, so a new log persists zeros for any operation the run never touched. Per-item detail
 * records are collected in an in-memory list that is not mapped to this row, and addDetail stamps
 * each new detail with this log's app guid, task guid and own guid.
 */
package com.melnelor.dcc.security.ldapSync.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table
public class TaskLogEntity extends GUIDBaseEntity {

    private static final long serialVersionUID = 1103122572170446852L;
    /**
     * Mapped to APP_ID with length 38, and passed into every detail built by the five-argument
     * addDetail.
     */
    protected String appGuid;
    protected String appName;
    /**
     * Mapped to TASK_ID with length 38, and likewise passed into each detail built by the
     * five-argument addDetail.
     */
    protected String taskGuid;
    protected String taskName;
    protected Timestamp startTime;
    protected Timestamp endTime;
    /**
     * Stored on its own; nothing here derives it from startTime and endTime, so the caller must
     * keep the three consistent.
     */
    protected Long elapsedTime;
    /**
     * Stored alongside statusName; nothing here keeps the number and the name in step.
     */
    protected Integer status;
    protected String statusName;


    /**
     * Counters are boxed Integers set to 0 rather than null, so a caller can increment them on a
     * new log without a null check; a setter can still put null back.
     */
    protected Integer ldapCheckFailCount = 0;

    /**
     * For each operation the fields ending in TotalNum map to columns ending in _COUNT
     * (ldapAddTotalNum is LDAP_ADD_COUNT), so table queries must use the column names. For 5
     * attempted adds with 4 successes and 1 failure, a caller sets 5, 4 and 1; the entity does not
     * check that success plus fail equals the total.
     */
    protected Integer ldapAddTotalNum = 0;
    protected Integer ldapAddSuccessCount = 0;
    protected Integer ldapAddFailCount = 0;

    protected Integer ldapDeleteTotalNum = 0;
    protected Integer ldapDeleteSuccessCount = 0;
    protected Integer ldapDeleteFailCount = 0;

    protected Integer ldapModifyTotalNum = 0;
    protected Integer ldapModifySuccessCount = 0;
    protected Integer ldapModifyFailCount = 0;

    /**
     * The database-side counters mirror the LDAP ones field for field, with columns prefixed DB_
     * instead of LDAP_.
     */
    protected Integer dbCheckFailCount = 0;

    protected Integer dbAddTotalNum = 0;
    protected Integer dbAddSuccessCount = 0;
    protected Integer dbAddFailCount = 0;

    protected Integer dbDeleteTotalNum = 0;
    protected Integer dbDeleteSuccessCount = 0;
    protected Integer dbDeleteFailCount = 0;

    protected Integer dbModifyTotalNum = 0;
    protected Integer dbModifySuccessCount = 0;
    protected Integer dbModifyFailCount = 0;


    /**
     * Starts as an empty mutable list so addDetail works on a new log without setup.
     */
    protected List<TaskLogDetailEntity> details = new ArrayList<>();

    /**
     * Every mapping in this class is placed on a getter, so a new column should be annotated on
     * its getter in the same way.
     */
    @Column(name = "APP_ID", length = 38)
    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    @Column(name = "APP_NAME", length = 40)
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Column(name = "TASK_ID", length = 38)
    public String getTaskGuid() {
        return taskGuid;
    }

    public void setTaskGuid(String taskGuid) {
        this.taskGuid = taskGuid;
    }

    @Column(name = "TASK_NAME", length = 40)
    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    @Column(name = "START_TIME")
    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    @Column(name = "END_TIME")
    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    /**
     * No unit is fixed here; readers and writers of ELAPSED_TIME must agree on one.
     */
    @Column(name = "ELAPSED_TIME")
    public Long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(Long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    @Column(name = "STATUS")
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Column(name = "STATUS_NAME", length = 40)
    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    @Column(name = "LDAP_ADD_COUNT")
    public Integer getLdapAddTotalNum() {
        return ldapAddTotalNum;
    }

    public void setLdapAddTotalNum(Integer ldapAddTotalNum) {
        this.ldapAddTotalNum = ldapAddTotalNum;
    }

    @Column(name = "LDAP_ADD_SUCCESS_COUNT")
    public Integer getLdapAddSuccessCount() {
        return ldapAddSuccessCount;
    }

    public void setLdapAddSuccessCount(Integer ldapAddSuccessCount) {
        this.ldapAddSuccessCount = ldapAddSuccessCount;
    }

    @Column(name = "LDAP_ADD_FAIL_COUNT")
    public Integer getLdapAddFailCount() {
        return ldapAddFailCount;
    }

    public void setLdapAddFailCount(Integer ldapAddFailCount) {
        this.ldapAddFailCount = ldapAddFailCount;
    }

    @Column(name = "LDAP_DELETE_COUNT")
    public Integer getLdapDeleteTotalNum() {
        return ldapDeleteTotalNum;
    }

    public void setLdapDeleteTotalNum(Integer ldapDeleteTotalNum) {
        this.ldapDeleteTotalNum = ldapDeleteTotalNum;
    }

    @Column(name = "LDAP_DELETE_SUCCESS_COUNT")
    public Integer getLdapDeleteSuccessCount() {
        return ldapDeleteSuccessCount;
    }

    public void setLdapDeleteSuccessCount(Integer ldapDeleteSuccessCount) {
        this.ldapDeleteSuccessCount = ldapDeleteSuccessCount;
    }

    @Column(name = "LDAP_DELETE_FAIL_COUNT")
    public Integer getLdapDeleteFailCount() {
        return ldapDeleteFailCount;
    }

    public void setLdapDeleteFailCount(Integer ldapDeleteFailCount) {
        this.ldapDeleteFailCount = ldapDeleteFailCount;
    }

    @Column(name = "LDAP_MODIFY_COUNT")
    public Integer getLdapModifyTotalNum() {
        return ldapModifyTotalNum;
    }

    public void setLdapModifyTotalNum(Integer ldapModifyTotalNum) {
        this.ldapModifyTotalNum = ldapModifyTotalNum;
    }

    @Column(name = "LDAP_MODIFY_SUCCESS_COUNT")
    public Integer getLdapModifySuccessCount() {
        return ldapModifySuccessCount;
    }

    public void setLdapModifySuccessCount(Integer ldapModifySuccessCount) {
        this.ldapModifySuccessCount = ldapModifySuccessCount;
    }

    @Column(name = "LDAP_MODIFY_FAIL_COUNT")
    public Integer getLdapModifyFailCount() {
        return ldapModifyFailCount;
    }

    public void setLdapModifyFailCount(Integer ldapModifyFailCount) {
        this.ldapModifyFailCount = ldapModifyFailCount;
    }

    @Column(name = "DB_ADD_COUNT")
    public Integer getDbAddTotalNum() {
        return dbAddTotalNum;
    }

    public void setDbAddTotalNum(Integer dbAddTotalNum) {
        this.dbAddTotalNum = dbAddTotalNum;
    }

    @Column(name = "DB_ADD_SUCCESS_COUNT")
    public Integer getDbAddSuccessCount() {
        return dbAddSuccessCount;
    }

    public void setDbAddSuccessCount(Integer dbAddSuccessCount) {
        this.dbAddSuccessCount = dbAddSuccessCount;
    }

    @Column(name = "DB_ADD_FAIL_COUNT")
    public Integer getDbAddFailCount() {
        return dbAddFailCount;
    }

    public void setDbAddFailCount(Integer dbAddFailCount) {
        this.dbAddFailCount = dbAddFailCount;
    }

    @Column(name = "DB_DELETE_COUNT")
    public Integer getDbDeleteTotalNum() {
        return dbDeleteTotalNum;
    }

    public void setDbDeleteTotalNum(Integer dbDeleteTotalNum) {
        this.dbDeleteTotalNum = dbDeleteTotalNum;
    }

    @Column(name = "DB_DELETE_SUCCESS_COUNT")
    public Integer getDbDeleteSuccessCount() {
        return dbDeleteSuccessCount;
    }

    public void setDbDeleteSuccessCount(Integer dbDeleteSuccessCount) {
        this.dbDeleteSuccessCount = dbDeleteSuccessCount;
    }

    @Column(name = "DB_DELETE_FAIL_COUNT")
    public Integer getDbDeleteFailCount() {
        return dbDeleteFailCount;
    }

    public void setDbDeleteFailCount(Integer dbDeleteFailCount) {
        this.dbDeleteFailCount = dbDeleteFailCount;
    }

    @Column(name = "DB_MODIFY_COUNT")
    public Integer getDbModifyTotalNum() {
        return dbModifyTotalNum;
    }

    public void setDbModifyTotalNum(Integer dbModifyTotalNum) {
        this.dbModifyTotalNum = dbModifyTotalNum;
    }

    @Column(name = "DB_MODIFY_SUCCESS_COUNT")
    public Integer getDbModifySuccessCount() {
        return dbModifySuccessCount;
    }

    public void setDbModifySuccessCount(Integer dbModifySuccessCount) {
        this.dbModifySuccessCount = dbModifySuccessCount;
    }

    @Column(name = "DB_MODIFY_FAIL_COUNT")
    public Integer getDbModifyFailCount() {
        return dbModifyFailCount;
    }

    public void setDbModifyFailCount(Integer dbModifyFailCount) {
        this.dbModifyFailCount = dbModifyFailCount;
    }

    /**
     * Because this property is transient, JPA neither saves nor loads it. A log read back from the
     * database comes through the no-argument constructor, so its list is empty until details are
     * added again.
     */
    @Transient
    public List<TaskLogDetailEntity> getDetails() {
        return details;
    }

    /**
     * Replaces the list reference itself, so later addDetail calls write into the caller's list;
     * passing null makes both addDetail overloads throw NullPointerException.
     */
    public void setDetails(List<TaskLogDetailEntity> details) {
        this.details = details;
    }

    /**
     * Returns whatever the current list's add returns, which is true for the default ArrayList.
     */
    public boolean addDetail(TaskLogDetailEntity detail) {
        return details.add(detail);
    }

    /**
     * Reads getAppGuid(), getTaskGuid() and the inherited getGuid() at call time, so those values
     * must be set before details are added. Reassigning them afterwards does not change details
     * already created, because the detail received the old String references.
     */
    public boolean addDetail(Integer type, Integer status, String oldData, String newData, String result) {
        return details.add(new TaskLogDetailEntity(getAppGuid(), getTaskGuid(), getGuid(), type, status, oldData, newData, result));
    }

    /**
     * Stands apart from the add, delete and modify groups, with no total or success partner.
     */
    @Column(name = "LDAP_CHECK_FAIL_COUNT")
    public Integer getLdapCheckFailCount() {
        return ldapCheckFailCount;
    }

    public void setLdapCheckFailCount(Integer ldapCheckFailCount) {
        this.ldapCheckFailCount = ldapCheckFailCount;
    }

    /**
     * The database-side counterpart of ldapCheckFailCount, likewise with no total or success
     * partner.
     */
    @Column(name = "DB_CHECK_FAIL_COUNT")
    public Integer getDbCheckFailCount() {
        return dbCheckFailCount;
    }

    public void setDbCheckFailCount(Integer dbCheckFailCount) {
        this.dbCheckFailCount = dbCheckFailCount;
    }

}
