/*
 * Declares the minimal serializable user view: login name, display name and guid.
 */
package com.melnelor.dcc.security.auth.api;

import java.io.Serializable;

public interface BaseUser extends Serializable {

    String getLoginName();

    String getName();

    String getGuid();
}
