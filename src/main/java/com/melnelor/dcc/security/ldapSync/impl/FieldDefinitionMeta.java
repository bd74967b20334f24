package com.melnelor.dcc.security.ldapSync.impl;

/**
 * 字段定义的解析结果，定义形如 name 或 name@method(param)
 */
public class FieldDefinitionMeta {
    /** 原始定义，也作为函数计算结果在记录中的键 */
    public String definition;

    /** 字段名（@之前的部分，无函数时为整个定义） */
    public String fieldName;

    /** 函数名，无函数时为null */
    public String methodName;

    /** 函数参数，无参数时为null */
    public String methodParam;
}
