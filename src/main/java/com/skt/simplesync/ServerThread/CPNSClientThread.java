/*
 * Serves one accepted TCP connection from a peer device, reading binary packets with a 16-byte
 * header and answering folder listings, thumbnails, file uploads and downloads, deletes, renames,
 * folder creation and sync session-key requests. run() collects socket bytes in one buffer, cuts
 * out each complete packet and hands it to handleThisCPNSPacket, which parses the body and replies
 * through sendPacket. An upload is streamed over many type-27 packets into the FileOutputStream
 * that the type-23/25 handler opened. A download is sent by sendFile from inside that handler, so
 * the receive loop waits until it finishes. The static iFileTransferStatus holds the thread id of
 * the one connection allowed to transfer a file at a time, and forceCloseSocket tears the
 * connection down and deletes an unfinished upload.
 */
package com.skt.simplesync.ServerThread;

import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;

import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.main.MainActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.ErrorChecker;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;
import com.skt.simplesync.util.SessionkeyGenerator;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * One instance per accepted socket; the thread's getId() doubles as the owner token stored in
 * iFileTransferStatus.
 */
public class CPNSClientThread extends Thread {
	
	/**
	 * Zero serves both as the per-connection idle state and, when run() ends and assigns it to
	 * iFileTransferStatus, as the "no transfer owner" value.
	 */
	public static final int STATUS_IDLE = 0x00;
	
	// remaining retries while the sync server interface is not bound yet
	private static int iSendSyncMessageCount = 40;
	/**
	 * Value that iSendSyncMessageCount is restored to after a successful addRemoteDevice, so each
	 * later registration again gets up to 40 retries, 3 seconds apart.
	 */
	private static final int MAX_SEND_SYNC_COUNT = 40;
	
	/**
	 * Connection state: STATUS_IDLE, STATUS_UPLOADING while the peer writes a file to this device,
	 * or STATUS_DOWNLOADING while this device sends one. It decides whether type-27 data is stored
	 * and whether forceCloseSocket deletes a partial file.
	 */
	private int iCurrentStatus;
	
	private static final int STATUS_DOWNLOADING = 0x01;
	private static final int STATUS_UPLOADING = 0x02;

	/**
	 * Set to null by forceCloseSocket; the end of run() then skips closing it a second time.
	 */
	public Socket soc = null;
	/**
	 * Both streams are created in run(), not in the constructor, and forceCloseSocket sets them to
	 * null.
	 */
	private DataInputStream dis;
	private DataOutputStream dos;
	
	/**
	 * Open only during an upload. The 23/25 handler opens it, and it is closed by the last type-27
	 * packet, by a type-31 error or by forceCloseSocket.
	 */
	private FileOutputStream fos;
	
	/**
	 * Peer address captured at construction; exitThread matches on it, and it stays readable for
	 * logging after soc is nulled.
	 */
	public String sClientIP;
	public int	  iClientPort;
	
	public String sDeviceName;
	public String sDeviceModel;
	
	public byte mShareType;
	
	public byte mDevType1;
	public byte mDevType2;
	
	public byte[] mDeviceMACAddress = new byte[6];
	
	private final String TAG = "CPNSClientThread";
	
	/**
	 * Stays empty until a 1282 request makes send_CPNS_SYNC_SESSIONKEY_RESP generate a key;
	 * forceCloseSocket passes it to removeRemoteDevice.
	 */
	public String sSyncSessionKey = "";
	
	/**
	 * Loop flag for run(). It is cleared by exitThread, by a failed upload write, and before run()
	 * returns on an unknown packet.
	 */
	boolean bRunning = false;
	
	/**
	 * Shared by all client threads. It is 0 when no file transfer is running, otherwise the
	 * getId() of the thread that won claimTransfer. Most paths that end a transfer reset it only
	 * when this thread is the owner.
	 */
	public static long iFileTransferStatus = 0;
	
	/**
	 * Only records the socket and the peer address; streams and buffer sizes are set up later in
	 * run(), on the new thread.
	 */
	public CPNSClientThread(Socket s) {
		iCurrentStatus = STATUS_IDLE;
		
		soc = s;
		
		// 5 second read timeout, run() retries the read on timeout
		try {
			soc.setSoTimeout(5000);
		} catch (SocketException e) {
			e.printStackTrace();
		}

		
		sClientIP = soc.getInetAddress().getHostAddress();
		iClientPort = soc.getPort();
		
		Logger.d(TAG, "incoming TCP client " + this.sClientIP + ":" + iClientPort);
		
	}	
	
	/**
	 * Ends this connection when sIPAddr names its peer, compared case-insensitively. A string of
	 * length 0 or 1 ends it whatever the peer, so one call can stop every client. sIPAddr must not
	 * be null, because its length is read first.
	 */
	public void exitThread(String sIPAddr)
	{
		if(sIPAddr.length() > 1)
		{
			if(sIPAddr.equalsIgnoreCase(sClientIP))
			{
				// Cleared before closing so that run(), woken by the failing read, leaves its loop
				// instead of reading again.
				bRunning = false;
				
				this.forceCloseSocket();
				
				Logger.e(TAG, "exitThread(" + sIPAddr + ") called by server -> due to received CPNS_CLOSE");
			}
		}
		else{
			bRunning = false;
			this.forceCloseSocket();
			
			Logger.e(TAG, "exitThread() called by server -> due to server close");
		}
	}
	
	
	/**
	 * Shuts the connection down in a fixed order: first an unfinished upload is discarded, then
	 * input, output and socket are closed, then the device is unregistered from the sync service.
	 * Each step catches its own exceptions, so a failure in one step, or streams that run() never
	 * created, does not stop the later steps.
	 */
	public void forceCloseSocket()
	{
		Logger.d(TAG, "forceCloseSocket() called ************ ");

		// Only an upload leaves a partly written file behind; closing fos first lets the delete
		// below go through.
		if(iCurrentStatus == STATUS_UPLOADING)
		{
			try {
				if(fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// sTransferingFilename is the absolute path stored when the upload stream was opened;
			// setting it to null keeps a second call from deleting again.
			if(sTransferingFilename != null)
			{
				File fTmp = new File(sTransferingFilename);
				
				if(fTmp.exists())
				{
					Logger.d(TAG, sTransferingFilename + " is DELETED!!!!!!!");
					fTmp.delete();
				}
				
				sTransferingFilename = null;
			}
		}
		
		if (soc != null)
		{
			try {
				// Shutting the input down first makes a dis.read blocked in run() return, so the
				// loop there can end.
				if(soc.isInputShutdown() == false)
					soc.shutdownInput();
				dis.close();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				dos.close();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// After the first close it waits one second and closes again if isConnected()
				// still reports true.
				soc.close();
				
				
				Thread.sleep(1000);
				
				if(soc != null)
				{
					if(soc.isConnected())
						soc.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			dis = null;
			dos = null;

			// With soc null, later calls skip this whole block; only the upload cleanup above can
			// run again.
			soc = null;
			
			// Undoes the addRemoteDevice made by send_CPNS_SYNC_SESSIONKEY_RESP, using the same
			// session key and device name.
			if(DeviceListScreenActivity.bUseSyncServer)
			{					
				if(DeviceListScreenActivity.mRemoteInterface != null && sSyncSessionKey != null)
				{
					try {
						Logger.d("SmartSyncNoti", "RemoteInterface(Remove) : " + LoginUserInfo.mDeviceName);
						DeviceListScreenActivity.mRemoteInterface.removeRemoteDevice(sSyncSessionKey, LoginUserInfo.mDeviceName);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	
	/**
	 * Receive loop. It reads into a fixed buffer, keeps partial data at the front of that buffer
	 * between reads and passes every complete packet to handleThisCPNSPacket. It ends on end of
	 * stream, a read error, an unknown packet type or a cleared bRunning, then closes the socket
	 * and marks the shared transfer slot free.
	 */
	public void run() {
		int iSocketBufferSize;
		
		try {
			// Both socket buffers are requested at 150000 bytes, the file chunk size. The sizes
			// before and after are logged because the system may grant a different size.
			iSocketBufferSize = soc.getReceiveBufferSize();
			Logger.d(TAG, "******socket receive buffer size = " + iSocketBufferSize);
			
			soc.setReceiveBufferSize(150000);
			
			iSocketBufferSize = soc.getReceiveBufferSize();
			Logger.d(TAG, "******socket receive buffer size = " + iSocketBufferSize);
			
			iSocketBufferSize = soc.getSendBufferSize();
			Logger.d(TAG, "******socket send buffer size = " + iSocketBufferSize);
			
			soc.setSendBufferSize(150000);
			
			iSocketBufferSize = soc.getSendBufferSize();
			Logger.d(TAG, "******socket send buffer size = " + iSocketBufferSize);
			
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		
		try {
			// The BufferedInputStream also provides the mark/reset that sendFile uses to look at
			// incoming packets while it sends.
			dis = new DataInputStream(new BufferedInputStream(soc.getInputStream()));
			dos = new DataOutputStream(soc.getOutputStream());
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		
		// If stream creation failed, the thread ends here without closing the socket.
		if(dis != null && dos != null)
		{
			// 150512 bytes holds one full chunk of 150000 data bytes plus room for a packet
			// header, the same size sendFile uses for the packets it builds.
			byte[] myIncomingBufferWithHeader = new byte[150512];
			byte[] myMemBuffer;
			
			
			// Count of bytes already kept at the front of the buffer from earlier reads; new data
			// is appended behind them.
			int iTotalBytesInMemBuffer = 0;
			
			boolean bIsReadFromSocketFailed = false;
			
			bRunning = true;
			
			while(bRunning)
			{
				if(bIsReadFromSocketFailed)
					break;


				// 1. read and populate mem buffer
				int iTotalReceivedBytes;

				try {
					// Reads at most the free space after the kept bytes. On the 5-second timeout
					// the read is simply repeated, and the kept bytes stay in place.
					iTotalReceivedBytes = dis.read(myIncomingBufferWithHeader, iTotalBytesInMemBuffer, myIncomingBufferWithHeader.length - iTotalBytesInMemBuffer);
				} 
				catch( SocketTimeoutException e)
				{
					Logger.d(TAG, "socket read input timeout .. wait again");
					continue;
				}catch (IOException e) {
					e.printStackTrace();
					break;
				}

				// Turns the count from this read into the total now in the buffer: 10 kept bytes
				// plus 40 newly read gives 50.
				if(iTotalBytesInMemBuffer > 0)
				{
					iTotalReceivedBytes += iTotalBytesInMemBuffer;
					iTotalBytesInMemBuffer = 0;
				}

				// A result of -1 is end of stream, meaning the peer closed the connection.
				if(iTotalReceivedBytes < 0)
				{
					Logger.e(TAG, "received packet length : " + iTotalReceivedBytes + " ... exiting NOW !!!");
					
					break;
				}
				else if(iTotalReceivedBytes <= 16)
				{
					// With 16 or fewer bytes there is at most a bare header, so the bytes stay at
					// the front and the next read appends to them.
					Logger.d(TAG, "received packet " + iTotalReceivedBytes + " bytes .. too small, so we wait for next read again ***************");
					CPNSUtil.displayByteArray(TAG, myIncomingBufferWithHeader, iTotalReceivedBytes);

					iTotalBytesInMemBuffer = iTotalReceivedBytes; // move read pointer to next loop


					continue;
					
				}
				else
				{
					// there may be more than 1 complete packet in incoming buffer
					int iTmpHeaderSize = 16;
					byte[] myTempIncomingBuffer;

					// The total packet length, header included, is the int at offset 6 of the
					// header; every reply built here writes it there with putInt(6, position).
					int iThisPacketSize = CPNSUtil.convertBytesToInt(myIncomingBufferWithHeader, 6);

					// A packet is parsed only once all of it is buffered; otherwise the else
					// branch keeps everything for the next read.
					if(iTotalReceivedBytes >= iThisPacketSize)
					{
						boolean bStillHaveCompletePacket = true;

						while(bStillHaveCompletePacket)
						{
							// the incoming buffer is COMPLETE .. parse it !!
							short CPNSPacketType = CPNSUtil.whatIsThisCPNSPacket(myIncomingBufferWithHeader, 0, iTotalReceivedBytes);

							// Type 0 means whatIsThisCPNSPacket did not recognise the header. The
							// stream can no longer be split into packets, so the bytes are saved
							// to a file and the connection is dropped.
							if(CPNSPacketType == 0)
							{
								Logger.e(TAG, "**** received UNKNOWN PACKET TYPE = " + CPNSPacketType + " (" + iTotalReceivedBytes + " bytes) ... offset = " + iTotalBytesInMemBuffer);

								Logger.e(TAG, "+++called to saveThisBufferToRandomFile( .. , " + iTotalBytesInMemBuffer + ", " + (iTotalReceivedBytes-iTotalBytesInMemBuffer));

								CPNSUtil.saveThisBufferToRandomFile(myIncomingBufferWithHeader, iTotalBytesInMemBuffer, (iTotalReceivedBytes-iTotalBytesInMemBuffer));

								// Only the first 50 bytes go to the log dump.
								if(iTotalReceivedBytes > 50)
									iTotalReceivedBytes = 50;
								
								CPNSUtil.displayByteArray(TAG, myIncomingBufferWithHeader, iTotalReceivedBytes);

								Logger.d(TAG, "client thread for socket " + this.sClientIP + ":" + iClientPort + " is exited.");

								if(!soc.isClosed())
									forceCloseSocket();

								bRunning = false;
								return;
							}
							else
							{
								// Each packet is handled from offset 0 because leftovers are
								// always moved to the front; the return value is the offset just
								// past the handled packet.
								int iTotalProcessed = handleThisCPNSPacket(CPNSPacketType, myIncomingBufferWithHeader, 0, iTotalReceivedBytes);

								// When the handler reports an end at or beyond the buffered count,
								// the buffer is emptied and the next read starts at the front.
								if(iTotalProcessed >= iTotalReceivedBytes)
								{
									// no more packets in incoming buffer...
									iTotalBytesInMemBuffer = 0;
									bStillHaveCompletePacket = false;
								}
								else
								{
									//there may be more packet in incoming buffer...
									myTempIncomingBuffer = new byte[iTotalReceivedBytes - iTotalProcessed];
									// Leftovers are copied to a temporary array and back to index
									// 0. For example, 300 bytes buffered with 120 processed leaves
									// 180 bytes at the front, and iTotalBytesInMemBuffer becomes
									// 180.
									myMemBuffer = myTempIncomingBuffer;
									System.arraycopy(myIncomingBufferWithHeader, iTotalProcessed, myMemBuffer, 0, myMemBuffer.length);

									System.arraycopy(myMemBuffer, 0, myIncomingBufferWithHeader, 0, myMemBuffer.length);
									iTotalBytesInMemBuffer = myMemBuffer.length;
									myMemBuffer = null;
									myTempIncomingBuffer = null;

									// A remainder of 16 bytes or less cannot be a complete packet,
									// so it waits for the next read.
									if(iTotalBytesInMemBuffer <= iTmpHeaderSize)
									{
										// nothing left to process, continue with next READ
										bStillHaveCompletePacket = false;
									}
									else
									{
										// make sure that buffer was complete
										CPNSPacketType = CPNSUtil.whatIsThisCPNSPacket(myIncomingBufferWithHeader, 0, iTotalReceivedBytes);
										if(CPNSPacketType == 0)
										{
											Logger.e(TAG, "**** received UNKNOWN PACKET TYPE = " + CPNSPacketType + " (" + iTotalReceivedBytes + " bytes) ... offset = " + iTotalBytesInMemBuffer);

											Logger.d(TAG, "client thread for socket " + this.sClientIP + ":" + iClientPort + " is exited.");

											if(!soc.isClosed())
												forceCloseSocket();

											bRunning = false;
											return;
										}
										else
										{
											// Reads the length of the next packet, which now
											// starts at the front of the buffer.
											iThisPacketSize = CPNSUtil.convertBytesToInt(myIncomingBufferWithHeader, 6);

											if(iTotalBytesInMemBuffer >= iThisPacketSize)
											{
												// the rest is a complete packet, handle it from the start of the buffer
												iTotalReceivedBytes = iTotalBytesInMemBuffer;
												iTotalBytesInMemBuffer = 0;
												bStillHaveCompletePacket = true;
											}
											else
											{
												// wait for the rest of the packet
												bStillHaveCompletePacket = false;
											}

										}
									}
								}
							}
						}
					}
					else
					{
						// not full packet in incoming buffer...
						iTotalBytesInMemBuffer = iTotalReceivedBytes; 	
					}
				}
			}

			myIncomingBufferWithHeader = null;

			Logger.d(TAG, "client thread for socket " + this.sClientIP + ":" + iClientPort + " is exited.");

			// soc may already be null or closed if exitThread or an unknown packet has shut the
			// connection down.
			if (soc != null && !soc.isClosed())
			{
				forceCloseSocket();
			}
			
			// Resets the shared slot to 0 (STATUS_IDLE), the free value, without checking which
			// thread owns it.
			iFileTransferStatus = STATUS_IDLE;
			
			bRunning = false;	
		}
	}
	
	// return offset of the end of this packet
	private int handleThisCPNSPacket(int packetType, byte[] buff, int offset, int iTotalReceivedBytes)
	{
		// the packet body starts behind the 16 byte header
		int CPNS_PACKET_OFFSET = 16;
		
		// ret defaults to offset plus the packet length from the header, for example 0 + 412 =
		// 412, so run() skips the whole packet whatever a case does; only type 27 can change it.
		// Most cases read their fields from the fixed offset 16, which matches because run()
		// always passes offset 0.
		int ret = 0;
		int iThisPacketSize = CPNSUtil.convertBytesToInt(buff, offset + 6);
		ret = (offset) + iThisPacketSize;
		
		Logger.d(TAG, ">> handleThisCPNSPacket() " + packetType);

		switch(packetType)
		{
		// Request layout after the header: a 4-byte request number, the directory name (UTF-16LE,
		// with a 2-byte byte length), a list type byte, a max buffer length, a start index, a max
		// count, an 8-byte base date, then the user id and two session keys. The reply is one
		// type-18 summary followed, after one second, by type-19 item packets.
		case 17:// CPNS_FILE_GETLIST_REQ, request to get folder listing
		{
			// The request number is copied as raw bytes and echoed in every reply so the peer can
			// match replies to its request.
			byte[] reqnum = new byte[4];
			System.arraycopy(buff, CPNS_PACKET_OFFSET, reqnum, 0, 4);
			CPNS_PACKET_OFFSET += 4;
			
			String sLocalDirName = null;
			
			try {
				int iDirLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				// Lengths are byte counts, so a 3-character name takes 6 bytes in UTF-16LE.
				sLocalDirName = new String(buff, CPNS_PACKET_OFFSET, iDirLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iDirLen;
				sLocalDirName = fix_file_full_path(sLocalDirName);
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			Logger.d(TAG, "+++++ sLocalDirName : " + sLocalDirName);
			
			byte LIST_TYPE;
			
			// LIST_TYPE 5 selects a plain directory listing below; any other value goes to the
			// media query together with the date, index and count filters.
			LIST_TYPE = buff[CPNS_PACKET_OFFSET];
			CPNS_PACKET_OFFSET++;

			Logger.d(TAG, "Received CPNS_FILE_GETLIST_REQ : '" + sLocalDirName + "', type : " + LIST_TYPE);
			
			int iMAX_BUF_LEN;
			int iFromIndex;
			int iMaxSize;
			long lBaseDate;
			
			iMAX_BUF_LEN = CPNSUtil.convertBytesToInt(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 4;

			iFromIndex = CPNSUtil.convertBytesToInt(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 4;

			iMaxSize = CPNSUtil.convertBytesToInt(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 4;

			lBaseDate = CPNSUtil.convertBytesToLong(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 8;

			
			
			String sUserId = null;
			String sSessionKey1 = null;
			String sSessionKey2 = null;

			try {
				int iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sUserId = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey1 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey2 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			

			// the credentials are not checked, the list is sent either way
			if(sUserId.length() > 0 && sSessionKey1.length() > 0 && sSessionKey2.length() > 0)
			{
			}
			
			// HTTP base address of this device on port 8080, sent to the peer in the summary
			// reply.
			String sURL = "http://" + CPNSServerThread.sOurIPAddress + ":8080/";
			
			HMediaScanner.FileSendListInfo[] lFileList;
			int iTotalFiles;
			byte bError;
			
			// The body is written with relative puts, and the length at offset 6 is patched last,
			// once the size is known.
			ByteBuffer bb = ByteBuffer.allocate(150000);
			
			//CPNS_FILE_GETLIST_RESP
			bb.put(CPNSUtil.createStandardCPNSHeader(18));
			
			
			bb.put(reqnum);
			
			Logger.d(TAG, "+++++ PREPARE FILE LIST +++++");
			Logger.d(TAG, "sLocalDirName : " + sLocalDirName);
			Logger.d(TAG, "LIST_TYPE : " + LIST_TYPE);
			Logger.d(TAG, "lDateSince : " + lBaseDate);
			Logger.d(TAG, "iListOffset : " + iFromIndex);
			Logger.d(TAG, "iListCount : " + iMaxSize);
			Logger.d(TAG, "+++++++++++++++++++++++++++++");
			if (LIST_TYPE == 5)
				lFileList = HMediaScanner.getNormalFileSendListInfo(sLocalDirName);
			else 
				lFileList = HMediaScanner.getMediaFileSendListInfo(sLocalDirName, LIST_TYPE, lBaseDate, iFromIndex, iMaxSize);
			
			// A null list from the scanner becomes error 1 with zero files. An empty array gives
			// error 0 with zero files. In both cases no type-19 packets follow.
			if(lFileList == null)
			{
				Logger.e(TAG, "***** unable to getLocalMediaContentsForSendListInfo('" + 
									sLocalDirName + "'," + 
									LIST_TYPE + "," + 
									iFromIndex + "," + 
									iMaxSize + ")");
				bError = 1;
				iTotalFiles = 0;
			}
			else
			{
				bError = 0;
				iTotalFiles = lFileList.length;
				
				Logger.d(TAG, "getLocalMediaContentsForSendListInfo('" + 
									sLocalDirName + "'," + 
									LIST_TYPE + "," + 
									iFromIndex + "," + 
									iMaxSize + ")" + 
									", total file : " + iTotalFiles);
			}
			
			bb.put(bError);
			bb.putInt(iTotalFiles);
			// The peer's max buffer length is echoed back unchanged.
			bb.putInt(iMAX_BUF_LEN);
			
			try {
			
				// Length prefixes are the byte counts of the encoded strings, cast to short.
				bb.putShort((short) sURL.getBytes("UTF-16LE").length);
				bb.put(sURL.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey2.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey2.getBytes("UTF-16LE"));
			
			} catch (Exception e1) {
				e1.printStackTrace();
				// This break leaves the switch without sending anything, and ret still tells run()
				// to skip the packet.
				break;
			}
			
			// Writes the final packet length into the header now that the body size is known.
			bb.putInt(6, bb.position());
			
			// If the summary cannot be sent, no item packets are attempted.
			if(sendPacket(bb.array(), bb.position()))
			{
				Logger.d(TAG, "Sent CPNS_FILE_GETLIST_RESP, error : " + bError + ", packet length : " + bb.position());
			}
			else
			{
				// on error .. 
				break;
			}
			
			
			if(bError == 0)
			{
				if(iTotalFiles >= 1)
				{
					try {
						// Waits one second between the summary and the first item packet.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						
						e.printStackTrace();
					}
					
					// DAT_TYPE marks each item packet's place in the series.
					final byte DAT_TYPE_MORE = 0x02;
					final byte DAT_TYPE_FINAL = 0x04;
					final byte DAT_TYPE_FIRST = 0x01;
					
					final int MAX_LIMIT = 100;
					
					byte DAT_TYPE;
					
					int iTotalSent = 0;
					int iCurrentSending;
					int SER_NUM = 0;
					
					byte[] buff2;

					// Items are sent in batches of at most MAX_LIMIT. The last batch is FINAL, a
					// first batch that is not also last is FIRST, and the rest are MORE. For
					// example, 250 files give 100 FIRST, 100 MORE and 50 FINAL, while 40 files
					// give a single FINAL packet.
					while(iTotalSent < iTotalFiles)
					{
						Logger.d(TAG, "****** iTotalFiles : " + iTotalFiles);
						Logger.d(TAG, "****** iTotalSent : " + iTotalSent);
						
						iCurrentSending = (iTotalFiles - iTotalSent);
						if(iCurrentSending > MAX_LIMIT)
							iCurrentSending = MAX_LIMIT;
						
						if((iCurrentSending + iTotalSent) >= iTotalFiles)
						{
							DAT_TYPE = DAT_TYPE_FINAL;
						}
						else if(iTotalSent == 0)
							DAT_TYPE = DAT_TYPE_FIRST;
						else
							DAT_TYPE = DAT_TYPE_MORE;

						// A fresh 150000-byte buffer is used for each batch of up to 100 items.
						bb = ByteBuffer.allocate(150000);
						
						//CPNS_FILE_SENDLIST_INFO
						bb.put(CPNSUtil.createStandardCPNSHeader(19));
						
						bb.put(reqnum);
						bb.put(DAT_TYPE);
						// SER_NUM numbers the item packets of this reply, starting at 0.
						bb.putInt(SER_NUM);
						Logger.d(TAG, "****** iCurrentSending : " + iCurrentSending);
						bb.putInt(iCurrentSending);
						
						for(int i=0; i<iCurrentSending; i++)
						{
							Logger.d(TAG, "===== No." + i + " Item ====");
							Logger.d(TAG, "Type : " + lFileList[i+iTotalSent].bType);
							Logger.d(TAG, "Size : " + lFileList[i+iTotalSent].lSize);
							Logger.d(TAG, "Duration : " + lFileList[i+iTotalSent].lDuration);
							Logger.d(TAG, "Date : " + lFileList[i+iTotalSent].lDate);
							Logger.d(TAG, "Path : " + lFileList[i+iTotalSent].sFullPath);
							Logger.d(TAG, "Description : " + lFileList[i+iTotalSent].sDescription);
							Logger.d(TAG, "============================");
							// Per item: a type byte; size, duration and date as 8-byte values;
							// then path and description, each as length-prefixed UTF-16LE.
							bb.put(lFileList[i+iTotalSent].bType);
							bb.putLong(lFileList[i+iTotalSent].lSize);
							bb.putLong(lFileList[i+iTotalSent].lDuration);
							bb.putLong(lFileList[i+iTotalSent].lDate);
							
							byte[] tmp2;
							
							try {
								tmp2 = lFileList[i+iTotalSent].sFullPath.getBytes("UTF-16LE");
								bb.putShort((short) tmp2.length);
								bb.put(tmp2);
								tmp2 = null;
								
								tmp2 = lFileList[i+iTotalSent].sDescription.getBytes("UTF-16LE");
								bb.putShort((short) tmp2.length);
								bb.put(tmp2);
								tmp2 = null;
							} catch (Exception e) {
								e.printStackTrace();
								Logger.d(TAG, "!@#@#$#$%#$%^$&%^& WHAT THE FUCK!! !@#@#$#$%#$%^$&%^&");
								// This break leaves only the loop over items; the batch is still
								// completed and sent below.
								break;
							}
						}
						
						try {
							bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
							bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
							
							bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
							bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
							
							bb.putShort((short) CPNSServerThread.sSessionKey2.getBytes("UTF-16LE").length);
							bb.put(CPNSServerThread.sSessionKey2.getBytes("UTF-16LE"));
						} catch (Exception e1) {
							e1.printStackTrace();
							// This break leaves the batch loop, so no further item packets are
							// sent.
							break;
						}
						
						// Patches the length of this item packet into the header.
						bb.putInt(6, bb.position());
						
						
						buff2 = bb.array();
						
						// A failed send ends the series, and the remaining batches are not sent.
						if(!sendPacket(buff2, bb.position()))
						{
							// on error .. 
							break;
						}
						
						Logger.d(TAG, "Sent CPNS_FILE_SENDLIST_INFO ... total files : " + iCurrentSending + " ... packet length : " + bb.position());
						
						// Moves on to the next slice of lFileList, which the loop above indexes
						// with i+iTotalSent.
						iTotalSent += iCurrentSending;
						SER_NUM++;
					}
				}
			}
			
			break;
		}
	
		// Request: a request number, a thumbnail type byte, a path count, each path
		// length-prefixed, then the user id and two keys. Replies are type-22 packets of up to
		// five thumbnails each. They carry back the peer's own user id and keys, not the server's.
		case 21:// CPNS_FILE_THUMBNAIL_REQ, request to get thumbnail
		{
			byte[] REQNUM = new byte[4];
			System.arraycopy(buff, CPNS_PACKET_OFFSET, REQNUM, 0, 4);
			CPNS_PACKET_OFFSET += 4;

			byte type = buff[CPNS_PACKET_OFFSET];
			CPNS_PACKET_OFFSET++;
			
			int iTotalThumbnail = CPNSUtil.convertBytesToInt(buff, CPNS_PACKET_OFFSET);
			
			CPNS_PACKET_OFFSET += 4;

			String sCurrentFullPath = null;
			
			ArrayList<String> listOfFile = new ArrayList<String>();
			
			String sUserId2 = null;
			String sSessionKey1_2 = null;
			String sSessionKey2_2 = null;
			
			Logger.d(TAG, "Received CPNS_FILE_THUMBNAIL_REQ, packet size : " + iThisPacketSize + ", total file : " + iTotalThumbnail);

			int cnt;

			try {

				for(int i=0; i<iTotalThumbnail; i++)
				{
					cnt = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
					CPNS_PACKET_OFFSET += 2;
					sCurrentFullPath = new String(buff, CPNS_PACKET_OFFSET, cnt, "UTF-16LE");
					// Embedded NUL characters are stripped from each path.
					sCurrentFullPath = sCurrentFullPath.replace("\0", "");
					CPNS_PACKET_OFFSET += cnt;
					
					// Empty paths are kept as empty strings so reply items stay in the requested
					// order; each one gets a zero thumbnail length.
					if(sCurrentFullPath != null && sCurrentFullPath.length() > 0)
					{
						listOfFile.add(sCurrentFullPath);
						
						Logger.d(TAG, i + ". (" + cnt + ") \"" + sCurrentFullPath + "\", file name length : " + cnt);
					}
					else
					{
						listOfFile.add("");
						Logger.e(TAG, i + ". (" + cnt + ") \"" + sCurrentFullPath + "\", file name length : " + cnt);
					}
				}

				iTotalThumbnail = listOfFile.size();

				cnt = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sUserId2 = new String(buff, CPNS_PACKET_OFFSET, cnt, "UTF-16LE");
				CPNS_PACKET_OFFSET += cnt;

				cnt = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey1_2 = new String(buff, CPNS_PACKET_OFFSET, cnt, "UTF-16LE");
				CPNS_PACKET_OFFSET += cnt;

				cnt = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey2_2 = new String(buff, CPNS_PACKET_OFFSET, cnt, "UTF-16LE");
				CPNS_PACKET_OFFSET += cnt;

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			Logger.d(TAG, "*** after parsing file total : " + iTotalThumbnail);

			int	iTotalSentThumbnail	= 0;
			final int MAX_LIMIT	= 5;
			
			ByteBuffer bb = ByteBuffer.allocate(150000);
			
			byte[] buff2;

			// One packet is sent per batch of up to MAX_LIMIT paths; 12 paths give batches of 5, 5
			// and 2.
			while(iTotalSentThumbnail < iTotalThumbnail)
			{
				
				bb.put(CPNSUtil.createStandardCPNSHeader(22));
				bb.put(REQNUM);
                bb.put(type);
                
        		// thumbnail count, filled in once the items are written
        		bb.putInt(0);
        		
                int iCurrentSending = 0;
                
                // The extra size check against listOfFile keeps the index inside the list.
                for(; iCurrentSending<MAX_LIMIT && (iTotalSentThumbnail + iCurrentSending) < iTotalThumbnail && (iTotalSentThumbnail + iCurrentSending) < listOfFile.size(); iCurrentSending++)
                {
	                try {
	                	// Each item is the path echoed back, then a 4-byte thumbnail length and
	                	// its bytes, or length 0 when no thumbnail was produced.
	                	bb.putShort((short) listOfFile.get(iTotalSentThumbnail + iCurrentSending).getBytes("UTF-16LE").length);
						bb.put(listOfFile.get(iTotalSentThumbnail + iCurrentSending).getBytes("UTF-16LE"));
	                } catch (UnsupportedEncodingException e) {
	                	e.printStackTrace();
	                	// An encoding failure returns ret at once, so this batch is not sent.
	                	return ret;
					}
	                
		                if(listOfFile.get(iTotalSentThumbnail + iCurrentSending).length() > 0)
		                {
		                    buff2 = HMediaScanner.getThumbnail(type, listOfFile.get(iTotalSentThumbnail + iCurrentSending));
		                    if(buff2 != null)
		                    {
		                    	// If the thumbnail does not fit, the buffer is replaced before
		                    	// writing. The new capacity is the old one plus 150000 bytes, and
		                    	// flip() limits the copy to the bytes written so far.
		                    	if(bb.capacity() - bb.position() < buff2.length)
			            		{
		                    		// grow the buffer and keep what is already written
		                    		ByteBuffer tmp = ByteBuffer.allocate(bb.limit() + 150000);
		                    		bb.flip();
		                    		tmp.put(bb);
		                    		bb = tmp;
		                    	}
		                    	bb.putInt(buff2.length);
		                        bb.put(buff2);
		                    }
		                    else
		                    {
		                    	bb.putInt(0);
		                    }
		                    buff2 = null;
		            	
		                }
		                else
		                    bb.putInt(0);
                }
                
                try {
                	bb.putShort((short) sUserId2.getBytes("UTF-16LE").length);
                	bb.put(sUserId2.getBytes("UTF-16LE"));
                	
                	bb.putShort((short) sSessionKey1_2.getBytes("UTF-16LE").length);
                	bb.put(sSessionKey1_2.getBytes("UTF-16LE"));
                	
                	bb.putShort((short) sSessionKey2_2.getBytes("UTF-16LE").length);
                	bb.put(sSessionKey2_2.getBytes("UTF-16LE"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return ret;
				}
                
                // Offset 21 is the count placeholder: 16 header bytes, 4 request-number bytes and
                // 1 type byte.
                bb.putInt(21, iCurrentSending);

                bb.putInt(6, bb.position());
                
                buff2 = bb.array();
                
                if(sendPacket(buff2, bb.position()))
                {
                	Logger.d(TAG, "Sent CPNS_FILE_THUMBNAIL_INFO, total thumbnail : " + iCurrentSending + ", size : " + bb.position() + " ********************************");
                }
                else
                {
                	// on error .. 
                	break;
                }

                iTotalSentThumbnail += iCurrentSending;
                // clear() resets the position to 0 so the next batch starts at the front; a buffer
                // that has grown is kept at its larger size.
                bb.clear();
            }
		
			bb = null;
		
			break;
		}
			
		// Both types request a transfer. Type 23 also carries a start offset and is answered with
		// type 24, which includes the resume point; type 25 is answered with type 26. Fields:
		// request number, direction short, content type byte, file size, the optional start
		// offset, source path, destination name, user id and two keys.
		case 23:// file request with a start offset
		case 25:// file request
		{
			byte[] REQNUM = new byte[4];
			System.arraycopy(buff, CPNS_PACKET_OFFSET, REQNUM, 0, 4);
			CPNS_PACKET_OFFSET += 4;

			short DIRECTION;
			// DIRECTION 0 is handled as an upload into this device; any other value as a download
			// from it.
			DIRECTION = (short) CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 2;
			
			byte FILE_CONTENT_TYPE;
			
			FILE_CONTENT_TYPE = buff[CPNS_PACKET_OFFSET];
			CPNS_PACKET_OFFSET++;

			long lFilesize;
			lFilesize = CPNSUtil.convertBytesToLong(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 8;

			long lStartOffset = 0;
			if(packetType == 23)
			{
				// For an upload, the received offset is replaced below by the length of the file
				// already on disk.
				lStartOffset = CPNSUtil.convertBytesToLong(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 8;
			}
			
			String sLocalDirName = null;
			String sDestName = null;
			String sUserID = null;
			String sSessionKey1 = null;
			String sSessionKey2 = null;
			
			try {
				int iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sLocalDirName = new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iFilenameLen;
				sLocalDirName = fix_file_full_path(sLocalDirName);
				
				iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sDestName = new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iFilenameLen;
				sDestName = fix_file_full_path(sDestName);
				
				int iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sUserID = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey1 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey2 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
				
			File f = null;
			byte error = 0;
			String sSourceFileFullPath = sLocalDirName, sDestFileFullPath = sDestName;
			
			if(DIRECTION == 0)
			{
				// the client writes a file to this device

				String sUploadFilePath;
				
				// The state is set before the type check; the breaks below leave the case without
				// sending a reply.
				iCurrentStatus = STATUS_UPLOADING;
				
				// Audio, video and image uploads keep only the file name and go into the matching
				// root folder. Type 5 keeps the whole relative path under the file root, so that
				// path is checked to stay inside that folder.
				if(FILE_CONTENT_TYPE == 2)
				{
					sUploadFilePath = CPNSUtil.sLocalAudioRootFolder + new File(sDestFileFullPath).getName();
				}
				else if(FILE_CONTENT_TYPE == 1)
				{
					sUploadFilePath = CPNSUtil.sLocalVideoRootFolder + new File(sDestFileFullPath).getName();
				}
				else if(FILE_CONTENT_TYPE == 4)
				{
					sUploadFilePath = CPNSUtil.sLocalImageRootFolder + new File(sDestFileFullPath).getName();
				}
				else if(FILE_CONTENT_TYPE == 5)
				{
				    sUploadFilePath = CPNSUtil.sLocalFileRootFolder + sDestFileFullPath;
				    
				    if(!CPNSUtil.isInsideFolder(String.valueOf(CPNSUtil.sLocalFileRootFolder), sUploadFilePath))
				    {
				    	Logger.e(TAG, "upload path outside of file root folder : " + sUploadFilePath);
				    	// A rejected path ends the case with no reply and no file opened.
				    	break;
				    }
				}
				else{
					// unknown file type ??? 
					break;
				}
				Logger.d(TAG, "++++++++++++ UploadFilePath : " + sUploadFilePath);

				// Only one connection may transfer at a time; if another thread owns the slot, the
				// reply carries error 1.
				if(!claimTransfer())
				{
					// already in transfer, return error by file locked !!
					error = 1;
				}
				else
				{
					f = new File(sUploadFilePath);
					
					if(f.exists())
					{
						// For a resume, the length of the existing file becomes the start offset
						// reported back: 40000 bytes on disk of a 100000-byte file resumes at
						// 40000. A file already as large as the announced size is deleted and
						// restarted from 0.
						if(packetType == 23)
						{
							lStartOffset = f.length();
							
							if(lStartOffset >= lFilesize)
							{
								lStartOffset = 0;
								if(!f.delete())
								{
									error = 1;
								}
							}
						}
						else
						{
							// A plain type-25 request always replaces an existing file.
							if(!f.delete())
							{
								error = 1;
							}
						}
					}
				}
				
				// Free space is compared with the full announced size, even when resuming. Too
				// little space gives error 2, which overrides any earlier error.
				if(CPNSUtil.getAvailableMemorySize(false) < lFilesize)
				{
					error = (byte) 2;
					// not enough space in SDCARD !!!
					Logger.e(TAG, "client request upload : " + sTransferingFilename + ", size : "  + lFilesize + ", error : " + error + " .. NOT ENOUGH SPACE in SDCARD**");
				}
				else
				{
					if(error == 0)
					{
						// ErrorChecker is told a write has started; the matching endWriteFile call
						// comes when the last data packet has been stored.
						ErrorChecker.startWriteFile(sUploadFilePath);
					
						boolean resume;

						if(packetType == 23)
							resume = true;
						else
							resume = false;
						
						try {
							// Append mode is used only for a resume, so new data lands after the
							// bytes already on disk.
							fos = new FileOutputStream(f, resume);
							
							// iRemoteFileSize is the announced total, and iTotalDownloaded counts
							// the bytes stored from type-27 packets; the type-27 handler compares
							// the two to detect the end.
							iRemoteFileSize = lFilesize;
							iTotalDownloaded = 0;
							
							sTransferingFilename = f.getAbsolutePath();
							Logger.d(TAG, "client request upload : " + sTransferingFilename + ", size : "  + lFilesize + ", error : " + error);
						} catch (Exception e) {
							e.printStackTrace();
							// A failure to open the file clears the shared slot and ends the case
							// with no reply.
							iFileTransferStatus = 0;
							
							break;
						}
					}
				}
				
				iTotalReceived_CPNS_FILE_WRITEFILE = 0;

			}
			else
			{
				// the client reads a file from this device

				iCurrentStatus = STATUS_DOWNLOADING;
				
				// A download needs the file to exist under external storage and the transfer slot
				// to be free; otherwise the reply carries error 1.
				f = new File(sSourceFileFullPath);
				
				if(f.exists() && CPNSUtil.isInsideFolder(Environment.getExternalStorageDirectory().getPath(), sSourceFileFullPath))
				{
					if(claimTransfer())
					{
						long lTrueFileSize = f.length();

						if(lFilesize != lTrueFileSize)
						{
							Logger.e(TAG, "WARNING (download), but \"" + sSourceFileFullPath + "\" REAL filesize = " + lTrueFileSize + ", the requested filesize = " + lFilesize);

							// The reply announces the real size, so the peer expects the number of
							// bytes actually sent.
							lFilesize = lTrueFileSize;
						}
					}
					else
					{
						error = 1;
					}
				}
				else
				{
					error = 1;
				}

				Logger.d(TAG, "Received CPNS_FILE_WRITEFILE_REQ (download) : '" + sSourceFileFullPath + ", type : " + FILE_CONTENT_TYPE + ", error : " + error);	
			}
			
			// 1024 bytes are allocated for the reply, which holds two paths and three ids.
			ByteBuffer bb = ByteBuffer.allocate(1024);
			
			if(packetType == 23)
			{
				bb.put(CPNSUtil.createStandardCPNSHeader(24));

				bb.put(REQNUM);
				bb.putShort(DIRECTION);

				bb.put(FILE_CONTENT_TYPE);
				bb.putLong(lFilesize);
				
				bb.putLong(lStartOffset);
			}
			else
			{
				bb.put(CPNSUtil.createStandardCPNSHeader(26));

				bb.put(REQNUM);
				bb.putShort(DIRECTION);

				bb.put(FILE_CONTENT_TYPE);
				bb.putLong(lFilesize);
			}

			try {
				bb.putShort((short) sSourceFileFullPath.getBytes("UTF-16LE").length);
				bb.put(sSourceFileFullPath.getBytes("UTF-16LE"));
				
				// For a successful upload, the destination in the reply is the absolute path
				// actually opened, not the name the peer sent.
				if(iCurrentStatus == STATUS_UPLOADING && error == 0)
				{
					sDestFileFullPath = f.getAbsolutePath();
				}
				
				bb.putShort((short) sDestFileFullPath.getBytes("UTF-16LE").length);
				bb.put(sDestFileFullPath.getBytes("UTF-16LE"));
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			bb.put(error);
			// 150000 is the chunk size; it matches iChunkSize in sendFile.
			bb.putInt(150000);

            try {
				bb.putShort((short) sUserID.getBytes("UTF-16LE").length);
				bb.put(sUserID.getBytes("UTF-16LE"));
				
				bb.putShort((short) sSessionKey1.getBytes("UTF-16LE").length);
				bb.put(sSessionKey1.getBytes("UTF-16LE"));
				
				bb.putShort((short) sSessionKey2.getBytes("UTF-16LE").length);
				bb.put(sSessionKey2.getBytes("UTF-16LE"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

            bb.putInt(6, bb.position());

            byte[] buff2 = bb.array();
            
            if(sendPacket(buff2, bb.position()))
            {
            	Logger.d(TAG, "Sent CPNS_FILE_WRITEFILE_RESP, packet length : " + bb.position() + ", time : " + System.currentTimeMillis());
            	
            	// On every path where error is 0, claimTransfer has already stored this thread's
            	// id.
            	if(error == 0)
            	{
            		iFileTransferStatus = this.getId();
            		
            		// A download is served right here, and this thread's receive loop waits until
            		// the whole file is sent. Packets that arrive meanwhile stay in the socket,
            		// except a type-31 cancel, which sendFile handles itself.
            		if(iCurrentStatus == STATUS_DOWNLOADING)
            		{
            			// sending rest of file remaining .. 
            			try {
            				// give the response time to arrive before the file data
							Thread.sleep(1000);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
            			
            			// Records the file being sent for the log messages of the cancel handler.
            			sTransferingFilename = sSourceFileFullPath;
            			
    					if(!sendFile(f, lStartOffset, REQNUM, DIRECTION, sUserID, sSessionKey1, sSessionKey2, dos))
    					{
    						Logger.e(TAG, "sending file to client failed.");
    					}
    					else
    					{
    						Logger.d(TAG, "sending file to client SUCCESSED ****");
    					}
    					
    					// Whether sendFile succeeded or failed, the slot and the state are
    					// released once it returns.
    					iFileTransferStatus = 0;
    					iCurrentStatus = STATUS_IDLE;
            		}
            	}
            	else
            	{
            		// An error reply releases the slot only if this thread holds it, for example a
            		// slot claimed before the space check failed.
            		if(iFileTransferStatus == this.getId())
            		{
            			iFileTransferStatus = 0;
            		}
            		
            		iCurrentStatus = STATUS_IDLE;
            	}
            }
			break;
		}
			
		// Data packet of an upload. Its fixed layout matches sendFile: total packet count at
		// offset 22, serial number at 26, then three strings and a 4-byte data length just before
		// the data.
		case 27:// CPNS_FILE_WRITEFILE
		{
			final int TOT_CNT = CPNSUtil.convertBytesToInt(buff, offset + 22);
			final int SER_NUM = CPNSUtil.convertBytesToInt(buff, offset + 26);
			CPNS_PACKET_OFFSET = offset + 30;
			
			String sUserId1 = null;
			String sSessionKey1_1 = null;
			String sSessionKey2_1 = null;

			try {
				int iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sUserId1 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey1_1 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey2_1 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			final int iDataLen = CPNSUtil.convertBytesToInt(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 4;
			
			// the packet header is not completely received yet
			if(CPNS_PACKET_OFFSET > iTotalReceivedBytes)
			{
				// ret = offset tells run() that nothing of this packet was consumed.
				ret = offset;
				break;
			}
			
			if(iCurrentStatus == STATUS_UPLOADING)
			{
				// Stores iDataLen bytes starting just after the length field; a negative result
				// means a write or a read failed.
				int iPosDiff = saveThisBufferToFile(fos, dis, buff, CPNS_PACKET_OFFSET, iTotalReceivedBytes, iDataLen);
				if(iPosDiff < 0)
				{
					// the data could not be stored, drop the connection
					bRunning = false;
					break;
				}
				iTotalDownloaded += iPosDiff;
				
				Logger.d(TAG, "Received CPNS_FILE_WRITEFILE : " + SER_NUM + "/" + TOT_CNT + ", size : " + iTotalDownloaded + "/" + iRemoteFileSize + "******");

				
				// The upload ends at the last serial (TOT_CNT-1, e.g. serial 2 of 3) or once the
				// stored byte count reaches the announced size, whichever comes first.
				if( SER_NUM >= (TOT_CNT-1) || iTotalDownloaded >= iRemoteFileSize)
				{
					Logger.d(TAG, "file upload finished / exited : " + iTotalDownloaded + " ... " + iRemoteFileSize);

					try {
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					ErrorChecker.endWriteFile();
					
					// The finished file is passed to the media scanner before its name is cleared.
					HMediaScanner.SyncScan(sTransferingFilename);
					
					sTransferingFilename = null;
	
					// The ack carries direction 0 and error 0, with a zero in the request-number
					// position.
					send_CPNS_FILE_WRITEFILE_ACK((short)0, (byte)0);
					
					iFileTransferStatus = 0;
					iCurrentStatus = STATUS_IDLE;
				}
			}
			else
			{
				Logger.d(TAG, "received CPNS_FILE_WRITEFILE packet BUT iCurrentStatus != STATUS_DOWNLOADING ******");
			}
			
			// The progress counters are updated for every type-27 packet, even when no upload is
			// running.
			iTotalReceived_CPNS_FILE_WRITEFILE = SER_NUM;
			iTotalMAX_CPNS_FILE_WRITEFILE = TOT_CNT;
			
			break;
		}
			
		// The peer confirms the end of a download sent by sendFile; byte 22 is its error code,
		// which is only logged.
		case 28:// CPNS_FILE_WRITEFILE_ACK
		{
			byte err = buff[offset + 22];
			
			Logger.d(TAG, "Received CPNS_FILE_WRITEFILE_ACK, error code : " + err + ", file '" + sTransferingFilename + "'");
			
			if(iFileTransferStatus == this.getId())
				iFileTransferStatus = 0;
			
			iCurrentStatus = STATUS_IDLE;
			
			break;
		}
			
		// Request: a request number, the path, a content type byte, then three length-prefixed
		// strings. The reply is type 30 with an error code, the path and the mapped type.
		case 29:// CPNS_FILE_DELETEFILE_REQ
		{
			byte[] REQNUM = new byte[4];
			System.arraycopy(buff, CPNS_PACKET_OFFSET, REQNUM, 0, 4);
			CPNS_PACKET_OFFSET += 4;
			
			String sFullPathFile = null;
			
			try {
				int iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sFullPathFile = new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET = CPNS_PACKET_OFFSET + iFilenameLen;
				sFullPathFile = fix_file_full_path(sFullPathFile);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			byte FILE_CONTENT_TYPEE = buff[CPNS_PACKET_OFFSET];
			CPNS_PACKET_OFFSET++;

			try {
				int iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// map the received content type to the media scanner type
			byte type;

			// Mapping: 2→6, 1→5, 4→7, 5→8. An unknown type ends the case with no reply.
			if(FILE_CONTENT_TYPEE == 2)
			{
				type = 6;
			}
			else if(FILE_CONTENT_TYPEE == 1)
			{
				type = 5;
			}
			else if(FILE_CONTENT_TYPEE == 4)
			{
				type = 7;
			}
			else if(FILE_CONTENT_TYPEE == 5)
			{
				type = 8;
			}
			else{
				// unknown media type ??? 
				break;
			}
			
			byte bErrorCode;
			
			File fDel = new File(sFullPathFile);
			
			Logger.d(TAG, ">>> current transfering file full path : " + MainActivity.getCurrentTransferingFileFullPath());
			// Checks run in order. A path outside external storage gives 1. A missing media file
			// gives 2, and its media record is still removed. The file currently in transfer gives
			// 1; the leading slash that fix_file_full_path stripped is added back to compare with
			// MainActivity's path. A directory gives 4. Otherwise the delete itself gives 0 or 1.
			// A missing type-8 file skips the second check and ends with 1 from the failed delete.
			if(!CPNSUtil.isInsideFolder(Environment.getExternalStorageDirectory().getPath(), sFullPathFile))
			{
				// only the shared storage is the peer's to delete in
				bErrorCode = (byte) 1;
			}
			else if(!fDel.exists() && (type != 8))
			{
				bErrorCode = (byte) 2;
				HMediaScanner.deleteMedia(type, sFullPathFile);
			}
			else if(("/" + sFullPathFile).equals(MainActivity.getCurrentTransferingFileFullPath()))
			{
				Logger.d(TAG, "the file is transfering item.");
				bErrorCode = (byte) 1;
			}
			else if(fDel.isDirectory())
			{
				// CANNOT delete a folder
				bErrorCode = (byte) 4;
			}
			else
			{
				if(fDel.delete())
				{
					bErrorCode = 0;
					if(type != 8)
					{
						HMediaScanner.deleteMedia(type, sFullPathFile);
					}
					if(type == 5)
					{
						// a video may have caption files next to it
						Logger.d(TAG, "++++ RECEIVED_TYPE_FILE_VIDEO");
						// Caption names replace the extension. If the last dot is absent or lies
						// in a directory name, as in "Movies/a.b/clip", the whole path is kept,
						// giving "Movies/a.b/clip.smi".
						int nIndex = sFullPathFile.lastIndexOf(".");
						if(nIndex <= sFullPathFile.lastIndexOf("/"))
							nIndex = sFullPathFile.length();
						String strCaptionFileName = sFullPathFile.substring(0, nIndex) + ".smi";
						File captionSmiFile = new File(strCaptionFileName); 
						Logger.d(TAG, "++++ DELETE FILE FULL PATH : " + strCaptionFileName);								

						strCaptionFileName = sFullPathFile.substring(0, nIndex) + ".srt";
						File captionSrtFile = new File(strCaptionFileName); 
						Logger.d(TAG, "++++ DELETE FILE FULL PATH : " + strCaptionFileName);						
						
						
						// Caption deletions do not change the error code.
						if (captionSmiFile.exists())
						{
							boolean bRtn = captionSmiFile.delete();
							Logger.d(TAG, " DELETE CAPTION FILE(.SMI) - " + bRtn);
						}
						
						if (captionSrtFile.exists())
						{
							boolean bRtn = captionSrtFile.delete();
							Logger.d(TAG, " DELETE CAPTION FILE(.SRT) - " + bRtn);
						}							
						
						
					}
				}
				else
				{
					bErrorCode = 1;
				}
			}
			
			Logger.d(TAG, "received CPNS_FILE_DELETEFILE_REQ : '" + sFullPathFile + "', error code : " + bErrorCode);
			
			ByteBuffer bb = ByteBuffer.allocate(1024);
			
			//CPNS_FILE_DELETEFILE_RESP
			bb.put(CPNSUtil.createStandardCPNSHeader(30));
			bb.put(REQNUM);
			bb.put(bErrorCode);
			
			try {
				bb.putShort((short) sFullPathFile.getBytes("UTF-16LE").length);
				bb.put(sFullPathFile.getBytes("UTF-16LE"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			}
				
			// The reply carries the mapped type, not the received one.
			bb.put(type);
				
			try {
				bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey2.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey2.getBytes("UTF-16LE"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			}

			// write the packet length into the header
			bb.putInt(6, bb.position());
			
			if(sendPacket(bb.array(), bb.position()))
			{
				Logger.d(TAG, "Sent CPNS_FILE_DELETEFILE_RESP(" + sFullPathFile + "), error : " + bErrorCode);
			}
			
			
			break;
		}
			
		// The peer cancels a transfer or reports an error on it. The request number, serial number
		// and error byte are echoed in a type-32 ack.
		case 31:// CPNS_FILE_WRITEFILE_ERROR
		{
			byte[] REQNUM = new byte[4];
			System.arraycopy(buff, CPNS_PACKET_OFFSET, REQNUM, 0, 4);
			CPNS_PACKET_OFFSET += 4;
			
			int iSerialNum = CPNSUtil.convertBytesToInt(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 4;
			
			byte bErrorCode2 = buff[CPNS_PACKET_OFFSET];
			CPNS_PACKET_OFFSET += 1;
			
			String sUserId1 = null;
			String sSessionKey1_1 = null;
			String sSessionKey2_1 = null;

			try {
				int iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sUserId1 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey1_1 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;

				iLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sSessionKey2_1 = new String(buff, CPNS_PACKET_OFFSET, iLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iLen;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			// Because iCurrentStatus returns to idle and sTransferingFilename is cleared below,
			// forceCloseSocket will not delete this file later.
			if(iCurrentStatus == STATUS_UPLOADING)
			{
				// upload error from client
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// the partly written file is kept
				new File(sTransferingFilename).exists();
				
				Logger.d(TAG, "Received CPNS_FILE_WRITEFILE_ERROR to cancel UPLOAD '" + sTransferingFilename + "' ****");
			}
			else
			{
				// download cancel... just flag for break download loop process
				bCancelTransfer = true;
				
				// Waits two seconds before closing fisDownload, the stream that sendFile's loop
				// reads from.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(fisDownload != null)
				{
					try {
						fisDownload.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					fisDownload = null;	
				}
				
				Logger.d(TAG, "Received CPNS_FILE_WRITEFILE_ERROR to cancel DOWNLOAD '" + sTransferingFilename + "' ****");
			}
			
			// The slot is released only if this thread owns it.
			if(iFileTransferStatus == this.getId())
			{
				iFileTransferStatus = 0;
			}
			
			iCurrentStatus = STATUS_IDLE;
			
			sTransferingFilename = null;
			
			ByteBuffer bb = ByteBuffer.allocate(1024);

			// construct CPNS_FILE_WRITEFILE_ERROR_ACK
			bb.put(CPNSUtil.createStandardCPNSHeader(32));
			
			bb.put(REQNUM);
			bb.putInt(iSerialNum);
			bb.put(bErrorCode2);

			try {
				bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey2.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey2.getBytes("UTF-16LE"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			}

			// write the packet length into the header
			bb.putInt(6, bb.position());
			
			if(sendPacket(bb.array(), bb.position()))
			{
				Logger.d(TAG, "Sent CPNS_FILE_WRITEFILE_ERROR_ACK, packet length : '" + bb.position());
			}

			break;			
		}

			
		// Request: a request number, the old path, the new path, a content type byte, then three
		// length-prefixed strings. Type 0 gives error 3, a missing source gives 2, and a failed
		// storage check or rename gives 1.
		case 37:// CPNS_FILE_RENAMEFILE_REQ
		{
			String sLocalDirName = null;
			String sNewName = null;
			byte[] REQNUM = new byte[4];
			System.arraycopy(buff, CPNS_PACKET_OFFSET, REQNUM, 0, 4);
			CPNS_PACKET_OFFSET += 4;
			
			try {
				int iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sLocalDirName = new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET = CPNS_PACKET_OFFSET + iFilenameLen;
				sLocalDirName = fix_file_full_path(sLocalDirName);
				
				iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sNewName = new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iFilenameLen;
				sNewName = fix_file_full_path(sNewName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
				
			byte FILE_CONTENT_TYPEE = buff[CPNS_PACKET_OFFSET];
			CPNS_PACKET_OFFSET++;

			try {
				int iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iFilenameLen;

				iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET = CPNS_PACKET_OFFSET + iFilenameLen;

				iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iFilenameLen;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			Logger.d(TAG, "Received CPNS_FILE_RENAMEFILE_REQ : '"+ sLocalDirName + "' to '" + sNewName + "'");
			
			File newFile = null;
			boolean isSuccess = true;
			byte bErrorCode;
			
			if( FILE_CONTENT_TYPEE == 0 )
			{
				bErrorCode = (byte) 3;				
			}
			else
			{
				File f1 = new File(sLocalDirName);
				
				if(!f1.exists())
				{
					bErrorCode = (byte) 2;
				}
				else
				{
					newFile = new File( sNewName );					
					// Both paths must lie inside external storage; && short-circuits, so renameTo
					// runs only when both checks pass.
					isSuccess = CPNSUtil.isInsideFolder(Environment.getExternalStorageDirectory().getPath(), sLocalDirName)
							&& CPNSUtil.isInsideFolder(Environment.getExternalStorageDirectory().getPath(), sNewName) && f1.renameTo( newFile );
					if(!isSuccess)
					{
						bErrorCode = (byte) 1;
					}
					else
					{
						bErrorCode = 0;
						
						// On success, the old media record is removed using the received type, and
						// the new path is scanned.
						HMediaScanner.deleteMedia(FILE_CONTENT_TYPEE, sLocalDirName);
						
						HMediaScanner.SyncScan(sNewName);
					}
				}
			}
			
			
			
			
			ByteBuffer bb = ByteBuffer.allocate(1024);
			bb.put(CPNSUtil.createStandardCPNSHeader(38));
			bb.put(REQNUM);
			bb.put(bErrorCode);
			
			try {
				bb.putShort((short) sLocalDirName.getBytes("UTF-16LE").length);
				bb.put(sLocalDirName.getBytes("UTF-16LE"));
				
				bb.putShort((short) sNewName.getBytes("UTF-16LE").length);
				bb.put(sNewName.getBytes("UTF-16LE"));
				
				bb.put(FILE_CONTENT_TYPEE);

				bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey2.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey2.getBytes("UTF-16LE"));
			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			}

			bb.putInt(6, bb.position());
			
			if(sendPacket(bb.array(), bb.position()))
			{
				Logger.d(TAG, "Sent CPNS_FILE_RENAMEFILE_RESP : '"+ sLocalDirName + "' to '" + sNewName + "', error : " + bErrorCode);
			}
		
			break;
		}

		// Request: a request number, a media type, the folder name, the user id and two keys.
		// convertPathToRealPath turns the name and media type into the path that is created.
		case 39:// CPNS_FILE_MAKEFOLDER_REQ
		{
			byte[] REQNUM = new byte[4];
			System.arraycopy(buff, CPNS_PACKET_OFFSET, REQNUM, 0, 4);
			CPNS_PACKET_OFFSET += 4;
			
			byte mediaType = buff[CPNS_PACKET_OFFSET];
			CPNS_PACKET_OFFSET += 1;
			
			String sFolderName = null; 
			
			try {
				int iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sFolderName = new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET = CPNS_PACKET_OFFSET + iFilenameLen;

				sFolderName = fix_file_full_path(sFolderName);
				
				String sUserID = null;
				
				iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				sUserID = new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iFilenameLen;

				iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				String sSessionKey1_4 = new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET = CPNS_PACKET_OFFSET + iFilenameLen;
	
				iFilenameLen = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
				CPNS_PACKET_OFFSET += 2;
				String sSessionKey2_4 = new String(buff, CPNS_PACKET_OFFSET, iFilenameLen, "UTF-16LE");
				CPNS_PACKET_OFFSET += iFilenameLen;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			String sFullPath_4 = CPNSUtil.convertPathToRealPath(sFolderName, mediaType);
			
			byte error2 = 0;
			File f2 = new File(sFullPath_4);
			
			// An existing directory gives 1. Otherwise mkdirs also creates missing parents, and
			// its failure, including when a plain file already has that name, gives 2.
			if(f2.exists() && f2.isDirectory())
			{
				// folder already exist
				error2 = 1;
			}
			else
			{
				if(!f2.mkdirs())
				{
					error2 = 2;
				}
			}
			
			Logger.d(TAG, "received CPNS_FILE_MAKEFOLDER_REQ : '" + sFolderName + "', error code : " + error2);
			
			ByteBuffer bb = ByteBuffer.allocate(1024);
			
			//CPNS_FILE_MAKEFOLDER_RESP
			bb.put(CPNSUtil.createStandardCPNSHeader(40));
			bb.put(REQNUM);
			bb.put(error2);
			
			try {
				// The reply echoes the cleaned name, not the real path.
				bb.putShort((short) sFolderName.getBytes("UTF-16LE").length);
				bb.put(sFolderName.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey2.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey2.getBytes("UTF-16LE"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				break;
			}
			
			bb.putInt(6, bb.position());
			
			// Both outcomes end the case the same way; only the send has a side effect.
			if(sendPacket(bb.array(), bb.position()) == false)
			{
				break;
			}
	
			break;
		}
		
		// The three strings are read with convertByteArrayToString, and the two keys are passed on
		// to the response.
		case 1282:// CPNS_SYNC_SESSIONKEY_REQ
		{
			int iLenUserID = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 2;
			String sUserId5 = CPNSUtil.convertByteArrayToString(buff, CPNS_PACKET_OFFSET, iLenUserID);
			CPNS_PACKET_OFFSET += iLenUserID;
			
			int iLenSessionKey1 = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 2;
			String sSessionKey1_5 = CPNSUtil.convertByteArrayToString(buff, CPNS_PACKET_OFFSET, iLenSessionKey1);
			CPNS_PACKET_OFFSET += iLenSessionKey1;
			
			
			int iLenSessionKey2 = CPNSUtil.convertBytesToShort(buff, CPNS_PACKET_OFFSET);
			CPNS_PACKET_OFFSET += 2;
			String sSessionKey2_5 = CPNSUtil.convertByteArrayToString(buff, CPNS_PACKET_OFFSET, iLenSessionKey2);
			CPNS_PACKET_OFFSET += iLenSessionKey2;
			
			send_CPNS_SYNC_SESSIONKEY_RESP(sSessionKey1_5, sSessionKey2_5);
		
			
			break;
		}
			
		case 1283:// CPNS_SYNC_SESSIONKEY_RESP
		{
			Logger.d(TAG, "CPNS_SYNC_SESSIONKEY_RESP : received");
		
			break;
		}		
		
			
		// An unknown type still returns ret, so run() drops the packet and keeps the connection.
		default:
			Logger.e(TAG, "*************** handleThisCPNSPacket(" + packetType + ") is unhandled");
		}

		
		return ret;
	}
	
	/**
	 * Takes the shared transfer slot under the class lock, so competing client threads are
	 * serialised. It succeeds when the slot is free (0) or already held by this thread, as with a
	 * second request on the same connection.
	 */
	private boolean claimTransfer()
	{
		synchronized(CPNSClientThread.class)
		{
			if(iFileTransferStatus != 0 && iFileTransferStatus != this.getId())
				return false;
			iFileTransferStatus = this.getId();
			return true;
		}
	}
	
	/**
	 * Normalises a received path: NULs are removed, backslashes become slashes, all leading and
	 * trailing slashes are dropped, and "//" pairs are collapsed in one pass. For example,
	 * "\DCIM\a.jpg" becomes "DCIM/a.jpg". The result is relative, which is why the delete handler
	 * adds "/" in front to compare paths.
	 */
	private String fix_file_full_path(String sFilename)
	{				
		sFilename = sFilename.replaceAll("\0", "");
		sFilename = sFilename.replace("\\", "/");
		
		while(sFilename.startsWith("/"))
			sFilename = sFilename.substring(1);
		
		while(sFilename.endsWith("/"))
			sFilename = sFilename.substring(0, sFilename.length()-1);
		
		return sFilename.replace("//", "/");
	}
	
	/**
	 * Builds the type-28 ack that closes an upload: the header, a zero request number, the
	 * direction and the error, then the server's user id and keys. If encoding fails, the fields
	 * written so far are still sent.
	 */
	private void send_CPNS_FILE_WRITEFILE_ACK(short direction, byte error)
	{
		// CPNS_FILE_WRITEFILE_ACK
        ByteBuffer bb = ByteBuffer.allocate(512);
        bb.put(CPNSUtil.createStandardCPNSHeader(28));
        bb.putInt(0);
        bb.putShort(direction);
        bb.put(error);
        
        try {
            bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
            bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
            
            bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
            bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
            
            bb.putShort((short) CPNSServerThread.sSessionKey2.getBytes("UTF-16LE").length);
            bb.put(CPNSServerThread.sSessionKey2.getBytes("UTF-16LE"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        bb.putInt(6, bb.position());

        sendPacket(bb.array(), bb.position());
        Logger.d(TAG, "send CPNS_FILE_WRITEFILE_ACK sent  ************************************...");
	}
	
	/**
	 * Absolute path of the file in transfer; forceCloseSocket deletes it if the connection drops
	 * during an upload.
	 */
	private String sTransferingFilename;
	/**
	 * Upload totals: the announced size and the bytes stored so far.
	 */
	private long iRemoteFileSize, iTotalDownloaded;
	
	
	/**
	 * Serial number and total count of the last type-27 packet; both are reset to 0 when an upload
	 * starts.
	 */
	int iTotalReceived_CPNS_FILE_WRITEFILE = 0;
	int iTotalMAX_CPNS_FILE_WRITEFILE = 0;
	
	/**
	 * Writes iDataLen bytes of packet data: first whatever lies in buff between iBuffOffset and
	 * iBuffSize, then any remainder read straight from dis. For example, 150000 data bytes with
	 * 100000 buffered writes 100000, then reads and writes 50000 from the socket. Returns iDataLen
	 * on success, and -1 on a write error, end of stream or read failure.
	 */
	private int saveThisBufferToFile(FileOutputStream fos, DataInputStream dis, byte[] buff, int iBuffOffset, int iBuffSize, int iDataLen)
	{
		int iFirstPartBodyLength = (iBuffSize - iBuffOffset);
		int iNextPartBodyLength;
		
		if(iFirstPartBodyLength > iDataLen)
			iFirstPartBodyLength = iDataLen;
		
		if(iFirstPartBodyLength > 0)
		{
			try {
				fos.write(buff, iBuffOffset, iFirstPartBodyLength);
				fos.flush();
				
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		iNextPartBodyLength = iDataLen - iFirstPartBodyLength;
		
		if(iNextPartBodyLength > 0)
		{
			// the rest of the data is still in the socket
			byte[] newbuff = new byte[iNextPartBodyLength];
			
			Logger.e(TAG, "WARNING :: NOT full package ... dataLength:" + iDataLen+ ", first part:" + iFirstPartBodyLength + ", second part:" + iNextPartBodyLength);
			
			int iTotalRead = iFirstPartBodyLength;
			int iCurrentRead;
			
			while(iTotalRead < iDataLen)
			{
				int xx = iDataLen - iTotalRead;

				try 
				{
					if(xx > newbuff.length)
					{
						Logger.d(TAG, "**********BIG PROBLEM HERE : dataLen=" + iDataLen + ", iTotalRead=" + iTotalRead + ", newBuff.length=" + newbuff.length);
						return iTotalRead;
					}
					
					// A timeout retries the read. Each read asks only for the bytes still missing,
					// so no bytes of the next packet are taken.
					iCurrentRead = dis.read(newbuff, 0, (iDataLen - iTotalRead));
					
				} catch (SocketTimeoutException e) {
					continue;
				} catch (IOException e) {
					e.printStackTrace();
					Logger.d(TAG, "**********saveThisBufferToFile() : dis.read() failed .. socket maybe closed");
					return -1;
				}
				
				if(iCurrentRead < 0)
					return -1;
				
				if(iCurrentRead > 0)
				{
					try {
						fos.write(newbuff, 0, iCurrentRead);
						fos.flush();
					} catch (Exception e) {
						e.printStackTrace();
						return -1;
					}
				}
				
				iTotalRead += iCurrentRead;
			}
		}
		
		return iDataLen;
	}
	
	
	/**
	 * Open stream of the file sendFile is sending; the type-31 handler closes it.
	 */
	private FileInputStream fisDownload = null;
	/**
	 * Set by a type-31 cancel; sendFile resets it before its loop and stops once it is true.
	 */
	private boolean bCancelTransfer = false;
	
	/**
	 * Sends a file as a series of type-27 packets of up to 150000 data bytes each. The header is
	 * built once at the front of buff; for each chunk only the packet length (offset 6), the
	 * serial number (offset 26) and the data length are patched, and the data is read in behind
	 * them. Between chunks, a waiting type-31 cancel is taken off the stream and acknowledged,
	 * which ends the loop. Returns false when a send or the header check fails, and true
	 * otherwise, including after a cancel.
	 */
	private boolean sendFile(File f, long startOffset, byte[] REQNUM, short DIRECTION, String UserId, String SessionKey1, String SessionKey2, DataOutputStream dos)
	{
		try {
			int iExtraBuffer = 512;
			// 150512 bytes leave room for the header in front of a full 150000-byte chunk.
			byte[] buff = new byte[150512];
			
			ByteBuffer bb = ByteBuffer.allocate(iExtraBuffer);

			// CPNS_FILE_WRITEFILE

			bb.put(CPNSUtil.createStandardCPNSHeader(27));
			bb.put(REQNUM);
			// Direction 1 marks data flowing out of this device.
			bb.putShort((short) 1);

			long lFilesize = f.length();

			// Only the bytes from startOffset onward are counted; a start at or past the end
			// resends the whole file from 0.
			lFilesize = lFilesize - startOffset;
			if(lFilesize <=0)
			{
				lFilesize = f.length();
				startOffset = 0;
			}
			
			final int iChunkSize = 150000;
			
			// TOT_CNT is the chunk count rounded up: 320000 bytes give 2 full chunks plus one of
			// 20000, so 3.
			int TOT_CNT = (int) (lFilesize / iChunkSize);
			
			if(iChunkSize * TOT_CNT < lFilesize)
				TOT_CNT++;
			
			// if filesize == 0, at least TOT_CNT must be 1
			if(lFilesize == 0)
				TOT_CNT = 1;
			
			bb.putInt(TOT_CNT);
			
			long lTotalUploaded = 0;
			
			int iSerialNum = 0;
			bb.putInt(iSerialNum);
			
			try {
				
				bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
				
				bb.putShort((short) CPNSServerThread.sSessionKey2.getBytes("UTF-16LE").length);
				bb.put(CPNSServerThread.sSessionKey2.getBytes("UTF-16LE"));
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			
			bb.putInt(0); // data length, filled in for every packet
			
			// The header size depends on the lengths of the id and keys, so the data-length field
			// sits at iPacketHeaderSize-4, not at a fixed offset.
			final int iPacketHeaderSize = bb.position();

			System.arraycopy(bb.array(), 0, buff, 0, iPacketHeaderSize);

			// if Filessize ==0, MUST send 1 packet to indicate that
			if(lFilesize == 0)
			{
				// An empty file still sends one header-only packet with serial 0 and data length
				// 0, matching the announced count of 1.
				System.arraycopy(CPNSUtil.convertIntToBytes(iPacketHeaderSize + 0), 0, buff, 6, 4);
				// serial number
                iSerialNum++;
        		System.arraycopy(CPNSUtil.convertIntToBytes(iSerialNum - 1), 0, buff, 26, 4);

        		// data size
        		System.arraycopy(CPNSUtil.convertIntToBytes(0), 0, buff, iPacketHeaderSize - 4, 4);

                if(sendPacket(buff, iPacketHeaderSize + 0) == false)
                {
                	return false;
                }
                else
                {
                    lTotalUploaded += 0;     	 
                    Logger.d(TAG, "Uploaded = " + lTotalUploaded + "/" + lFilesize + " ... " + iSerialNum + "/" + TOT_CNT + " ... FINISHED (Filesize = 0) *******");
                    
                }
			}
			else
			{
				fisDownload = new FileInputStream(f);
				
				if(fisDownload != null)
				{
					// skip() moves the stream to the resume offset before the first chunk is read
					// in behind the header.
					fisDownload.skip(startOffset);
					
					int iDataLen = fisDownload.read(buff, iPacketHeaderSize, iChunkSize);
					
					bCancelTransfer = false;
					
					while(lTotalUploaded < lFilesize && iDataLen > 0 && bCancelTransfer == false)
					{
                        // packet size
						System.arraycopy(CPNSUtil.convertIntToBytes(iPacketHeaderSize + iDataLen), 0, buff, 6, 4);

                        // serial number
                        iSerialNum++;
                		// Serials run from 0, matching the type-27 handler's test against
                		// TOT_CNT-1.
                		System.arraycopy(CPNSUtil.convertIntToBytes(iSerialNum - 1), 0, buff, 26, 4);

                		// data size
                		System.arraycopy(CPNSUtil.convertIntToBytes(iDataLen), 0, buff, iPacketHeaderSize - 4, 4);

                		// Re-parses the patched header as a check; anything not recognised as type
                		// 27 stops the send.
                		if(CPNSUtil.whatIsThisCPNSPacket(buff, 0, iPacketHeaderSize) != 27)
                		{
                			Logger.d(TAG, "************ BROKEN header during sendFile() : " + lTotalUploaded + "/" + lFilesize + " ... " + iSerialNum + "/" + TOT_CNT + "*************");
                			fisDownload.close();
                			fisDownload = null;
                			return false;
                		}
                		else
                        if(sendPacket(buff, iPacketHeaderSize + iDataLen) == false)
                        {
                        	fisDownload.close();
                        	fisDownload = null;
                        	return false;
                        }
                        else
                        {
                        	lTotalUploaded += iDataLen;
    						
    						Logger.d(TAG, "Uploaded = " + lTotalUploaded + "/" + lFilesize + " ... " + iSerialNum + "/" + TOT_CNT + ", total packet size : " + (iPacketHeaderSize+iDataLen) +  ", time : " + System.currentTimeMillis());

							// check for a packet from the client while sending
       						int iAvailableInputStream = dis.available(); 
    						// At least 16 bytes are needed to read a header. mark/reset on the
    						// BufferedInputStream lets up to 512 bytes be examined and then
    						// returned to the stream.
    						if(iAvailableInputStream > 0)
    						{
    							Logger.d(TAG, "*** while sendFile(), there is incoming packet : " + iAvailableInputStream);
    							
    							if(iAvailableInputStream >= 16)
    							{
    								byte[] buffLoopIncoming = new byte[512];
    								
    								// only a cancel is taken off the stream here; any other packet stays for run()
    								dis.mark(buffLoopIncoming.length);
    								int iTotalBytesLoopIncoming = dis.read(buffLoopIncoming, 0, buffLoopIncoming.length);
    								dis.reset();
    								
    								if(iTotalBytesLoopIncoming >= 16)
    								{
    									int iLoopPacketType = CPNSUtil.whatIsThisCPNSPacket(buffLoopIncoming, 0, iTotalBytesLoopIncoming);
    									Logger.e(TAG, "*** incoming buffer during sending file to client = " + CPNSUtil.getCPNSPacketName((short)iLoopPacketType) + ", length : " + iAvailableInputStream);
    									
    									// A cancel is consumed by skipping its declared length,
    									// read from offset 6, and answered with a type-32 ack
    									// carrying serial 0 and error 0. The break after sending
    									// ends the chunk loop.
    									if(iLoopPacketType == 31)
    									{
    										// the client cancelled the transfer
    										dis.skipBytes(CPNSUtil.convertBytesToInt(buffLoopIncoming, 6));
    									
    										// construct CPNS_FILE_WRITEFILE_ERROR_ACK
    								        bb = ByteBuffer.allocate(1024);
    								        bb.put(CPNSUtil.createStandardCPNSHeader(32));
    								        bb.put(REQNUM);
    								        bb.putInt(0);
    								        // error code !!!
    								        bb.put((byte)0x00);
    								        
    					    				try {
    					    					bb.putShort((short) CPNSServerThread.sUserID.getBytes("UTF-16LE").length);
    					    					bb.put(CPNSServerThread.sUserID.getBytes("UTF-16LE"));
    					    					
    					    					bb.putShort((short) CPNSServerThread.sSessionKey1.getBytes("UTF-16LE").length);
    					    					bb.put(CPNSServerThread.sSessionKey1.getBytes("UTF-16LE"));
    					    					
    					    					bb.putShort((short) CPNSServerThread.sSessionKey2.getBytes("UTF-16LE").length);
    					    					bb.put(CPNSServerThread.sSessionKey2.getBytes("UTF-16LE"));
    					    				} catch (UnsupportedEncodingException e) {
    					    					e.printStackTrace();
    					    					break;
    					    				}

    								        bb.putInt(6, bb.position());
    								        
    								        if(sendPacket(bb.array(), bb.position()))
    								        {
    								        	Logger.d(TAG, "Sent CPNS_FILE_WRITEFILE_ERROR_ACK, packet length : '" + bb.position());
    								        }
    										
    										break;
    									}
    								}
    							}
    						}

    						
                            // The next chunk is read into the same place behind the header; a read
                            // of -1 or 0 ends the loop.
                            iDataLen = fisDownload.read(buff, iPacketHeaderSize, iChunkSize);
                        }
                    }
					
					fisDownload.close();
					fisDownload = null;
				}
				else return false;
				
				Logger.d(TAG, "finished sent file : '" + f.getAbsolutePath() + "'");
				
				// After a completed loop this is set to the path of the file that was sent.
				sTransferingFilename = f.getAbsolutePath();
				
			}
			
			return true;
		}
		
		catch (Exception e) {
			// Any exception closes the input file, and the method returns false.
			if(fisDownload != null)
			{
				try {
					fisDownload.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				fisDownload = null;
			}
			
			e.printStackTrace();
		}
		
		return false;
	}
	
	public enum DEV_TYPE1
	{
		TYPE_SERVER,
		TYPE_CONTROL,
		TYPE_RENDERER
	}
	
	public enum DEV_TYPE2
	{
		VIDEO_RENDERER,
		AUDIO_RENDERER,
		PHOTO_RENDERER
	}
	
	public enum SHARE_TYPE
	{
		SHARE_NONE,
		SHARE_SMB_SERVER_CLIENT,
		SHARE_SMB_CLIENT_ONLY,
		SHARE_SMB_SERVER_ONLY,
		SHARE_CPNS
	}
	
	/**
	 * Creates a new sync session key, registers it with the sync service when that service is in
	 * use, and sends it in a type-1283 reply with the server's user id and the peer's two keys. If
	 * the service interface is not bound yet, a helper thread retries after 3 seconds and this
	 * call returns false without sending. The retries draw on a static count shared by all
	 * connections, and each retry generates a fresh key.
	 */
	private boolean send_CPNS_SYNC_SESSIONKEY_RESP(String sSessionKey1, String sSessionKey2)
	{
		SessionkeyGenerator keyGenerator = new SessionkeyGenerator(128);
		
		// Stored on the instance so forceCloseSocket can unregister with the same key.
		sSyncSessionKey = keyGenerator.getSessionKey();
		
		Logger.d("SmartSyncNoti", "RemoteInterface(Add) : " + DeviceListScreenActivity.mRemoteInterface);
		
		if(DeviceListScreenActivity.bUseSyncServer)
		{
			if(DeviceListScreenActivity.mRemoteInterface == null)
			{
				// retry later while retries are left
				if(iSendSyncMessageCount > 0)
				{
					iSendSyncMessageCount--;
					new Thread(new Runnable()
					{
						@Override
						public void run() {
							try
							{
								sleep(3000);
							} catch(InterruptedException e) { }
							
							send_CPNS_SYNC_SESSIONKEY_RESP(sSessionKey1, sSessionKey2);
						}
					}).start();
				}
				return false;
			}
			else
			{
				try {
					DeviceListScreenActivity.mRemoteInterface.addRemoteDevice(sSyncSessionKey, LoginUserInfo.mDeviceName);
					// A successful registration restores the retry budget for later requests.
					iSendSyncMessageCount = MAX_SEND_SYNC_COUNT;
				} catch (RemoteException e) {
					e.printStackTrace();
				
					// After a RemoteException the reply below is still sent.
					Logger.d(TAG, "fail : addRemoteDevice");
				}
			}
		}
		
		byte[] bbSyncSessionKey, bbModelName, bbUserID, bbSessionKey1, bbSessionKey2;
		
		try {
			bbSyncSessionKey= sSyncSessionKey.getBytes("UTF-16LE");
			bbModelName	= Build.MODEL.getBytes("UTF-16LE");
			bbUserID	= CPNSServerThread.sUserID.getBytes("UTF-16LE");
			bbSessionKey1	= sSessionKey1.getBytes("UTF-16LE");
			bbSessionKey2	= sSessionKey2.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		
		
		int iLenSyncSessionKey	= bbSyncSessionKey.length;
		int iLenModelName		= bbModelName.length;
		int iLenID				= bbUserID.length;
		int iLenSessionKey1		= bbSessionKey1.length;
		int iLenSessionKey2		= bbSessionKey2.length;

		// 16 byte header plus four 2 byte length fields
		ByteBuffer bb = ByteBuffer.allocate(16 + 8 + iLenSyncSessionKey + iLenID + iLenSessionKey1 + iLenSessionKey2);

		bb.put(CPNSUtil.createStandardCPNSHeader(1283));
		
		bb.putShort((short) iLenSyncSessionKey);
		bb.put(bbSyncSessionKey);
	
		bb.putShort((short) iLenID);
		bb.put(bbUserID);
		
		bb.putShort((short) iLenSessionKey1);
		bb.put(bbSessionKey1);

		bb.putShort((short) iLenSessionKey2);
		bb.put(bbSessionKey2);

		bb.putInt(6, bb.position());

		if(sendPacket(bb.array(), bb.position()))
		{
			Logger.d(TAG, "CPNS_SYNC_SESSIONKEY_RESP send success************************************...");
		}
		else
		{
			Logger.d(TAG, "CPNS_SYNC_SESSIONKEY_RESP send fail************************************...");
		}

		// Returns true once the reply has been attempted, whether or not sendPacket succeeded.
		return true;
	}
	
	/**
	 * Writes the first iToSendLen bytes of buff and flushes. It is synchronized on the instance,
	 * so the retry thread of send_CPNS_SYNC_SESSIONKEY_RESP and the receive thread cannot mix
	 * their packets. Returns false on any exception, including when forceCloseSocket has already
	 * nulled the streams.
	 */
	private synchronized boolean sendPacket(byte[] buff, int iToSendLen)
	{
		try {
			dos.write(buff, 0, iToSendLen);
			dos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "sendPacket(" + iToSendLen + ") failed .. DataOutputStream(socket) maybe closed");
			return false;
		}

		return true;
	}
	
}
