/*
 * Turns the delegation records held by the user-agent service into BaseUserDTO lists for the
 * AgentSupplier contract. getAgents and getGrantors each fetch records by login name, passing
 * true, then convert them with convertToVo. They then copy one side of each pair into a new list:
 * the agent side in getAgents and the client side in getGrantors. existsAgent hands its check
 * straight to the service, and the injected userAgentSvc is the only shared state.
 */
package com.melnelor.dcc.security.auth.rpc.impl;

import com.melnelor.dcc.security.auth.api.AgentSupplier;
import com.melnelor.dcc.security.auth.api.BaseUserDTO;
import com.melnelor.dcc.security.authentication.api.UserAgent;
import com.melnelor.dcc.security.authentication.api.UserAgentDTO;
import com.melnelor.dcc.security.authentication.api.UserAgentSvc;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("agentSupplier")
public class AgentSupplierImpl implements AgentSupplier{

    protected static final Logger logger = LoggerFactory.getLogger(AgentSupplierImpl.class);

    @Autowired
    private UserAgentSvc userAgentSvc;

    @Override
    public List<BaseUserDTO> getAgents(String username) {
        List<UserAgent> userAgents = userAgentSvc.findAgentsOfClientByLoginname(username,true);
        // The loop below builds one BaseUserDTO per converted record, in the order convertToVo
        // returns them.
        List<UserAgentDTO> userAgentDtos = userAgentSvc.convertToVo(userAgents);
        List<BaseUserDTO> dtos = new ArrayList<>();
        for(UserAgentDTO userAgentDTO:userAgentDtos){
            // Copies the agent half of the record: login name, display name, then guid.
            dtos.add(new BaseUserDTO(userAgentDTO.getAgentLoginName(),userAgentDTO.getAgentName(),userAgentDTO.getAgentGuid()));
        }
        return dtos;
    }

    @Override
    public List<BaseUserDTO> getGrantors(String username) {
        List<UserAgent> userAgents = userAgentSvc.findClientsOfAgentByLoginname(username,true);
        List<UserAgentDTO> userAgentDtos = userAgentSvc.convertToVo(userAgents);
        List<BaseUserDTO> dtos = new ArrayList<>();
        for(UserAgentDTO userAgentDTO:userAgentDtos){
            // Copies the client half instead, so each entry is someone who granted rights to the
            // given user.
            dtos.add(new BaseUserDTO(userAgentDTO.getClientLoginName(),userAgentDTO.getClientName(),userAgentDTO.getClientGuid()));
        }
        return dtos;
    }

    @Override
    public boolean existsAgent(String grantorLoginname, String agentLoginname) {
        // Grantor comes first and agent second, matching the service call's parameter order.
        return userAgentSvc.existsAgentByLoginname(grantorLoginname,agentLoginname);
    }
}
