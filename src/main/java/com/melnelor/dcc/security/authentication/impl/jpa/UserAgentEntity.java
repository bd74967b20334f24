/*
 * JPA entity that persists a delegation in which a client user hands authority to an agent user
 * for a period. It stores the two users' guids and the begin and end dates, and takes its identity
 * from the GUIDBaseEntity superclass. Each accessor overrides the UserAgent interface, so callers
 * can work through that type.
 */
package com.melnelor.dcc.security.authentication.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.authentication.api.UserAgent;

import java.util.Date;

import javax.persistence.Entity;

/**
 * 用户代理：委托人（client）在一段时间内委托代理人（agent）
 */
@Entity
public class UserAgentEntity extends GUIDBaseEntity implements UserAgent {

    private static final long serialVersionUID = 1L;

    /**
     * Both parties are held as plain guid strings, not mapped relations, so loading this entity
     * does not load the users.
     */
    private String clientGuid;
    private String agentGuid;
    private Date beginTime;
    private Date endTime;

    @Override
    public String getClientGuid() {
        return clientGuid;
    }

    @Override
    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    @Override
    public String getAgentGuid() {
        return agentGuid;
    }

    @Override
    public void setAgentGuid(String agentGuid) {
        this.agentGuid = agentGuid;
    }

    @Override
    public Date getBeginTime() {
        return beginTime;
    }

    @Override
    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
