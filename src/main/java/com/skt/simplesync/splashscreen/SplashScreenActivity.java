/*
 * Runs the startup splash screen: it refuses to start when another splash or a live saved process
 * ID exists, checks the storage folder, then posts EVENT_LOGIN to its handler. The handler flags
 * whether the mobile-data warning applies, wires LoginManager to loginEventListener and starts
 * auto-login. The login result moves on to the login screen or the device list. The static flags
 * bSplashScreenActivityIsRunning and bCheckPID tell onDestroy whether to give up the saved process
 * ID. An EVENT_AP_CHECK path either continues to login or shows a message and finishes after two
 * seconds.
 */
package com.skt.simplesync.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.PeerListManager;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.loginscreen.LoginManager;
import com.skt.simplesync.loginscreen.LoginScreenActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.ErrorChecker;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;
import com.skt.simplesync.util.ShareRequestHandler;

import java.util.Timer;
import java.util.TimerTask;
import com.skt.simplesync.constants.Constants;

public class SplashScreenActivity extends Activity {
	private final String TAG = "SplashScreenActivity";

	/**
	 * Message.what codes handled by mHandler; EVENT_LOGIN and EVENT_AP_CHECK both cancel a pending
	 * EVENT_EXIT first.
	 */
	public final static int EVENT_LOGIN = 1;
	public final static int EVENT_AP_CHECK = 2;
	public final static int EVENT_EXIT = 3;
	public final static String ACTION = "com.skt.smartsync.service";

	private ImageView splash_screen_progressbar;

	private AnimationDrawable progressbarAnimation;

	/**
	 * Static, so it outlives a single instance: onCreate uses it to spot a duplicate splash, and
	 * the move methods clear it before leaving for the next screen.
	 */
	public static boolean bSplashScreenActivityIsRunning = false;
	/**
	 * Set when this instance finishes without giving up the saved PID, either because another
	 * process is alive or because it hands off to the next screen. onDestroy then skips deletePID
	 * and resets the flag.
	 */
	public static boolean bCheckPID = false; // 최초 Activity 생성되서 process or
												// thread가
												// 살아있는지 여부

	/*******************************************************************************
	 * HandlerManager | EventListener
	 ******************************************************************************/

	// Handler Manager
	private Handler mHandler = new Handler() {
		// Overriding dispatchMessage means every message sent to this handler is processed here
		// directly.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {

			case EVENT_LOGIN:
				removeEvent(EVENT_EXIT);

				if (CPNSUtil.getIsWifiConnected(SplashScreenActivity.this)) { // 네트워크
																				// 연결
					DeviceListScreenActivity.b3GAlarmCheck = false;

				} else { // 네트워크 연결 X
					// The warning flag is set whenever Wi-Fi is down, but the charge toast is
					// shown only when a 3G connection is actually up.
					DeviceListScreenActivity.b3GAlarmCheck = true;	

					if (CPNSUtil.is3GConnected(SplashScreenActivity.this)) {
						onToast(R.string.money_alarm_popup);
					}
				}
				// Context and listener must be set before checkAutoLogin, so that the login result
				// reaches loginEventListener.
				LoginManager.initialize();
				LoginManager.setContext(SplashScreenActivity.this);
				LoginManager.setOnEventListener(loginEventListener);
				LoginManager.checkAutoLogin();

				break;

			case EVENT_AP_CHECK:
				removeEvent(EVENT_EXIT);
				if (!CPNSUtil
						.getIsExistSavedWifiAP(getApplicationContext())) { // 저장된 WIFI AP
					// 존재 여부
					// 확인
					sendEvent(EVENT_EXIT);
				} else {
					sendEvent(EVENT_LOGIN);
				}

				break;

			case EVENT_EXIT:
				// WIFI AP 정보가 없는 경우 네트워크 설정 화면을 알리는 메시지를 표시하고 App이 종료됨
				onToast(R.string.no_ap);

				// The task runs on the Timer's own thread after 2000 ms; it cancels the timer so
				// that thread ends, then finishes the activity.
				Timer terminateTimer = new Timer();
				TimerTask terminateTask = new TimerTask() {
					public void run() {
						terminateTimer.cancel();
						finish();
					}
				};
				terminateTimer.schedule(terminateTask, 2000); // 2sec

				break;
			}
		}
	};

	/**
	 * Set in onCreate when the folder check passes and again in onStart, then cleared in
	 * onDestroy; notificateConnection only acts while it is non-null.
	 */
	private static SplashScreenActivity mSingletonInstance = null;
	/**
	 * Marks an instance that finished as a duplicate, so its onDestroy leaves the running splash's
	 * flags and PID untouched.
	 */
	private boolean mIsDuplicateSplash = false;
	private LoginManager.LoginEventListener loginEventListener = new LoginManager.LoginEventListener() {
		// Every handled result stops the progress animation. Auto-login failure goes to the login
		// screen and either success goes to the device list, while LOGIN_FAIL_EXIT only shows a
		// toast and stays on the splash.
		public void onEventListener(LoginManager.loginResult result) {
			Logger.d(TAG, "SplashScreenActivity::onEventListener : " + result);
			switch (result) {
			case AUTO_LOGIN_FAIL:
				progressbarAnimation.stop();
				moveLoginScreen();
				break;
			case LOCAL_LOGIN_SUCCESS:
			case SERVER_LOGIN_SUCCESS:
				progressbarAnimation.stop();
				moveDeviceListScreen();
				break;
			case LOGIN_FAIL_EXIT:
				onToast(R.string.login_tcloud_fail);
				progressbarAnimation.stop();
				break;
			}
		}
	};

	/**
	 * Static hook that restarts the login step from outside; it does nothing when no splash
	 * instance is registered.
	 */
	public static void notificateConnection() {
		if (null != mSingletonInstance) {
			mSingletonInstance.sendEvent(EVENT_LOGIN);
		}
	}

	private void sendEvent(int eventId) {
		sendEvent(eventId, 0);
	}

	/**
	 * Queued messages with the same id are removed before sending, so at most one of each event is
	 * pending and a repeated send replaces the earlier one.
	 */
	private void sendEvent(int eventId, int delay) {
		Message msg = mHandler.obtainMessage(eventId);
		mHandler.removeMessages(eventId);
		mHandler.sendMessageDelayed(msg, delay);
	}

	private void removeEvent(int eventId) {
		mHandler.removeMessages(eventId);
	}

	/**
	 * If the saved PID belongs to a live process, shows a long toast and returns true; otherwise
	 * it records this process's PID as the current one.
	 */
	private boolean isSimpleSyncAlreadyRunning() {

		if (CPNSUtil.isAlivePID(getApplicationContext(),
				ErrorChecker.getSavedPID())) {
			Logger.d(TAG, "isSimpleSyncAlreadyRunning : true");
			onToast(R.string.simple_sync_is_already_running, true);
			return true;
		} else {
			Logger.d(TAG, "isSimpleSyncAlreadyRunning : false");
			ErrorChecker.setCurrentPID(CPNSUtil.getMyPID());
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 다른 pid를 확인하여, 살아있지 않으면 현재 pid를 등록한다.
		Logger.d(TAG, "SplashScreenActivity.onCreate()");
		
		super.onCreate(savedInstanceState);
		
		SDCardMountReceiver.initRegisterList();
		
		LoginUserInfo.LoginInfoValidCheck();
	
		// A second splash created while one is marked running finishes at once; mIsDuplicateSplash
		// stops its onDestroy from clearing the live splash's state.
		if (bSplashScreenActivityIsRunning) {
			Logger.e(TAG,
					"SplashScreenActivity is already running ** exit now");
			mIsDuplicateSplash = true;
			finish();
		} else {
			ErrorChecker.initialize(this);
			ErrorChecker.deleteTrashFile();

			// Setting bCheckPID keeps onDestroy from deleting the saved PID, which belongs to the
			// process still running.
			if (isSimpleSyncAlreadyRunning()) {
				bCheckPID = true;
				finish();				
			} else {
				bSplashScreenActivityIsRunning = true;

				ShareRequestHandler.initShareRequestHandler(
						getApplicationContext(), getIntent());

				// Android requires window features to be requested before setContentView.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.layout_splash_screen);

				splash_screen_progressbar = (ImageView) findViewById(R.id.splash_screen_progressbar);
				splash_screen_progressbar
						.setBackgroundResource(R.anim.splash_screen_progressbar_animation);
				progressbarAnimation = (AnimationDrawable) splash_screen_progressbar
						.getBackground();
				// Posted so the animation starts once the view is attached, rather than inside
				// onCreate.
				splash_screen_progressbar.post(animationRunnable);

				if (!CPNSUtil.checkCPNSFolder()) {
					onToast(R.string.sdcard_check_message);
					finish();
				} else {
					mSingletonInstance = this;
					// The login event runs later on the main thread, so the four removeAll calls
					// below always finish before login starts.
					sendEvent(EVENT_LOGIN);

					// Clears the PeerListManager lists for each byte key from 0 to 3.
					PeerListManager.removeAll((byte) 0);
					PeerListManager.removeAll((byte) 1);
					PeerListManager.removeAll((byte) 2);
					PeerListManager.removeAll((byte) 3);
				}				
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the splash becomes visible, re-registering the instance, the running flag
		// and this process's PID.
		mSingletonInstance = this;
		bSplashScreenActivityIsRunning = true;

		ErrorChecker.setCurrentPID(CPNSUtil.getMyPID());

		Logger.d(TAG, "onStart() called");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIsDuplicateSplash) {
			Logger.d(TAG, "onDestroy() called");
			return;
		}
		// The PID is deleted only when this instance did not hand off or meet a live process;
		// otherwise the flag is consumed here.
		if(!bCheckPID) {
			ErrorChecker.deletePID();
		} else {
			bCheckPID = false;
		}
		
		mSingletonInstance = null;
		bSplashScreenActivityIsRunning = false;

		Logger.d(TAG, "onDestroy() called");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop() called");
		// The splash finishes whenever it stops being visible, for example when the next screen
		// covers it or the user leaves the app.
		finish();
	}

	/**
	 * Waits one second on the calling thread. Only if the splash is still marked running does it
	 * clear the flag, set bCheckPID so onDestroy keeps the PID for the next screen, and start
	 * LoginScreenActivity.
	 */
	private void moveLoginScreen() {
		try {			
			Thread.sleep(1000);
			if (bSplashScreenActivityIsRunning) {
				bSplashScreenActivityIsRunning = false;
				
				bCheckPID = true;
				
				Intent intent = new Intent(this, LoginScreenActivity.class);
				startActivity(intent);
				finish();
			} else {
				Logger.d(TAG,
						"Can not display LoginListScreenActivity because splash screen is NOT running");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same hand-off as moveLoginScreen, but it opens DeviceListScreenActivity after a successful
	 * login.
	 */
	private void moveDeviceListScreen() {
		try {
			Thread.sleep(1000);
			if (bSplashScreenActivityIsRunning) {
				bSplashScreenActivityIsRunning = false;
				
				bCheckPID = true;
				
				Intent intent = new Intent(this, DeviceListScreenActivity.class);
				startActivity(intent);
				finish();
			} else {
				Logger.d(TAG,
						"Can not display DeviceListScreenActivity because splash screen is NOT running");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An SD card popup with OK simply finishes the splash. An update dialog finishes it in
		// every case, first opening the app's market page when OK was chosen and there is enough
		// space.
		if (requestCode == Constants.POPUP_SCREEN.SDCARD_CHECK_ACTIVITY && resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == Constants.POPUP_SCREEN.UPDATE_DIALOG_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// The threshold 5242880 equals 5 × 1024 × 1024.
				if (CPNSUtil.getAvailableMemorySize(false) < 5242880) { // 메모리가
																		// 충분한지
																		// 확인
					onToast(R.string.main_activity_not_enough_external_storage_memory);
					finish();				
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://details?id=com.skt.simplesync"));
					startActivity(intent);
					finish();					
				}
			} else {
				finish();				
			}
		}
	}

	public void onToast(int iToast) {
		onToast(iToast, false);
	}

	public void onToast(int iToast, boolean isLongTimeAppear) {
		int nAppearDuration = 0;
		if (isLongTimeAppear) {
			nAppearDuration = Toast.LENGTH_LONG;
		} else {
			nAppearDuration = Toast.LENGTH_SHORT;
		}

		Toast.makeText(getApplicationContext(), iToast, nAppearDuration).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 스플래시 화면에서는 모든 키 입력을 무시한다
		return true;
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from background threads; a duration of
	 * 0 is Toast.LENGTH_SHORT.
	 */
	public void onToastThread(final int iToast) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SplashScreenActivity.this.getApplicationContext(), iToast,
						0).show();				
			}
		});
	}

	private Runnable animationRunnable = new Runnable() {
		public void run() {
			progressbarAnimation.start();
		}
	};

}
