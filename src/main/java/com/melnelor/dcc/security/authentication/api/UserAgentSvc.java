/*
 * Declares service operations over delegations between a client user and the agent users allowed
 * to act for that client. The operations add and delete delegations, list them from either side,
 * page candidate agents, switch identity and convert records to UserAgentDTO views.
 */
package com.melnelor.dcc.security.authentication.api;

import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.auth.api.BaseUserDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;

public interface UserAgentSvc {

    /**
     * The add overloads name the client and agent by guid, by User object or through the current
     * action, and each takes a begin and end time for the delegation.
     */
    UserAgent add(String clientGuid, String agentGuid, Date beginTime, Date endTime);

    List<UserAgent> add(String clientGuid, List<String> agentGuids, Date beginTime, Date endTime);

    void delete(Collection<String> guids);

    UserAgent add(User client, User agent, Date beginTime, Date endTime);

    List<UserAgent> add(CurrentAction currentAction, List<String> agentGuids, Date beginTime, Date endTime);

    void delete(CurrentAction currentAction, List<String> guids);

    List<UserAgentDTO> findAgentsOfClient(CurrentAction currentAction);

    List<UserAgentDTO> findAgentsOfClientByGuid(String clientGuid);

    List<BaseUserDTO> getIdentities(CurrentAction currentAction);

    /**
     * @param loginname      委托人的登录账号
     * @param onlyAvailable 是否查找有效的代理账号
     */
    List<UserAgent> findAgentsOfClientByLoginname(String loginname, Boolean onlyAvailable);

    List<UserAgent> findAgentsOfClient(String clientGuid, Boolean onlyAvailable);

    List<UserAgentDTO> findClientsOfAgent(CurrentAction currentAction);

    List<UserAgent> findClientsOfAgentByLoginname(String loginname, Boolean onlyAvailable);

    List<UserAgent> findClientsOfAgent(User agent, Boolean onlyAvailable);

    /**
     * Page is used as a raw type, so its element type is not fixed by this contract.
     */
    Page getAgentPrepare(CurrentAction currentAction, Integer page, Integer rows, String keyword);

    Page prepareUserAgent(Integer page, Integer rows, String clientGuid, String keyword);

    String getSign(CurrentAction currentAction);

    void runas(CurrentAction currentAction, String switchToUserGuid);

    /**
     * Checks by login names whether the given agent holds a delegation from the grantor.
     */
    boolean existsAgentByLoginname(String grantorLoginname, String agentLoginname);

    List<UserAgentDTO> convertToVo(List<UserAgent> userAgents);
}
