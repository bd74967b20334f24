/*
 * Sends a request with an optional JSON body over one static HttpClient shared by all calls and
 * returns the response body as a string. jsonRequest builds the request for the chosen method, has
 * setJsonBody attach the body, and treats any status other than 200 as failure.
 */
package com.melnelor.dcc.security.util;

import com.melnelor.bdf.base.common.exception.BusinessException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMethod;

public class HttpRequestHelper {
	static Logger logger = LoggerFactory.getLogger(HttpRequestHelper.class);

	static CloseableHttpClient httpClient = HttpClients.createDefault();

	public static String jsonRequest(String url, RequestMethod requestMethod, String jsonBody) {
		try {
			HttpRequestBase request = null;
			if(requestMethod == null) {
				logger.debug("没有指定请求方式，将使用默认GET请求。");
				requestMethod = RequestMethod.GET;
			}
			switch(requestMethod) {
				case GET:   
					request = new HttpGet(url);
					break;
				case POST:
					request = new HttpPost(url);
					break;
				case PUT:
					request = new HttpPut(url);
					break;
				case DELETE:
					request = new HttpDelete(url);
					break;
			}
			
			// Only POST and PUT carry a body here, because GET and DELETE are not entity-enclosing
			// requests in this client; a body passed with them is dropped.
			if(request instanceof HttpEntityEnclosingRequestBase)
				setJsonBody((HttpEntityEnclosingRequestBase) request,jsonBody);
			
			CloseableHttpResponse httpResp = httpClient.execute(request);
			HttpEntity respEntity = httpResp.getEntity();
			// Only exactly 200 counts as success, so 201 or 204 also throw; the error message
			// carries the status code and the response body text.
			if (httpResp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new BusinessException("使用[{0}]到[{1}]的请求出现了错误，请求参数体[{2}],错误代码[{3}],错误详细信息[{4}]", requestMethod, url, jsonBody,
						httpResp.getStatusLine().getStatusCode(), EntityUtils.toString(respEntity));
			}
			
			return EntityUtils.toString(respEntity);
		} catch (IOException e) {
			throw new BusinessException(e, "使用[{0}]到[{1}]的请求出现了错误，请求参数体[{2}]。", requestMethod, url, jsonBody);
		}
	}

	static void setJsonBody(HttpEntityEnclosingRequestBase request, String jsonBody) throws UnsupportedEncodingException {
		// A null, empty or whitespace-only body leaves the request without an entity; any other
		// body is sent as application/json in UTF-8.
		if (StringUtils.isNotBlank(jsonBody)) {
			StringEntity entity = new StringEntity(jsonBody,
					ContentType.create(ContentType.APPLICATION_JSON.getMimeType(), Consts.UTF_8));
			request.setEntity(entity);
		}
	}

}
