/*
 * Base checked exception for vCard handling errors, with optional message.
 */
package com.skt.sync.vdata.vcard;

public class VCardException extends Exception {

	public VCardException() {
		super();
	}

	public VCardException(String msg) {
		super(msg);
	}
}
