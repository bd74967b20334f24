/*
 * Mutable bean that carries one configuration definition. It holds the eight ConfigDefinition
 * properties plus two values the stored definition does not have: the dotted full mark and the
 * enabled flag. Nothing in this class derives those two from the other fields, so they stay null
 * until a caller sets them.
 */
package com.melnelor.dcc.security.config.api;

/**
 * 配置项定义，带全局标记和是否启用
 */
public class ConfigDefinitionDTO implements ConfigDefinition {

    private static final long serialVersionUID = 1L;

    /**
     * id and guid copy the persisted identity, and parentGuid is the link a caller follows to
     * place this definition in the tree.
     */
    private Integer id;
    private String guid;
    private String parentGuid;
    private String mark;
    private String name;
    private Integer sortNo;
    private String valueType;
    private String description;
    /**
     * Must be filled in by whoever walks the tree. For example, a definition with mark b under a
     * root with mark a gets a.b, and getMark still returns only b.
     */
    private String fullMark;
    /**
     * Boxed Boolean, so it can be null as well as true or false, and unboxing it without a null
     * check can throw.
     */
    private Boolean enabled;

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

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

    public String getFullMark() {
        return fullMark;
    }

    public void setFullMark(String fullMark) {
        this.fullMark = fullMark;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
