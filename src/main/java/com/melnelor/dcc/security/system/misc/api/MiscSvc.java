package com.melnelor.dcc.security.system.misc.api;

/**
 * 系统级别的常规工具服务
 */
public interface MiscSvc {
    /**
     * 对已知能导致系统不能正常运行的数据进行检查
     */
    Object inspectErrorData();

    /**
     * 重置所有正常用户的登录密码和签名密码
     */
    void initUserPwd(String pwd);
}
