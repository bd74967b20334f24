/*
 * Describes one delegation record that links a client's guid to an agent's guid, with its own id
 * and guid and a period bounded by a begin time and an end time; it extends Serializable so
 * records can be serialized.
 */
package com.melnelor.dcc.security.authentication.api;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户代理信息
 */
public interface UserAgent extends Serializable {

    Integer getId();

    /**
     * 用户代理表id
     * @param id
     */
    void setId(Integer id);

    String getGuid();

    /**
     * 用户代理信息的guid
     * @param guid
     */
    void setGuid(String guid);

    String getClientGuid();

    /**
     * 委托人guid
     */
    void setClientGuid(String clientGuid);

    String getAgentGuid();

    /**
     * 代理人guid
     */
    void setAgentGuid(String agentGuid);

    Date getBeginTime();

    /**
     * 开始生效时间
     */
    void setBeginTime(Date beginTime);

    Date getEndTime();

    /**
     * 最后时效时间
     */
    void setEndTime(Date endTime);
}
