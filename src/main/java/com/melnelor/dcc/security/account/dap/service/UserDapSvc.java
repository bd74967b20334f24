/*
 * Looks up users by their Integer ids for callers that do not use guids.
 */
package com.melnelor.dcc.security.account.dap.service;

import com.melnelor.dcc.security.api.account.User;

import java.util.List;

/**
 * 按整数 id 访问用户的服务
 */
public interface UserDapSvc {

	List<User> listUserByIds(List<Integer> ids);
}
