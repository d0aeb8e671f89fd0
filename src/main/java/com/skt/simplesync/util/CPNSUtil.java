/*
 * Static helpers for the CPNS protocol and its host device: packet type constants, building and
 * recognising 16-byte packet headers, big-endian number and UTF-16LE string conversion, mapping
 * relative names onto media folders under external storage, and queries of Wi-Fi, connectivity,
 * tasks, storage, packages and power. The class has no instances; all of its state is static and
 * process-wide. checkCPNSFolder sets the media root folders that convertPathToRealPath later
 * prefixes onto names. cpuLock and cpuUnlock share the wake lock wl, and lockWifi and unlockWifi
 * share wifiLock. getUninstalledPackagePath reads strUninstallPackagePath, which must be set
 * before it is called.
 */
package com.skt.simplesync.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CPNSUtil {

	private static final String TAG = "CPNSUtil";

	// static members
	public static final int CPNS_STANDARD_PACKET_HEADER_MINIMUM_SIZE = 16;
	public static final int iMaxPacketBodySize = 150000;
	
	/**
	 * Null until checkCPNSFolder finds mounted external storage; it then holds the storage root
	 * with a trailing slash.
	 */
	public static String sLocalExternalMemoryRoot = null;
	/**
	 * The four root folders start with fixed defaults, and checkCPNSFolder replaces them with
	 * paths under the real storage root. Each ends in "/", which convertPathToRealPath relies on
	 * when it appends a name.
	 */
	public static String sLocalAudioRootFolder = "/sdcard/SimpleSync/Music/";
	public static String sLocalVideoRootFolder = "/sdcard/SimpleSync/Video/";
	public static String sLocalImageRootFolder = "/sdcard/SimpleSync/Photo/";
	public static String sLocalFileRootFolder = "/sdcard/SimpleSync/Files/";
	/**
	 * Read by getUninstalledPackagePath as the path to look for among installed applications; the
	 * shown code only reads it, so it must be assigned elsewhere first.
	 */
	public static String strUninstallPackagePath = "";

	public static PowerManager.WakeLock wl = null;

	/**
	 * Every string to byte conversion here uses this charset, two bytes per character with the low
	 * byte first, so "AB" becomes 41 00 42 00; swapByteArray turns such pairs into high-byte-first
	 * order.
	 */
	public static final String encoding = "UTF-16LE";	
/*
 * CPNS packet types
 * */
public static final int CPNS_NONE 					= 0x0000;
/**
 * Packet type codes are carried in the header as a big-endian short at offset 10.
 * whatIsThisCPNSPacket accepts any value from CPNS_FIND to CPNS_MAX, including the gaps between
 * the groups below that have no constant.
 */
public static final int CPNS_FIND					= 0x0001;
public static final int CPNS_FIND_RESP 				= 0x0002;
public static final int CPNS_CLOSE					= 0x0003;
public static final int CPNS_SHARE_REQ				= 0x0004;
public static final int CPNS_SHARE_RESP				= 0x0005;
public static final int CPNS_SHARE_PUSH_INFO		= 0x0006;
public static final int CPNS_SHARE_PUSH_INFO_ACK	= 0x0007;
public static final int CPNS_CONTROL_PLAY_REQ		= 0x0008;
public static final int CPNS_CONTROL_PLAY_RESP		= 0x0009;
public static final int CPNS_CONTROL_PLAY_QUERY		= 0x000A;
public static final int CPNS_CONTROL_PLAY_STATUS	= 0x000B;
public static final int CPNS_CONTROL_PLAYLIST_REQ 	= 0x000C;
public static final int CPNS_CONTROL_PLAYLIST_RESP	= 0x000D;
public static final int RESERVED_1					= 0x000E;
public static final int RESERVED_2					= 0x000F;
public static final int RESERVED_3					= 0x0010;
public static final int CPNS_FILE_GETLIST_REQ		= 0x0011;
public static final int CPNS_FILE_GETLIST_RESP		= 0x0012;
public static final int CPNS_FILE_SENDLIST_INFO		= 0x0013;
public static final int CPNS_FILE_SENDLIST_ACK		= 0x0014;
public static final int CPNS_FILE_THUMBNAIL_REQ		= 0x0015;
public static final int CPNS_FILE_THUMBNAIL_INFO	= 0x0016;
public static final int CPNS_FILE_APPENDFILE_REQ 	= 0x0017;
public static final int CPNS_FILE_APPENDFILE_RESP 	= 0x0018;
public static final int CPNS_FILE_WRITEFILE_REQ		= 0x0019;
public static final int CPNS_FILE_WRITEFILE_RESP	= 0x001A;
public static final int CPNS_FILE_WRITEFILE			= 0x001B;	
public static final int CPNS_FILE_WRITEFILE_ACK		= 0x001C;
public static final int CPNS_FILE_DELETEFILE_REQ	= 0x001D;
public static final int CPNS_FILE_DELETEFILE_RESP	= 0x001E;
public static final int CPNS_FILE_WRITEFILE_ERROR	= 0x001F;
public static final int CPNS_FILE_WRITEFILE_ERROR_ACK			= 0x0020;
public static final int CPNS_FILE_FOLDERLIST_REQ	= 0x0021;
public static final int CPNS_FILE_FOLDERLIST_RESP	= 0x0022;
public static final int CPNS_FILE_FOLDERLIST_INFO	= 0x0023;
public static final int CPNS_FILE_FOLDERLIST_ACK	= 0x0024;
public static final int CPNS_FILE_RENAMEFILE_REQ	= 0x0025;
public static final int CPNS_FILE_RENAMEFILE_RESP	= 0x0026;
public static final int CPNS_FILE_MAKEFOLDER_REQ	= 0x0027;
public static final int CPNS_FILE_MAKEFOLDER_RESP	= 0x0028; 
public static final int CPNS_ISERVER_SERVICE_REQ = 0x0101;
public static final int CPNS_ISERVER_SERVICE_RESP = 0x0102;
public static final int CPNS_ISERVER_DEVICE_AVAILABLE_NOTICE = 0x0103;
public static final int CPNS_ISERVER_DEVICE_AVAILABLE_ACK = 0x0107;
public static final int CPNS_ISERVER_BUDDY_GETLIST_REQ = 0x0105;
public static final int CPNS_ISERVER_BUDDY_GETLIST_RESP = 0x0106;
public static final int CPNS_ISERVER_RELAYSERVER_INFO_REQ = 0x0109;
public static final int CPNS_ISERVER_RELAYSERVER_INFO = 0x010A;
public static final int CPNS_ISERVER_RELAYSERVER_CONNECT = 0x010B;
public static final int CPNS_ISERVER_RELAYSERVER_CONNECT_RESP = 0x010C;
public static final int CPNS_SYNC_COMMAND_REQ	= 0x0500;
public static final int CPNS_SYNC_COMMAND_RESP	= 0x0501;
public static final int CPNS_SYNC_SESSIONKEY_REQ	= 0x0502;
public static final int CPNS_SYNC_SESSIONKEY_RESP	= 0x0503;
/**
 * Upper bound of the accepted type range; it is itself accepted, because the check in
 * whatIsThisCPNSPacket rejects only values above it.
 */
public static final int CPNS_MAX = 0x0504;	

public static final int PCSYNC_SMS = 0;
public static final int PCSYNC_CONTACT = 1;
public static final int PCSYNC_CALLHISTORY = 2;

public static final int MAX_THUMBNAIL_COUNT_IN_A_PACKET = 5;
	/**
	 * Shared by lockWifi and unlockWifi; a non-null value means lockWifi has created and acquired
	 * the lock and unlockWifi has not yet released it.
	 */
	private static WifiManager.WifiLock wifiLock = null;
	
	public static String convertPathToRealPath(String page, byte ePageType) {

		String sRealLocalPath = "";

		// A name with a ".." segment is refused with the empty string, the same result as an
		// unknown page type.
		if (hasParentSegment(page)) {
			Logger.d(TAG, "Path leaves root folder : " + page);
			return sRealLocalPath;
		}

		// 2: audio, 1: video, 4: picture, 5: file
		if (ePageType == 2) {
			// The roots end in "/", so a name that starts with "/" gives a doubled slash. For type
			// 2 and "/a.mp3" the result is ".../Music//a.mp3", which the replaceAll below turns
			// into ".../Music/a.mp3". A type other than 1, 2, 4 or 5 leaves the result empty.
			sRealLocalPath = sLocalAudioRootFolder + page;
		} else if (ePageType == 1) {
			sRealLocalPath = sLocalVideoRootFolder + page;
		} else if (ePageType == 4) {
			sRealLocalPath = sLocalImageRootFolder + page;
		} else if (ePageType == 5) {
			sRealLocalPath = sLocalFileRootFolder + page;
		}
		
		// replaceAll takes a regular expression, but "//" has no special characters, so every
		// non-overlapping pair of slashes becomes one; "///" becomes "//".
		sRealLocalPath = sRealLocalPath.replaceAll("//", "/");
		Logger.d(TAG, "Converted path : " + sRealLocalPath);
		
		return sRealLocalPath;		
	}

	/**
	 * Returns true only when sPath, once both paths are made canonical, lies under sBaseFolder.
	 * Canonical form resolves "." and ".." segments and symbolic links, so a name such as "../x"
	 * cannot step out of the folder through its text alone. The separator is appended before the
	 * prefix test, so with base "/sdcard/Download" the target "/sdcard/Download2/a.mp3" fails, and
	 * a target equal to the folder itself fails too. Any IOException counts as outside.
	 */
	public static boolean isInsideFolder(String sBaseFolder, String sPath) {
		try {
			String sBase = new File(sBaseFolder).getCanonicalPath();
			String sTarget = new File(sPath).getCanonicalPath();
			if (!sBase.endsWith(File.separator))
				sBase = sBase + File.separator;
			return sTarget.startsWith(sBase);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The check is purely textual. Backslashes are first treated as "/", and only a segment that
	 * is exactly ".." counts, so "music/../x" and "a\..\b" return true while "a..b/c" and "..x"
	 * return false. A null path returns false.
	 */
	private static boolean hasParentSegment(String path) {
		if (path == null) {
			return false;
		}
		for (String segment : path.replace("\\", "/").split("/")) {
			if (segment.equals("..")) {
				return true;
			}
		}
		return false;
	}

	public static short whatIsThisCPNSPacket(byte[] buff, int offset, int total_length) {

		short type = CPNS_NONE;

		// A header is 16 bytes: "CPNS" at 0 to 3, version bytes 01 00 at 4 and 5, four bytes at 6
		// to 9, the type at 10 and 11, and four more bytes at 12 to 15. Fewer than 16 bytes from
		// offset gives CPNS_NONE.
		if (total_length - offset < CPNS_STANDARD_PACKET_HEADER_MINIMUM_SIZE) {
			return type;
		}

		// The type is read as an unsigned big-endian short and cast to short. Bytes 80 01 give
		// 0x8001, which becomes negative after the cast and falls below CPNS_FIND. Bytes 00 11
		// give 0x0011, which is accepted.
		if (buff[offset + 0] == 'C' && buff[offset + 1] == 'P'
				&& buff[offset + 2] == 'N' && buff[offset + 3] == 'S') {
			// header is fine
			if (buff[offset + 4] == 0x01 && buff[offset + 5] == 0x00) {
				// version is fine
				type = (short) convertBytesToShort(buff, offset + 10);
				if (type < CPNS_FIND || type > CPNS_MAX) {
					type = CPNS_NONE;
				}
			}
		}

		return type;
	}

	public static byte[] createStandardCPNSHeader(int type) {
		// Produces the exact layout that whatIsThisCPNSPacket checks. ByteBuffer writes big-endian
		// by default, so 0x0100 becomes the version bytes 01 00 and the type lands at offset 10.
		// Both four-byte fields are left zero for the caller to fill in.
		ByteBuffer buffer = ByteBuffer.allocate(CPNSUtil.CPNS_STANDARD_PACKET_HEADER_MINIMUM_SIZE);
		
		buffer.put(new byte[] { 'C', 'P', 'N', 'S' });
		buffer.putShort((short) 0x0100);
		buffer.putInt(0);
		buffer.putShort((short) type);
		buffer.putInt(0);

		return buffer.array();
	}

	public static String getCPNSPacketName(short shortType) {

		// Only the discovery, close and file-transfer codes listed below have names; any other
		// value, for example CPNS_SHARE_REQ (4), is logged as "UNKNOWN".
		String sName = "UNKNOWN";

		switch (shortType) {
		case CPNS_NONE: sName = "CPNS_NONE"; break;
		case CPNS_FIND: sName = "CPNS_FIND"; break;
		case CPNS_FIND_RESP: sName = "CPNS_FIND_RESP"; break;
		case CPNS_CLOSE: sName = "CPNS_CLOSE"; break;
		case CPNS_FILE_GETLIST_REQ: sName = "CPNS_FILE_GETLIST_REQ"; break;
		case CPNS_FILE_GETLIST_RESP: sName = "CPNS_FILE_GETLIST_RESP"; break;
		case CPNS_FILE_SENDLIST_INFO: sName = "CPNS_FILE_SENDLIST_INFO"; break;
		case CPNS_FILE_THUMBNAIL_REQ: sName = "CPNS_FILE_THUMBNAIL_REQ"; break;
		case CPNS_FILE_THUMBNAIL_INFO: sName = "CPNS_FILE_THUMBNAIL_INFO"; break;
		case CPNS_FILE_APPENDFILE_REQ: sName = "CPNS_FILE_APPENDFILE_REQ"; break;
		case CPNS_FILE_APPENDFILE_RESP: sName = "CPNS_FILE_APPENDFILE_RESP"; break;
		case CPNS_FILE_WRITEFILE_REQ: sName = "CPNS_FILE_WRITEFILE_REQ"; break;
		case CPNS_FILE_WRITEFILE_RESP: sName = "CPNS_FILE_WRITEFILE_RESP"; break;
		case CPNS_FILE_WRITEFILE: sName = "CPNS_FILE_WRITEFILE"; break;
		case CPNS_FILE_WRITEFILE_ACK: sName = "CPNS_FILE_WRITEFILE_ACK"; break;
		case CPNS_FILE_DELETEFILE_REQ: sName = "CPNS_FILE_DELETEFILE_REQ"; break;
		case CPNS_FILE_DELETEFILE_RESP: sName = "CPNS_FILE_DELETEFILE_RESP"; break;
		case CPNS_FILE_WRITEFILE_ERROR: sName = "CPNS_FILE_WRITEFILE_ERROR"; break;
		case CPNS_FILE_WRITEFILE_ERROR_ACK: sName = "CPNS_FILE_WRITEFILE_ERROR_ACK"; break;
		default: sName = "UNKNOWN"; break;
		}

		return sName;
	}

	public static String fix_file_full_path(String sFilename) {
		// NUL characters are removed first, then separators are unified, then every leading and
		// trailing slash is stripped. "\\dir\\a.txt\0" becomes "dir/a.txt". The final replace
		// merges each non-overlapping pair of inner slashes, so "a///b" becomes "a//b".
		sFilename = sFilename.replaceAll("\0", "");

		sFilename = sFilename.replace("\\", "/");

		while (true == sFilename.startsWith("/")) {
			sFilename = sFilename.substring(1);
		}

		while (true == sFilename.endsWith("/")) {
			sFilename = sFilename.substring(0, sFilename.length() - 1);
		}

		sFilename = sFilename.replace("//", "/");

		return sFilename;
	}

	public static long convertBytesToLong(byte[] from, int offset) {
		long value = 0;
		// Reads eight bytes big-endian. Each byte is masked with 0xFF so that sign extension
		// cannot set the upper bits: bytes 00 00 00 00 00 00 01 00 give 256, and FF in the first
		// byte makes the result negative. The array needs offset plus 8 bytes.
		value = (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);
		value <<= 8;		
		value |= (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);

		return value;
	}
	
	public static int convertBytesToInt(byte[] from, int offset) {
		int value = 0;
		// Same big-endian reading over four bytes; bytes 00 00 01 02 give 258. convertIntToBytes
		// is its inverse.
		value = (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);

		return value;
	}

	public static byte[] convertIntToBytes(int i) {
		byte btIntData[] = new byte[4];

		// Writes the most significant byte first, so 0x01020304 becomes {1, 2, 3, 4}. This matches
		// the order read by convertBytesToInt and written by ByteBuffer in
		// createStandardCPNSHeader.
		btIntData[3] = (byte) (i & 0xFF);
		btIntData[2] = (byte) ((i >> 8) & 0xFF);
		btIntData[1] = (byte) ((i >> 16) & 0xFF);
		btIntData[0] = (byte) ((i >> 24) & 0xFF);

		return btIntData;
	}

	public static int convertBytesToShort(byte[] from, int offset) {
		int value = 0;
		// Returns the two bytes as an unsigned value from 0 to 65535 in an int; callers that need
		// a short must cast it themselves, as whatIsThisCPNSPacket does.
		value = (from[offset++] & 0xFF);
		value <<= 8;
		value |= (from[offset++] & 0xFF);

		return value;
	}

	public static boolean checkCPNSFolder() {

		boolean bInitSDCARDSuccess = true;

		// Without mounted storage the roots keep their earlier values and the method returns
		// false. Otherwise each of the four folders is created if missing; a failure is logged and
		// the method goes on with the remaining folders, but the result becomes false.
		if (isSupportExternalMemory()) {			
			String sSDCARDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			sLocalExternalMemoryRoot = sSDCARDPath + "/";
			
			String strDirectory = "SimpleSync/Music";
			sLocalAudioRootFolder = sSDCARDPath + "/" + strDirectory + "/";
			strDirectory = "SimpleSync/Video";
			sLocalVideoRootFolder = sSDCARDPath + "/" + strDirectory + "/";
			strDirectory = "SimpleSync/Photo";
			sLocalImageRootFolder = sSDCARDPath + "/" + strDirectory + "/";
			strDirectory = "SimpleSync/Files";
			sLocalFileRootFolder = sSDCARDPath + "/" + strDirectory + "/";
			
			Logger.d(TAG, "ROOT audio : \"" + sLocalAudioRootFolder + "\"");
			Logger.d(TAG, "ROOT video : \"" + sLocalVideoRootFolder + "\"");
			Logger.d(TAG, "ROOT image : \"" + sLocalImageRootFolder + "\"");

			File f = new File(sLocalAudioRootFolder);
			if (!f.exists() && !f.mkdirs()) {
				Logger.d(TAG, "create '" + sLocalAudioRootFolder + "' directory failed.");
				bInitSDCARDSuccess = false;
			}

			f = new File(sLocalVideoRootFolder);
			if (!f.exists() && !f.mkdirs()) {
				Logger.d(TAG, "create '" + sLocalVideoRootFolder + "' directory failed.");
				bInitSDCARDSuccess = false;
			}

			f = new File(sLocalImageRootFolder);
			if (!f.exists() && !f.mkdirs()) {
				Logger.d(TAG, "create '" + sLocalImageRootFolder + "' directory failed.");
				bInitSDCARDSuccess = false;
			}

			f = new File(sLocalFileRootFolder);
			if (!f.exists() && !f.mkdirs()) {
				Logger.d(TAG, "create '" + sLocalFileRootFolder + "' directory failed.");
				bInitSDCARDSuccess = false;
			}
		} else {
			Logger.d(TAG, "SDCARD is not mounted or not exist .. exit CPNS..");
			bInitSDCARDSuccess = false;
		}

		return bInitSDCARDSuccess;
	}

	public static boolean isSupportExternalMemory() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static int getRealScreenWidth(Activity act) {

		// 현재 화면의 가로 해상도 얻기
		WindowManager w = act.getWindowManager();
		Display d = w.getDefaultDisplay();

		// Width of the default display in pixels.
		int iScreenWidth = d.getWidth();

		return iScreenWidth;
	}

	public static Bitmap convertToThumbnail(Bitmap src) {

		// Any bitmap wider or taller than 88 pixels is scaled to exactly 88 by 88 without
		// filtering, so a 100 by 50 image is stretched, not cropped. Smaller bitmaps are returned
		// as the same object. If memory runs out during scaling, the result is null.
		if (src.getWidth() > 88 || src.getHeight() > 88) {

			Bitmap ret_val = null;

			try {
				ret_val = Bitmap.createScaledBitmap(src, 88, 88, false);
			} catch (OutOfMemoryError e) {
				ret_val = null;
			}

			return ret_val;
		} else {
			return src;
		}
	}

	public static byte[] convertStringToByteArray(String sBuff) {
		byte[] rv_value=null;
		try {
			// With UTF-16LE every character in the Basic Multilingual Plane takes two bytes. If
			// the charset is unsupported, the result is null.
			rv_value=sBuff.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rv_value;
	}

	public static String convertByteArrayToString(byte[] buff, int offset, int total_size) {
		String sBuff="";
		try {
			// total_size is a byte count, not a character count, so it should be even for
			// UTF-16LE; if the charset is unsupported, the empty string is returned.
			sBuff=new String(buff, offset, total_size, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sBuff;
	}

	public static boolean getServiceList(Context mContext) {

		boolean result = false;

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> listProcess = am
				.getRunningAppProcesses();

		int iProcess = listProcess.size();

		for (int i = 0; i < iProcess; ++i) {
			ActivityManager.RunningAppProcessInfo pi = listProcess
					.get(i);

			// Succeeds only when a running process of this device has exactly the fixed process
			// name; the first match ends the search.
			if (pi.processName.equals("com.skt.simplesync:remote")) {

				Logger.d(TAG, "found process : " + pi.processName);

				result = true;
				break;
			}
		}

		return result;
	}

	public static boolean isCPNSRunning(Context mContext) {
		boolean bRet = false;

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> listProcess = am
				.getRunningTasks(50);

		int iTask = listProcess.size();

		for (int i = 0; i < iTask; ++i) {
			// Looks at up to 50 running tasks and matches on a substring of the base activity's
			// component string, so any activity whose class name contains one of these words also
			// counts. isCPNSMainRunning and isCPNSMainActivityRunning below use the same approach
			// with fewer names.
			String sActivity = listProcess.get(i).baseActivity.toString();

			// Splash , Login, 2 devices list, simple sync main
			if (sActivity.contains("SplashScreenActivity")
					|| sActivity.contains("LoginScreenActivity")
					|| sActivity.contains("DeviceListScreenActivity")
					|| sActivity.contains("MainActivity")) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	public static boolean isCPNSMainRunning(Context mContext) {
		boolean bRet = false;

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> listProcess = am
				.getRunningTasks(50);

		int iTask = listProcess.size();

		for (int i = 0; i < iTask; ++i) {
			String sActivity = listProcess.get(i).baseActivity.toString();

			if (	sActivity.contains("DeviceListScreenActivity")
					||	sActivity.contains("MainActivity")) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	public static boolean isCPNSMainActivityRunning(Context mContext) {
		boolean bRet = false;

		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> listProcess = am
				.getRunningTasks(50);

		int iTask = listProcess.size();

		for (int i = 0; i < iTask; ++i) {
			String sActivity = listProcess.get(i).baseActivity.toString();

			if (	sActivity.contains("MainActivity")) {
				bRet = true;
				break;
			}
		}
		return bRet;
	}

	public static boolean is3GConnected(Context mContext) {
		Logger.d(TAG, "is3GConnected( )");

		boolean bReturn = false;

		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Reports whether the mobile data network is connected, not merely whether it is
		// available.
		bReturn = ni.isConnected();

		return bReturn;
	}

	public static boolean getIsWifiAvailable(Context mContext) {
		Logger.d("WIFI", "getIsWifiAvailable( )");
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return ni.isAvailable();
	}

	public static boolean getIsWifiConnected(Context mContext) {
		Logger.d("WIFI", "getIsWifiConnected( )");
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return ni.isConnected();
	}

	public static boolean getIsExistSavedWifiAP(Context mContext) {
		Logger.d("WIFI", "getIsExistConnectableWifiAP( )");

		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> apList = wm.getConfiguredNetworks();
		if (apList == null) {
			return false;
		}

		for (int i = 0; i < apList.size(); ++i) {
			WifiConfiguration wc = apList.get(i);
			Logger.d("WIFI",
					wc.SSID + " : status - " + String.valueOf(wc.status));
		}
		// True when at least one saved network exists, whatever its status; the loop above only
		// logs each one.
		return (apList.size() > 0) ? true : false;
	}

	public static String getSSID(Context mContext) {
		Logger.d("WIFI", "getSSID( )");

		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();

		Logger.d("WIFI", "getSSID( ) - SSID is" + wifiInfo.getSSID());

		return wifiInfo.getSSID();
	}

	public static boolean getIsAnyAPConnected(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Same test as getIsWifiConnected, written as a comparison against the CONNECTED state.
		return ni.getState() == NetworkInfo.State.CONNECTED;
	}

	public static boolean getIsAvailableInternet() {
		boolean bRet = false;

		HttpClient httpClient = null;
		HttpParams httpParam = new BasicHttpParams();

		// The connect and read timeouts are each 3000 ms. The request runs on the calling thread,
		// so a call can block for several seconds.
		HttpConnectionParams.setConnectionTimeout(httpParam, 3000);
		HttpConnectionParams.setSoTimeout(httpParam, 3000);
		httpClient = new DefaultHttpClient(httpParam);

		URI uri;
		try {
			uri = new URI("http://www.google.com");
		} catch (URISyntaxException e1) {
			Logger.d(TAG, e1.getMessage());
			return bRet;
		}

		HttpGet httpGet = new HttpGet(uri);

		try {
			// Any HTTP response, including an error status, counts as reachable. Only a thrown
			// exception leaves the result false.
			httpClient.execute(httpGet);
			bRet = true;
		} catch (ClientProtocolException e) {
			Logger.d(TAG, "ClientProtocolException : " + e.getMessage());
		} catch (IOException e) {
			Logger.d(TAG, "IOException : " + e.getMessage());
		} finally {
			// Runs on every path, so the connections of the client created for this one check are
			// closed.
			httpClient.getConnectionManager().shutdown();
		}

		return bRet;
	}

	public static boolean setWifiEnable(Context mContext) {
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		return wm.setWifiEnabled(true);
	}

	public static String getWIFIMacAddress(Context mContext) {
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		String sMAC = "";

		if (wm.isWifiEnabled() == false) {
			sMAC = "";
		} else {
			WifiInfo wi = wm.getConnectionInfo();
			sMAC = wi.getMacAddress();
		}

		return sMAC;
	}

	public static String getWIFIAccessPointNameAndIPAddress(Context mContext) {
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		String sIP = "";
		String sAP = "";

		if (wm.isWifiEnabled() == false) {
			// With Wi-Fi off, the address comes from HostInterface. The label then depends on
			// whether tethering is on, and the model-name test only changes the wording. With no
			// tethering and a null address the result is empty.
			sIP = HostInterface.getHostAddress();

			if (CPNSUtil.isWifiApEnabled(mContext)) {
				if (Build.MODEL.indexOf("M110S") != -1) {
					sAP = "MOBILE AP" + " - " + sIP;
				} else {
					sAP = "WiFi Hotspot" + " - " + sIP;
				}
			} else {
				if (sIP != null) {
					sAP = "MOBILE" + " - " + sIP;
				} else {
					sAP = "";
				}
			}
		} else {
			WifiInfo wi = wm.getConnectionInfo();

			String sName = wi.getSSID();

			try {
				// getIpAddress keeps the first octet in the lowest byte, so the bytes are taken
				// from low to high. 0x0100A8C0 gives C0 A8 00 01, which is 192.168.0.1. If
				// conversion fails, sIP stays empty and the result is the SSID followed by " - ".
				int iIP = wm.getConnectionInfo().getIpAddress();

				byte[] byteIP = new byte[4];

				byteIP[0] = (byte) (iIP & 0xFF);
				byteIP[1] = (byte) ((iIP >> 8) & 0xFF);
				byteIP[2] = (byte) ((iIP >> 16) & 0xFF);
				byteIP[3] = (byte) ((iIP >> 24) & 0xFF);

				InetAddress ia = InetAddress.getByAddress(byteIP);

				sIP = ia.getHostAddress();

			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			sAP = sName + " - " + sIP;
		}

		return sAP;
	}

	public static boolean isWifiApEnabled(Context mContext) {
		boolean bEnable = false;

		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		// WifiManager.isWifiApEnabled is hidden, so it is looked up by reflection
		Method[] wmMethods = wifi.getClass().getDeclaredMethods();

		// Every declared method with this name is tried with no arguments. If it cannot be
		// invoked, the exception is printed and bEnable keeps its earlier value, which is false
		// unless an earlier match succeeded.
		for (Method method : wmMethods) {
			if (method.getName().equals("isWifiApEnabled")) {
				try {
					bEnable = (Boolean) method.invoke(wifi);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		return bEnable;
	}

	public static boolean isWifiApPossible(Context mContext) {
		boolean bEnable = false;
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		// Possible means the hidden method exists on this WifiManager class, or the model name
		// contains the fixed model string; the tethering state itself is not read.
		Method[] wmMethods = wifi.getClass().getDeclaredMethods();
		for (Method method : wmMethods) {
			if (method.getName().equals("isWifiApEnabled")) {
				bEnable = true;
				break;
			}
		}

		String strModelName = android.os.Build.MODEL;

		if (bEnable == false && strModelName.indexOf("M110S") != -1) {
			bEnable = true;
		}

		return bEnable;
	}

	public static String getTopActivity(Context mContext) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The first in the list of RunningTasks is always the foreground task.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am
				.getRunningTasks(1);
		String sTopActivity = "";

		// runningTaskInfo.get(0) is the foreground task; the result is its top activity's
		// component string, or "" when the list is null.
		if (runningTaskInfo != null) {
			ActivityManager.RunningTaskInfo runInfo = runningTaskInfo.get(0);
			sTopActivity = runInfo.topActivity.toString();
		}

		return sTopActivity;
	}

	public static void startVibrator(Context mContext) {
		Vibrator v = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		long milliseconds = 100;
		v.vibrate(milliseconds);
	}

	/**
	 * A new lock is created only while wl is null, so one cpuUnlock releases it. acquire runs
	 * only when the lock is not already held.
	 */
	public static void cpuLock(Context mContext) {
		PowerManager pm = (PowerManager) mContext
				.getSystemService(Context.POWER_SERVICE);
		if (wl == null) {
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		}

		if (wl.isHeld() == false) {
			wl.acquire();
		}
	}

	public static void cpuUnlock() {

		// wl is cleared even when it was not held, so the next cpuLock always creates a new lock.
		if (wl != null && wl.isHeld()) {
			wl.release();
		}

		wl = null;
	}

	public static byte[] hexToByteArray(String hex) {
		byte[] ba;
		if (hex == null || hex.length() == 0) {
			return null;
		}

		// Two hex digits make one byte, so an odd trailing digit is ignored: "0a1" gives the
		// single byte 0x0A. A pair that does not parse leaves its byte zero. Null or empty input
		// gives null.
		ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			try {
				ba[i] = (byte) Integer.parseInt(
						hex.substring(2 * i, 2 * i + 2), 16);
			} catch (NumberFormatException e) {
			}
		}

		return ba;
	}

	public static byte[] getThisDeviceMACAddress(Context mContext) {
		byte[] macAddress = new byte[6];
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		// With Wi-Fi off, the six fixed bytes below are returned in place of a real address.
		if (wm.isWifiEnabled() == false) {
			/* WiFi Off */

			macAddress[0] = (byte) (0x90 & 0xFF);
			macAddress[1] = (byte) (0x91 & 0xFF);
			macAddress[2] = (byte) (0x92 & 0xFF);
			macAddress[3] = (byte) (0x93 & 0xFF);
			macAddress[4] = (byte) (0x94 & 0xFF);
			macAddress[5] = (byte) (0x95 & 0xFF);

		} else {
			WifiInfo wifiInfo;
			wifiInfo = wm.getConnectionInfo();

			String sMac = (wifiInfo == null ? null : wifiInfo.getMacAddress());
			
			if (sMac != null) {
				// Removing ":" and "." turns "aa:bb:cc:dd:ee:ff" into twelve hex digits, which
				// hexToByteArray converts to six bytes. The length of the result follows the
				// length of the string.
				sMac = sMac.replace(":", "").replace(".", "");
			} else {
				// With no address reported, twelve "0" digits are used, so the caller still gets
				// six bytes.
				sMac = "000000000000";
			}
			
			macAddress = CPNSUtil.hexToByteArray(sMac);			
		}

		return macAddress;
	}

	public static String convertMACAddressFromBytesToHexString(byte[] mac) {
		int i;
		// Needs at least six bytes. Each byte is written without a leading zero, so {0x00, 0x1A,
		// ...} gives "0:1a:...".
		String sMacString = Integer.toHexString(mac[0] & 0xFF);

		for (i = 1; i < 6; ++i) {
			sMacString += (":" + Integer.toHexString(mac[i] & 0xFF));
		}

		return sMacString;
	}

	public static void displayByteArray(String debugTAG, byte[] buff, int total) {
		String line = "";

		for (int i = 0; i < total; ++i) {
			line += (Integer.toHexString(buff[i] & 0xFF) + '-');

			// The first flush happens after index 10, so the first logged line holds 11 bytes (0
			// to 10) and each later line holds 10 (11 to 20, and so on). Any bytes left over are
			// logged after the loop.
			if (i % 10 == 0 && i != 0) {
				Logger.d(debugTAG, "displayByteArray : " + line);
				line = "";
			}
		}

		if (line.length() > 0) {
			Logger.d(debugTAG, "displayByteArray : " + line);
		}
	}

	public static synchronized String convertMilliSecondsToDate(long ms) {
		Date mDate = new Date(ms);

		// In this pattern "hh" is the 12-hour clock with no AM/PM marker, so 01:30 and 13:30 both
		// print as "01:30". The time is shown in the device's default time zone. The method is
		// synchronized on the class, like the other synchronized helpers below.
		String sFormattedDate = (String) DateFormat.format("yyyy-MM-dd hh:mm",
				mDate);

		return sFormattedDate;
	}

	public static synchronized String convertSecondsToDate(long seconds) {
		Date mDate = new Date(seconds * 1000);

		// The value is in seconds, so it is multiplied by 1000 to get the milliseconds that Date
		// expects; otherwise it matches convertMilliSecondsToDate.
		String sFormattedDate = (String) DateFormat.format("yyyy-MM-dd hh:mm",
				mDate);

		return sFormattedDate;
	}

	public static synchronized boolean saveThisBufferToRandomFile(byte[] buff,
			int offset, int total) {
		
		String sFilenameIsNow = convertMilliSecondsToDate(System
				.currentTimeMillis());

		sFilenameIsNow = "cpns_unknown_packet.log";

		// The file sits directly in the external storage root. Its name is fixed, and
		// FileOutputStream opens it without append, so every call replaces the earlier contents.
		String sParent = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (sParent.endsWith("/") == false) {
			sParent = sParent + "/";
		}
		File f = new File(sParent + sFilenameIsNow);
		
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			Logger.d(TAG,
					"saveThisBufferToRandomFile FAILED TO OPEN OUTPUTSTREAM FOR : "
							+ f.getAbsolutePath()
							+ "=============================");
			return false;
		}

		try {
			// Writes total bytes starting at offset; failing to open or to write returns false. A
			// failure while closing is only printed, and the result is then still true.
			fos.write(buff, offset, total);
		} catch (IOException e) {
			e.printStackTrace();

			Logger.d(TAG,
					"saveThisBufferToRandomFile FAILED TO WRITE : "
							+ f.getAbsolutePath()
							+ "=============================");
			return false;
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Logger.d(TAG, "saveThisBufferToRandomFile : " + f.getAbsolutePath()
				+ "=============================");

		return true;
	}

	public static void vibrateNow(Context mContext) {

		Logger.d(TAG, "want to vibrate");

		Vibrator v = (Vibrator) mContext
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Unlike startVibrator, a null Vibrator is skipped instead of being used.
		if (v != null) {
			long milliseconds = 100;
			v.vibrate(milliseconds);
		}
	}

	public static byte[] swapByteArray(byte[] bbData) {

		// Swaps each pair of bytes, converting UTF-16LE data to big-endian or back. The length
		// must be even, because the loop reads and writes index i + 1.
		int iLength = bbData.length;
		byte[] bbSwap = new byte[iLength];

		for (int i = 0; i < iLength; i += 2) {
			bbSwap[i + 1] = bbData[i + 0];
			bbSwap[i + 0] = bbData[i + 1];
		}

		return bbSwap;
	}

	public static String padding(String str, int size, String padChar) {
		StringBuffer padded = new StringBuffer(str);

		// Pads whole copies of padChar until the length reaches size, so a padChar longer than one
		// character can overshoot: "ab", size 5, "xy" gives "abxyxy". A str already as long as
		// size is returned unchanged.
		while (padded.length() < size) {
			padded.append(padChar);
		}

		return padded.toString();
	}

	public static long getAvailableMemorySize(boolean bInternal) {
		File path;

		if (bInternal) {
			path = Environment.getDataDirectory();
		} else {
			path = Environment.getExternalStorageDirectory();
		}

		String sModelName = android.os.Build.MODEL;

		StatFs stat = new StatFs(path.getPath());

		// Both factors are long, so their product cannot overflow int on large volumes; 4096-byte
		// blocks times 1,000,000 free blocks gives 4,096,000,000 bytes. getTotalMemorySize
		// multiplies the same way over all blocks.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableMemorySize = availableBlocks * blockSize;

		return availableMemorySize;
	}

	public static long getTotalMemorySize(boolean bInternal) {
		File path;

		if (bInternal) {
			path = Environment.getDataDirectory();
		} else {
			path = Environment.getExternalStorageDirectory();
		}

		StatFs stat = new StatFs(path.getPath());

		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long totalMemorySize = totalBlocks * blockSize;

		return totalMemorySize;
	}
	
	public static String getBroadcastIPAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String sBroadcastIPAddress = null;
		
		// With Wi-Fi off, or if converting the address fails, the result stays null.
		if (wm.isWifiEnabled()) {
			DhcpInfo dhcp = wm.getDhcpInfo();
			
			try {
				byte[] quads = new byte[4];	
				
				int broadcast  = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
				for (int k = 0; k < 4; k++) {
					  // Bytes are taken from low to high, so 0xFF00A8C0 becomes C0 A8 00 FF, which
					  // is 192.168.0.255.
					  quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
					}
				
				InetAddress ia = InetAddress.getByAddress(quads);
				sBroadcastIPAddress = ia.getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		return sBroadcastIPAddress;
	}

	public static String getMimeTypeByFileName(String strFileName) {
		int nIndex = strFileName.lastIndexOf(".");		
		// With no dot, lastIndexOf gives -1 and the increment makes it 0, so the whole name is
		// looked up as the extension. "song.MP3" looks up "mp3". MimeTypeMap returns null for an
		// unknown extension.
		nIndex++;
		String strExtension = strFileName.substring(nIndex);
		// Create and MimeTypeMap instance
		MimeTypeMap mtm = MimeTypeMap.getSingleton();
		// Get the file's mime-type
		strExtension = strExtension.toLowerCase();
		return mtm.getMimeTypeFromExtension(strExtension);
	}

	public static String getMimeTypeByExtension(String strExtension) {
		// Create and MimeTypeMap instance
		MimeTypeMap mtm = MimeTypeMap.getSingleton();
		// Get the file's mime-type
		return mtm.getMimeTypeFromExtension(strExtension.toLowerCase());
	}

	public static String getCountryIso(Context c) {
		TelephonyManager tm = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimCountryIso();
	}

	public static boolean isAudioFile(String filePath) {
		// The extension is always the last three characters, with no search for the dot: "x.mp3"
		// gives "mp3", while "a.flac" gives "lac". The path needs at least three characters.
		// isVideoFile works the same way.
		String ext = filePath.substring(filePath.length() - 3);
		String strMimeType = getMimeTypeByExtension(ext);

		if (strMimeType != null && strMimeType.contains("audio")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isVideoFile(String filePath) {
		String ext = filePath.substring(filePath.length() - 3);
		String strMimeType = getMimeTypeByExtension(ext);

		if (strMimeType != null && strMimeType.contains("video")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMediaFile(String filePath) {
		boolean bRet = false;
		// The non-short-circuit "|" always runs both lookups.
		bRet = isAudioFile(filePath) | isVideoFile(filePath);
		return bRet;
	}
	
	public static boolean isPMPDevice(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int nPhoneType = tm.getPhoneType();
		
		// A device with no phone radio type counts as a player-only device.
		if( nPhoneType == TelephonyManager.PHONE_TYPE_NONE ) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void lockWifi(Context context) {		
		// Only the first call creates and acquires the lock; later calls do nothing until
		// unlockWifi clears it. The lock is reference counted but acquired once, so the single
		// release in unlockWifi frees it.
		if( wifiLock == null ) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(context.toString());
			wifiLock.setReferenceCounted(true);
			wifiLock.acquire();
		}		
	}
	
	public static void unlockWifi() {
		if( wifiLock != null ) {
			wifiLock.release();
			wifiLock = null;			
		}
	}
	
	public static String getMyPID() {
		int nPid = android.os.Process.myPid();
		return Integer.toString(nPid);
	}
	
	public static boolean isAlivePID(Context c, String pid) {
		boolean result = false;
		int nPID = 0;
		
		try {
			// A pid string that is not a number returns false at once. getMyPID produces the
			// decimal form this expects.
			nPID = Integer.parseInt(pid);
		} catch (NumberFormatException e) {
			return result;
		}
		
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		int nLoop = processes.size();
		
		for(int i = 0; i < nLoop; i++) {
			ActivityManager.RunningAppProcessInfo rapi = processes.get(i);
			
			if( nPID == rapi.pid ) {
				String[] pkgList = rapi.pkgList;
				
				if( pkgList.length > 0 ) {
					for(int j = 0; j < pkgList.length; j++) {
						String strPkgName = pkgList[j];
						
						// A live process with this pid counts only if one of its packages is this
						// application's package, compared without regard to case; this avoids
						// matching an unrelated process that has reused the number.
						if( strPkgName.equalsIgnoreCase(c.getPackageName()) ) {
							result = true;
							break;
						}
					}
				}
			}
			
			if( result ) {
				break;
			}
		}
		
		return result;
	}
	
	public static String getUninstalledPackagePath(Context context) {

		String strResultPackagePath = "";
		final PackageManager pm = context.getPackageManager();
		// The result starts as the stored path and is cleared only if some installed application's
		// sourceDir equals it. A non-empty result therefore means no installed application is
		// using that file.
		strResultPackagePath = strUninstallPackagePath;
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA|PackageManager.GET_SHARED_LIBRARY_FILES );

		Logger.d(TAG, "@@@ strUninstallPackagePath : " +strUninstallPackagePath);
		
		int nListSize = packages.size();
		for (int i = 0; i < nListSize; i++) {
			Logger.d(TAG, "@@@ "+i+"sourceDir : " +  packages.get(i).sourceDir );
			if ( strUninstallPackagePath.equals(packages.get(i).sourceDir) ) { 
				Logger.d(TAG, "@@@ it's not uninstalled +++");				
				strResultPackagePath = "";
				break;
			}
		}
		
		return strResultPackagePath;	
	}
	
	public static boolean isInstalledApplication(String strFileFulllPath, Context context) {
		Logger.d(TAG, "+++ isInstalledApplication( )");
		
		PackageManager pm = context.getPackageManager();
		// An archive that cannot be read gives null and the method returns false; otherwise the
		// archive's package name is compared with each installed application's name.
		PackageInfo pi = pm.getPackageArchiveInfo(strFileFulllPath, 0);		
		
		if( pi != null ) {
			List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
			int nListSize = apps.size();
			
			for(int i = 0; i < nListSize; i++) {
				ApplicationInfo installedApp = apps.get(i);
				
				if (installedApp.packageName.equals(pi.packageName)) {
					Logger.d(TAG, "+++++ isInstalledApplication RETURN TRUE");
					return true;
				}			
			}
			Logger.d(TAG, "+++++ isInstalledApplication RETURN FALSE");
			return false;
		}
		return false;
	}
	
	public static String getPackageNameByFilePath(String strFileFullPath, Context context) {
		
		Logger.d(TAG, "+++ getPackageNameByFilePath( )");
		
		PackageManager pm = context.getPackageManager();
		// Reads the package name from the archive file itself; an unreadable archive gives null.
		PackageInfo pi = pm.getPackageArchiveInfo(strFileFullPath, 0);
		
		if( pi != null ) {
			Logger.d(TAG, "+++++ package name : " + pi.packageName);
			return pi.packageName;
		} else {
			return null;
		}
		
	}
	
	public static String getLaunchableActivityNameByPackageName(String strPkgName, Context context) {
		
		Logger.d(TAG, "+++ getActivityNameByPackageName( )");
		PackageManager pm = context.getPackageManager();
		// Lists the activities that answer a MAIN and LAUNCHER intent. The first one whose
		// application has the given package name is returned as its full class name, and null
		// means none was found.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
		int nListSize = activityList.size();
		
		for(int i = 0; i < nListSize; i++)
		{
			ActivityInfo activityInfo = activityList.get(i).activityInfo;
			 
			if (activityInfo.applicationInfo.packageName.equals(strPkgName)) {
				Logger.d(TAG, "+++++ activity name : " + activityInfo.name);
				return activityInfo.name;			
			}			
		}
		
		return null;
	}
}
