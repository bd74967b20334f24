/*
 * Read-only view of one selectable option, tied to its definition through definitionGuid and
 * carrying a sort number.
 */
package com.melnelor.dcc.security.config.api;

import java.io.Serializable;

/**
 * 配置项的可选项
 */
public interface ConfigDefinitionOption extends Serializable {

    Integer getId();

    String getGuid();

    String getDefinitionGuid();

    String getName();

    String getValue();

    Integer getSortNo();
}
