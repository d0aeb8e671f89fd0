/*
 * Android service that waits for a login-matched discovery packet over UDP and listens for TCP
 * connections. onStart makes a main-looper Handler and initializes CPNSServerThread with the
 * application context. WaitingForAnyUDPPacketThread polls until isCPNSRunning is false, reads the
 * stored login user, then binds UDP port 8988 and reads packets until one passes the user check or
 * CPNS runs again; on success it opens SplashScreenActivity, then restarts itself on a new thread.
 * WaitingForIncomingTCPUsb accepts TCP connections on port 8987 and starts a CPNSUsbThread for
 * each, kept in ctu. onDestroy closes that server socket and tells every connection thread to
 * exit.
 */
package com.skt.simplesync.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.ServerThread.CPNSUsbThread;
import com.skt.simplesync.splashscreen.SplashScreenActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class CPNSService extends Service {
	private final String TAG = "CPNSService";

	private String sToast;
	/**
	 * Set before the UDP socket is bound and cleared on each exit path, so a second run started
	 * meanwhile returns without binding.
	 */
	private boolean bThreadRunning = false;
	/**
	 * True while the TCP accept loop runs; onDestroy uses it to decide whether tcpSocketUsb needs
	 * closing.
	 */
	private boolean bWaitingForIncomingTCPUsb = false;
	private ServerSocket tcpSocketUsb = null;
	private Handler mHandler;
	/**
	 * Every accepted connection thread, so onDestroy can stop them all.
	 */
	private List<CPNSUsbThread> ctu = new ArrayList<CPNSUsbThread>();

	public CPNSService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Logger.d(TAG, "onBind()");
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Logger.d(TAG, "onStart() **************");
		// A main-looper Handler lets displayToast show toasts even when called from worker
		// threads.
		mHandler = new Handler(Looper.getMainLooper());
		CPNSServerThread.Init(getApplicationContext());
	}

	private Runnable WaitingForAnyUDPPacketThread = new Runnable() {
		final String TAG = "WaitingForAnyUDPPacketThread";

		public void run() {
			Logger.d(TAG, "WaitingForAnyUDPPacketThread : Start");
			// Polls every 5 seconds while CPNS is running; UDP listening begins only after it
			// stops.
			while (CPNSUtil.isCPNSRunning(getApplicationContext())) {
				// CPNS 실행 중
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			if (!bThreadRunning) {
				// 디비 오픈
				if (DatabaseManager.db != null) {
					if (DatabaseManager.db.isOpen())
						DatabaseManager.db.close();
					DatabaseManager.db = null;
				}
				if (DatabaseManager.db == null
						&& DatabaseManager.openUserDatabase(getApplicationContext())) {
					// 유저 데이타 읽어온다
					DatabaseManager.selectLoginUserInfo();
					if (DatabaseManager.db.isOpen()) {
						DatabaseManager.db.close();
					}
				}

				bThreadRunning = true;
				DatagramSocket udpSocket;
				try {
					// If the port cannot be bound, the flag is cleared and this run ends without
					// restarting.
					udpSocket = new DatagramSocket(8988);
				} catch (Exception e1) {
					e1.printStackTrace();
					bThreadRunning = false;
					return;
				}
				// A 512-byte buffer; longer datagrams are truncated by DatagramSocket, so long
				// fields fail to parse.
				byte[] buff = new byte[512];
				DatagramPacket packet = new DatagramPacket(buff, buff.length);
				Logger.d(TAG, "waiting for any incoming UDP packet ...");
				boolean bAuthorized = false;
				// receive blocks, so the isCPNSRunning condition is rechecked only after each
				// packet arrives.
				while (bAuthorized == false && CPNSUtil.isCPNSRunning(getApplicationContext()) == false) {
					try {
						udpSocket.receive(packet);
					} catch (Exception e) {
						e.printStackTrace();
						bThreadRunning = false;
						return;
					}
					String inIP = packet.getAddress().getHostAddress();
					int inPort = packet.getPort();

					// Only packet type 1 is parsed; any other type just falls through to the pause
					// below.
					switch (CPNSUtil.whatIsThisCPNSPacket(buff, 0,
							packet.getLength())) {
					case 1:
						Logger.d(TAG, "received CPNS_FIND");
						// Fields start at byte 16: port and transfer limit shorts, then
						// length-prefixed UTF-16LE name and model, length-prefixed phone bytes
						// shown as hex, one platform byte, then user id, password and phone name.
						// Lengths are in bytes; e.g. a name length of 8 at bytes 20 to 21 puts the
						// name at 22 to 29 and the model length at 30.
						int offset = 16;
						try {
							short iPortNumber = (short) CPNSUtil.convertBytesToShort(
									buff, offset);
							offset += 2;
							short iTransferLimitaion = (short) CPNSUtil
									.convertBytesToShort(buff, offset);
							offset += 2;
							int iStringLength = CPNSUtil.convertBytesToShort(
									buff, offset);
							offset += 2;
							String sClientName = new String(buff, offset,
									iStringLength,
									"UTF-16LE");
							offset += iStringLength;
							iStringLength = CPNSUtil.convertBytesToShort(buff,
									offset);
							offset += 2;
							String sClientModel = new String(buff, offset,
									iStringLength,
									"UTF-16LE");
							offset += iStringLength;
							iStringLength = CPNSUtil.convertBytesToShort(buff,
									offset);
							offset += 2;
							byte[] bPhoneNumber = new byte[iStringLength];
							System.arraycopy(buff, offset, bPhoneNumber, 0,
									iStringLength);
							String sPhoneNumber = CPNSUtil
									.convertMACAddressFromBytesToHexString(bPhoneNumber);
							offset += iStringLength;
							byte iPlatformVersion = buff[offset++];
							iStringLength = CPNSUtil.convertBytesToShort(buff,
									offset);
							offset += 2;
							String sUserId = new String(buff, offset,
									iStringLength,
									"UTF-16LE");
							offset += iStringLength;
							iStringLength = CPNSUtil.convertBytesToShort(buff,
									offset);
							offset += 2;
							String sPassword = "";
							// Password and phone name are read only when their length is positive
							// and below the packet length; otherwise they stay empty.
							if (iStringLength > 0
									&& packet.getLength() > iStringLength)
								sPassword = new String(buff, offset,
										iStringLength,
										"UTF-16LE");
							offset += iStringLength;
							iStringLength = CPNSUtil.convertBytesToShort(buff,
									offset);
							offset += 2;
							String sPhoneName = "";
							if (iStringLength > 0 && packet.getLength() > iStringLength)
								sPhoneName = new String(buff, offset,
										iStringLength,
										"UTF-16LE");
							offset += iStringLength;

							// The match is a substring test, and it also needs the stored
							// auto-login flag; a failed check just waits for the next packet.
							if (sUserId.contains(LoginUserInfo.mEmailAddress) == false) {
								Logger.d(TAG, "invalid userid");
								break;
							}

							if (LoginUserInfo.mAutoLoginFlag == false) {
								break;
							}
							bAuthorized = true;
							Logger.d(TAG, "valid userid");
							Logger.d(TAG, "packet userid = " + sUserId
									+ ", db userid = " + LoginUserInfo.mEmailAddress);
							break;

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					udpSocket.close();
					udpSocket.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The activity starts only if CPNS is still not running; FLAG_ACTIVITY_NEW_TASK is
				// required to start an activity from a Service context.
				if (bAuthorized) {
					if(CPNSUtil.isCPNSRunning(getApplicationContext()) == false) {
						Logger.d(TAG, "Start Main");
						Intent myIntent = new Intent(CPNSService.this,
								SplashScreenActivity.class);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(myIntent);
					} else {
						Logger.d(TAG, "Skip Main");
					}
				}
				bThreadRunning = false;
				// A fresh thread resumes the polling and listening cycle, and this thread then
				// ends.
				new Thread(WaitingForAnyUDPPacketThread).start();

				Logger.d(TAG, "WaitingForAnyUDPPacketThread : Stop");

			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing the server socket makes the blocked accept() throw, which ends the TCP loop.
		if (bWaitingForIncomingTCPUsb == true) {
			bWaitingForIncomingTCPUsb = false;
			if (!tcpSocketUsb.isClosed()) {
				try {
					tcpSocketUsb.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		for (int i = 0; i < ctu.size(); i++) {
			ctu.get(i).exitThread("");
		}
	}

	private Runnable WaitingForIncomingTCPUsb = new Runnable() {
		final String TAG = "WaitingForIncomingTCPUsb";

		public void run() {
			Logger.d(TAG, "********* started");
			try {
				tcpSocketUsb = new ServerSocket(8987);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			bWaitingForIncomingTCPUsb = true;
			while (bWaitingForIncomingTCPUsb) {
				try {
					Logger.d(TAG, "sAndroidClientName"
							+ CPNSServerThread.sAndroidClientName);
					Logger.d(TAG, "sAndroidClientModel"
							+ CPNSServerThread.sAndroidClientModel);
					Logger.d(TAG, "getThisDeviceMACAddress"
							+ CPNSUtil
									.getThisDeviceMACAddress(getApplicationContext()));
					Logger.d(TAG, "sOurIPAddress"
							+ CPNSServerThread.sOurIPAddress);
					Logger.d(TAG, "sOurMACAddress"
							+ CPNSServerThread.sOurMACAddress);
					Logger.d(TAG, "SourPhoneNumber"
							+ CPNSServerThread.SourPhoneNumber);
					// accept() blocks until a client connects; each connection gets its own thread
					// carrying the identity values logged above.
					CPNSUsbThread cut = new CPNSUsbThread(
							getApplicationContext(), tcpSocketUsb.accept(),
							CPNSServerThread.sAndroidClientName,
							CPNSServerThread.sAndroidClientModel,
							CPNSUtil.getThisDeviceMACAddress(getApplicationContext()),
							CPNSServerThread.sOurIPAddress,
							CPNSServerThread.sOurMACAddress,
							CPNSServerThread.SourPhoneNumber);
					ctu.add(cut);
					cut.start();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
			bWaitingForIncomingTCPUsb = false;
			if (!tcpSocketUsb.isClosed()) {
				try {
					tcpSocketUsb.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void displayToast(String s) {
		sToast = s;
		// The toast reads sToast when it runs a second later, so a call made within that second
		// changes the text of an earlier pending toast as well.
		boolean b = mHandler.postDelayed(new Runnable() {
			public void run() {
				Logger.d(TAG, "service handler started *********");
				Toast.makeText(getApplicationContext(), sToast,
						Toast.LENGTH_SHORT).show();
			}
		}, 1000);
		Logger.d(TAG, "displayToast(" + sToast + ") is finished : " + b);
	}

}
