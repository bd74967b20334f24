/*
 * Describes one application that is synchronised with ldap. It holds the app's own ldap connection
 * settings and a database connection for reading its data. A numeric sync data access type chooses
 * how the data is reached, and two field names locate records inside a service result. isAuto,
 * autoSyncSchedule and lastSyncTime cover automatic runs.
 */
package com.melnelor.dcc.security.ldapSync.api;

import java.util.Date;

/**
 * 同步应用：ldap连接、应用数据的访问方式（数据库、Rest服务、服务通知）
 */
public interface SyncApp {
    Integer getId();

    void setId(Integer id);

    String getGuid();

    void setGuid(String guid);

    String getName();

    void setName(String name);

    String getPinyinInitials();

    void setPinyinInitials(String pinyinInitials);

    Integer getType();

    void setType(Integer type);

    Integer getSortNo();

    void setSortNo(Integer sortNo);

    String getRemark();

    void setRemark(String remark);

    Boolean getIsAuto();

    void setIsAuto(Boolean isAuto);

    String getAutoSyncSchedule();

    void setAutoSyncSchedule(String autoSyncSchedule);

    Date getLastSyncTime();

    void setLastSyncTime(Date lastSyncTime);

    String getLdapServer();

    void setLdapServer(String ldapServer);

    /**
     * Held as a String, unlike LdapConfig.getPort, so it must be parsed to a number before a
     * connection can be opened with it.
     */
    String getLdapPort();

    void setLdapPort(String ldapPort);

    String getLdapBindUser();

    void setLdapBindUser(String ldapBindUser);

    String getLdapBindPassword();

    void setLdapBindPassword(String ldapBindPassword);

    String getDbDriver();

    void setDbDriver(String dbDriver);

    String getDbUrl();

    void setDbUrl(String dbUrl);

    String getDbUser();

    void setDbUser(String dbUser);

    String getDbPassword();

    void setDbPassword(String dbPassword);

    /**
     * Integer code choosing how the app's data is reached; this interface does not list its
     * values.
     */
    Integer getSyncDataAccessType();

    void setSyncDataAccessType(Integer syncDataAccessType);

    /**
     * The key field and the wrapper field are both names, so a service result can be read without
     * hard-coding its layout.
     */
    String getServiceDataIdFieldName();

    void setServiceDataIdFieldName(String serviceDataIdFieldName);

    String getActualDataFieldNameInResult();

    void setActualDataFieldNameInResult(String actualDataFieldNameInResult);
}
