/*
 * Settings screen for the auto-login flag, the device name and the receive setting. Taps on the
 * device-name and receive rows open popups with startActivityForResult, and onActivityResult
 * copies the returned values into the labels. The auto-login row writes straight to the login
 * table. All database work uses the static DatabaseManager.db, which is reopened whenever it is
 * found closed and is closed in onDestroy. Failures found in onResume or reported by the SD-card
 * callback go through exitApplication.
 */
package com.skt.simplesync.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.loginscreen.ServerLogin;
import com.skt.simplesync.main.SimpleSyncConfig;
import com.skt.simplesync.splashscreen.SplashScreenActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.ErrorChecker;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;
import com.skt.simplesync.util.ShareRequestHandler;
import com.skt.simplesync.constants.Constants;

public class SettingActivity extends Activity implements SDCardMountReceiver.ISDCardMountState {

	private final String TAG = "SettingActivity";
	final Context mContext = this;

	public static final String DEVICE_NAME = "DeviceName";
	public static final String RECEIVE_SET = "ReceiveSet";

	private RelativeLayout rlAutoLogin;
	private RelativeLayout rlDeviceName;
	private RelativeLayout rlReceiveSet;
	private ImageView ivAutoLoginCb;
	private ImageView ivDeviceNameBtn;
	private ImageView ivReceiveSetBtn;
	ListView setting_screen_expandable_listview;
	ListView setting_screen_device_registration_listview;

	private TextView tvDeviceNameValue;
	private TextView tvReceiveSetValue;

	/**
	 * Time of the last accepted ACTION_UP. Both popup-row listeners share it, so a tap on either
	 * row blocks both rows for MIN_CLICK_INTERVAL milliseconds.
	 */
	private long lLastTouchTime;
	private final long MIN_CLICK_INTERVAL = 1500;

	
	/**
	 * The code sequence that onDevMode compares against the last ten presses. onDevMode records 1
	 * for the top image and 2 for the setting button.
	 */
	byte[] passPatten = new byte[]{1,1,1,1,1,2,2,1,1,1};
	/**
	 * Ring buffer holding the last ten recorded codes. pattenIndex is the next slot to write, and
	 * once the buffer is full that slot also holds the oldest entry.
	 */
	byte[] inputPatten = new byte[10];
	int pattenIndex = 0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_setting);

		SDCardMountReceiver.registerSDCardMountReceiver(this);

		View devMode = findViewById(R.id.devmode);

		// The devmode view is visible only while gServerFlag is false.
		if (SimpleSyncConfig.gServerFlag) {
			devMode.setVisibility(View.INVISIBLE);
		} else {
			devMode.setVisibility(View.VISIBLE);
		}
		
		rlAutoLogin = (RelativeLayout) findViewById(R.id.setting_screen_auto_login_layout);
		rlDeviceName = (RelativeLayout) findViewById(R.id.setting_screen_device_name_layout);
		rlReceiveSet = (RelativeLayout) findViewById(R.id.setting_screen_receive_set_layout);
		ivAutoLoginCb = (ImageView) findViewById(R.id.setting_screen_auto_login_checkbox);
		ivAutoLoginCb.setSelected(LoginUserInfo.isAuto_login_flag());
		ivDeviceNameBtn = (ImageView) findViewById(R.id.setting_screen_device_name_button);
		ivReceiveSetBtn = (ImageView) findViewById(R.id.setting_screen_receive_set_button);

		tvDeviceNameValue = (TextView) findViewById(R.id.setting_screen_device_name_value);
		tvReceiveSetValue = (TextView) findViewById(R.id.setting_screen_receive_set_value);

		tvDeviceNameValue.setText(CPNSServerThread.sAndroidClientName);

		String sReceiveSet = LoginUserInfo.getmReceiveSet();
		String strSet;

		// "0", the localized overwrite string and "Overwrite" all show the overwrite label. Any
		// other value, such as "1" or null, shows the skip label.
		if ("0".equals(sReceiveSet) || getResources().getString(R.string.override_write).equals(sReceiveSet) || "Overwrite".equals(sReceiveSet)) {
			strSet = getResources().getString(R.string.override_write);
		} else {
			strSet = getResources().getString(R.string.skip);
		}

		tvReceiveSetValue.setText(strSet);

		// While sharing is active, the default-setting section and the auto-login row are hidden,
		// and no auto-login listener is attached.
		if (ShareRequestHandler.isShared()) {
			findViewById(R.id.setting_screen_default_setting_layout).setVisibility(View.GONE);
			findViewById(R.id.setting_screen_default_setting_divider).setVisibility(View.GONE);
			rlAutoLogin.setVisibility(View.GONE);
		} else {
			rlAutoLogin.setOnTouchListener(autoLoginViewTouchListener);
		}

		rlDeviceName.setOnTouchListener(deviceNameViewTouchListener);
		rlReceiveSet.setOnTouchListener(receiveViewTouchListener);

		// If the shared database cannot be opened, changes cannot be saved, so the screen
		// finishes.
		if (!(DatabaseManager.db != null && DatabaseManager.db.isOpen())) {
			if (!DatabaseManager.openUserDatabase(this)) {
				finish();
			}
		}
	}

	/**
	 * 요청했던 Activity가 결과 값을 반환하면서 종료 되었을 때 이 결과 값을 전달 받는 메서드
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.POPUP_SCREEN.CHANGE_DEVICE_NAME) {
			if (resultCode == RESULT_OK) {
				// Data is read only on RESULT_OK, and ChangeDeviceNamePopupActivity always
				// attaches "DeviceName" in that case.
				String sDeviceName = data.getStringExtra("DeviceName");

				tvDeviceNameValue.setText(sDeviceName);
				Toast.makeText(this, R.string.rename_device_toast, Toast.LENGTH_SHORT).show();
				// ChangeDeviceNamePopupActivity에서 전송한 값을 tvDeviceName 출력
			}
		}

		// Uses the same mapping as onCreate, so the label matches whichever form the popup
		// returns.
		if (requestCode == Constants.POPUP_SCREEN.CHANGE_RECEIVE_SET) {
			if (resultCode == RESULT_OK) {
				String sReceiveSet = data.getStringExtra("ReceiveSet");
				String strSet;

				if ("0".equals(sReceiveSet) || getResources().getString(R.string.override_write).equals(sReceiveSet) || "Overwrite".equals(sReceiveSet)) {
					strSet = getResources().getString(R.string.override_write);
				} else {
					strSet = getResources().getString(R.string.skip);
				}

				tvReceiveSetValue.setText(strSet);
			}
		}

		// The name popup closes the shared database after a successful write, so it is reopened on
		// every return here.
		if (!(DatabaseManager.db != null && DatabaseManager.db.isOpen())) {
			if (!DatabaseManager.openUserDatabase(this)) {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes these three keys so their default handling does not run; every
		// other key goes to the superclass.
		case KeyEvent.KEYCODE_MENU: // 메뉴키 눌렀을때..
		case KeyEvent.KEYCODE_CALL: // 통화키 막기..
		case KeyEvent.KEYCODE_ENDCALL: // 종료키 막기..
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the shared handle opened in onCreate or onActivityResult. Later users of
		// DatabaseManager.db must reopen it.
		if (DatabaseManager.db != null && DatabaseManager.db.isOpen()) {
			DatabaseManager.db.close();
		}
	}

	public void onDevMode(View v) {
		// A view with any other id records nothing, but the pattern is still checked again.
		switch(v.getId()){
		case R.id.setting_screen_top_image :			
			inputPatten[pattenIndex++] = 1;
			break;
		case R.id.setting_screen_button :
			inputPatten[pattenIndex++] = 2;
			break;
		}
		
		// Wraps the write index so the buffer always holds the latest ten presses.
		if (pattenIndex >= 10 ) {
			pattenIndex = 0;
		}
		
		boolean result = true;
		// Walks the buffer from the oldest press to the newest. A single mismatch clears the
		// result.
		for (int i = 0; i < 10; i++) {
			if (passPatten[i] != inputPatten[(pattenIndex+i)%10]) {
				result = false;
			}
		}
		
	
		if (result) {
			// Flips the flag before ServerLogin.setServerIP runs, so that call sees the new value;
			// the devmode view is then updated to match.
			SimpleSyncConfig.gServerFlag = SimpleSyncConfig.gServerFlag?false:true;
			ServerLogin.setServerIP();
			View devMode = findViewById(R.id.devmode);

			if (SimpleSyncConfig.gServerFlag) {
				devMode.setVisibility(View.INVISIBLE);
			} else {
				devMode.setVisibility(View.VISIBLE);
			}
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Invalid user info exits and later restarts at the splash screen. Otherwise, a missing
		// CPNS folder or an unmounted SD card exits without a restart.
		if (!LoginUserInfo.isUserInfoValid) {
			Toast.makeText(getApplicationContext(), R.string.system_error, Toast.LENGTH_LONG).show();
			exitApplication(false);
		} else { // File System Check.
			if (!CPNSUtil.checkCPNSFolder()) {
				exitApplication(true);
			} else if (SDCardMountReceiver.isUnmounted()) {
				exitApplication(true);
			}
		}
	}

	private void exitApplication(boolean isSDCardUnmounted) {
		// The SD-card toast is shown only when the activity is not already finishing.
		if (!isFinishing()) {
			if (isSDCardUnmounted) {
				Logger.d("SDCARD", TAG + " - NOT FINISHED");

				Toast.makeText(getApplicationContext(), R.string.sdcard_check_message, Toast.LENGTH_LONG).show();
			}
		}
		
		// Closes any popup still open from this screen, using the same request codes passed to
		// startActivityForResult.
		finishActivity(Constants.POPUP_SCREEN.CHANGE_DEVICE_NAME);
		finishActivity(Constants.POPUP_SCREEN.CHANGE_RECEIVE_SET);

		// After one second, the user-info flag is read again. If it is still invalid, the PID is
		// deleted and the splash screen is started; in both cases this activity finishes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!LoginUserInfo.isUserInfoValid) {
					ErrorChecker.deletePID();
					startActivity(new Intent(getApplicationContext(), SplashScreenActivity.class));
				}
				finish();
			}
		}, 1000L);
	}

	private View.OnTouchListener autoLoginViewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rlAutoLogin.setBackgroundResource(R.drawable.bg_llist_d);
				// On press, the checkbox shows the pressed image for its current state; the state
				// itself changes only on ACTION_UP.
				if (ivAutoLoginCb.isSelected()) {
					ivAutoLoginCb.setBackgroundResource(R.drawable.bt_check_dc);
				} else {
					ivAutoLoginCb.setBackgroundResource(R.drawable.bt_check_dn);
				}
				break;

			case MotionEvent.ACTION_UP: // 터치 UP
				rlAutoLogin.setBackgroundResource(R.drawable.bg_llist_n);

				if (ivAutoLoginCb.isSelected()) {
					ivAutoLoginCb.setBackgroundResource(R.drawable.bt_check_nn);
					ivAutoLoginCb.setSelected(false);
				} else {
					ivAutoLoginCb.setBackgroundResource(R.drawable.bt_check_nc);
					ivAutoLoginCb.setSelected(true);
				}

				// If the database cannot be opened, the screen finishes without writing the flag.
				if (!(DatabaseManager.db != null && DatabaseManager.db.isOpen())) {
					if (!DatabaseManager.openUserDatabase(SettingActivity.this)) {
						finish();
						break;
					}
				}

				ContentValues cv = new ContentValues();

				// The in-memory LoginUserInfo flag is set before the update, so it changes even
				// when no row is written.
				if (ivAutoLoginCb.isSelected()) {
					cv.put("auto_login_flag", "1");
					LoginUserInfo.setAuto_login_flag(true);
				} else {
					cv.put("auto_login_flag", "0");
					LoginUserInfo.setAuto_login_flag(false);
				}

				int rowcount = 0;
				rowcount = DatabaseManager.db.update("login", cv, "_id = " + LoginUserInfo.getId(), null);

				// Zero changed rows means no login row matched the current user id.
				if (rowcount == 0) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_device_name_update_fail), Toast.LENGTH_SHORT).show();
				}
				break;
			}

			// Always consumes the event, so the rest of the gesture keeps arriving at this
			// listener.
			return true;
		}

	};

	private View.OnTouchListener deviceNameViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isTouched = true;

			// Example: an ACTION_UP accepted at 10000 ms sets lLastTouchTime. A touch at 11200 ms
			// comes 1200 ms later, which is within 1500, so it is ignored and returns false,
			// leaving the event unconsumed.
			if (System.currentTimeMillis() - lLastTouchTime <= MIN_CLICK_INTERVAL) {
				Logger.d(TAG, "device name view quick double-clicked .. ignore it");
				isTouched = false;
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rlDeviceName.setBackgroundResource(R.drawable.bg_llist_d);
					ivDeviceNameBtn.setBackgroundResource(R.drawable.bt_popup_d);
					break;

				case MotionEvent.ACTION_UP: // 터치 UP
					rlDeviceName.setBackgroundResource(R.drawable.bg_llist_n);
					ivDeviceNameBtn.setBackgroundResource(R.drawable.bt_popup_n);

					Intent in = new Intent(SettingActivity.this, ChangeDeviceNamePopupActivity.class);
					// Passes the name currently shown; the popup puts it in its edit box with the
					// cursor at the end.
					in.putExtra(DEVICE_NAME, tvDeviceNameValue.getText().toString());
					startActivityForResult(in, Constants.POPUP_SCREEN.CHANGE_DEVICE_NAME);
					break;
				}

				// Only ACTION_UP, where the popup is opened, restarts the interval.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lLastTouchTime = System.currentTimeMillis();
				}
			}
			
			return isTouched;
		}
	};

	private View.OnTouchListener receiveViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isTouched = true;

			if (System.currentTimeMillis() - lLastTouchTime <= MIN_CLICK_INTERVAL) {
				Logger.d(TAG, "receive view quick double-clicked .. ignore it");
				isTouched = false;
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rlReceiveSet.setBackgroundResource(R.drawable.bg_llist_d);
					ivReceiveSetBtn.setBackgroundResource(R.drawable.bt_popup_d);
					break;
				case MotionEvent.ACTION_UP: // 터치 UP
					rlReceiveSet.setBackgroundResource(R.drawable.bg_llist_n);
					ivReceiveSetBtn.setBackgroundResource(R.drawable.bt_popup_n);

					Intent in = new Intent(SettingActivity.this, SettingReceiveSetPopupScreenActivity.class);
					// Sent as an empty string, so this screen does not pass the current setting to
					// the popup.
					in.putExtra(RECEIVE_SET, "");
					startActivityForResult(in, Constants.POPUP_SCREEN.CHANGE_RECEIVE_SET);
					break;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					lLastTouchTime = System.currentTimeMillis();
				}
			}
			
			return isTouched;
		}
	};

	@Override
	public void onSDCardUnmounted() {
		Logger.d("SDCARD",TAG + "::onSDCardUnmounted()");
		
		exitApplication(true);
	}
}
