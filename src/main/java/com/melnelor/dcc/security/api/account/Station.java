package com.melnelor.dcc.security.api.account;

/**
 * 岗位角色：机构用户与角色的关系
 */
public interface Station {
}
