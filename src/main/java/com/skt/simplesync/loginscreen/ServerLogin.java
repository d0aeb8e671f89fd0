package com.skt.simplesync.loginscreen;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.main.SimpleSyncConfig;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DeviceInfo;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.ShareRequestHandler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;

/**
 * 로그인 관련 담당
 */
public class ServerLogin {
	public static final String TAG = "ServerLogin";

	// Misc Screen 구분자
	public static final int SCREEN_LOGIN = 0;
	public static final int SCREEN_REGIST_MEMBER = 1;
	public static final int SCREEN_REGIST_MEMBER_TERMS = 2;

	/**
	 * Negative codes are produced locally (transport failure, missing input, unreadable reply)
	 * rather than read from a server reply.
	 */
	public final static int NETWORK_ERROR = -1;
	public final static int PHONENUMBER_ERROR = -2;
	public final static int PARSING_ERROR = -3;
	public final static int PASSWORD_ERROR = -4;

	/**
	 * requestServerHttps and unregisteTstroeUpdate return this for every transport failure,
	 * whatever kind of request was sent.
	 */
	public final static int REG_NETWORK_ERROR = -11;
	public final static int REG_PHONENUMBER_ERROR = -12;

	/**
	 * Equals 5 × 1024 × 1024 bytes.
	 */
	public static final long FIVE_MEGA_BYTES = 5242880L;

	// Request error codes
	public final static int IDCHECK_SUCCESS 	= 0x200;
	/**
	 * Each group shares a base equal to the offset IDPResponseParser.checkCode adds for that
	 * request kind; an ID check answered with code 1 becomes 0x200 + 1 = 0x201, matching
	 * IDCHECK_ID_EMPTY.
	 */
	public final static int IDCHECK_ID_EMPTY 	= 0x201;
	public final static int IDCHECK_INVALID_ID 	= 0x202;
	public final static int IDCHECK_ALREADY_EXIST = 0x203;

	/**
	 * Registration base is 0x100, so a server code of 10 maps to 0x10A (REG_DATA_LENGTH) and 11
	 * maps to 0x10B, even though the declarations list them in the other order.
	 */
	public final static int REG_SUCCESS 				= 0x100;
	public final static int REG_ID_EMPTY 				= 0x101;
	public final static int REG_PW_EMPTY 				= 0x102;
	public final static int REG_INVALID_ID 				= 0x103;
	public final static int REG_ALREADY_EXIST 			= 0x104;
	public final static int REG_WRONG_MOBILE_NUM 		= 0x105;
	public final static int REG_EMAIL_EMPTY				= 0x106;
	public final static int REG_INVALID_EMAIL			= 0x107;
	public final static int REG_COUNTRY_EMPTY			= 0x108;
	public final static int REG_NO_DEFINED				= 0x109;
	public final static int REG_VERIFICATION_FAILED		= 0x10B;
	public final static int REG_DATA_LENGTH				= 0x10A;
	public final static int REG_PW_LENGTH				= 0x10C;
	public final static int REG_INCLUDE_ID_IN_PW		= 0x10D;
	public final static int REG_PW_CONSISTING_NUM		= 0x10E;
	public final static int REG_PW_CONSISTING_STR		= 0x10F;
	public final static int REG_PW_CONSISTING_SPC		= 0x110;
	public final static int REG_ALREADY_USED_EMAIL		= 0x111;
	public final static int REG_REVOCATION_SAME_ID		= 0x112;
	public final static int REG_PASSWORD_MISMATCHED		= 0x113;
	public final static int REG_MDN_UNABLE_SERVICE		= 0x114;
	public final static int REG_UAPS_LINKAGE_ERRORS		= 0x115;
	public final static int REG_IDP_ERROR				= 0x116;
	public final static int REG_AUTH_ERROR				= 0x117;
	public final static int REG_NO_USER_CONSENT			= 0x118;

	// 이메일, ID 검사
	public final static int CHECK_EMAIL_SUCCESS = 0x500;
	/**
	 * Email-check base is 0x500; a server code of 5 or 6 on an email check lands on the CHECK_ID_
	 * values that share this range.
	 */
	public final static int CHECK_EMAIL_EMPTY = 0x501;
	public final static int CHECK_EMAIL_INVALID = 0x502;
	public final static int CHECK_EMAIL_EXIST = 0x503;
	public final static int CHECK_EMAIL_JOINED_IDP = 0x504;
	
	public final static int CHECK_ID_EXIST = 0x505;
	public final static int CHECK_ID_UNREGISTERED = 0x506;
	
	// 패스워드 검사
	public final static int CHECK_PW_SUCCESS = 0x700;
	/**
	 * Password-check base is 0x700; server code 4 gives 0x704, CHECK_PW_WRONG.
	 */
	public final static int CHECK_PW_ID_EMPTY = 0x701;
	public final static int CHECK_PW_PW_EMPTY = 0x702;
	public final static int CHECK_PW_LOGIN_FAIL = 0x703;
	public final static int CHECK_PW_WRONG = 0x704;
	
	// 비밀번호 찾기
	public final static int FIND_PW_SUCCESS = 0x900;
	/**
	 * Password-lookup base is 0x900.
	 */
	public final static int FIND_PW_EMPTY = 0x901;
	public final static int FIND_PW_LOGIN_FAIL = 0x902;
	public final static int FIND_PW_EMAIL_FAIL = 0x903;
	
	// 아이디 찾기
	public final static int FIND_ID_SUCCESS = 0x800;
	/**
	 * ID-lookup base is 0x800.
	 */
	public final static int FIND_ID_EMPTY = 0x801;
	public final static int FIND_ID_NOT_EXIST = 0x802;
	public final static int FIND_ID_EMAIL_FAIL = 0x803;
	
	// 회원 탈퇴
	public final static int WITHDRAW_SUCCESS = 0x400;
	/**
	 * Withdrawal base is 0x400.
	 */
	public final static int WITHDRAW_ID_EMPTY = 0x401;
	public final static int WITHDRAW_PW_EMPTY = 0x402;
	public final static int WITHDRAW_INVALID_ID = 0x403;
	public final static int WITHDRAW_LOGIN_FAIL = 0x404;
	public final static int WITHDRAW_PW_WRONG = 0x405;
	
	// 회원정보 수정
	public final static int MODIFY_SUCCESS = 0x300;
	/**
	 * Modify base is 0x300; server code 3 gives MODIFY_INVALID_ID and 4 gives MODIFY_NEW_PW_EMPTY,
	 * as the values show, not the declaration order.
	 */
	public final static int MODIFY_ID_EMPTY = 0x301;
	public final static int MODIFY_PW_EMPTY = 0x302;
	public final static int MODIFY_NEW_PW_EMPTY = 0x304;
	public final static int MODIFY_INVALID_ID = 0x303;
	public final static int MODIFY_LOGIN_FAIL = 0x305;
	public final static int MODIFY_PW_WRONG = 0x306;
	public final static int MODIFY_PHONE_NUMBER = 0x307;

	// Parsing error codes
	public final static int LOGIN_SUCCESS = 0x00;
	/**
	 * Login has offset 0, so these equal the raw <code> value; LoginCheckParser also returns the
	 * raw value unchanged.
	 */
	public final static int LOGIN_ID_EMPTY = 0x01;
	public final static int LOGIN_PW_EMPTY = 0x02;
	public final static int LOGIN_INVALID_ID = 0x03;
	public final static int LOGIN_LOGIN_FAIL = 0x04;
	public final static int LOGIN_PW_WRONG = 0x05;
	/**
	 * Request also returns this value for an IOException other than a connect timeout or protocol
	 * error, and requestServer passes it through, so it can come from either the server or the
	 * transport.
	 */
	public final static int LOGIN_CPNS_SERVER_ERROR = 0x06;
	public final static int LOGIN_JOINED_IDP = 0x07;	
	public final static int LOGIN_NOT_ALLOWED_USER = 0x08;	
	public final static int LOGIN_NO_DEFINEED_REQ = 0x09;	
	public final static int LOGIN_IDP_SERVER_ERR = 0x0A;	
	public final static int LOGIN_AUTH_SERVER_ERR = 0x0B;
	public final static int LOGIN_NO_CONSENT = 0x0C;
	public final static int LOGIN_OLD_CONSENT = 0x0D;

	/**
	 * updateFileDownload writes the downloaded file to this fixed path, replacing any earlier file
	 * there.
	 */
	public final static String UPDATE_FILE_PATH = "/sdcard/SimpleSync/downlod.apk";
	/**
	 * Both addresses read the same system property, so when it is set staging and commercial
	 * resolve to one value; otherwise each keeps its own default.
	 */
	public static final String T_SERVER_IP_STAGING = System.getProperty("simplesync.store.ip", "203.0.113.20");
	public static final String T_SERVER_IP_COMMERCIAL = System.getProperty("simplesync.store.ip", "203.0.113.15");
	public static final String T_SERVER_PORT_STAGING = "8201";
	public static final String T_SERVER_PORT_COMMERCIAL = "8204";
	/**
	 * These secure ports are the ones unregisteTstroeUpdate puts into its HTTPS URL, chosen by
	 * SimpleSyncConfig.gServerFlag.
	 */
	public static final String T_SERVER_PORT_STAGING_S = "446";
	public static final String T_SERVER_PORT_COMMERCIAL_S = "444";
	public static final String T_SERVER_OMP_PATH = "/shop_client/scproxy.omp";
	/**
	 * unregisteTstroeUpdate rejects a product id whose UTF-8 form is not exactly 10 bytes.
	 */
	private final static String T_PID_DEVELOPMENT = "DEV_PRD_ID";	// product id is 10 characters.
	private final static String T_PID_COMMERCIAL = "COM_PRD_ID";	// product id is 10 characters.

	/**
	 * When false, a login request returns 0 (LOGIN_SUCCESS) at once without contacting any server,
	 * on both the IDP and the URL path.
	 */
	private static boolean bServerLoginCheck = true;
	/**
	 * Selects the IDPmessage path in login, registration, checkID, modify and withDraw;
	 * checkEmail, checkPassword, findID and findPassword take that path regardless.
	 */
	public static boolean IDPLoginTest = true;
	/**
	 * Host names chosen by SimpleSyncConfig.gServerFlag when setServerIP builds the base URL.
	 */
	private static String sDevServerIP = "auth-dev.example";
	private static String sComServerIP = "auth.example";
	private static String sTestIDPServerUrl = "203.0.113.53:18080/idp_server";
	/**
	 * updateCheck picks one of these two by SimpleSyncConfig.gServerFlag.
	 */
	private static String sComUpdateServerUrl = "http://update.example/apk/version.xml";
	private static String sDevUpdateServerUrl = "http://update-dev.example/apk/version.xml";
	/**
	 * Cached base URL of the form protocol + host + "/auth/", built lazily by getServerIP.
	 */
	private static String sURL = null;
	private static String sURLHttpProtocal = "http://";
	private static String sURLAuthPath = "/auth/";
	// 서버명령어
	private static String sURLCommandLogin = "login.sync?";
	private static String sURLCommandRegist = "regist.sync?";
	private static String sURLCommandCheckEmail = "checkEmail.sync?";
	private static String sURLCommandCheckID = "checkId.sync?";
	private static String sURLCommandCheckPW = "checkPw.sync?";
	private static String sURLCommandFindPW = "findPw.sync?";
	private static String sURLCommandFindID = "findId.sync?";
	private static String sURLCommandModify = "modify.sync?";
	private static String sURLCommandWithdraw = "withdraw.sync?";
	
	public static DESedeKeySpec desKey = null;
	
	/**
	 * Holds the most recent reply body; both request paths write it, and LoginCheckParser,
	 * GetUpdateListParser and the two-argument getAttribute read it instead of their argument.
	 */
	public static String sContent = null;	// 서버에서 수신한 데이터
	public static String sUserID = null;
	/**
	 * Last result code written by LoginCheckParser or IDPResponseParser.
	 */
	public static int iErrCode = -1;
	public static String sSessionKey = null;
	public static String sCpnsIP = null;
	public static String sCpnsPort = null;
	public static String sMobileNumber = null;
	/**
	 * Filled from a reply's <userAuthKey>; modify copies it into the request and the IDP modify
	 * URL is not built while it is null.
	 */
	public static String sUserAuthKey = null;
	public static String sServiceList = null;
	
	/**
	 * Set by UpdateCheckParser and read by updateFileDownload, so a successful updateCheck must
	 * come first.
	 */
	public static String sDownloadUrl = null;
	/**
	 * Numeric value of the update reply's <code>, or -1 when that text is not a number.
	 */
	public static int iUpdateCode = -1;
	
	/**
	 * Used both as HttpClient connect and socket timeout and as the total wait budget in
	 * waitingServerTimeout, all in milliseconds.
	 */
	private static final int iTimeOutLogin = 5000;
	@SuppressWarnings("unused")
	private static final int iTimeOutReg = 5000;
	
	/**
	 * Ends both polling loops in requestServer and waitingServerTimeout; set by Request when it
	 * finishes or by the timer when time runs out.
	 */
	private static volatile boolean bStopThread = false;
	/**
	 * True only when the timer, not Request, ended the wait.
	 */
	private static volatile boolean bMyTimeout = false;
	/**
	 * Return value of Request, written by the worker thread and read by requestServer after the
	 * wait.
	 */
	private static volatile int iServerResult = -1;
	/**
	 * Held by requestServer for the whole exchange so only one request at a time uses the shared
	 * flags and httpResponse.
	 */
	private static final Object sRequestLock = new Object();

	/**
	 * Written by Request before it sets bStopThread; read by requestServer only when Request
	 * reported success.
	 */
	private static volatile HttpResponse httpResponse = null;
	
	// HTTPS 연결 시 호스트명 검증을 하지 않음
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * 서버주소 정보를 설정
	 */
	public static void setServerIP() {
		if (SimpleSyncConfig.gServerFlag) {
			sURL = new StringBuilder(sURLHttpProtocal).append(sComServerIP).append(sURLAuthPath).toString();
		} else {
			sURL = new StringBuilder(sURLHttpProtocal).append(sDevServerIP).append(sURLAuthPath).toString();
		}
	}

	/**
	 * 메인 서버 주소 리턴
	 * @return 메인 서버 주소
	 */
	private static String getServerIP() {
		if (sURL == null){
			setServerIP();
		}
		return sURL;
	}
	
	/**
	 * ID와 비밀번호를 이용해서 포장된 패스워드를 리턴
	 * @param sID		사용자 아이디
	 * @param sPassword	사용자 Password
	 * @return		암호화된 패스워드
	 */
	public static String getCipherPassword(String sID, String sPassword) {
		byte[] bbKeyData = getSeedKey(CPNSUtil.padding(sID, 8, "0"), CPNSUtil.padding(sPassword, 8, "0"));
		// Order is encrypt, then toHex, then Base64; a cipher byte 0x0A becomes the text "0a" and
		// that hex text is what gets Base64-encoded.
		return bbKeyData == null ? "" : new String(encodeBase64(toHex(encrypt(bbKeyData, sPassword))));
	}
	
	/**
	 * Reverses getCipherPassword: Base64-decodes the stored value, turns the hex text back into
	 * bytes and decrypts with the key rebuilt from the ID and plain password; returns null when no
	 * key can be made and an empty string when decryption fails.
	 */
	public static String getPlainPassword(String sID, String sPlainPassword, String sCipherPassword) {
		byte[] bbKeyData = getSeedKey(CPNSUtil.padding(sID, 8, "0"), CPNSUtil.padding(sPlainPassword, 8, "0"));
		if(bbKeyData == null) return null;
		
		byte[] bbCipherPassword = CPNSUtil.hexToByteArray(new String(decodeBase64(sCipherPassword.getBytes())));
		bbKeyData = decrypt(bbKeyData,  bbCipherPassword);
		
		return bbKeyData == null ? "" : new String(bbKeyData);
	}

	/**
	 * Notitle 서버에 Login 정보를 보내고 서버로부터 응답을 기다림
	 * @param	sID 		서버에 Login 요청할 계정 이름
	 * @param	sPassword 	서버에 Login 요청할 비밀번호
	 * @return 	
	 */
	public static int login(String sID, String sPassword) {
		int iRet = LOGIN_LOGIN_FAIL;
		
		if(IDPLoginTest) {
			IDPmessage msg = new IDPmessage(IDPEvent.LOGIN);
			msg.mID = sID;
			msg.mPassword = sPassword;			
			iRet = IDPRequest(msg);
		}
		else {
			if (!bServerLoginCheck) {			
				iRet = 0;
			} else {
				
				// Stored before the request is sent, so sUserID holds this ID even when the login
				// fails.
				sUserID = sID;
				String sCipherPassword = getCipherPassword(sID, sPassword);
				if(sCipherPassword == null) return PASSWORD_ERROR;
				
				String sRequestURL = new StringBuilder(ServerLogin.getServerIP())
														.append(sURLCommandLogin)
														.append("id=").append(sID)
														.append("&pw=").append(sCipherPassword)
														.append("&loginPath=102").toString();
	
				// Passing null parameters makes Request send a GET.
				iRet = requestServer(sRequestURL, null, new LoginCheckParser());
			}
		}
				
		return iRet;
	}

	/**
	 * Notitle 서버에 회원 가입 정보를 등록 보내고 서버로부터 응답을 기다림
	 * @param	sID 			서버에 회원 가입할 계정 이름
	 * @param	sEmail 	서버에 회원 가입 요청할 email
	 * @param	sPassword 	서버에 회원가입 요청할 비밀번호
	 * @param	sMobileNumber 서버에 회원가입 요청할 핸드폰번호
	 * @param	sCountryCode 서버에 회원 가입 요청할 국가코드ID
	 * @return 	
	 */
	public static int registration(String sID, String sEmail, String sPassword, String sMobileNumber, String sCountryCode) {
		int iRet;
		if (sMobileNumber == null) {
			iRet = REG_PHONENUMBER_ERROR;
		} else {
			if(IDPLoginTest) {
				IDPmessage msg = new IDPmessage(IDPEvent.REGISTRATION);
				msg.mID = sID;
				msg.mEmail = sEmail;
				msg.mPassword = sPassword;
				msg.mMobileNo = sMobileNumber;
				msg.mCountryCode = sCountryCode;		
			iRet = IDPRequest(msg);
			}
			else {
				String sRequestURL = new StringBuilder(ServerLogin.getServerIP().replace("http", "https")) 
																.append(sURLCommandRegist)
																.append("id=").append(sID)
																.append("&pw=").append(sPassword)
																.append("&mobileNo=").append(sMobileNumber)
																.append("&registPath=102").toString();
									
				// Adds 10 to the result; a transport failure gives 10 + REG_NETWORK_ERROR (-11) =
				// -1, the same value as NETWORK_ERROR.
				iRet = 10 + requestServerHttps(sRequestURL, null, new LoginCheckParser());
			}
			
		}

		return iRet;
	}

	/**
	 * Notitle 회원가입 시 이메일계정 중복확인 서버에 정보를 보내고 서버로부터 응답을 기다림
	 * @param email 확인할 이메일계정
	 * @return
	 */
	public static int checkEmail(String email) {
		IDPmessage msg = new IDPmessage(IDPEvent.EMAIL_CHECK);
		msg.mEmail = email;
		
		return IDPRequest(msg);
	}

	/**
	 * Notitle 회원가입 시 아이디 중복확인 서버에 정보를 보내고 서버로부터 응답을 기다림
	 * @param sID 확인할 아이디
	 * @return
	 */
	public static int checkID(String sID) {
		int iRet;
		if(IDPLoginTest) {
			IDPmessage msg = new IDPmessage(IDPEvent.ID_CHECK);
			msg.mID = sID;
			iRet = IDPRequest(msg);
		}
		else {
			String sRequestURL = new StringBuilder(ServerLogin.getServerIP()).append(sURLCommandCheckID).append("id=").append(sID).toString();
			// Logs the complete request URL.
			Logger.d(TAG, sRequestURL);
	
			iRet = 20 + requestServer(sRequestURL, null, new LoginCheckParser());
		}

		
		return iRet;
	}
	/**
	 * Notitle 비밀번호 재설정 시, 현재 비밀번호 확인 서버에 정보를 보내고 서버로부터 응답을 기다림
	 * @param sID 회원ID
	 * @param sPassword 현재 비밀번호
	 * @return
	 */
	public static int checkPassword(String sID, String sPassword) {
		IDPmessage msg = new IDPmessage(IDPEvent.PW_CHECK);
		msg.mID = sID;
		msg.mPassword = sPassword;
		return IDPRequest(msg);
	}
	/**
	 * Notitle 이메일로 아이디 찾기 요청을 서버에 보내고 서버로부터 응답을 기다림
	 * @param sEmail 이메일계정
	 * @return
	 */
	public static int findID(String sEmail) {
		IDPmessage msg = new IDPmessage(IDPEvent.FIND_ID);
		msg.mEmail = sEmail;
		return IDPRequest(msg);
	}
	/**
	 * Notitle 비밀번호 찾기 요청을 서버에 보내고 서버로부터 응답을 기다림
	 * @param sID 회원ID
	 * @return
	 */
	public static int findPassword(String sID) {
		IDPmessage msg = new IDPmessage(IDPEvent.FIND_PW);
		msg.mID = sID;
		return IDPRequest(msg);
	}

	/**
	 * Notitle 비밀번호 재설정 서버에 정보를 보내고 서버로부터 응답을 기다림
	 * @param sID 회원ID
	 * @param sOldPassword 기존 비밀번호
	 * @param sNewPassword 신규 비밀번호
	 * @param sMobileNumber 수정할 전화번호 (변경 안할 시 변경될 필요 없는 문자열을 발송)
	 * @return
	 */
	public static int modify(String sID, String sOldPassword, String sNewPassword, String sMobileNumber) {
		int iRet;
		if (sMobileNumber == null) {
			iRet = PHONENUMBER_ERROR;
		} else {
			if(IDPLoginTest) {
				IDPmessage msg = new IDPmessage(IDPEvent.MODIFY);
				msg.mID = sID;
				msg.mPassword = sOldPassword;
				msg.mNewPassword = sNewPassword;
				msg.mMobileNo = sMobileNumber;
				msg.mUserAuthKey = sUserAuthKey;
				iRet = IDPRequest(msg);
			}
			else {
			String sRequestURL = new StringBuilder(ServerLogin.getServerIP().replace("http", "https"))
																.append(sURLCommandModify)
																.append("id=").append(sID)
																.append("&pw=").append(sOldPassword)
																.append("&newpw=").append(sNewPassword)
																.append("&mobileNo=").append(sMobileNumber).toString();
			
			// Adds 30 to the result; a transport failure gives 30 + (-11) = 19.
			iRet = 30 + requestServerHttps(sRequestURL, null, new LoginCheckParser());
			}
		}

		return iRet;
	}
	
	/**
	 * Notitle 회원 탈퇴 요청을 서버에 보내고 서버로부터 응답을 기다림
	 * @param sID 회원ID
	 * @param sPassword 기존 비밀번호
	 * @return
	 */
	public static int withDraw(String sID, String sPassword) {
		int iRet;
		if(IDPLoginTest) {
			IDPmessage msg = new IDPmessage(IDPEvent.WITHDRAW);
			msg.mID = sID;
			msg.mPassword = sPassword;
			iRet = IDPRequest(msg);
		}
		else {
			String sPW = getCipherPassword(sID, sPassword);
			if(sPW == null){
				iRet = NETWORK_ERROR;
			} else {
				String sRequestURL = new StringBuilder(ServerLogin.getServerIP().replace("http", "https"))
																.append(sURLCommandWithdraw)
																.append("id=").append(sID)
																.append("&pw=").append(sPW).toString();
				
				iRet = 40 + requestServerHttps(sRequestURL, null, new LoginCheckParser());
			}
		}

		return iRet;
	}
	
	/**
	 * Notitle 최신 버전 업데이트 정보 가져오기
	 * @return
	 */
	public static int updateCheck()
	{
		String sUpdateURL;
		int iRet;
		
		if (SimpleSyncConfig.gServerFlag) {
			sUpdateURL = sComUpdateServerUrl; 
		} else {
			sUpdateURL = sDevUpdateServerUrl;
		}
		
		iRet = requestServer(sUpdateURL, null, new UpdateCheckParser()); 
		
		return iRet;
	}
	
	/**
	 * Notitle 최신 버전 업데이트 다운로드
	 */
	public static void updateFileDownload(final Runnable nextEvent)
	{
		new Thread(new Runnable() {
			public void run() {
		        try {
					URL downUrl = new URL(sDownloadUrl);
					URLConnection conn = downUrl.openConnection();
	
					conn.connect();
					int filesize = conn.getContentLength();
	
					InputStream is = conn.getInputStream();
					OutputStream os = null;
					try {
					
						// 파일 생성
						File file = new File(UPDATE_FILE_PATH);
						os = new FileOutputStream(file);
	
						// Copies in 10240-byte chunks and stops after the reported content length
						// or at end of stream, whichever comes first.
						byte[] buf = new byte[10240];
						int readTotalCount = 0;
	
						int count = 0;
						while (readTotalCount < filesize) {
							count = is.read(buf);
							if (count < 0) {
								break;
							}
							readTotalCount += count;
							os.write(buf,0,count);
						}
	
						// 스트림 및 파일 종료
						os.flush();
					} finally {
						if (os != null) {
							os.close();
						}
						is.close();
					}
					// nextEvent runs on its own thread only after the file is written and closed;
					// any exception is printed and nextEvent is not run.
					new Thread(nextEvent).start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * T-Cloud 포털로 부터 넘어온 로그인 정보를 Parsing 한다.
	 * @return  
	 */
	public static int parsingTCloudData() {
		String sLoginInfo = ShareRequestHandler.getShareLoginInfo();
		int iResult;
		
		if ( sLoginInfo.length() > 0 )
		{
			sContent = sLoginInfo;
			
			ShareRequestHandler.clearShareLoginInfo();
			
			// LoginCheckParser reads sContent, which is why the value is stored there before
			// parsing.
			iResult = (new LoginCheckParser()).parsing(sContent);
		}
		else
		{
			iResult = NETWORK_ERROR;
		}
			
		return iResult;
	}

	/**
	 * Runs synchronously on the caller's thread without sRequestLock; each failure step and each
	 * non-200 status returns REG_NETWORK_ERROR.
	 */
	private static int requestServerHttps(String sRequestURL, ArrayList<String>[] sParams, DataListener parser) {
		URL url = null;
		HttpsURLConnection httpConnection = null;
		
		try {
			url = new URL(sRequestURL);
		} catch (MalformedURLException e) {
			// The digit appended to the message (1 to 5) marks which step failed in the log.
			Logger.d(TAG, e.getMessage()+1);
			return REG_NETWORK_ERROR;
		}
		
		try {
			httpConnection = (HttpsURLConnection)url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d(TAG, e.getMessage()+2);
			return REG_NETWORK_ERROR;
		}
		
		httpConnection.setDoInput(true);		// 문자열 가져오기
		// Only the connect timeout is set; reads use the connection's default.
		httpConnection.setConnectTimeout(5000);	// 타임아웃 설정, 설정하지 않으면, 접속끊길때까지 기다린다..		
		httpConnection.setUseCaches(true);
		
		try {
			httpConnection.connect();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d(TAG, e.getMessage()+3);
			return REG_NETWORK_ERROR;
		}	
		
		BufferedReader reader = null;
		int errCode = -1;
		try {
			errCode = httpConnection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d(TAG, e.getMessage()+4);
			return REG_NETWORK_ERROR;
		}
		
		Logger.d(TAG, "ResponseCode : " + errCode);
		
		if (errCode == HttpURLConnection.HTTP_OK) {
			try {
				reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
			} catch (IOException e) {
				e.printStackTrace();
				Logger.d(TAG, e.getMessage()+5);
				return REG_NETWORK_ERROR;
			}	
			StringBuilder sbResponse = new StringBuilder();
			
			String sBuffer = null;
			try {
				// readLine drops line terminators, so a multi-line XML reply is joined into one
				// line.
				while ( (sBuffer = reader.readLine()) != null) {
					sbResponse.append(sBuffer);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return REG_NETWORK_ERROR;
			}
			
			sContent = sbResponse.toString();
			
			Logger.d(TAG, "=== Response Message Start ===");
			Logger.d(TAG, sContent);
			Logger.d(TAG, "=== Response Message End ===");			

			httpConnection.disconnect();
			
			// The parser runs here for the log and again at the return, so any static fields it
			// sets are written twice.
			Logger.d(TAG, "=== Parsing result : " + parser.parsing(sContent));
			
		} else {
			Logger.d(TAG, "==== REG_NETWORK_ERROR!! ERR CODE : "+errCode);
			return REG_NETWORK_ERROR;
		}
		return parser.parsing(sContent);
	}
	
	/**
	 * 서버에 요청을 보내고 서버로부터 응답을 수신 할 때 까지 기다린다.
	 * @param	sRequestURL 	서버에 요청할 URL
	 * @return 서버로부터 수신한 데이터 기반으로 계산한 요청 결과 값
	 */
	private static int requestServer(final String sRequestURL, final ArrayList<String>[] sParams, DataListener parser) {
		Thread httpThread;
		int iResult = NETWORK_ERROR;

		// The lock covers the whole exchange because the flags, iServerResult and httpResponse are
		// shared static state.
		synchronized (sRequestLock) {
			// Flags are reset before the timer and worker start, so a previous timeout cannot end
			// this wait at once.
			bStopThread = false;
			bMyTimeout = false;
			iServerResult = -1;

			(new Thread(waitingServerTimeout)).start();	// 서버 연결, 응답등을 최대 iTimeOutLogin 만큼 수행하도록 설정하기 위해서.

			httpThread = new Thread(new Runnable() {
				public void run() {
					iServerResult = Request(sRequestURL, sParams);
				}
			});
			httpThread.start();
		
			// Polls every 100 ms until Request or the timer sets bStopThread, so the wait is
			// bounded by roughly iTimeOutLogin (5000 ms).
			while (bStopThread != true) {
				// Waiting for Login response
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// When the timer won, the worker is interrupted and the result is NETWORK_ERROR
			// regardless of what the worker later returns.
			if (bMyTimeout == true) {
				iResult = NETWORK_ERROR;
				httpThread.interrupt();
			} else {	
				// These are the only error values Request returns to this branch; any other value
				// means httpResponse holds a reply.
				if (iServerResult == NETWORK_ERROR || iServerResult == LOGIN_CPNS_SERVER_ERROR) {
					iResult = iServerResult;
				} else {
					// 서버와 연결은 성공
					HttpEntity httpEntity = httpResponse.getEntity();

					// 서버로부터 Entity 수신 옴
					if (httpEntity != null) {
						try {
							StringBuilder sbResponse = new StringBuilder();
							BufferedReader br = new BufferedReader(new InputStreamReader(httpEntity.getContent()));

							// 수신한 Line 단위 데이터를 합침
							String sBuffer = null;
							while ((sBuffer = br.readLine()) != null) {
								sbResponse.append(sBuffer);
								Logger.d(TAG, sBuffer);
							}
							sContent = sbResponse.toString();
							Logger.d(TAG, sContent);
						} catch (IllegalStateException e) {
							Logger.d(TAG, e.getMessage());
							// A failed read returns iResult, which is still NETWORK_ERROR here.
							return iResult;
						}catch (IOException e) {
							Logger.d(TAG, e.getMessage());
							return iResult;
						}
					}
				
					// The parser receives the body just stored in sContent.
					iResult = parser.parsing(sContent);
				}	
			}
			return iResult;
		}
	}
	
	/**
	 * 서버 응답 대기 시에 iTimeOutLogin 가 지나면 대기를 종료한다.
	 */
	private static Runnable waitingServerTimeout = new Runnable() {
		public void run() {
			int iLoginWait = iTimeOutLogin;

			bMyTimeout = false;

			while (bStopThread != true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {}

				// Once the budget reaches zero it sets both flags, which also ends this loop on
				// its next check.
				iLoginWait -= 100;
				if (iLoginWait <= 0) {
					Logger.d(TAG, "Server Timeout");
					bStopThread = true;
					bMyTimeout = true;
				}
			}
		}
	};

	/**
	 * Notitle Tstore Login 창에서 Remove Update alerm 했는지 여부를 전송한다.
	 * @return
	 */
	public static int unregisteTstroeUpdate(Context context) {
		byte[] mdn = null;			// MSN (전화번호)
		byte[] device_code = null;	// device identifier (ex "SW33")
		byte[] product_id = null;	// T-store product id
		try {	
			mdn = DeviceInfo.getPhoneNumber(context).getBytes("UTF-8");
			device_code = DeviceInfo.getModelCode().getBytes("UTF-8");
			if (SimpleSyncConfig.gServerFlag) {
				product_id = T_PID_COMMERCIAL.getBytes("UTF-8");
			} else {
				product_id = T_PID_DEVELOPMENT.getBytes("UTF-8");
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		/* 정상적으로 데이터를 얻지 못한 경우 return */
		if (mdn == null || device_code == null || product_id == null || mdn.length != 11 || device_code.length != 4 || product_id.length != 10){
			return REG_NETWORK_ERROR;
		}
		
		SSLContext sc = null;
		URL url = null;
		HttpsURLConnection httpConnection = null;
		
		try {
			sc = SSLContext.getInstance ("TLS");
			// Passing null key and trust managers makes the TLS context use the platform defaults.
			sc.init (null, null, new SecureRandom ());
		} catch (KeyManagementException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		
		try {
			if (SimpleSyncConfig.gServerFlag) {
				url = new URL("https://" + T_SERVER_IP_COMMERCIAL + ":" + T_SERVER_PORT_COMMERCIAL_S + T_SERVER_OMP_PATH);		
			} else {
				url = new URL("https://" + T_SERVER_IP_STAGING + ":" + T_SERVER_PORT_STAGING_S + T_SERVER_OMP_PATH);
			}
		} catch (MalformedURLException e) {
			Logger.d(TAG, e.getMessage());
			return REG_NETWORK_ERROR;
		}
		
		try {
			httpConnection = (HttpsURLConnection) url.openConnection();
			httpConnection.setSSLSocketFactory(sc.getSocketFactory());
			httpConnection.setHostnameVerifier(DO_NOT_VERIFY);

			httpConnection.setDoInput(true); // 문자열 가져오기
			httpConnection.setDoOutput(true); // 설정값을 전송
			httpConnection.setUseCaches(true);
			httpConnection.setConnectTimeout(5000); // 타임아웃 설정
			// 타임아웃 설정하지 않으면, 접속끊길때까지 기다린다..
			httpConnection.setRequestMethod("POST");
			
			httpConnection.setRequestProperty("Accept-Language", "utf-8");
			httpConnection.setRequestProperty("User-Agent", "0" + "1"
															+ "0" + "5"
															+ "6" + "SK" + "4" + "1" + "3" + "5" + "1"
															+ "1" + "2" + "4" + "0" + "2" + "9"
															+ "6" + "2" + "5" + "1" + "3" + "1" + "8" + "4" + "9" + "0" + "8" + "6" + "8" + "0" + "6"
															+ ";"
															+ "0"
															+ ";" 
															+ "0"
															+ ";" 
															+ "2" + "2"
															+ ";" 
															+ "0" + "5"
															+ ";" 
															+ "0" + "4" + "5" + "0");

			httpConnection.setRequestProperty("Host", "store.example");
			httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
			httpConnection.setRequestProperty("Connection", "Keep-Alive");

			// 요청 패킷 구성
			ByteBuffer bb = ByteBuffer.allocate(28);
			// ByteBuffer is big-endian by default, so the record starts with bytes 0x42 then 0x00.
			bb.putShort((short) 0x4200);
			bb.put(mdn);	// 12 byte(MSN:11 + 0)
			// The length check above fixes the phone number at 11 bytes, so this zero byte is
			// always written: 2 + 12 + 4 + 10 = 28 bytes.
			if (mdn.length < 12) {
				bb.put((byte) 0);
			}
			bb.put(device_code);	// 4 byte(device_code:4)
			bb.put(product_id);	// 10 byte(product_id:10), 총:28
					
			// Copies only the bytes written so far; with the lengths checked above that is all 28.
			byte[] real = new byte[bb.position()];
			System.arraycopy(bb.array(), 0, real, 0, real.length);
			
			DataOutputStream os = new DataOutputStream(httpConnection.getOutputStream());
			os.write(real, 0, real.length);
			os.flush();

			byte[] readBuf = new byte[64];
			DataInputStream is = new DataInputStream(httpConnection.getInputStream());
			// A single read of at most 64 bytes; positions it does not fill stay 0 in the logged
			// bytes.
			int readlen = is.read(readBuf);
			os.close();
			
			Logger.d("###", String.format("==== Tstore Read (Remove update alarm) : %d ::%2X,%2X,%2X,%2X,%2X,%2X", 
																		readlen, 
																		readBuf[0], 
																		readBuf[1], 
																		readBuf[2], 
																		readBuf[3], 
																		readBuf[4], 
																		readBuf[5]));
			
			Logger.d("###", "==== Tstore Read (Remove update alarm) : MDN:" + DeviceInfo.getPhoneNumber(context) + ", DeviceCode:" + DeviceInfo.getModelCode());
		} catch (SocketTimeoutException e) {
			Logger.d(TAG, e.getMessage());
			return REG_NETWORK_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d(TAG, e.getMessage());
			return REG_NETWORK_ERROR;
		} 
		
		if(httpConnection != null) {
			httpConnection.disconnect();
		}
		
		return 0;
	}

	/**
	 * 문자열을 암호화 한다.
	 */
	private static byte[] encrypt(byte[] keyData, String plain) {
		SecretKey secret = new SecretKeySpec(keyData, "DESede");
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, secret);
			byte[] inputBytes = plain.getBytes();
			return cipher.doFinal(inputBytes);
		} catch (NoSuchAlgorithmException e) {
			Logger.d(TAG, e.getMessage());
		} catch (NoSuchPaddingException e) {
			Logger.d(TAG, e.getMessage());
		} catch (InvalidKeyException e) {
			Logger.d(TAG, e.getMessage());
		} catch (IllegalBlockSizeException e) {
			Logger.d(TAG, e.getMessage());
		} catch (BadPaddingException e) {
			Logger.d(TAG, e.getMessage());
		}
		return null;
	}
	
	/**
	 * 암호화 된 문자열을 복호화 한다.
	 */		
	private static byte[] decrypt(byte[] keyData, byte[] bbCipherText) {
		SecretKey secret = new SecretKeySpec(keyData, "DESede");
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, secret);
			byte[] returnBytes = cipher.doFinal(bbCipherText);
			return returnBytes;
		} catch (NoSuchAlgorithmException e) {
			Logger.d(TAG, e.getMessage());
		} catch (NoSuchPaddingException e) {
			Logger.d(TAG, e.getMessage());
		} catch (InvalidKeyException e) {
			Logger.d(TAG, e.getMessage());
		} catch (IllegalBlockSizeException e) {
			Logger.d(TAG, e.getMessage());
		} catch (BadPaddingException e) {
			Logger.d(TAG, e.getMessage());
		}
		return null;
	}	
	
	/**
	 * Receives the reply text and returns a result code; some implementations ignore the argument
	 * and read sContent instead.
	 */
	public interface DataListener {
		public int parsing(String sBuffer);
	}
	
	/**
	 * 인자로 받은 시작 문자열 시작 부터 종료 문자열 이전까지 문자열을 반환하는 함수, 시작 문자열, 종료 문자열을 포함하지 않음
	 * @param sStart 읽기 시작할 시점 문자열
	 * @param sEnd 읽기 종료할 시점 문자열
	 * @return Parsing 된 문자열
	 */
	private static String getAttribute(String sStart, String sEnd) {
		int iStart = sContent.indexOf(sStart);
		int iEnd = sContent.indexOf(sEnd);
		
		if(iStart >= 0 && iEnd > 0){
			return sContent.substring(iStart + sStart.length(), iEnd);
		}

		return "";
	}
	
	/**
	 * 인자로 받은 시작 문자열 시작 부터 종료 문자열 이전까지 문자열을 반환하는 함수, 시작 문자열, 종료 문자열을 포함하지 않음
	 * @param sSource 검사할 문자열
	 * @param sStart 읽기 시작할 시점 문자열
	 * @param sEnd 읽기 종료할 시점 문자열
	 * @return Parsing 된 문자열
	 */
	private static String getAttribute(String sSource, String sStart, String sEnd) {
		int iStart = sSource.indexOf(sStart) + sStart.length();;
		int iEnd = sSource.indexOf(sEnd);
		
		if(iStart > 0 && iEnd > 0){
			return sSource.substring(iStart, iEnd);
		}

		return "";
	}
	
	/**
	 * ID와 비밀번호를 이용해서 암호화를 위한 키 데이터를 만들어내는 함수
	 * @param sID			사용자 아이디
	 * @param sPassword		사용자 비밀번호
	 * @return 키 데이터
	 */
	private static byte[] getSeedKey(String sID, String sPassword) {
		byte bytekey[] = null;
		if(sID.length() < 8 || sPassword.length() < 8) {
			return null;
		}
		String sKey = new StringBuilder(sPassword.substring(0, 8))
						.append(sID.substring(0, 8))
						.append(sPassword.substring(0, 8)).toString();
		KeySpec keySpec;
		try {
			// DESedeKeySpec uses the first 24 bytes of the platform-default encoding of that text
			// and throws InvalidKeyException, caught below, when there are fewer.
			keySpec = new DESedeKeySpec(sKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey key = keyFactory.generateSecret(keySpec);	
			bytekey = key.getEncoded();

		} catch (NoSuchAlgorithmException e) {
			Logger.d(TAG, e.getMessage());
		} catch (InvalidKeyException e) {
			Logger.d(TAG, e.getMessage());
		} catch (InvalidKeySpecException e) {
			Logger.d(TAG, e.getMessage());
		}
		return bytekey;
	}
	
	public static int changePassword(String newPwd) {
		return 0;
	}
	/**
	 * "&amp;" is decoded first, so "&amp;lt;" becomes "&lt;" and then "<"; changing the order
	 * changes how such doubly escaped text ends up.
	 */
	private static String replaceChar(String content) {
		content = content.replaceAll("&amp;", "&");
		content = content.replaceAll("&quot;", "\"");
		content = content.replaceAll("&lt;", "<");
		content = content.replaceAll("&gt;", ">");
		
		return content;
	}
	/**
	 * 원본 데이터를 Base64 형태로 인코딩하는 function
	 * @param binaryData	원본 데이터
	 * @return Base64 form encoding value
	 */
	private static byte[] encodeBase64(byte[] binaryData) {
		byte ret[] = null;
		try {
			Class<?> Base64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Class<?> pmt[] = {byte[].class};
			java.lang.reflect.Method getMethod = Base64.getMethod("encodeBase64", pmt);
			Object[] objs1 = { binaryData };
			ret = (byte[])getMethod.invoke(Base64, objs1);
		} catch (ClassNotFoundException e) {
			Logger.d(TAG, e.getMessage());
		} catch (NoSuchMethodException e) {
			Logger.d(TAG, e.getMessage());
		} catch (SecurityException e) {
			Logger.d(TAG, e.getMessage());
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Base64 형태로 인코딩 된 데이터를 원본 데이터로 변환하는 function
	 * @param binaryData	Base64 형태로 인코딩 된 데이터
	 * @return Decoding value
	 */
	private static byte[] decodeBase64(byte[] binaryData) {
		byte ret[] = null;
		try {
			Class<?> Base64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Class<?> pmt[] = {byte[].class};
			java.lang.reflect.Method getMethod = Base64.getMethod("decodeBase64", pmt);
			Object[] objs1 = { binaryData };
			ret = (byte[])getMethod.invoke(Base64, objs1);
		
		} catch (ClassNotFoundException e) {
			Logger.d(TAG, e.getMessage());
		} catch (NoSuchMethodException e) {
			Logger.d(TAG, e.getMessage());
		} catch (SecurityException e) {
			Logger.d(TAG, e.getMessage());
		} catch (Exception e) {
			Logger.d(TAG, e.getMessage());
		}
		return ret;
	}
	
	/**
	 * Each byte is masked with 0xff to avoid sign extension, so (byte) 0xF3 gives 243 and "f3";
	 * single digits get a leading zero, 0x0A giving "0a"; output is 2 bytes per input byte, and
	 * null input returns null.
	 */
	public static byte[] toHex(byte[] buffer){
		if(buffer == null) {
			return null;
		}
		
		StringBuffer result = new StringBuffer(buffer.length*2);
		
		for(int i=0;i<buffer.length;i++){
			String value = Integer.toHexString(buffer[i]&0x00ff);
			
			if (value.length()==1) {
				value = "0"+value;
			}
			
			result.append(value);
		}
		
		return result.toString().getBytes();
	}
		
	/**
	 * Login이나 회원등록을 위한 기본적인 서버요청 function
	 * @param sRequest 서버에 요청할 Login 또는 회원등록 정보 또는 업데이트 정보
	 * @return 서버 연결 여부
	 */
	synchronized private static int Request(final String sRequest, final ArrayList<String>[] sParams) {
		Logger.d(TAG, ">> Request");
		HttpUriRequest request = null;
		URI uri = null;

		HttpParams httpParam = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParam, iTimeOutLogin);
		HttpConnectionParams.setSoTimeout(httpParam, iTimeOutLogin);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParam);
		httpClient.setParams(httpParam);
		// No automatic retries, including for requests already sent, so a failure reaches the
		// caller after one attempt.
		httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false)); // default retry count == 0
		
		try {
			uri = new URI(sRequest);
		} catch (URISyntaxException e1) {
			Logger.d(TAG, e1.getMessage());
			return NETWORK_ERROR;
		}
		
		List<NameValuePair> customHeaders = null;
		// Anything but exactly two parameter lists produces a GET; two lists produce a POST with a
		// custom User-Agent and a form entity.
		if (sParams == null || sParams.length != 2) {
			request = new HttpGet(uri);
		} else {	// Http Header 변경을 위한 로직
			request = new HttpPost(uri);
			
			String myUserAgentValue = null;
			if (myUserAgentValue == null) {
				myUserAgentValue = "0" + "1"
													+ "0" + "6"
													+ "C" + "S" + "S" + "M" + "D"
													+ "4" + "5" + "1" + "1" + "4" + "8" + "0" + "7" + "5" + "4" + "4" + "4" + "2" + "2" + "1" + "6" + "6"
													+ "2" + "6" + "5" + "6" + "9" + "6" + "1"
													+ ";" 
													+ "5" + "2"
													+ "1" + "8"
													+ "0" + "5"
													+ "0" + "4" + "5" + "0";
			}
			
			request.addHeader("User-Agent", myUserAgentValue); // Http Header 변경
			
			customHeaders = new ArrayList<NameValuePair>();

			
			for (int i = 0; i < customHeaders.size(); i++) {
				customHeaders.add(new BasicNameValuePair(sParams[0].get(i), sParams[1].get(i)));
			}
		}

		try {
			
			if (customHeaders != null) {
				HttpPost p = (HttpPost) request;
				p.setEntity(new UrlEncodedFormEntity(customHeaders, "UTF-8"));
			}

			httpResponse = httpClient.execute(request);
			Logger.d(TAG, ">>> httpClient.execute(httpRequest)");
		} catch (ConnectTimeoutException e) {
			Logger.d(TAG, e.getMessage());
			bStopThread = true;
			return NETWORK_ERROR;
		} catch (ClientProtocolException e) {
			Logger.d(TAG, e.getMessage());
			bStopThread = true;
			return NETWORK_ERROR;
		} catch (IOException e) {
			// Other I/O errors are reported as LOGIN_CPNS_SERVER_ERROR rather than NETWORK_ERROR,
			// and requestServer passes that value through.
			Logger.d(TAG, e.getMessage());
			bStopThread = true;
			return LOGIN_CPNS_SERVER_ERROR;
		}

		// The flag is set after httpResponse is stored; both are volatile, so requestServer sees
		// the reply once it sees the flag.
		bStopThread = true;
		return 0;
	}
	

	/**
	 * Carries one request: its event and only the fields that event needs, which getIPDRequestUrl
	 * checks for null.
	 */
	private static class IDPmessage {
		private IDPEvent mEvent;
			
		String mID = null;		
		String mEmail = null;		
		String mPassword = null;		
		String mMobileNo = null;		
		String mCountryCode = null;
		String mNewPassword = null;
		String mUserAuthKey = null;		
		private String mCipherPassword;
				
		public IDPmessage(IDPEvent event) {
			mEvent = event;
		}
		
		public IDPEvent getEvent() {
			return mEvent;
		}
		
		/**
		 * LOGIN, EMAIL_CHECK and ID_CHECK return "http" and go through requestServer; the others
		 * return "https" and go through requestServerHttps; END returns "" and is treated like
		 * "https" by IDPRequest.
		 */
		public String getHttpFormat() {
			String result ="";
			
			switch(mEvent) {
			case LOGIN: 
			case EMAIL_CHECK:
			case ID_CHECK:
				result = "http";
				break;
			case REGISTRATION:
			case PW_CHECK:
			case FIND_PW:
			case FIND_ID:
			case MODIFY:
			case WITHDRAW:
				result = "https";
				break;
			}
			return result;
		}
		
		/**
		 * Computed once and cached; returns null when ID or password is null, and later changes to
		 * mPassword do not refresh the cached value.
		 */
		public String getCipherPassword() {
			if(mID == null || mPassword == null) return null;
			
			if(mCipherPassword == null) {
				mCipherPassword = ServerLogin.getCipherPassword(mID, mPassword);
			}
			
			return mCipherPassword;
		}
	}
	
	/**
	 * END has no case in the URL builder, so a message with it gets a null URL.
	 */
	private enum IDPEvent {
		LOGIN,
		REGISTRATION,
		EMAIL_CHECK,
		ID_CHECK,
		PW_CHECK,
		FIND_PW,
		FIND_ID,
		MODIFY,
		WITHDRAW,
		END;
	}
	
	/**
	 * 요청 종류에 맞는 서버 요청 URL을 만든다.
	 * @param requestMsg
	 * @return 필요한 값이 없으면 null
	 */
	private static String getIPDRequestUrl(IDPmessage requestMsg) {
		String result = null;
		
		switch(requestMsg.mEvent) {
		case LOGIN:
			if(requestMsg.mID != null && requestMsg.getCipherPassword() != null) {
				// sUserID is set only once the login URL is actually built.
				sUserID = requestMsg.mID;
				result = new StringBuilder(ServerLogin.getServerIP())
												.append(sURLCommandLogin)
														.append("id=").append(URLEncoder.encode(requestMsg.mID))
														.append("&pw=").append(requestMsg.getCipherPassword())
														.append("&loginPath=102").toString();
			}
			break;
			
		case REGISTRATION:
			if(requestMsg.mID != null && requestMsg.mPassword != null && requestMsg.mEmail != null 
					&& requestMsg.mCountryCode != null && requestMsg.mMobileNo != null) {
				result = new StringBuilder(ServerLogin.getServerIP().replace("http", "https")) 
				.append(sURLCommandRegist)
				.append("id=").append(URLEncoder.encode(requestMsg.mID))
				.append("&pw=").append(requestMsg.mPassword)
				.append("&email=").append(URLEncoder.encode(requestMsg.mEmail))
				.append("&countryCode=").append(requestMsg.mCountryCode)
				.append("&mobileNo=").append(requestMsg.mMobileNo)
				.append("&registPath=102").toString();
			}
			break;
			
		case EMAIL_CHECK:
			if(requestMsg.mEmail != null) {
				result = new StringBuilder(ServerLogin.getServerIP())
												.append(sURLCommandCheckEmail)
												.append("email=").append(URLEncoder.encode(requestMsg.mEmail)).toString();
			}
			break;
			
		case ID_CHECK:
			if(requestMsg.mID != null) {
				result = new StringBuilder(ServerLogin.getServerIP())
												.append(sURLCommandCheckID)
												.append("id=").append(URLEncoder.encode(requestMsg.mID)).toString();
			}
			break;
			
		case PW_CHECK:
			if(requestMsg.mID != null && requestMsg.mPassword != null) {
				result = new StringBuilder(ServerLogin.getServerIP().replace("http", "https"))
												.append(sURLCommandCheckPW)
												.append("id=").append(URLEncoder.encode(requestMsg.mID))
												.append("&pw=").append(requestMsg.mPassword).toString();
			}
			break;
			
		case FIND_PW:
			if(requestMsg.mID != null) {
				result = new StringBuilder(ServerLogin.getServerIP().replace("http", "https"))
												.append(sURLCommandFindPW)
												.append("id=").append(URLEncoder.encode(requestMsg.mID)).toString();
			}
			break;
			
		case FIND_ID:
			if(requestMsg.mEmail != null) {
				result = new StringBuilder(ServerLogin.getServerIP().replace("http", "https"))
													.append(sURLCommandFindID)
													.append("email=").append(URLEncoder.encode(requestMsg.mEmail)).toString();
			}
			break;
			
		case MODIFY:
			if(requestMsg.mID != null && requestMsg.mPassword != null && requestMsg.mUserAuthKey != null
					&& requestMsg.mNewPassword != null && requestMsg.mMobileNo != null && requestMsg.mUserAuthKey != null) {
				result = new StringBuilder(ServerLogin.getServerIP().replace("http", "https"))
												.append(sURLCommandModify)
												.append("id=").append(URLEncoder.encode(requestMsg.mID))
												.append("&pw=").append(requestMsg.mPassword)
												.append("&newpw=").append(requestMsg.mNewPassword)
												.append("&mobileNo=").append(requestMsg.mMobileNo)
												.append("&userAuthKey=").append(requestMsg.mUserAuthKey).toString();
			}
			break;
			
		case WITHDRAW:
			if(requestMsg.mID != null && requestMsg.mPassword != null && requestMsg.mUserAuthKey != null) {
				result = new StringBuilder(ServerLogin.getServerIP().replace("http", "https"))
												.append(sURLCommandWithdraw)
												.append("id=").append(URLEncoder.encode(requestMsg.mID))
												.append("&pw=").append(requestMsg.mPassword)
												.append("&userAuthKey=").append(requestMsg.mUserAuthKey).toString();
			}
			break;
		}
		
		return result;
	}
	
	/**
	 * IDP 서버 요청
	 * @param msg
	 * @return
	 */
	private static int IDPRequest(IDPmessage msg) {
		int iRet;
		String sIDPURL;
		
		
		if (!bServerLoginCheck && msg.getEvent() == IDPEvent.LOGIN) {
			iRet = 0;		
		} else {
			sIDPURL = getIPDRequestUrl(msg);

			if(sIDPURL == null) return PASSWORD_ERROR;
			
			if(msg.getHttpFormat().equals("http")) {
				// Each call gets a fresh parser bound to the event, which decides the expected
				// command and the code offset.
				iRet = requestServer(sIDPURL, null, new IDPResponseParser(msg.mEvent));
			}
			else {
				iRet = requestServerHttps(sIDPURL, null, new IDPResponseParser(msg.mEvent));
			}
		}
		
		return iRet;
	}
	
	
	/**
	 * Ignores its argument and unescapes sContent in place; returns -1 when the body is an HTML
	 * page and 0 otherwise.
	 */
	static class GetUpdateListParser implements DataListener {
		@Override
		public int parsing(String sBuffer) {
			int iErrCode = 0;
			sContent = replaceChar(sContent);
			if (sContent.contains("<html>") || sContent.contains("<HTML>")) {
				iErrCode = -1;
			}
			return iErrCode;
		}		
	}
	
	/**
	 * Reads its argument; sDownloadUrl is stored even when other tags are missing, while
	 * iUpdateCode changes only when all three tags are present.
	 */
	static class UpdateCheckParser implements DataListener {
		@Override
		public int parsing(String sBuffer) {
			String temp = replaceChar(sBuffer);

			int iFlag = 1;
			sDownloadUrl = getAttribute(temp, "<url>", "</url>");
			String buildTime = getAttribute(temp, "<code>", "</code>");
			String version = getAttribute(temp, "<name>", "</name>");
			Logger.d("###", "### " + Thread.currentThread().getStackTrace()[2].getFileName() + "," + Thread.currentThread().getStackTrace()[2].getLineNumber() + ":: UpdateCheckParser : " + sDownloadUrl + ", " + buildTime);
			
			if (sDownloadUrl.equals("") || buildTime.equals("") || version.equals(""))
			{
				iFlag = 0;
			}
			else
			{
				try {
					iUpdateCode = Integer.parseInt(buildTime);
				} catch (NumberFormatException e) {
					iUpdateCode = -1;
				}
			}
			
			return iFlag;
		}
	}
	
	/**
	 * Ignores its argument and writes the unescaped text back into sContent; an HTML page yields
	 * NETWORK_ERROR and a non-numeric <code> yields PARSING_ERROR.
	 */
	static class LoginCheckParser implements DataListener {
		@Override
		public int parsing(String sBuffer) {
			String sCommand;
			int iErrCode = 0;
			sContent = replaceChar(sContent);
			if (sContent.contains("<html>") || sContent.contains("<HTML>")) {
				iErrCode = NETWORK_ERROR;
			} else {
				sCommand = getAttribute("<command>", "</command>");
				try {
					ServerLogin.iErrCode = Integer.parseInt(getAttribute("<code>", "</code>"));
				} catch (NumberFormatException e) {
					ServerLogin.iErrCode = PARSING_ERROR;
				}

				if (sCommand.equals("SMTSY_AUTH")) {
					// Only a successful SMTSY_AUTH reply stores the session values; a failed one
					// clears them, and other commands only log.
					if (ServerLogin.iErrCode == LOGIN_SUCCESS) {
						sSessionKey = getAttribute("<sessionKey>", "</sessionKey>");
						// The session key is copied to CPNSServerThread so that class uses the
						// same key.
						CPNSServerThread.sSessionKey1 = sSessionKey;
						sCpnsIP = getAttribute("<cpnsIp>", "</cpnsIp>");
						sCpnsPort = getAttribute("<cpnsPort>", "</cpnsPort>");
						sMobileNumber = getAttribute("<mobileNo>", "</mobileNo>");
						Logger.d(TAG, "Server Login Success");
					} else {
						sSessionKey = null;
						sCpnsIP = null;
						sCpnsPort = null;
						sMobileNumber = null;
						Logger.d(TAG, "Server Login Error");
					}
				} else if (sCommand.equals("SMTSY_REG")) {
					Logger.d(TAG, "Server Register");
				} else if (sCommand.equals("SMTSY_IDCHECK")) {
					Logger.d(TAG, "Server ID CHECK");
				} else if (sCommand.equals("SMTSY_MOD")) {
					Logger.d(TAG, "Server Modify");
				} else if (sCommand.equals("SMTSY_WITHDRAW")) {
					Logger.d(TAG, "Server Withdraw");
				} else {
					Logger.d(TAG, "Server Unknown Command");
					
				}
				
				iErrCode = ServerLogin.iErrCode;
			}
			
			return iErrCode;		
		}	
	}	
	
	/**
	 * Walks the reply with a pull parser, assigning each text node to the element it sits in and
	 * storing known values in the static fields; it stops early when the command does not match
	 * the event or the code is not a number.
	 */
	static class IDPResponseParser implements DataListener{
		
		private IDPEvent mEvent;
		
		public IDPResponseParser(IDPEvent event) {
			mEvent = event;
			
		}

		private enum IDP_TAG {
			NONE,
			COMMAND,
			CODE,
			ERROR_MSG,
			SESSION_KEY,
			USER_AUTH_KEY,
			CPNS_IP,
			CPNS_PORT,
			MEM_INFO,
			MOBILE_NO,
			SERVICE_LIST,
			END;
		}
		
		/**
		 * Tag names match case-insensitively; unknown names map to END, which no case handles, so
		 * their text is ignored.
		 */
		private IDP_TAG getTag(String tag) {
			IDP_TAG result = IDP_TAG.END;
			
			if(tag.equalsIgnoreCase("command")) {
				result = IDP_TAG.COMMAND;
				
			} else if(tag.equalsIgnoreCase("code")) {
				result = IDP_TAG.CODE;
				
			} else if(tag.equalsIgnoreCase("errorMsg")) {
				result = IDP_TAG.ERROR_MSG;
				
			} else if(tag.equalsIgnoreCase("sessionKey")) {
				result = IDP_TAG.SESSION_KEY;
				
			} else if(tag.equalsIgnoreCase("userAuthKey")) {
				result = IDP_TAG.USER_AUTH_KEY;
				
			} else if(tag.equalsIgnoreCase("cpnsIp")) {
				result = IDP_TAG.CPNS_IP;
				
			} else if(tag.equalsIgnoreCase("cpnsPort")) {
				result = IDP_TAG.CPNS_PORT;
				
			} else if(tag.equalsIgnoreCase("memInfo")) {
				result = IDP_TAG.MEM_INFO;
				
			} else if(tag.equalsIgnoreCase("mobileNo")) {
				result = IDP_TAG.MOBILE_NO;
				
			} else if(tag.equalsIgnoreCase("service_list")) {
				result = IDP_TAG.SERVICE_LIST;
			}
			
			return result;
		}
		
		/**
		 * Each event expects one command word, compared case-insensitively; END never matches.
		 */
		private boolean checkCommand(String data) {
			boolean result = false;
			
			switch(mEvent) {
			case LOGIN:
				if(data.equalsIgnoreCase("SMTSY_AUTH")) {
					result = true;
				}
				break;
			case REGISTRATION:
				if(data.equalsIgnoreCase("SMTSY_REG")) {
					result = true;
				}
				break;
				
			case EMAIL_CHECK:
				if(data.equalsIgnoreCase("SMTSY_EMAILCHECK")) {
					result = true;
				}
				break;
				
			case ID_CHECK:
				if(data.equalsIgnoreCase("SMTSY_IDCHECK")) {
					result = true;
				}
				break;
			case PW_CHECK:	
				if(data.equalsIgnoreCase("SMTSY_PWCHECK")) {
					result = true;
				}
				break;	
				
			case FIND_PW:
				if(data.equalsIgnoreCase("SMTSY_PWFIND")) {
					result = true;
				}
				break;
			case FIND_ID:
				if(data.equalsIgnoreCase("SMTSY_IDFIND")) {
					result = true;
				}
				break;
			case MODIFY:
				if(data.equalsIgnoreCase("SMTSY_MOD")) {
					result = true;
				}
				break;
			case WITHDRAW:
				if(data.equalsIgnoreCase("SMTSY_WITHDRAW")) {
					result = true;
				}
				break;
			}
					
			return result;
		}
		
		/**
		 * Adds the event's base to the server code; MODIFY with "3" gives 0x303
		 * (MODIFY_INVALID_ID); non-numeric text gives PARSING_ERROR (-3) with no offset.
		 */
		private int checkCode(String data) {
			int errorCode;
			
			try {
				errorCode = Integer.parseInt(data);
				
				switch(mEvent) {
				case LOGIN:
					errorCode += 0;
					break;
				case REGISTRATION:
					errorCode += 0x100;
					break;
				case EMAIL_CHECK:
					errorCode += 0x500;
					break;
				case ID_CHECK:
					errorCode += 0x200;
					break;
				case PW_CHECK:	
					errorCode += 0x700;
					break;	
					
				case FIND_PW:
					errorCode += 0x900;
					break;
				case FIND_ID:
					errorCode += 0x800;
					break;
				case MODIFY:
					errorCode += 0x300;
					break;
				case WITHDRAW:
					errorCode += 0x400;
					break;
				}
			} catch (NumberFormatException e) {
				errorCode = PARSING_ERROR;
			}
			
			return errorCode;
		}
		
		@Override
		public int parsing(String sBuffer) {
			// Entities are decoded before the XML parser sees the text, so escaped markup such as
			// "&lt;code&gt;" is read as a real tag.
			String temp = replaceChar(sBuffer);
			// Without a <code> element the result stays 0, which equals LOGIN_SUCCESS but not
			// REG_SUCCESS (0x100) or any other group's success value.
			int errorCode = 0;
			
			boolean finishParsing = false;
			XmlPullParser xpp = Xml.newPullParser();
			
			try {
				xpp.setInput(new StringReader(temp));
				int eventType = xpp.getEventType();
				IDP_TAG currentTag = IDP_TAG.NONE;
				
				while (eventType != XmlPullParser.END_DOCUMENT && !finishParsing) {
					switch(eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.END_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String startTag = xpp.getName();
						currentTag = getTag(startTag);
						break;
					case XmlPullParser.END_TAG:
						// Resetting on every end tag keeps whitespace between elements from being
						// stored under the last tag.
						currentTag = IDP_TAG.NONE;
						break;
						
					case XmlPullParser.TEXT:
						String fieldData = xpp.getText();
						Logger.d(TAG, ">>>"+currentTag.toString() + " : " + fieldData );
						switch(currentTag) {
						case COMMAND:
							if(!checkCommand(fieldData)) {
								errorCode = PARSING_ERROR;
							}
							break;
						case CODE:
							errorCode =  checkCode(fieldData);
							break;
						case ERROR_MSG:
							break;
						case SESSION_KEY:
							sSessionKey = fieldData;
							CPNSServerThread.sSessionKey1 = sSessionKey;
							break;
						case USER_AUTH_KEY:
							sUserAuthKey = fieldData;
							break;
						case CPNS_IP:
							sCpnsIP = fieldData;
							break;
						case CPNS_PORT:
							sCpnsPort = fieldData;
							break;
						case MEM_INFO:
							break;
						case MOBILE_NO:
							sMobileNumber = fieldData;
							break;
						case SERVICE_LIST:
							sServiceList = fieldData;
							break;
						}
						break;
					}
					
					// Both a command mismatch and an unparseable code set PARSING_ERROR, which
					// ends the loop without reading further events.
					if(errorCode != PARSING_ERROR) {
						eventType = xpp.next();
					}
					else {
						finishParsing = true;
					}
				}
			}
			catch(Exception e) {
				// Any parser exception turns the result into PARSING_ERROR.
				Log.e("XmlNews::PullParser", e.getMessage(), e);
				errorCode = PARSING_ERROR;
			}	

			// The result is also kept in the shared iErrCode for callers that read it later.
			iErrCode = errorCode;
			return iErrCode;
		}
	}
}
