/*
 * Builds the set of URL resources that authorization manages from functions fetched through
 * FunctionDmn. It reports an empty set of resources to let through.
 */
package com.melnelor.dcc.security.auth.rpc.impl;

import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.dcc.security.api.authorization.Function;
import com.melnelor.dcc.security.auth.api.UrlResource;
import com.melnelor.dcc.security.auth.api.UrlResourceDTO;
import com.melnelor.dcc.security.auth.api.UrlResourceSupplier;
import com.melnelor.dcc.security.authorization.api.FunctionDmn;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("urlResourceSupplier")
public class UrlResourceSupplierImpl implements UrlResourceSupplier {

    protected static final Logger logger = LoggerFactory.getLogger(UrlResourceSupplierImpl.class);
    @Autowired
    private FunctionDmn functionDmn;

    @Override
    public Set<UrlResource> getManagedResources() {
        // The five HTTP method names are handed to getByPrefixes, and only functions it returns
        // for them become managed resources.
        List<String> prefixes = Arrays.asList("GET", "POST", "PUT", "DELETE", "PATCH");
        List<Function> allFuncs = functionDmn.getByPrefixes(prefixes);
        if (CollectionUtil.isEmpty(allFuncs)) {
            // No matching functions yields the shared immutable empty set.
            return Collections.EMPTY_SET;
        }
        Set<UrlResource> resources = new HashSet<>(allFuncs.size());
        for (Function function : allFuncs) {
            String url = function.getUrl();
            // Each resource keeps the function's url, name, guid and needLog flag.
            resources.add(new UrlResourceDTO(url, function.getName(), function.getGuid(), function.getNeedLog()));
        }
        return resources;
    }

    @Override
    public Set<UrlResource> getPassedResources() {
        // No resource is passed through by this supplier; the immutable empty set is returned on
        // every call.
        return Collections.EMPTY_SET;
    }
}
