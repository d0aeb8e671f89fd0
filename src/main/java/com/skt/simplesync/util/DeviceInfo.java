package com.skt.simplesync.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What the platform tells of this device: its phone number (MDN) and a short device code.
 */
public class DeviceInfo {

	/** The line's number as "010xxxxxxxx", or "" when there is no SIM or no number to read. */
	public static String getPhoneNumber(Context context) {
		String sPhoneNumber = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (tm != null && tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
				sPhoneNumber = tm.getLine1Number();
			}
		} catch (SecurityException e) {
			// without the phone permission the number can't be read
		}
		if (sPhoneNumber == null) {
			return "";
		}
		return sPhoneNumber.replace("-", "").replace("+82", "0");
	}

	/** The device code: the first four letters and digits of the model name (ex "SW33"). */
	public static String getModelCode() {
		String sCode = Build.MODEL.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
		return sCode.length() > 4 ? sCode.substring(0, 4) : sCode;
	}
}
