/*
 * Holds one request's acting identity and audit fields as four serializable strings.
 * CurrentActionConfig.build fills only currentUserLoginName and leaves the other three null until
 * something sets them.
 */
package com.melnelor.dcc.security.auth.api;

import java.io.Serializable;

/**
 * 当前用户的本次操作：由登录信息生成，不能由请求参数绑定
 */
public class CurrentAction implements Serializable {

    /**
     * A fixed version of 1 keeps serialized instances compatible until it is changed by hand.
     */
    private static final long serialVersionUID = 1L;

    // 当前身份的登录名（代理时为委托人）
    private String currentUserLoginName;

    // 实际登录人的登录名，未代理时为空
    private String originalUserLoginName;

    // 调用方应用的标识
    private String appIdentity;

    // 操作结果（审计信息）
    private String result;

    public String getCurrentUserLoginName() {
        return currentUserLoginName;
    }

    public void setCurrentUserLoginName(String currentUserLoginName) {
        this.currentUserLoginName = currentUserLoginName;
    }

    public String getOriginalUserLoginName() {
        return originalUserLoginName;
    }

    public void setOriginalUserLoginName(String originalUserLoginName) {
        this.originalUserLoginName = originalUserLoginName;
    }

    public String getAppIdentity() {
        return appIdentity;
    }

    public void setAppIdentity(String appIdentity) {
        this.appIdentity = appIdentity;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
