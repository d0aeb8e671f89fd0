/*
 * Builds a fixed XML notify document that carries the caller's number in a phone element inside a
 * call element.
 */
package com.skt.sync.noti;

public class CallFormat {
	private String msg = "";
	
	public CallFormat(String caller) {
		makeMsg(caller);
	}
	
	public String getCallFormat() {
		return msg;
	}
	
	private void makeMsg(String caller) {
		
		msg = "<?xml version='1.0' encoding='utf-8'?>\n";
		msg += "<S:notify xmlns:S='SYNC:'>\n";
		msg += "<S:call>\n";
		msg += "<S:phone>" + caller + "</S:phone>\n";
		msg += "</S:call>\n";
		msg += "</S:notify>\n";
		
	}

}
