/*
 * Callback contract for pushing user adds, edits and deletes, each given as a fastjson object;
 * UserCollaborationSvcImpl implements it over HTTP.
 */
package com.melnelor.dcc.security.account.api;

import com.alibaba.fastjson.JSONObject;

/**
 * 把用户的新增、修改、删除通知给协作的系统
 */
public interface UserCollaborationSvc {

	void add(JSONObject user);

	void modify(JSONObject user);

	void delete(JSONObject user);
}
