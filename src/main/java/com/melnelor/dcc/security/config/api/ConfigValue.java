/*
 * Mutable contract for one configuration value that ties a definition guid, an option guid and a
 * realm guid to a text value. It declares setters as well as getters.
 */
package com.melnelor.dcc.security.config.api;

import java.io.Serializable;

/**
 * 配置项的值，有值即为启用
 */
public interface ConfigValue extends Serializable {

    String getDefinitionGuid();

    void setDefinitionGuid(String definitionGuid);

    String getOptionGuid();

    void setOptionGuid(String optionGuid);

    String getRealmGuid();

    void setRealmGuid(String realmGuid);

    String getValue();

    void setValue(String value);
}
