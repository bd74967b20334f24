/*
 * JPA entity for a configuration definition, read through the ConfigDefinition interface; its id
 * and guid come from GUIDBaseEntity. Rows link to their parent only by the parentGuid string. The
 * entity holds no object references to parent or children, so building the tree and the dotted
 * full mark is left to the code that loads the rows.
 */
package com.melnelor.dcc.security.config.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.config.api.ConfigDefinition;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 配置项定义（由 data.sql 初始化）
 */
@Entity
@Table
public class ConfigDefinitionEntity extends GUIDBaseEntity implements ConfigDefinition {

    private static final long serialVersionUID = 1L;

    /**
     * A plain guid string rather than a mapped relation, so JPA performs no join or cascade for
     * it.
     */
    private String parentGuid;
    // 标记，全局唯一
    private String mark;
    private String name;
    private Integer sortNo;
    // 值类型：group 分组（无值）、integer 整数、string 文本、select 从可选项中选
    private String valueType;
    /**
     * Free-text explanation of the definition, stored as given with no column settings declared
     * here.
     */
    private String description;

    @Override
    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    @Override
    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Integer getSortNo() {
        return sortNo;
    }

    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }

    @Override
    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
