package com.skt.simplesync.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * This device's own IPv4 address read off its network interfaces, for when Wi-Fi gives none
 * (hotspot, mobile network).
 */
public class HostInterface {

	/** The first IPv4 address of an interface that is up and not the loopback, else null. */
	public static String getHostAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** True when that address is a private C-class (192.168.x.x) virtual IP. */
	public static boolean isUseCClassVirtualIP() {
		String sIP = getHostAddress();
		return sIP != null && sIP.startsWith("192.168.");
	}
}
