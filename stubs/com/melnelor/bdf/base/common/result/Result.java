// Stand-in, written from the project's callers, for the maker's framework class Result.
package com.melnelor.bdf.base.common.result;

import com.alibaba.fastjson.JSON;

/** The answer of a controller: a status word, the data and a message, written as JSON by fastjson. */
public class Result {

	private static final String SUCCESS = "success";
	private static final String FAIL = "fail";
	private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private final String status;
	private final Object data;
	private final String message;

	private Result(String status, Object data, String message) {
		this.status = status;
		this.data = data;
		this.message = message;
	}

	public static Result success(Object data) {
		return new Result(SUCCESS, data, null);
	}

	public static Result fail(String message) {
		return new Result(FAIL, null, message);
	}

	/** A success answer whose data is the given, already built JSON text, spliced in unquoted. */
	public static String successRawJson(String json) {
		return "{\"data\":" + (json == null || json.isEmpty() ? "null" : json) + ",\"status\":" + JSON.toJSONString(SUCCESS) + "}";
	}

	public String toJson() {
		return toJson(DEFAULT_DATE_PATTERN);
	}

	public String toJson(String datePattern) {
		return JSON.toJSONStringWithDateFormat(this, datePattern);
	}

	public String getStatus() {
		return status;
	}

	public Object getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}
}
