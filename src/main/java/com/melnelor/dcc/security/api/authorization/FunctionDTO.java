/*
 * Carries a function as a serializable bean. It holds its own id and guid, a parent guid and a
 * tree code, the application guid, sort and priority numbers, and the name, URL, mutex type,
 * internal type and need-log attributes that Function declares. It implements neither Function nor
 * Resource, so it cannot be passed where those types are expected.
 */
package com.melnelor.dcc.security.api.authorization;

import java.io.Serializable;

/**
 * 功能
 */
public class FunctionDTO implements Serializable {

    /**
     * A constant version of 1 keeps serialized forms compatible until someone changes it by hand.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;
    private String guid;
    private String name;
    private String parentGuid;
    private Integer priority;
    private String appGuid;
    private String remark;
    private Integer mutexType;
    /**
     * Integer resource type code, the same kind of value that Ace holds as resourceType.
     */
    private Integer resourceType;
    private Integer sortNo;
    private String treeCode;
    private String url;
    /**
     * A boxed flag, so null is a third state distinct from false. This matches the Boolean
     * returned by UrlResource.getNeedLog.
     */
    private Boolean needLog;
    private Integer internalType;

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

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getMutexType() {
        return mutexType;
    }

    public void setMutexType(Integer mutexType) {
        this.mutexType = mutexType;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    public String getTreeCode() {
        return treeCode;
    }

    public void setTreeCode(String treeCode) {
        this.treeCode = treeCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getNeedLog() {
        return needLog;
    }

    public void setNeedLog(Boolean needLog) {
        this.needLog = needLog;
    }

    public Integer getInternalType() {
        return internalType;
    }

    public void setInternalType(Integer internalType) {
        this.internalType = internalType;
    }
}
