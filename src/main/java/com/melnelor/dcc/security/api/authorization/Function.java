/*
 * Extends Resource, inheriting its guid, with read-only name, URL, internal type, mutex type and
 * need-log flag.
 */
package com.melnelor.dcc.security.api.authorization;

/**
 * 功能（菜单、URL）资源
 */
public interface Function extends Resource {
    String getName();

    String getUrl();

    Integer getInternalType();

    Integer getMutexType();

    Boolean getNeedLog();
}
