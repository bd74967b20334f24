/*
 * Exposes an operation's guid and its Long mask, the same width as the operationMasks value in
 * Ace.
 */
package com.melnelor.dcc.security.api.authorization;

/**
 * 资源上的操作，mask 为操作的位掩码
 */
public interface Operation {
    String getGuid();

    Long getMask();
}
