/*
 * A VCardException subtype adding no fields or behaviour of its own.
 */
package com.skt.sync.vdata.vcard;

public class VCardVersionException extends VCardException {

	public VCardVersionException() {
		super();
	}

	public VCardVersionException(String msg) {
		super(msg);
	}
}
