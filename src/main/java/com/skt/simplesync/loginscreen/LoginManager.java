/*
 * Drives a staged login for the app as a queue of events, each run to completion on its own worker
 * thread before the next starts. The static entry points choose the next event from the last
 * stored result (mCurrentLoginResult), and each stage reports its outcome through the registered
 * listener. The stages run as auto-login (or shared credentials), a local credential check, the
 * main server login, then an update check and the PM stage. initialize must run first, and
 * setContext (with an Activity) and setOnEventListener must follow before any login call, since
 * checkAutoLogin, Login(String, String) and the handlers use these without null checks.
 */
package com.skt.simplesync.loginscreen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;
import com.skt.simplesync.util.ShareRequestHandler;

import java.io.File;
import java.util.ArrayList;
import com.skt.simplesync.constants.Constants;

public class LoginManager {
	private final static String TAG = "LoginManager";
	private final static String WEB_SERVICE = "com.skt.smartsync.service";
	/**
	 * Created only by initialize; checkAutoLogin and Login(String, String) dereference it without
	 * a null check.
	 */
	private static LoginManager mSingletonInstance;
	
	/**
	 * Pending events, where the head is the one currently running. A thread is started only when
	 * the list grows from empty to one entry, and the handler removes the head once that thread
	 * finishes.
	 */
	private ArrayList<loginEvent> eventList = new ArrayList<LoginManager.loginEvent>();
	
	private Context mContext;
	private LoginEventListener mEventListener;
	/**
	 * Login() switches on this value to decide which stage to queue next.
	 */
	private loginResult mCurrentLoginResult = loginResult.NONE;
	
	private String mStrEmail = null;
	private String mStrPassword = null;
	
	/**
	 * Set while CHECK_AUTO_LOGIN, LOGIN_TCLOUD or LOGIN_MAIN_SERVER runs; Login() ignores calls
	 * while it is true.
	 */
	private boolean isDoingServerLogin = false;
	/**
	 * Lets START_WEB_SERVICE start the service at most once per instance.
	 */
	private boolean isWebServiceRunning = false;
	
	public static void initialize() {
		mSingletonInstance = new LoginManager();
	}
	
	public static void setContext(Context c) {
		if(mSingletonInstance != null) {
			mSingletonInstance.mContext = c;
		}
	}
	
	public static void setOnEventListener(LoginEventListener l) {
		if(mSingletonInstance != null)
			mSingletonInstance.mEventListener = l;
	}
	
	public static void checkAutoLogin() {
		if(ShareRequestHandler.isShareLogin()) {
			mSingletonInstance.sendEvent(loginEvent.LOGIN_TCLOUD);
		} else {
			mSingletonInstance.sendEvent(loginEvent.CHECK_AUTO_LOGIN);
		}
	}
	
	/**
	 * Stores the typed credentials first so that LOGIN_LOCAL and LOGIN_MAIN_SERVER compare and
	 * send these values.
	 */
	public static void Login(String strEmail, String strPassword) {
		mSingletonInstance.mStrEmail = strEmail;
		mSingletonInstance.mStrPassword = strPassword;
		Login();
	}
	
	public static void Login() {
		if(mSingletonInstance != null) {
			if(mSingletonInstance.isDoingServerLogin) {
				Logger.d(TAG, "LoginEventThread::eventHandler : isDoingServerLogin is true. exit.");
			} else {
				// NONE starts the first attempt, AUTO_LOGIN_FAIL checks locally, both local
				// results go to the main server, and SERVER_LOGIN_SUCCESS goes to the PM stage.
				// Any other result, such as PM_LOGIN_SUCCESS or SERVER_LOGIN_PW_WRONG, queues
				// nothing.
				switch(mSingletonInstance.mCurrentLoginResult) {
					case NONE: {
						// 첫 로그인 시도
						if(ShareRequestHandler.isShareLogin())
							mSingletonInstance.sendEvent(loginEvent.LOGIN_TCLOUD);
						else
							mSingletonInstance.sendEvent(loginEvent.CHECK_AUTO_LOGIN);
					}
					break;
					
					case AUTO_LOGIN_FAIL: {
						// 로컬 로그인
						mSingletonInstance.sendEvent(loginEvent.LOGIN_LOCAL);
					}
					break;
						
					case LOCAL_LOGIN_SUCCESS:
					case LOCAL_LOGIN_FAIL: {
						// 메인 서버 로그인
						mSingletonInstance.sendEvent(loginEvent.LOGIN_MAIN_SERVER);
					}
					break;
					
					case SERVER_LOGIN_SUCCESS: {
						// PM 서버 로그인
						mSingletonInstance.sendEvent(loginEvent.LOGIN_PM_SERVER);
					}
					break;						
				}
			}
		}
	}
	
	public static void reLogin() {
		if(mSingletonInstance != null) {
			Logger.d("###", "Re login (mCurrentLoginResult) : " + mSingletonInstance.mCurrentLoginResult);
			// Only these four results allow a re-login. Forcing LOCAL_LOGIN_SUCCESS makes Login()
			// queue LOGIN_MAIN_SERVER, and if that login then hits a network error the web service
			// is still started.
			if(mSingletonInstance.mCurrentLoginResult == loginResult.PM_LOGIN_SUCCESS || mSingletonInstance.mCurrentLoginResult == loginResult.SERVER_LOGIN_SUCCESS
				|| mSingletonInstance.mCurrentLoginResult == loginResult.SERVER_LOGIN_FAIL || mSingletonInstance.mCurrentLoginResult == loginResult.LOCAL_LOGIN_SUCCESS) {
				mSingletonInstance.mCurrentLoginResult = loginResult.LOCAL_LOGIN_SUCCESS;
				Login();
			}
		}
	}
	
	/**
	 * With an empty queue, adding A gives size 1, so A's thread starts. Adding B while A runs
	 * gives size 2, so no thread starts. When A ends, the handler removes A and starts B.
	 */
	private void sendEvent(loginEvent event) {
		eventList.add(event);
		if(eventList.size() == 1) {
			LoginEventThread eventThread = new LoginEventThread(eventList.get(0));
			eventThread.start();
		}
	}
	
	/**
	 * Called at the end of each worker thread. Posting to the handler moves the removal and the
	 * next start onto the handler's thread.
	 */
	private void nextEvent() {
		mEventHandler.sendEmptyMessage(0);
	}
	
	/**
	 * dispatchMessage is overridden, so every message, whatever its what value, advances the queue
	 * by one.
	 */
	private Handler mEventHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if(eventList.size() > 0) {
				eventList.remove(0);
				if(eventList.size() > 0) {
					LoginEventThread eventThread = new LoginEventThread(eventList.get(0));
					eventThread.start();
				}
			}
		}
		
	};
	
	private enum loginEvent {
		NONE,
		CHECK_NETWORK,
		CHECK_AUTO_LOGIN,
		CHECK_UPDATE,
		LOGIN_TCLOUD,
		LOGIN_LOCAL,
		LOGIN_MAIN_SERVER,
		LOGIN_PM_SERVER,
		LOGIN_SUCCESS,
		LOGIN_FAIL,
		NETWORK_ERROR,
		IDP_REGISTRATION,
		START_WEB_SERVICE,
		SET_LOGIN_INFO,
		UPDATE_FILE_DELETE,
		POPUP_REGISTRATION,				// 회원 가입 유도 팝업 처리
		POPUP_UPDATE,
		EVENT_END
	}
	
	public enum loginResult {
		NONE,
		AUTO_LOGIN_FAIL,
		LOCAL_LOGIN_SUCCESS,
		LOCAL_LOGIN_FAIL,
		SERVER_LOGIN_SUCCESS,
		SERVER_LOGIN_FAIL,
		SERVER_LOGIN_ERROR,
		SERVER_LOGIN_ID_WRONG,
		SERVER_LOGIN_PW_WRONG,
		PM_LOGIN_SUCCESS,
		PM_LOGIN_FAIL,
		NETWORK_ERROR,
		UPDATE_N_INSERT_DB,
		LOGIN_FAIL_EXIT,
		RESULT_END
	}
	
	public interface LoginEventListener {
		void onEventListener(loginResult result);
	}
	
	/**
	 * Runs one queued event. Follow-up steps are run by calling eventHandler directly on this same
	 * thread, not by queuing them, so they finish before the queue moves on.
	 */
	private class LoginEventThread extends Thread {
		private loginEvent mStartEvent;
		
		public LoginEventThread(loginEvent event) {
			mStartEvent = event;
		}
		
		@Override
		public void run() {
			eventHandler(mStartEvent);
			nextEvent();
		}
		
		private void eventHandler(loginEvent event) {
			Logger.d(TAG, "LoginEventThread::eventHandler : " + event);
			switch(event) {
				// Passes the stored credentials to the registration screen and finishes the
				// current screen, which requires mContext to be an Activity.
				case IDP_REGISTRATION: {
					Intent i = new Intent(mContext, RegistMemberScreenActivity.class);
					i.putExtra("IDP_CONFIRM", true);
					i.putExtra("IDP_ID", mStrEmail);
					i.putExtra("IDP_PW", mStrPassword);
					((Activity) mContext).startActivity(i);
					((Activity) mContext).finish();
					break;
				}
				
				case CHECK_AUTO_LOGIN: {
					isDoingServerLogin = true;
					// The database is opened and the user info loaded only when the database is
					// not already open; an open database is assumed to have its info loaded
					// already.
					if(DatabaseManager.db == null || !DatabaseManager.db.isOpen()) {
						if (! DatabaseManager.openUserDatabase(mContext)) {
							Logger.d(TAG, "FAILED TO OPEN DB ***********");
							// Reports LOCAL_LOGIN_FAIL but leaves mCurrentLoginResult unchanged,
							// so the next Login() takes the same branch as before.
							mEventListener.onEventListener(loginResult.LOCAL_LOGIN_FAIL);
							isDoingServerLogin = false;
							break;
						}
						DatabaseManager.selectLoginUserInfo();
					}
					
					// Auto-login needs both the database in use and the stored auto-login flag.
					// The stored credentials become the ones the next main-server login sends.
					if (DatabaseManager.isbUseDatabase() && LoginUserInfo.isAuto_login_flag()) {
						mStrEmail = LoginUserInfo.getEmail_address();
						mStrPassword = LoginUserInfo.getPassword();
						mCurrentLoginResult = loginResult.LOCAL_LOGIN_SUCCESS;
						mEventListener.onEventListener(loginResult.LOCAL_LOGIN_SUCCESS);
					} else {
						mCurrentLoginResult = loginResult.AUTO_LOGIN_FAIL;
						mEventListener.onEventListener(loginResult.AUTO_LOGIN_FAIL);
					}
					isDoingServerLogin = false;
					break;
				}
				
				// Reached only from a successful main-server login. If the server's update code is
				// above the installed versionCode (for example 12 against 10), the update popup is
				// shown and the break skips both SERVER_LOGIN_SUCCESS and the PM stage.
				case CHECK_UPDATE: {
					ServerLogin.updateCheck();
					PackageInfo pi = null;
					try {
						pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// When package info is missing or versionCode is 0, the comparison is skipped
					// and login continues.
					if (pi != null && pi.versionCode > 0 ) {
						if(ServerLogin.iUpdateCode > pi.versionCode)
						{
							eventHandler(loginEvent.POPUP_UPDATE);
							break;
						}
					}
					
					if(!ShareRequestHandler.isShareLogin()) {
						eventHandler(loginEvent.SET_LOGIN_INFO);
					}
					
					// The listener sees SERVER_LOGIN_SUCCESS, and the direct PM step then leaves
					// the state at PM_LOGIN_SUCCESS.
					mCurrentLoginResult = loginResult.SERVER_LOGIN_SUCCESS;
					mEventListener.onEventListener(loginResult.SERVER_LOGIN_SUCCESS);
					eventHandler(loginEvent.LOGIN_PM_SERVER);
					break;
				}
				
				// Shared credentials are copied into LoginUserInfo and treated as a local success,
				// with no database or server check.
				case LOGIN_TCLOUD: {
					isDoingServerLogin = true;					
					mStrEmail = ShareRequestHandler.getShareLoginId();
					mStrPassword = ShareRequestHandler.getShareLoginPw();
					LoginUserInfo.setEmail_address(mStrEmail);
					LoginUserInfo.setPassword(mStrPassword);
					mCurrentLoginResult = loginResult.LOCAL_LOGIN_SUCCESS;
					mEventListener.onEventListener(loginResult.LOCAL_LOGIN_SUCCESS);
					isDoingServerLogin = false;
					break;
				}
				
				case LOGIN_LOCAL: {
					// Requires an exact, case-sensitive match of both the email and the password
					// against the loaded user info.
					if (LoginUserInfo.mEmailAddress.equals(mStrEmail) && LoginUserInfo.mPassword.equals(mStrPassword))
					{
						mCurrentLoginResult = loginResult.LOCAL_LOGIN_SUCCESS;
						mEventListener.onEventListener(loginResult.LOCAL_LOGIN_SUCCESS);
					} else {
						mCurrentLoginResult = loginResult.LOCAL_LOGIN_FAIL;
						mEventListener.onEventListener(loginResult.LOCAL_LOGIN_FAIL);
					}
					break;
				}
				
				case LOGIN_MAIN_SERVER: {
					isDoingServerLogin = true;					
					int errCode = ServerLogin.login(mStrEmail, mStrPassword);
					// On a shared login, any non-zero code is turned into a local success and the
					// error switch below is skipped.
					if(errCode != 0) {
						if(ShareRequestHandler.isShareLogin()) {
							mStrEmail = ShareRequestHandler.getShareLoginId();
							mStrPassword = ShareRequestHandler.getShareLoginPw();
							LoginUserInfo.setEmail_address(mStrEmail);
							LoginUserInfo.setPassword(mStrPassword);
							mCurrentLoginResult = loginResult.LOCAL_LOGIN_SUCCESS;
							mEventListener.onEventListener(loginResult.LOCAL_LOGIN_SUCCESS);
							isDoingServerLogin = false;
							break;
						}
					}
					
					Logger.d("###", "My session key received : " + (ServerLogin.sSessionKey != null));
					
					// The codes map as: 0 success, -1 network, 1 and 3 wrong ID, 2 and 5 wrong
					// password, 6 server error, 7 registration popup, and anything else a general
					// failure.
					switch(errCode) {
					case -1: {
						// network error
						if (mCurrentLoginResult == loginResult.LOCAL_LOGIN_SUCCESS) {
							eventHandler(loginEvent.START_WEB_SERVICE);
							mEventListener.onEventListener(loginResult.NETWORK_ERROR);
							break;
						}
						if (mCurrentLoginResult == loginResult.LOCAL_LOGIN_FAIL) {
							if (errCode == 6) {
								mEventListener.onEventListener(loginResult.SERVER_LOGIN_ERROR);
								break;
							}
							if (errCode == -1) {
								mEventListener.onEventListener(loginResult.NETWORK_ERROR);
							}
						}
						break;
					}
					
					case 0: {
						if(ShareRequestHandler.isShareLogin()) {
							mStrEmail = ShareRequestHandler.getShareLoginId();
							mStrPassword = ShareRequestHandler.getShareLoginPw();
							LoginUserInfo.setEmail_address(mStrEmail);
							LoginUserInfo.setPassword(mStrPassword);
						}
						
						// On success the leftover APK is removed first. Stored info is refreshed
						// only when the local check had failed. Then the service starts, and
						// CHECK_UPDATE runs last because it goes on into the PM stage.
						eventHandler(loginEvent.UPDATE_FILE_DELETE);
						if (mCurrentLoginResult == loginResult.LOCAL_LOGIN_FAIL)
						{
							//if login success and memid and pwd are not matched each other, update phonedb
							eventHandler(loginEvent.SET_LOGIN_INFO);
						}
						eventHandler(loginEvent.START_WEB_SERVICE);
						eventHandler(loginEvent.CHECK_UPDATE);
						break;
					}
					
					case 6:
						mEventListener.onEventListener(loginResult.SERVER_LOGIN_ERROR);
						break;
					case 1:
					case 3: // id wrong
						mEventListener.onEventListener(loginResult.SERVER_LOGIN_ID_WRONG);
						break;
					case 2:	// password wrong
					case 5:
						// The stored password is cleared and auto-login turned off for the loaded
						// row, so the next checkAutoLogin falls back to AUTO_LOGIN_FAIL. The
						// database is closed afterwards.
						if (DatabaseManager.isSelectLoginUserInfo) {
							if (DatabaseManager.db == null || !DatabaseManager.db.isOpen())
								DatabaseManager.openUserDatabase(mContext);
							ContentValues cv = new ContentValues();
							cv.put("password", "");
							cv.put("auto_login_flag", false);
							DatabaseManager.db.update("login", cv, "_id = "+LoginUserInfo.getId(), null);
							DatabaseManager.db.close();
						}
						mEventListener.onEventListener(loginResult.SERVER_LOGIN_PW_WRONG);
						break;
					case 7:
						// IDP Registration 연동 인 경우 처리
						eventHandler(loginEvent.POPUP_REGISTRATION);
						break;
					default:
						mEventListener.onEventListener(loginResult.SERVER_LOGIN_FAIL);
						break;
					}
					// Cleared for every code; the shared-login early exit above clears it
					// separately before its break.
					isDoingServerLogin = false;
					break;
				}
				
				// Only records and reports success; no server call is made here.
				case LOGIN_PM_SERVER: {
					mCurrentLoginResult = loginResult.PM_LOGIN_SUCCESS;
					mEventListener.onEventListener(loginResult.PM_LOGIN_SUCCESS);
					break;
				}
				
				// Starts the service by action name, limited to this app's package.
				case START_WEB_SERVICE: {
					if(!isWebServiceRunning) {
						Intent serviceIntent = new Intent();
						serviceIntent.setAction(WEB_SERVICE);
						serviceIntent.setPackage(mContext.getPackageName());
						mContext.startService(serviceIntent);
						isWebServiceRunning = true;
					}
					break;
				}
				
				// Reports UPDATE_N_INSERT_DB before reloading. If the database cannot be opened,
				// nothing else happens.
				case SET_LOGIN_INFO: {
					mEventListener.onEventListener(loginResult.UPDATE_N_INSERT_DB);
					// DB 열기 성공
					if((DatabaseManager.db != null && DatabaseManager.db.isOpen()) || DatabaseManager.openUserDatabase(mContext))
					{
						DatabaseManager.selectLoginUserInfo();
						//Set android client name
						DatabaseManager.db.close();
						// The client name is the stored device name, or the device MAC address in
						// hex when that name is null.
						CPNSServerThread.sAndroidClientName = LoginUserInfo.getDevice_name();				
						if(CPNSServerThread.sAndroidClientName==null)
						{
							/* device name is null -> use mac address */
							CPNSServerThread.sAndroidClientName = CPNSUtil.convertMACAddressFromBytesToHexString(
									CPNSUtil.getThisDeviceMACAddress(mContext));
						}
					}
					
					break;
				}
				
				// The downloaded APK is deleted only when the unregister call returns 0; otherwise
				// it stays.
				case UPDATE_FILE_DELETE: {
					File file = new File("/sdcard/SimpleSync/downlod.apk");
					if(file.exists()) {
						if(ServerLogin.unregisteTstroeUpdate(mContext)==0)
							file.delete();
					}
					break;
				}
				
				// The result returns to the Activity held in mContext under
				// ConfirmRegisterMemberDialogActivity.ACTIVITY_ID.
				case POPUP_REGISTRATION: {
					Intent intent = new Intent(mContext, ConfirmRegisterMemberDialogActivity.class);
					((Activity)mContext).startActivityForResult(intent, ConfirmRegisterMemberDialogActivity.ACTIVITY_ID);
					break;
				}
				
				// Shown from CHECK_UPDATE, and its result returns to the mContext Activity under
				// UPDATE_DIALOG_ACTIVITY.
				case POPUP_UPDATE: {
					Intent intent = new Intent(mContext, UpdateDialogActivity.class);
					((Activity)mContext).startActivityForResult(intent, Constants.POPUP_SCREEN.UPDATE_DIALOG_ACTIVITY);
					break;
				}
				
			}
		}
		
	}
}
