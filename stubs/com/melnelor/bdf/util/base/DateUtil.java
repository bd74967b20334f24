// Stand-in, written from the project's callers, for the maker's framework class DateUtil.
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

public final class DateUtil {

	private DateUtil() {
	}

	public static Date now() {
		return new Date();
	}

	public static Timestamp nowTimestamp() {
		return new Timestamp(System.currentTimeMillis());
	}

	/** Parses "yyyy-MM-dd HH:mm:ss". */
	public static Date strToDate(String str) throws ParseException {
		return DateUtils.parseDateStrictly(str, "yyyy-MM-dd HH:mm:ss");
	}

	public static String toStrWithFormat(Date date, String pattern) {
		return date == null ? null : DateFormatUtils.format(date, pattern);
	}
}
