/*
 * Checks two parts of SqlScriptExecutor against the shared Spring context. The first is which
 * patch files in a directory count as pending and the order they sort in. The second is that
 * dataInit does not fail when the classpath "patch" entry is a file rather than a directory.
 */
package com.melnelor.dcc.security.sqlPatcher;

import static org.assertj.core.api.Assertions.assertThat;

import com.melnelor.dcc.security.sqlPatcher.api.SqlScriptExeLogDmn;
import com.melnelor.dcc.security.sqlPatcher.impl.jpa.SqlScriptExeLogEntity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
@AutoConfigureMockMvc // 与 REST 测试共用同一个 Spring 上下文
class SqlScriptExecutorTest {

	@Autowired
	SqlScriptExecutor executor;

	@Autowired
	SqlScriptExeLogDmn sqlScriptExeLogDmn;

	@Test
	void pendingPatchesAreThisPlatformsUnloggedFilesInDateAndNumberOrder(@TempDir Path dir) throws Exception {
		// Saving this name in the execution log makes the filter treat the file as already
		// applied.
		String logged = "patch_2023_12_31_mysql.sql";
		SqlScriptExeLogEntity log = new SqlScriptExeLogEntity();
		log.setFileName(logged);
		sqlScriptExeLogDmn.save(log);

		// Besides the logged file, the expected result also excludes the Oracle script, the
		// non-SQL file and the name with a one-digit month. Among the same-day files, 2 sorts
		// before 10, so the suffix is compared as a number, not as text.
		for (String name : new String[] { "patch_2024_01_02_mysql.sql", "patch_2024_01_01_10_mysql.sql",
				"patch_2024_01_01_2_mysql.sql", "patch_2024_01_01_mysql.sql", "patch_2024_01_01_oracle.sql",
				"patch_2024_1_03_mysql.sql", "readme.txt", logged }) {
			Files.createFile(dir.resolve(name));
		}

		File[] pending = dir.toFile().listFiles(executor.getFileNameFilter());
		Arrays.sort(pending, executor.defaultComparator);

		assertThat(Arrays.stream(pending).map(File::getName).collect(Collectors.toList())).containsExactly(
				"patch_2024_01_01_mysql.sql", "patch_2024_01_01_2_mysql.sql", "patch_2024_01_01_10_mysql.sql",
				"patch_2024_01_02_mysql.sql");
	}

	@Test
	void aPatchEntryThatCannotBeListedIsNoPendingPatch() throws Exception {
		// classpath 上的 patch 是文件而不是目录：列不出补丁脚本，启动照常
		Path patch = Path.of(getClass().getClassLoader().getResource("").toURI()).resolve("patch");
		Files.createFile(patch);
		try {
			executor.dataInit();
		} finally {
			// The finally block removes the file even when dataInit throws, so later tests on this
			// classpath do not see it.
			Files.delete(patch);
		}
	}
}
