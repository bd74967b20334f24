/*
 * Plain transfer bean implementing ConfigValue. It adds a guid of its own that the interface does
 * not declare, so code that only holds a ConfigValue cannot read that guid.
 */
package com.melnelor.dcc.security.config.api;

/**
 * 配置项的一个值
 */
public class ConfigValueDTO implements ConfigValue {

    private static final long serialVersionUID = 1L;

    private String guid;
    private String definitionGuid;
    private String optionGuid;
    /**
     * A value is recorded per realm as well as per definition, so the same definition can hold
     * different values in different realms.
     */
    private String realmGuid;
    /**
     * Always text, whatever the definition's value type. An integer-typed definition's value must
     * be parsed by the reader.
     */
    private String value;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public String getDefinitionGuid() {
        return definitionGuid;
    }

    @Override
    public void setDefinitionGuid(String definitionGuid) {
        this.definitionGuid = definitionGuid;
    }

    @Override
    public String getOptionGuid() {
        return optionGuid;
    }

    @Override
    public void setOptionGuid(String optionGuid) {
        this.optionGuid = optionGuid;
    }

    @Override
    public String getRealmGuid() {
        return realmGuid;
    }

    @Override
    public void setRealmGuid(String realmGuid) {
        this.realmGuid = realmGuid;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }
}
