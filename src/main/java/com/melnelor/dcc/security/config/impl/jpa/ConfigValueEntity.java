package com.melnelor.dcc.security.config.impl.jpa;

import com.melnelor.bdf.framework.core.entity.GUIDBaseEntity;
import com.melnelor.dcc.security.config.api.ConfigValue;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table
public class ConfigValueEntity extends GUIDBaseEntity implements ConfigValue {

    private static final long serialVersionUID = -3399687548257470470L;

    private String definitionGuid;
    private String optionGuid;
    private String realmGuid;
    private String value;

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
