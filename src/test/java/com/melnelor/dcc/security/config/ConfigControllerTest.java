/*
 * Drives the configuration REST endpoints and ConfigSupplier against fixed definition and option
 * guids. A value is set by posting an instance for a definition, replaced with PUT, and disabled
 * through /configInstances/delete. The tests check the effects on user creation, password notices
 * and lookups by full mark. Config values apply to the whole application, so each test that
 * enables one disables it again, in finally blocks wherever earlier assertions could fail, so the
 * defaults hold for other tests.
 */
package com.melnelor.dcc.security.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.RestTestSupport;
import com.melnelor.dcc.security.api.config.ConfigSupplier;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class ConfigControllerTest extends RestTestSupport {

	@Autowired
	ConfigSupplier configSupplier;

	// data.sql 中的配置项定义和可选项
	static final String PASSWORD = "6f1c0001-0000-4000-8000-000000000001";
	static final String EXPIRED_PERIOD = "6f1c0001-0000-4000-8000-000000000002";
	static final String COMPLEXITY = "6f1c0001-0000-4000-8000-000000000003";
	static final String MOBILE_UNIQUE = "6f1c0001-0000-4000-8000-000000000005";
	static final String LETTERS_AND_DIGITS = "6f1c0002-0000-4000-8000-000000000002";
	static final String YES = "6f1c0002-0000-4000-8000-000000000004";

	@Test
	void passwordExpiryPeriodIsEnabledModifiedAndDisabled() throws Exception {
		String realm = realm();
		String login = unique("cf");
		String userGuid = data(addUserRequest(realm, login, "Abc12345", null)).getString("guid");
		// The password is changed before the period is set. With a 3-day period, the notice then
		// says the password expires in 3 days.
		call(json(post("/users/changePwd"), "{\"userGuid\":\"" + userGuid + "\",\"newLoginPwd\":\"Xyz12345\",\"confirmLoginPwd\":\"Xyz12345\"}"));

		// POST sets the definition's value; reading it back gives the first entry of its values
		// array.
		call(setValue(post("/configInstances"), EXPIRED_PERIOD, "{\"value\":\"3\"}"));
		assertThat(data(get("/configInstances/" + EXPIRED_PERIOD)).getJSONArray("values").getJSONObject(0).getString("value")).isEqualTo("3");
		assertThat(notification(login)).isEqualTo("您的密码将在3天后过期，请及时修改并使用符合安全要求的密码！");

		// PUT replaces the value: afterwards the definition still holds one value, now 30.
		call(setValue(put("/configInstances"), EXPIRED_PERIOD, "{\"value\":\"30\"}"));
		JSONArray values = list(get("/configInstances/" + EXPIRED_PERIOD + "/values"));
		assertThat(values).hasSize(1);
		assertThat(values.getJSONObject(0).getString("value")).isEqualTo("30");
		// With a 30-day period the freshly changed password gets no notice, so null comes back.
		assertThat(notification(login)).isNull();
		// Setting a value marks the definition as enabled in the /configs list.
		assertThat(definitions().get(EXPIRED_PERIOD).getBoolean("enabled")).isTrue();

		JSONObject prepare = data(get("/configInstances/" + PASSWORD + "/prepare"));
		assertThat(prepare.getJSONObject("definition").getString("mark")).isEqualTo("password");
		// The password definition's children come in the order EXPIRED_PERIOD, then COMPLEXITY.
		assertThat(prepare.getJSONArray("children")).extracting(c -> ((JSONObject) c).getString("guid")).containsExactly(EXPIRED_PERIOD, COMPLEXITY);
		assertThat(data(get("/configInstances/" + COMPLEXITY + "/prepare")).getJSONArray("options")).hasSize(3);

		call(post("/configInstances/delete").param("definitionGuid", EXPIRED_PERIOD));
		// Once disabled, reading the instance returns no data rather than an error.
		assertThat(call(get("/configInstances/" + EXPIRED_PERIOD)).get("data")).isNull();
		assertThat(definitions().get(EXPIRED_PERIOD).getBoolean("enabled")).isFalse();
	}

	@Test
	void aDisabledValueFallsBackToTheDefault() throws Exception {
		String realm = realm();
		// Complexity now requires letters and digits, and mobile numbers must be unique.
		call(setValue(post("/configInstances"), COMPLEXITY, "{\"optionGuid\":\"" + LETTERS_AND_DIGITS + "\"}"));
		call(setValue(post("/configInstances"), MOBILE_UNIQUE, "{\"optionGuid\":\"" + YES + "\"}"));
		String mobile = unique("139");
		try {
			// "abc" is shorter than 8 characters and has no digit, so creation fails with the
			// complexity message.
			assertThat(fail(addUserRequest(realm, unique("cf"), "abc", null))).isEqualTo("密码不符合复杂度要求：至少8位，包含字母和数字");
			call(addUserRequest(realm, unique("cf"), "abcd1234", mobile));
			// A second user with the same mobile number is refused.
			assertThat(fail(addUserRequest(realm, unique("cf"), "abcd1234", mobile))).isEqualTo("用户手机号码与其他人的手机号码重复");
		} finally {
			// 禁用父项即禁用其全部子项
			call(post("/configInstances/delete").param("definitionGuid", PASSWORD));
			call(post("/configInstances/delete").param("definitionGuid", MOBILE_UNIQUE));
		}
		// COMPLEXITY was never deleted itself, yet it is disabled after its parent PASSWORD was.
		assertThat(definitions().get(COMPLEXITY).getBoolean("enabled")).isFalse();
		// With both rules off, the short password and the already used mobile number are accepted.
		call(addUserRequest(realm, unique("cf"), "abc", mobile));
	}

	@Test
	void fullMarksJoinTheMarksOfNestedDefinitions() throws Exception {
		Map<String, JSONObject> definitions = definitions();
		// A full mark joins the marks from the top definition down with dots: PASSWORD alone gives
		// "password", and its child EXPIRED_PERIOD gives "password.expiredPeriod".
		assertThat(definitions.get(PASSWORD).getString("fullMark")).isEqualTo("password");
		assertThat(definitions.get(EXPIRED_PERIOD).getString("fullMark")).isEqualTo("password.expiredPeriod");
		assertThat(definitions.get(MOBILE_UNIQUE).getString("fullMark")).isEqualTo("user.mobilephoneUnique");
		assertThat(definitions.values()).extracting(d -> d.getString("fullMark"))
				.contains("authorization.triRightSeparation", "password.complexity", "user", "authorization");
		call(setValue(post("/configInstances"), EXPIRED_PERIOD, "{\"value\":\"9\"}"));
		try {
			// Only the whole path finds the value; the bare mark, or the mark under another
			// parent, gives null.
			assertThat(configSupplier.getIntegerValueByFullMark("password.expiredPeriod")).isEqualTo(9);
			assertThat(configSupplier.getIntegerValueByFullMark("expiredPeriod")).isNull();
			assertThat(configSupplier.getIntegerValueByFullMark("user.expiredPeriod")).isNull();
		} finally {
			call(post("/configInstances/delete").param("definitionGuid", EXPIRED_PERIOD));
		}
		// After being disabled, the value reads back as null.
		assertThat(configSupplier.getIntegerValueByFullMark("password.expiredPeriod")).isNull();
		// 可选项必须属于该配置项
		assertThat(fail(setValue(post("/configInstances"), MOBILE_UNIQUE, "{\"optionGuid\":\"" + LETTERS_AND_DIGITS + "\"}")))
				.isEqualTo("可选项[至少8位，包含字母和数字]不属于配置项[手机号码必须唯一]");
	}

	/**
	 * Maps each definition returned by /configs to its guid. Collectors.toMap throws if a guid
	 * appears twice.
	 */
	private Map<String, JSONObject> definitions() throws Exception {
		return list(get("/configs")).stream().map(JSONObject.class::cast)
				.collect(Collectors.toMap(d -> d.getString("guid"), d -> d));
	}

	/**
	 * value is raw JSON text for one entry of the values array, such as {"value":"3"} or
	 * {"optionGuid":...}, and it is wrapped with the definition guid.
	 */
	private static MockHttpServletRequestBuilder setValue(MockHttpServletRequestBuilder request, String definitionGuid, String value) {
		return json(request, "{\"definitionGuid\":\"" + definitionGuid + "\",\"values\":[" + value + "]}");
	}

	/**
	 * Requests the simple info as the given login through the X-Login-Name header and returns its
	 * notification, which is null when there is none.
	 */
	private String notification(String login) throws Exception {
		return data(get("/u/simpleInfo").header("X-Login-Name", login)).getString("notification");
	}

	/**
	 * Adds a user to the realm with the login name also used as the display name. mobile may be
	 * null.
	 */
	private static MockHttpServletRequestBuilder addUserRequest(String realm, String login, String password, String mobile) {
		return json(post("/realmUsers/addUser").param("realmGuid", realm), body("loginName", login, "userName", login, "loginPwd", password, "mobilephone", mobile));
	}
}
