/*
 * Repository for sync application entities with Integer ids; it redeclares findAll with a Sort so
 * that it returns a List.
 */
package com.melnelor.dcc.security.ldapSync.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Sort;

public interface SyncAppRepo 
        extends GuidCrudRepository<SyncAppEntity, Integer> {
    @Override
    public List findAll(Sort sort);

}
