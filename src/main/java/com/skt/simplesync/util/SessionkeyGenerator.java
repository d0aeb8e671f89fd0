package com.skt.simplesync.util;

import java.security.SecureRandom;

/**
 * A random session key of the given number of bits, as hex digits.
 */
public class SessionkeyGenerator {
	private final String sSessionKey;

	public SessionkeyGenerator(int bits) {
		byte[] key = new byte[(bits + 7) / 8];
		new SecureRandom().nextBytes(key);
		StringBuilder sb = new StringBuilder();
		for (byte b : key) {
			sb.append(String.format("%02x", b & 0xff));
		}
		sSessionKey = sb.toString();
	}

	public String getSessionKey() {
		return sSessionKey;
	}
}
