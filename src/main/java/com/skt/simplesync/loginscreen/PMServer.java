/*
 * Runs a device's session with a peer-management server through short TCP exchanges, and keeps the
 * shared peer list in step with the device list the server returns. The public entry points mostly
 * store arguments and post an event to a Handler. The Handler's dispatch loop passes each event to
 * the function for the current state. Those functions may start a PMServerThread, which connects,
 * sends one request from a send_ builder, waits for the matching reply type and passes it to
 * handleThisCPNSPacket. Outcomes come back as posted events such as COMPLETE_EVENT and
 * ERROR_EVENT, although reply parsing, peer-list updates and the relay callback run on the worker
 * itself.
 */
package com.skt.simplesync.loginscreen;

import android.os.Handler;
import android.os.Message;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.ServerThread.PeerListManager;
import com.skt.simplesync.devicelistscreen.IDeviceEventListener;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class PMServer {
	private final String TAG = "PMServer"; 

	/**
	 * Size of the receive buffer: one read takes at most this many bytes, and a reply is parsed
	 * only from what that single read returned.
	 */
	public static final int MAX_PACKET_SIZE         = (10000);
	public static int GETLISTBUFFERMAXSIZE   = (200000);

	public enum DEV_TYPE1 {
		TYPE_SERVER,
		TYPE_CONTROL,
		TYPE_RENDERER,
	};

	public enum DEV_TYPE2 {
		VIDEO_RENDERER,
		AUDIO_RENDERER,
		PHOTO_RENDERER,
	};

	public enum SHARE_TYPE {
		SHARE_NONE,
		SHARE_SMB_SERVER_CLIENT,
		SHARE_SMB_CLIENT_ONLY,
		SHARE_SMB_SERVER_ONLY,
		SHARE_CPNS,
	};

	public byte[] mDeviceMACAddress = new byte[6];
	/**
	 * mDevType1, mDevType2 and mShareType are written into the service request as the two
	 * device-type shorts and the share-type byte.
	 */
	public int mDevType1 = 3;
	public int mDevType2 = 7;
	public byte mShareType = 8;  // 8 : CPNS
	/**
	 * Holds the relay target key, the relay server address and the pending start callback. It is
	 * filled by startRelayServer and by the reply to a relay-info request.
	 */
	private RelayServerInfo mRelayInfo = new RelayServerInfo();
	private IDeviceEventListener mDeviceListListener = null;

	/**
	 * PMState takes one of these values. The dispatch loop has no case for NONE_STATE or
	 * EXIT_STATE, and a state function that returns NONE_STATE ends the loop for the current
	 * message.
	 */
	private static final int NONE_STATE = 0;
	private static final int INIT_STATE = 1;
	private static final int PM_CONNECT_STATE = 2;
	private static final int IDLE_STATE = 3;
	private static final int AVAILABLE_STATE = 4;
	private static final int RELAY_CONNECT_STATE = 5;
	private static final int LOCAL_MODE_STATE = 6;
	private static final int EXIT_STATE = 255;

	/**
	 * Handler message codes. sendEvent removes any pending message with the same code first, so
	 * each code has at most one queued message.
	 */
	private static final int NONE_EVENT = 0;
	private static final int CONNET_EVENT = 1;
	private static final int AVAILABLE_NOTICE_EVENT = 2;
	private static final int GET_RELAY_INFO_EVENT = 3;
	private static final int RELOGIN_EVENT = 4;
	private static final int COMPLETE_EVENT = 10;
	private static final int ERROR_EVENT = 11;
	private static final int LOCAL_MODE_EVENT = 12;

	/**
	 * Changed by the dispatch loop, by some state functions directly, by stop, and by the Runnable
	 * posted when an available acknowledgement reports an error.
	 */
	private int PMState;

	public PMServer() {
		PMState = INIT_STATE;
	}

	/**
	 * Must be set before any event that reaches the listener is handled, because the state
	 * functions and the reply parser call it directly.
	 */
	public void setDeviceListListener(IDeviceEventListener listener) {
		mDeviceListListener = listener; 
	}

	/**
	 * Stores the server endpoint and our session key, which every later worker and packet builder
	 * reads, then posts CONNET_EVENT; only INIT_STATE acts on that event. A non-numeric port
	 * throws NumberFormatException after the IP is stored and before any event is posted.
	 */
	public void start(String sIP, String sPort, String sKey) {
		sServerIP = sIP;
		iServerPort = Integer.parseInt(sPort);
		sSessionKey = sKey;
		sendEvent(CONNET_EVENT);
	}

	public void setLocalMode() {
		sendEvent(LOCAL_MODE_EVENT);
	}

	public void reLogin() {
		sendEvent(RELOGIN_EVENT);
	}

	public void availableNotice() {
		sendEvent(AVAILABLE_NOTICE_EVENT);
	}

	/**
	 * Marks the relay info as waiting and records the target key; IdleState reads that key back
	 * for the request. The callback runs on the worker thread once a valid relay reply is parsed.
	 * If the event arrives in AVAILABLE_STATE, it is re-posted every WAIT_NEXT_EVENT ms until the
	 * notice exchange completes.
	 */
	public void startRelayServer(String targetSessionKey, Runnable callback) {
		mRelayInfo.setStartCallback(callback);
		mRelayInfo.setSessionKey(targetSessionKey);
		sendEvent(GET_RELAY_INFO_EVENT);
	}

	/**
	 * Only the five listed codes are cancelled. EXIT_STATE has no case in the dispatch loop, so
	 * messages handled in it change nothing there.
	 */
	public void stop() {
		mPMHandler.removeMessages(CONNET_EVENT);
		mPMHandler.removeMessages(AVAILABLE_NOTICE_EVENT);
		mPMHandler.removeMessages(GET_RELAY_INFO_EVENT);
		mPMHandler.removeMessages(COMPLETE_EVENT);
		mPMHandler.removeMessages(ERROR_EVENT);

		PMState = EXIT_STATE;
	}

	/**
	 * All values are milliseconds: the retry delay for a deferred relay request, the interval
	 * between available notices, the TCP connect timeout and the per-read timeout.
	 */
	private static final int WAIT_NEXT_EVENT = 1000;
	private static final int ALIVE_TIMEOUT = 60000;
	private static final int PM_CONNECT_TIMEOUT = 30000;
	private static final int SOCKET_READ_TIMEOUT = 10000;

	private void sendEvent(int event) {
		sendEvent(event, 0);
	}

	/**
	 * Removing pending messages with the same code first means a new call replaces an older one.
	 * For example, scheduling AVAILABLE_NOTICE_EVENT at 60 s while one is pending at 20 s leaves
	 * only the 60 s message. The worker threads also call this.
	 */
	private void sendEvent(int event, int eventDelay) {
		mPMHandler.removeMessages(event);
		Message msg = mPMHandler.obtainMessage(event);
		mPMHandler.sendMessageDelayed(msg, eventDelay);
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs PMServer, and every state function runs there.
	 */
	private Handler mPMHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int state = PMState;
			Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber()+ ":: mPMHandler : " + PMState + ", Event : " + msg.what);

			// A state function returns a next state to have the same event handled again in that
			// state, or NONE_STATE to stop. Example: RELOGIN_EVENT in IDLE_STATE returns
			// INIT_STATE, and the next pass runs InitState(RELOGIN_EVENT), which clears peers and
			// calls LoginManager.reLogin. Functions that assign PMState themselves and return
			// NONE_STATE change state without a second pass.
			while(state != NONE_STATE) {
				PMState = state;
				state = NONE_STATE;

				switch(PMState) {
				case INIT_STATE:
					state = InitState(msg.what);
					break;
				case PM_CONNECT_STATE:
					state = PMConnectState(msg.what);
					break;
				case IDLE_STATE:
					state = IdleState(msg.what);
					break;
				case AVAILABLE_STATE:
					state = AvailableState(msg.what);
					break;
				case RELAY_CONNECT_STATE:
					state = RelayConnectState(msg.what);
					break;
				case LOCAL_MODE_STATE:
					state = LocalModeState(msg.what);
					break;
				}
			}
		}
	};

	/**
	 * CONNET_EVENT starts a connect-and-register worker. RELOGIN_EVENT and ERROR_EVENT stay in
	 * INIT_STATE, stop the keep-alive, drop both peer groups and hand control to LoginManager.
	 * LOCAL_MODE_EVENT drops the peers and moves to LOCAL_MODE_STATE.
	 */
	private int InitState(int event) 
	{
		int state = NONE_STATE;

		switch(event) {
		case CONNET_EVENT:
			new PMServerThread(CONNET_EVENT).start();
			state = PM_CONNECT_STATE;
			break;

		case RELOGIN_EVENT:
		case ERROR_EVENT:
			mPMHandler.removeMessages(AVAILABLE_NOTICE_EVENT);
			PeerListManager.removeAll((byte) 1);
			PeerListManager.removeAll((byte) 2);

			mDeviceListListener.onDeviceSearched(); // update devicelist ui

			LoginManager.reLogin();
			break;

		case LOCAL_MODE_EVENT:
			PeerListManager.removeAll((byte) 1);
			PeerListManager.removeAll((byte) 2);
			mDeviceListListener.onDeviceSearched(); // update devicelist ui
			state = LOCAL_MODE_STATE;
			break;
		}
		return state;
	}

	/**
	 * COMPLETE_EVENT arrives when the worker has received its last awaited reply. It then reports
	 * to the activity, schedules the next notice after ALIVE_TIMEOUT and moves to IDLE_STATE.
	 */
	private int PMConnectState(int event) 
	{
		int state = NONE_STATE;

		switch(event) {
		case COMPLETE_EVENT:
			mDeviceListListener.onSendMsgToActivity(1);
			sendEvent(AVAILABLE_NOTICE_EVENT, ALIVE_TIMEOUT);
			state = IDLE_STATE;
			break;

		case ERROR_EVENT:
			// There is something wrong. Just start as local mode.

			mDeviceListListener.onSendMsgToActivity(R.string.local_connection_mode);

			// Setting INIT_STATE directly lets InitState handle the queued LOCAL_MODE_EVENT, which
			// moves to LOCAL_MODE_STATE.
			sendEvent(LOCAL_MODE_EVENT);
			PMState = INIT_STATE;
			break;
		}
		return state;
	}

	/**
	 * Each keep-alive opens a new connection in its own worker. RELOGIN_EVENT and LOCAL_MODE_EVENT
	 * are handled again in INIT_STATE.
	 */
	private int IdleState(int event) 
	{
		int state = NONE_STATE;

		switch(event) {
		case AVAILABLE_NOTICE_EVENT:
			new PMServerThread(AVAILABLE_NOTICE_EVENT).start();
			state = AVAILABLE_STATE;
			break;

		case GET_RELAY_INFO_EVENT:
			// The key was stored by startRelayServer and is passed to the worker so the request
			// builder can use it.
			String SessionKey = getRelayTargetSessionKey();
			new PMServerThread(GET_RELAY_INFO_EVENT, SessionKey).start();
			state = RELAY_CONNECT_STATE;
			break;

		case RELOGIN_EVENT:
		case LOCAL_MODE_EVENT:
			state = INIT_STATE;
			break;
		}

		return state;
	}

	/**
	 * A notice exchange is in flight. COMPLETE_EVENT sets IDLE_STATE directly and schedules the
	 * next notice 60 s later. A relay request re-posts itself after WAIT_NEXT_EVENT ms, so it runs
	 * once the state is idle. ERROR_EVENT is handled again in INIT_STATE, which returns to login.
	 */
	private int AvailableState(int event) 
	{
		int state = NONE_STATE;

		switch(event) {
		case COMPLETE_EVENT:  // AVAILABLE_NOTICE
			sendEvent(AVAILABLE_NOTICE_EVENT, ALIVE_TIMEOUT);
			PMState = IDLE_STATE;
			break;

		case GET_RELAY_INFO_EVENT:
			sendEvent(event, WAIT_NEXT_EVENT);
			break;

		case ERROR_EVENT:
			state = INIT_STATE;
			break;
		}

		return state;
	}

	/**
	 * A relay-info exchange is in flight. A keep-alive arriving now is pushed back a full
	 * ALIVE_TIMEOUT instead of running. ERROR_EVENT reports the failure and is handled again in
	 * INIT_STATE, which clears peers and returns to login.
	 */
	private int RelayConnectState(int event) 
	{
		int state = NONE_STATE;

		switch(event) {
		case COMPLETE_EVENT: 
			state = IDLE_STATE;
			break;

		case AVAILABLE_NOTICE_EVENT:
			sendEvent(AVAILABLE_NOTICE_EVENT, ALIVE_TIMEOUT);
			break;

		case ERROR_EVENT:
			mDeviceListListener.onSendMsgToActivity(R.string.relay_server_connection_fail);
			state = INIT_STATE;
			break;
		}

		return state;
	}

	/**
	 * Only RELOGIN_EVENT leaves local mode; InitState then hands control back to login.
	 */
	private int LocalModeState(int event) 
	{
		int state = NONE_STATE;

		switch(event) {
		case RELOGIN_EVENT:
			state = INIT_STATE;
			break;
		}
		return state;
	}

	/**
	 * One worker runs per exchange. It opens its own socket, runs request and reply passes
	 * starting from the event it was given, closes the socket and posts the outcome. The server
	 * address and session key come from the enclosing PMServer.
	 */
	private class PMServerThread extends Thread {
		private Socket mSocket; 
		private DataInputStream mInputStream   = null;
		private DataOutputStream mOutputStream = null;
		private byte[] mReceivedBytes          = null;
		private int mWaitEvnet                 = -1;
		private int mLocalEvnet;
		private String mTargetSessionKey;

		public PMServerThread(int event) {
			mLocalEvnet = event;
		}

		public PMServerThread(int event, String sessionKey) {
			mLocalEvnet = event;
			mTargetSessionKey = sessionKey;
		}

		/**
		 * Maps a local event to the packet type written in the request header, or -1 for any other
		 * event.
		 */
		private int getCpnsEvent(int event) {
			int cpnsEvent = -1;

			switch(event) {
			case CONNET_EVENT:
				cpnsEvent = 257;
				break;
			case AVAILABLE_NOTICE_EVENT:
				cpnsEvent = 259;
				break;
			case GET_RELAY_INFO_EVENT:
				cpnsEvent = 265;
				break;
			}

			return cpnsEvent;
		}

		/**
		 * Returns 0 for every input, so every service request carries request code 0.
		 */
		private byte getReqCode(int event) {
			byte code = 0;

			switch(event) {
			case CONNET_EVENT:
				code = 0;
				break;
			}
			return code;
		}

		/**
		 * Reply type that ends the wait for each request; for example, a CONNET_EVENT request
		 * (257) is answered by 258.
		 */
		private int getWaitCpnsEvent(int event) {
			int cpnsEvent = -1;

			switch(event) {
			case CONNET_EVENT:
				cpnsEvent = 258;
				break;
			case AVAILABLE_NOTICE_EVENT:
				cpnsEvent = 263;
				break;
			case GET_RELAY_INFO_EVENT:
				cpnsEvent = 266;
				break;
			}
			return cpnsEvent;
		}

		/**
		 * Returns the reply type to wait for, or -1 when no packet could be built or written. The
		 * caller stores the result in mWaitEvnet.
		 */
		private int sendCPNSPacket(int event) {
			ByteBuffer bb = null;
			int cpnsEvnet = getCpnsEvent(event);

			switch(cpnsEvnet) {
			case 257:
				byte reqCode = getReqCode(event);
				bb = send_CPNS_ISERVER_SERVICE_REQ(reqCode);
				break;
			case 259:
				bb = send_CPNS_ISERVER_DEVICE_AVAILABLE_NOTICE();
				break;
			case 265:
				bb = send_CPNS_ISERVER_RELAYSERVER_INFO_REQ(mTargetSessionKey);
				break;
			}

			if(bb != null && sendPacket(bb) == true) {
				Logger.d(TAG, "Send event " + cpnsEvnet + " success to " + sServerIP + ":" + iServerPort);
				cpnsEvnet = getWaitCpnsEvent(event);
			}
			else {
				Logger.d(TAG, "Send event " + cpnsEvnet + " fail to " + sServerIP + ":" + iServerPort);
				cpnsEvnet = -1;
			}

			return cpnsEvnet;
		}

		/**
		 * Writes only the bytes up to the buffer's position, where the builders leave it after the
		 * last field. This needs the array-backed buffer from ByteBuffer.allocate, and any
		 * exception makes it return false.
		 */
		private boolean sendPacket(ByteBuffer bb) {
			boolean result = false;
			try {
				byte[] buf = new byte[bb.position()];
				System.arraycopy(bb.array(), 0, buf, 0, buf.length);

				mOutputStream.write(buf, 0, buf.length);
				mOutputStream.flush();

				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void run() {
			boolean result   = false;

			try {
				Logger.d(TAG, "trying to connect to " + sServerIP + ":" + iServerPort);
				mSocket = new Socket();

				SocketAddress remoteAddr = new InetSocketAddress(sServerIP, iServerPort);
				// The connect waits up to PM_CONNECT_TIMEOUT and each later read up to
				// SOCKET_READ_TIMEOUT; any exception here posts ERROR_EVENT and skips the
				// exchange.
				mSocket.connect(remoteAddr, PM_CONNECT_TIMEOUT);
				mSocket.setSoTimeout(SOCKET_READ_TIMEOUT);

				if(mSocket.isConnected() == false)
					sendEvent(ERROR_EVENT);

				mInputStream = new DataInputStream(mSocket.getInputStream());
				mOutputStream = new DataOutputStream(mSocket.getOutputStream());

				result = true;
			} catch (SocketTimeoutException e) {
				Logger.d(TAG, e.getMessage());
				sendEvent(ERROR_EVENT);
			} catch (UnknownHostException e) {
				Logger.d(TAG, e.getMessage());
				sendEvent(ERROR_EVENT);
			} catch (IOException e) {
				Logger.d(TAG, e.getMessage());
				sendEvent(ERROR_EVENT);
			} catch (Exception e) {
				Logger.d(TAG, e.getMessage());
				sendEvent(ERROR_EVENT);
			}

			if (result == true) { // connected to the PM server
				Logger.d(TAG, "success connect to " + sServerIP + ":" + iServerPort);

				// Each pass sends the packet for event and waits for its reply. The parser's
				// return value becomes the next event on the same socket, so a successful 258
				// continues with an available notice, and NONE_EVENT ends the loop.
				int event = mLocalEvnet;
				do {
					int CpnsPacketType     = 0;
					int receiveErrorCount  = 0;
					int totalReceivedBytes = -1;
					result = false;

					mWaitEvnet = sendCPNSPacket(event);

					// receiveErrorCount also controls the loop. It is set to -1 when the awaited
					// type arrives, which ends the loop, while empty reads and non-matching
					// packets raise it above 0 and read again. The fourth empty or end-of-stream
					// read (count 4 > 3) posts ERROR_EVENT, and a timeout or I/O error does so at
					// once.
					do {
						try {
							if( mReceivedBytes == null ) {
								mReceivedBytes = new byte[MAX_PACKET_SIZE];
							}
							totalReceivedBytes = mInputStream.read(mReceivedBytes);
						} catch (SocketTimeoutException e) {
							Logger.d(TAG, e.getMessage());
							sendEvent(ERROR_EVENT);
							event = NONE_EVENT;
							break;
						} catch(IOException e) {
							Logger.d(TAG, e.getMessage());
							Logger.d(TAG, "read from socket failed .. maybe socket close.");
							sendEvent(ERROR_EVENT);
							event = NONE_EVENT;
							break;
						}

						if(totalReceivedBytes <= 0 ) {
							receiveErrorCount++;
							if(receiveErrorCount > 3) {
								Logger.d(TAG, "error 3x .. exit thread");
								sendEvent(ERROR_EVENT);
								event = NONE_EVENT;
								break;
							}

							Logger.d(TAG, "received packet length : " + totalReceivedBytes + " ... " + receiveErrorCount + "X ... ");
						}
						else {
							// The packet type is the 2-byte value at offset 10 of the received
							// header.
							CpnsPacketType = CPNSUtil.convertBytesToShort(mReceivedBytes, 10);

							if(mWaitEvnet == CpnsPacketType) {
								receiveErrorCount = -1;
								result = true;
							}
							else {
								receiveErrorCount++;
							}
						}

					} while(receiveErrorCount > 0);

					// A pass that broke out on an error leaves result false and event NONE_EVENT,
					// so the outer loop ends without parsing.
					if(result == true) {
						if (CpnsPacketType > 0) {
							event = handleThisCPNSPacket(CpnsPacketType, mReceivedBytes, 0, totalReceivedBytes);
						} 
						else {
							Logger.d(TAG, "received UNKNOWN PACKET TYPE = " + mReceivedBytes[9] + " ("+ totalReceivedBytes + " bytes)");
						}
					}
				} while(event != NONE_EVENT);

				// Input is shut down and closed before output, then the socket. Each step has its
				// own try, so a failure in one still lets the rest run.
				try {
					mSocket.shutdownInput();
					mInputStream.close();
					Logger.d(TAG, "socket dataINPUTstream is closed");
				} catch (IOException e) {
					Logger.d(TAG, e.getMessage());
				} catch (Exception e) {
					Logger.d(TAG, e.getMessage());
				}

				try {
					mOutputStream.close();
					Logger.d(TAG, "socket dataOUTPUTstream is closed");
				} catch (IOException e) {
					Logger.d(TAG, e.getMessage());
				} catch (Exception e) {
					Logger.d(TAG, e.getMessage());
				}

				try {
					mSocket.close();
				} catch (IOException e) {
					Logger.d(TAG, e.getMessage());
				} catch (Exception e) {
					Logger.d(TAG, e.getMessage());
				}

				// A failed exchange has already sent ERROR_EVENT.
				if(result == true) {
					sendEvent(COMPLETE_EVENT);
				}
			}
		}
	}

	/**
	 * Parses one reply and returns the next event for the worker's loop, or NONE_EVENT. It runs on
	 * the worker thread, so the events it posts are handled later on the Handler's thread.
	 * Variable fields are a 2-byte length followed by that many bytes, bounded through
	 * readFieldLength.
	 */
	private int handleThisCPNSPacket(int packetType, byte receivedBytes[], int offset, int iTotalReceivedBytes)
	{
		int event = NONE_EVENT;
		int iThisPacketSize;
		// The total length the sender wrote at header offset 6; it is used only in the
		// unknown-packet log.
		iThisPacketSize = CPNSUtil.convertBytesToInt(receivedBytes, offset + 6);

		switch( packetType ) {
		case 258:
			// Fields start 4 bytes past the 16-byte header, after two type shorts. Five
			// length-prefixed fields and then 5 more bytes are skipped to reach the result code.
			int iOffset = offset+20;

			int iDevNameLen = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
			iOffset += (2 + iDevNameLen);

			int iDevModelLen = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
			iOffset += (2 + iDevModelLen);

			int iMacLen = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
			iOffset += (2 + iMacLen);

			int iLocalIPLen = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
			iOffset += (2 + iLocalIPLen);

			int iSessionKeyLen = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
			iOffset += (2 + iSessionKeyLen + 5);

			// A negative length, or a result offset at or past the received bytes, leaves -1 and
			// takes the Fail branch. A code of 0 continues with a notice on this socket. A code of
			// 2 schedules a relogin after ALIVE_TIMEOUT, and any other code schedules a notice. In
			// those last two cases the worker still posts COMPLETE_EVENT.
			int nResCode = -1;
			if (iDevNameLen >= 0 && iDevModelLen >= 0 && iMacLen >= 0 && iLocalIPLen >= 0
					&& iSessionKeyLen >= 0 && iOffset < iTotalReceivedBytes) {
				nResCode = receivedBytes[iOffset];
			}

			if(nResCode == 0) {
				Logger.d(TAG, "CPNS_ISERVER_SERVICE_RESP : Success");
				event = AVAILABLE_NOTICE_EVENT;
			} else if(nResCode == 2) {
				Logger.d(TAG, "CPNS_ISERVER_SERVICE_RESP : ReLogin");
				sendEvent(RELOGIN_EVENT, ALIVE_TIMEOUT);
			} else {
				Logger.d(TAG, "CPNS_ISERVER_SERVICE_RESP : Fail");
				sendEvent(AVAILABLE_NOTICE_EVENT, ALIVE_TIMEOUT);
			}
			break;

		case 263:
			// After the header come 5 skipped bytes and an error code. On success these are
			// followed by a 4-byte serial number, a 4-byte list count and the device entries
			// starting at offset+30.
			iOffset = offset+16;

			iOffset += 4 + 1;
			byte bErrorCode = receivedBytes[iOffset];

			Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber()+ ":: CPNS_ISERVER_DEVICE_AVAILABLE_ACK (errCode): " + bErrorCode +", iTotalReceivedBytes : " + iTotalReceivedBytes);

			if(bErrorCode == 0) {
				iOffset++;

				iSerialNumber = CPNSUtil.convertBytesToInt(receivedBytes, iOffset);
				Logger.d(TAG, "serial number : " + iSerialNumber);
				iOffset += 4;

				int iNumList =  CPNSUtil.convertBytesToInt(receivedBytes, iOffset);
				Logger.d(TAG, "list count : " + iNumList);
				iOffset += 4;

				// Both peer groups are cleared and rebuilt from this list. The server-peer count
				// taken beforehand decides whether to notify even when nothing new was added.
				if(iNumList > 0) 
				{
					boolean removeOldItems = false;
					int serverPeerCount = PeerListManager.getTotalServerPeer();
					PeerListManager.removeAll((byte) 1);
					PeerListManager.removeAll((byte) 2);
					int i;
					// Each entry holds two type shorts; length-prefixed name, model, MAC, public
					// IP and private IP; a 4-byte port; a share-type byte; and a length-prefixed
					// session key. Any failed bounds check breaks out and leaves i below iNumList.
					for(i = 0 ; i < iNumList ; i++ ) {
						// At least 4 bytes must remain for the two type shorts.
						if(iOffset > iTotalReceivedBytes - 4) {
							break;
						}
						int iType1 = CPNSUtil.convertBytesToShort(receivedBytes, iOffset);
						iOffset += 2;

						int iType2 = CPNSUtil.convertBytesToShort(receivedBytes, iOffset);
						iOffset += 2;

						int iLen1 = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
						if(iLen1 < 0) {
							break;
						}
						iOffset += 2;

						String sDeviceName = "";
						if (iLen1 != 0) {
							sDeviceName = CPNSUtil.convertByteArrayToString(receivedBytes, iOffset, iLen1);
							sDeviceName = sDeviceName.replace("\0", ""); // String has 'null' char!
						}
						iOffset += iLen1;

						int iLen2 = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
						if(iLen2 < 0) {
							break;
						}
						iOffset += 2;

						String sDeviceModel = CPNSUtil.convertByteArrayToString(receivedBytes, iOffset, iLen2);
						iOffset += iLen2;

						int iLen3 = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
						if(iLen3 < 0) {
							break;
						}
						iOffset += 2;

						// Copies at most 50 bytes into a zero-filled array, so a shorter MAC field
						// is padded with zeros before formatting.
						byte[] macAddress = new byte[50];
						System.arraycopy(receivedBytes, iOffset, macAddress, 0, Math.min(iLen3, macAddress.length));
						String sMacAddress = CPNSUtil.convertMACAddressFromBytesToHexString(macAddress);
						iOffset += iLen3;

						int iLen4 = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
						if(iLen4 < 0) {
							break;
						}
						iOffset += 2;

						String sPublicIP = CPNSUtil.convertByteArrayToString(receivedBytes, iOffset, iLen4);
						iOffset += iLen4;

						int iLen5 = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
						if(iLen5 < 0) {
							break;
						}
						iOffset += 2;

						String sPrivateIP = CPNSUtil.convertByteArrayToString(receivedBytes, iOffset, iLen5);
						iOffset += iLen5;

						// 5 bytes are needed for the port int and the share-type byte.
						if(iOffset > iTotalReceivedBytes - 5) {
							break;
						}

						int iPort = CPNSUtil.convertBytesToInt(receivedBytes, iOffset);
						iOffset += 4;

						byte iShareType=receivedBytes[iOffset];
						iOffset += 1;

						int iLen6 = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
						if(iLen6 < 0) {
							break;
						}
						iOffset += 2;

						String sSessionKey = CPNSUtil.convertByteArrayToString(receivedBytes, iOffset, iLen6);
						iOffset += iLen6;

						// Only DPF models (type 2), and PC models whose public and private IPs
						// match (type 1), get a connection type. Other entries, and entries with
						// an empty name, are skipped without stopping the loop.
						byte connectionType = -1;

						if("DPF".equals(sDeviceModel))
							connectionType = 2;

						if("PC".equals(sDeviceModel)) {
							if(sPublicIP.equals(sPrivateIP))
								connectionType = 1;
						}

						Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber()+ ":: " + iLen1+","+iLen2+","+iLen3+","+iLen4+","+iLen5+","+iLen6+" <<|>> " +
								sPublicIP + " , " + sPrivateIP + " , " + sMacAddress + " , " + sSessionKey +"," +sDeviceName + ","+sDeviceModel);

						if(connectionType == -1 || sDeviceName.length() < 1) {
							continue;
						}

						// this.sSessionKey is our own key from start, while the local sSessionKey
						// is the peer's key from this entry.
						PeerListManager.PeerInfo pi = new PeerListManager.PeerInfo((short)iType1, (short)iType2, sDeviceName, sDeviceModel, sMacAddress, iShareType, "010-66-77-88-99", sPublicIP, iPort, null, null, this.sSessionKey, sSessionKey, true, connectionType);
						if (PeerListManager.addNewPeerIfNotExist(pi))
							removeOldItems = true;
					}

					if (iNumList > i)
					{
						Logger.e("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber()+ ":: Device list packet broken!! : " +  i + "/" + iNumList);
					}

					// Notifies when addNewPeerIfNotExist returned true for any entry or when
					// server peers existed before the clear. With neither, the UI is not
					// refreshed.
					if (removeOldItems == true || (serverPeerCount > 0 && removeOldItems == false))
						mDeviceListListener.onDeviceSearched();
				}
				else
				{
					Logger.d(TAG, "There is no Device");
					// An empty list clears the peers only when some exist, so the UI is notified
					// only on a change.
					if(PeerListManager.getPeerCount() > 0) {
						PeerListManager.removeAll((byte) 1);
						PeerListManager.removeAll((byte) 2);
						mDeviceListListener.onDeviceSearched();
					}
				}
			}
			else {
				// Posts to the handler's thread to set the state, stop the keep-alive and hand
				// control back to login.
				mPMHandler.post(new Runnable() {
					@Override
					public void run() {
						// The worker still posts COMPLETE_EVENT afterwards because result is true.
						// Queued behind this Runnable, it reaches INIT_STATE, which has no case
						// for it.
						PMState = INIT_STATE;
						mPMHandler.removeMessages(AVAILABLE_NOTICE_EVENT);
						LoginManager.reLogin();
					}
				});
			}
			break;

		case 266:
			// After the header come 4 skipped bytes, a length-prefixed relay IP, a 4-byte port and
			// a result code. Then follow one skipped length-prefixed field and two length-prefixed
			// session keys.
			iOffset = offset + 16;

			iOffset += 4;

			int iServerIPLength = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
			// Requiring 7 bytes beyond the IP length covers its 2-byte prefix, the 4-byte port and
			// the result byte. Each failure posts ERROR_EVENT but still returns NONE_EVENT, so the
			// worker also posts COMPLETE_EVENT, which INIT_STATE ignores.
			if(iServerIPLength < 0 || iServerIPLength > iTotalReceivedBytes - iOffset - 7) {
				sendEvent(ERROR_EVENT);
				break;
			}
			iOffset += 2;

			// This local sServerIP is the relay server's address and hides the PM server field
			// inside this case.
			String sServerIP = CPNSUtil.convertByteArrayToString(receivedBytes, iOffset, iServerIPLength);
			iOffset          += iServerIPLength;

			int iPort = CPNSUtil.convertBytesToInt(receivedBytes, iOffset);
			iOffset   += 4;

			byte byteResultCode = receivedBytes[iOffset];
			iOffset             += 1;

			Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber()+ ":: CPNS_ISERVER_RELAYSERVER_INFO (1): " + sServerIP + " , " + iPort +","+byteResultCode);

			if(byteResultCode != 0) {
				sendEvent(ERROR_EVENT);
				break;
			}

			// skip a length-prefixed field before the session keys
			int iSkipLen = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
			if(iSkipLen < 0) {
				sendEvent(ERROR_EVENT);
				break;
			}
			iOffset      += 2;
			iOffset      += iSkipLen;

			int iSession1Len = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
			if(iSession1Len < 0) {
				sendEvent(ERROR_EVENT);
				break;
			}
			iOffset          += 2;

			String sPeerSP = CPNSUtil.convertByteArrayToString(receivedBytes, iOffset, iSession1Len);
			iOffset        += iSession1Len;

			int iSession2Len = readFieldLength(receivedBytes, iOffset, iTotalReceivedBytes);
			if(iSession2Len < 0) {
				sendEvent(ERROR_EVENT);
				break;
			}
			iOffset          += 2;

			String sRelaySP    = CPNSUtil.convertByteArrayToString(receivedBytes, iOffset, iSession2Len);
			iOffset            += iSession2Len;

			// While a startRelayServer request is pending, the relay session key is stored;
			// otherwise the peer key is stored. startCallback clears that flag, so a later reply
			// with no new request stores the peer key.
			if(mRelayInfo.isWaitting()) {
				mRelayInfo.setServer(sServerIP, iPort, sRelaySP);
			}
			else {
				mRelayInfo.setServer(sServerIP, iPort, sPeerSP);
			}

			Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber()+ ":: CPNS_ISERVER_RELAYSERVER_INFO (2): " + sPeerSP + " , " + sRelaySP);

			// The callback runs here on the worker thread, before the worker posts COMPLETE_EVENT.
			mRelayInfo.startCallback();
			break;

		default:
			Logger.d(TAG, "Unknown Packet : " + packetType + ", packet size : " + iThisPacketSize);
			break;
		}

		return event;
	}  

	/**
	 * Returns the 2-byte length at offset if the prefix and that many following bytes fit within
	 * total (clamped to the array size), otherwise -1. Example: with total 30 and offset 26 the
	 * prefix fits (26 ≤ 28), but a length of 3 exceeds the 2 bytes left and yields -1, while 2 is
	 * accepted.
	 */
	private static int readFieldLength(byte[] bytes, int offset, int total) {
		total = Math.min(total, bytes.length);
		if (offset < 0 || offset > total - 2)
			return -1;
		int len = CPNSUtil.convertBytesToShort(bytes, offset);
		if (len < 0 || len > total - offset - 2)
			return -1;
		return len;
	}

	/**
	 * Strings are UTF-16LE, and the name, model, user ID and session key get a 2-byte terminator
	 * while the IP does not. Each variable field is preceded by its 2-byte length. Returns null if
	 * UTF-16LE is unsupported.
	 */
	private ByteBuffer send_CPNS_ISERVER_SERVICE_REQ(byte reqCode) {
		byte[] bbMacAddress;
		byte[] bbDevName;
		byte[] bbDevModel;
		byte[] bbUserID;
		byte[] bbSessionKey;
		byte[] bbIpAddress; 

		String sOurMACAddress = CPNSServerThread.sOurMACAddress;
		// The ':' and '.' separators are removed so the MAC string is plain hex before conversion.
		bbMacAddress= CPNSUtil.hexToByteArray(CPNSServerThread.sOurMACAddress.replace(":","").replace(".", ""));
		try {
			bbDevName   = (CPNSServerThread.sAndroidClientName.concat("\0").getBytes("UTF-16LE"));
			bbDevModel  = (CPNSServerThread.sAndroidClientModel.concat("\0").getBytes("UTF-16LE"));
			bbUserID    = (ServerLogin.sUserID.concat("\0").getBytes("UTF-16LE"));
			bbSessionKey= (sSessionKey.concat("\0").getBytes("UTF-16LE"));
			bbIpAddress = (CPNSServerThread.sOurIPAddress.getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			Logger.d(TAG, e.getMessage());
			return null;
		}

		int iLenDevName  = bbDevName.length;
		int iLenDevModel = bbDevModel.length;
		int iLen1        = bbUserID.length;
		int iLen2        = bbSessionKey.length;
		int iLenMac      = bbMacAddress.length;
		int iLenIP       = bbIpAddress.length;

		// 38 assumes a 16-byte header plus 22 fixed bytes: eight shorts for types and lengths, the
		// 4-byte port and two single bytes.
		ByteBuffer buffer = ByteBuffer.allocate(iLenDevName+38 + iLenDevModel + iLenMac + iLenIP + iLen1 + iLen2);
		buffer.put(CPNSUtil.createStandardCPNSHeader(257));
		buffer.putShort((short)mDevType1);
		Logger.d(TAG, "mDevType1 : " + mDevType1);
		buffer.putShort((short)mDevType2);
		Logger.d(TAG, "mDevType2 : " + mDevType2);
		buffer.putShort((short)iLenDevName);
		Logger.d(TAG, "iLenDevName : " + iLenDevName);
		buffer.put(bbDevName);
		Logger.d(TAG, "bbDevName : " + HexToString(bbDevName));
		Logger.d(TAG, "bbDevName : " + iLenDevName);

		buffer.putShort((short)iLenDevModel);
		Logger.d(TAG, "iLenDevModel : " + iLenDevModel);
		buffer.put(bbDevModel);
		Logger.d(TAG, "bbDevModel : " + HexToString(bbDevModel));

		buffer.putShort((short)iLenMac);
		Logger.d(TAG, "iLenMac : " + iLenMac);
		buffer.put(bbMacAddress);
		Logger.d(TAG, "bbMacAddress : " + HexToString(bbMacAddress));

		buffer.putShort((short)iLenIP);
		Logger.d(TAG, "iLenIP : " + iLenIP);
		buffer.put(bbIpAddress);
		Logger.d(TAG, "bbIpAddress : " + HexToString(bbIpAddress));

		int iPort = 8989;
		buffer.putInt(iPort);
		Logger.d(TAG, "iPort : " + iPort);

		buffer.put(mShareType);
		Logger.d(TAG, "mShareType : " + mShareType);

		buffer.put(reqCode);
		Logger.d(TAG, "reqCode : " + reqCode);

		buffer.putShort((short)iLen1);
		Logger.d(TAG, "iLen1 : " + iLen1);
		buffer.put(bbUserID);
		Logger.d(TAG, "bbUserID : " + HexToString(bbUserID));

		buffer.putShort((short)iLen2);
		Logger.d(TAG, "iLen2 : " + iLen2);
		buffer.put(bbSessionKey);
		Logger.d(TAG, "bbSessionKey : " + HexToString(bbSessionKey));

		// The total length is written at header offset 6 after all fields, which is where the
		// reply parser reads a packet's size.
		buffer.putInt(6, buffer.position());
		Logger.d(TAG, "sOurIPAddress : " + CPNSServerThread.sOurIPAddress);
		return buffer;
	}

	/**
	 * The MAC, user ID and session key are each length-prefixed, and these strings carry no
	 * terminator. 22 is the 16-byte header plus three 2-byte lengths.
	 */
	private ByteBuffer send_CPNS_ISERVER_DEVICE_AVAILABLE_NOTICE() {
		byte[] bbMacAddress;
		byte[] bbUserID;
		byte[] bbSessionKey;

		String sOurMACAddress = CPNSServerThread.sOurMACAddress;

		bbMacAddress = CPNSUtil.hexToByteArray(CPNSServerThread.sOurMACAddress.replace(":","").replace(".", ""));
		try {
			bbUserID= (ServerLogin.sUserID.getBytes("UTF-16LE"));
			bbSessionKey= (sSessionKey.getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			Logger.d(TAG, e.getMessage());
			return null;
		}

		int iLen1= bbUserID.length;
		int iLen2= bbSessionKey.length;
		int iLenMac = bbMacAddress.length;

		ByteBuffer buffer = ByteBuffer.allocate(22 + iLenMac + iLen1 + iLen2);
		buffer.put(CPNSUtil.createStandardCPNSHeader(259));

		buffer.putShort((short)iLenMac);
		buffer.put(bbMacAddress);

		buffer.putShort((short)iLen1);
		buffer.put(bbUserID);

		buffer.putShort((short)iLen2);
		buffer.put(bbSessionKey);

		buffer.putInt(6, buffer.position());
		return buffer;
	}

	/**
	 * Sends a zero int, then the length-prefixed user ID, our session key and the target's key. 26
	 * is the header plus that int and three lengths.
	 */
	private ByteBuffer send_CPNS_ISERVER_RELAYSERVER_INFO_REQ(String targetSessionKey) {
		byte[] bbUserID;
		byte[] bbSessionKey;
		byte[] bbSessionKey2;

		try {
			bbUserID= (ServerLogin.sUserID.getBytes("UTF-16LE"));
			bbSessionKey= (sSessionKey.getBytes("UTF-16LE"));
			bbSessionKey2= (targetSessionKey.getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			Logger.d(TAG, e.getMessage());
			return null;
		}

		int iLen1= bbUserID.length;
		int iLen2= bbSessionKey.length;
		int iLen3= bbSessionKey2.length;

		ByteBuffer buffer = ByteBuffer.allocate(26 + iLen1 + iLen2 + iLen3);
		buffer.put(CPNSUtil.createStandardCPNSHeader(265));

		buffer.putInt(0);

		buffer.putShort((short)iLen1);
		buffer.put(bbUserID);

		buffer.putShort((short)iLen2);
		buffer.put(bbSessionKey);

		buffer.putShort((short)iLen3);
		buffer.put(bbSessionKey2);

		buffer.putInt(6, buffer.position());
		Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber()+ ":: send_CPNS_ISERVER_RELAYSERVER_INFO_REQ : " + sSessionKey + " , " + targetSessionKey);
		return buffer;
	}

	// PM Server information
	private String sServerIP;
	private int iServerPort;
	/**
	 * Overwritten by each successful available acknowledgement.
	 */
	private int iSerialNumber;
	/**
	 * Our own session key from start, sent in every request.
	 */
	private String sSessionKey;

	/**
	 * Shared between startRelayServer on the caller's thread and handleThisCPNSPacket on a worker.
	 * isWaittingConnect is true from setStartCallback until startCallback runs, and it decides
	 * which session key a relay reply stores.
	 */
	class RelayServerInfo {

		private String mIP;
		private int mPort;
		private String mTargetSessionKey;
		private boolean isWaittingConnect = false;
		private Runnable startCallback;

		public RelayServerInfo() {
		}

		public void setSessionKey(String sessionKey) {
			mTargetSessionKey = sessionKey;
		}

		public void setServer(String ip, int port, String sessionKey) {
			mIP    = ip;
			mPort  = port;
			mTargetSessionKey = sessionKey;
		}

		public void setStartCallback(Runnable callback) {
			isWaittingConnect = true;
			startCallback = callback;
		}

		/**
		 * The flag is cleared before the callback runs, so the callback already sees isWaitting()
		 * false. The callback reference is kept, so a later call runs it again.
		 */
		public void startCallback() {
			isWaittingConnect = false;
			if (startCallback != null)
				startCallback.run();
		}

		public boolean isWaitting() {
			return isWaittingConnect;
		}

		public String getIP() {
			return mIP;
		}

		public int getPort() {
			return mPort;
		}

		public String getSessionKey() {
			return mTargetSessionKey;
		}

	}

	/**
	 * Return what the last relay-info reply stored; the key is the one from startRelayServer until
	 * a reply arrives.
	 */
	public String getRelayServerIP() { return mRelayInfo.getIP(); }
	public int getRelayServerPort()  { return mRelayInfo.getPort(); }
	public String getRelayTargetSessionKey() { return mRelayInfo.getSessionKey(); }

	/**
	 * Formats each byte as two lowercase hex digits, padding single digits with 0, so {0x0A, 0xFF}
	 * gives "0aff"; returns null for null input.
	 */
	public static String HexToString(byte[] buf) {
		if (buf != null)
		{
			StringBuffer result = new StringBuffer(2*buf.length);
			for (int i = 0; i < buf.length; i++) {
				String tmp = Integer.toHexString(buf[i] & 0xff);
				if(tmp.length() == 1)
					tmp = "0" + tmp;
				result.append(tmp);
			}
			return result.toString();
		}
		else
		{
			return null;
		}
	}	
}
