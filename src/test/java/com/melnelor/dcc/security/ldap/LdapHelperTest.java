/*
 * Checks LdapHelper's static string helpers directly, without Spring or a directory server:
 * attribute text, DN joining, RDN value extraction and key joining, including empty, null and "0"
 * parts.
 */
package com.melnelor.dcc.security.ldap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.melnelor.bdf.base.common.exception.BusinessException;

import org.junit.jupiter.api.Test;

class LdapHelperTest {

	@Test
	void dnsAndKeysAreBuiltFromTheirParts() {
		assertThat(LdapHelper.createAttr("uid", "a")).isEqualTo("uid=a");
		assertThat(LdapHelper.createAttr("uid", "")).isEmpty();
		assertThatThrownBy(() -> LdapHelper.createAttr(null, "a")).isInstanceOf(BusinessException.class);

		assertThat(LdapHelper.createDn("uid=a", "")).isEqualTo("uid=a");
		// A "0" RDN is dropped like the empty one above, leaving only the parent DN.
		assertThat(LdapHelper.createDn("0", "dc=x")).isEqualTo("dc=x");
		assertThat(LdapHelper.createDn("uid", "a", "ou=users,dc=x")).isEqualTo("uid=a,ou=users,dc=x");
		// A null value drops the whole RDN.
		assertThat(LdapHelper.createDn("uid", null, "dc=x")).isEqualTo("dc=x");

		assertThat(LdapHelper.getRdnValueByDn("uid=a,ou=users,dc=x")).isEqualTo("a");
		assertThat(LdapHelper.getRdnValueByDn("dc=x")).isEqualTo("x");
		// concatKey puts the separator before each part, even when the left side is empty.
		assertThat(LdapHelper.concatKey(LdapHelper.concatKey("", "a"), "b")).isEqualTo("__^^__a__^^__b");
	}
}
