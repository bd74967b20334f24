/*
 * Reads a properties file from the classpath on every call, with no caching, and returns either
 * the whole Properties or one key from it. A read failure is logged and rethrown as a
 * BusinessException that names the file.
 */
package com.melnelor.dcc.security.util;

import com.melnelor.bdf.base.common.exception.BusinessException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

public class DynamicPropertiesLoader {
	static Logger logger = LoggerFactory.getLogger(DynamicPropertiesLoader.class);

	/**
	 * Returns null when the file loads but lacks the key.
	 */
	public static String getProperty(String resFile, String key) {
		Properties props = getProperties(resFile);
		return props.getProperty(key);
	}

	public static Properties getProperties(String resFile) {
		Properties props = null;
		ClassPathResource res = new ClassPathResource(resFile);
		try (InputStream inputStream = res.getInputStream()) {
			props = new Properties();
			props.load(inputStream);
		} catch (IOException e) {
			logger.error(String.format("载入资源文件[%s]失败.", resFile), e);
			throw new BusinessException("载入资源文件[{0}]失败", resFile);
		}
		return props;
	}

}
