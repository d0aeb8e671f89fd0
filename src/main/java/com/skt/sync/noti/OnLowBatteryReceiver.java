/*
 * On each broadcast it receives, starts SmartSyncService with CMD_NOTI and the LowBatteryFormat
 * XML. It uses the same extras as incoming-call notifications, so the service receives both kinds
 * under the same command.
 */
package com.skt.sync.noti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.skt.sync.SmartSyncService;

public class OnLowBatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context con, Intent intent) {
			Log.d("SmartSyncNoti", "-- LowBattery --");
			sendNotification(con, "");
    }

    /**
     * The message content is fixed, so every low-battery notification sent is identical.
     */
    private void sendNotification (Context con, String percent) {
        LowBatteryFormat format = new LowBatteryFormat("");
        Intent intent = new Intent(con, SmartSyncService.class);
        String message = format.getCallFormat();
        intent.putExtra(Notification.ID_COMMAND, Notification.CMD_NOTI);
        intent.putExtra(Notification.ID_NOTI_MSG, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("SmartSyncNoti", "Call new intent");
        Log.d("SmartSyncNoti", "put message = " + message);
        con.startService(intent);
    }

}
