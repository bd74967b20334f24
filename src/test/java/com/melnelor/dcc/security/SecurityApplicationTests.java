/*
 * Starts the application on a random port and checks two cross-cutting features. The Druid monitor
 * pages are served and record the SQL run through the pool, and controller calls are logged with
 * their arguments and return values.
 */
package com.melnelor.dcc.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.melnelor.dcc.security.sqlPatcher.api.SqlScriptExeLogDmn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class SecurityApplicationTests {

	@Autowired
	TestRestTemplate rest;

	@Autowired
	SqlScriptExeLogDmn sqlScriptExeLogDmn;

	@Test
	void druidMonitorShowsThePoolsSql() {
		ResponseEntity<String> index = rest.getForEntity("/druid/index.html", String.class);
		assertThat(index.getStatusCode()).isEqualTo(HttpStatus.OK);
		assertThat(index.getHeaders().getContentType().toString()).startsWith("text/html");

		// The result is ignored; the query only has to run so that the Druid SQL statistics
		// include the table it touches.
		sqlScriptExeLogDmn.existsByName("patch_2000_01_01_mysql.sql");
		assertThat(rest.getForObject("/druid/sql.json", String.class)).contains("sql_script_exe_log_entity");
	}

	@Test
	void restCallsAreLoggedWithArgumentsAndResult(CapturedOutput output) {
		rest.getForObject("/configs", String.class);
		// Entry lines show the argument array, here [] for no arguments, and exit lines show the
		// returned value, here a JSON array.
		assertThat(output).contains(">>>ConfigController.getDefinitions([]) enter.").contains("<<<ConfigController.getDefinitions() return:[");
	}
}
