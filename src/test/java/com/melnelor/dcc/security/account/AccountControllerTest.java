package com.melnelor.dcc.security.account;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.account.repo.UserRepo;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class AccountControllerTest {

	@Autowired
	MockMvc mvc;

	@Autowired
	UserRepo userRepo;

	JSONObject call(RequestBuilder request) throws Exception {
		JSONObject result = JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
		assertThat(result.getString("status")).as(result.getString("message")).isEqualTo("success");
		return result;
	}

	@Test
	void userAddedToARealmIsReadBackWithItsPasswordEncrypted() throws Exception {
		String realmGuid = call(post("/realms/add").contentType(MediaType.APPLICATION_JSON)
				.content("{\"name\":\"域" + UUID.randomUUID() + "\",\"sortNo\":1}")).getJSONObject("data").getString("guid");
		String loginName = "u" + System.nanoTime();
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
