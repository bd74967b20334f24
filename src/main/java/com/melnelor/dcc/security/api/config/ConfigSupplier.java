/*
 * Declares three typed lookups keyed by a full mark string. The boxed return types let each lookup
 * return null.
 */
package com.melnelor.dcc.security.api.config;

/**
 * 按全局标记（各级 mark 以 "." 连接）读取配置项的值，未启用时返回 null
 */
public interface ConfigSupplier {

    Boolean getBooleanValueByFullMark(String fullMark);

    Integer getIntegerValueByFullMark(String fullMark);

    String getStringValueByFullMark(String fullMark);
}
