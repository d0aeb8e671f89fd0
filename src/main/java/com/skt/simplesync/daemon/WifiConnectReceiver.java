/*
 * Reacts to connectivity broadcasts by reading the Wi-Fi network info and recording the result in
 * static flags on DeviceListScreenActivity, which that screen reads later. Every broadcast marks
 * the network status as changed and sets the Wi-Fi-on flag from availability. When Wi-Fi is
 * available the splash screen is notified. This receiver only ever raises the reachable flag and
 * never clears it.
 */
package com.skt.simplesync.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.splashscreen.SplashScreenActivity;
import com.skt.simplesync.util.HostInterface;
import com.skt.simplesync.util.Logger;

public class WifiConnectReceiver extends BroadcastReceiver {

    /** Android TAG : WifiConnectReceiver */
    public static final String TAG = "WifiConnectReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

    	ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Set before the availability check, so the screen sees a change on every broadcast,
        // whether Wi-Fi went on or off.
        DeviceListScreenActivity.bNetworkStatusChanged = true;
        
        if (netInfo.isAvailable()) {
            Logger.d(TAG, "WIFI status change : ON");
            DeviceListScreenActivity.bWifiON = true;
            SplashScreenActivity.notificateConnection();
            
            // Reachability is raised only once Wi-Fi is actually connected; an available but
            // unconnected network leaves the flag as it was.
            if (netInfo.isConnected()) {
                Logger.d(TAG, "WIFI status change : connected");
				DeviceListScreenActivity.bNetworkReachable = true;
            } else {
                Logger.d(TAG, "WIFI status change : diconnected");
            }
        } else {
        	DeviceListScreenActivity.bWifiON = false;
            Logger.d(TAG, "WIFI status change : OFF");
            
            // with a C-class virtual IP the network is still treated as reachable
            if (HostInterface.isUseCClassVirtualIP()) {
            	DeviceListScreenActivity.bNetworkReachable = true;
            }
        }
    }
}
