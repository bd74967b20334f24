package com.melnelor.dcc.security.config.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.config.api.ConfigValue;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ConfigValueRepo extends GuidCrudRepository<ConfigValueEntity, Integer> {
    @Transactional
    @Modifying
    @Query(value = "delete from ConfigValueEntity where definitionGuid in ?1")
    void deleteByDefinitionGuids(List<String> definitionGuids);

    int countByDefinitionGuidIn(List<String> definitionGuids);
    List<ConfigValue> findByDefinitionGuid(String guid);
}
