package com.skt.simplesync.devicelistscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * broadcast receiver for receiving network connection status change
 * 
 */
public class NetworkBroadcastListener extends BroadcastReceiver {

    /** Network connected event id value */
    public static final int EVT_NETWORK_CONNECTED = 0x01;

    /** Network disconnected event id value */
    public static final int EVT_NETWORK_DISCONNECTED = 0x00;

    /**
     * With no listener set, received network events are dropped.
     */
    IDeviceEventListener mListener = null;

    Context mContext = null;

    /**
     * cosntructor
     * 
     * @param context
     *            : instance of caller
     */
    public NetworkBroadcastListener(Context context) {
        this.mContext = context;
    }

    /**
     * set event listener
     */
    public void setEventListener(IDeviceEventListener evtListener) {
        mListener = evtListener;
    }

    /**
     * start broadcast listener
     */
    public void startListener() {
        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // A broadcast with the custom "networkInfo" action also reaches onReceive. Without the
            // no-connectivity extra, it is reported as connected.
            filter.addAction("networkInfo");
            // Each startListener must be paired with one stopListener on the same context.
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered.
            mContext.registerReceiver(this, filter);
        }
    }

    /**
     * stop broadcast listener
     */
    public void stopListener() {
        if (mContext != null) {
            mContext.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra defaults to false, so any broadcast lacking it counts as connected.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (noConnectivity) {
            sendEvent(EVT_NETWORK_DISCONNECTED);
        } else {
            sendEvent(EVT_NETWORK_CONNECTED);
        }
    }

    /**
     * event handler function
     * 
     * @param state
     *            : state parameter received event
     */
    public void sendEvent(int state) {
        if (mListener != null) {
            // Any state other than EVT_NETWORK_CONNECTED is reported as disconnected.
            if (state == EVT_NETWORK_CONNECTED) {
                mListener.onNetworkStatusChange(true);
            } else {
                mListener.onNetworkStatusChange(false);
            }
        }
    }
}
