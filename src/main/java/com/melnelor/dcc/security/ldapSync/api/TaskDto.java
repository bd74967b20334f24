/*
 * Carries one sync task's settings as a plain value object that implements Task, so any Task
 * implementation can be copied into it through copyProperties. Most fields are stored and returned
 * unchanged. The numeric codes for sync type, direction and conflict strategy each fill a matching
 * Chinese display name whenever their setter runs. The name fields have getters but no setters, so
 * they stay in step with their codes only while values go in through setSyncType, setSyncDirection
 * and setSyncConflitStrategy, which copyProperties also uses.
 */
package com.melnelor.dcc.security.ldapSync.api;

import com.melnelor.bdf.base.common.vo.BaseVo;

import io.swagger.annotations.ApiModelProperty;

public class TaskDto extends BaseVo<Task> implements Task {

    /**
     * These three fields are private while the rest are protected, so subclasses reach them only
     * through their accessors.
     */
    private String dataNotifyUrl;
    private String syncFilterConditions;
    private String appGenerateTreeFieldMap;
    @ApiModelProperty("服务方式,用于同步的url，标准的rest接口方式," +
            "新增使用POST，删除是用Delete，修改使用PUT。" +
            "请求方式是application/json删除、修改请求url会在该值后面添加/${serviceDataIdFieldName},获取所有Entity的使用该链接，。")
    protected String syncRestServiceUrl;
    protected Integer id;
    protected String guid;
    protected String appGuid;
    protected String dn;
    protected String name;
    protected String pinyinInitials;
    protected String remark;
    protected Integer syncType;
    /**
     * Written only by setSyncType: code 1 gives "实体", 2 gives "关系", and null or any other code
     * gives "未知".
     */
    protected String syncTypeName;
    protected Integer syncDirection;
    /**
     * Written only by setSyncDirection from codes 1 to 3; null or any other code gives "未知".
     */
    protected String syncDirectionName;
    protected Integer syncConflitStrategy;
    /**
     * Written only by setSyncConflitStrategy from codes 1 to 4; null or any other code gives "未知".
     */
    protected String syncConflitStrategyName;
    protected Boolean isEnabled;
    protected Integer sortNo;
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
     * Copies every Task property except dn and pinyinInitials into this object, which keep
     * whatever values they already had, and returns this for chaining. Values go through the
     * setters rather than straight into the fields, so the three display names are recomputed from
     * the copied codes and never read from the source. Every getter of t is called, so a null t
     * throws NullPointerException.
     */
    public TaskDto copyProperties(Task t) {
        this.setId(t.getId());
        this.setGuid(t.getGuid());
        this.setAppGuid(t.getAppGuid());
        this.setName(t.getName());
        this.setIsEnabled(t.getIsEnabled());
        this.setSortNo(t.getSortNo());
        this.setSyncType(t.getSyncType());
        this.setSyncDirection(t.getSyncDirection());
        this.setRemark(t.getRemark());
        this.setSyncConflitStrategy(t.getSyncConflitStrategy());
        this.setDbTable(t.getDbTable());
        this.setLdapEntityContainerDn(t.getLdapEntityContainerDn());
        this.setLdapEntityClass(t.getLdapEntityClass());
        this.setLdapEntityRdnAttr(t.getLdapEntityRdnAttr());
        this.setSyncFieldMaps(t.getSyncFieldMaps());
        this.setEntityMatchFieldsMap(t.getEntityMatchFieldsMap());
        this.setLdapSpecialAttrs(t.getLdapSpecialAttrs());
        this.setDbSpecialColumns(t.getDbSpecialColumns());
        this.setLdapEntityMemberAttr(t.getLdapEntityMemberAttr());
        this.setLdapMemberClass(t.getLdapMemberClass());
        this.setLdapMemberContainerDn(t.getLdapMemberContainerDn());
        this.setLdapMemberRdnAttr(t.getLdapMemberRdnAttr());
        this.setMemberMatchFieldsMap(t.getMemberMatchFieldsMap());
        this.setSyncRestServiceUrl(t.getSyncRestServiceUrl());
        this.setDataNotifyUrl(t.getDataNotifyUrl());
        this.setSyncFilterConditions(t.getSyncFilterConditions());
        this.setAppGenerateTreeFieldMap(t.getAppGenerateTreeFieldMap());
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


    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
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


    public String getRemark() {
        return remark;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }


    public Integer getSyncDirection() {
        return syncDirection;
    }


    /**
     * Stores the code and at once recomputes syncDirectionName, so the two cannot differ after
     * this call.
     */
    public void setSyncDirection(Integer syncDirection) {
        this.syncDirection = syncDirection;
        // Default kept when the code is null or outside 1 to 3.
        String name = "未知";
        // Switching on a null Integer would throw NullPointerException while unboxing, so null is
        // mapped to 0, which matches no case and leaves "未知"; for example 3 yields "双向" and 7
        // yields "未知".
        switch(syncDirection == null ? 0 : syncDirection){
            case 1: name="ldap->应用";break;
            case 2: name="应用->ldap";break;
            case 3: name="双向";break;
        }
        this.syncDirectionName = name;
    }

    public String getSyncDirectionName() {
        return syncDirectionName;
    }

    public String getEntityMatchFieldsMap() {
        return entityMatchFieldsMap;
    }

    public void setEntityMatchFieldsMap(String matchFieldsMap) {
        this.entityMatchFieldsMap = matchFieldsMap;
    }


    public String getSyncFieldMaps() {
        return syncFieldMaps;
    }

    public void setSyncFieldMaps(String syncFieldMaps) {
        this.syncFieldMaps = syncFieldMaps;
    }


    public Integer getSortNo() {
        return sortNo;
    }


    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }


    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }


    public Boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }


    public String getDbTable() {
        return dbTable;
    }

    public void setDbTable(String dbTable) {
        this.dbTable = dbTable;
    }


    public String getLdapEntityContainerDn() {
        return ldapEntityContainerDn;
    }

    public void setLdapEntityContainerDn(String ldapEntityContainerDn) {
        this.ldapEntityContainerDn = ldapEntityContainerDn;
    }


    public String getLdapEntityClass() {
        return ldapEntityClass;
    }

    public void setLdapEntityClass(String ldapEntityClass) {
        this.ldapEntityClass = ldapEntityClass;
    }


    public String getLdapEntityRdnAttr() {
        return ldapEntityRdnAttr;
    }

    public void setLdapEntityRdnAttr(String ldapEntityRdnAttr) {
        this.ldapEntityRdnAttr = ldapEntityRdnAttr;
    }

    public String getLdapSpecialAttrs() {
        return ldapSpecialAttrs;
    }

    public void setLdapSpecialAttrs(String ldapSpecialAttrs) {
        this.ldapSpecialAttrs = ldapSpecialAttrs;
    }


    public String getDbSpecialColumns() {
        return dbSpecialColumns;
    }

    public void setDbSpecialColumns(String dbSpecialColumns) {
        this.dbSpecialColumns = dbSpecialColumns;
    }


    public Integer getSyncConflitStrategy() {
        return syncConflitStrategy;
    }


    /**
     * Same pattern as setSyncDirection: the code is stored as given, even null, and only the name
     * is derived.
     */
    public void setSyncConflitStrategy(Integer syncConflitStrategy) {
        this.syncConflitStrategy = syncConflitStrategy;
        String name = "未知";
        // Null becomes 0 to avoid the unboxing failure, so setSyncConflitStrategy(null) stores
        // null with name "未知", while 4 stores "所有记录不同步".
        switch(syncConflitStrategy == null ? 0 : syncConflitStrategy){
            case 1: name="ldap覆盖应用";break;
            case 2: name="应用覆盖ldap";break;
            case 3: name="冲突记录不同步";break;
            case 4: name="所有记录不同步";break;
        }
        this.syncConflitStrategyName = name;
    }

    public String getSyncConflitStrategyName() {
        return syncConflitStrategyName;
    }

    public String getLdapEntityMemberAttr() {
        return ldapEntityMemberAttr;
    }

    public void setLdapEntityMemberAttr(String ldapEntityMemberAttr) {
        this.ldapEntityMemberAttr = ldapEntityMemberAttr;
    }


    public String getLdapMemberContainerDn() {
        return ldapMemberContainerDn;
    }

    public void setLdapMemberContainerDn(String ldapMemberContainerDn) {
        this.ldapMemberContainerDn = ldapMemberContainerDn;
    }


    public String getLdapMemberRdnAttr() {
        return ldapMemberRdnAttr;
    }

    public void setLdapMemberRdnAttr(String ldapMemberRdnAttr) {
        this.ldapMemberRdnAttr = ldapMemberRdnAttr;
    }


    public String getMemberMatchFieldsMap() {
        return memberMatchFieldsMap;
    }

    public void setMemberMatchFieldsMap(String memberMatchFieldsMap) {
        this.memberMatchFieldsMap = memberMatchFieldsMap;
    }


    public Integer getSyncType() {
        return syncType;
    }

    /**
     * Only codes 1 and 2 have names here; for example 2 gives "关系", while null, 0 or 3 give "未知".
     */
    public void setSyncType(Integer syncType) {
        this.syncType = syncType;
        String name = "未知";
        // Null is mapped to 0 before the switch for the same unboxing reason as in the other two
        // code setters.
        switch(syncType == null ? 0 : syncType){
            case 1: name="实体";break;
            case 2: name="关系";break;
        }
        syncTypeName = name;
    }

    public String getSyncTypeName() {
        return syncTypeName;
    }

    public String getLdapMemberClass() {
        return ldapMemberClass;
    }

    public void setLdapMemberClass(String ldapMemberClass) {
        this.ldapMemberClass = ldapMemberClass;
    }


    public String getSyncFilterConditions() {
        return syncFilterConditions;
    }

    public void setSyncFilterConditions(String syncFilterConditions) {
        this.syncFilterConditions = syncFilterConditions;
    }

    public String getAppGenerateTreeFieldMap() {
        return appGenerateTreeFieldMap;
    }

    public void setAppGenerateTreeFieldMap(String  appGenerateTreeFieldMap) {
        this.appGenerateTreeFieldMap = appGenerateTreeFieldMap;
    }


    @Override
    public String getSyncRestServiceUrl() {
        return syncRestServiceUrl;
    }

    @Override
    public void setSyncRestServiceUrl(String syncRestServiceUrl) {
        this.syncRestServiceUrl = syncRestServiceUrl;
    }

    @Override
    public String getDataNotifyUrl() {
        return dataNotifyUrl;
    }

    @Override
    public void setDataNotifyUrl(String dataNotifyUrl) {
        this.dataNotifyUrl = dataNotifyUrl;
    }
}
