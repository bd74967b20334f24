/*
 * JPA entity for one function node in a tree. treeCode encodes the node's position. parentGuid and
 * appGuid tie it to a parent and an app, and url, mutexType, resourceType, priority and needLog
 * are stored with it. FunctionRepo uses treeCode prefixes and lengths to find descendants and the
 * next free code. The mapping annotations are on the getters, not the fields.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.authorization.Function;

import javax.persistence.Column;
import javax.persistence.Entity;

@Entity
public class FunctionEntity extends GUIDBaseEntity implements Function{

    private static final long serialVersionUID = 7844445993508419611L;

    private Integer internalType;

    private String name;

    private String parentGuid;

    private Integer priority;

    private String appGuid;

    private String remark;

    private Integer mutexType;

    private Integer resourceType;

    private Integer sortNo;

    private String treeCode;

    private String url;

    /**
     * New functions start as false, but the boxed type still allows an explicit null through
     * setNeedLog.
     */
    private Boolean needLog=false;

    @Override
    @Column
    public Integer getInternalType() {
        return internalType;
    }

    public void setInternalType(Integer internalType) {
        this.internalType = internalType;
    }

    @Override
    @Column
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column
    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    @Column
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    @Column
    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    @Column
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Column
    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * nullable=false is backed by the getter below.
     */
    @Column(nullable = false)
    public Integer getSortNo() {
        // A null sortNo is replaced by 9999 and written back to the field, so once read it stays
        // 9999. For example, siblings with sortNo 1, 2 and null order as 1, 2, 9999.
        sortNo=sortNo==null?9999:sortNo;
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    /**
     * At most 45 characters and unique across all functions, not per app. If each level adds three
     * characters, parent 001 has children 001001 and 001002.
     */
    @Column(length = 45,nullable = false,unique = true)
    public String getTreeCode() {
        return treeCode;
    }

    public void setTreeCode(String treeCode) {
        this.treeCode = treeCode;
    }

    @Override
    @Column
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url= url;
    }
    
    @Override
    @Column
    public Integer getMutexType() {
    	return mutexType;
    }
    
    public void setMutexType(Integer mutexType) {
    	this.mutexType = mutexType;
    }

	@Override
	@Column
	public Boolean getNeedLog() {
		return needLog;
	}

	public void setNeedLog(Boolean needLog) {
		this.needLog = needLog;
	}
}
