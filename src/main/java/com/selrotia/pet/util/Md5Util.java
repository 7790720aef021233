/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the digest as hex text through
 * FileUtils.toHex.
 */
package com.selrotia.pet.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			return FileUtils.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must support MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
