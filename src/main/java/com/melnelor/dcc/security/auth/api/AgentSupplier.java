/*
 * Declares delegation lookups by login name in both directions, and a yes or no check for one
 * grantor-agent pair.
 */
package com.melnelor.dcc.security.auth.api;

import java.util.List;

/**
 * 委托代理信息
 */
public interface AgentSupplier {

    /** 委托人当前有效的代理人 */
    List<BaseUserDTO> getAgents(String username);

    /** 代理人当前有效的委托人 */
    List<BaseUserDTO> getGrantors(String username);

    boolean existsAgent(String grantorLoginname, String agentLoginname);
}
