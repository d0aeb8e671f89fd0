package com.skt.simplesync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * The application every test runs in (robolectric.properties): its Wi-Fi address is this machine's
 * loopback, so a screen's device search never falls back to the addresses the code names.
 */
public class LoopbackWifiApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 127 | 1 << 24;
		dhcp.netmask = 0xffffffff;
		shadowOf((WifiManager) getSystemService(WIFI_SERVICE)).setDhcpInfo(dhcp);
	}
}
