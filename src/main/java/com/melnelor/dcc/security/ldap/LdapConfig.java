/*
 * Static accessors that read the default ldap connection settings from system properties. Each
 * call reads the property again, so a value changed at runtime applies from the next call onward.
 */
package com.melnelor.dcc.security.ldap;

/**
 * 默认ldap服务器的连接设置，供不带连接参数的ldap操作使用（同步任务使用各同步应用自己的连接）。
 * 取系统属性ldap.url、ldap.port、ldap.bindDn、ldap.bindPassword、ldap.baseDn、ldap.tenantRdn，未设置时为本机的默认值。
 */
public class LdapConfig {

    public static String getUrl() {
        return System.getProperty("ldap.url", "localhost");
    }

    public static int getPort() {
        // Integer.parseInt throws NumberFormatException when ldap.port is set to something that is
        // not a whole number.
        return Integer.parseInt(System.getProperty("ldap.port", "389"));
    }

    public static String getBindDn() {
        return System.getProperty("ldap.bindDn", "cn=Directory Manager");
    }

    public static String getBindPassword() {
        return System.getProperty("ldap.bindPassword", "password");
    }

    public static String getBaseDn() {
        return System.getProperty("ldap.baseDn", "dc=example,dc=com");
    }

    public static String getTenantRdn() {
        return System.getProperty("ldap.tenantRdn", "");
    }
}
