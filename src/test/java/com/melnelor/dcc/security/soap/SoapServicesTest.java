/*
 * Runs the application on a random port, uses the JSON REST endpoints once to build a unit, a
 * department below it, a user in that department with a login password and a sign password, and a
 * station role, then posts hand-built SOAP envelopes to the account and CAD services and checks
 * values read from the XML replies. makeData runs once before all tests and fills the shared
 * fields the tests read. restPost asserts that each REST call reported success. Every SOAP call
 * goes through soap, which asserts HTTP 200 and parses the reply into a DOM that texts and guids
 * reduce to lists of element text.
 */
package com.melnelor.dcc.security.soap;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 两个 SOAP 服务：在随机端口上运行的程序上，用 REST 建立的数据，POST SOAP 报文并读取返回的 XML
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SoapServicesTest {

	private static final String ACCOUNT_NS = "http://www.melnelor.com.cn/dcc_security";
	private static final String CAD_NS = "http://www.melnelor.com.cn/dasc";

	@Autowired
	TestRestTemplate rest;

	String stamp = String.valueOf(System.nanoTime());
	String login = "soap" + stamp;
	/**
	 * Each holds the "data" object of a REST reply, so its guid, id and realmGuid are what the
	 * server assigned.
	 */
	JSONObject unit, dept, user, role;

	/** 单位 ← 部门 ← 用户（登录密码、签字密码），用户在部门中承担一个岗位角色 */
	@BeforeAll
	void makeData() {
		// The order matters: the department needs the unit's guid, the user needs the realm, and
		// the membership and station-role calls need the department, the user and the role to
		// exist.
		String realmGuid = restPost("/realms/add", "{\"name\":\"域" + stamp + "\",\"sortNo\":1}").getString("guid");
		unit = restPost("/orgs/add", "{\"fullName\":\"单位" + stamp + "\",\"orgType\":1}");
		dept = restPost("/orgs/add", "{\"fullName\":\"部门" + stamp + "\",\"orgType\":2,\"parentGuid\":\"" + unit.getString("guid") + "\"}");
		user = restPost("/realmUsers/addUser?realmGuid=" + realmGuid,
				"{\"loginName\":\"" + login + "\",\"userName\":\"李四\",\"loginPwd\":\"Abc12345\",\"signPwd\":\"Sig12345\"}");
		restPost("/orgUsers/add?orgGuid=" + dept.getString("guid"), "[\"" + user.getString("guid") + "\"]");
		role = restPost("/realmRoles/addStationRole?realmGuid=" + realmGuid, "{\"roleName\":\"岗位" + stamp + "\",\"roleType\":2}");
		restPost("/orgUsers/addStationRole?orgGuid=" + dept.getString("guid") + "&userGuid=" + user.getString("guid"),
				"[\"" + role.getString("guid") + "\"]");
	}

	@Test
	void wsdlsListTheOperations() {
		String account = rest.getForObject("/services/IAccountService?wsdl", String.class);
		assertThat(account).contains("name=\"AccountService\"", "<wsdl:operation name=\"getSign\">",
				"name=\"loginName\"", "name=\"signPwd\"");
		// Splitting on the marker yields one more piece than there are occurrences, so 17 * 2
		// means 34 occurrences. In a WSDL each operation is named once in the portType and once in
		// the binding, which gives 17 operations.
		assertThat(account.split("<wsdl:operation name=").length - 1).isEqualTo(17 * 2);
		assertThat(rest.getForObject("/services/ICADService?wsdl", String.class))
				.contains(":EntityService\"", "<wsdl:operation name=\"loadAllOrgUser\">");
	}

	@Test
	void usersAreReadByLoginNameAllAndOrg() throws Exception {
		assertThat(texts(account("getUser", "<loginName>" + login + "</loginName>"), "userName")).containsExactly("李四");
		assertThat(texts(account("getAllUser", ""), "loginName")).contains(login);
		// type 0 = 机构及所有下级的人员，1 = 仅本机构
		assertThat(texts(account("getUsersByOrgId", "<type>0</type><orgId>" + unit.getInteger("id") + "</orgId>"), "loginName"))
				.containsExactly(login);
		// The user sits only in the department, so asking for the unit's own members alone finds
		// nobody.
		assertThat(texts(account("getUsersByOrgId", "<type>1</type><orgId>" + unit.getInteger("id") + "</orgId>"), "loginName")).isEmpty();
		assertThat(texts(account("getUsersByOrgId", "<type>1</type><orgId>" + dept.getInteger("id") + "</orgId>"), "loginName"))
				.containsExactly(login);
	}

	@Test
	void orgsAreReadByNameIdPageParentUserAndRole() throws Exception {
		String unitGuid = unit.getString("guid"), deptGuid = dept.getString("guid");
		assertThat(guids(account("getOrg", "<orgName>部门" + stamp + "</orgName>"))).containsExactly(deptGuid);
		assertThat(guids(account("getOrgById", "<orgId>" + dept.getInteger("id") + "</orgId>"))).containsExactly(deptGuid);
		List<String> all = guids(account("getAllOrg", ""));
		assertThat(all).contains(unitGuid, deptGuid);
		// 页码从 1 开始
		assertThat(guids(account("getOrgByPage", "<index>1</index><size>" + all.size() + "</size>"))).contains(unitGuid, deptGuid);
		// Page 1 with a size equal to the whole list already holds every org, so page 2 is empty.
		assertThat(guids(account("getOrgByPage", "<index>2</index><size>" + all.size() + "</size>"))).isEmpty();
		// type 0 = 直属下级，1 = 所有下级（不含自身）
		assertThat(guids(account("getSubOrgs", "<type>0</type><orgId>" + unit.getInteger("id") + "</orgId>"))).containsExactly(deptGuid);
		// The department is the unit's only descendant, so all descendants and direct children
		// give the same single guid. The department itself has none.
		assertThat(guids(account("getSubOrgs", "<type>1</type><orgId>" + unit.getInteger("id") + "</orgId>"))).containsExactly(deptGuid);
		assertThat(guids(account("getSubOrgs", "<type>1</type><orgId>" + dept.getInteger("id") + "</orgId>"))).isEmpty();
		// type 0 = 根单位，1 = 所在机构，2 = 所在单位，3、4 = 用户自己的机构
		assertThat(guids(account("getOrgList", "<type>0</type><loginName>" + login + "</loginName>"))).containsExactly(unitGuid);
		assertThat(guids(account("getOrgList", "<type>1</type><loginName>" + login + "</loginName>"))).containsExactly(deptGuid);
		assertThat(guids(account("getOrgList", "<type>3</type><loginName>" + login + "</loginName>"))).containsExactly(deptGuid);
		assertThat(guids(account("getOrgByUserId", "<userId>" + user.getInteger("id") + "</userId>"))).containsExactly(deptGuid);
		assertThat(guids(account("getOrgByRoleGuid", "<roleGuid>" + role.getString("guid") + "</roleGuid>"))).containsExactly(deptGuid);
		assertThat(guids(account("getOrgByStationRoleGuid", "<stationRoleGuid>" + role.getString("guid") + "</stationRoleGuid>")))
				.containsExactly(deptGuid);
	}

	@Test
	void userUnitIsTheOwnOrgOrTheUnitAbove() throws Exception {
		String who = "<loginName>" + login + "</loginName>";
		// Type 1 gives the department the user belongs to. Type 2 climbs to the unit above it.
		assertThat(guids(account("getUserUnit", "<type>1</type>" + who))).containsExactly(dept.getString("guid"));
		assertThat(guids(account("getUserUnit", "<type>2</type>" + who))).containsExactly(unit.getString("guid"));
		assertThat(guids(account("getUserUnitInUnit", "<type>2</type><unitId>" + unit.getInteger("id") + "</unitId>" + who)))
				.containsExactly(unit.getString("guid"));

		// 单位 ← 下级单位 ← 部门：部门所在的单位是最近的下级单位
		String top = restPost("/orgs/add", "{\"fullName\":\"上级单位" + stamp + "\",\"orgType\":1}").getString("guid");
		String sub = restPost("/orgs/add", "{\"fullName\":\"下级单位" + stamp + "\",\"orgType\":1,\"parentGuid\":\"" + top + "\"}").getString("guid");
		String subDept = restPost("/orgs/add", "{\"fullName\":\"下级部门" + stamp + "\",\"orgType\":2,\"parentGuid\":\"" + sub + "\"}").getString("guid");
		// The second user is put in the realm the first user's reply reported. The login gets a
		// "b" suffix so it stays unique within the run.
		String other = restPost("/realmUsers/addUser?realmGuid=" + user.getString("realmGuid"),
				"{\"loginName\":\"" + login + "b\",\"userName\":\"王五\",\"loginPwd\":\"Abc12345\"}").getString("guid");
		restPost("/orgUsers/add?orgGuid=" + subDept, "[\"" + other + "\"]");
		assertThat(guids(account("getOrgList", "<type>2</type><loginName>" + login + "b</loginName>"))).containsExactly(sub);
	}

	@Test
	void passwordsAreCheckedAndSignIsTheSignedInUser() throws Exception {
		assertThat(texts(account("loginValidate", "<loginName>" + login + "</loginName><password>Abc12345</password>"), "return"))
				.containsExactly("true");
		// Login and sign passwords are checked separately, so each one is rejected where the other
		// is expected.
		assertThat(texts(account("loginValidate", "<loginName>" + login + "</loginName><password>Sig12345</password>"), "return"))
				.containsExactly("false");
		assertThat(texts(account("verifySign", "<loginName>" + login + "</loginName><signPwd>Sig12345</signPwd>"), "return"))
				.containsExactly("true");
		assertThat(texts(account("verifySign", "<loginName>" + login + "</loginName><signPwd>Abc12345</signPwd>"), "return"))
				.containsExactly("false");
		// Passing login as loginName makes soap send the X-Login-Name header, and getSign then
		// answers with that user's name.
		assertThat(texts(soap("IAccountService", ACCOUNT_NS, "getSign", "", login), "return")).containsExactly("李四");
		// 未登录时取不到当前用户，返回空
		assertThat(texts(account("getSign", ""), "return")).isEmpty();
	}

	@Test
	void cadServiceLoadsOrgsUsersOrgUsersRolesAndMembers() throws Exception {
		assertThat(guids(cad("loadAllOrg"))).contains(unit.getString("guid"), dept.getString("guid"));
		assertThat(texts(cad("loadAllUser"), "loginName")).contains(login);
		assertThat(guids(cad("loadAllRole"))).contains(role.getString("guid"));
		Document members = cad("loadAllRoleMember");
		// The two lists are read in document order and are taken to line up record by record. The
		// role's position in roleGuid selects its member in memberGuid. If the role is missing,
		// indexOf returns -1 and get throws, which fails the test.
		assertThat(texts(members, "memberGuid").get(texts(members, "roleGuid").indexOf(role.getString("guid"))))
				.isEqualTo(user.getString("guid"));
		Document orgUsers = cad("loadAllOrgUser");
		assertThat(texts(orgUsers, "orgGuid").get(texts(orgUsers, "userGuid").indexOf(user.getString("guid"))))
				.isEqualTo(dept.getString("guid"));
	}

	private JSONObject restPost(String url, String json) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		JSONObject result = JSON.parseObject(rest.postForObject(url, new HttpEntity<>(json, headers), String.class));
		// The server's message is used as the assertion description, so a failed setup call shows
		// why it failed.
		assertThat(result.getString("status")).as(result.getString("message")).isEqualTo("success");
		return result.getJSONObject("data");
	}

	private Document account(String operation, String parts) throws Exception {
		return soap("IAccountService", ACCOUNT_NS, operation, parts, null);
	}

	private Document cad(String operation) throws Exception {
		return soap("ICADService", CAD_NS, operation, "", null);
	}

	/** POST 一个 SOAP 报文；loginName 不为空时作为登录用户（登录替身的请求头） */
	private Document soap(String service, String ns, String operation, String parts, String loginName) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_XML);
		if (loginName != null) {
			headers.set("X-Login-Name", loginName);
		}
		// The envelope uses the SOAP 1.1 namespace and puts the operation element in the service's
		// namespace under prefix s. parts is inserted raw, so callers must pass well-formed child
		// elements.
		String envelope = "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:s=\"" + ns + "\"><e:Body><s:"
				+ operation + ">" + parts + "</s:" + operation + "></e:Body></e:Envelope>";
		// The envelope is sent and received as UTF-8 bytes, so the Chinese names survive
		// regardless of the default charset.
		ResponseEntity<byte[]> response = rest.postForEntity("/services/" + service, new HttpEntity<>(envelope.getBytes(StandardCharsets.UTF_8), headers), byte[].class);
		// The reply body is the assertion description, so a SOAP fault's text shows when the
		// status is not 200.
		assertThat(response.getStatusCode()).as(new String(response.getBody(), StandardCharsets.UTF_8)).isEqualTo(HttpStatus.OK);
		// The JAXP factory is not namespace-aware by default, so texts matches tag names
		// literally, prefix included.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(response.getBody()));
	}

	private static List<String> guids(Document doc) {
		return texts(doc, "guid");
	}

	/**
	 * Collects the text content of every element with this name at any depth, in document order.
	 * Returns an empty list when there are none.
	 */
	private static List<String> texts(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent());
		}
		return texts;
	}
}
