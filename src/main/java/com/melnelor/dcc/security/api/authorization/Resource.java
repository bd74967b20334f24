/*
 * Exposes only a guid, the key that Function inherits and that Ace references as resourceGuid.
 */
package com.melnelor.dcc.security.api.authorization;

/**
 * 可授权的资源
 */
public interface Resource {
    String getGuid();
}
