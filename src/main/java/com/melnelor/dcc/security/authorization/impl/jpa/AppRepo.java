/*
 * Spring Data repository for AppEntity. Its name counts support uniqueness checks when an app is
 * created and when it is renamed, with the renamed app itself excluded by GUID.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Sort;

public interface AppRepo extends GuidCrudRepository<AppEntity,Integer> {
    //根据名字 计数
    int countByName(String name);
    int countByNameAndGuidNot(String name,String guid);

    @Override
    List findAll(Sort sort);
}
