/*
 * Spring component that serves operation records from an injected OperationRepo. It counts name
 * clashes with other records, pages through all records as OperationDTO objects via EntityUtil,
 * and lists operations by resource type. Each query goes straight to the repository, and the class
 * keeps no state apart from that injected reference.
 */
package com.melnelor.dcc.security.authorization.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.dcc.security.api.authorization.Operation;
import com.melnelor.dcc.security.api.authorization.OperationDTO;
import com.melnelor.dcc.security.authorization.api.OperationDmn;
import com.melnelor.dcc.security.authorization.impl.jpa.OperationEntity;
import com.melnelor.dcc.security.authorization.impl.jpa.OperationRepo;
import com.melnelor.dcc.security.util.EntityUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

@Component
public class OperationDmnImpl extends GenericDmnImpl<OperationEntity, Integer> implements OperationDmn {

    @Autowired
    OperationRepo operationRepo;

    @Override
    public String getEntityName() {
        return "操作";
    }

    /**
     * Returns the field-injected repository typed as GuidCrudRepository, so it is null until
     * Spring has filled operationRepo.
     */
    public GuidCrudRepository<OperationEntity, Integer> getRepository() {
        return operationRepo;
    }

    /**
     * A blank name is rejected with BusinessException before any query runs, while a blank guid is
     * swapped for a fixed non-blank value so the "guid not equal" condition never receives blank
     * or null.
     */
    @Override
    public int countByNameAndGuidNot(String name, String guid) {
        if (StringUtils.isBlank(name)) {
            throw new BusinessException("域的名称为空，不能完成查询。");
        }

        if (StringUtils.isBlank(guid)) {
            guid = "----";
        }

        return operationRepo.countByNameAndGuidNot(name, guid);
    }

    @Override
    public Page<OperationDTO> pageAll(Integer pageIndex, Integer pageSize) {
        // pageIndex is 1-based and is decremented for Spring's 0-based PageRequest, so pageIndex 1
        // with pageSize 20 fetches rows 0 to 19; a pageIndex or pageSize below 1 makes
        // PageRequest.of throw.
        Page<OperationEntity> page = operationRepo.findAll(PageRequest.of(--pageIndex, pageSize));

        return EntityUtil.convertPage(page, OperationDTO.class);
    }

    @Override
    public List<Operation> getByResourceType(int resType) {

        return operationRepo.findByResourceType(resType);
    }

    @Override
    public String prepare() {

        return "";
    }
}
