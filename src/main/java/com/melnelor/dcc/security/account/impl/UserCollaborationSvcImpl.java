/*
 * Pushes user changes to every endpoint listed in dasc.user.collaboration.urls over JSON HTTP.
 * add, modify and delete differ only in the HTTP method, the path suffix and whether a body is
 * sent, and all three go through send.
 */
package com.melnelor.dcc.security.account.impl;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.account.api.UserCollaborationSvc;
import com.melnelor.dcc.security.util.HttpRequestHelper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 向 dasc.user.collaboration.urls 中的每个地址发送用户：新增 POST url，修改 PUT url/{guid}，删除 DELETE url/{guid}
 */
@Service
public class UserCollaborationSvcImpl implements UserCollaborationSvc {

	Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Defaults to an empty string when the property is absent, which makes send return without
	 * sending anything.
	 */
	@Value("${dasc.user.collaboration.urls:}")
	String urls;

	@Override
	public void add(JSONObject user) {
		send(RequestMethod.POST, "", user.toJSONString());
	}

	@Override
	public void modify(JSONObject user) {
		// The suffix comes from the object's guid field; if the field is missing, string
		// concatenation yields the path "/null".
		send(RequestMethod.PUT, "/" + user.getString("guid"), user.toJSONString());
	}

	@Override
	public void delete(JSONObject user) {
		// A DELETE carries no body, so null is passed as the JSON.
		send(RequestMethod.DELETE, "/" + user.getString("guid"), null);
	}

	void send(RequestMethod method, String path, String json) {
		if (StringUtils.isBlank(urls)) {
			return;
		}
		// StringUtils.split with a char separator drops empty tokens but keeps blank ones; for " x
		// , ,y" it gives " x ", " " and "y", the blank token is skipped, and requests go to "x"
		// and "y".
		for (String url : StringUtils.split(urls, ',')) {
			if (StringUtils.isBlank(url)) {
				continue;
			}
			// Each failure is logged and swallowed, so one unreachable endpoint does not stop the
			// rest, and the caller never sees the error.
			try {
				HttpRequestHelper.jsonRequest(url.trim() + path, method, json);
			} catch (Exception e) {
				logger.error(String.format("向[%s]同步用户失败", url.trim() + path), e);
			}
		}
	}
}
