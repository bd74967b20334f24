/*
 * JPA entity that pairs an app GUID with a node URL prefix. AppHealthConfigRepo lists these per
 * app and counts an exact (app, prefix) pair to see whether it is already stored.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * app健康资源配置信息
 */
@Entity
@Table
public class AppHealthConfigEntity extends GUIDBaseEntity implements Serializable {

    /**
     * app guid
     */
    String appGuid;

    /**
     * nodeUrl前缀
     */
    String nodeUrlPrefix;

    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public String getNodeUrlPrefix() {
        return nodeUrlPrefix;
    }

    /**
     * The prefix is stored exactly as given, so the duplicate count compares the raw string.
     */
    public void setNodeUrlPrefix(String nodeUrlPrefix) {
        this.nodeUrlPrefix = nodeUrlPrefix;
    }
}
