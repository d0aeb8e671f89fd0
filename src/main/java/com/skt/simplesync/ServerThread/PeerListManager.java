/*
 * Keeps one static, process-wide list of known peer devices and a timestamp of its last change.
 * addNewPeerIfNotExist matches entries by MAC address and prefers a LAN entry over a relay entry
 * for the same device. deleteClientByMAC and deleteClientByIP mark a peer offline but keep it in
 * the list, while removeAll drops peers by connection type. The read methods count online or
 * internet/relay peers, fetch a peer by index, or map an IP to a name. Removal, insertion and
 * offline marking stamp lLastUpdate, so a caller can compare getLastUpdate values to tell whether
 * the list changed.
 */
package com.skt.simplesync.ServerThread;

import com.skt.simplesync.util.Logger;

import java.util.ArrayList;
import java.util.List;

//프레즌스 정보 안에 한 단말에 대한 정보 저장
public class PeerListManager {
	private static final String TAG = "PeerListManager"; 
	
	private static List<PeerInfo> mPeer = new ArrayList<PeerInfo>();
	/**
	 * Wall-clock millis of the last list change; stays 0 until the first stamped change.
	 */
	private static long lLastUpdate;

	public static long getLastUpdate() {
		return lLastUpdate;
	}

	public static int getTotalOnlinePeer() {
		int 	iTotalOnline=0;			
		int 	iTotalPeer = mPeer.size();			

		for (int i=0; i<iTotalPeer; i++) {
			// Offline peers stay in the list, so this count can be lower than getPeerCount.
			if (mPeer.get(i).bOnline)
				iTotalOnline++;
		}

		return iTotalOnline;
	}
	
	//리스트에 있는 모든 피어 수 return
	public static int getPeerCount() {
		return mPeer.size();
	}

	//서버피어는 relay + internet peer 임
	public static int getTotalServerPeer() {
		int 	iTotalPeerFromInternetServer=0;			
		int 	iCurrentTotalPeer = mPeer.size();			
		Logger.d(TAG, "current peer size = " + iCurrentTotalPeer);

		for (int i=0; i<iCurrentTotalPeer; i++) {
			// LAN and USB peers are not counted; for example, one LAN, one relay and two internet
			// peers give 3.
			if (mPeer.get(i).CONNECTION_TYPE==PeerInfo.INTERNET_TYPE || mPeer.get(i).CONNECTION_TYPE==PeerInfo.RELAY_TYPE)
				iTotalPeerFromInternetServer++;
		}
		return iTotalPeerFromInternetServer;
	}

	public static PeerInfo getPeerInfo (int position) {
		// Out-of-range positions, including negatives, give null instead of throwing.
		if (position >= 0 && position < mPeer.size())  
			return mPeer.get(position);
		else 
			return null;
	}

	public static void removeAll(byte connectionType) {
		// ALL_TYPE (15) clears every entry whatever its type; any other value removes only entries
		// of exactly that type.
		if (connectionType == PeerInfo.ALL_TYPE)
			mPeer.clear();
		else {
			int 	iCurrentTotalPeer = mPeer.size();			
			//역순으로 순회하며 삭제 
			for (int i=iCurrentTotalPeer-1; i>=0; i--) {
				if (mPeer!=null && mPeer.get(i).CONNECTION_TYPE == connectionType)
					mPeer.remove(i);
			}
		}
		lLastUpdate = System.currentTimeMillis();
	}

	public static boolean addNewPeerIfNotExist(PeerInfo addPeer) {
		boolean 	bFound = false;
		PeerInfo	peer;
		int 	iTotalPeer = mPeer.size();
		for (int i=0; i<iTotalPeer; i++) {
			peer = mPeer.get(i);
			// Only entries with the same MAC are considered; with no MAC match the loop ends and
			// the peer is appended.
			if (peer.sMACAddress.equals(addPeer.sMACAddress)) {
				if (peer.CONNECTION_TYPE==PeerInfo.RELAY_TYPE && addPeer.CONNECTION_TYPE == PeerInfo.LAN_TYPE) { //저장된 relay peer 는 삭제하고 새 lan peer 로 추가
					// After the relay entry is removed the loop exits and the code below appends
					// the LAN peer, so the device keeps one entry.
					mPeer.remove(i);
					break;
				}
				//lan peer 가 리스트에 있으면 relay peer 는 지우지도 추가하지도 않고 종료
				else if (peer.CONNECTION_TYPE==PeerInfo.LAN_TYPE && addPeer.CONNECTION_TYPE == PeerInfo.RELAY_TYPE) {
					return false;
				}
				else if (!peer.bOnline && peer.sIP.equals(addPeer.sIP)) {//저장된 peer 가 offline 상태면 
					peer.bOnline = addPeer.bOnline;
					peer.sName = addPeer.sName;
					peer.lInsertTime = System.currentTimeMillis();
					return true;
				}
				else if (peer.sIP.equals(addPeer.sIP)){ //이미 동일 한 피어가 존재
					return false;
				}
			}
		}
		// With a matching MAC but a different IP and no relay/LAN swap, the loop keeps going, so a
		// second entry with that MAC can be appended.
		if (!bFound) {
			Logger.d(TAG, "add new peer name: " + addPeer.sName + ", mac : " + addPeer.sMACAddress);
			mPeer.add(addPeer);
		}
		lLastUpdate = System.currentTimeMillis();
		return true;
	}

	public static void deleteClientbyInsertTime() {
		PeerInfo	peer;
		boolean 	bUpdate = false;
		int 	iTotalPeer = mPeer.size();
		for (int i=0; i<iTotalPeer; i++) {
			peer = mPeer.get(i);
			if (peer.CONNECTION_TYPE==PeerInfo.INTERNET_TYPE) {
			}
			else if (peer.CONNECTION_TYPE==PeerInfo.RELAY_TYPE) {
			}
		}
		if(bUpdate)	
			lLastUpdate = System.currentTimeMillis();
	}
	
	//MAC 이용해 해당 클라이언트 삭제 (삭제 시 정보를 전부 delete 하지 않고, 종료 상태(offline)만 변경)
	public static void deleteClientByMAC(String sMACAddress){
		PeerInfo	peer;
		int 	iTotalPeer = mPeer.size();

		for (int i=0; i<iTotalPeer; i++) {
			peer = mPeer.get(i);
			// Only the first entry with this MAC is marked offline; it stays in the list, and
			// nothing is stamped if no entry matches.
			if (peer.sMACAddress.equals(sMACAddress)) { 
				peer.bOnline = false;
				lLastUpdate = System.currentTimeMillis();
				displayAllDevices();
				break;
			}
		}
	}
	
	//IP 이용해 삭제
	public static void deleteClientByIP(String sIPAddress) {
		PeerInfo	peer;
		int 	iTotalPeer = mPeer.size();

		for (int i=0; i<iTotalPeer; i++) {
			peer = mPeer.get(i);
			// Only the first entry with this IP is marked offline.
			if (peer.sIP.equals(sIPAddress)) { 
				peer.bOnline = false;
				lLastUpdate = System.currentTimeMillis();
				displayAllDevices();
				break;
			}
		}
	
	}
	
	private static void displayAllDevices() {
		int 	iTotalPeer = mPeer.size();
		PeerInfo	pi;

		for (int z = 0; z < iTotalPeer; z++) {
			pi = mPeer.get(z);
			Logger.d("client list ********", z+". "+((pi.bOnline) ? "ONLINE :":"offline :")+pi.sName+"/"+pi.sIP +"/" + pi.sModel+"/"+pi.sMACAddress);
		}
	}
	
	//IP 이용해서 Device 명 구해오기
	public static String getNameByIPAddress(String sIPAddress) {
		PeerInfo	peer = null;
		int 	iTotalPeer = mPeer.size();

		for (int i=0; i<iTotalPeer; i++) {
			peer = mPeer.get(i);
			// The first IP match wins; null means no peer has that IP.
			if (peer.sIP.equals(sIPAddress))
				return mPeer.get(i).sName;
		}
		
		return null;
	}

	public static class PeerInfo {
		public short DEVICE_TYPE, DEVICE_RENDERER;
		public String sName, sModel, sMACAddress;
		public byte SHARE_TYPE;
		public String sPhoneNumber, sIP;
		public int iPortNumber;
		public String sUserId, sPassword, sSessionKey1, sSessionKey2;
		public boolean bOnline, bAuthenticated;
		public byte CONNECTION_TYPE;
		/**
		 * Set at construction and reset when addNewPeerIfNotExist revives an offline entry.
		 */
		public long lInsertTime;

		public PeerInfo(short device_type, short device_renderer, String name, String model, String in_mac, byte share_type, 
				String phone_num, String ip, int port, String user_id, String passwd,
				String sessionkey1, String sessionkey2, boolean online, byte ConnectionType) {

			DEVICE_TYPE     = device_type;
			DEVICE_RENDERER = device_renderer;

			sName 			= name;
			sModel 			= model;

			sMACAddress       = in_mac;
			SHARE_TYPE        = share_type;
			sPhoneNumber      = phone_num;
			sIP               = ip;
			iPortNumber       = port;
			sUserId           = user_id;
			sPassword         = passwd;
			sSessionKey1      = sessionkey1; 
			sSessionKey2      = sessionkey2;
			bOnline           = online;
			CONNECTION_TYPE   = ConnectionType;
			
			bAuthenticated = false;
			lInsertTime    = System.currentTimeMillis();
		}

		/**
		 * ALL_TYPE is used only by removeAll, as a wildcard that matches every connection type.
		 */
		public static final byte ALL_TYPE = 15, LAN_TYPE = 0, INTERNET_TYPE = 1, RELAY_TYPE = 2, USB_TYPE = 3;    
	}
}
