/*
 * Builds and splits LDAP distinguished names as plain strings. It joins attribute and value with
 * "=", an RDN and its parent DN with ",", and two keys with a separate marker string.
 */
package com.melnelor.dcc.security.ldap;

import com.melnelor.bdf.base.common.exception.BusinessException;

public class LdapHelper {

    public final static String DEFAULT_MEMBER_ATTRIBUTE_NAME = "member";

    public final static String ATTRIBUTE_CONNECTOR = "=";// like uid=user
    protected final static String KEY_CONNECTOR = "__^^__";// like uid=user__^^__cn=admin
    public final static String DN_CONNECTOR = ",";// like uid=user,cn=admin
    /**
     * A blank attrName throws, while a null or empty value is returned unchanged; for example
     * createAttr("uid", "bob") gives "uid=bob".
     */
    public static String createAttr(String attrName, String attrValue) {
        if (attrName == null || attrName.isEmpty()) {
            throw new BusinessException("attrName为null或空");
        }
        if (attrValue == null || attrValue.isEmpty()) {
            return attrValue;
        }
        return attrName + ATTRIBUTE_CONNECTOR + attrValue;
    }

    /**
     * For example createDn("uid=bob", "ou=people") gives "uid=bob,ou=people". An empty parent
     * returns the rdn as it is, and an empty or "0" rdn returns the parent.
     */
    public static String createDn(String rdn, String pdn) {
        if (pdn == null || pdn.isEmpty()) {
            return rdn;
        } else if (rdn == null || rdn.isEmpty() || rdn.equals("0")) {// rdn may be 0
            return pdn;
        } else {
            return rdn + DN_CONNECTOR + pdn;
        }
    }

    public static String createDn(String attrName, String attrValue, String pdn) {
        // An empty attrValue makes createAttr return it unchanged, so the result is just pdn.
        return createDn(createAttr(attrName, attrValue), pdn);
    }

    /**
     * need to fix for multi atr
     *
     * @param dn
     * @return the value of the first rdn
     */
    public static String getRdnValueByDn(String dn) {
        if (dn == null) {
            return null;
        }
        int end = dn.indexOf(DN_CONNECTOR);
        // Takes the text between the first "=" and the first ","; "uid=bob,ou=people" gives "bob",
        // and with no comma it runs to the end of the string.
        return dn.substring(dn.indexOf(ATTRIBUTE_CONNECTOR) + 1, end < 0 ? dn.length() : end);
    }

    public static String concatKey(String k1, String k2) {
        return k1 + KEY_CONNECTOR + k2;
    }
}
