/*
 * JPA entity holding the settings of one sync application: its name, pinyin initials, type, sort
 * order, remark, auto-sync flag with schedule and last sync time, LDAP connection details,
 * database connection details, and the field names used to read service data. Column constraints
 * are declared on the getters, while the Swagger annotations on the fields describe the model for
 * the API. Three fields start with defaults (access type 1, sort number 999, auto-sync on), so a
 * new instance carries those values until a setter replaces them.
 */
package com.melnelor.dcc.security.ldapSync.impl.jpa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@io.swagger.annotations.ApiModel
@Entity
@Table
public class SyncAppEntity extends com.melnelor.bdf.framework.core.entity.GUIDBaseEntity
        implements com.melnelor.dcc.security.ldapSync.api.SyncApp {

    /**
     * Version id for Java serialization; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = -2317074287384688409L;
    /**
     * Per its description, 1 means calling a service, 2 means reading the database directly and 3
     * means service notification; new instances default to 1.
     */
    @io.swagger.annotations.ApiModelProperty(value = "同步数据访问类型，1.服务方式;2.直接访问db方式;3.服务通知方式。", required = true)
    protected Integer syncDataAccessType = 1;

    /**
     * Per its description, when this is unset, delete and update requests send the match fields as
     * parameters instead of a record id.
     */
    @io.swagger.annotations.ApiModelProperty(value = "服务数据记录中唯一标识属性名称，如果未设置，将使用匹配字段作为参数方式请求删除或修改")
    protected String serviceDataIdFieldName;
    protected Integer dataProviderType;
    /**
     * Name of the field in a service result that holds the actual data records.
     */
    @io.swagger.annotations.ApiModelProperty(value = "结果数据字段名")
    protected String actualDataFieldNameInResult;

    protected String name;
    protected String pinyinInitials;
    protected Integer type;
    /**
     * New entries default to 999.
     */
    protected Integer sortNo = 999;
    protected String remark;
    /**
     * Automatic sync is on by default for new entries.
     */
    protected Boolean isAuto = true;
    protected String autoSyncSchedule;
    protected java.util.Date lastSyncTime;
    protected String ldapServer;
    /**
     * Port is kept as text, up to 10 characters.
     */
    protected String ldapPort;
    protected String ldapBindUser;
    protected String ldapBindPassword;
    protected String dbDriver;
    protected String dbUrl;
    protected String dbUser;
    protected String dbPassword;

    /**
     * Required column, at most 40 characters.
     */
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
    public void setPinyinInitials(String pinyinInitials) {
        this.pinyinInitials = pinyinInitials;
    }

    @Override
    @Column
    public Integer getType() {
        return type;
    }

    @Override
    public void setType(Integer type) {
        this.type = type;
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
    public Boolean getIsAuto() {
        return isAuto;
    }

    @Override
    public void setIsAuto(Boolean isAuto) {
        this.isAuto = isAuto;
    }

    /**
     * Stored as text up to 100 characters.
     */
    @Override
    @Column(length = 100)
    public String getAutoSyncSchedule() {
        return autoSyncSchedule;
    }

    @Override
    public void setAutoSyncSchedule(String autoSyncSchedule) {
        this.autoSyncSchedule = autoSyncSchedule;
    }

    @Override
    @Column
    public java.util.Date getLastSyncTime() {
        return lastSyncTime;
    }

    @Override
    public void setLastSyncTime(java.util.Date lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    @Override
    @Column(length = 200)
    public String getLdapServer() {
        return ldapServer;
    }

    @Override
    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    @Override
    @Column(length = 10)
    public String getLdapPort() {
        return ldapPort;
    }

    @Override
    public void setLdapPort(String ldapPort) {
        this.ldapPort = ldapPort;
    }

    @Override
    @Column(length = 40)
    public String getLdapBindUser() {
        return ldapBindUser;
    }

    @Override
    public void setLdapBindUser(String ldapBindUser) {
        this.ldapBindUser = ldapBindUser;
    }

    @Override
    @Column(length = 40)
    public String getLdapBindPassword() {
        return ldapBindPassword;
    }

    @Override
    public void setLdapBindPassword(String ldapBindPassword) {
        this.ldapBindPassword = ldapBindPassword;
    }

    /**
     * Driver class name and URL for the direct database access mode, each length-limited by its
     * column.
     */
    @Override
    @Column(length = 100)
    public String getDbDriver() {
        return dbDriver;
    }

    @Override
    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }

    @Override
    @Column(length = 200)
    public String getDbUrl() {
        return dbUrl;
    }

    @Override
    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    @Override
    @Column(length = 40)
    public String getDbUser() {
        return dbUser;
    }

    @Override
    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }

    @Override
    @Column(length = 40)
    public String getDbPassword() {
        return dbPassword;
    }

    @Override
    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    /**
     * The JPA length attribute applies only to string columns, so it does not constrain this
     * Integer.
     */
    @Override
    @Column(length = 1)
    public Integer getSyncDataAccessType() {
        return syncDataAccessType;
    }

    @Override
    public void setSyncDataAccessType(Integer syncDataAccessType) {
        this.syncDataAccessType = syncDataAccessType;
    }

    /**
     * Limited to 20 characters, as is the result field name below.
     */
    @Override
    @Column(length = 20)
    public String getServiceDataIdFieldName() {
        return serviceDataIdFieldName;
    }

    @Override
    public void setServiceDataIdFieldName(String serviceDataIdFieldName) {
        this.serviceDataIdFieldName = serviceDataIdFieldName;
    }

    @Override
    @Column(length = 20)
    public String getActualDataFieldNameInResult() {
        return actualDataFieldNameInResult;
    }

    @Override
    public void setActualDataFieldNameInResult(String actualDataFieldNameInResult) {
        this.actualDataFieldNameInResult = actualDataFieldNameInResult;
    }

    
    
   
    
}
