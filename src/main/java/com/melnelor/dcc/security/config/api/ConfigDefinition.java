/*
 * Read-only view implemented by both ConfigDefinitionEntity and ConfigDefinitionDTO, so callers
 * can handle a stored definition and a transferred one the same way.
 */
package com.melnelor.dcc.security.config.api;

import java.io.Serializable;

/**
 * 配置项定义，按 parentGuid 组成树；全局标记为从根到本节点的 mark 以 "." 连接
 */
public interface ConfigDefinition extends Serializable {

    Integer getId();

    String getGuid();

    String getParentGuid();

    String getMark();

    String getName();

    Integer getSortNo();

    String getValueType();

    String getDescription();
}
