/*
 * Declares the single health-check operation that HealthController calls for /h/check.
 */
package com.melnelor.dcc.security.health.api;

public interface HeathSvc {
    void checkAppHealth();
}
