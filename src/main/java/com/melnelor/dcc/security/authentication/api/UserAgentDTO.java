/*
 * Serializable view of one delegation record: which client delegates to which agent, identified by
 * guid, over the period from beginTime to endTime. It also carries the display name and login name
 * of each party. Apart from the static date formatter, every member is a plain field with a getter
 * and setter, so the object carries data only.
 */
package com.melnelor.dcc.security.authentication.api;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户代理信息，带委托人和代理人的姓名、登录名
 */
public class UserAgentDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    // 代理时间的显示格式，精确到天
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Numeric id and string guid identify the delegation record itself, not either party.
     */
    private Integer id;
    private String guid;
    private String clientGuid;
    private String agentGuid;
    /**
     * The two dates bound the delegation period; the setters store any value, including null,
     * without comparing the two.
     */
    private Date beginTime;
    private Date endTime;
    /**
     * Name and login name of each party sit beside the guids above; the client fields describe the
     * delegating user and the agent fields the delegate.
     */
    private String clientName;
    private String clientLoginName;
    private String agentName;
    private String agentLoginName;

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

    public String getClientGuid() {
        return clientGuid;
    }

    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public String getAgentGuid() {
        return agentGuid;
    }

    public void setAgentGuid(String agentGuid) {
        this.agentGuid = agentGuid;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientLoginName() {
        return clientLoginName;
    }

    public void setClientLoginName(String clientLoginName) {
        this.clientLoginName = clientLoginName;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentLoginName() {
        return agentLoginName;
    }

    public void setAgentLoginName(String agentLoginName) {
        this.agentLoginName = agentLoginName;
    }
}
