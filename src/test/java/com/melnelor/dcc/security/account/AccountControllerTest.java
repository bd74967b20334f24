package com.melnelor.dcc.security.account;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.RestTestSupport;
import com.melnelor.dcc.security.account.repo.UserRepo;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class AccountControllerTest extends RestTestSupport {

	@Autowired
	UserRepo userRepo;

	@Test
	void userAddedToARealmIsReadBackWithItsPasswordEncrypted() throws Exception {
		String realmGuid = call(post("/realms/add").contentType(MediaType.APPLICATION_JSON)
				.content("{\"name\":\"" + unique("域") + "\",\"sortNo\":1}")).getJSONObject("data").getString("guid");
		String loginName = unique("u");
		String userGuid = call(post("/realmUsers/addUser").param("realmGuid", realmGuid).contentType(MediaType.APPLICATION_JSON)
				.content("{\"loginName\":\"" + loginName + "\",\"userName\":\"张三\",\"loginPwd\":\"Abc12345\"}"))
				.getJSONObject("data").getString("guid");

		JSONObject user = call(get("/users/get").param("guid", userGuid)).getJSONObject("data");
		assertThat(user.getString("loginName")).isEqualTo(loginName);
		assertThat(user.getString("userName")).isEqualTo("张三");
		String stored = userRepo.getByGuid(userGuid).getLoginPwd();
		assertThat(stored).isNotBlank().isNotEqualTo("Abc12345");
	}
}
