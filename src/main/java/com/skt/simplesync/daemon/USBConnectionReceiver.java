/*
 * Receives USB status change broadcasts and only logs the action of each received intent, without
 * changing any state or starting any work.
 */
package com.skt.simplesync.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.skt.simplesync.util.Logger;

/**
 * broadcast receiver for receiving USB status change notification
 * 
 */
public class USBConnectionReceiver extends BroadcastReceiver {

    private final String TAG = "USBConnectionReceiver";
    
    @Override
    public void onReceive(
            Context context,
            Intent intent) {
        
        Logger.d(TAG, "onReceive(" + intent.getAction() + ")");
    }
}
