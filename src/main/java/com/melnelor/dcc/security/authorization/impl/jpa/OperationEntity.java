/*
 * JPA entity for an authorization operation that stores a name, a resource type and a mask. Its id
 * and guid come from GUIDBaseEntity, and getMask is the only accessor here marked as overriding
 * the Operation interface.
 */
package com.melnelor.dcc.security.authorization.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.api.authorization.Operation;

import javax.persistence.Entity;

@Entity
public class OperationEntity extends GUIDBaseEntity implements Operation {

    private static final long serialVersionUID = 3120954378317360792L;

    private String name;

    private Integer resourceType;

    private Long mask;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getResourceType() {
        return resourceType;
    }

    public void setResourceType(Integer resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public Long getMask() {
        return mask;
    }

    public void setMask(Long mask) {
        this.mask = mask;
    }
}
