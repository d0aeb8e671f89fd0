/*
 * Serves one accepted TCP connection on its own thread. It reads framed binary packets into a
 * fixed buffer and passes each complete packet, by type, to handleThisCPNSPacket. run() gathers
 * bytes and keeps any partial packet at the buffer start until the rest arrives; the handler
 * decodes length-prefixed UTF-16LE fields. A type-1 request that passes the login check is
 * answered with a type-2 packet built by usb_CPNS_FIND_RESP, a type-2 packet is recorded as a peer
 * through addNewPeer and PeerListManager, and a type-3 packet removes a peer and stops the thread.
 * The static name, model, address and context fields are overwritten by every constructor, so all
 * instances share the values of the most recently built one.
 */
package com.skt.simplesync.ServerThread;

import android.content.Context;

import com.skt.simplesync.loginscreen.ServerLogin;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;

/**
 * The constructor only records the socket and identity values; the streams are opened in run(), so
 * the thread must be started before any packet is read or written.
 */
public class CPNSUsbThread extends Thread {
    
    private final String TAG = "CPNSUsbThread";
    
    /**
     * Loop flag for run(). It becomes true only after both streams exist and is cleared by
     * exitThread. The loop sees the change only after its current blocking read returns.
     */
    boolean bRunning = false;
    public Socket soc;
    public String sClientIP;
    public int iClientPort;
   
    public byte []mDeviceMACAddress = new byte[6];
    public int iListSize;
    public String sDeviceName;
    public String sDeviceModel;
    public byte mDevType1;      //DEV_TYPE1    // device type1 : SERVER 0, CONTROL 1, RENDERER 2
    public byte mDevType2;      //DEV_TYPE2    // device type2 : VIDEO 0, AUDIO 1, PHOTO 2
    public byte mShareType;     //SHARE_TYPE   // share type : NONE 0

    public enum SHARE_TYPE {
        SHARE_NONE,  
        SHARE_SMB_SERVER_CLIENT,    //SERVER(1) + CLIENT(1)
        SHARE_SMB_CLIENT_ONLY,      //CLIENT(1)
        SHARE_SMB_SERVER_ONLY,      //SERVER(1)
        SHARE_CPNS,             
    };
    
    public enum DEV_TYPE1 {     // device type1 : SERVER 0, CONTROL 1, RENDERER 2
        TYPE_SERVER,    
        TYPE_CONTROL,  
        TYPE_RENDERER,          
    };
    public enum DEV_TYPE2 {     // device type2 : VIDEO 0, AUDIO 1, PHOTO 2
        VIDEO_RENDERER, 
        AUDIO_RENDERER,     
        PHOTO_RENDERER, 
    };
    
    public static String sSyncSessionKey = "";
    /**
     * Static, so every constructor overwrites it; a find response sent by any instance carries the
     * name and model given to the newest thread.
     */
    public static String sAndroidClientName = "";
    public static String sAndroidClientModel = "";
    public byte[] thisDeviceMACAddress;
    
    
    /**
     * Static and overwritten per constructor; every instance passes the latest context to
     * CPNSUtil.isCPNSMainRunning.
     */
    private static Context mContext;
    public static String sOurMACAddress;
    public static String sOurIPAddress;
    public static String sourPhoneNumber;
    
    /**
     * Set to true when writing a find response fails; nothing in this class clears it again.
     */
    public static boolean bUsbDied = false;
    
    private DataInputStream dis;
    private DataOutputStream dos;
    
    /**
     * Receive buffer allocated in run(). Bytes of an incomplete packet are always moved to index
     * 0, so a packet header starts at index 0 whenever a packet is handled.
     */
    private byte []receivedBytes = null;
    
    int iTotalReceived_CPNS_FILE_WRITEFILE = 0;
    int iTotalMAX_CPNS_FILE_WRITEFILE = 0;
 
    /**
     * Reads the remote address and port from s at once, so s must already be connected and
     * non-null. The shared static fields are assigned here as well as the per-thread MAC.
     */
    public CPNSUsbThread(Context con, Socket s, String name, String model, byte[] mac, String ourIP, String ourMAC, String ourPhoneNumber) {

        mContext = con;
        
        soc = s;
        sClientIP = soc.getInetAddress().getHostAddress();
        iClientPort = soc.getPort();
        
        sAndroidClientName = name;
        sAndroidClientModel = model;
        thisDeviceMACAddress = mac;
        sOurMACAddress = ourMAC;
        sOurIPAddress = ourIP;
        sourPhoneNumber = ourPhoneNumber;
        Logger.d(TAG, "incoming TCP client " + sClientIP + ":" + iClientPort);
    }
    
    /**
     * A string longer than one character works as a filter: only a thread whose client IP matches
     * it, ignoring case, clears its flag, and its socket stays open until run() exits and closes
     * it. An empty or one-character string stops this thread regardless of address and closes the
     * socket at once, which makes a blocked read in run() throw.
     */
    public void exitThread(String ip) {
        
        if (ip.length() > 1) { 
            if (ip.equalsIgnoreCase(sClientIP)) {
                bRunning = false;
            }
        } else {    
            bRunning = false;
            forceCloseSocket();
        }
    }
    
    /**
     * Each close step sits in its own try, so a failure in one step does not skip the later ones.
     * If run() never opened the streams, the resulting exception is caught and printed.
     */
    private void forceCloseSocket() {
        if (soc != null) {
            try {
                soc.shutdownInput();
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                soc.close();
                Thread.sleep(1000);
                // After a one-second pause, close is called again only if the socket still reports
                // itself connected.
                if (soc.isConnected()) soc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void run() {
        
        try {
            // Buffer sizing has its own catch, so a failure here leaves the default sizes and the
            // thread goes on.
            int iSocketReceiveBufferSize = soc.getReceiveBufferSize();
            Logger.d(TAG, "******socket receive buffer size = " + iSocketReceiveBufferSize);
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
        }
        
        try {
            dis = new DataInputStream(soc.getInputStream());
            dos = new DataOutputStream(soc.getOutputStream());
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // If either stream could not be opened, the thread returns here without entering the loop
        // and without closing the socket.
        if (dis == null || dos == null) return;
        
        int iTotalReceivedBytes = 0;
        boolean bReadFromSocketFailed = false;
        int iReceiveErrorCount = 0;
        int iOffset = 0;
        
        // Each read fills at most length minus iOffset bytes, so carried-over bytes are never
        // overwritten by the next read.
        receivedBytes = new byte[150512];
        bRunning = true;
        
        // Ends when exitThread clears the flag or when a read throws, for example after the socket
        // is closed.
        while (bRunning && !bReadFromSocketFailed) {
            try {
                // read behind any left over bytes kept at the start of the buffer
                iTotalReceivedBytes = dis.read(receivedBytes, iOffset, receivedBytes.length - iOffset);
            } catch (IOException e1) {
                e1.printStackTrace();
                break;
            }

            // Carried-over bytes already sit at the buffer start, so their count is added to this
            // read; for example, 10 left over plus 30 new bytes gives 40 bytes at indices 0-39.
            if (iOffset > 0) {
               iTotalReceivedBytes += iOffset; 
               iOffset = 0;
            }

            // A read of 0 or -1 counts as an error. The fourth such read with no read of 16 or
            // more bytes in between ends the thread.
            if (iTotalReceivedBytes < 1) {
                iReceiveErrorCount++;
                if (iReceiveErrorCount > 3) {
                    Logger.d(TAG, "error 3x .. exit thread");
                    break;
                }
                continue;
            }
            // Fewer than 16 bytes cannot hold a header, so they stay in place and the next read
            // appends after them.
            if (iTotalReceivedBytes < 16) {
                Logger.d(TAG, "received packet " + iTotalReceivedBytes + " bytes .. too small, so we wait for next read again ***************");
                CPNSUtil.displayByteArray(TAG, receivedBytes, iTotalReceivedBytes);
                iOffset = iTotalReceivedBytes;
                continue;
            }
            
            iReceiveErrorCount = 0;
            // Index of the next unprocessed packet. It is 0 on every call to handleThisCPNSPacket,
            // because leftovers are moved to the buffer start before they are handled, so the
            // handler's field positions counted from 16 line up with the packet.
            int iOffsetTotalReceivedBytes = 0;
            
            boolean bLoopAgain = true;
            
            while (bLoopAgain) {
                
                //checking ::
                //   is there enough byte to process ?
                if((iTotalReceivedBytes - iOffsetTotalReceivedBytes) > 16) {
                    
                    // A result of 0 marks an unknown type: the pass ends with iOffset set to 0, so
                    // the held bytes are overwritten by the next read.
                    short CPNSPacketType = CPNSUtil.whatIsThisCPNSPacket(receivedBytes, iOffsetTotalReceivedBytes, iTotalReceivedBytes);
                    
                    if (0 == CPNSPacketType) {
                        Logger.d(TAG, "received UNKNOWN PACKET TYPE = " + CPNSPacketType + " (" + iTotalReceivedBytes + " bytes) ... offset = " + iOffsetTotalReceivedBytes);
                        iOffset = 0;
                        break;
                    } else if (iOffsetTotalReceivedBytes + CPNSUtil.convertBytesToInt(receivedBytes, iOffsetTotalReceivedBytes + 6) > iTotalReceivedBytes) {
                        // packet is not complete yet: keep it at the start of the buffer and read the rest behind it
                        iOffset = iTotalReceivedBytes - iOffsetTotalReceivedBytes;
                        // For example, with 40 bytes held and a length field at bytes 6-9 of 50,
                        // all 40 bytes stay at index 0 and iOffset becomes 40, so the next read
                        // continues at index 40.
                        System.arraycopy(receivedBytes, iOffsetTotalReceivedBytes, receivedBytes, 0, iOffset);
                        break;
                    } else {
                        
                        // Returns the index just past this packet, taken from the length field at
                        // header offset 6; with 100 bytes held and a first packet of 60 bytes, it
                        // returns 60.
                        iOffsetTotalReceivedBytes = handleThisCPNSPacket(CPNSPacketType, receivedBytes,
                                iOffsetTotalReceivedBytes, iTotalReceivedBytes);

                        if (iOffsetTotalReceivedBytes < iTotalReceivedBytes) {
                            
                            // In the 100-byte example, the 40 remaining bytes are moved to indices
                            // 0-39.
                            int iLeftOver =  iTotalReceivedBytes - iOffsetTotalReceivedBytes;
                            //copy all left over 
                            System.arraycopy(receivedBytes, iOffsetTotalReceivedBytes, receivedBytes, 0, iLeftOver);
                            
                            Logger.d(TAG, "************ after CPNS packet (" + CPNSPacketType + "), length : " + iOffsetTotalReceivedBytes + ", there is left over : " + iLeftOver);
                            
                            //copy to buffer
                            iOffset = iLeftOver;
                            
                            try {
                                // If more data is waiting, the next read appends after the 40
                                // left-over bytes, so a second packet split across reads can be
                                // completed. Otherwise the left-over is handled now as a 40-byte
                                // buffer starting at 0.
                                if (dis.available() > 0) {
                                    // there is something from socket: read again behind the left over
                                    break;
                                } else {
                                    // there is nothing from socket: process the left over
                                    iTotalReceivedBytes = iTotalReceivedBytes - iOffsetTotalReceivedBytes;
                                    iOffsetTotalReceivedBytes = 0;
                                    iOffset = 0;
                                    continue;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                        
                        // The buffer was used up exactly, so the next read starts at index 0.
                        iOffset = 0;
                        break;
                    }
                } else {    
                    break;
                }
            }
        }

        Logger.d(TAG, "incoming client : " + sClientIP);
        Logger.d(TAG, "client thread for socket " + sClientIP + ":" + iClientPort + " is exited."); 
        // Reached after exitThread, a read failure or repeated empty reads; the socket and streams
        // are closed here in each of these cases.
        forceCloseSocket();
                
    }
    
    /**
     * Decodes one packet whose header begins at offset and returns where the next packet starts.
     * Field positions are counted from 16 without adding offset, which fits only because run()
     * passes 0. Each string field is a 2-byte length followed by that many UTF-16LE bytes. A field
     * is decoded only when its length is positive and below iTotalReceivedBytes; otherwise it
     * becomes empty, but the position still moves on by the length.
     */
    private int handleThisCPNSPacket(int packetType, byte[] receivedBytes, int offset, int iTotalReceivedBytes) {
        
        // Packet length including the header, read as an int from header bytes 6-9. It sets how
        // far the caller moves on, even when parsing below stops early or throws.
        int iThisPacketSize = CPNSUtil.convertBytesToInt(receivedBytes, offset + 6);
        int iOffset = 16;
        
        switch (packetType) {
        
        case 1:        //request
            
            try {
                String sUserId = "";
                String sPassword = "";
                String sSessionKey = "";
                
                int iStringLength = 0;
                boolean bValidated = true;

                // Two shorts at bytes 16-19 come first, then the name, model and MAC fields; both
                // packet types use this layout.
                int iDeviceType = CPNSUtil.convertBytesToShort(receivedBytes, iOffset);
                iOffset += 2;
                int iDeviceRenderer = CPNSUtil.convertBytesToShort(receivedBytes, iOffset);
                iOffset += 2;
                
                iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                iOffset += 2;
                if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                    sDeviceName = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                }
                else            
                    sDeviceName = "";
                
                iOffset += iStringLength;
                
                iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                iOffset += 2;
                if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                    sDeviceModel = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                } else {
                    sDeviceModel = "";
                }
                
                iOffset += iStringLength;
                
                iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                iOffset += 2;
                
                // The MAC field is copied as raw bytes, not decoded as text. A length larger than
                // the bytes present makes arraycopy throw, and the catch below handles it.
                byte[] mac = new byte[iStringLength];
                System.arraycopy(receivedBytes, iOffset, mac, 0, iStringLength);
                
                String sMac = CPNSUtil.convertMACAddressFromBytesToHexString(mac);
                
                iOffset += iStringLength;
                byte ShareType = 0;
                // A request that carries this device's own MAC is ignored: no further fields are
                // read and no reply is sent.
                boolean bFromOurself = sMac.equals(sOurMACAddress);
                
                
                if (bFromOurself == false) {
                    
                    ShareType = receivedBytes[iOffset];
                    iOffset += 1;
                    
                    String sPhoneNumber = "";
                    
                    iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                    iOffset += 2;
                    
                    // These breaks leave the switch, not the method. A truncated request gets no
                    // reply, but its declared length is still applied.
                    if (iTotalReceivedBytes < (iOffset + iStringLength)) {
                        break;
                    }
                    
                    if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                        sPhoneNumber = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                    } else {
                        sPhoneNumber = "";
                    }
            
                    iOffset += iStringLength;
                    
                    if (iTotalReceivedBytes < (iOffset + 2)) {
                        break;
                    }
                    
                    iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                    iOffset += 2;
                    
                    if (iTotalReceivedBytes < (iOffset + iStringLength)) {
                        break;
                    }
                    
                    if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                        sUserId = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                    } else {
                        sUserId = "";
                    }
                   
                    iOffset += iStringLength;
                    
                    iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                    iOffset += 2;
                    if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                        sPassword = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                    } else {
                        sPassword = "";
                    }
                    iOffset += iStringLength;
                    
                    iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                    iOffset += 2;
                    if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                        sSessionKey = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                    } else {
                        sSessionKey = "";
                    }
                    iOffset += iStringLength;
                
                    // The request is valid only when the received user id contains the stored
                    // email and both fields pass their comparison with "". The value
                    // ServerLogin.getPlainPassword returns for the stored email, stored password
                    // and received password must then equal the stored password.
                    if(sUserId.contains(LoginUserInfo.mEmailAddress)
                            && sPassword != "" && sUserId != "") {
                        String sPlainPassword = ServerLogin.getPlainPassword(LoginUserInfo.mEmailAddress, LoginUserInfo.mPassword, sPassword);
                        if(!sPlainPassword.equals(LoginUserInfo.mPassword) ) {
                            bValidated = false;
                            Logger.d(TAG, "Cipher password not valid");
                        }
                    } else {
                        bValidated = false;
                        Logger.d(TAG, "Password not valid");
                    }
                 
                    Logger.d(TAG, "bValidated : " + bValidated +  "sMac : " + sMac +  "sOurMACAddress : " + sOurMACAddress);
                    
                    // A reply is sent only when validation passed and CPNSUtil.isCPNSMainRunning
                    // reports true for the shared context; the received user id, password and
                    // session key are echoed back.
                    if (bValidated == true && CPNSUtil.isCPNSMainRunning(mContext)) {
                        
                        usb_CPNS_FIND_RESP(sUserId, sPassword, sSessionKey, sourPhoneNumber, sClientIP);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
            
        // Same layout as a request, but with no own-MAC check here; addNewPeer does that
        // filtering.
        case 2:       //response
            
            try {
                String sUserId = "";
                String sPassword = "";
                String sSessionKey = "";
                int iStringLength = 0;
                boolean bValidated = true;
                
                int iDeviceType = CPNSUtil.convertBytesToShort(receivedBytes, iOffset);
                iOffset += 2;
                int iDeviceRenderer = CPNSUtil.convertBytesToShort(receivedBytes, iOffset);
                iOffset += 2;
                
                iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                iOffset += 2;
                if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                    sDeviceName = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                }
                else
                    sDeviceName = "";
                iOffset += iStringLength;
                
                iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                iOffset += 2;
                if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                    sDeviceModel =  new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                } else {
                    sDeviceModel = "";
                }
                
                iOffset += iStringLength;
                
                iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                iOffset += 2;
                byte[] mac = new byte[iStringLength];
                System.arraycopy(receivedBytes, iOffset, mac, 0, iStringLength);
                
                String sMac = CPNSUtil.convertMACAddressFromBytesToHexString(mac);
                    
                iOffset += iStringLength;
                
                byte ShareType = receivedBytes[iOffset];
                iOffset += 1;
                
                String sPhoneNumber = "";
                
                iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                iOffset += 2;
                
                // The phone, user id, password and session key are read only when the phone field
                // fits in the received bytes; otherwise the packet is skipped and no peer is
                // added.
                if (iTotalReceivedBytes >= (iOffset + iStringLength)) 
                {
                
                    if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                        sPhoneNumber = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                        
                    }   else {
                         sPhoneNumber = "";
                    }
                    
                    iOffset += iStringLength;
                    
                    if (iTotalReceivedBytes < (iOffset + 2)) {
                        break;
                    }

                    iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                    iOffset += 2;
                    
                    if (iTotalReceivedBytes < (iOffset + iStringLength)) {
                        break;
                    }

                    if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                        sUserId = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                    } else {
                        sUserId = "";
                    }

                    iOffset += iStringLength;
                    
                    iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                    iOffset += 2;
                    if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                        sPassword = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                    } else {
                        sPassword = "";
                    }
                    
                    iOffset += iStringLength;
                    
                    iStringLength = CPNSUtil.convertBytesToShort(receivedBytes,iOffset);
                    iOffset += 2;
                    
                    if (iStringLength > 0 && iTotalReceivedBytes > iStringLength) {
                        sSessionKey = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                    } else {
                        sSessionKey = "";
                    }
                    
                    iOffset += iStringLength;
                    
                    Logger.d(TAG, "received CPNS_FIND_RESP from : " + sDeviceName + "/" + sClientIP + "/" + sDeviceModel + "/" + sMac + "/" + ShareType + " ********");
                    if (bValidated == true) {
                        // The sender is recorded under the socket's remote IP and port, not under
                        // an address taken from the packet.
                        addNewPeer((short) iDeviceType, (short) iDeviceRenderer, sDeviceName, sDeviceModel, sMac, ShareType, sPhoneNumber, sClientIP, iClientPort, sUserId, sPassword, sSessionKey);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "received CPNS_FIND_RESP ******* INVALID");
            }
            
            break;
            
         // Starts at 20, skipping the two shorts at 16-19. Here the MAC field is decoded as
         // UTF-16LE text instead of being converted from raw bytes, and that text is the key given
         // to deleteClientByMAC.
         case 3:        //close

            iOffset = 20;
            try {
                int iStringLength = CPNSUtil.convertBytesToShort(receivedBytes, 
                        iOffset);
                iOffset += 2;
                sDeviceName = new String(receivedBytes, iOffset, iStringLength,
                        "UTF-16LE");
                iOffset += iStringLength;
                iStringLength = CPNSUtil.convertBytesToShort(receivedBytes, iOffset);
                iOffset += 2;
                sDeviceModel = new String(receivedBytes, iOffset,
                        iStringLength, "UTF-16LE");
                iOffset += iStringLength;

                iStringLength = CPNSUtil.convertBytesToShort(receivedBytes, iOffset);
                iOffset += 2;
                String sMac = new String(receivedBytes, iOffset, iStringLength, "UTF-16LE");
                iOffset += iStringLength;

                Logger.d(TAG, "received CPNS_CLOSE from : " + sDeviceName + "/"
                        + sClientIP + "/" + sDeviceModel + "/" + sMac + " =======");
                
                PeerListManager.deleteClientByMAC(sMac);
               
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Runs even when parsing failed, so a close packet always clears the flag and closes
            // the socket. The loop in run() ends once the current pass finishes.
            exitThread("");
            
            break;
            
         default:
            break;
        }
        // A length of zero or less would not move forward, so the full received count is returned
        // and the caller treats the buffer as used up.
        if (iThisPacketSize <= 0) {
            return iTotalReceivedBytes;
        }
        offset += iThisPacketSize;
        return offset;
    }
    
    /**
     * Builds a type-2 packet in the field order the handlers above parse. ByteBuffer writes shorts
     * and ints big-endian by default, while strings are UTF-16LE. The total length is written as
     * an int at index 6; for example, a packet filling 120 bytes stores 120 there. All fields must
     * fit in 512 bytes; otherwise BufferOverflowException propagates to the catch in
     * handleThisCPNSPacket. The ip argument is used only for logging.
     */
    private void usb_CPNS_FIND_RESP(String userid, String password, String sessionkey, String sPhoneNumber, String ip)
    {
        ByteBuffer bb = ByteBuffer.allocate(512); 
        //header (packet type 2 : find response)
        bb.put(CPNSUtil.createStandardCPNSHeader(2)); 
        short sortValue = 0x03;
        bb.putShort(sortValue);
        sortValue = 0x07;
        bb.putShort(sortValue);
        
        try {
            //server name len
            bb.putShort((short) (sAndroidClientName.getBytes("UTF-16LE").length));
            //server name
            bb.put(sAndroidClientName.getBytes("UTF-16LE"));
          
            //model len
            bb.putShort((short) (sAndroidClientModel.getBytes("UTF-16LE").length));
            //model
            bb.put(sAndroidClientModel.getBytes("UTF-16LE")); 
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // The MAC given to the constructor is sent raw with its byte count, matching the arraycopy
        // on the receiving side.
        bb.putShort((short) (thisDeviceMACAddress.length));
        bb.put(thisDeviceMACAddress);
        
       
        bb.put((byte) 8);
        
        try {
        	
            // A null phone number is sent as a zero length with no bytes after it.
            if(sPhoneNumber != null) { 
            	bb.putShort((short) (sPhoneNumber.getBytes("UTF-16LE").length));
            	bb.put(sPhoneNumber.getBytes("UTF-16LE"));
            }
            else {
            	bb.putShort((short) 0);
            }
            
            bb.putShort((short) (userid.getBytes("UTF-16LE").length));
            bb.put(userid.getBytes("UTF-16LE"));	
            
            bb.putShort((short) (password.getBytes("UTF-16LE").length));
            bb.put(password.getBytes("UTF-16LE"));
            
            bb.putShort((short) (sessionkey.getBytes("UTF-16LE").length));
            bb.put(sessionkey.getBytes("UTF-16LE"));            
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // packet length goes into the header
        bb.putInt(6, bb.position());
        
        // Writes only the bytes filled so far, not the whole 512-byte array. A write failure sets
        // the shared bUsbDied flag but does not stop this thread.
        if (soc != null && soc.isBound()) {
            try {
                dos.write(bb.array(), 0, bb.position());
                dos.flush();
            } catch (Exception e) {
                bUsbDied = true;
                Logger.d(TAG, "*********TCP SOCKET is Closed*********************");
                e.printStackTrace();
            }
            Logger.d(TAG, "usb CPNS_FIND_RESP directly to " + ip + ", userid = " + userid);
        }
    }
    
    /**
     * Returns false without changing the list when the IP or MAC equals this device's own.
     * Otherwise it removes NUL characters from the name, model and session key and returns the
     * result of addNewPeerIfNotExist, which decides whether a duplicate is kept out.
     */
    private boolean addNewPeer(short deviceType, short deviceRenderer, String name, String model, String mac, byte shareType, String phoneNumber, 
                            String ip, int port, String userid, String password, String sessionKey) {
        
        boolean added = false;
        if (sOurIPAddress.equals(ip) || sOurMACAddress.equals(mac)) {
            return added;
        }
        name = name.replace("\0", "");
        model = model.replace("\0", "");
        sessionKey = sessionKey.replace("\0", "");
        PeerListManager.PeerInfo pi = new PeerListManager.PeerInfo(deviceType, deviceRenderer, name, model, mac, shareType, phoneNumber, ip, port, userid, password, sessionKey, null, true, (byte) 3);
        added = PeerListManager.addNewPeerIfNotExist(pi);
        
        return added;
    }
    
}
