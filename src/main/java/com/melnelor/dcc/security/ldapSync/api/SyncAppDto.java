/*
 * Holds the configuration of one sync application as a plain mutable bean. It covers the
 * application's identity and ordering, whether and when it syncs automatically, its LDAP and
 * database connection settings, and how synced records are read and written. No setter validates,
 * so any value, null included, is stored as given. copyProperties fills an instance from any
 * SyncApp and returns the same object, so it can be chained after construction.
 */
package com.melnelor.dcc.security.ldapSync.api;

import com.melnelor.bdf.base.common.vo.BaseVo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * Since it implements SyncApp itself, one instance can be passed as the source to another
 * instance's copyProperties.
 */
@ApiModel
public class SyncAppDto extends BaseVo<SyncApp> implements SyncApp {
    /**
     * Each listed property is overwritten with the source's value, nulls included, and the method
     * returns this rather than a copy. A null argument throws NullPointerException at the first
     * getter. pinyinInitials is not among the copied properties, so it keeps the value this object
     * already had.
     */
    public SyncAppDto copyProperties(SyncApp t) {
        this.setId(t.getId());
        this.setGuid(t.getGuid());
        this.setName(t.getName());
        this.setType(t.getType());
        this.setIsAuto(t.getIsAuto());
        this.setRemark(t.getRemark());
        this.setSortNo(t.getSortNo());
        this.setAutoSyncSchedule(t.getAutoSyncSchedule());
        this.setLastSyncTime(t.getLastSyncTime());
        this.setLdapServer(t.getLdapServer());
        this.setLdapPort(t.getLdapPort());
        this.setLdapBindUser(t.getLdapBindUser());
        this.setLdapBindPassword(t.getLdapBindPassword());
        this.setDbDriver(t.getDbDriver());
        this.setDbUrl(t.getDbUrl());
        this.setDbUser(t.getDbUser());
        this.setDbPassword(t.getDbPassword());
        // Copying replaces the field's default of 1, so a source returning null leaves null here
        // rather than 1.
        this.setSyncDataAccessType(t.getSyncDataAccessType());
        this.setServiceDataIdFieldName(t.getServiceDataIdFieldName());
        this.setActualDataFieldNameInResult(t.getActualDataFieldNameInResult());
        return this;
    }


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


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getPinyinInitials() {
        return pinyinInitials;
    }

    public void setPinyinInitials(String pinyinInitials) {
        this.pinyinInitials = pinyinInitials;
    }


    public Integer getType() {
        return type;
    }


    public void setType(Integer type) {
        this.type = type;
    }


    public String getRemark() {
        return remark;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }


    public Integer getSortNo() {
        return sortNo;
    }


    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }


    public String getAutoSyncSchedule() {
        return autoSyncSchedule;
    }

    public void setAutoSyncSchedule(String autoSyncSchedule) {
        this.autoSyncSchedule = autoSyncSchedule;
    }


    public Date getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Date lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }


    public Boolean getIsAuto() {
        return isAuto;
    }

    /**
     * The parameter is named auto, so the assignment to isAuto needs no this. qualifier.
     */
    public void setIsAuto(Boolean auto) {
        isAuto = auto;
    }

    public String getLdapServer() {
        return ldapServer;
    }

    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }


    /**
     * The port is held as a String, so no numeric or range check applies when it is set.
     */
    public String getLdapPort() {
        return ldapPort;
    }

    public void setLdapPort(String ldapPort) {
        this.ldapPort = ldapPort;
    }


    public String getLdapBindUser() {
        return ldapBindUser;
    }

    public void setLdapBindUser(String ldapBindUser) {
        this.ldapBindUser = ldapBindUser;
    }


    public String getLdapBindPassword() {
        return ldapBindPassword;
    }

    public void setLdapBindPassword(String ldapBindPassword) {
        this.ldapBindPassword = ldapBindPassword;
    }


    public String getDbDriver() {
        return dbDriver;
    }

    public void setDbDriver(String dbDriver) {
        this.dbDriver = dbDriver;
    }


    public String getDbUrl() {
        return dbUrl;
    }

    public void setDbUrl(String dbUrl) {
        this.dbUrl = dbUrl;
    }


    public String getDbUser() {
        return dbUser;
    }

    public void setDbUser(String dbUser) {
        this.dbUser = dbUser;
    }


    public String getDbPassword() {
        return dbPassword;
    }

    public void setDbPassword(String dbPassword) {
        this.dbPassword = dbPassword;
    }

    /**
     * Defaults to 1, the REST-service mode according to the annotation, until a setter or
     * copyProperties replaces it. A value of 2 selects changing the database directly.
     */
    @ApiModelProperty(value = "同步数据访问类型，1使用Rest服务、2直接更改数据库",required = true)
    protected Integer syncDataAccessType = 1;
    /**
     * According to the annotation, when this is unset the matching fields are sent as request
     * parameters to locate the record to delete or update.
     */
    @ApiModelProperty(value = "服务数据记录中唯一标识属性名称，如果未设置，" +
            "将使用匹配字段作为Param参数方式请求删除或修改记录")
    protected String serviceDataIdFieldName;

    /**
     * Leave this empty when the REST response is itself the data object. Otherwise it names the
     * response field that holds the data.
     */
    @ApiModelProperty(value = "结果数据字段名,在rest接口返回数据中，如果请求返回结果就是数据对象本身，则这个值设置为空")
    protected String actualDataFieldNameInResult;
    public Integer id;
    protected String guid;
    public String name;
    public String pinyinInitials;
    public Integer type;
    public Integer sortNo;
    public Boolean isAuto;
    public String remark;
    public String autoSyncSchedule;
    /**
     * The Date reference is kept as given, and getLastSyncTime returns that same object, so
     * mutating it changes this bean's value.
     */
    public Date lastSyncTime;
    protected String ldapServer;
    protected String ldapPort;
    protected String ldapBindUser;
    protected String ldapBindPassword;
    protected String dbDriver;
    protected String dbUrl;
    protected String dbUser;
    protected String dbPassword;
    @Override
    public Integer getSyncDataAccessType() {
        return syncDataAccessType;
    }

    @Override
    public void setSyncDataAccessType(Integer syncDataAccessType) {
        this.syncDataAccessType = syncDataAccessType;
    }

    @Override
    public String getServiceDataIdFieldName() {
        return serviceDataIdFieldName;
    }

    @Override
    public void setServiceDataIdFieldName(String serviceDataIdFieldName) {
        this.serviceDataIdFieldName = serviceDataIdFieldName;
    }

    @Override
    public String getActualDataFieldNameInResult() {
        return actualDataFieldNameInResult;
    }

    @Override
    public void setActualDataFieldNameInResult(String actualDataFieldNameInResult) {
        this.actualDataFieldNameInResult = actualDataFieldNameInResult;
    }
}
