/*
 * Registers a CustomPhoneStateListener with the TelephonyManager on the first phone-state
 * broadcast, and otherwise only logs the incoming number carried by the broadcast.
 */
package com.skt.sync.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class OnCallReceiver extends BroadcastReceiver {

	/**
	 * Static so that one listener is registered per process. Android creates a new receiver
	 * instance for each broadcast, so an instance field would register another listener every
	 * time.
	 */
	private static CustomPhoneStateListener customPhoneListener = null;
		
	@Override
	public void onReceive(Context con, Intent intent) {
			Log.d("SmartSyncNoti", "-- Phone State Changed --");

			TelephonyManager telephony = (TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE); 			
            if (customPhoneListener == null) {
                    customPhoneListener = new CustomPhoneStateListener(con);				
                    telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
			
			Bundle bundle = intent.getExtras();
			String phoneNr = bundle.getString("incoming_number");
			//if the intent provides a number, the call is incoming
			if (phoneNr != null) {
				Log.d("SmartSyncNoti", "Incoming Call ....   phoneNr: " + phoneNr);
			}
    }


}
