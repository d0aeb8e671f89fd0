/*
 * Builds a fixed XML notify document holding an empty lowbattery element, which getCallFormat
 * returns.
 */
package com.skt.sync.noti;

public class LowBatteryFormat {
	private String msg = "";
	
	public LowBatteryFormat(String percent) {
		makeMsg(percent);
	}
	
	public String getCallFormat() {
		return msg;
	}
	
	private void makeMsg(String percent) {
		
		msg = "<?xml version='1.0' encoding='utf-8'?>\n";
		msg += "<S:notify xmlns:S='SYNC:'>\n";
		msg += "<S:lowbattery />\n";
		msg += "</S:notify>\n";
		
	}

}
