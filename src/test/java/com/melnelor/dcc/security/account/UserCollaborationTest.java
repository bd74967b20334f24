/*
 * Checks that adding, modifying and deleting a user each send one HTTP request to the address in
 * dasc.user.collaboration.urls. The test starts a small HTTP server on the loopback interface and
 * points that property at it before the Spring context is built. The server's handler writes one
 * line per request into a shared list. The test method then drives the three REST calls and checks
 * that list in order: a POST with the user as JSON, a PUT to the user's guid, and a DELETE with an
 * empty body.
 */
package com.melnelor.dcc.security.account;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnelor.dcc.security.RestTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * 用户同步的发送方：新增、修改、离职的用户发到 dasc.user.collaboration.urls，这里指向测试自己在本机启动的接收方
 */
class UserCollaborationTest extends RestTestSupport {

	/**
	 * Each entry is "METHOD path body". The list is a CopyOnWriteArrayList because the handler
	 * adds on the server's own thread while the test thread reads.
	 */
	static final List<String> received = new CopyOnWriteArrayList<>();

	static HttpServer receiver;

	@DynamicPropertySource
	static void collaborationUrls(DynamicPropertyRegistry registry) throws IOException {
		// Port 0 asks the OS for any free port. The real port is read back when the property is
		// registered.
		receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every request under /sync is recorded the same way, whatever its method. A request with
		// no body leaves a trailing space after the path.
		receiver.createContext("/sync", exchange -> {
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
			// The reply is "ok" with its exact length as Content-Length, so the sender gets a
			// complete 200 response.
			exchange.sendResponseHeaders(200, ok.length);
			exchange.getResponseBody().write(ok);
			exchange.close();
		});
		receiver.start();
		// The property is given as a supplier, but it reads the port straight away from the
		// server, which has already started.
		registry.add("dasc.user.collaboration.urls", () -> "http://127.0.0.1:" + receiver.getAddress().getPort() + "/sync");
	}

	@AfterAll
	static void stopReceiver() {
		receiver.stop(0);
	}

	@Test
	void addedModifiedAndDimissedUsersAreSentToTheCollaborators() throws Exception {
		String login = unique("c");
		String guid = call(post("/realmUsers/addUser").param("realmGuid", "r").contentType(MediaType.APPLICATION_JSON)
				.content("{\"loginName\":\"" + login + "\",\"userName\":\"协同\",\"loginPwd\":\"Abc12345\"}")).getJSONObject("data").getString("guid");
		call(post("/users/modify").contentType(MediaType.APPLICATION_JSON)
				.content("{\"guid\":\"" + guid + "\",\"loginName\":\"" + login + "\",\"userName\":\"协同改\",\"userType\":2}"));
		call(post("/users/delete").contentType(MediaType.APPLICATION_JSON).content("[\"" + guid + "\"]"));

		// The checks run right after the calls with no waiting, so each send must be done by the
		// time its REST call returns.
		assertThat(received).hasSize(3);
		assertThat(received.get(0)).startsWith("POST /sync {");
		// Cutting off the "POST /sync " prefix leaves only the JSON body to parse.
		JSONObject added = JSON.parseObject(received.get(0).substring("POST /sync ".length()));
		assertThat(added).containsEntry("guid", guid).containsEntry("loginName", login).containsEntry("userName", "协同");
		assertThat(received.get(1)).startsWith("PUT /sync/" + guid + " {").contains("\"userName\":\"协同改\"");
		// Ends in a space because the DELETE carries no body.
		assertThat(received.get(2)).isEqualTo("DELETE /sync/" + guid + " ");
	}
}
