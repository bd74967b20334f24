/*
 * JPA entity for one option of a select-type configuration definition. It is exposed through
 * ConfigDefinitionOption and linked to its definition only by the definitionGuid string, not by a
 * mapped relation.
 */
package com.melnelor.dcc.security.config.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.config.api.ConfigDefinitionOption;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 配置项的可选项（由 data.sql 初始化）
 */
@Entity
@Table
public class ConfigDefinitionOptionEntity extends GUIDBaseEntity implements ConfigDefinitionOption {

    private static final long serialVersionUID = 1L;

    /**
     * Guid of the owning definition; deleting a definition does not touch its options through JPA,
     * because no relation is mapped.
     */
    private String definitionGuid;
    private String name;
    private String value;
    /**
     * Nullable Integer, so any code that orders options by it must handle options without a
     * number.
     */
    private Integer sortNo;

    @Override
    public String getDefinitionGuid() {
        return definitionGuid;
    }

    public void setDefinitionGuid(String definitionGuid) {
        this.definitionGuid = definitionGuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
}
