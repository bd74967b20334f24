/*
 * Describes one sync task of an app, mapping app data to ldap entries. Direction, conflict
 * strategy and sync type are Integer codes. The entity side names a container dn, object class and
 * rdn attribute, and a parallel set describes member entries. The data source is a db table, a
 * rest url or a notify url. Several mappings, such as entityMatchFieldsMap and syncFieldMaps, are
 * free Strings whose text format this interface does not define.
 */
package com.melnelor.dcc.security.ldapSync.api;

/**
 * 同步任务：应用数据与ldap条目之间的一种映射
 */
public interface Task {
    Integer getId();

    void setId(Integer id);

    String getGuid();

    void setGuid(String guid);

    String getName();

    void setName(String name);

    String getPinyinInitials();

    void setPinyinInitials(String pinyinInitials);

    String getRemark();

    void setRemark(String remark);

    Integer getSortNo();

    void setSortNo(Integer sortNo);

    Integer getSyncDirection();

    void setSyncDirection(Integer syncDirection);

    String getEntityMatchFieldsMap();

    void setEntityMatchFieldsMap(String entityMatchFieldsMap);

    String getSyncFieldMaps();

    void setSyncFieldMaps(String syncFieldMaps);

    /**
     * Guid of the owning SyncApp, the same guid that SyncSvc.add and modify take.
     */
    String getAppGuid();

    void setAppGuid(String appGuid);

    Boolean getIsEnabled();

    void setIsEnabled(Boolean isEnabled);

    String getDbTable();

    void setDbTable(String dbTable);

    /**
     * Container dn, object class and rdn attribute line up with the parentDn, objectClass and
     * rdnAttrName parameters of the LdapGenericDao batch methods.
     */
    String getLdapEntityContainerDn();

    void setLdapEntityContainerDn(String ldapEntityContainerDn);

    String getLdapEntityClass();

    void setLdapEntityClass(String ldapEntityClass);

    String getLdapEntityRdnAttr();

    void setLdapEntityRdnAttr(String ldapEntityRdnAttr);

    String getLdapSpecialAttrs();

    void setLdapSpecialAttrs(String ldapSpecialAttrs);

    String getDbSpecialColumns();

    void setDbSpecialColumns(String dbSpecialColumns);

    /**
     * Integer code choosing how a conflict between app data and ldap data is handled.
     */
    Integer getSyncConflitStrategy();

    void setSyncConflitStrategy(Integer syncConflitStrategy);

    Integer getSyncType();

    void setSyncType(Integer syncType);

    /**
     * Together with the member container dn, member rdn attribute, member match map and member
     * class below, this describes the linked entries when memberships are synchronised.
     */
    String getLdapEntityMemberAttr();

    void setLdapEntityMemberAttr(String ldapEntityMemberAttr);

    String getLdapMemberContainerDn();

    void setLdapMemberContainerDn(String ldapMemberContainerDn);

    String getLdapMemberRdnAttr();

    void setLdapMemberRdnAttr(String ldapMemberRdnAttr);

    String getMemberMatchFieldsMap();

    void setMemberMatchFieldsMap(String memberMatchFieldsMap);

    String getLdapMemberClass();

    void setLdapMemberClass(String ldapMemberClass);

    String getSyncRestServiceUrl();

    void setSyncRestServiceUrl(String syncRestServiceUrl);

    String getDataNotifyUrl();

    void setDataNotifyUrl(String dataNotifyUrl);

    /**
     * Stored as one String, so any filter structure has to be encoded in the text.
     */
    String getSyncFilterConditions();

    void setSyncFilterConditions(String syncFilterConditions);

    /**
     * Another free String mapping; it is stored and returned unchanged by this interface.
     */
    String getAppGenerateTreeFieldMap();

    void setAppGenerateTreeFieldMap(String appGenerateTreeFieldMap);
}
