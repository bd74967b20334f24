// Stand-in, written from the project's callers, for the maker's framework class Status.
package com.melnelor.bdf.common.status;

/** Names of the sync result codes: 1 success, 2 failure, 3 partial success. */
public final class Status {

	private Status() {
	}

	public static String getName(Integer status) {
		if (status == null) {
			return null;
		}
		switch (status) {
			case 1:
				return "成功";
			case 2:
				return "失败";
			case 3:
				return "部分成功";
			default:
				return null;
		}
	}
}
