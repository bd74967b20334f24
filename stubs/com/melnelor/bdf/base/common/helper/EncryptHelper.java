// Stand-in, written from the project's callers, for the maker's framework class EncryptHelper.
// The maker's algorithm and key are unknown, so texts enciphered by the original cannot be read by this one.
package com.melnelor.bdf.base.common.helper;

import com.melnelor.bdf.base.common.exception.BusinessException;
import org.apache.commons.lang3.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

/** AES (ECB, PKCS5 padding, so the same text always gives the same cipher) and digests, all as Base64. */
public final class EncryptHelper {

	private static final String DEFAULT_KEY = "melnelor.bdf.default.key";

	private EncryptHelper() {
	}

	public static String encrypt(String text) {
		return encrypt(text, null);
	}

	/** A null or blank key means the default key. */
	public static String encrypt(String text, String key) {
		if (text == null) {
			return null;
		}
		byte[] out = aes(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(out);
	}

	/** A null or blank key means the default key. */
	public static String decrypt(String cipherText, String key) {
		if (cipherText == null) {
			return null;
		}
		try {
			byte[] out = aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(cipherText));
			return new String(out, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new BusinessException(e, "无法解密[{0}]：不是Base64文本", cipherText);
		}
	}

	/** Base64 of the MD5 digest of the UTF-8 text (the LDAP {MD5} form). */
	public static String md5(String text) {
		return digest("MD5", text);
	}

	/** Base64 of the SHA-1 digest of the UTF-8 text (the LDAP {SHA} form). */
	public static String sha(String text) {
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new BusinessException(e);
		}
	}

	/** AES-128 with the first 16 bytes of the SHA-256 of the key. */
	private static byte[] aes(int mode, String key, byte[] input) {
		try {
			String k = StringUtils.isBlank(key) ? DEFAULT_KEY : key;
			byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(k.getBytes(StandardCharsets.UTF_8)), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			throw new BusinessException(e, "AES处理失败：{0}", e.getMessage());
		}
	}
}
