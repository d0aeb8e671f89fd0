/*
 * Handles the broadcast that follows an outgoing SMS, reading the destination number and text from
 * the NUMBER and MESSAGE extras. The result code decides the outcome. On RESULT_OK the text is
 * stored through SmsAPI, SmartSyncService is asked to refresh its SMS list, and a NOTI command
 * carries an XML OK result with the stored object's etag and data. Every other code, and any
 * failed insert, sends a NOTI with an error result and no etag or message.
 */
package com.skt.sync.noti;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import com.skt.sync.SmartSyncService;
import com.skt.sync.pims4j.BaseStoreObject;
import com.skt.sync.pims4j.SmsAPI;

import java.util.LinkedHashMap;

/**
 * SMS 가 전송되었을 때 호출되는 BroadcastReceiver
 * 
 */
public class OnSMSSentReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor and reused by every onReceive call; only the RESULT_OK branch
     * uses it.
     */
    private SmsAPI smsAPI = null;
    
    /**
     * Constructor
     * db operation관련 메소드 사용을 위한 SmsAPI 초기화
     * @param context
     */
	public OnSMSSentReceiver(Context context) {
		smsAPI = SmsAPI.getAPI(context);
	}

	/**
	 * SMS 전송시의 resultCode에 따라 값을 처리한다.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d("SmartSyncNoti", "OnSMSSentReceiver.onReceive() ");
   
        Log.d("SmartSyncNoti","- sms sent success");
        String sent_phone = intent.getStringExtra("NUMBER");
        Log.d("SmartSyncNoti","sms number : " + sent_phone);
        String sent_msg = intent.getStringExtra("MESSAGE");
        Log.d("SmartSyncNoti","message : " + sent_msg);

        // getResultCode returns the code set by whoever sent this broadcast, either
        // Activity.RESULT_OK or an SmsManager error constant.
        switch(getResultCode()) {
        case Activity.RESULT_OK:
			// insert takes a map keyed by the sent number and is expected to return a map whose
			// entry for that number holds the stored object; a null map and a null entry are both
			// reported as ERROR_DB_ERROR.
			LinkedHashMap<String, BaseStoreObject> m = new LinkedHashMap<String, BaseStoreObject>();
			m.put(sent_phone, null);
			m = smsAPI.insert(m, sent_msg);
			if (m == null) {
				Log.d("SmartSyncNoti", "smsAPI.insert() = null");
				sendNotification(context, sent_phone, null, "ERROR_DB_ERROR", null);
			} else {
				BaseStoreObject bso = m.get(sent_phone);
				if (bso == null) {
					Log.e("SmartSyncNoti", "BaseStoreObject is null (insert Error)"); 
					sendNotification(context, sent_phone, null, "ERROR_DB_ERROR", null);
				} else {
					Log.d("SmartSyncNoti", "insert OK " + bso.getETag());

					// DB 변경이 된 이후에는 SMS List 동기화를 위해 service로 UPDATE_SMSLIST command를 전달한다.
					sendSmsListUpdate(context);	
					// The etag comes from getETag, which joins id and version with a colon. Only
					// this call passes an etag and a message, so SMSSentFormat writes those
					// elements only for OK results.
					sendNotification(context, sent_phone, bso.getETag(), "OK", bso.getObject());
				}

			}
        	
        	break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE :
        	Log.e("SmartSyncNoti", "RESULT_ERROR_GENERIC_FAILURE");
        	
        	sendNotification(context, sent_phone, null, "ERROR_GENERIC_FAILURE", null);
        	break;
        case SmsManager.RESULT_ERROR_RADIO_OFF :
        	sendNotification(context, sent_phone, null, "ERROR_RADIO_OFF", null);
        	break;
        case SmsManager.RESULT_ERROR_NULL_PDU :
        	Log.e("SmartSyncNoti", "RESULT_ERROR_NULL_PDU");
  
        	sendNotification(context, sent_phone, null, "ERROR_NULL_PDU", null);
        	break;
        case SmsManager.RESULT_ERROR_NO_SERVICE :
        	sendNotification(context, sent_phone, null, "ERROR_NO_SERVICE", null);
        	Log.e("SmartSyncNoti", "RESULT_ERROR_NO_SERVICE");
	
        	break;
        // Any code not listed above, including Activity.RESULT_CANCELED, is reported as
        // ERROR_UNKNOW.
        default:
        	Log.e("SmartSyncNoti", "Unknow Error");
        	
        	sendNotification(context, sent_phone, null, "ERROR_UNKNOW", null);
        	break;
        }
	}
   
	
	/**
	 * 전송한 SMS를 sms list에서 update 해야 함을 알린다.
	 *  
	 * @param context
	 */
	private void sendSmsListUpdate(Context context){
		Intent intent = new Intent(context,SmartSyncService.class);
		
		intent.putExtra("COMMAND", "UPDATE_SMSLIST");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(intent);	
	}
	
	/**
	 * sync service로 알림보내기
	 * 
	 * @param context
	 * @param phone
	 * @param etag
	 * @param result
	 * @param message
	 */
	private void sendNotification(Context context, String phone, String etag, String result, String message){
		// sync service를 호출한다.
		SMSSentFormat sms = new SMSSentFormat(phone, etag, result, message);
		Intent intent = new Intent(context,SmartSyncService.class);
		String msg = sms.getSMSSentFormat();
		
		intent.putExtra("COMMAND", "NOTI");
		intent.putExtra("NOTI_MESSAGE", msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log.d("SmartSyncNoti", "Call new intent");
		Log.d("SmartSyncNoti", "put message = "+msg);
		context.startService(intent);	
	}
}
