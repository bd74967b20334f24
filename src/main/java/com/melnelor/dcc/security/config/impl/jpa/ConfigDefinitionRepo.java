package com.melnelor.dcc.security.config.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.dcc.security.config.api.ConfigDefinition;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

public interface ConfigDefinitionRepo extends GuidCrudRepository<ConfigDefinitionEntity, Integer> {
	@Override
	List<ConfigDefinition> findAll(Sort sort);

	Page<ConfigDefinition> findAll(Pageable pageable);
	List<ConfigDefinition> findByParentGuid(String paGuid);
    ConfigDefinition findByMark(String mark);
}
