/*
 * Checks at startup for SQL patch scripts on the classpath that belong to the configured database
 * platform and are not yet recorded as executed. The platform is taken from the JDBC driver class
 * name. Script names are matched with a regex that yields the date, an optional serial number and
 * the platform. Pending scripts are sorted by date and then serial, logged as a JSON array, and
 * the JVM exits with status 1.
 */
package com.melnelor.dcc.security.sqlPatcher;

import com.alibaba.fastjson.JSON;
import com.melnelor.bdf.util.base.ArrayUtil;
import com.melnelor.dcc.security.sqlPatcher.api.SqlScriptExeLogDmn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;

/**
 * 启动时检查 patch/ 目录下当前数据库平台尚未执行的补丁脚本，若存在则记录并终止程序。</br>
 * 补丁文件名格式：patch_yyyy_MM_dd[_序号]_${platform}.sql</br>
 */
@Component
public class SqlScriptExecutor {

    private static final String PLATFORM_MYSQL = "mysql";
    private static final String PLATFORM_ORACLE = "oracle";
    private static final String PLATFORM_UNKNOWN = "unknown";

    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    SqlScriptExeLogDmn sqlScriptExeLogDmn;

    /**
     * Groups 1–3 hold year, month and day, group 4 is an optional "_N" serial, and group 5 is the
     * platform tag compared with `platform`.
     */
    Pattern sqlScriptPattern = Pattern.compile("^patch_(\\d{4})_(\\d{2})_(\\d{2})(_\\d+)?_(\\w+).sql$");

    @Value("${spring.datasource.driver-class-name}")
    private String driverClass;
    @Value("${spring.datasource.url}")
    private String url;
    @Value("${spring.datasource.username}")
    private String user;
    @Value("${spring.datasource.password}")
    private String pass;
    /**
     * Stays "unknown" when the driver name contains neither "mysql" nor "oracle"; then only
     * scripts tagged "unknown" pass the filter.
     */
    private String platform = PLATFORM_UNKNOWN;


    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Orders scripts by file-name date, then by serial. A name that fails the pattern or whose
     * date cannot be parsed sorts after the other file.
     */
    Comparator<File> defaultComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            Matcher match = sqlScriptPattern.matcher(o1.getName());
            if (!match.find()) {
                return 1;
            }
            long time1 = getScriptDateTime(o1.getName(), match);
            if (time1 == 0) {
                return 1;
            }
            Matcher match2 = sqlScriptPattern.matcher(o2.getName());
            if (!match2.find()) {
                return -1;
            }
            long time2 = getScriptDateTime(o2.getName(), match2);
            if (time2 == 0) {
                return -1;
            }
            if (time1 == time2) {
                // Same day: a script without a serial counts as -1, so `patch_<date>_mysql.sql`
                // comes before `patch_<date>_1_mysql.sql`.
                return getSerNu(match) - getSerNu(match2);
            }
            return Long.compare(time1, time2);
        }
    };

    int getSerNu(Matcher match) {
        if (match.group(4) == null) {
            return -1;
        }
        // Drops the leading underscore of group 4, so "_12" gives 12.
        return Integer.valueOf(match.group(4).substring(1));
    }

    long getScriptDateTime(String fileName, Matcher match) {
        String dateString = String.format("%s-%s-%s", match.group(1), match.group(2), match.group(3));
        Date d1 = null;
        try {
            d1 = sdf.parse(dateString);
        } catch (ParseException e) {
            // Zero marks an unparseable date; the comparator sorts such names last.
            return 0;
        }
        return d1.getTime();
    }

    @PostConstruct
    public void dataInit() {

        {
            try {
                determinePlatform(driverClass);
                // When `patch/` is missing from the classpath there is nothing to check, and
                // startup continues.
                URL templateUri = getClass().getClassLoader().getResource("patch/");
                if (null == templateUri) {
                    System.out.println("initSqlFolder not exists");
                    return;
                }

                File[] scriptFiles;
                // A `file:` URL means an exploded classpath where `patch/` is a real directory
                // that can be listed.
                if ("file".equals(templateUri.getProtocol())) {
                    File sqlFolder = new File(templateUri.toURI());
                    scriptFiles = sqlFolder.listFiles(getFileNameFilter());
                } else {
                    // 打包运行时 patch/ 在 jar 中，不是目录，按其中的资源名列出补丁脚本
                    FilenameFilter filter = getFileNameFilter();
                    // Each resource's bare file name is filtered with a null directory. Resources
                    // without a file name make the pattern throw, which the filter catches and
                    // rejects. Survivors are wrapped as relative `File` objects only to reuse the
                    // comparator and name listing.
                    scriptFiles = Arrays.stream(new PathMatchingResourcePatternResolver(getClass().getClassLoader()).getResources("classpath:patch/*"))
                            .map(Resource::getFilename).filter(name -> filter.accept(null, name)).map(File::new).toArray(File[]::new);
                }
                if (!ArrayUtil.isEmpty(scriptFiles)) {
                    //按脚本日期和序号排序
                    Arrays.sort(scriptFiles, defaultComparator);
                    String fileNames = listFileNames(scriptFiles);
                    logger.error("检查到有未执行的补丁脚本{}", fileNames);
                    System.out.println(String.format("检查到有未执行的补丁脚本%s", fileNames));
                    // Any pending script stops the JVM here, after logging, so the application
                    // does not start against an unpatched schema.
                    System.exit(1);
                }
            } catch (URISyntaxException | IOException e) {
                // URL or resource-listing failures are only printed, and startup continues as if
                // no scripts were pending.
                e.printStackTrace();
            }
        }

    }

    String listFileNames(File[] files) {
        List fileNames = new ArrayList<String>();
        if (!ArrayUtil.isEmpty(files)) {
            for (File file : files) {
                if (file != null && !file.isDirectory()) {
                    fileNames.add(file.getName());
                }
            }
        }
        // Produces a JSON array of names, for example `["patch_a_mysql.sql","patch_b_mysql.sql"]`.
        return JSON.toJSONString(fileNames);
    }

    /**
     * 判断sql文件的编码
     *
     * @param sqlFile sql文件
     * @return 文件编码
     * @throws IOException 读取文件失败
     */
    public String determineFileEncode(File sqlFile) throws IOException {
        try (InputStream in = new FileInputStream(sqlFile)) {
            UniversalDetector detector = new UniversalDetector(null);
            byte[] buf = new byte[1024];
            int nread;
            // The read happens before the `isDone` check, so reading stops at end of stream or
            // once the detector has enough data to decide.
            while ((nread = in.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();
            String encoding = detector.getDetectedCharset();
            //如果没有识别出来，赋值GBK
            if (encoding == null) {
                encoding = "GBK";
            }
            detector.reset();
            return encoding;
        }
    }

    private void determinePlatform(String driverClass) {
        String lowerDriver = driverClass.toLowerCase();
        // The "mysql" check comes first, so a driver name that contains both words is treated as
        // MySQL.
        if (lowerDriver.indexOf(PLATFORM_MYSQL) > -1) {
            platform = PLATFORM_MYSQL;
        } else if (lowerDriver.indexOf(PLATFORM_ORACLE) > -1) {
            platform = PLATFORM_ORACLE;
        }
    }

    public FilenameFilter getFileNameFilter() {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                boolean right = false;
                try {
                    // 只保留当前数据库平台的补丁脚本，并过滤掉已经执行过的
                    Matcher matcher = sqlScriptPattern.matcher(name);
                    right = matcher.find() && platform.equals(matcher.group(5));
                    if (right) {
                        // Matching scripts are then checked against the execution log by exact
                        // file name. If that check throws, the exception is printed and the script
                        // is treated as not pending.
                        right = !sqlScriptExeLogDmn.existsByName(name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return right;
            }
        };
    }

}
