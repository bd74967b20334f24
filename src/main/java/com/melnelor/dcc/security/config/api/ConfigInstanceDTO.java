/*
 * Groups the values recorded for one configuration definition under that definition's guid, so the
 * definition and its values travel together.
 */
package com.melnelor.dcc.security.config.api;

import java.io.Serializable;
import java.util.List;

/**
 * 配置项实例：一个配置项及其全部值
 */
public class ConfigInstanceDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String definitionGuid;
    /**
     * setValues stores the list reference as passed, so later changes to that list show through
     * here. The field is null until it is set.
     */
    private List<ConfigValueDTO> values;

    public String getDefinitionGuid() {
        return definitionGuid;
    }

    public void setDefinitionGuid(String definitionGuid) {
        this.definitionGuid = definitionGuid;
    }

    public List<ConfigValueDTO> getValues() {
        return values;
    }

    public void setValues(List<ConfigValueDTO> values) {
        this.values = values;
    }
}
