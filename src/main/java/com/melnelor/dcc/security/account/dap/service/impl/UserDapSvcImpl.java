/*
 * Spring service that answers UserDapSvc by handing the id list straight to UserSvc.findByIds and
 * returning its result unchanged.
 */
package com.melnelor.dcc.security.account.dap.service.impl;

import com.melnelor.dcc.security.account.dap.service.UserDapSvc;
import com.melnelor.dcc.security.account.service.UserSvc;
import com.melnelor.dcc.security.api.account.User;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserDapSvcImpl implements UserDapSvc {
	/**
	 * Field injection into a package-private field, so the bean is only usable once Spring has
	 * filled it.
	 */
	@Autowired
	UserSvc userSvc;

	@Override
	public List<User> listUserByIds(List<Integer> ids) {
		return userSvc.findByIds(ids);
	}
}
