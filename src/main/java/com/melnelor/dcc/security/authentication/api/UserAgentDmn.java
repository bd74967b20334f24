/*
 * Adds delegation operations over UserAgentEntity rows with Integer ids: create, modify, delete in
 * bulk, and lookups keyed by client guid, agent guid or both.
 */
package com.melnelor.dcc.security.authentication.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.authentication.impl.jpa.UserAgentEntity;

import java.util.Collection;
import java.util.List;

public interface UserAgentDmn extends GenericDmn<UserAgentEntity, Integer> {

    UserAgent add(UserAgent userAgent);

    /**
     * Takes the entity type, while add accepts any UserAgent.
     */
    UserAgent modify(UserAgentEntity agent);

    /**
     * Removes the listed agents of one client; the overload below removes one agent from many
     * clients.
     */
    void delete(String clientGuid, Collection<String> agentGuids);

    void delete(Collection<String> clientGuids, String agentGuid);

    @Override
    List<UserAgent> findAll();

    List<UserAgent> findByClientGuid(String clientGuid, Boolean onlyAvailable);

    List<UserAgent> findByAgentGuid(String agentGuid, Boolean onlyAvailable);

    /**
     * Returns a single record for the exact pair rather than a list.
     */
    UserAgent getByClientGuidAndAgentGuid(String clientGuid, String agentGuid, Boolean onlyAvailable);

    /**
     * Return bare guids instead of full records.
     */
    List<String> getClientGuidByAgentGuid(String agentGuid);

    List<String> getAgentGuidByClientGuid(String clientGuid);
}
