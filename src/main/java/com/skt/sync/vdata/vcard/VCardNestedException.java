/*
 * A VCardException subtype adding no fields or behaviour of its own.
 */
package com.skt.sync.vdata.vcard;

public class VCardNestedException extends VCardException {

	public VCardNestedException() {
		super();
	}

	public VCardNestedException(String msg) {
		super(msg);
	}
}
