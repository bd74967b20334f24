// Stand-in, written from the project's callers, for the maker's framework class BusinessException.
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;

public class BusinessException extends RuntimeException {

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String pattern, Object... args) {
		super(format(pattern, args));
	}

	public BusinessException(Throwable cause) {
		super(cause);
	}

	public BusinessException(Throwable cause, String pattern, Object... args) {
		super(format(pattern, args), cause);
	}

	/** Formats with MessageFormat only when there are args; a pattern MessageFormat rejects is kept as it is. */
	private static String format(String pattern, Object[] args) {
		if (pattern == null || args == null || args.length == 0) {
			return pattern;
		}
		try {
			return MessageFormat.format(pattern, args);
		} catch (IllegalArgumentException e) {
			return pattern;
		}
	}
}
