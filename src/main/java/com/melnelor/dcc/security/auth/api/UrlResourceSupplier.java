/*
 * Declares two sets of URL resources, a managed set and a passed set.
 */
package com.melnelor.dcc.security.auth.api;

import java.util.Set;

/**
 * 受控的 URL 资源
 */
public interface UrlResourceSupplier {

    Set<UrlResource> getManagedResources();

    Set<UrlResource> getPassedResources();
}
