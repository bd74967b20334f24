/*
 * Serves configuration values under the bean name configSupplier to code that depends on the
 * ConfigSupplier contract. Each typed lookup by full mark is passed straight to ConfigSvc, and its
 * result is returned unchanged.
 */
package com.melnelor.dcc.security.config.impl;

import com.melnelor.dcc.security.api.config.ConfigSupplier;
import com.melnelor.dcc.security.config.api.ConfigSvc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("configSupplier")
public class ConfigSupplierImpl implements ConfigSupplier {

    /**
     * Does every lookup for this class. This class adds no caching, defaults or type conversion of
     * its own.
     */
    @Autowired
    ConfigSvc configSvc;

    public Boolean getBooleanValueByFullMark(String fullMark) {
        return configSvc.getBooleanValueByFullMark(fullMark);
    }

    public Integer getIntegerValueByFullMark(String fullMark) {
        return configSvc.getIntegerValueByFullMark(fullMark);
    }

    public String getStringValueByFullMark(String fullMark) {
        return configSvc.getStringValueByFullMark(fullMark);
    }
}
