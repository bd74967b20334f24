/*
 * Serializable holder for the current user's guid, login name and name, the same three values for
 * an agent, and a notification text. It has no logic beyond field access, so each getter returns
 * exactly what its setter last stored.
 */
package com.melnelor.dcc.security.auth.api;

import java.io.Serializable;

/**
 * 当前用户及代理人的简要信息
 */
public class UserAndAgentDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    // 提示信息，如密码过期提醒
    private String notification;
    /**
     * Identity and display fields of the user; each is null until its setter is called.
     */
    private String guid;
    private String loginname;
    private String name;
    /**
     * The agent fields are independent of the user fields; nothing here links or checks them, so
     * any of them may stay null.
     */
    private String agentGuid;
    private String agentLoginname;
    private String agentName;

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAgentGuid() {
        return agentGuid;
    }

    public void setAgentGuid(String agentGuid) {
        this.agentGuid = agentGuid;
    }

    public String getAgentLoginname() {
        return agentLoginname;
    }

    public void setAgentLoginname(String agentLoginname) {
        this.agentLoginname = agentLoginname;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }
}
