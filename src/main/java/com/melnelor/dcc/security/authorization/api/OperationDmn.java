/*
 * Domain access for OperationEntity keyed by Integer, with paging into OperationDTO pages, a
 * String-returning prepare call, a name and guid count, and lookup by an int resource type.
 */
package com.melnelor.dcc.security.authorization.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dcc.security.api.authorization.Operation;
import com.melnelor.dcc.security.api.authorization.OperationDTO;
import com.melnelor.dcc.security.authorization.impl.jpa.OperationEntity;

import java.util.List;

import org.springframework.data.domain.Page;

public interface OperationDmn extends GenericDmn<OperationEntity, Integer> {
    Page<OperationDTO> pageAll(Integer pageIndex, Integer pageSize);

    String prepare();

    int countByNameAndGuidNot(String name, String guid);

    List<Operation> getByResourceType(int type);
}
