/*
 * Declares domain operations over configuration values that are keyed by the guid of their
 * definition: bulk delete and count over a list of definition guids, and lookup of the values for
 * one definition.
 */
package com.melnelor.dcc.security.config.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.config.impl.jpa.ConfigValueEntity;

import java.util.List;

/**
 * 配置项值
 * 
 */
public interface ConfigValueDmn extends GenericDmn<ConfigValueEntity, Integer> {

    void deleteByDefinitionGuids(List<String> definitionGuidList);

    int countByDefinitionGuidIn(List<String> definitionGuids);

    List<ConfigValue> getByDefinitionGuid(String definitionGuid);

}
