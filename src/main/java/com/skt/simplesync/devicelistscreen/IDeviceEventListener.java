package com.skt.simplesync.devicelistscreen;

/**
 * IDeviceEventListener (event listener of device state changed) interface class
 * 
 */
public interface IDeviceEventListener {
    
    // Lock Connect Event Value
    public final static int CONNECT_DONE = 0x01;
    /**
     * The two results use separate bits, 0x01 and 0x02, and neither is zero.
     */
    public final static int CONNECT_FAIL = 0x02;

    /**
     * device searched callback function
     */
    public void onDeviceSearched();
    
    /**
     * send message to activity callback function
     */
    public void onSendMsgToActivity(int msg);
    
    /**
     * Network status change callback function
     */
    public void onNetworkStatusChange(boolean networkConnected);
}
