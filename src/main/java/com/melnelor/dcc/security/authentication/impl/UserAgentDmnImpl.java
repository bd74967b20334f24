/*
 * Stores and queries user-agent delegations through UserAgentRepo, on top of a generic domain base
 * class that gets the repository and entity name from the two overridden hooks. Lookups by client
 * or agent switch on an onlyAvailable flag. When the flag is set, they call repository queries
 * that take the current time; otherwise they return every record for that guid.
 */
package com.melnelor.dcc.security.authentication.impl;

import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.authentication.api.UserAgent;
import com.melnelor.dcc.security.authentication.api.UserAgentDmn;
import com.melnelor.dcc.security.authentication.impl.jpa.UserAgentEntity;
import com.melnelor.dcc.security.authentication.impl.jpa.UserAgentRepo;
import com.melnelor.dcc.security.fieldValidate.api.FieldValidateDefinitionDmn;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
public class UserAgentDmnImpl extends GenericDmnImpl<UserAgentEntity,Integer> implements UserAgentDmn {

    @Autowired
    UserAgentRepo userAgentRepo;
    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;
    /**
     * Orders by startTime ascending and is applied only by findAll.
     */
    Sort defaultSort = Sort.by(new Sort.Order(Sort.Direction.ASC,"startTime"));

    @Override
    public String getEntityName() {
        return "用户代理";
    }
    @Override
    public GuidCrudRepository<UserAgentEntity, Integer> getRepository() {
        return userAgentRepo;
    }

    @Override
    public UserAgent add(UserAgent userAgent) {
        // Entities are saved as given; any other UserAgent is first copied property by property
        // into a new UserAgentEntity, because the repository stores entities.
        UserAgentEntity entity=userAgent instanceof UserAgentEntity?(UserAgentEntity)userAgent: BeanHelper.copyProperties(userAgent,UserAgentEntity.class);
        return save(entity);
    }

    @Override
    public UserAgent modify(UserAgentEntity agent) {
        return null;
    }

    @Override
    public List<UserAgent> findByClientGuid(String clientGuid, Boolean onlyAvailable) {
        // onlyAvailable is unboxed here, so a null flag throws NullPointerException; callers must
        // pass true or false.
        if(onlyAvailable){
            // Passes the present moment as the reference time for the availability query.
            return userAgentRepo.findAvailableAgent(clientGuid,new Date());
        }else {
            return userAgentRepo.findByClientGuid(clientGuid);
        }
    }

    @Override
    public List<UserAgent> findByAgentGuid(String agentGuid, Boolean onlyAvailable) {
        if(onlyAvailable){
            return userAgentRepo.findAvailableClient(agentGuid,new Date());
        }else {
            return userAgentRepo.findByAgentGuid(agentGuid);
        }
    }

    @Override
    public void delete(String clientGuid, Collection<String> agentGuids) {
        // Removes one client's delegations to each listed agent; the overload below does the
        // reverse, removing one agent's delegations from several clients.
        userAgentRepo.deleteByClientGuidAndAgentGuids(clientGuid,agentGuids);
    }

    @Override
    public void delete(Collection<String> clientGuids, String agentGuid) {
        userAgentRepo.deleteByClientGuidInAndAgentGuid(clientGuids,agentGuid);
    }

    @Override
    public List<UserAgent> findAll() {
        return userAgentRepo.findAll(defaultSort);
    }

    @Override
    public UserAgent getByClientGuidAndAgentGuid(String clientGuid, String agentGuid,Boolean onlyAvailable) {
        // The available branch can match several rows, so it goes through findOneAvailable; the
        // other branch asks the repository for a single record.
        if(onlyAvailable){
            return findOneAvailable(clientGuid,agentGuid);
        }else {
            return userAgentRepo.findOneByClientGuidAndAgentGuid(clientGuid,agentGuid);
        }
    }

    UserAgent findOneAvailable(String clientGuid, String agentGuid){
        UserAgent one = null;
        // For example, if the query returns two rows for now, the first in the repository's order
        // is returned; an empty result leaves one as null.
        List<UserAgent> userAgents = userAgentRepo.findAvailable(clientGuid,agentGuid, new Date());
        if(CollectionUtils.isNotEmpty(userAgents)){
            one = userAgents.get(0);
        }
        return one;
    }

    @Override
    public List<String> getClientGuidByAgentGuid(String agentGuid) {
        // Returns only client guids, not whole delegation records; getAgentGuidByClientGuid does
        // the same from the client side.
        return userAgentRepo.findClientGuidByAgentGuid(agentGuid);
    }

    @Override
    public List<String> getAgentGuidByClientGuid(String clientGuid) {
        return userAgentRepo.findAgentGuidByClientGuid(clientGuid);
    }

}
