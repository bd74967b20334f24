/*
 * Plain holder with public fields that callers read and write directly.
 */
package com.melnelor.dcc.security.ldapSync.impl;

/**
 * 应用数据的树形关系，定义形如 parent=child：某记录的parent字段值等于另一记录的child字段值时，后者为其上级
 */
public class TreeFieldMap {
    public String parent;

    public String child;
}
