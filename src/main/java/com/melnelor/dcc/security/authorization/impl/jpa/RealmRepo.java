/*
 * Realm repository that adds a paged listing of every realm.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface RealmRepo extends GuidCrudRepository<RealmEntity, Integer> {
    /**
     * Counts realms with this name other than the one with this GUID; zero means no other realm
     * uses the name.
     */
    int countByNameAndGuidNot(String name, String guid);

    Page<RealmEntity> findAll(Pageable pageable);
}
