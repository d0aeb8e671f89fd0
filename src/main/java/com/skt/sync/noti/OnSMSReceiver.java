package com.skt.sync.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.skt.sync.SmartSyncService;

/**
 * SMS 가 수신되었을 때 호출되는 BroadcastReceiver
 * 
 */
public class OnSMSReceiver extends BroadcastReceiver {	
	@Override
	public void onReceive(Context context, Intent intent) {
		// SMS Message를 Push Notification 형태로 전달한다.
		Bundle bundle = intent.getExtras();
		// Each element is one raw PDU as a byte array. A message sent in several parts arrives as
		// several PDUs in the same array.
		Object objs[] = (Object [])bundle.get("pdus");
	    SmsMessage msg[] = new SmsMessage[objs.length];
	    
	    Log.d("SmartSyncNoti", "Received" + objs.length +" SMS");
	    for(int i=0; i<objs.length; i++){
	        msg[i] = SmsMessage.createFromPdu((byte[])objs[i]);
	        Log.d("SmartSyncNoti", i + ":" + msg[i].getOriginatingAddress() + ":" + msg[i].getMessageBody());
	        
	        // One NOTI is sent per PDU, so each part of a multi-part message becomes its own
	        // notification. The parts are not joined.
	        sendNotification(context, msg[i].getOriginatingAddress(),msg[i].getMessageBody());
	    }
	    
	    // SMS를 수신한 이후에는 SMS List 동기화를 위해 service로 UPDATE_SMSLIST command를 전달한다.
	    sendSmsListUpdate(context);
	}
	
	/**
	 * sync service로 알림보내기
	 * 
	 * @param context
	 * @param addr
	 * @param message
	 */
	private void sendNotification(Context context, String addr, String message){
		// sync service를 호출한다.
		SMSFormat sms = new SMSFormat(addr,message);
		Intent intent = new Intent(context,SmartSyncService.class);
		
		String msg = sms.getSMSFormat();
		
		intent.putExtra("COMMAND", "NOTI");
		intent.putExtra("NOTI_MESSAGE", msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.d("SmartSyncNoti", "Call new intent");
		Log.d("SmartSyncNoti", "put message = "+msg);
		context.startService(intent);	
	}
	
	/**
	 * 수신한 SMS를 sms list에서 update 해야 함을 알린다.
	 *  
	 * @param context
	 */
	private void sendSmsListUpdate(Context context){
		Intent intent = new Intent(context,SmartSyncService.class);
		
		intent.putExtra("COMMAND", "UPDATE_SMSLIST");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);	
	}
}
