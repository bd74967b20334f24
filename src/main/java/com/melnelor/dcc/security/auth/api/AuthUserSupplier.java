/*
 * Declares authentication user lookups: the whole set, and single users by identity or by login
 * name.
 */
package com.melnelor.dcc.security.auth.api;

import java.util.Set;

/**
 * 认证用的用户信息
 */
public interface AuthUserSupplier {

    Set<BaseUser> getUsers();

    /** identity 为用户 guid */
    BaseUser getUserByIdentity(String identity);

    BaseUser getUserByLoginName(String loginName);
}
