/*
 * Turns telephony call-state changes into commands for SmartSyncService. A ringing state wraps the
 * incoming number in CallFormat's XML and starts the service with CMD_NOTI and that message. A
 * return to idle starts it with CMD_UPDATE_CALLLIST and no message. Off-hook and other states are
 * only logged.
 */
package com.skt.sync.noti;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.skt.sync.SmartSyncService;

public class CustomPhoneStateListener extends PhoneStateListener {

	/**
	 * The context given at construction; every startService call uses it.
	 */
	private Context con = null;
	
	public CustomPhoneStateListener(Context con) {
		super();
		this.con = con;
	}

	@Override
    public void onCallStateChanged(int state, String incomingNumber) {
            	
            	Log.d("SmartSync", "WE ARE INSIDE!!!!!!!!!!!");
            	
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                    	Log.d("SmartSync", "CALL_STATE_IDLE");
                    	sendCallListUpdate(con);
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    	Log.d("SmartSync", "CALL_STATE_OFFHOOK");
                    	break;
                    case TelephonyManager.CALL_STATE_RINGING:
                    	Log.d("SmartSync", "CALL_STATE_RINGING");
                    	sendNotification(con, incomingNumber);
                        break;
                    default:
                    	Log.d("SmartSync", "Other Call Action - " + state);
                        break;
                }
    }
    	
    /**
     * The number is inserted as given, so an empty number yields an empty phone element and a null
     * number yields the text null.
     */
    private void sendNotification (Context con, String number) {
    	CallFormat format = new CallFormat(number);
    	Intent intent = new Intent(con, SmartSyncService.class);
    	String message = format.getCallFormat();
    	intent.putExtra(Notification.ID_COMMAND, Notification.CMD_NOTI);
    	intent.putExtra(Notification.ID_NOTI_MSG, message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.d("SmartSyncNoti", "Call new intent");
		Log.d("SmartSyncNoti", "put message = " + message);
    	con.startService(intent);
    }
    
    /**
     * Only the command extra is set, so no notification message travels with this intent.
     */
    private void sendCallListUpdate (Context con) {
    	Intent intent = new Intent(con, SmartSyncService.class);
    	intent.putExtra(Notification.ID_COMMAND, Notification.CMD_UPDATE_CALLLIST);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	con.startService(intent);
    }
	
}
