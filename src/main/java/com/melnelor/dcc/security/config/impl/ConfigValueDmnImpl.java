/*
 * Spring domain bean for configuration values. GenericDmnImpl supplies the common operations over
 * the repository returned by getRepository, and the three extra methods pass straight through to
 * ConfigValueRepo queries keyed by definition guid.
 */
package com.melnelor.dcc.security.config.impl;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.config.api.ConfigValue;
import com.melnelor.dcc.security.config.api.ConfigValueDmn;
import com.melnelor.dcc.security.config.impl.jpa.ConfigValueEntity;
import com.melnelor.dcc.security.config.impl.jpa.ConfigValueRepo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfigValueDmnImpl extends GenericDmnImpl<ConfigValueEntity, Integer> implements ConfigValueDmn {

    @Autowired
    ConfigValueRepo configValueRepo;

    @Override
    public String getEntityName() {
        // Entity name reported by the generic base class; it is in the same language as the other
        // entity names.
        return "配置项值";
    }

    @Override
    public GuidCrudRepository<ConfigValueEntity, Integer> getRepository() {
        // The generic base class does all its persistence through this repository, so this must
        // return the autowired ConfigValueRepo.
        return configValueRepo;
    }

    @Override
    public void deleteByDefinitionGuids(List<String> definitionGuidList) {
        // Bulk delete of every value whose definition guid is in the list. This method applies no
        // guard for a null or empty list.
        configValueRepo.deleteByDefinitionGuids(definitionGuidList);
    }

    @Override
    public int countByDefinitionGuidIn(List<String> definitionGuids) {
        return configValueRepo.countByDefinitionGuidIn(definitionGuids);
    }

    @Override
    public List<ConfigValue> getByDefinitionGuid(String definitionGuid) {
        // Returns the repository's result unchanged, typed as the ConfigValue interface.
        return configValueRepo.findByDefinitionGuid(definitionGuid);
    }
}
