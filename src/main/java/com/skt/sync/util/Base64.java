package com.skt.sync.util;

/**
 * Base64 decoding of SMS bodies (X-SMS-BODY) and shared logos, handed on to the JDK's MIME decoder,
 * which also takes folded lines.
 */
public class Base64 {

	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
