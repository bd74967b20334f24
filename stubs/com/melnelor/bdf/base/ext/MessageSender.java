// Stand-in, written from the project's callers, for the maker's framework interface MessageSender.
package com.melnelor.bdf.base.ext;

/** Sends a notice to a user; beans of this type are looked up by type, and there may be none. */
public interface MessageSender {

	void send(String loginName, String message);
}
