package com.skt.simplesync.ServerThread;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.devicelistscreen.IDeviceEventListener;
import com.skt.simplesync.loginscreen.ServerLogin;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.DeviceInfo;
import com.skt.simplesync.util.HostInterface;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;
import com.skt.simplesync.util.SessionkeyGenerator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CPNSServerThread {
	private static final String TAG = "CPNSServerThread";
	public static final int TCPSocketListeningPort = 8989;
	public static final int UDPSocketListeningPort = 8988;
	public static final int TCPSocketUsbtListeningPort = 8987;
	public static String SourPhoneNumber;
	public static  String sAndroidClientName = ""; 
	public static String sAndroidClientModel = "Android";
	public static String sCipherPassword = ""; // login password made of login
												// user id and password
	public static String sOurIPAddress;
	public static String sOurMACAddress;
	public static String sUserID = "dummy userid";
	public static String sPassword = "dummy password";
	public static String sSessionKey1 = "dummy session key 1";
	public static String sSessionKey2 = "dummy session key 2";
	public static String sSyncSessionKey = "";
	private List<CPNSClientThread> cts = new ArrayList<CPNSClientThread>();
	private List<CPNSUsbThread> ctu = new ArrayList<CPNSUsbThread>();
	private boolean bWaitingForIncomingUDPClient = false;
	private boolean bWaitingForIncomingTCPClient = false;
	private boolean bWaitingForIncomingTCPUsb = false;
	private DatagramSocket receiveUdpSocket = null;
	private DatagramSocket sendUdpSocket = null;
	private ServerSocket ss = null;
	private ServerSocket tcpSocketUsb = null;
	
	private Handler mHandler = new Handler();
	
	IDeviceEventListener mListener = null;
	
	public static  String sBroadcastUDPIPAddress = "192.168.0.255";
	public static  InetAddress iBroadCastUDPIPADDRESS = null;
	public static  DhcpInfo dhcpInfo = null;
	public static boolean bUdpSocketDied = false;
	
	private static Context mContext;
	
	public void setEventListener(IDeviceEventListener listener) {
		mListener = listener;
	}
	
	public static void Init(Context mContext) {
        sOurMACAddress = CPNSUtil.convertMACAddressFromBytesToHexString(CPNSUtil.getThisDeviceMACAddress(mContext));
		
        if (sAndroidClientName == null || sAndroidClientName.length() ==0  ) {
        	// DB에서 Login 정보를 가져온다.
        	   if (DatabaseManager.db == null) {
        			if (DatabaseManager.openUserDatabase(mContext)) {
   					  DatabaseManager.selectLoginUserInfo(); 
   					   
    				  if ( DatabaseManager.db.isOpen() ) {
    					  DatabaseManager.db.close();
            			}
        			}
        	   }
        	   
        	if (LoginUserInfo.mDeviceName.length() == 0 ) {
        		sAndroidClientName = Build.MODEL;
        	} else {
        		sAndroidClientName = LoginUserInfo.mDeviceName;
        	}
        	
        }
		
		sCipherPassword = ServerLogin.getCipherPassword(LoginUserInfo.mEmailAddress, LoginUserInfo.mPassword);
		// read our IP address from DHCP info and define Broadcast IP Address for UDP
		if ( !defineOurIPAndDefineBroadcastIPAddress( mContext ) ) {
			sOurIPAddress = "192.168.0.10";
	        sBroadcastUDPIPAddress ="192.168.0.255";
		}
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			
			SourPhoneNumber = "";
		} else {
			String sLineNumber = mTelephonyMgr.getLine1Number();
			if (sLineNumber == null) {
				SourPhoneNumber = "";
			} else {
				SourPhoneNumber = mTelephonyMgr.getLine1Number();
				SourPhoneNumber = SourPhoneNumber.replace("-", "");
			}
		}
	}
	
	public CPNSServerThread(Context con) { 
		Logger.d(TAG,"************* started");
		mContext = con;
		if (CPNSUtil.isPMPDevice(con)) 
			sAndroidClientModel = "PMP";
		Init( mContext );
				
		SessionkeyGenerator keyGenerator = new SessionkeyGenerator(128);
		sSyncSessionKey = keyGenerator.getSessionKey();

		 try {
			sendUdpSocket = new DatagramSocket( );
			sendUdpSocket.setSoTimeout(100);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		
		 new Thread(WaitingForIncomingUDPPacket).start();
		 new Thread(WaitingForIncomingTCPClient).start();
	}

	private Runnable WaitingForIncomingTCPClient = new Runnable() {
		final String TAG = "WaitingForIncomingTCPClient"; 
		public void run() {
			Logger.d(TAG,"********* started");
			
			try {
				ss = new ServerSocket(TCPSocketListeningPort);
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}
			
			bWaitingForIncomingTCPClient = true;
			
			while (bWaitingForIncomingTCPClient ) {
				try {
					CPNSClientThread cct = new CPNSClientThread( ss.accept() );
					synchronized (cts) {
						cts.add(cct);
					}
					cct.start();
				} catch (IOException e) {
					Logger.d(TAG,"TCP socket is closed while accept()");
					break;
				}
			}
			
			bWaitingForIncomingTCPClient = false;
			
			if (!ss.isClosed())
				try {
					ss.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			Logger.d(TAG,"WaitingForIncomingTCPClient thread is exited .... $$$$$$$$$$$$");
		}
	};
	
	private Runnable WaitingForIncomingUDPPacket = new Runnable() {
		final String TAG = "WaitingForIncomingUDPPacket"; 
		public void run() {
			try {
				receiveUdpSocket = new DatagramSocket(UDPSocketListeningPort);
			} catch (SocketException e1) {
				e1.printStackTrace();
				return;
			}
			
			byte buff[] = new byte[1024];
			DatagramPacket packet = new DatagramPacket(buff, buff.length);
			byte[] mac = new byte[50];
			
			bWaitingForIncomingUDPClient = true;
			
			while ( bWaitingForIncomingUDPClient ) {
				try {
					receiveUdpSocket.receive(packet);
				} catch (SocketTimeoutException e) {
					continue;
				} catch (SocketException e) {
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				
				int iReceivedPacketLength = packet.getLength();
				String sIPAddress = packet.getAddress().getHostAddress();
				int iPortNumber = packet.getPort();
				
				short CPNSPacketType =  CPNSUtil.whatIsThisCPNSPacket(buff, 0, packet.getLength());
				 String sDeviceName = "";
	 			 String sDeviceModel = "";
	 			 int iStringLength = 0;
	 			 String sMac = "";
	 			 String sPhoneNumber = "";
	 			 String sUserId = "";
	 			 String sPassword = "";
	 			 String sSessionKey = "";
				 int iDeviceType = 0;
				 int iDeviceRenderer = 0;
				 int offset = 0;
				 byte ShareType = (byte) 0x00;
				
				if ( CPNSPacketType == CPNSServerThread.CPNS_FIND ) {
						boolean bValidated = true;
					/*
					|   Message Header                    |           16 B     |
					|   Sender Device Type                |           2 B      |
					|   Sender Device Renderer Type       |           2 B      |
					|   Sender Device Name Length         |           2 B      |
					|   Sender Device Name                |           # B      |  <- UTF-16LE
					|   Sender Device Model Length        |           2 B      |
					|   Sender Device Model               |           # B      |  <- UTF-16LE
					|   Sender Device MAC Address Length  |           2 B      |
					|   Sender Device MAC Address         |           # B      |
					|   Sender Share Type                 |           1 B      |
					|   Sender Phone Number Length        |           2 B      |
					|   Sender Phone Number               |           # B      |  <- UTF-16LE
					|   User ID Length                    |           2 B      |
					|   User ID                           |           # B      |  <- UTF-16LE
					|   Password Length (Cipher)          |           2 B      |
					|   Password (Cipher)                 |           # B      |  <- UTF-16LE
					|   Session Key Length                |           2 B      |
					|   Session Key                       |           # B      |  <- UTF-16LE
				 */
				
					try {
						offset = CPNSServerThread.MessageHeaderLength;
						
						iDeviceType = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						
						iDeviceRenderer = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						
						// device name
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sDeviceName = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						// model
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sDeviceModel = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						// Mac address
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						System.arraycopy(buff, offset, mac, 0, iStringLength);
						sMac = CPNSUtil.convertMACAddressFromBytesToHexString(mac);
						offset += iStringLength;
						
						// our own broadcast is ignored
						if (sMac.equals(sOurMACAddress))
							continue;
						
						// sender share type
						ShareType = buff[offset];
						offset += 1;
						
						// sender phone number
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if (iReceivedPacketLength< offset + iStringLength)
							continue;
						
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sPhoneNumber = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						// user id
						if (iReceivedPacketLength < offset + 2)
							continue;
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if (iReceivedPacketLength< offset + iStringLength)
							continue;
						
						if ( iStringLength > 0 && packet.getLength() > iStringLength ) {
							sUserId = new String(buff, offset, iStringLength, "UTF-16LE");
							
							sUserId = sUserId.replace("\u0000", "");
						}
						offset += iStringLength;
						
						
						// password (cipher password)
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sPassword = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						// session key1
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sSessionKey = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						
						if(sUserId.contains(LoginUserInfo.mEmailAddress)== false ||  sPassword == "" || sUserId == "")
						{
							bValidated = false;
						}
					   else {
						   if( sDeviceName.length() <1 )
							{
								bValidated = false;
							}
							else {
								String sDePassowrd =  ServerLogin.getPlainPassword(LoginUserInfo.mEmailAddress, LoginUserInfo.mPassword , sPassword);
								if(sDePassowrd.equals(LoginUserInfo.mPassword) == false || sUserId.equals(LoginUserInfo.mEmailAddress) == false)
								{
									bValidated = false;
								} 
							}
						}
						
						// the phone number sent in CPNS_FIND is not used
						sPhoneNumber = "0000-0000";
						
						if ( sIPAddress.startsWith("150.") || sIPAddress.startsWith("169."))
							bValidated = false;
						
						if ( (sDeviceModel.equals("NAVI")) &&
							 (sUserId.equals("ANONYMOUS")) &&
							 (sDeviceName.length() >= 1) ) 
						{
							bValidated = true;
						}
						
						if ( bValidated ) {
							if ( addNewPeer(
									(short)iDeviceType, 
									(short)iDeviceRenderer, 
									sDeviceName, 
									sDeviceModel, 
									sMac,
									ShareType,
									sPhoneNumber, 
									sIPAddress, 
									iPortNumber,
									sUserId, 
									sPassword, 
									sSessionKey)  ) 
							{
								// 신규 피어라서 추가되었음. 이때 로깅 남김.
								Logger.d(TAG,"received " + "CPNS_FIND" + " from : " + sDeviceName + "/" + sIPAddress + "/" + sDeviceModel + "/" + sMac + "/" + String.valueOf(ShareType) + "/" + sUserId + "********");
							} else {
								Logger.d(TAG,"received " + "CPNS_FIND" + " from (but not added): " + sDeviceName + "/" + sIPAddress  + "/" + sDeviceModel + "/" + sMac + "/" + String.valueOf(ShareType) + "/" + sUserId + "********");
							}
							send_CPNS_FIND_RESP(sUserId, sPassword, sSessionKey, sIPAddress);
							
						} else {
							Logger.w(TAG,"rejected " + "CPNS_FIND" + " from : " + sDeviceName + "/" + sIPAddress + "/" + sDeviceModel + "/" + sMac + "/" + String.valueOf(ShareType) + "/" + sUserId + "********");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ( CPNSPacketType == CPNSServerThread.CPNS_FIND_RESP ) {
					boolean bValidated = true;
					
					offset = CPNSServerThread.MessageHeaderLength;
					try 
					{
						iDeviceType = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						
						iDeviceRenderer = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						
						// device name
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sDeviceName = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						// model
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sDeviceModel = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						Logger.d(TAG,"RECEIVE sDeviceModel : "+sDeviceModel);
						// Mac address
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						System.arraycopy(buff, offset, mac, 0, iStringLength);
						sMac = CPNSUtil.convertMACAddressFromBytesToHexString(mac);
						offset += iStringLength;
						
						// sender share type
						ShareType = buff[offset];
						offset += 1;
						
						// sender phone number
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if (iReceivedPacketLength< offset + iStringLength)
							continue;
						
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sPhoneNumber = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						// user id
						if (iReceivedPacketLength < offset + 2)
							continue;
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if (iReceivedPacketLength< offset + iStringLength)
							continue;
						
						 
						if ( iStringLength > 0 && packet.getLength() > iStringLength ) {
							sUserId = new String(buff, offset, iStringLength, "UTF-16LE");
							
							sUserId = sUserId.replace("\u0000", "");
						}
						 
						offset += iStringLength;
						
						// password (in CPNS, it should be cipher  password)
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sPassword = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						// session key
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						if ( iStringLength > 0 && packet.getLength() > iStringLength )
							sSessionKey = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						
						if(sUserId.contains(LoginUserInfo.mEmailAddress)== false ||  sPassword == "" || sUserId == "")
						{
							bValidated = false;
							Logger.d(TAG,"Password not valid");
						}
					   else {
						   // 내이름이랑 .. 다 정상적인지 체크.. 
						   if( sDeviceName.length() <1 )
							{
								bValidated = false;
								Logger.d(TAG,"Device Name not valid : empty");
							}
							else {
								String sDePassowrd =  ServerLogin.getPlainPassword(LoginUserInfo.mEmailAddress, LoginUserInfo.mPassword , sPassword);
								if(sDePassowrd.equals(LoginUserInfo.mPassword) == false || sUserId.equals(LoginUserInfo.mEmailAddress) == false)
								{
									bValidated = false;
									Logger.d(TAG,"Cipher password not valid");
								} 
							}
						}
						
						if ( sIPAddress.startsWith("150.") || sIPAddress.startsWith("169."))
							bValidated = false;

						if ( bValidated ) 
						{
							if ( addNewPeer(
									(short)iDeviceType, 
									(short)iDeviceRenderer,
									sDeviceName, 
									sDeviceModel, 
									sMac,
									ShareType,
									sPhoneNumber, 
									sIPAddress, 
									iPortNumber,
									sUserId, 
									sPassword, 
									sSessionKey)  ) 
							{
								// 신규 피어라서 추가되었음. 이때 로깅 남김.
								Logger.d(TAG,"received " + "CPNS_RESP" + " from : " + sDeviceName + "/" + sIPAddress + "/" + sDeviceModel + "/" + sMac  + "/" + String.valueOf(ShareType) +  "/" + sUserId + "********");
							} 
							 
						} else {
							Logger.e(TAG,"rejected " + "CPNS_RESP" + " from : " + sDeviceName + "/" + sIPAddress + "/" + sDeviceModel + "/" + sMac  + "/" + String.valueOf(ShareType) +  "/" + sUserId + "********");
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						Logger.d(TAG,"received " + "CPNS_FIND_RESP" + " ******* INVALID");
					}
					
					
				} else if ( CPNSPacketType == CPNSServerThread.CPNS_CLOSE) {
					Logger.d(TAG,"^^^^^^ received " + "CPNS_CLOSE" + " from : " + sIPAddress);
					
					/*
						|   Message Header                 |           16 B     |
						|   Sender Device Type             |           2 B      |
						|   Sender Device Renderer Type    |           2 B      |
						|   Sender Device Name Length      |           2 B      |
						|   Sender Device Name             |           # B      |  <- UTF-16LE
						|   Sender Device Model Length     |           2 B      |
						|   Sender Device Model            |           # B      |  <- UTF-16LE
						|    Sender Device MAC Length       |           2 B      |
						|   Sender Device MAC Address      |           # B      |
						|    Session Key Length            |           2 B      |
						|   Session Key                    |           # B      |  <- UTF-16LE
					 */
				
					// device type and renderer type are skipped
					offset = CPNSServerThread.MessageHeaderLength + 4;
					
					try {
						// sender device name
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						sDeviceName = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						// model
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						sDeviceModel = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						// Mac address
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						System.arraycopy(buff, offset, mac, 0, iStringLength);
						sMac = CPNSUtil.convertMACAddressFromBytesToHexString(mac);
						offset += iStringLength;
						
						// session key1
						iStringLength = CPNSUtil.convertBytesToShort(buff, offset);
						offset += 2;
						sSessionKey = new String(buff, offset, iStringLength, "UTF-16LE");
						offset += iStringLength;
						
						Logger.d(TAG,"Received " + "CPNS_CLOSE" + " from : " + sDeviceName + "/" + sIPAddress + "/" + sDeviceModel + "/" + sMac + " =======");
						
						PeerListManager.deleteClientByMAC(sMac);
						
						if (mListener != null)
							mListener.onDeviceSearched(); 
							
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e(TAG,"received " + "CPNS_CLOSE" + " ******* INVALID");
					}
					// search and close client thread
					synchronized (cts) {
						for ( int i = cts.size() - 1; i >= 0; --i ) {
							if ( cts.get(i).sClientIP.equals(sIPAddress) ) {
								cts.get(i).exitThread(sIPAddress);
								cts.remove(i);
							}
						}
					}
				} else {
					Logger.d(TAG,"received UDP packet BUT UNKNOWN PACKET TYPE + (" + packet.getLength() + " bytes) ... ignore it." );
				}
			}
			
			bWaitingForIncomingUDPClient = false;
			
			if (!receiveUdpSocket.isClosed())
				receiveUdpSocket.close();
			
			Logger.d(TAG, "bWaitingForIncomingUDPClient THREAD is exited .. $$$$$$$$$$$$$$");
		}
	};
	
	private void send_CPNS_FIND_RESP(String userId, String password, String sessionKey1, String ip) {
		if (DeviceListScreenActivity.bNetworkReachable == false)
			return;

		ByteBuffer bb = ByteBuffer.allocate(512);

		bb.put(CPNSUtil.createStandardCPNSHeader(CPNSServerThread.CPNS_FIND_RESP));
		bb.putShort((short) 3); // sender device type
		bb.putShort((short) 7);
		try {
			bb.putShort((short) sAndroidClientName.getBytes("UTF-16LE").length);
			bb.put(sAndroidClientName.getBytes("UTF-16LE"));
			bb.putShort((short) sAndroidClientModel.getBytes("UTF-16LE").length);
			bb.put(sAndroidClientModel.getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Mac address
		byte[] mac = CPNSUtil.getThisDeviceMACAddress(mContext);
		bb.putShort((short) mac.length);
		bb.put(mac);
		
		// sender share type
		bb.put((byte) 8);

		// phone number
		String sPhoneNumber = null; 
		TelephonyManager tMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tMgr != null)
			sPhoneNumber = tMgr.getLine1Number();

		try {
			if (sPhoneNumber != null) {
				bb.putShort((short) sPhoneNumber.getBytes("UTF-16LE").length);
				bb.put(sPhoneNumber.getBytes("UTF-16LE"));
			} else {
				bb.putShort((short) 0);
			}
			// user id
			bb.putShort((short) userId.getBytes("UTF-16LE").length);
			bb.put(userId.getBytes("UTF-16LE"));

			// password (cipher password)
			bb.putShort((short) password.getBytes("UTF-16LE").length);
			bb.put(password.getBytes("UTF-16LE"));

			// session key 1
			bb.putShort((short) sessionKey1.getBytes("UTF-16LE").length);
			bb.put(sessionKey1.getBytes("UTF-16LE"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		bb.putInt(6, bb.position()); // replace the length of packet at 6
										// offset by real length
		if (sendUdpSocket != null && sendUdpSocket.isBound() && !sendUdpSocket.isClosed()) 
		{	
			try {
				DatagramPacket packet = new DatagramPacket(bb.array(), bb.position(), InetAddress.getByName(ip), CPNSServerThread.UDPSocketListeningPort);
				sendUdpSocket.setBroadcast(false);
				sendUdpSocket.send(packet);
			} catch (SocketTimeoutException e) {
				Logger.d(TAG,"UDP Socket Send timeout exception");
			} catch (Exception e) {
				bUdpSocketDied = true;
				Logger.d(TAG,"*********UDP SOCKET is Closed*********************");
				e.printStackTrace();
			}
		}
	}

	public static boolean isAuthenticated(String userid, String sessionkey1,
			String sessionkey2) {
		if (sUserID.compareTo(userid) == 0
				&& sSessionKey1.compareTo(sessionkey1) == 0
				&& sSessionKey2.compareTo(sessionkey2) == 0)
			return true;
		return false;
	}

	private Runnable WaitingForIncomingTCPUsb = new Runnable() {
		final String TAG = "WaitingForIncomingTCPUsb";

		public void run() {
			Logger.d(TAG, "********* started");

			try {
				tcpSocketUsb = new ServerSocket(TCPSocketUsbtListeningPort);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			bWaitingForIncomingTCPUsb = true;

			while (bWaitingForIncomingTCPUsb) {
				try {
					CPNSUsbThread cut = new CPNSUsbThread(mContext,
							tcpSocketUsb.accept(), sAndroidClientName,
							sAndroidClientModel,
							CPNSUtil.getThisDeviceMACAddress(mContext),
							sOurIPAddress, sOurMACAddress, SourPhoneNumber);
					ctu.add(cut);
					cut.start();
				}  catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}

			bWaitingForIncomingTCPUsb = false;

			if (!tcpSocketUsb.isClosed())
				try {
					tcpSocketUsb.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	};
	
	
	public void stopServer() {
		Logger.d(TAG, "stopServer() called **********************.");

		if (bWaitingForIncomingUDPClient) {
			broadcast_CPNS_CLOSE();
 
			bWaitingForIncomingUDPClient = false;

			if (!receiveUdpSocket.isClosed())
				receiveUdpSocket.close();

			if (!sendUdpSocket.isClosed())
				sendUdpSocket.close();
		}

		if (bWaitingForIncomingTCPClient) {
			bWaitingForIncomingTCPClient = false;

			if (!ss.isClosed())
				try {
					ss.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}

		// stop all client threads.
		synchronized (cts) {
			for (int i = cts.size()-1; i>=0; --i) {
				cts.get(i).exitThread("");
				cts.remove(i);
			}
		}

		if (bWaitingForIncomingTCPUsb) {
			bWaitingForIncomingTCPUsb = false;

			if (!tcpSocketUsb.isClosed())
				try {
					tcpSocketUsb.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		}
		for (int i = 0; i < ctu.size(); i++) {
			ctu.get(i).exitThread("");
		}

	}
	
	private static final short CPNS_FIND = 0x0001;
	private static final short CPNS_FIND_RESP = 0x0002;
	private static final short CPNS_CLOSE = 0x0003;
	private static final int MessageHeaderLength = 16;

	public void broadcast_CPNS_FIND() {
		
		if ( DeviceListScreenActivity.bNetworkReachable == false )
			return;
		
		// if it is not login_user, bail out
		if ( LoginUserInfo.mEmailAddress.equals("") )
			return;
		
		ByteBuffer bb = ByteBuffer.allocate(1024);
		
		try {
			bb.put(CPNSUtil
					.createStandardCPNSHeader(CPNSServerThread.CPNS_FIND));
			// invalid value 는 0 으로 설정
			bb.putShort((short) 3); // sender device type
			bb.putShort((short) 0);
			bb.putShort((short) sAndroidClientName.getBytes("UTF-16LE").length);
			bb.put(sAndroidClientName.getBytes("UTF-16LE"));

			bb.putShort((short) sAndroidClientModel.getBytes("UTF-16LE").length);
			bb.put(sAndroidClientModel.getBytes("UTF-16LE"));

			// Mac address
			byte[] mac = CPNSUtil.getThisDeviceMACAddress(mContext);
			bb.putShort((short) mac.length);
			bb.put(mac);
			
			// sender share type
			bb.put((byte) 8);
			
			// phone number
			String sPhoneNumber = DeviceInfo.getPhoneNumber(mContext);

			bb.putShort((short) sPhoneNumber.getBytes("UTF-16LE").length);
			bb.put(sPhoneNumber.getBytes("UTF-16LE"));

			// user id
			bb.putShort((short) LoginUserInfo.mEmailAddress.getBytes("UTF-16LE").length);
			bb.put(LoginUserInfo.mEmailAddress.getBytes("UTF-16LE"));

			// password (cipher password)
			bb.putShort((short) sCipherPassword.getBytes("UTF-16LE").length);
			bb.put(sCipherPassword.getBytes("UTF-16LE"));

			// session key 1
			bb.putShort((short) sSessionKey1.getBytes("UTF-16LE").length);
			bb.put(sSessionKey1.getBytes("UTF-16LE"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		} catch (BufferOverflowException e2) {
			e2.printStackTrace();
			return;
		}

		bb.putInt(6, bb.position()); // replace the length of packet at 6 offset
										// by real length

		byte[] buf = new byte[bb.position()];
		System.arraycopy(bb.array(), 0, buf, 0, buf.length);

		try {
			broadcast_UDP_packet(buf, buf.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void broadcast_CPNS_CLOSE() {
		if (DeviceListScreenActivity.bNetworkReachable)
		{
			ByteBuffer bb = ByteBuffer.allocate(512);

			try {
				bb.put(CPNSUtil
					.createStandardCPNSHeader(CPNSServerThread.CPNS_CLOSE));
				// invalid value 는 0 으로 설정
				bb.putShort((short) 3); // sender device type
				bb.putShort((short) 0);
				bb.putShort((short) sAndroidClientName.getBytes("UTF-16LE").length);
				bb.put(sAndroidClientName.getBytes("UTF-16LE"));

				bb.putShort((short) sAndroidClientModel.getBytes("UTF-16LE").length);
				bb.put(sAndroidClientModel.getBytes("UTF-16LE"));

				// Mac address
				byte[] mac = CPNSUtil.getThisDeviceMACAddress(mContext);
				bb.putShort((short) mac.length);
				bb.put(mac);

				// session key 1
				bb.putShort((short) sSessionKey1.getBytes("UTF-16LE").length);
				bb.put(sSessionKey1.getBytes("UTF-16LE"));

				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (BufferOverflowException e2) {
				e2.printStackTrace();
				return;
			}

			bb.putInt(6, bb.position()); // replace the length of packet at 6 offset
											// by real length
			broadcast_UDP_packet(bb.array(), bb.position());
			Logger.d(TAG, "sent broadcast packet " + "CPNS_FIND_CLOSE" + " to " + sBroadcastUDPIPAddress);
		}
	}

	private boolean addNewPeer(short deviceType, short deviceRenderer, String deviceName, String deviceModel, String sMac,
			byte ShareType, String phoneNumber, String ipAddress,
			int iPortNumber, String userId, String password,
			String sessionKey2) {
		boolean bReturn = false;

		// device itself should not be added.
		if ( !sOurIPAddress.equals( ipAddress ) &&
			 !sOurMACAddress.equals( sMac ) ) 
		{
			 deviceName = deviceName.replace("\u0000", "");
			 deviceModel = deviceModel.replace("\u0000", "");
			 sessionKey2 = sessionKey2.replace("\u0000", "");
			
			if ("DPF".equals(deviceModel)) { 
				Logger.d(TAG, "UDP packet from DPF is received. we reject it.");
				return false;
			}
			
			PeerListManager.PeerInfo pi = new PeerListManager.PeerInfo(deviceType, deviceRenderer, deviceName,
					deviceModel, sMac, ShareType, phoneNumber, 
					ipAddress, iPortNumber,
					userId, password, sSessionKey1, sessionKey2, true, (byte) 0x00
					);

			boolean ret  = PeerListManager.addNewPeerIfNotExist(pi);  
		
			if ( ret ) {
				if (mListener != null)
					mListener.onDeviceSearched();
				bReturn = true;
			} else {
				bReturn = false;
			}
				
			
		}

		return bReturn;
	}
	
	
	private void broadcast_UDP_packet(byte[] buff, int buffLength) {
		// 현재 네트워크가 차단된 상태이면 보내지 않음
		if (DeviceListScreenActivity.bNetworkReachable == false)
			return;
		
		if (sendUdpSocket != null && sendUdpSocket.isBound() && !sendUdpSocket.isClosed()) {
			try {

				boolean bUseMulticast = false;

				if ( bUseMulticast == false ) {
					DatagramSocket oldUdpSocket = sendUdpSocket;
					sendUdpSocket = new DatagramSocket();
					sendUdpSocket.setSoTimeout(100);
					oldUdpSocket.close();
				} else { 
					sendUdpSocket = new MulticastSocket();
				}

				DatagramPacket packet = new DatagramPacket(buff, buffLength,
						InetAddress.getByName(sBroadcastUDPIPAddress),
						UDPSocketListeningPort);

				sendUdpSocket.setBroadcast(true);
				sendUdpSocket.send(packet);
				Logger.d(TAG, "Send broadcast_UDP_packet");
				
				boolean bDirect = false;
				if ( bDirect ) {
					sendUdpSocket.setBroadcast(false);
				}

			} 
			catch( IOException e2 ) {
				Logger.d(TAG,"UDP Send Timeout");
			}
			catch (Exception e) {
				bUdpSocketDied = true;
				Logger.d(TAG, "*********UDP SOCKET is Closed*********************");
				e.printStackTrace();
				// 네트워크 상태를 다시 확인하도록 표시
				DeviceListScreenActivity.bNetworkReachable = false;
				DeviceListScreenActivity.bNetworkStatusChanged = true;
			}
			
		} else {
			Logger.e(TAG, "socket is not CREATED or NOT BOUND");
		}

	}

	public static boolean defineOurIPAndDefineBroadcastIPAddress(Context mContext) {
		
		boolean bSuccess = false;
		 
		
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if ( wm.isWifiEnabled() ) {
	        dhcpInfo = wm.getDhcpInfo();
	        
			if (dhcpInfo == null ) {
				Logger.d(TAG, "Could not get dhcp info");
				return false;
			}
  
			try {
				byte[] quads = new byte[4];
				int k;
				
				
		        for (k = 0; k < 4; k++)
		          quads[k] = (byte) ((dhcpInfo.ipAddress >> k * 8) & 0xff);
		        sOurIPAddress = InetAddress.getByAddress(quads).getHostAddress();
		        
	        	int broadcast =  (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
	        	
	        	for (k = 0; k < 4; k++) {
	        		quads[k] = (byte) ((broadcast >> k * 8) & 0xff);
	        	}
	        		sBroadcastUDPIPAddress =  InetAddress.getByAddress(quads).getHostAddress();
	        	
				bSuccess = true;
				
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				return false;
			} catch (Exception e2) {
				e2.printStackTrace();
				return false;
			}
			
		} else {

			String sIP = HostInterface.getHostAddress();
			if ( sIP != null ) {
				sOurIPAddress = HostInterface.getHostAddress();
				try {
					String sTempIP = sIP.substring(0, sIP.lastIndexOf('.'));
					sTempIP += ".255";
					sBroadcastUDPIPAddress = sTempIP;
				} catch (StringIndexOutOfBoundsException e) {
					bSuccess = false;
					return false;
				}
				catch (Exception e) {
					bSuccess = false;
					return false;
				}
				bSuccess = true;
			}
		}
		
		Logger.d("###", "our IP address = " + CPNSServerThread.sOurIPAddress);
		Logger.d("###", "our Broadcast IP address = " + CPNSServerThread.sBroadcastUDPIPAddress );

		return bSuccess;
	}

 
}
