/*
 * Tests the LDAP sync feature through its REST endpoints: sync apps, tasks on those apps, sync
 * runs, and the logs and details the runs leave. One in-memory LDAP server and one loopback HTTP
 * server are started for the whole class. The LDAP port reaches the application through system
 * properties and each app through its body, and the HTTP server acts as a REST data source that
 * records the calls it receives. Tests build uniquely named LDAP containers and app tables, run
 * syncs, and check the outcome directly on the LDAP server, in the app database over JDBC, and in
 * restCalls. restUsers and restCalls are static and shared, so any test that relies on them sets
 * or clears them first.
 */
package com.melnelor.dcc.security.ldapSync;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dcc.security.RestTestSupport;
import com.melnelor.dcc.security.ldap.LdapGenericDao;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Sync apps, tasks, sync runs and their logs, against an in-process LDAP server, a second database on the
 * test's MariaDB (its name with "_app") as the apps' own data, and a loopback HTTP server for REST-sourced apps.
 */
class LdapSyncTest extends RestTestSupport {

	/**
	 * Base DN of the in-memory directory; every container the tests make sits under ou=users or
	 * ou=groups below it.
	 */
	static final String BASE = "dc=example,dc=com";

	/**
	 * Read by the helpers to seed and inspect entries without going through the application.
	 */
	static InMemoryDirectoryServer ldap;

	static HttpServer rest;

	/** What the REST server answers on GET /users */
	static volatile String restUsers = "[]";

	/** The other calls the REST server got: method, path and body */
	static final List<String> restCalls = new CopyOnWriteArrayList<>();

	/** Connections open on the LDAP server, from its access log */
	static final AtomicInteger ldapConnections = new AtomicInteger();

	/**
	 * The application's LDAP DAO, called directly in the last test.
	 */
	@Autowired
	LdapGenericDao ldapDao;

	/**
	 * The test database's JDBC settings, reused for the app database, whose URL appDbUrl derives
	 * from this one.
	 */
	@Value("${spring.datasource.url}")
	String dbUrl;

	@Value("${spring.datasource.username}")
	String dbUser;

	@Value("${spring.datasource.password}")
	String dbPassword;

	/**
	 * Runs before any test in the class. Both servers listen on port 0, so the system picks a free
	 * port, which is read back with getListenPort and getAddress.
	 */
	@BeforeAll
	static void startServers() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// Extra bind account that appBody gives every sync app as its bind user.
		config.addAdditionalBindCredentials("cn=Directory Manager", "password");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getLoopbackAddress(), 0, null));
		config.setAccessLogHandler(new Handler() {
			public void publish(LogRecord record) {
				// A connect line adds 1, a disconnect line subtracts 1, and any other record adds
				// 0, so the count tracks open client connections.
				ldapConnections.addAndGet(record.getMessage().contains("] CONNECT ") ? 1 : record.getMessage().contains("] DISCONNECT ") ? -1 : 0);
			}
			public void flush() {
			}
			public void close() {
			}
		});
		ldap = new InMemoryDirectoryServer(config);
		// The base, ou=users and ou=groups entries must exist before ou() can add containers
		// beneath them.
		ldap.add("dn: " + BASE, "objectClass: top", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=users," + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: users");
		ldap.add("dn: ou=groups," + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: groups");
		ldap.startListening();
		// Publishes the loopback address and the chosen port for the application to read.
		System.setProperty("ldap.url", "127.0.0.1");
		System.setProperty("ldap.port", String.valueOf(ldap.getListenPort()));

		rest = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every method gets a 200 response with restUsers as its JSON body. Only non-GET calls are
		// recorded, with method, URI and body, so restCalls shows what a sync wrote back. The
		// handler runs on the server's thread, which is why restUsers is volatile and restCalls is
		// a copy-on-write list.
		rest.createContext("/users", exchange -> {
			if (!exchange.getRequestMethod().equals("GET")) {
				restCalls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			byte[] body = restUsers.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		rest.start();
	}

	@AfterAll
	static void stopServers() {
		// shutDown(true) also closes open client connections.
		ldap.shutDown(true);
		rest.stop(0);
		// Clears the properties so they do not carry over into later test classes in the same JVM.
		System.clearProperty("ldap.url");
		System.clearProperty("ldap.port");
	}

	@Test
	void syncAppsAreAddedReadListedModifiedAndDeleted() throws Exception {
		// isAuto is sent as true but reads back as false below, so adding an app does not take
		// that flag from the body.
		String first = app("sortNo", 2, "isAuto", true);
		String second = app("sortNo", 1);
		JSONObject read = data(get("/ldapSync/apps/get").param("guid", first));
		assertThat(read.getBoolean("isAuto")).isFalse();
		// The initials come from the app name, which appBody starts with 同步应用, giving tbyy.
		assertThat(read.getString("pinyinInitials")).startsWith("tbyy");
		List<String> listed = guids(call(get("/ldapSync/apps/list")));
		// Apps are listed by sortNo, so second (1) comes before first (2).
		assertThat(listed.indexOf(second)).isNotNegative().isLessThan(listed.indexOf(first));
		// Three data access types are offered. The tests use 1 for the app database, 2 for REST
		// and 3 for a notify app.
		assertThat(data(get("/ldapSync/apps/prepare")).getJSONArray("syncDataAccessTypes"))
				.extracting(type -> ((JSONObject) type).getInteger("type")).containsExactly(1, 2, 3);

		call(json(post("/ldapSync/apps/modify").param("guid", first), appBody("name", "人事系统", "sortNo", 2)));
		// Renaming the app to 人事系统 recomputes the initials as rsxt.
		assertThat(data(get("/ldapSync/apps/get").param("guid", first)))
				.containsEntry("name", "人事系统").containsEntry("pinyinInitials", "rsxt");

		userTask(first, 2, "ou=users," + BASE, "app_user");
		// A delete list that contains an app with a task is refused with this message.
		assertThat(fail(json(post("/ldapSync/apps/delete"), Arrays.asList(first, second)))).endsWith("中存在有任务的App，因此不能删除。");
		call(json(post("/ldapSync/apps/delete"), Arrays.asList(second)));
		// Reading a deleted app fails with a not-found message.
		assertThat(fail(get("/ldapSync/apps/get").param("guid", second))).contains("不存在");
	}

	@Test
	void tasksAreAddedReadListedDuplicatedModifiedAndDeleted() throws Exception {
		String app = app();
		// The URL is only stored as a field; this task is never run.
		String task = userTask(app, 2, "ou=users," + BASE, "app_user", "syncRestServiceUrl", "http://127.0.0.1/users");
		JSONObject read = data(get("/ldapSync/tasks/get").param("guid", task));
		// Direction 2 is shown as app to LDAP.
		assertThat(read).containsEntry("appGuid", app).containsEntry("syncDirectionName", "应用->ldap");
		assertThat(data(get("/ldapSync/tasks/prepare"))).containsOnlyKeys("syncTypes", "syncDirections", "syncConflitStrategies");
		// With direction and conflict strategy set to null, both names read as 未知.
		String unset = userTask(app(), 2, "ou=users," + BASE, "app_user", "syncDirection", null, "syncConflitStrategy", null);
		assertThat(data(get("/ldapSync/tasks/get").param("guid", unset)))
				.containsEntry("syncDirectionName", "未知").containsEntry("syncConflitStrategyName", "未知");

		// Duplicating makes a new task in the same app, with a new guid and id and the name
		// prefixed with 复制:.
		JSONObject copy = data(post("/ldapSync/tasks/duplicate").param("guid", task));
		assertThat(copy.getString("guid")).isNotEqualTo(task);
		assertThat(copy.getInteger("id")).isNotEqualTo(read.getInteger("id"));
		assertThat(copy.getString("name")).isEqualTo("复制:" + read.getString("name"));
		assertThat(guids(call(get("/ldapSync/tasks/list").param("appGuid", app)))).containsExactlyInAnyOrder(task, copy.getString("guid"));
		// The original keeps its name.
		assertThat(data(get("/ldapSync/tasks/get").param("guid", task))).containsEntry("name", read.getString("name"));

		// modify changes the listed fields only: the REST url stays
		call(json(post("/ldapSync/tasks/modify").param("guid", task), userTaskBody(2, "ou=users," + BASE, "app_user", "appGuid", app, "name", "改名",
				"syncRestServiceUrl", "http://other", "syncFilterConditions", "surname=a", "appGenerateTreeFieldMap", "pid=user_id")));
		assertThat(data(get("/ldapSync/tasks/get").param("guid", task))).containsEntry("name", "改名").containsEntry("syncRestServiceUrl", "http://127.0.0.1/users")
				.containsEntry("syncFilterConditions", "surname=a").containsEntry("appGenerateTreeFieldMap", "pid=user_id");

		// Tasks are deleted with a JSON list of guids.
		call(json(post("/ldapSync/tasks/delete"), Arrays.asList(task, copy.getString("guid"))));
		assertThat(guids(call(get("/ldapSync/tasks/list").param("appGuid", app)))).isEmpty();
	}

	@Test
	void taskMappingStringsAreChecked() throws Exception {
		// Each failTask call starts from a valid user task and overrides one field, so each
		// message comes from that field alone.
		String app = app();
		// A missing entity match map counts as a format error.
		assertThat(failTask(app, "entityMatchFieldsMap", null)).startsWith("实体匹配映射字符串格式错误");
		// The hyphen in user-id is refused, while user_id is accepted everywhere else.
		assertThat(failTask(app, "entityMatchFieldsMap", "uid=user-id")).startsWith("实体匹配映射字符串格式错误");
		// A special attribute without an = sign is refused.
		assertThat(failTask(app, "ldapSpecialAttrs", "description")).startsWith("ldap独有属性设置字符串格式错误");
		// An empty name before = is refused.
		assertThat(failTask(app, "dbSpecialColumns", "=x")).startsWith("db独有字段设置字符串格式错误");
		// A function call without its closing parenthesis is refused.
		assertThat(failTask(app, "ldapSpecialAttrs", "description=@guid(")).contains("中的函数定义错误");
		// Only known field functions are allowed: md5, guid and datetime are accepted below, and
		// foo is not.
		assertThat(failTask(app, "syncFieldMaps", "uid=user_id,cn=user_name@foo()")).startsWith("不支持[user_name@foo()]中的字段函数[foo]");
		// Member sync (type 2) also needs a member match map, which the default body lacks.
		assertThat(failTask(app, "syncType", 2)).startsWith("成员匹配映射字符串格式错误");

		// compound keys, field functions and empty special values are accepted
		userTask(app, 2, "ou=users," + BASE, "app_user", "entityMatchFieldsMap", "uid+cn=user_id+user_name",
				"ldapSpecialAttrs", "description=@guid(),title=", "dbSpecialColumns", "created=@datetime()",
				"syncFieldMaps", "uid=user_id,userPassword=pwd@md5()");
	}

	@Test
	void databaseUsersAreAddedModifiedAndDeletedInLdapWithALog() throws Exception {
		// ou() gives an empty container, and userTable makes the rows a and b.
		String ou = ou("users");
		String table = userTable("('a','A','a','a@app')", "('b','B','b','b@app')");
		String app = app();
		String task = userTask(app, 2, ou, table);
		// Direction 2 writes app rows into LDAP, and both rows become new entries.
		assertThat(sync(task).getInteger("ldapAddSuccessCount")).isEqualTo(2);
		assertThat(mails(ou)).containsExactly(entry("a", "a@app"), entry("b", "b@app"));

		// One change of each kind: a is changed, b is deleted, and c is added with no email.
		appSql("update " + table + " set email = 'a@new' where user_id = 'a'", "delete from " + table + " where user_id = 'b'",
				"insert into " + table + " values ('c', 'C', 'c', null)");
		JSONObject log = sync(task);
		// The run has status 1 with one add, one modify and one delete. c's null email leaves it
		// without a mail attribute, which reads as null.
		assertThat(log).containsEntry("status", 1).containsEntry("ldapAddSuccessCount", 1)
				.containsEntry("ldapModifySuccessCount", 1).containsEntry("ldapDeleteSuccessCount", 1);
		assertThat(mails(ou)).containsExactly(entry("a", "a@new"), entry("c", null));

		// Each run leaves a log, so this task has two.
		assertThat(guids(call(get("/ldapSync/logs").param("taskGuid", task)))).hasSize(2).contains(log.getString("guid"));
		// The second run's three changes give one detail each, of types 12, 13 and 14.
		assertThat(list(get("/ldapSync/logDetails").param("logGuid", log.getString("guid"))))
				.extracting(detail -> ((JSONObject) detail).getInteger("type")).containsExactlyInAnyOrder(12, 13, 14);
		// A run stamps the app's last sync time.
		assertThat(data(get("/ldapSync/apps/get").param("guid", app)).getDate("lastSyncTime")).isNotNull();
	}

	@Test
	void restUsersAreAddedToLdap() throws Exception {
		String ou = ou("users");
		// The service wraps its records in rows, and actualDataFieldNameInResult names that field
		// so the sync reads the list from it.
		restUsers = "{\"rows\":[{\"id\":\"r1\",\"name\":\"R1\",\"family\":\"r\",\"mail\":\"r1@rest\"}]}";
		String app = app("syncDataAccessType", 2, "actualDataFieldNameInResult", "rows");
		// A REST task has no table, and its field maps use the service's own field names.
		String task = userTask(app, 2, ou, null, "syncRestServiceUrl", "http://127.0.0.1:" + rest.getAddress().getPort() + "/users",
				"entityMatchFieldsMap", "uid=id", "syncFieldMaps", "uid=id,cn=name,sn=family,mail=mail");

		// This run goes through the syncApp endpoint rather than sync.
		JSONObject log = data(get("/ldapSync/tasks/{guid}/syncApp", task));
		assertThat(log).containsEntry("status", 1).containsEntry("ldapAddSuccessCount", 1);
		assertThat(mails(ou)).containsExactly(entry("r1", "r1@rest"));
	}

	@Test
	void groupMembersFollowTheAppsPairs() throws Exception {
		// Users u1 and u2 must exist as entries for their memberships to pass the check.
		String users = ou("users", "u1", "u2");
		String groups = ou("groups");
		// Unique table names keep tests apart in the shared app database.
		String groupTable = unique("app_group"), table = unique("app_member");
		appSql("create table " + groupTable + " (group_name varchar(32))", "insert into " + groupTable + " values ('g1')",
				"create table " + table + " (group_name varchar(32), user_id varchar(32))",
				"insert into " + table + " values ('g1', 'u1'), ('g1', 'u2'), ('g1', 'ghost')");
		String app = app();
		// the group entity sync makes the group, without members
		sync(task(app, body("syncType", 1, "syncDirection", 2, "syncConflitStrategy", 3, "dbTable", groupTable,
				"ldapEntityContainerDn", groups, "ldapEntityClass", "groupOfNames", "ldapEntityRdnAttr", "cn",
				"entityMatchFieldsMap", "cn=group_name", "syncFieldMaps", "cn=group_name")));
		// The groupOfNames entry made by the entity sync has no member attribute yet.
		assertThat(ldap.getEntry("cn=g1," + groups).hasAttribute("member")).isFalse();
		// Member sync (type 2): each row pairs a group, matched by cn to group_name, with a user
		// entry in users, matched by uid to user_id. The user's DN is written to the group's
		// member attribute.
		String task = task(app, body("syncType", 2, "syncDirection", 2, "dbTable", table,
				"ldapEntityContainerDn", groups, "ldapEntityClass", "groupOfNames", "ldapEntityRdnAttr", "cn", "entityMatchFieldsMap", "cn=group_name",
				"ldapEntityMemberAttr", "member", "ldapMemberClass", "inetOrgPerson", "ldapMemberContainerDn", users, "ldapMemberRdnAttr", "uid",
				"memberMatchFieldsMap", "uid=user_id"));

		// the pair with an unknown user is a failed check, the others are added
		JSONObject log = sync(task);
		// Status 3 marks a partly failed run. ghost has no entry, so its pair fails the check,
		// while the pairs for u1 and u2 are added.
		assertThat(log).containsEntry("status", 3).containsEntry("dbCheckFailCount", 1).containsEntry("ldapAddSuccessCount", 2);
		assertThat(members("cn=g1," + groups)).containsExactlyInAnyOrder("uid=u1," + users, "uid=u2," + users);

		// Leaves only the g1-u1 pair. ghost's pair is removed too, but it was never added.
		appSql("delete from " + table + " where user_id <> 'u1'");
		// Only u2's membership is removed, so the run has one delete and status 1.
		assertThat(sync(task)).containsEntry("status", 1).containsEntry("ldapDeleteSuccessCount", 1);
		assertThat(members("cn=g1," + groups)).containsExactly("uid=u1," + users);
	}

	@Test
	void eachDirectionChangesItsTargetSide() throws Exception {
		String app = app();
		// ldap -> app: ldap-only entries are inserted, conflicts updated, app-only rows deleted; ldap stays
		String ou = ou("users", "a", "b");
		String table = userTable("('b', 'b', 'b', 'b@app')", "('c', 'c', 'c', 'c@app')");
		JSONObject log = sync(userTask(app, 1, ou, table));
		assertThat(log).containsEntry("dbAddSuccessCount", 1).containsEntry("dbModifySuccessCount", 1).containsEntry("dbDeleteSuccessCount", 1);
		// After the LDAP-to-app run the table mirrors LDAP: a is inserted, b is overwritten and c
		// is deleted.
		assertThat(rows(table)).containsExactly(entry("a", "a@ldap"), entry("b", "b@ldap"));
		assertThat(mails(ou)).containsExactly(entry("a", "a@ldap"), entry("b", "b@ldap"));

		// both ways, conflicts not synced: each side gets the other's extra records, the conflict stays
		ou = ou("users", "a", "b");
		// A fresh container and table with the same starting data, for the two-way run.
		table = userTable("('b', 'b', 'b', 'b@app')", "('c', 'c', 'c', 'c@app')");
		sync(userTask(app, 3, ou, table));
		// a is inserted into the table and c is added to LDAP, while b keeps b@app in the table
		// and b@ldap in LDAP.
		assertThat(rows(table)).containsExactly(entry("a", "a@ldap"), entry("b", "b@app"), entry("c", "c@app"));
		assertThat(mails(ou)).containsExactly(entry("a", "a@ldap"), entry("b", "b@ldap"), entry("c", "c@app"));

		// both ways, the app wins the conflict
		sync(userTask(app, 3, ou, table, "syncConflitStrategy", 2));
		// This reuses the two-way container and table, where b still differs, and strategy 2 lets
		// the app's value overwrite LDAP.
		assertThat(mails(ou)).containsEntry("b", "b@app");
	}

	@Test
	void failuresAreCountedOrAbortTheRun() throws Exception {
		String ou = ou("users");
		// The second row's user_id, x,y, contains a comma.
		String table = userTable("('a', 'A', 'a', null)", "('x,y', 'X', 'x', null)");
		String app = app();
		// sn is required by inetOrgPerson: a task that does not map it stops before writing, and keeps no log
		String task = userTask(app, 2, ou, table, "syncFieldMaps", "uid=user_id,cn=user_name");
		// The required-attribute check stops the run with an error before any entry is written.
		assertThat(fail(get("/ldapSync/tasks/{guid}/sync", task))).isEqualTo("缺少必需属性：sn");
		assertThat(guids(call(get("/ldapSync/logs").param("taskGuid", task)))).isEmpty();
		assertThat(mails(ou)).isEmpty();

		// a record that cannot be added is a failed detail, and the run is partly successful
		JSONObject log = sync(userTask(app, 2, ou, table));
		// With sn mapped, a is added and the x,y row fails. That gives status 3 and one detail
		// each of status 1 and status 2.
		assertThat(log).containsEntry("status", 3).containsEntry("ldapAddSuccessCount", 1).containsEntry("ldapAddFailCount", 1);
		assertThat(log.getJSONArray("details")).extracting(detail -> ((JSONObject) detail).getInteger("status")).containsExactlyInAnyOrder(1, 2);
		// Only a reached LDAP.
		assertThat(mails(ou)).containsOnlyKeys("a");

		// An unknown task guid is reported as not found.
		assertThat(fail(get("/ldapSync/tasks/{guid}/sync", "no-such-task"))).contains("不存在");
		// A task with syncType 3 is accepted when added, but the sync rejects the type.
		assertThat(fail(get("/ldapSync/tasks/{guid}/sync", userTask(app, 2, ou, table, "syncType", 3)))).endsWith("的类型[3]不正确");
	}

	@Test
	void logsAndTheirDetailsAreReadPagedAndDeleted() throws Exception {
		// The first run adds the one row a, and b is inserted before the second run, so each run
		// adds one entry and leaves one detail.
		String table = userTable("('a', 'A', 'a', null)");
		String app = app();
		String task = userTask(app, 2, ou("users"), table);
		String first = sync(task).getString("guid");
		appSql("insert into " + table + " values ('b', 'B', 'b', null)");
		String second = sync(task).getString("guid");

		assertThat(data(get("/ldapSync/logs/{guid}", first))).containsEntry("taskGuid", task);
		assertThat(guids(call(get("/ldapSync/logs").param("appGuid", app)))).containsExactlyInAnyOrder(first, second);
		// pageIndex 1 with page size 1 returns one of the task's two logs, while totalElements
		// still counts both.
		JSONObject page = data(get("/ldapSync/logs/page").param("taskGuid", task).param("pageIndex", "1").param("pageSize", "1"));
		assertThat(page.getJSONArray("content")).hasSize(1);
		assertThat(page.getInteger("totalElements")).isEqualTo(2);

		List<String> details = guids(call(get("/ldapSync/logDetails").param("logGuid", first)));
		assertThat(details).hasSize(1);
		// The detail for an added LDAP entry has type 12.
		assertThat(data(get("/ldapSync/logDetails/{guid}", details.get(0)))).containsEntry("type", 12);
		// Details queried by app cover both runs, one detail each.
		page = data(get("/ldapSync/logDetails/page").param("appGuid", app).param("pageIndex", "1").param("pageSize", "5"));
		assertThat(page.getInteger("totalElements")).isEqualTo(2);

		// A single delete passes the guid in the path, while a batch delete sends a JSON list of
		// guids in the DELETE body.
		call(delete("/ldapSync/logDetails/{guid}", details.get(0)));
		assertThat(guids(call(get("/ldapSync/logDetails").param("logGuid", first)))).isEmpty();
		// Deletes the second log's details in one call, after which no details remain for the
		// task.
		call(json(delete("/ldapSync/logDetails"), guids(call(get("/ldapSync/logDetails").param("logGuid", second)))));
		assertThat(guids(call(get("/ldapSync/logDetails").param("taskGuid", task)))).isEmpty();
		call(delete("/ldapSync/logs/{guid}", first));
		call(json(delete("/ldapSync/logs"), Arrays.asList(second)));
		assertThat(guids(call(get("/ldapSync/logs").param("taskGuid", task)))).isEmpty();

		// deleting a task deletes its logs and their details
		appSql("insert into " + table + " values ('c', 'C', 'c', null)");
		// A new run gives the task a log with a detail again before the task is deleted.
		sync(task);
		call(json(post("/ldapSync/tasks/delete"), Arrays.asList(task)));
		assertThat(guids(call(get("/ldapSync/logs").param("appGuid", app)))).isEmpty();
		assertThat(guids(call(get("/ldapSync/logDetails").param("appGuid", app)))).isEmpty();
	}

	@Test
	void treeRowsMatchTheirNestedEntries() throws Exception {
		String ou = ou("users");
		// user_id is the primary key, and pid names each row's parent row.
		String table = unique("app_org");
		appSql("create table " + table + " (user_id varchar(32) primary key, pid varchar(32), user_name varchar(64), surname varchar(64), email varchar(64))",
				"insert into " + table + " values ('A', null, 'A', 'a', 'a@app'), ('b', 'A', 'B', 'b', 'b@app')");
		// pid=user_id makes each row's entry a child of the entry for the row its pid points to.
		String task = userTask(app(), 2, ou, table, "appGenerateTreeFieldMap", "pid=user_id");
		assertThat(sync(task)).containsEntry("ldapAddSuccessCount", 2);
		// b has pid A, so its entry is uid=b under uid=A.
		assertThat(ldap.getEntry("uid=b,uid=A," + ou).getAttributeValue("mail")).isEqualTo("b@app");

		// nothing changed: nothing to do; a changed child is modified in place
		assertThat(sync(task)).containsEntry("status", 1).containsEntry("ldapAddFailCount", 0).containsEntry("ldapDeleteFailCount", 0);
		appSql("update " + table + " set email = 'b@new' where user_id = 'b'");
		// Only b's email changed, so the run modifies exactly one entry.
		assertThat(sync(task)).containsEntry("status", 1).containsEntry("ldapModifySuccessCount", 1);
		// The entry is still found at the same nested DN.
		assertThat(ldap.getEntry("uid=b,uid=A," + ou).getAttributeValue("mail")).isEqualTo("b@new");
	}

	@Test
	void restAndNotifyAppsGetTheLdapOnlyRecords() throws Exception {
		String users = ou("users", "u1");
		String groups = ou("groups");
		// An LDAP-only group g1 with u1 as its member, while the REST service reports no users.
		ldap.add("dn: cn=g1," + groups, "objectClass: groupOfNames", "cn: g1", "member: uid=u1," + users);
		String url = "http://127.0.0.1:" + rest.getAddress().getPort() + "/users";
		// Resets the shared REST state left by earlier tests.
		restUsers = "[]";
		restCalls.clear();
		// Shared body for both member tasks. It is cloned for each use because task() adds a name
		// to the map it receives.
		JSONObject members = body("syncType", 2, "syncDirection", 3, "syncConflitStrategy", 3, "syncRestServiceUrl", url,
				"dataNotifyUrl", url + "/notify", "ldapEntityContainerDn", groups, "ldapEntityClass", "groupOfNames", "ldapEntityRdnAttr", "cn",
				"entityMatchFieldsMap", "cn=group_name", "ldapEntityMemberAttr", "member", "ldapMemberClass", "inetOrgPerson",
				"ldapMemberContainerDn", users, "ldapMemberRdnAttr", "uid", "memberMatchFieldsMap", "uid=user_id");

		// both ways with a REST app: the ldap-only user and membership are posted to the service
		String app = app("syncDataAccessType", 2, "dbDriver", null, "dbUrl", null);
		// The two-way user task posts u1, which exists only in LDAP.
		assertThat(sync(userTask(app, 3, users, null, "syncRestServiceUrl", url))).containsEntry("status", 1);
		assertThat(sync(task(app, members.clone()))).containsEntry("status", 1);
		// Two POSTs to /users: one carries user u1, and the other carries the g1 membership.
		assertThat(restCalls).hasSize(2).allMatch(call -> call.startsWith("POST /users {")).anyMatch(call -> call.contains("\"user_id\":\"u1\""))
				.anyMatch(call -> call.contains("\"group_name\":\"g1\""));

		// a notify app reads the service and notifies the membership to add
		restCalls.clear();
		// A notify app (type 3) sends a single POST to the notify URL, with the membership to add
		// listed under "add".
		assertThat(sync(task(app("syncDataAccessType", 3, "dbDriver", null, "dbUrl", null), members.clone()))).containsEntry("status", 1);
		assertThat(restCalls).singleElement().asString().startsWith("POST /users/notify ").contains("\"add\":[{").contains("\"user_id\":\"u1\"");
	}

	@Test
	void daoReadsMembersAndEntriesByDnAndClosesItsConnections() throws Exception {
		String users = ou("users", "a", "b");
		// Connection count before the DAO calls, used as the baseline for the final check.
		int open = ldapConnections.get();
		// An entry with only a cn gives an empty member list.
		assertThat(ldapDao.queryMembers(new Entry("cn=g," + BASE, new Attribute("cn", "g")))).isEmpty();
		// Both entries are fetched by their DNs and filtered by object class.
		assertThat(ldapDao.query("inetOrgPerson", Arrays.asList("uid=a," + users, "uid=b," + users)))
				.extracting(e -> e.getAttributeValue("uid")).containsExactlyInAnyOrder("a", "b");

		// an add the server rejects and a delete under a missing base fail, and leave no connection open
		Entry existing = new Entry("uid=a," + users, new Attribute("objectClass", "inetOrgPerson"), new Attribute("uid", "a"), new Attribute("cn", "a"), new Attribute("sn", "a"));
		// uid=a already exists in the container, so the server rejects the add, and the DAO
		// reports it as a BusinessException.
		assertThatThrownBy(() -> ldapDao.add(existing)).isInstanceOf(BusinessException.class);
		assertThatThrownBy(() -> ldapDao.deleteByClass("ou=none," + users, "inetOrgPerson")).isInstanceOf(BusinessException.class);
		// Waits up to 5 seconds, 50 rounds of 100 ms, for the access log to report the disconnects
		// before the count is checked.
		for (int i = 0; i < 50 && ldapConnections.get() > open; i++) {
			Thread.sleep(100);
		}
		assertThat(ldapConnections.get()).isLessThanOrEqualTo(open);
	}

	/**
	 * Runs a task through the sync endpoint and returns the resulting log. Tests that expect an
	 * error use fail instead.
	 */
	private JSONObject sync(String task) throws Exception {
		return data(get("/ldapSync/tasks/{guid}/sync", task));
	}

	/**
	 * Adds a sync app built by appBody with the given overrides and returns its guid.
	 */
	private String app(Object... pairs) throws Exception {
		return data(json(post("/ldapSync/apps/add"), appBody(pairs))).getString("guid");
	}

	/** A sync app on the in-process LDAP server whose data is in the app database, with the given fields set */
	private Map<String, Object> appBody(Object... pairs) {
		// Defaults: the in-memory LDAP server with the extra bind account, data access type 1, and
		// the app database with the test's credentials. The pairs are applied afterwards and
		// override these.
		Map<String, Object> body = body("name", unique("同步应用"), "ldapServer", "127.0.0.1", "ldapPort", String.valueOf(ldap.getListenPort()),
				"ldapBindUser", "cn=Directory Manager", "ldapBindPassword", "password", "syncDataAccessType", 1,
				"dbDriver", "com.mysql.cj.jdbc.Driver", "dbUrl", appDbUrl(), "dbUser", dbUser, "dbPassword", dbPassword);
		body.putAll(body(pairs));
		return body;
	}

	private String task(String app, Map<String, Object> body) throws Exception {
		// putIfAbsent keeps a name the caller set and otherwise adds a unique one, changing the
		// map that was passed in.
		body.putIfAbsent("name", unique("任务"));
		return data(json(post("/ldapSync/tasks/add").param("appGuid", app), body)).getString("guid");
	}

	private String userTask(String app, int direction, String container, String table, Object... pairs) throws Exception {
		return task(app, userTaskBody(direction, container, table, pairs));
	}

	private String failTask(String app, Object... pairs) throws Exception {
		// Adds an app-to-LDAP user task with the overrides and returns the error message the add
		// is expected to produce.
		return fail(json(post("/ldapSync/tasks/add").param("appGuid", app), userTaskBody(2, "ou=users," + BASE, "app_user", pairs)));
	}

	/** A task syncing inetOrgPerson entries by uid with a table of user_id, user_name, surname and email; conflicts are not synced */
	private static Map<String, Object> userTaskBody(int direction, String container, String table, Object... pairs) {
		// Direction 1 is LDAP to app, 2 is app to LDAP and 3 is both ways. Strategy 3 leaves
		// conflicts alone and 2 lets the app win. The pairs replace these defaults.
		Map<String, Object> body = body("name", unique("任务"), "syncType", 1, "syncDirection", direction, "syncConflitStrategy", 3,
				"dbTable", table, "ldapEntityContainerDn", container, "ldapEntityClass", "inetOrgPerson", "ldapEntityRdnAttr", "uid",
				"entityMatchFieldsMap", "uid=user_id", "syncFieldMaps", "uid=user_id,cn=user_name,sn=surname,mail=email");
		body.putAll(body(pairs));
		return body;
	}

	private static List<String> guids(JSONObject result) {
		// Reads the guid of each object in the data array of a whole response returned by call.
		return result.getJSONArray("data").stream().map(o -> ((JSONObject) o).getString("guid")).collect(Collectors.toList());
	}

	/** A new empty container under ou=users or ou=groups, with a user (mail uid@ldap) for each uid */
	private static String ou(String parent, String... uids) throws Exception {
		// The substring skips the three characters "ou=" and stops at the first comma, so for
		// ou=X,ou=users,dc=example,dc=com it yields X, the new container's own value.
		String dn = "ou=" + unique("t") + ",ou=" + parent + "," + BASE;
		ldap.add("dn: " + dn, "objectClass: organizationalUnit", "ou: " + dn.substring(3, dn.indexOf(',')));
		for (String uid : uids) {
			// Each user gets uid, cn and sn equal to the uid, which covers what inetOrgPerson
			// requires, plus the mail uid@ldap.
			ldap.add("dn: uid=" + uid + "," + dn, "objectClass: inetOrgPerson", "uid: " + uid, "cn: " + uid, "sn: " + uid, "mail: " + uid + "@ldap");
		}
		return dn;
	}

	/** uid to mail of the users directly in the container */
	private static Map<String, String> mails(String container) throws Exception {
		// A TreeMap keeps uids sorted, which the containsExactly checks rely on; an entry without
		// mail maps to null.
		Map<String, String> mails = new TreeMap<>();
		// Scope ONE reads only direct children, so entries nested under other users are not
		// included.
		for (SearchResultEntry e : ldap.search(container, SearchScope.ONE, "(objectClass=inetOrgPerson)").getSearchEntries()) {
			mails.put(e.getAttributeValue("uid"), e.getAttributeValue("mail"));
		}
		return mails;
	}

	private static List<String> members(String groupDn) throws Exception {
		// The member DNs exactly as they are stored on the group entry.
		return Arrays.asList(ldap.getEntry(groupDn).getAttributeValues("member"));
	}

	private String appDbUrl() {
		return dbUrl.replaceFirst("(//[^/]+/\\w+)", "$1_app");
	}

	/** Runs the statements in the app database, made first when missing */
	private void appSql(String... statements) throws Exception {
		// The app database is created through a connection to the test database first, because the
		// app URL cannot be opened until that database exists.
		try (Connection c = DriverManager.getConnection(dbUrl, dbUser, dbPassword); Statement st = c.createStatement()) {
			// The regex keeps only the database name from the app URL, main_app in the example
			// above.
			st.execute("create database if not exists " + appDbUrl().replaceFirst("^[^/]*//[^/]+/(\\w+).*$", "$1"));
		}
		// Statements run in order, and one that fails throws and stops the rest.
		try (Connection c = DriverManager.getConnection(appDbUrl(), dbUser, dbPassword); Statement st = c.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	/** A new users table with the given value rows (user_id, user_name, surname, email) */
	private String userTable(String... rows) throws Exception {
		String table = unique("app_user");
		// user_id is the primary key, user_name and surname must not be null, and email may be
		// null. Each row is a parenthesised value list, and the rows are joined with commas into
		// one insert.
		appSql("create table " + table + " (user_id varchar(32) primary key, user_name varchar(64) not null, surname varchar(64) not null, email varchar(64))",
				"insert into " + table + " values " + String.join(", ", rows));
		return table;
	}

	/** user_id to email of the table's rows */
	private Map<String, String> rows(String table) throws Exception {
		Map<String, String> rows = new TreeMap<>();
		// A TreeMap keeps rows sorted by user_id, and a missing email is kept as null.
		try (Connection c = DriverManager.getConnection(appDbUrl(), dbUser, dbPassword);
				ResultSet rs = c.createStatement().executeQuery("select user_id, email from " + table)) {
			while (rs.next()) {
				rows.put(rs.getString(1), rs.getString(2));
			}
		}
		return rows;
	}
}
