/*
 * Declares the serializable view of a controlled URL: URL string, name, guid and a boxed need-log
 * flag.
 */
package com.melnelor.dcc.security.auth.api;

import java.io.Serializable;

public interface UrlResource extends Serializable {

    String getUrl();

    String getName();

    String getGuid();

    Boolean getNeedLog();
}
