/*
 * Spring Data repository for OperationEntity. It offers paged listing, a name count that skips one
 * GUID so an edited operation does not clash with itself, and lookup by resource type.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface OperationRepo extends GuidCrudRepository<OperationEntity,Integer>{
    //分页查询
    Page<OperationEntity> findAll(Pageable pageable);
    //名称计数判重
    int countByNameAndGuidNot(String name, String guid);

    //根据资源类型查找操作
    List findByResourceType(int resourceType);

}
