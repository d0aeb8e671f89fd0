package com.skt.simplesync.main;

import android.os.Handler;
import android.os.Message;

import com.skt.simplesync.ServerThread.CPNSClientThread;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.loginscreen.ServerLogin;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DeviceInfo;
import com.skt.simplesync.util.ErrorChecker;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ClientTCPManager implements Runnable {
	private static final String TAG = "ClientTCPManager";
	public static final long FILE_TRANSFER_ID = 1;

	/**
	 * Values 0 to 5 for iCurrentStatus. The field is static, so every instance shares a single
	 * status and only one tracked operation can be open at any moment.
	 */
	public static final int STATUS_IDLE = 0;
	public static final int STATUS_DOWNLOADING = STATUS_IDLE + 1;
	public static final int STATUS_UPLOADING = STATUS_IDLE + 2;
	public static final int STATUS_DELETING = STATUS_IDLE + 3;
	public static final int STATUS_WAITING_FILELIST = STATUS_IDLE + 4;
	public static final int STATUS_WAITING_THUMBNAIL = STATUS_IDLE + 5;
	/**
	 * Static guard so that only one reader loop runs across all instances: run() sets it on entry,
	 * clears it on exit, and returns at once if it is already set.
	 */
	public static boolean bClientTCPManagerThreadIsRunning = false;
	
	public static int iCurrentStatus = STATUS_IDLE;
	
	public static String sCurrentStreamingURL = "";
	
	/**
	 * Set when a play request with mode 1 is written and when a play status (type 11) arrives
	 * while a Handler is registered. A play request with a null path falls back to it, and play
	 * responses report it as the file concerned.
	 */
	public static String sCurrentRemotePlayingFullFilePath;

	/**
	 * One reusable buffer for incoming packets. Each packet is assembled from index 0, so a packet
	 * larger than the buffer cannot be held whole and is discarded by run().
	 */
	private byte[] receivedBytes;
	/**
	 * Bytes of the current packet held so far, counted from buffer index 0. This includes bytes
	 * carried over from an earlier partial read.
	 */
	private int iTotalReceivedBytes;
	/**
	 * Checked once per pass of run(). killSocket sets it, and getThreadStatus reports it.
	 */
	public boolean bStopThread = false;
	private Socket soc;
	public String sServerIP;
	private DataInputStream dis;

	/**
	 * Running sum of item counts from list chunks (type 19), checked against the total announced
	 * by the list response (type 18). Both counters go back to 0 once the sum reaches the total.
	 */
	private int iTotalReceivedFileListItem;
	private int iTotalFileListToWait = 0;

	/**
	 * The Current pairs are what the completion callbacks report. The Requested local paths are
	 * what this side asked for, and when present they replace the path echoed in the write-file
	 * response.
	 */
	private String sCurrentDownloadingFullPathLocal;
	private String sCurrentDownloadingFullPathRemote;
	private String sCurrentUploadingFullPathLocal;
	private String sCurrentUploadingFullPathRemote;
	private String sRequestedDownloadFullPathLocal;
	private String sRequestedUploadFullPathLocal;

	/**
	 * Serial number of the last write-file packet handled or sent, and the packet count for the
	 * transfer. Both are static and shared by uploads and downloads.
	 */
	private static int iCurrent_CPNS_FILE_WRITEFILE;
	private static int iTotal_CPNS_FILE_WRITEFILE;

	private MainActivity main;
	/**
	 * Static so that the static play-control senders can write to the most recent connection.
	 * connectTo replaces it and killSocket sets it to null, so those senders need a live
	 * connection first.
	 */
	private static DataOutputStream dos;
	/**
	 * bStopUpload ends sendFile's chunk loop when it is set. mUploadStopCount is 5 while an upload
	 * streams and 0 otherwise, and requestThumbnail refuses while it is above 0.
	 */
	public boolean bStopUpload = true;
	public int mUploadStopCount = 0;
	/**
	 * Session key passed to the most recent connectTo. Every outgoing request carries it as the
	 * third credential, after the user ID and session key 1.
	 */
	private static String sTargetSessionKey;
	
	/**
	 * Clock readings used to time a transfer for the finish log. lCurrentTime also serves as the
	 * watchdog's clock reading.
	 */
	private long lCurrentTime;
	private long lStartTime;
	private long lFinishTime;
	/**
	 * Open only between an accepted download response (24 or 26) and either the last data packet
	 * or a cancel. Data packets that arrive while it is null are not saved.
	 */
	private FileOutputStream fos;
	
	/**
	 * Receives playback and relay-connect results. When it is null, play responses go to
	 * MainActivity instead. It is set by setPlayerEventHandler and by each successful play, query
	 * or relay send, and the relay reply clears it.
	 */
	private static Handler mHandler = null;
	private File fLocalFile;
	
	/**
	 * Only stores the activity that receives every callback. Nothing is connected until connectTo
	 * succeeds.
	 */
	public ClientTCPManager(MainActivity m) {
		main = m;
		Logger.d(TAG, "ClientTCPManager() initialized ******");
	}

	/**
	 * Returns true once a socket is connected and its streams are open, and false on any failure.
	 * The session key is stored first, so later requests carry it even if the connect fails. If an
	 * old socket object still reports connected, it waits 1.5 s up to four times (6 s in all) and
	 * then gives up. A PC server also gets a type-1 registration packet right after the connect.
	 */
	public boolean connectTo(String sIP, int iPort, String sSessionKey) {
	    sTargetSessionKey = sSessionKey;
	    
	    // Index 2 of the stack trace is the frame that called connectTo, because index 0 is
	    // getStackTrace and index 1 is connectTo itself. The log therefore shows the caller's file
	    // and line.
	    Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + ":: " + sIP + ", " + iPort);
	    
		try {
			// A non-null socket means an earlier connection object was kept. killSocket usually
			// sets it to null, which sends later connects down the else branch.
			if(soc != null){
				int iCounter = 0;
			    while(soc.isConnected() == true){
			        Thread.sleep(1500); //wait a bit

			        // The counter reaches 4 on the fourth pass, after four sleeps, and then the
			        // reconnect is refused.
			        if(++iCounter > 3)
			        {
			            return false; //this call failed ... sorry
			        }
			    }
			    // reconnect always goes to port 8989
			    soc = new Socket();
				InetSocketAddress isa = new InetSocketAddress(sIP, 8989);
				// A read timeout of 0 makes reads block with no limit, so the
				// SocketTimeoutException branch in run() does not fire with this setting. Only the
				// connect is limited, to 5000 ms.
				soc.setSoTimeout(0);
				soc.connect(isa, 5000);
			}else{
			    soc = new Socket();
				InetSocketAddress isa = new InetSocketAddress(sIP, iPort);
				soc.setSoTimeout(0);
				soc.connect(isa, 5000);
			}
			
			// connect throws when it fails, so this check is a second guard before the streams are
			// taken.
			if (!soc.isConnected()) {
				Logger.d(TAG, "FAILED TO connect to " + sIP + " ************");
				return false;
			} else {
				Logger.d(TAG, "succed to connect to " + sIP + ":" + "8989");
				sServerIP = sIP;
				// Both streams belong to this socket. dos is static, so any other instance's
				// senders now write here as well.
				dis = new DataInputStream(soc.getInputStream());
				dos = new DataOutputStream(soc.getOutputStream());
				
				try {
					int iSocketReceiveBufferSize = soc.getReceiveBufferSize();
					Logger.d(TAG, "******socket receive buffer size = " + iSocketReceiveBufferSize);
					// The requested sizes of 150000 bytes match the upload chunk size used by
					// sendFile. The OS may grant a different size, which is why the value is read
					// back and logged.
					soc.setReceiveBufferSize(150000);
					iSocketReceiveBufferSize = soc.getReceiveBufferSize();
					Logger.d(TAG, "******socket receive buffer size = " + iSocketReceiveBufferSize);
					
					int iSocketSendBufferSize = soc.getSendBufferSize();
					Logger.d(TAG, "******socket send buffer size = " + iSocketSendBufferSize);
					soc.setSendBufferSize(150000);
					iSocketSendBufferSize = soc.getSendBufferSize();
					Logger.d(TAG, "******socket send buffer size = " + iSocketSendBufferSize);					
				} catch (SocketException e) {
					e.printStackTrace();
					return false;
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			Logger.d(TAG, "FAILED TO UnknownHostException new socket " + sIP
					+ " ************");
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d(TAG, "FAILED TO IOException new socket " + sIP
					+ " ************");
			return false;
		}  catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "FAILED TO create new socket " + sIP
					+ " ************");
			return false;
		}
		
		// The registration packet goes out only when the server model string contains "PC". Its
		// send result is not checked.
		if(MainActivity.sServerModel.contains("PC"))
        {
		    TCP_CPNS_FIND();
        }
		
		return true;
	}

	/**
	 * One static listener for transfer start, completion and failure. killSocket reports a failure
	 * to it and then clears it, so it must be set again after a disconnect.
	 */
	private static IFileTransferObserver fileTransferObserver;
	
	public interface IFileTransferObserver{
		void onFileTransferStart();
		void onFileTransferComplete();
		void onFileTransferFail();		
	}
	
	/**
	 * Replaces any earlier observer. Passing null stops the notifications.
	 */
	public static void setFileTransferObserver(IFileTransferObserver observer){
		Logger.d("observer", "setFileTransferObserver!!");
		fileTransferObserver = observer;
	}
	
	/**
	 * Reader loop. It asks for the 16 header bytes, then for exactly the rest of the packet, then
	 * dispatches. Example: a 40-byte packet that arrives 10, 16 and 14 bytes at a time. The 10 are
	 * kept, the next read brings the total to 26, the header's size of 40 then asks for 14 more,
	 * and at 40 the packet is handled. The loop ends on a stop request, an interrupt, a read error
	 * or end of stream, and cleanup always follows.
	 */
	@Override
	public void run() {
		// Returns without doing anything unless connectTo produced a connected socket.
		if (soc == null || !soc.isConnected()){
			return;
		}
			
		if (receivedBytes == null)
			receivedBytes = new byte[150512]; //data chunk + 512 bytes extra for header
		
		Logger.d(TAG, "Thread run() started *******************");
		// The check comes after the buffer allocation, so a refused second start still gets its
		// own buffer.
		if (bClientTCPManagerThreadIsRunning) {
			Logger.d(TAG,"*** can NOT run ClientTCPManager thread again because already running ****");
			return;
		}
		bClientTCPManagerThreadIsRunning = true;
		// iReceiveOffset is where the next read lands, which is also how many bytes are already
		// held. iWaitingToReceive is how many more bytes to ask for, starting with the 16 header
		// bytes.
		int iReceiveOffset = 0;
		int iWaitingToReceive = 16;
		bStopThread = false;

		while (!bStopThread) {
            if (Thread.interrupted()) {
                Logger.d(TAG,"Thread is interuppted, so exit while() loop .. now !!!!");
                break;
            }
            
			// Before each read, negative or zero values are reset to 0 and to a fresh 16-byte
			// header request.
			if (iReceiveOffset < 0)
				iReceiveOffset = 0;
			if (iWaitingToReceive <= 0)
				iWaitingToReceive = 16;
			
			try {
			    // killSocket sets dis to null, so a stop during a pass ends the loop here.
			    if(dis == null){
			        break;
			    }
			    
				// read may return fewer bytes than asked for, and returns -1 at end of stream.
				// Adding back the carried-over offset keeps the count measured from buffer index
				// 0.
				iTotalReceivedBytes = dis.read(receivedBytes, iReceiveOffset, iWaitingToReceive);
				if (iReceiveOffset > 0) {
					iTotalReceivedBytes += iReceiveOffset;
					iReceiveOffset = 0;
				}
			} catch (SocketTimeoutException e) {
				Logger.d(TAG, "socket read input timeout .. wait again");
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				Logger.e(TAG, "read from socket failed .. socket is maybe closed..");
				break;
			}
			
			// A negative count means the stream ended with nothing held, and the loop ends.
			if (iTotalReceivedBytes < 0) {
				Logger.e(TAG, "received packet length : "+ iTotalReceivedBytes + " ... exiting NOW !!!");
				break;
			}
			
			// Fewer than 16 bytes cannot hold a header, so they are kept and another read follows.
			// That next read still asks for up to 16 bytes, so it may also bring in body bytes,
			// and the size check below allows for that.
			if (iTotalReceivedBytes < 16) {
				Logger.d(TAG, "received packet " + iTotalReceivedBytes + " bytes .. too small, "	+ "so we wait for next read again ***************");
				iReceiveOffset = iTotalReceivedBytes;
				continue;
			}

			// The type decoder sees the whole held range. Type 0 means the packet is not
			// recognised: its bytes are dumped to the log and dropped, and reading restarts at
			// buffer index 0.
			short CPNSPacketType = CPNSUtil.whatIsThisCPNSPacket(receivedBytes, 0, iTotalReceivedBytes); //0 based offset			
			if (CPNSPacketType == 0) {
				Logger.e(TAG, "**received UNKNOWN PACKET TYPE = "
						+ CPNSPacketType + " (" + iTotalReceivedBytes
						+ " bytes) ... offset = " +  iReceiveOffset + "**");

				CPNSUtil.displayByteArray(TAG, receivedBytes, 16);
				iReceiveOffset = 0;
				continue;
			}
			
			// check overall packet size, if not the same, then wait for more
			int iThisPacketSize = CPNSUtil.convertBytesToInt(receivedBytes, 6);
			// Incomplete packet: keep what is held and ask only for the missing bytes, so a read
			// never runs into the next packet. Example: size 40 with 26 held asks for 14 at offset
			// 26.
			if (iTotalReceivedBytes < iThisPacketSize) {
				iReceiveOffset = iTotalReceivedBytes;
				iWaitingToReceive = iThisPacketSize - iTotalReceivedBytes;

				// A declared size above 150512 cannot fit in the buffer. The held bytes are
				// dropped by resetting the offset while the missing count stays as computed.
				if (iThisPacketSize > receivedBytes.length) {
					Logger.e(TAG, "FATAL ERROR : packet size (" + iThisPacketSize + ") > allocated buffer (" + receivedBytes.length + ") !!!!");
					CPNSUtil.displayByteArray(TAG, receivedBytes, 16);
					iReceiveOffset = 0;
				}
				continue;
            } else if (iTotalReceivedBytes > iThisPacketSize) {
                Logger.e(TAG, "LOGIC ERROR : ... " + CPNSUtil.getCPNSPacketName(CPNSPacketType)	+ " packet size = " + iThisPacketSize + ", BUT total received = " + iTotalReceivedBytes);
                continue;
            }

			// The whole packet starts at buffer index 0, so the handler gets offset 0.
			iReceiveOffset = 0;

			// The handler returns the offset plus the size it consumed. A shortfall is only
			// logged, and the remaining bytes are not parsed.
			int iTotalProcessed = handleThisCPNSPacket(CPNSPacketType,	receivedBytes, iReceiveOffset, iTotalReceivedBytes);
			if (iTotalProcessed < iTotalReceivedBytes) {
				int iLeftOver = iTotalReceivedBytes - iTotalProcessed;
				Logger.e(TAG, "*** ERROR : after handling packet : "
						+ CPNSUtil.getCPNSPacketName(CPNSPacketType)
						+ ", there is left over : " + iLeftOver);
			}

			iWaitingToReceive = 16;
		}
		
		// Cleanup after the loop: the socket is closed, MainActivity is told the client is
		// disconnected, the guard is released, and the status returns to idle so new requests are
		// accepted.
		Logger.d(TAG, "### bStopThread : " + bStopThread);
		killSocket();
		main.onClientSocketConnected(false);
		bClientTCPManagerThreadIsRunning = false;
		
		// A transfer mark of 1 is set by the download and upload requests after a successful send.
		// It is put back to 0 here, and any other value is left as it is.
		if (CPNSClientThread.iFileTransferStatus == 1L)
			CPNSClientThread.iFileTransferStatus = 0L; 
		iCurrentStatus = STATUS_IDLE;
		
		Logger.d(TAG, "run() exited $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$.");
	}

	/**
	 * Parses one complete packet held at offset and acts on it by type. Body fields start 16 bytes
	 * in, and most types skip a 4-byte reserved field first. Strings are a 2-byte byte length
	 * followed by that many UTF-16LE bytes. Returns offset plus the header's size, or plus 0 when
	 * a data packet fails its bounds check. It is synchronized on this instance, like sendPacket,
	 * so sends from other threads wait while a packet is handled, including a whole upload run
	 * from here.
	 */
	private synchronized int handleThisCPNSPacket(int packetType, byte[] receivedBytes, int offset, int iTotalReceivedBytes) {
	    int iThisPacketSize = CPNSUtil.convertBytesToInt(receivedBytes, offset + 6);
		int iHandleOffset = offset + 16;
		
		Logger.d(TAG, "++++ handleThisCPNSPacket()");
		Logger.d(TAG, "++++ packetType : "+packetType);
		Logger.d(TAG, "++++ offset : "+offset);
		Logger.d(TAG, "++++ iTotalReceivedBytes : "+iTotalReceivedBytes);
		switch (packetType) {
	        // IServer Packet Handling
	        case 9: { // CPNS_CONTROL_PLAY_RESP
	            // The MODE byte is passed on even when it is 0, which is only logged as an error.
	            iHandleOffset += 4; //[Field] Reserved
	            byte MODE = receivedBytes[iHandleOffset++]; //[Field] MODE (UCHAR)
	            
	            if (MODE == 0) {
	                Logger.e(TAG, "Received CPNS_CONTROL_PLAY_RESP, file : \"" + sCurrentRemotePlayingFullFilePath + "\" .. ERROR !!!");
	            } else {
	                Logger.d(TAG, "Received CPNS_CONTROL_PLAY_RESP, file : \"" + sCurrentRemotePlayingFullFilePath + "\" .. MODE : " + MODE);
	            }
	            
                // With no Handler the result goes to MainActivity. With one, MODE becomes msg.what
                // and MainActivity is not told.
                if(mHandler == null){
                    this.main.onControlPlayRespond(sCurrentRemotePlayingFullFilePath,	MODE);
                }else{
                    Message msg = new Message();
                    msg.what = MODE;
                    mHandler.sendMessage(msg);
                }
	            
	            break;
	        }
	        // Play status: a filename with no reserved field before it, total and current values
	        // as ints, then a volume byte and a player status byte.
	        case 11: { // CPNS_CONTROL_PLAY_STATUS
	            int iFilenameLength, VALUE_TOT, VALUE_CUR;
	            byte VALUE_VOL;
	            byte playerStatus;
	            String sFilename;
	            
	            try {
	                // Exception is caught, not only an encoding error, because a length that runs
	                // past the buffer makes the String constructor throw an index exception. Such
	                // a packet is skipped.
	                iFilenameLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	                iHandleOffset += 2;
	                sFilename = new String(receivedBytes, iHandleOffset, iFilenameLength, "UTF-16LE");

	                iHandleOffset += iFilenameLength;
	            } catch (Exception e) {
	                e.printStackTrace();
	                Logger.e(TAG,"Received CPNS_CONTROL_PLAY_STATUS .. but unable to parse filename");
	                break;
	            }
	            
	            VALUE_TOT = CPNSUtil.convertBytesToInt(receivedBytes, iHandleOffset);
	            iHandleOffset += 4;
	            VALUE_CUR = CPNSUtil.convertBytesToInt(receivedBytes, iHandleOffset);
                iHandleOffset += 4;
	            VALUE_VOL = receivedBytes[iHandleOffset++];
	            playerStatus = receivedBytes[iHandleOffset++];
	            
	            Logger.d(TAG, "Received CPNS_CONTROL_PLAY_STATUS" +      
	                        ", filename : \"" + sFilename + "\"" + 
	                        ", VALUE_TOT : " + VALUE_TOT +
	                        ", VALUE_CUR : " + VALUE_CUR +
	                        ", VALUE_VOL : " + VALUE_VOL +
	                        ", playerStatus : " + playerStatus +
	                        ", packet length :" + iThisPacketSize);
	            
                // Forwarded only when a Handler is registered, as message 10 carrying the
                // PlayerStatus. The remembered playing path is updated only on this path too.
                if(mHandler != null){
                    DPFPlayScreenActivity.PlayerStatus status = DPFPlayScreenActivity.getStatus(VALUE_TOT, VALUE_CUR, VALUE_VOL, playerStatus, sFilename);
                    Message msg = new Message();
                    msg.what = 10;
                    msg.obj = status;
                    sCurrentRemotePlayingFullFilePath = sFilename;
                    
                    mHandler.sendMessage(msg);
                }
                
	            break;
	        }
	        // After the reserved field comes an error byte and then three length-prefixed fields
	        // that are stepped over but not decoded. Error 2 maps to play mode -1, error 0 to 1
	        // and anything else to 0. The result always goes to MainActivity, whether or not a
	        // Handler is set.
	        case 13: {
	            iHandleOffset += 4;
	            
	            byte errorCode = receivedBytes[iHandleOffset++];
	            int iLength;
	            int iNextOffset;
	            byte playMode;
	            
	            iLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	            iNextOffset = iHandleOffset + 2 + iLength;
	            
	            iLength = CPNSUtil.convertBytesToShort(receivedBytes, iNextOffset);
	            iNextOffset = iNextOffset + 2 + iLength;
	            
	            iLength = CPNSUtil.convertBytesToShort(receivedBytes, iNextOffset);
	            iNextOffset = iNextOffset + 2 + iLength;

	            playMode = 0;
	            if(errorCode == 2){
	                playMode = -1;
	            }else if(errorCode == 0){
	                playMode = 1;
	            }

                this.main.onControlPlayRespond(sCurrentRemotePlayingFullFilePath,   playMode);
	            
	            break;
	        }
	        // FileHandler Packet Handling
	        case 18: { // CPNS_FILE_GETLIST_RESP
	            Logger.d(TAG, "++++ CPNS_FILE_GETLIST_RESP!!!");
	            iHandleOffset = offset + 16 + 4; //[Field] Reserved
	            
	            byte errorCode = receivedBytes[iHandleOffset++];
	            iTotalFileListToWait = CPNSUtil.convertBytesToInt(receivedBytes, iHandleOffset); //total file list count
	            iHandleOffset += 4;
	            
	            iTotalReceivedFileListItem = 0;
	            
	            int iBUF_LEN = CPNSUtil.convertBytesToInt(receivedBytes, iHandleOffset); 	//maximum buffer length
	            iHandleOffset += 4;
	            
	            // On an error, MainActivity gets an empty fill (count 0, null buffer) and the
	            // status goes to idle.
	            if (errorCode != 0) {
	                Logger.d(TAG, "Received CPNS_FILE_GETLIST_RESP" +      
	                                    ", error : " + errorCode +
	                                    ", total file : " + iTotalFileListToWait +
	                                    ", max buffer length : " + iBUF_LEN + " *****");
	                
	                this.main.onFillRemoteViewFromSocketThread(0, null, 0, 0, 0);
	                
	                iCurrentStatus = STATUS_IDLE;
	            }else {
	                int iStreamURLLength;
	                String sUserId;
	                String sSessionKey1;
	                String sSessionKey2;
	                
	                try {
	                    iStreamURLLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	                    iHandleOffset += 2;
	                    // The streaming URL is the only string kept. The user ID and keys that
	                    // follow are read only to advance through the fields.
	                    sCurrentStreamingURL = new String(receivedBytes, iHandleOffset, iStreamURLLength, "UTF-16LE");
	                    
	                    iHandleOffset += iStreamURLLength; 
	                    
	                    int iUserIDLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	                    iHandleOffset += 2;
	                    sUserId = new String(receivedBytes, iHandleOffset, iUserIDLength, "UTF-16LE");
	                    
	                    iHandleOffset += iUserIDLength;
	                    
	                    int iSessionKey1Length = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	                    iHandleOffset += 2;
	                    sSessionKey1 = new String(receivedBytes, iHandleOffset, iSessionKey1Length, "UTF-16LE");
	                    
	                    iHandleOffset += iSessionKey1Length;
	                    
	                    int iSessionKey2Length = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	                    iHandleOffset += 2;
	                    sSessionKey2 = new String(receivedBytes, iHandleOffset, iSessionKey2Length, "UTF-16LE");
	                    
	                    iHandleOffset += iSessionKey2Length; 
	                } catch (UnsupportedEncodingException e) {
	                    e.printStackTrace();
	                    break;
	                }

		            // The peer's strings may end in NUL characters (the requests here append one
		            // to paths they send), and every trailing NUL is removed.
		            while(sCurrentStreamingURL.endsWith("\0")){
		            	sCurrentStreamingURL = sCurrentStreamingURL.substring(0, sCurrentStreamingURL.length()-1);
		            }
	                
		            // An empty list ends at once: no chunk will come, so the status goes to idle
		            // and an empty fill is reported.
		            if(iTotalFileListToWait < 1){
			            iCurrentStatus = STATUS_IDLE;
		            	this.main.onFillRemoteViewFromSocketThread(0, null, 0, 0, 0);
		            }
		            		            
		            // collapse duplicate slashes after the scheme
		            if(sCurrentStreamingURL.startsWith("http://")){
		            	sCurrentStreamingURL = sCurrentStreamingURL.substring(sCurrentStreamingURL.indexOf("/")+2).replace("//", "/");
		            	sCurrentStreamingURL = "http://" + sCurrentStreamingURL;
		            }
		            
	                Logger.d(TAG, "Received CPNS_FILE_GETLIST_RESP" +      
                            ", error : " + errorCode +
                            ", total file : " + iTotalFileListToWait + 
                            ", max buffer length : " + iBUF_LEN + 
                            ", stream URL : " + sCurrentStreamingURL);
	            }
	            
	            break;
	        }
	        // List chunk: DAT_TYPE byte, SER_NUM, an item count, then the raw item bytes.
	        // MainActivity gets those bytes with their start offset and length, plus a last
	        // argument that says how this chunk relates to the whole list.
	        case 19: { // CPNS_FILE_SENDLIST_INFO
                Logger.d(TAG, "++++ CPNS_FILE_SENDLIST_INFO ++++!!!");
	           int iCurrentOffset = offset + 16 + 4;
	           byte DAT_TYPE = receivedBytes[iCurrentOffset++];
                Logger.d(TAG, "++++ DAT_TYPE : "+DAT_TYPE);
	           int SER_NUM = CPNSUtil.convertBytesToInt(receivedBytes,	iCurrentOffset);
                Logger.d(TAG, "++++ SER_NUM : "+SER_NUM);
	           iCurrentOffset += 4;
	            
	            int iCurrentReceivedFileList = CPNSUtil.convertBytesToInt(receivedBytes, iCurrentOffset);
	            Logger.d(TAG, "++++ iCurrentReceivedFileList : "+iCurrentReceivedFileList);
	            iCurrentOffset += 4;
                
	            iTotalReceivedFileListItem += iCurrentReceivedFileList;
	            // Receiving more items than announced counts as an error: MainActivity gets an
	            // empty fill and the status goes to idle.
	            if (iTotalReceivedFileListItem > iTotalFileListToWait) {
	                Logger.e(TAG, "received CPNS_FILE_SENDLIST_INFO" +      
	                                        " .. TOO MANY FILE LIST : "+	iTotalReceivedFileListItem	+ "/"	+ iTotalFileListToWait + ", SENDLIST_INFO body only buffer size "	+ (iTotalReceivedBytes - iCurrentOffset) );
	                iCurrentStatus = STATUS_IDLE;
	                this.main.onFillRemoteViewFromSocketThread(0, null,0, 0, 0);
	            }else{
                    Logger.d(TAG, "received CPNS_FILE_SENDLIST_INFO"      
	                                        + " : " + iTotalReceivedFileListItem + "/" + iTotalFileListToWait   
	                                        +", SENDLIST_INFO packet size : " + iThisPacketSize + ", dat_type : " + DAT_TYPE + ", SER_NUM : " + SER_NUM);

	                Logger.d(TAG, "*** iTotalReceivedFileListItem : " + iTotalReceivedFileListItem);
                    Logger.d(TAG, "*** iCurrentReceivedFileList : " + iCurrentReceivedFileList);
                    Logger.d(TAG, "*** iTotalFileListToWait : " + iTotalFileListToWait);

	                // Last argument: 0 means the first chunk holds the whole list, 1 a first chunk
	                // with more to come, 2 a later chunk with more to come, and 3 a later chunk
	                // that reaches the total. Example: a total of 30 sent as chunks of 10, 10 and
	                // 10 gives 1, 2, 3, while a single chunk of 30 gives 0. The status goes to
	                // idle only for 0 and 3.
	                if(iTotalReceivedFileListItem == iCurrentReceivedFileList)
	                {
	                    if(iTotalReceivedFileListItem >= iTotalFileListToWait) 
	                    {
	                        // Normal Case 1 (SERNUM이 없는 경우 - SERNUM 순번과 관련 없고 SERNUM == TOTAL 이며, 총개수와 받은 개수가 일치)
	                        iCurrentStatus = STATUS_IDLE;
	                        this.main.onFillRemoteViewFromSocketThread(iCurrentReceivedFileList, receivedBytes,
	                                iCurrentOffset, iTotalReceivedBytes	- iCurrentOffset, 0);
	                    }
	                    else 
	                    {
	                        // Catching Case 1 (SERNUM이 존재하는 경우 - 기 받은 파일 개수와 총개수가 일치하지만, 아직 안온 패킷이 존재)
	                        this.main.onFillRemoteViewFromSocketThread(iCurrentReceivedFileList, receivedBytes,
												iCurrentOffset, iTotalReceivedBytes	- iCurrentOffset, 1);
	                    }                   
	                } 
	                else 
	                {
	                    if(iTotalReceivedFileListItem < iTotalFileListToWait) 
	                    {
	                        // Normal Case 2 (SERNUM이 존재하는 경우 - 받은 파일 개수는 총개수 보다는 적지만 마지막 패킷이 아닌 경우, 파일리스트는 분산,수렴될 수 있음.)
	                        this.main.onFillRemoteViewFromSocketThread(iCurrentReceivedFileList, receivedBytes,
	                                iCurrentOffset,iTotalReceivedBytes - iCurrentOffset, 2);
	                    }
	                    else
	                    {
	                        // Catching Case 2
	                        iCurrentStatus = STATUS_IDLE;
	                        this.main.onFillRemoteViewFromSocketThread(iCurrentReceivedFileList, receivedBytes,
                                    iCurrentOffset, iTotalReceivedBytes - iCurrentOffset, 3);
	                    }  
	                }
	                
	                // Resetting to 0 once the list is complete means a stray chunk afterwards
	                // exceeds a total of 0 and takes the error path.
	                if(iTotalReceivedFileListItem >= iTotalFileListToWait){
                        iTotalReceivedFileListItem = 0;
                        iTotalFileListToWait = 0;
	                }
	            }                  
				break;
	        }
	        case 22: // CPNS_FILE_THUMBNAIL_INFO
            {
                // Thumbnail info: a type byte and a count, with the records starting 9 bytes into
                // the body. MainActivity gets the whole buffer and the count of held bytes, not a
                // record length.
                final byte ThumbnailType = receivedBytes[offset + 16 + 4];

                Logger.d("#####", "ClientTCPManager :: ######### CPNS_FILE_THUMBNAIL_INFO - type : " + ThumbnailType);

                final int iTotalThumbnail = CPNSUtil.convertBytesToInt(receivedBytes, offset + 16 + 5);
                Logger.d("#####", "ClientTCPManager :: ######### CPNS_FILE_THUMBNAIL_INFO - totalThumbnail : " + iTotalThumbnail);

                // A count of 0 is dropped without any callback.
                if (iTotalThumbnail > 0)
                {
                    this.main.onThumbnailRespondFromSocketThread(ThumbnailType, iTotalThumbnail, receivedBytes,
                                                                        offset + 16 + 9, iTotalReceivedBytes);
                }
                
                break;
            }
	        case 24:
	        // Write-file response for either direction: REQNUM, DIRECTION, a type byte, the file
	        // size, a start seek for type 24 only, source and destination paths, an error byte,
	        // MAX_BUFLEN and the three credentials. Whether it is treated as an upload or a
	        // download depends on iCurrentStatus, not on DIRECTION.
	        case 26: { // CPNS_FILE_WRITEFILE_RESP, this can be either DOWNLOAD or UPLOAD (24 is the resume variant)
	            // REQNUM is kept as raw bytes and copied into every upload data packet.
	            byte[] REQNUM = new byte[4];
	            System.arraycopy(receivedBytes, iHandleOffset, REQNUM, 0, REQNUM.length);
	            iHandleOffset += 4; //[Field] REQ_NUM

	            short DIRECTION = (short) CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	            iHandleOffset += 2; //[Field] DIRECTION

	            iHandleOffset++;    //[Field] type

	            long lFilesize = CPNSUtil.convertBytesToLong(receivedBytes, iHandleOffset);
	            iHandleOffset += 8; //[Field] file size

	            // A full transfer (26) starts at byte 0. A resume (24) carries the byte offset at
	            // which the transfer continues.
	            long lStartSeek = 0;
	            if (packetType == 24) {
	                lStartSeek = CPNSUtil.convertBytesToLong(receivedBytes, iHandleOffset);
	                iHandleOffset += 8; //[Field] start seek
	            }

	            String sSourceFullPath = null;
	            String sDestinationFullPath = null;
	            String sUserId = null;
	            String sSessionKey1 = null;
	            String sSessionKey2 = null;

				try {
					int iSourceFilenameLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
					iHandleOffset += 2;
					sSourceFullPath = new String(receivedBytes, iHandleOffset, iSourceFilenameLength, "UTF-16LE");
					iHandleOffset += iSourceFilenameLength;
					// The paths are passed through CPNSUtil.fix_file_full_path, the same call the
					// requests use, so they can be compared with the requested paths.
					sSourceFullPath = CPNSUtil.fix_file_full_path(sSourceFullPath);

					int iDestinationFilenameLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
					iHandleOffset += 2;
					sDestinationFullPath = new String(receivedBytes, iHandleOffset, iDestinationFilenameLength, "UTF-16LE");
					iHandleOffset += iDestinationFilenameLength;
					sDestinationFullPath = CPNSUtil.fix_file_full_path(sDestinationFullPath);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	            
	            byte errorCode = receivedBytes[iHandleOffset]; 
	            iHandleOffset++;
	            
	            iHandleOffset += 4; //[Field] MAX_BUFLEN
	            
	            int iUserIDLength; 
	            int iSessionKey1Length;
	            int iSessionKey2Length;
	            
	            try {
	                iUserIDLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	                iHandleOffset += 2;
	                sUserId = new String(receivedBytes, iHandleOffset, iUserIDLength, "UTF-16LE");
	                iHandleOffset += iUserIDLength; 
	                
	                iSessionKey1Length = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	                iHandleOffset += 2;
	                sSessionKey1 = new String(receivedBytes, iHandleOffset, iSessionKey1Length, "UTF-16LE");
	                iHandleOffset += iSessionKey1Length; 
	                
	                iSessionKey2Length = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	                iHandleOffset += 2;
	                sSessionKey2 = new String(receivedBytes, iHandleOffset, iSessionKey2Length, "UTF-16LE");
	                iHandleOffset += iSessionKey2Length; 
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	            }
	            
	            Logger.d(TAG, "received CPNS_FILE_WRITEFILE_RESP" + 
	                                " packet length : " + iThisPacketSize + 
	                                " ... error code : " + errorCode + 
	                                " ... src : '" + sSourceFullPath + "'" + 
	                                ", dst : '" + sDestinationFullPath + "'");

	            if(errorCode == 0) {
	                // Progress starts at the seek offset, so a resumed transfer counts the bytes
	                // already present as done.
	                MainActivity.lTransferFileCurrentSize = lStartSeek;
	                MainActivity.lTotalTransferCurrentSize += lStartSeek;
	                
	                // Upload: sendFile streams the whole file on this reader thread inside this
	                // call, so no other packet is read until it returns.
	                if (iCurrentStatus == STATUS_UPLOADING) {
	                    // A difference between the echoed source and the requested local path is
	                    // only logged. The requested path is the one that is sent, and the echoed
	                    // path is used only when nothing was recorded.
	                    if (sRequestedUploadFullPathLocal != null && !sRequestedUploadFullPathLocal.equals(sSourceFullPath)) {
	                        Logger.e(TAG, "WARNING : upload resp source '" + sSourceFullPath + "' differs from requested '" + sRequestedUploadFullPathLocal + "'");
	                    }
	                    if (sRequestedUploadFullPathLocal != null) {
	                        sSourceFullPath = sRequestedUploadFullPathLocal;
	                    }
	                    sCurrentUploadingFullPathLocal = sSourceFullPath;
	                    sCurrentUploadingFullPathRemote = sDestinationFullPath;
	                    MainActivity.sCurrentTransferingFilename = new File(sSourceFullPath).getName();
	                    MainActivity.sCurrentTransferingFullPath = sDestinationFullPath;
	                    // The result of sendFile is not checked here. The upload is reported
	                    // complete when the acknowledgement (type 28) arrives.
	                    sendFile(new File(sSourceFullPath), lStartSeek, REQNUM, DIRECTION, sUserId, sSessionKey1, sSessionKey2, dos);
	                }
	                else if (iCurrentStatus == STATUS_DOWNLOADING) {
	                    // As for uploads, the requested local path wins over the echoed
	                    // destination, and a mismatch is only logged.
	                    if (sRequestedDownloadFullPathLocal != null && !sRequestedDownloadFullPathLocal.equals(sDestinationFullPath)) {
	                        Logger.e(TAG, "WARNING : download resp destination '" + sDestinationFullPath + "' differs from requested '" + sRequestedDownloadFullPathLocal + "'");
	                    }
	                    if (sRequestedDownloadFullPathLocal != null) {
	                        sDestinationFullPath = sRequestedDownloadFullPathLocal;
	                    }
	                    sCurrentDownloadingFullPathLocal = sDestinationFullPath;
	                    sCurrentDownloadingFullPathRemote = sSourceFullPath;
	                    // The server's size replaces the one given at request time, and the
	                    // all-files total is adjusted by the difference. Example: 1000 expected
	                    // and 1200 reported makes the total grow by 200.
	                    if (MainActivity.lTransferFileTotalSize != lFilesize) {
	                        Logger.e(TAG, "WARNING : request download, the resp from server filesize = " + lFilesize + " .. but CURRENT KNOWN file size = " + MainActivity.lTransferFileTotalSize);
	                        
	                        MainActivity.lTotalTransferAllFileSize += lFilesize - MainActivity.lTransferFileTotalSize; 
	                        MainActivity.lTransferFileTotalSize = lFilesize;
	                    }
	                    MainActivity.sCurrentTransferingFilename = new File(sSourceFullPath).getName();
						ErrorChecker.startWriteFile(sCurrentDownloadingFullPathLocal);

						Logger.d(TAG, "sCurrentDownloadingFullPathLocal : "+sCurrentDownloadingFullPathLocal);
						fLocalFile = new File(sCurrentDownloadingFullPathLocal);
						// The file is created when missing, so the append-mode open below always
						// has a file to open.
						if(!fLocalFile.exists()){
							try {
								if(fLocalFile.createNewFile()){
									Logger.d(TAG, "fil : \""+fLocalFile.getAbsolutePath() + "\" is not exist .. now is created");
								}
							} catch (IOException e) {
								e.printStackTrace();
							}							
						}
						
	                	try {
							// Append mode is used only for a resume (24), so new bytes follow the
							// part already on disk. A full transfer (26) truncates the file.
							fos = new FileOutputStream(fLocalFile, packetType == 24);
						} catch (Exception e) {
							e.printStackTrace();
							// nothing can be saved: the peer stops sending and the download fails
							ErrorChecker.endWriteFile();
							// If the file cannot be opened, the peer gets a write-file error (type
							// 31), which also returns the status to idle, and the download is
							// reported as failed with error 1.
							send_CPNS_FILE_WRITEFILE_ERROR();
							this.main.onDownloadCompleted(sCurrentDownloadingFullPathLocal, sCurrentDownloadingFullPathRemote, (byte) 1);
							break;
						}
						// The serial is reset, so the first data packet starts the timer.
						iCurrent_CPNS_FILE_WRITEFILE = 0;
						
						// A watchdog is started only if none is running. The activity time is
						// refreshed so an old timestamp cannot time out the new transfer.
						if(!bSocketTimeoutThreadIsRunning){
							new Thread(socketTimeoutThread).start();
						}
	                	lLastSocketActivityTime = System.currentTimeMillis();
	                	
	                	// The observer hears of a download start only after the file is open.
	                	if(fileTransferObserver != null){
	                		Logger.d("observer", "ClientTCPManager::onFileTransferStart()");	                		
	                		fileTransferObserver.onFileTransferStart();
	                	}
	                }
	                break;
	            }

	            // Error Handling for Upload / Download
                if(iCurrentStatus == STATUS_UPLOADING){
					if (CPNSClientThread.iFileTransferStatus == 1L)
						CPNSClientThread.iFileTransferStatus = 0L;
                    
                    iCurrentStatus = STATUS_IDLE;
                    
                    this.main.onUploadCompleted( sSourceFullPath, sDestinationFullPath, errorCode);
                }else{
					if (CPNSClientThread.iFileTransferStatus == 1L)
						CPNSClientThread.iFileTransferStatus = 0L;
                    
                    iCurrentStatus = STATUS_IDLE;
                    
                    this.main.onDownloadCompleted(sDestinationFullPath, sSourceFullPath, errorCode);
                }
	            break;
	        }
	        // Data packet: reserved and direction are skipped, then come total count, serial, the
	        // three credentials, DATA_LEN, and DATA_LEN body bytes. The watchdog timestamp is
	        // refreshed before anything is checked.
	        case 27: { // CPNS_FILE_WRITEFILE
				lLastSocketActivityTime = System.currentTimeMillis();

	            int iCurrentOffset = offset + 16 + 6; //skip reserved and direction
	            int TOT_CNT = CPNSUtil.convertBytesToInt(receivedBytes, iCurrentOffset);
	            iCurrentOffset += 4;
	            int SER_NUM = CPNSUtil.convertBytesToInt(receivedBytes, iCurrentOffset); //SERNUM
	            iCurrentOffset += 4;
	            
	            int iUserIDLength; 
	            int iSessionKey1Length;
	            int iSessionKey2Length;
	            String sUserId = null;
	            String sSessionKey1 = null;
	            String sSessionKey2 = null;
	            
	            try {
	                iUserIDLength = CPNSUtil.convertBytesToShort(receivedBytes, iCurrentOffset);
	                iCurrentOffset += 2;
	                sUserId = new String(receivedBytes, iCurrentOffset, iUserIDLength, "UTF-16LE");
	                iCurrentOffset += iUserIDLength;
	                
	                iSessionKey1Length = CPNSUtil.convertBytesToShort(receivedBytes, iCurrentOffset);
	                iCurrentOffset += 2;
	                sSessionKey1 = new String(receivedBytes, iCurrentOffset, iSessionKey1Length, "UTF-16LE");
	                iCurrentOffset += iSessionKey1Length;
	                
	                iSessionKey2Length = CPNSUtil.convertBytesToShort(receivedBytes, iCurrentOffset);
	                iCurrentOffset += 2;
	                sSessionKey2 = new String(receivedBytes, iCurrentOffset, iSessionKey2Length, "UTF-16LE");
	                iCurrentOffset += iSessionKey2Length;
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	            }
	            
	            int DATA_LEN = CPNSUtil.convertBytesToInt(receivedBytes, iCurrentOffset); 
	            iCurrentOffset += 4; //[Field] DATA_LEN
	            
	            // sanity check again
	            if (iCurrentOffset > iTotalReceivedBytes) {
	                iThisPacketSize = 0;
	                break;
	            }                    
	            
	            // All three credentials must be non-empty. A packet failing this is logged with
	            // the user ID and the key lengths only, not the keys.
	            if (sUserId.length() > 0 && sSessionKey1.length() > 0 && sSessionKey2.length() > 0) { 
	                // fos is null until the response opens the file: what a stopped download still sends is dropped
	                if (iCurrentStatus == STATUS_DOWNLOADING && fos != null) {
	                    int iWritten, iTotalWrite;
	                    // The timer restarts while the last recorded serial is below 1.
	                    if(iCurrent_CPNS_FILE_WRITEFILE < 1){
	                        lStartTime = System.currentTimeMillis();
	                    }
	                    
	                    // DOWNLOAD
	                    iWritten = saveThisBufferToFile(fos, dis, receivedBytes, iCurrentOffset,	iTotalReceivedBytes, DATA_LEN);
	                    
	                    iTotalWrite = iWritten;
	                    
	                    MainActivity.lTotalTransferCurrentSize += iTotalWrite;
	                    MainActivity.lTransferFileCurrentSize += iTotalWrite;

	                    Logger.d(TAG, "Received CPNS_FILE_WRITEFILE" +      
                                ", packet length : " + iThisPacketSize +
                                " .. downloaded : " + MainActivity.lTransferFileCurrentSize + "/" + MainActivity.lTransferFileTotalSize +
                                " ... "+SER_NUM + "/" + TOT_CNT);
	                    
	                    // Serials count from 0, so the last packet has SER_NUM equal to TOT_CNT -
	                    // 1. Example: with TOT_CNT 3 the download ends on serial 2.
	                    if(SER_NUM >= TOT_CNT - 1)
	                    {
	                        long lTotalElapsedTime;
	                        long lHours, lMinutes, lSeconds, lMillis;
	                        
	                        lFinishTime = System.currentTimeMillis();
	                        lTotalElapsedTime = lFinishTime - lStartTime;
	                        
	                        // Splits the elapsed milliseconds into parts. Example: 3725400 ms
	                        // gives 1 h, then 125400 ms left gives 2 min, then 5400 ms left gives
	                        // 5 s and 400 ms.
	                        lHours = lTotalElapsedTime / 1000 / 60 / 60;
	                        lTotalElapsedTime -= lHours * 1000 * 60 * 60;
	                        
	                        lMinutes = lTotalElapsedTime / 1000 / 60;
	                        lTotalElapsedTime -= lMinutes * 1000 * 60;
	                        
	                        lSeconds = lTotalElapsedTime / 1000;
	                        lTotalElapsedTime -= lSeconds * 1000;
	                        
	                        lMillis = lTotalElapsedTime;
	                        
							Logger.d(TAG, "file download finished / exited : "
									+ MainActivity.lTransferFileCurrentSize
									+ "/" + MainActivity.lTransferFileTotalSize
									+ ", elapsed time = " + lHours + ":"
									+ lMinutes + ":" + lSeconds
									+ " **************");
							if(fileTransferObserver != null){
								Logger.d("observer", "ClientTCPManager::onFileTransferComplete()");
								fileTransferObserver.onFileTransferComplete();
							}
							try {
	                            fos.flush();
	                            fos.close();
	                        } catch (Exception e) {
	                            e.printStackTrace();
	                        }
	                        // Setting fos to null after the close means any later data packet for
	                        // this transfer is not written.
	                        fos = null;
	                        
	                        ErrorChecker.endWriteFile();
	                        
							// The whole file is acknowledged to the peer with direction 0 and
							// error 0 before MainActivity is told of success.
							send_CPNS_FILE_WRITEFILE_ACK((short) 0, (byte) 0);

	                        iCurrentStatus = STATUS_IDLE;

							this.main.onDownloadCompleted(sCurrentDownloadingFullPathLocal, sCurrentDownloadingFullPathRemote, (byte) 0);
	                    }
	                    
	                }else{
	                    Logger.e(TAG, "received CPNS_FILE_WRITEFILE packet BUT iCurrentStatus != STATUS_DOWNLOADING or no file is open ******");
	                }
	                
	                // Recorded even when the data was not saved, so the next timer check sees this
	                // serial.
	                iCurrent_CPNS_FILE_WRITEFILE = SER_NUM; 
	                iTotal_CPNS_FILE_WRITEFILE = TOT_CNT;
	            }
	            else {
	                Logger.d(TAG, "Received CPNS_FILE_WRITEFILE packet BUT Authorization is failed, userId : " + sUserId
	                        + ", key 1 length : " + (sSessionKey1 == null ? 0 : sSessionKey1.length())
	                        + ", key 2 length : " + (sSessionKey2 == null ? 0 : sSessionKey2.length()) + "******");
	            }
	            
	            break;
	        }
	        case 28: { // CPNS_FILE_WRITEFILE_ACK
                // Acknowledgement: direction at body offset 4 and error byte at offset 6. Only
                // error 0 with direction 0 completes an upload, and the status goes to idle only
                // if onUploadCompleted returns false. The remembered upload paths are cleared for
                // every acknowledgement.
                int direction = CPNSUtil.convertBytesToShort(receivedBytes, offset + 16 + 4);
	            byte errorCode = receivedBytes[offset + 16 + 6];

	            Logger.d(TAG, "Received CPNS_FILE_WRITEFILE_ACK ... error code : " + errorCode);

	            if(errorCode == 0 && direction == 0){
	                MainActivity.sCurrentTransferingFilename = "";

	                if(!this.main.onUploadCompleted(sCurrentUploadingFullPathLocal, sCurrentUploadingFullPathRemote, errorCode)) {
						if (CPNSClientThread.iFileTransferStatus == 1L)
							CPNSClientThread.iFileTransferStatus = 0L;
	                    iCurrentStatus = STATUS_IDLE;
	                }
	            }
                sCurrentUploadingFullPathLocal = "";
                sCurrentUploadingFullPathRemote = "";
	            break;
	        }
	        // Delete response: error byte, then path, then a type byte. The status goes to idle
	        // both on success and when the path cannot be parsed, but onDeleteRespond runs only
	        // when the path parsed.
	        case 30: { // CPNS_FILE_DELETEFILE_RESP
	            String sFilePath;
	            byte type;
	            byte errorCode;
	            
                iHandleOffset = offset + 16 + 4;
	            errorCode = receivedBytes[iHandleOffset++];

	            try {
	                int iFilePathLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
	                iHandleOffset += 2;
	                String sFilePath1 = new String(receivedBytes, iHandleOffset, iFilePathLength, "UTF-16LE");
	                iHandleOffset += iFilePathLength;
					sFilePath = CPNSUtil.fix_file_full_path(sFilePath1);
	            } catch (Exception e) {
	                e.printStackTrace();
	                iCurrentStatus = STATUS_IDLE;
	                break;
	            }
	            
	            type = receivedBytes[iHandleOffset++];
	            
	            Logger.d(TAG, "received CPNS_FILE_DELETEFILE_RESP" +      
						" packet : '" + sFilePath + "', type : " + type + ", error code : " + errorCode);
	            
				iCurrentStatus = STATUS_IDLE;
	            
				this.main.onDeleteRespond(sFilePath, type, errorCode);				
	            break;
	        }
	        // Only logged. The cancel side has already closed the file and gone idle in
	        // send_CPNS_FILE_WRITEFILE_ERROR.
	        case 32: { // CPNS_FILE_WRITEFILE_ERROR_ACK
	            Logger.d(TAG, "Received CPNS_FILE_WRITEFILE_ERROR_ACK" +      
	                                ", packet length :" + iThisPacketSize);
	            
	            break;
	        }
            case 268:{ // CPNS_ISERVER_RELAYSERVER_CONNECT_RESP
                // Steps over a length-prefixed field and 4 more bytes, reads the ack byte, and
                // steps over another field. The two session keys are then read with
                // CPNSUtil.convertByteArrayToString rather than UTF-16LE.
                iHandleOffset = offset + 16 + 4;
                
                int iLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
                iHandleOffset += 2  +  iLength + 4;
                byte ackCode = receivedBytes[iHandleOffset++];
                
                iLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
                iHandleOffset += 2  +  iLength;
                
                iLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
                iHandleOffset += 2;
                String sSessionKey1 = CPNSUtil.convertByteArrayToString(receivedBytes, iHandleOffset, iLength);
                iHandleOffset += iLength;
                
                iLength = CPNSUtil.convertBytesToShort(receivedBytes, iHandleOffset);
                iHandleOffset += 2;
                String sSessionKey2 = CPNSUtil.convertByteArrayToString(receivedBytes, iHandleOffset, iLength);
                iHandleOffset += iLength;

                Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + ":: CPNS_ISERVER_RELAYSERVER_CONNECT_RESP, " + (int)ackCode
                        + "," + (sSessionKey1 == null ? 0 : sSessionKey1.length()) + "," + (sSessionKey2 == null ? 0 : sSessionKey2.length()));
                
                // The Handler set by the relay-connect send gets message 2 and is then cleared, so
                // later play responses go to MainActivity until a new Handler is set.
                if(mHandler != null){
                       mHandler.sendEmptyMessage(2);
                 }
                mHandler = null;
                
                break;
            }
            // Only logged.
            case 1280: // CPNS_SYNC_COMMAND_REQ
                Logger.d(TAG, "CPNS_SYNC_COMMAND_REQ : received");
                break;
            case 1281: // CPNS_SYNC_COMMAND_RESP
                
                // The result code is read at the start of the body, with no reserved field
                // skipped.
                int icode = CPNSUtil.convertBytesToInt(receivedBytes, iHandleOffset);

                switch(icode)
                {
                case 0:Logger.d(TAG, "CPNS_SYNC_COMMAND_RESP : Success");
                    break;
                case 1:Logger.d(TAG, "CPNS_SYNC_COMMAND_RESP : error 1");
                    break;
                case 2:Logger.d(TAG, "CPNS_SYNC_COMMAND_RESP : error 2");
                    break;
                case 3:Logger.d(TAG, "CPNS_SYNC_COMMAND_RESP : error ...");
                    break;
                default: Logger.d(TAG, "CPNS_SYNC_COMMAND_RESP : unknown error code");
                }
                
                // MainActivity gets true only for code 0. Codes 1 to 3 and anything else count as
                // failure.
                this.main.onSyncCommandRespond(icode == 0);
                break;
            case 1283: // CPNS_SYNC_SESSIONKEY_RESP
                Logger.d(TAG, "CPNS_SYNC_SESSIONKEY_RESP : received");
                break;
	        default: {
	            // An unhandled type consumes everything held from offset, so run() logs no
	            // leftover for it.
	            iThisPacketSize = iTotalReceivedBytes - offset;
	            Logger.d(TAG, "received UNHANDLED CPNS packet : "
	                                + packetType + " (" + iThisPacketSize
	                                + " bytes) %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
	            break;
	        } 
	    }

	  // For all handled types this is the header's size, unless the data bounds check set it to 0.
	  return offset + iThisPacketSize;
	}
	
	/**
	 * Body: reserved int, direction short, error byte, then user ID, session key 1 and the target
	 * session key, each as a 2-byte byte length followed by UTF-16LE bytes.
	 */
	private void send_CPNS_FILE_WRITEFILE_ACK(short dir, byte errCode) {
		ByteBuffer bb = ByteBuffer.allocate(512);

		bb.put(CPNSUtil.createStandardCPNSHeader(28)); // CPNS_FILE_WRITEFILE_ACK

		bb.putInt(0); //reserved
		bb.putShort(dir);
		bb.put(errCode);
		
		try {
			bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));

			bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));

			bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
			bb.put(sTargetSessionKey.getBytes("UTF-16LE"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Writes the final length into the header's size field. sendPacket writes the same value
		// again before sending.
		bb.putInt(6, bb.position());
		if (sendPacket(bb.array(), bb.position())){
			Logger.d(TAG, "sent CPNS_FILE_WRITEFILE_ACK ************************************...");
		}
	}
	
	/**
	 * Sends a thumbnail request (type 21) for the listed paths and returns whether it was written.
	 * It is refused unless idle, while an upload streams, or once the reader is stopping.
	 * iCurrentStatus is left unchanged, so other requests can follow before the reply (type 22)
	 * arrives.
	 */
	public boolean requestThumbnail(byte dirType, String[] pathList)
	{
	    Logger.d(TAG, "+++++ requestThumbnail()");
	    Logger.d(TAG, "+++++ type : " + dirType);
	    
	    if (iCurrentStatus != STATUS_IDLE) {
	        return false;
	    }
	    
	    if (mUploadStopCount > 0 || bStopThread) {
            Logger.d(TAG, "+++++ requestThumbnial() just return false!! ");
            return false;
        }

		boolean bRequestThumbnail = true;

		if (bRequestThumbnail == false) {
			return true;
		}

		// service type, path count, paths, user id, session key 1, target session key
		ByteBuffer bb = ByteBuffer.allocate(4096);

		// Body: reserved int, type byte, path count, then each path as length and UTF-16LE bytes,
		// then the credentials.
		bb.put(CPNSUtil.createStandardCPNSHeader(21));
		bb.putInt(0); //reserved

		bb.put(dirType);
		
		int iTotalFile = pathList.length;
		bb.putInt(iTotalFile);
		try {
			for (int iFile = 0; iFile < iTotalFile; iFile++) {
				// Leading slashes are removed in place, which changes the caller's array. Example:
				// "/a/b.jpg" becomes "a/b.jpg".
				while(pathList[iFile].startsWith("/")){
					pathList[iFile] = pathList[iFile].substring(1);
				}
				bb.putShort((short) pathList[iFile].getBytes("UTF-16LE").length);
				bb.put(pathList[iFile].getBytes("UTF-16LE"));
			}

			bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));

			bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));

			bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
			bb.put(sTargetSessionKey.getBytes("UTF-16LE"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		bb.putInt(6, bb.position());
		if (sendPacket(bb.array(), bb.position())) {
            for (int iFile = 0; iFile < pathList.length; iFile++) {
                Logger.d(TAG, "requestThumbnail(" + pathList[iFile] + ")");
            }

			return true;
		}

		return false;
	}

	
	/**
	 * Sends a delete request (type 29) and keeps the status at deleting until the response (type
	 * 30) returns it to idle. Refused unless idle. Example: "/photos/a.jpg" is sent as
	 * "photos/a.jpg" followed by a NUL, then the type byte and the credentials.
	 */
	public boolean requestDeleteFile(String remoteDeleteTargetFullPath, byte type) {
		if (iCurrentStatus != STATUS_IDLE)
			return false;
		
		ByteBuffer bb = ByteBuffer.allocate(512);
		bb.put(CPNSUtil.createStandardCPNSHeader(29));
		
		bb.putInt(0); //reserved
		
		// The NUL is appended before the slashes are removed, so a path made only of slashes is
		// sent as a lone NUL.
		String sRemotePath = remoteDeleteTargetFullPath + "\0";
		while(sRemotePath.startsWith("/")){
			sRemotePath = sRemotePath.substring(1);
		}
		try {
			bb.putShort((short) sRemotePath.getBytes("UTF-16LE").length);
			bb.put(sRemotePath.getBytes("UTF-16LE"));
			bb.put(type);
			bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
			bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));

			bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
			bb.put(sTargetSessionKey.getBytes("UTF-16LE"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		bb.putInt(6, bb.position());
		iCurrentStatus = STATUS_DELETING; // before the send: the answer can be handled before the send returns
		if (sendPacket(bb.array(), bb.position())) {
			Logger.d(TAG, "requestFileDelete(" + sRemotePath + ", " + type + ") is sent : " + bb.position()
						+ "**************");
			return true;
		}
		// A failed send undoes the deleting status, so the next request is not refused.
		iCurrentStatus = STATUS_IDLE;
		return false;
	}
	
	/**
	 * Sends a list request (type 17) for one directory with a NUL appended and its slashes kept.
	 * Unlike the other file requests it does not require idle, and it needs a connected socket.
	 * The reply is one type-18 packet followed by type-19 chunks.
	 */
	public boolean requestFileList(String remoteDirectory, byte type) {
		if (soc == null || !soc.isConnected()){
			Logger.d(TAG, "requestFileList(" + remoteDirectory + ", " + type + ") : socket is NULL or not connected");
			return false;
		}
		
		ByteBuffer bb = ByteBuffer.allocate(512);

		bb.put(CPNSUtil.createStandardCPNSHeader(17)); // CPNS_FILE_GETLIST_REQ

		bb.putInt(0); // reserved

		String sDirectory = remoteDirectory + "\0";
		try {
			bb.putShort((short) sDirectory.getBytes("UTF-16LE").length);
			bb.put(sDirectory.getBytes("UTF-16LE"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		bb.put(type);
		// After the type byte come 32768 as the maximum buffer size, then the ints 0 and 1000,
		// then an 8-byte reserved zero.
		bb.putInt(32768); //max buffer size
		bb.putInt(0);
		bb.putInt(1000);

		bb.putLong(0);// reserved
		
		try {
			bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));

			bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));

			bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
			bb.put(sTargetSessionKey.getBytes("UTF-16LE"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		bb.putInt(6, bb.position());
		// The earlier status is saved so a failed send can restore it exactly, rather than forcing
		// idle.
		int iStatusBefore = iCurrentStatus;
		iCurrentStatus = STATUS_WAITING_FILELIST; // before the send, as in requestDeleteFile
		if (sendPacket(bb.array(), bb.position())) {
			Logger.d(TAG, "sent CPNS_FILE_GETLIST_REQ : " + sDirectory
						+ " ... (" + type + ") ************************************...");
			return true;
		}
		iCurrentStatus = iStatusBefore;
		
		return false;
	}

	/**
	 * Asks the peer to send a remote file to this device. Refused unless idle and the transfer
	 * mark is 0 or 1. isAppend selects type 23, which carries how many local bytes already exist,
	 * and otherwise type 25 is used. The remote path goes first and the local path second; the
	 * response names them source and destination.
	 */
	public boolean requestDownloadFile(String localFullFilePath, long remoteFileSize, String remoteFullFilePath, byte type, boolean isAppend) {
		if ((iCurrentStatus != STATUS_IDLE)
				|| (CPNSClientThread.iFileTransferStatus != 0L && CPNSClientThread.iFileTransferStatus != 1L)) {
			return false;
		}
		
		//tell server that client is ready to accept file .. send CPNS_FILE_WRITEFILE_REQ
		//remoteFullFilePath and localFullFilePath will be SWAPPED on server's ack ACK
		
		String sLocalPath, sRemotePath;
		sLocalPath = CPNSUtil.fix_file_full_path(localFullFilePath);
		sRemotePath = CPNSUtil.fix_file_full_path(remoteFullFilePath);
		
		ByteBuffer bb = ByteBuffer.allocate(1024);

        if(isAppend){        	
    		bb.put(CPNSUtil.createStandardCPNSHeader(23));
    		bb.putInt(0); //reserved
    
    		bb.putShort((short) 1); // 1 is READ
    		bb.put(type);
    		
    		bb.putLong(remoteFileSize);
    		
            // Resume offset: a local file at least as long as the remote one is deleted and the
            // transfer starts at 0, while a shorter file resumes at its length. Example: remote
            // 5000 with 2000 local gives offset 2000; 5000 local deletes the file and gives 0.
            File fLocal = new File(sLocalPath);
            if(fLocal.exists()){
                if(fLocal.length() >= remoteFileSize){
                    fLocal.delete();
                    bb.putLong(0);
                }else{
                    bb.putLong(fLocal.length());
                }
            }else{
                bb.putLong(0);
            }            
        }else{        	
    		bb.put(CPNSUtil.createStandardCPNSHeader(25));
    		bb.putInt(0); //reserved
    
    		bb.putShort((short) 1); // 1 is READ
    		bb.put(type);
    		
    		bb.putLong(remoteFileSize);
        }
		
		try {
			bb.putShort((short) sRemotePath.getBytes("UTF-16LE").length);
			bb.put(sRemotePath.getBytes("UTF-16LE"));
			bb.putShort((short) sLocalPath.getBytes("UTF-16LE").length);
			bb.put(sLocalPath.getBytes("UTF-16LE"));
			bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
			bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
			bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
			bb.put(sTargetSessionKey.getBytes("UTF-16LE"));			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}		

		bb.putInt(6, bb.position());
		
		// set before the send, as the response can arrive before the send returns
		sRequestedDownloadFullPathLocal = sLocalPath;
		iCurrentStatus = STATUS_DOWNLOADING;
		if (!sendPacket(bb.array(), bb.position())) {
			iCurrentStatus = STATUS_IDLE;
			return false;
		} else {
			// The transfer mark is set only after a successful send. The expected total is then
			// forced to the requested size so progress has a correct target.
			CPNSClientThread.iFileTransferStatus = 1L;
		    if (MainActivity.lTransferFileTotalSize != remoteFileSize) {
		        Logger.e(TAG, "WARNING : request download but total file size is NOT set properly : " + MainActivity.lTransferFileTotalSize + " != " + remoteFileSize);
		        MainActivity.lTransferFileTotalSize = remoteFileSize;
		    }
			Logger.d(TAG, "Sent (DOWNLOAD) CPNS_FILE_WRITEFILE_REQ(\"" + sLocalPath + "\", " + remoteFileSize + ", \"" + sRemotePath + "\", " + type + ")");
			return true;
		}
	}

	/**
	 * Asks the peer to accept a local file, with the same gate as requestDownloadFile but
	 * direction 0 and the local path first. With isAppend it sends type 23 with offset 0, so the
	 * response (type 24) sets where sendFile starts.
	 */
	public boolean requestUploadFile(String localFullFilePath, long localFileSize, String remoteFullFilePath, byte type, boolean isAppend) {
		if ((iCurrentStatus != STATUS_IDLE)
				|| (CPNSClientThread.iFileTransferStatus != 0L && CPNSClientThread.iFileTransferStatus != 1L)) {
			return false;
		}

		String sLocalPath, sRemotePath;
		sLocalPath = CPNSUtil.fix_file_full_path(localFullFilePath );
		sRemotePath = CPNSUtil.fix_file_full_path(remoteFullFilePath);
		
		ByteBuffer bb = ByteBuffer.allocate(1024);
		
        if(isAppend){            
            bb.put(CPNSUtil.createStandardCPNSHeader(23));
            bb.putInt(0); //reserved
    
            bb.putShort((short) 0); // 0 is WRITE
            bb.put(type);
            
            bb.putLong(localFileSize);
            
            bb.putLong(0); //request offset 
        }else{                    
    		bb.put(CPNSUtil.createStandardCPNSHeader(25));
    		bb.putInt(0); //reserved
    		bb.putShort((short) 0); // 0 is WRITE
    		bb.put(type);
    		bb.putLong(localFileSize);
        }
		
		try {
			bb.putShort((short) sLocalPath.getBytes("UTF-16LE").length);
			bb.put(sLocalPath.getBytes("UTF-16LE"));
			
			bb.putShort((short) sRemotePath.getBytes("UTF-16LE").length);
			bb.put(sRemotePath.getBytes("UTF-16LE"));
			
			bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
			
			bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
			
			bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
			bb.put(sTargetSessionKey.getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		bb.putInt(6, bb.position());

		// set before the send, as the response can arrive before the send returns
		sRequestedUploadFullPathLocal = sLocalPath;
		// Once the peer accepts, handleThisCPNSPacket sees this uploading status and runs sendFile
		// with the requested local path.
		iCurrentStatus = STATUS_UPLOADING;
		if (sendPacket(bb.array(), bb.position())) {
			CPNSClientThread.iFileTransferStatus = 1L;
			Logger.d(TAG, "Sent (UPLOAD) CPNS_FILE_WRITEFILE_REQ(\"" + sLocalPath + "\", " + localFileSize + ", \"" + sRemotePath + "\", " + type + ")");
			return true;
		} else {
			iCurrentStatus = STATUS_IDLE;
			return false;
		}
	}

	/**
	 * True once a stop was requested or the reader has ended.
	 */
	public boolean getThreadStatus() {
		return bStopThread;
	}

	/**
	 * Socket.isConnected stays true after the socket is closed once a connection was made, so this
	 * reflects the current socket object. killSocket sets it to null on most paths, which makes
	 * this return false.
	 */
	public boolean isConnected() {
		if (soc == null)
			return false;

		return soc.isConnected();
	}

	/**
	 * Stops the upload loop and the reader, reports a transfer failure to the observer and clears
	 * it, then shuts input, closes both streams and closes the socket and sets it to null. run()
	 * calls it on exit and the watchdog calls it on a stall. It sleeps 1.5 s, so the caller blocks
	 * that long. Each step catches its own exceptions so the later steps still run.
	 */
	public void killSocket() {
	    Logger.d(TAG, "+++++ killSocket() is called!!");
        
	    bStopUpload = true;  //for a upload sender
		bStopThread = true;	 //for a up/download receiver
		
		if(fileTransferObserver != null){
			fileTransferObserver.onFileTransferFail();
			fileTransferObserver = null;
			
		}
		
		if (soc != null) {
			if(soc.isClosed()){
				soc = null;
			}else{
			    
			    try{
			    	if(!soc.isInputShutdown())
			    		soc.shutdownInput();
			    	dis.close();
			    }catch(Exception e){
			        e.printStackTrace();
			        Logger.d(TAG, "+++++ SOCKET SHUTDOWN or DATA INPUT STREAM CLOSE EXCEPTION!!");
			    }
			    
			    try{
			        dos.close();
			    }catch(Exception e){
			        e.printStackTrace();
			        Logger.d(TAG, "+++++ DATA OUTPUT STREAM CLOSE EXCEPTION!!");
			    }
			    
			    // With both streams null, run() leaves its loop on its next pass, and sends fail
			    // in sendPacket instead of writing.
			    dis = null;
	            dos = null;
			    
	            try {
                        if (soc != null) {
                            soc.close();
                        }
                        
                        // After 1.5 s the socket is closed again if it still reports connected,
                        // and then the reference is dropped.
                        Thread.sleep(1500);
                        
                        if (soc != null) {
                            if(soc.isConnected()){
                                soc.close();
                            }
                            soc = null;
                        }
                        
	                
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.d(TAG, "+++++ SOCKET CLOSE EXCEPTION!!");
                    }
			    
					Logger.d(TAG,
							"socket 'should be' disconnected by now ... but not sure .. Android SOCKET implementation has slight problem :-(");
				}
		}
		
	}

	/**
	 * Writes one data packet's body to the download file and returns the count added to progress.
	 * The held part, buff from offset to buffSize and capped at dataLen, is written first. Any
	 * remainder is read straight from the socket into a temporary array and written as it arrives.
	 * Example: dataLen 150000 with 149000 bytes held writes 149000 from buff, then reads the last
	 * 1000 from dis. It returns 0 if a file write fails and dataLen when the loop ends.
	 */
	private int saveThisBufferToFile(FileOutputStream fos, DataInputStream dis,	byte[] buff, int offset, int buffSize, int dataLen) {
	    int iFirstPartBodyLength;
	    int iTotalRead;

	    iFirstPartBodyLength = (buffSize - offset); 

	    // The cap keeps bytes past this body from being written when more is held than DATA_LEN.
	    if (iFirstPartBodyLength > dataLen) {
	        iFirstPartBodyLength = dataLen;
	    }
	    
	    if (iFirstPartBodyLength > 0) {
	        try {
	            fos.write(buff, offset, iFirstPartBodyLength);
	            fos.flush();
	        } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
	        
	    }

	    int iNextPartBodyLength = (dataLen - iFirstPartBodyLength); //rest of the body still in the socket
	    if (iNextPartBodyLength > 0) {
	        // Sized exactly to the part still in the socket, so each read asks for at most the
	        // rest of this body.
	        byte[] newbuff = new byte[iNextPartBodyLength];
	        int iCurrentRead;
	        iTotalRead = iFirstPartBodyLength; //so far we have read this much of dataLen
	        while (iTotalRead < dataLen) {
	            int iRemaining = dataLen - iTotalRead;

	            try {
	                if (iRemaining > newbuff.length) {
	                    Logger.d(TAG, "**********BIG PROBLEM HERE : dataLen="
	                                    + dataLen + ", iTotalRead=" + iTotalRead
	                                    + ", newBuff.length=" + newbuff.length);
	                    return iTotalRead;
	                } else {
	                    iCurrentRead = dis.read(newbuff, 0, dataLen - iTotalRead);
	                }

	            } catch (IOException e) {
	                e.printStackTrace();
	                Logger.d(TAG, "**********saveThisBufferToFile() : dis.read() failed .. socket maybe closed");
	                break;
	            }

	            if (iCurrentRead > 0) {
	                try {
	                    fos.write(newbuff, 0, iCurrentRead);
	                    fos.flush();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    return 0;
	                }
	            }
	            iTotalRead += iCurrentRead;
	        }
	    }

	    iTotalRead = dataLen;
	    return iTotalRead;
	}	
	
	/**
	 * Refreshed by each received data packet, each upload chunk and each accepted download
	 * response. The watchdog compares the clock against it.
	 */
	private long lLastSocketActivityTime;
	/**
	 * One minute with no activity during a transfer makes the watchdog close the socket.
	 */
	private final long MAX_WAIT_TIME_DURING_TRANSFER = 60 * 1000;
	/**
	 * Set by the watchdog while it runs, so starters skip launching a second one.
	 */
	private boolean bSocketTimeoutThreadIsRunning = false;
	
	/**
	 * Runs on its own thread while the status is downloading or uploading. It waits 5 s and then
	 * checks every 7 s, closing the socket once more than 60 s have passed since the last
	 * activity. A stall is therefore caught between 60 and about 67 s after the last activity. It
	 * also exits when the status changes or the socket is gone.
	 */
	private Runnable socketTimeoutThread = new Runnable(){
		@Override
        public void run() {
		    Logger.d(TAG, "socketTimeoutThread() is started --------------");
		    
		    bSocketTimeoutThreadIsRunning = true;
		    
		    long lElepase_time;
		    
		    try {
                Thread.yield();
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
		    
		    lCurrentTime = System.currentTimeMillis();
			// Activity is reset at the start, so the time before the watchdog began does not count
			// toward the limit.
			lLastSocketActivityTime = System.currentTimeMillis();
		    while(iCurrentStatus == STATUS_DOWNLOADING || iCurrentStatus == STATUS_UPLOADING){
		        if((lCurrentTime - lLastSocketActivityTime) > MAX_WAIT_TIME_DURING_TRANSFER){
                    Logger.d(TAG, "socketTimeoutThread(), TIME IS UP, but not finished transfer");
                    if(soc != null && soc.isConnected()){
                        Logger.d(TAG, "socketTimeoutThread(), KILL SOCKET NOW");
                        // Closing the socket ends run()'s loop, which then reports the disconnect
                        // and returns the status to idle.
                        killSocket();
                    }else{
                        Logger.d(TAG, "socketTimeoutThread(), socket is either NULL or not connected");
                    }
                    Logger.d(TAG, "socketTimeoutThread(), socket is either NULL or not connected");
                    break;
                }
		        
                try {
                    Thread.yield();
                    Thread.sleep(7000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
		        
                lCurrentTime = System.currentTimeMillis();
                lElepase_time = lCurrentTime - lLastSocketActivityTime; 
                Logger.d(TAG, "socketTimeoutThread(), elapsed time : " + (lElepase_time / 1000) + " seconds");
                
                if(soc == null || !soc.isConnected()){
                	break;
                }
            }
		    
		    bSocketTimeoutThreadIsRunning = false;
		    
		    Logger.d(TAG, "socketTimeoutThread() is FINISHED $$$$$$$$$$");
        }
	};
	
	/**
	 * Streams a file to the peer as type-27 packets of up to 150000 body bytes, starting at
	 * startOffset. The header is built once and its total size, serial and body length are patched
	 * for each chunk. It stops early when bStopUpload is set, for example by killSocket. On a
	 * normal finish the status is idle and the transfer mark is cleared. On an exception it
	 * returns false.
	 */
	private boolean sendFile(File f, long startOffset, byte[] REQNUM, short DIRECTION, String UserId, String SessionKey1, String SessionKey2, DataOutputStream dos) {
        ByteBuffer bb;

	    int iRead, iPacketHeaderSize = 0;
	    byte[] buff;

	    try {
			buff = new byte[150512];
			iRead = 0;

			FileInputStream fis = new FileInputStream(f);
			bb = ByteBuffer.allocate(512);

			bb.put(CPNSUtil.createStandardCPNSHeader(27)); // CPNS_FILE_WRITEFILE

			bb.put(REQNUM);
			
			bb.putShort(DIRECTION);

			long lFilesize;
			lFilesize = f.length();
			lFilesize -= startOffset;

			// A start at or past the end of the file resends the whole file from 0. Example: a
			// 10-byte file with start 10 leaves 0 remaining, so it starts again at 0 and sends 10
			// bytes.
			if(lFilesize <= 0){
			    startOffset = 0;
			    lFilesize = f.length();
			}
			
			fis.skip(startOffset);
			
			MainActivity.lTransferFileTotalSize = startOffset + lFilesize;
			// Chunk count rounded up. Example: 350000 bytes gives 2 from the division, then 2 ×
			// 150000 < 350000 adds 1, making 3.
			iTotal_CPNS_FILE_WRITEFILE = (int) (lFilesize / 150000);
			
			if (( iTotal_CPNS_FILE_WRITEFILE * 150000) < lFilesize){
                iTotal_CPNS_FILE_WRITEFILE++;
            }

			bb.putInt(iTotal_CPNS_FILE_WRITEFILE);
			MainActivity.lTransferFileCurrentSize = startOffset;
			MainActivity.lTotalTransferCurrentSize += startOffset;
			iCurrent_CPNS_FILE_WRITEFILE = 0; //session 번호 CPNS_FILE_WRITEFILE_REQ (we will send from ZERO to up to file length)
			bb.putInt(iCurrent_CPNS_FILE_WRITEFILE);

			try {
				bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));

				bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));

				bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
				bb.put(sTargetSessionKey.getBytes("UTF-16LE"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

            // header is assumed to have more body
			bb.putInt(0); //body length for this packet
			// Header length including the body-length field, so the body is copied right after it
			// and that field sits at iPacketHeaderSize - 4.
			iPacketHeaderSize = bb.position();

			// copy header first
			System.arraycopy(bb.array(), 0, buff, iRead, iPacketHeaderSize); //copy header first at front of buff

			if(lFilesize != 0){
			    // Each read may return fewer than 150000 bytes, and each call's count becomes one
			    // packet's body.
			    iRead = fis.read(buff, iPacketHeaderSize, 150000); //read the file and store right after the header
			    if(!bSocketTimeoutThreadIsRunning){		        
			        new Thread(socketTimeoutThread).start();
			    }else{
		        	lLastSocketActivityTime = System.currentTimeMillis();
			    }
			    
			    // Marks the upload as running. mUploadStopCount of 5 makes requestThumbnail refuse
			    // until the upload ends.
			    bStopUpload = false;
				mUploadStopCount = 5;
				lStartTime = System.currentTimeMillis();
				
				if(fileTransferObserver != null){
            		Logger.d("observer", "ClientTCPManager::onFileTransferStart()");	                		
					fileTransferObserver.onFileTransferStart();
            	}
				
				// Ends when the counted bytes reach the file size, a read returns 0 or -1, or a
				// stop is requested.
				while(MainActivity.lTransferFileCurrentSize < MainActivity.lTransferFileTotalSize && iRead > 0 && !bStopUpload){
					lLastSocketActivityTime = System.currentTimeMillis();

					System.arraycopy(CPNSUtil.convertIntToBytes(iPacketHeaderSize + iRead), 0, buff, 6, 4); //update total size (overall packet size), size is 6 bytes into the packet
					// Offset 26 is the 16 header bytes the receiver skips, plus REQNUM (4),
					// DIRECTION (2) and total count (4). The serial is incremented after it is
					// written.
					System.arraycopy(CPNSUtil.convertIntToBytes(iCurrent_CPNS_FILE_WRITEFILE++), 0, buff, 26, 4); //update serial num, serial is 26 bytes into the packet

					System.arraycopy(CPNSUtil.convertIntToBytes(iRead), 0, buff, iPacketHeaderSize - 4, 4); //update total read related information, body length at iPacketHeaderSize - 4 into the packet

					Logger.d(TAG, "+++ start upload +++");
                    Logger.d(TAG, "+++ buff size : "+buff.length);       
                    Logger.d(TAG, "+++ iPacketHeaderSize : "+iPacketHeaderSize);
                    Logger.d(TAG, "+++ iDataLen : "+iRead);
					
					// this write the combined header + body .. with total size to update iPacketHeaderSize + iRead
					Logger.d(TAG, "+++ write count : "+(iPacketHeaderSize + iRead));					
	                int iWriteCount = (iPacketHeaderSize + iRead);
					try {
						// Written directly rather than through sendPacket, with the size already
						// patched above. The instance lock is already held because this runs
						// inside handleThisCPNSPacket.
						dos.write(buff, 0, iWriteCount);
						dos.flush();
					} catch (IOException e) {
						e.printStackTrace();
						Logger.d(TAG, "dos.write() failed .. socket maybe closed");
						// Rethrown so the outer catch resets the upload flags and returns false.
						throw e;
					}
					
					MainActivity.lTransferFileCurrentSize += iRead;
					MainActivity.lTotalTransferCurrentSize += iRead;
					 
					Logger.d(TAG, "Uploaded = " + MainActivity.lTransferFileCurrentSize + "/" + MainActivity.lTransferFileTotalSize + " ... " + iCurrent_CPNS_FILE_WRITEFILE + "/" + iTotal_CPNS_FILE_WRITEFILE);

					iRead = fis.read(buff, iPacketHeaderSize, 150000);
				}
			}else{
                // An empty file is still announced with one packet: the header alone with a body
                // length of 0.
                System.arraycopy(CPNSUtil.convertIntToBytes(iPacketHeaderSize + 0), 0, buff, 6, 4); //update total size (overall packet size), size is 6 bytes into the packet
                System.arraycopy(CPNSUtil.convertIntToBytes(iCurrent_CPNS_FILE_WRITEFILE++), 0, buff, 26, 4); //update serial num, serial is 26 bytes into the packet

                System.arraycopy(CPNSUtil.convertIntToBytes(0), 0, buff, iPacketHeaderSize - 4, 4); //update total read related information, body length at iPacketHeaderSize - 4 into the packet
			    

                if(!sendPacket(buff, iPacketHeaderSize + 0)){
                    return false;
                }else{
                    Logger.d(TAG, "Uploaded = " + MainActivity.lTransferFileCurrentSize + "/" + MainActivity.lTransferFileTotalSize + " ... " + iCurrent_CPNS_FILE_WRITEFILE + "/" + iTotal_CPNS_FILE_WRITEFILE);
                    return true;
                }
			}

			// The serial was incremented after each send, so stepping back makes it name the last
			// packet sent, never going below 0.
			iCurrent_CPNS_FILE_WRITEFILE--;
            if(iCurrent_CPNS_FILE_WRITEFILE < 0){
                iCurrent_CPNS_FILE_WRITEFILE = 0;
            }
            
			fis.close();
			
			//check sending file time
			long lTotalElapsedTime;
			long lHours, lMinutes, lSeconds, lMillis;
			
			lFinishTime = System.currentTimeMillis();
			lTotalElapsedTime = lFinishTime - lStartTime;
			
			lHours = lTotalElapsedTime / 1000 / 60 / 60;
			lTotalElapsedTime -= lHours * 1000 * 60 * 60;
			
			lMinutes = lTotalElapsedTime / 1000 / 60;
			lTotalElapsedTime -= lMinutes * 1000 * 60;
			
			lSeconds = lTotalElapsedTime / 1000;
			lTotalElapsedTime -= lSeconds * 1000;
			
			lMillis = lTotalElapsedTime;
			
			Logger
						.d(TAG,
								"file upload finished / exited : "
										+ MainActivity.lTransferFileCurrentSize
										+ "/"
										+ MainActivity.lTransferFileTotalSize
										+ ", elapsed time = "
										+ lHours
										+ ":"
										+ lMinutes
										+ ":"
										+ lSeconds
										+ " **************");
			
			if(fileTransferObserver != null){
        		Logger.d("observer", "ClientTCPManager::onFileTransferComplete()");
				fileTransferObserver.onFileTransferComplete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "exception during sending file (upload) to client ... maybe socket is FORCED to close or socket is disconnected ..");
		    mUploadStopCount = 0;
		    bStopUpload = true;
		    return false;
		}

		buff = null;
		bb = null;

		mUploadStopCount = 0;
		bStopUpload = true;

		if (CPNSClientThread.iFileTransferStatus == 1L)
			CPNSClientThread.iFileTransferStatus = 0L;
		
		iCurrentStatus = STATUS_IDLE;
		return true;
	}

	//Cancel file transferring
	public void send_CPNS_FILE_WRITEFILE_ERROR() {
		Logger.d(TAG, "send_CPNS_FILE_WRITEFILE_ERROR()");
		ByteBuffer bb = ByteBuffer.allocate(1024);

		bb.put(CPNSUtil.createStandardCPNSHeader(31));

		bb.putInt(0);// reserved int set 0
		bb.putInt(0);// reserved int set 0
		bb.put((byte) 1);// 0 is success, 1 is failed
		try {
			bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));

			bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
			bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));

			bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
			bb.put(sTargetSessionKey.getBytes("UTF-16LE"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		bb.putInt(6, bb.position());
		if (!sendPacket(bb.array(), bb.position()))
			Logger.d(TAG, "send cancel transfer packet FAILED ********");
		else
			Logger.d(TAG, "send cancel transfer packet SUCCESS, packet length : " + bb.position());
		
		if(fos != null){
		    Logger.d(TAG, "fos.close();");
    		try {
                fos.flush();
    			fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    		fos = null;
		}

		if (CPNSClientThread.iFileTransferStatus == 1L)
			CPNSClientThread.iFileTransferStatus = 0L;
		
		iCurrentStatus = STATUS_IDLE;
	}

	/**
	 * Patches the total size at byte 6 of buff with total, writes the first total bytes and
	 * flushes. Returns false on any failure, including a null stream after killSocket, and logs
	 * the first 16 bytes. Synchronized on this instance together with handleThisCPNSPacket.
	 */
	private synchronized boolean sendPacket(byte[] buff, int total) {

		System.arraycopy(CPNSUtil.convertIntToBytes(total), 0, buff, 6, 4); //update total size (overall packet size), size is 6 bytes into the packet
		try {
			dos.write(buff, 0, total);
			dos.flush();
			return true;
		} catch (IOException e) {
			CPNSUtil.displayByteArray(TAG, buff, 16);
			e.printStackTrace();
			Logger.e(TAG,
					"sendPacket(" + total + ") failed .. DataOutputStream(socket) maybe closed");
		} catch (Exception e) {
			CPNSUtil.displayByteArray(TAG, buff, 16);
			e.printStackTrace();
			Logger.e(TAG,
					"sendPacket(" + total + ") failed .. DataOutputStream(socket) maybe closed");
		}

		return false;
	}
	
	//handler for playback control events
	public static void setPlayerEventHandler(Handler mh){
		mHandler = mh;
	}

	/**
	 * Same request with a value of 0.
	 */
	public static synchronized boolean send_CPNS_CONTROL_PLAY_REQ(String remoteFileFullPath, byte mode, Handler mh) {
		return send_CPNS_CONTROL_PLAY_REQ(remoteFileFullPath, mode, 0, mh);
	}
	
	public static synchronized boolean send_CPNS_CONTROL_PLAY_REQ(String remoteFileFullPath, byte mode, int value, Handler mh) {
	    Logger.d(TAG, "++++ send_CPNS_CONTROL_PLAY_REQ()");
	    Logger.d(TAG, "++++ request file path : "+remoteFileFullPath);
        ByteBuffer bb = ByteBuffer.allocate(1024);

        bb.put(CPNSUtil.createStandardCPNSHeader(8)); // CPNS_CONTROL_PLAY_REQ

        bb.putInt(0);
        
        bb.put(mode);
        bb.putInt(value);
        
        try {
            bb.putShort((short) LoginUserInfo.mDeviceName.getBytes("UTF-16LE").length);
            bb.put(LoginUserInfo.mDeviceName.getBytes("UTF-16LE"));

            if(remoteFileFullPath == null){
                remoteFileFullPath = sCurrentRemotePlayingFullFilePath;
            }
            
            if(remoteFileFullPath == null){
                return false;
            } 
            if(remoteFileFullPath.indexOf("http://") < 0){
	            // Removes one leading character at a time until no slash remains. Example:
	            // "/music/a.mp3" becomes "a.mp3".
	            while(remoteFileFullPath.indexOf("/") >= 0){
	                remoteFileFullPath = remoteFileFullPath.substring(1);
	            }
	            remoteFileFullPath += "\0"; 
            }
            
            bb.putShort((short) remoteFileFullPath.getBytes("UTF-16LE").length);
            bb.put(remoteFileFullPath.getBytes("UTF-16LE"));
            
            bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
            bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
            
            bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
            bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
            
            bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
            bb.put(sTargetSessionKey.getBytes("UTF-16LE"));
	  } catch (UnsupportedEncodingException e) {
	      e.printStackTrace();
	      return false;
	  }

	    bb.putInt(6, bb.position());
	    
	    try {
            dos.write(bb.array(), 0, bb.position());
            dos.flush();
        } catch (IOException e) {
            CPNSUtil.displayByteArray(TAG, bb.array(), 16);
            e.printStackTrace();
            Logger.e(TAG, "send CPNS_CONTROL_PLAY_REQ packet FAILED ****");
            return false;
        } catch (Exception e) {
            CPNSUtil.displayByteArray(TAG, bb.array(), 16);
            e.printStackTrace();
            Logger.e(TAG, "send CPNS_CONTROL_PLAY_REQ packet FAILED ****");
            return false;
        }
	    
	    mHandler = mh;
        Logger.d(TAG, "send CPNS_CONTROL_PLAY_REQ packet SUCCESS(" + remoteFileFullPath + "), mode : " + mode);
        if(mode == 1 && remoteFileFullPath != null){
            sCurrentRemotePlayingFullFilePath = remoteFileFullPath;
        }
        
	    return true;
	}
	
	//For get information remote playback file
	public static boolean send_CPNS_CONTROL_PLAY_QUERY(Handler hm) {
	    ByteBuffer bb = ByteBuffer.allocate(1024);

        bb.put(CPNSUtil.createStandardCPNSHeader(10));

        bb.put((byte)0);// reserved
        try {
            bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
            bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));

            bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
            bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));

            bb.putShort((short) sTargetSessionKey.getBytes("UTF-16LE").length);
            bb.put(sTargetSessionKey.getBytes("UTF-16LE"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        bb.putInt(6, bb.position());
        
        try {
            dos.write(bb.array(), 0, bb.position());
            dos.flush();
        } catch (IOException e) {
            CPNSUtil.displayByteArray(TAG, bb.array(), 16);
            e.printStackTrace();
            Logger.e(TAG, "send CONTROL PLAY QUERY packet FAILED ****");
            return false;
        } catch (Exception e) {
            CPNSUtil.displayByteArray(TAG, bb.array(), 16);
            e.printStackTrace();
            Logger.e(TAG, "send CONTROL PLAY QUERY packet FAILED ****");
            return false;
        }
        
        Logger.d(TAG, "send CONTROL PLAY QUERY packet SUCCESS");
        mHandler = hm;
        return true;
	}
	
	//Send the controller's Playlist
	public boolean send_CPNS_CONTROL_PLAYLIST_REQ(int mediaType, ArrayList<String> strList) {
		byte[] bbUserID = null;
		byte[] bbSessionKey1 = null;
		byte[] bbSessionKey2 = null;
		try {
			bbUserID = ServerLogin.sUserID.getBytes("UTF-16LE");
			bbSessionKey1 = CPNSServerThread.sSessionKey1.getBytes("UTF-16LE");
			bbSessionKey2 = sTargetSessionKey.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			Logger.d(TAG, e.getMessage());
			return false;
		}

		int sendByte = 512;
		ArrayList<byte[]> sendFileList = new ArrayList<byte[]>();
		for (int i = 0; i < strList.size(); i++) {
			if (i >= 100)
				break;
			try {
				sendFileList.add(strList.get(i).getBytes("UTF-16LE"));
				sendByte = sendByte + sendFileList.get(i).length;
			} catch (UnsupportedEncodingException e) {
				Logger.d(TAG, e.getMessage());
				break;
			}
		}

		ByteBuffer bb = ByteBuffer.allocate(sendByte);
		bb.put(CPNSUtil.createStandardCPNSHeader(12));

		bb.putInt(0);// reserved int set 0
		bb.put((byte) mediaType);

		bb.putInt(sendFileList.size());

		for (int i = 0; i < sendFileList.size(); i++) {
			bb.putShort((short) sendFileList.get(i).length);
			bb.put(sendFileList.get(i));
		}

		bb.putShort((short) bbUserID.length);
		bb.put(bbUserID);

		bb.putShort((short) bbSessionKey1.length);
		bb.put(bbSessionKey1);

		bb.putShort((short) bbSessionKey2.length);
		bb.put(bbSessionKey2);

		bb.putInt(6, bb.position()); //total size

		try {
			dos.write(bb.array(), 0, bb.position());
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Sends type 267 with the user ID, session key 1 and the target key. On a successful write the
	 * given Handler is stored, and the reply (type 268) sends it message 2 and then clears it.
	 */
	public boolean send_CPNS_ISERVER_RELAYSERVER_CONNECT(Handler respHandler){
	    byte[] bbUserID = null;
        byte[] bbSessionKey1 = null;
        byte[] bbSessionKey2 = null;
        
        try {
            bbUserID = ServerLogin.sUserID.getBytes("UTF-16LE");
            bbSessionKey1 = CPNSServerThread.sSessionKey1.getBytes("UTF-16LE");
            bbSessionKey2 = sTargetSessionKey.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, e.getMessage());
            return false;
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
            return false;
        }
        
        int iLen1 = bbUserID.length;
        int iLen2 = bbSessionKey1.length;
        int iLen3 = bbSessionKey2.length; 
	    
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.put(CPNSUtil.createStandardCPNSHeader(267));

        bb.putInt(0);// reserved int set 0

        bb.putShort((short) iLen1);
        bb.put(bbUserID);

        bb.putShort((short) iLen2);
        bb.put(bbSessionKey1);

        bb.putShort((short) iLen3);
        bb.put(bbSessionKey2);

        bb.putInt(6, bb.position());
        
        Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + ":: " + iLen2 + "," + iLen3);
        
        try {
            dos.write(bb.array(), 0, bb.position());
            dos.flush();
        } catch (IOException e) {
            CPNSUtil.displayByteArray(TAG, bb.array(), 16);
            e.printStackTrace();
            Logger.e(TAG, "send_CPNS_ISERVER_RELAYSERVER_CONNECT FAILED ****");
            return false;
        } catch (Exception e) {
            CPNSUtil.displayByteArray(TAG, bb.array(), 16);
            e.printStackTrace();
            Logger.e(TAG, "send_CPNS_ISERVER_RELAYSERVER_CONNECT FAILED ****");
            return false;
        }
        
        mHandler = respHandler;
        Logger.d(TAG, "send_CPNS_ISERVER_RELAYSERVER_CONNECT SUCCESS");
        return true;
	}
	
	/**
	 * Sends type 1280 with no reserved field: the sync session key, the one-byte code, then the
	 * three credentials. The buffer is 28 fixed bytes plus the four encoded strings. The reply
	 * (type 1281) reaches MainActivity as success or failure.
	 */
	public boolean send_CPNS_SYNC_COMMAND_REQ(byte bSyncCode)
	{
	    byte[] bbUserID = null;
        byte[] bbSessionKey1 = null;
        byte[] bbSessionKey2 = null;
        byte[] bbSyncSessionKey = null;
        
        try {
            bbSyncSessionKey = CPNSServerThread.sSyncSessionKey.getBytes("UTF-16LE");
            bbUserID = CPNSServerThread.sUserID.getBytes("UTF-16LE");
            bbSessionKey1 = CPNSServerThread.sSessionKey1.getBytes("UTF-16LE");
            bbSessionKey2 = sTargetSessionKey.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, e.getMessage());
            return false;
        }
        
        int iLenSyncSessionKey = bbSyncSessionKey.length;
        int iLen1 = bbUserID.length;
        int iLenSessionKey1 = bbSessionKey1.length;
        int iLenSessionKey2 = bbSessionKey2.length;
        int iAllSize = 28 + iLenSyncSessionKey + iLen1 + iLenSessionKey1 + iLenSessionKey2;
        
        ByteBuffer bb = ByteBuffer.allocate(iAllSize);
        bb.put(CPNSUtil.createStandardCPNSHeader(1280)); // CPNS_SYNC_COMMAND_REQ

        bb.putShort((short) iLenSyncSessionKey);
        bb.put(bbSyncSessionKey);
        Logger.d(TAG, "syncsessionkey length : " + iLenSyncSessionKey);
        // Concatenating a byte array into a string logs its type and identity hash, not its
        // contents.
        Logger.d(TAG, "syncsessionkey : " + bbSyncSessionKey);
        
        bb.put(bSyncCode);
        Logger.d(TAG, "iSyncCode : " + bSyncCode);
        
        bb.putShort((short) iLen1);
        bb.put(bbUserID);
        Logger.d(TAG, "iLen1 : " + iLen1);
        Logger.d(TAG, "bbUserID : " + bbUserID);
        
        bb.putShort((short) iLenSessionKey1);
        bb.put(bbSessionKey1);
        Logger.d(TAG, "iLenSessionKey1 : " + iLenSessionKey1);
        Logger.d(TAG, "bbSessionKey1 : " + bbSessionKey1);
        
        bb.putShort((short) iLenSessionKey2);
        bb.put(bbSessionKey2);
        Logger.d(TAG, "iLenSessionKey2 : " + iLenSessionKey2);
        Logger.d(TAG, "bbSessionKey2 : " + bbSessionKey2);
        
        bb.putInt(6, bb.position());
        
        boolean bResult = false;
        if(sendPacket(bb.array(), bb.position())) {
            Logger.d(TAG, "CPNS_SYNC_COMMAND_REQ send success***********************...");
          bResult = true;
        } else {
            Logger.d(TAG, "CPNS_SYNC_COMMAND_REQ send fail ***********************...");
          bResult = false;
        }
        return bResult;
	}
	
	/**
	 * Sends type 1282 with the user ID and the two given keys and no reserved field. The buffer is
	 * 22 fixed bytes plus the three encoded strings.
	 */
	public boolean send_CPNS_SYNC_SESSIONKEY_REQ(String sSessionKey1, String sSessionKey2)
	{
	    byte[] bbUserID = null;
        byte[] bbSessionKey1 = null;
        byte[] bbSessionKey2 = null;
        
        try {
            bbUserID = ServerLogin.sUserID.getBytes("UTF-16LE");
            bbSessionKey1 = sSessionKey1.getBytes("UTF-16LE");
            bbSessionKey2 = sSessionKey2.getBytes("UTF-16LE");
        } catch (UnsupportedEncodingException e) {
            Logger.d(TAG, e.getMessage());
            return false;
        }
        
        int iLen1 = bbUserID.length;
        int iLen2 = bbSessionKey1.length;
        int iLen3 = bbSessionKey2.length;
        int iAllSize = 22 + iLen1 + iLen2 + iLen3;
        
        ByteBuffer bb = ByteBuffer.allocate(iAllSize);
        bb.put(CPNSUtil.createStandardCPNSHeader(1282)); // CPNS_SYNC_SESSIONKEY_REQ

        bb.putShort((short) iLen1);
        bb.put(bbUserID);
        
        bb.putShort((short) iLen2);
        bb.put(bbSessionKey1);

        bb.putShort((short) iLen3);
        bb.put(bbSessionKey2);
        
        bb.putInt(6, bb.position());
        
        boolean bResult = false;
        if (sendPacket(bb.array(), bb.position())) {
            Logger.d(TAG, "CPNS_SYNC_SESSIONKEY_REQ send success ************************************...");
            bResult = true;
        } else {
            Logger.d(TAG, "CPNS_SYNC_SESSIONKEY_REQ send false ************************************...");
            bResult = false;
        }
        return bResult;
	}

	/**
	 * Sends a registration packet (type 1) describing this device: version 3.0, client name and
	 * model, MAC address bytes, a status byte of 8, phone number, account ID, stored cipher
	 * password and session key 1. It is skipped when the network flag is false or the account ID
	 * is empty. An encoding error or an overflow of the 1024-byte buffer cancels the send.
	 */
	private void TCP_CPNS_FIND() {
        // If network is connected
        if(DeviceListScreenActivity.bNetworkReachable && !LoginUserInfo.mEmailAddress.equals(""))
        {
            boolean bResult = true;
            ByteBuffer bb = ByteBuffer.allocate(1024);
            try
            {
                // Header
                bb.put(CPNSUtil.createStandardCPNSHeader(1));
                
                // Packet Size : int(+ 6) Position is reset at the end of process logic
                // Major : short
                bb.putShort((short)3);
                // Minor : short
                bb.putShort((short)0);
                // Client Name Length : short
                bb.putShort((short) CPNSServerThread.sAndroidClientName.getBytes("UTF-16LE").length);
                // Client Name : variable
                bb.put(CPNSServerThread.sAndroidClientName.getBytes("UTF-16LE"));
                // Client Model Length : short
                bb.putShort((short) CPNSServerThread.sAndroidClientModel.getBytes("UTF-16LE").length);
                // Client Model : variable
                bb.put(CPNSServerThread.sAndroidClientModel.getBytes("UTF-16LE"));
                // MAC Address Length : short
                byte[] mac = CPNSUtil.getThisDeviceMACAddress(main.getApplicationContext());
                // The MAC address is sent as raw bytes with a length, not as UTF-16LE text like
                // the other fields.
                bb.putShort((short)mac.length);
                // MAC Address : bytes
                bb.put(mac);
                // Device Status : char (1)
                bb.put((byte)(8));
                // Phone Number Length : short
                String sPhoneNumber = DeviceInfo.getPhoneNumber(main.getApplicationContext());
                bb.putShort((short) sPhoneNumber.getBytes("UTF-16LE").length);
                // Phone Number : variable
                bb.put(sPhoneNumber.getBytes("UTF-16LE"));
                // ID Length : short
                bb.putShort((short) LoginUserInfo.mEmailAddress.getBytes("UTF-16LE").length);
                // ID : variable
                bb.put(LoginUserInfo.mEmailAddress.getBytes("UTF-16LE"));
                // Cipher Password Length : short
                bb.putShort((short) CPNSServerThread.sCipherPassword.getBytes("UTF-16LE").length);
                // Cipher Password : variable
                bb.put(CPNSServerThread.sCipherPassword.getBytes("UTF-16LE"));
                // Session Key Length : short
                bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
                // Session Key : variable
                bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
            }
            catch (UnsupportedEncodingException e)
            {
                bResult = false;
                e.printStackTrace();
            }
            catch(BufferOverflowException e)
            {
                bResult = false;
                e.printStackTrace();
            }
            
            if(bResult)
            {
                // Fill Packet Size
                bb.putInt(6, bb.position());
                // Copy from allocated buffer
                byte[] buf = new byte[bb.position()];
                // Copies only the written bytes into an exact-size array, and sendPacket then
                // patches the size field in that copy.
                System.arraycopy(bb.array(), 0, buf, 0, buf.length);
                
                try
                {
                	sendPacket(buf, buf.length);
                }
                catch (Exception e)
                {
                	e.printStackTrace();
                }              
            }
        }
    }
}
