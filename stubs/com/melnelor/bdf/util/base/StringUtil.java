// Stand-in, written from the project's callers, for the maker's framework class StringUtil.
package com.melnelor.bdf.util.base;

import net.sourceforge.pinyin4j.PinyinHelper;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(CharSequence cs) {
		return StringUtils.isEmpty(cs);
	}

	public static boolean isNotEmpty(CharSequence cs) {
		return StringUtils.isNotEmpty(cs);
	}

	public static boolean isBlank(CharSequence cs) {
		return StringUtils.isBlank(cs);
	}

	public static boolean isNotBlank(CharSequence cs) {
		return StringUtils.isNotBlank(cs);
	}

	public static boolean equals(CharSequence a, CharSequence b) {
		return StringUtils.equals(a, b);
	}

	/** Splits on the separator, dropping empty parts; null gives null. */
	public static String[] split(String str, String separator) {
		return StringUtils.splitByWholeSeparator(str, separator);
	}

	/**
	 * "k1=v1,k2=v2" (with the given separators) as {{k1,k2},{v1,v2}}, trimmed; a part without the
	 * key-value separator has the value "". Blank input gives {{},{}}.
	 */
	public static String[][] splitMapsString2array(String str, String entrySeparator, String keyValueSeparator) {
		List<String> keys = new ArrayList<>();
		List<String> values = new ArrayList<>();
		if (StringUtils.isNotBlank(str)) {
			for (String entry : StringUtils.splitByWholeSeparator(str, entrySeparator)) {
				if (StringUtils.isNotBlank(entry)) {
					keys.add(StringUtils.substringBefore(entry, keyValueSeparator).trim());
					values.add(StringUtils.substringAfter(entry, keyValueSeparator).trim());
				}
			}
		}
		return new String[][] {keys.toArray(new String[0]), values.toArray(new String[0])};
	}

	/** The first pinyin letter of each Chinese character, other letters and digits kept, the rest dropped. */
	public static String getPinyinInitials(String str, boolean upperCase) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0].charAt(0));
			} else if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
		return upperCase ? sb.toString().toUpperCase() : sb.toString().toLowerCase();
	}
}
