/*
 * Runs the sign-in screen. It restores the saved e-mail and check-box states from LoginUserInfo,
 * checks the typed credentials, shows a waiting overlay and passes the credentials to
 * LoginManager. Through loginEventListener, each result either opens the device list and writes
 * the login row to the database, calls LoginManager.Login() again, or shows an error toast and
 * hides the overlay. A static flag lets only one instance stay open, and only the instance that
 * set the flag clears it. Resume checks and SD-card unmount events lead to exitApplication, which
 * closes popups and finishes after one second.
 */
package com.skt.simplesync.loginscreen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.splashscreen.SplashScreenActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.ErrorChecker;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.skt.simplesync.constants.Constants;

public class LoginScreenActivity extends Activity implements SDCardMountReceiver.ISDCardMountState
{
	/**
	 * Static so that a second instance can see the first one and finish itself in onCreate.
	 */
	public static boolean bLoginScreenActivityIsRunning = false;
	private final String TAG = "LoginScreenActivity";
	private EditText email_edittext;
	private EditText password_editttext;
	private CheckBox save_id_checkbox;
	private CheckBox auto_login_checkbox;
	private Button login_screen_login_btn;
	private Button login_screen_regist_member_btn;
	private Button login_screen_id_pw_find_btn;
	private RelativeLayout rlWaitingAnimation;
	private ImageView ivWaitingAnimation;
	private TextView tvDelayedReasonMessage;
	private AnimationDrawable waitingAnimation;
	/**
	 * True while the waiting overlay is shown. Only waitionAction changes it, and it keeps a
	 * repeated login tap from restarting the overlay and its timer.
	 */
	private boolean blWaitingAnimation = false;
	/**
	 * Time of the last accepted tap on the find button, used for the one-second debounce. It
	 * starts at 0, so the first tap always passes.
	 */
	private long lPreviousButtonClickTime = 0;
	private Timer timerForDelayMessage;
	private TimerTask taskForDelayMessage;
	/**
	 * Marks the instance that set the static running flag, so a duplicate that finishes early
	 * neither clears the flag nor deletes the PID in onDestroy.
	 */
	private boolean bIsRunningInstance = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Logger.d(TAG, "LoginScreenActivity.onCreate()");
		// A duplicate instance returns before the layout is set, so its view fields stay null and
		// onDestroy skips its cleanup.
		if (bLoginScreenActivityIsRunning)
		{
			Logger.e(TAG, "LoginScreenActivity is already running ** exit now");
			this.finish();
			return;
		}
		bLoginScreenActivityIsRunning = true;
		bIsRunningInstance = true;
		
		SDCardMountReceiver.registerSDCardMountReceiver(this);
		ErrorChecker.deleteTrashFile();
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_login_screen);
		// Must run before setListeners, which uses the edit texts and buttons looked up here.
		initLoginScreenUserInfo();

		rlWaitingAnimation = (RelativeLayout) findViewById(R.id.rl_waiting_animation);
		ivWaitingAnimation = (ImageView) findViewById(R.id.iv_waiting_animation);
		tvDelayedReasonMessage = (TextView) findViewById(R.id.tv_login_delayed_reason_message);
		// Cast from the overlay image's background, so the layout must give that view an animation
		// drawable or this line throws.
		waitingAnimation = (AnimationDrawable) ivWaitingAnimation.getBackground();
		
		setListeners();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Logger.d(TAG, "++++++++++++++++ onDestroy()");
		if (bIsRunningInstance)
		{
			// moveDeviceListScreen and moveRegistMemberScreenActivity set bCheckPID before handing
			// over to another screen. In that case the PID is kept and the flag is reset;
			// otherwise ErrorChecker.deletePID() runs.
			if(!SplashScreenActivity.bCheckPID)
			{
				ErrorChecker.deletePID();
			}
			else
			{
				SplashScreenActivity.bCheckPID = false;
			}
			bLoginScreenActivityIsRunning = false;
		}
		// Runs for every instance, including a duplicate that finished early.
		finishActivity(Constants.POPUP_SCREEN.SDCARD_CHECK_ACTIVITY);
	}

	private void initLoginScreenUserInfo()
	{
		email_edittext = (EditText) findViewById(R.id.login_screen_email_line_edit);
		password_editttext = (EditText) findViewById(R.id.login_screen_password_line_edit);
		
		password_editttext.setTypeface(Typeface.DEFAULT);

		save_id_checkbox = (CheckBox) findViewById(R.id.login_screen_save_id_check);
		auto_login_checkbox = (CheckBox) findViewById(R.id.login_screen_auto_login_check);

		login_screen_login_btn = (Button) findViewById(R.id.login_screen_login_btn);
		login_screen_regist_member_btn = (Button) findViewById(R.id.logun_screen_regist_member_btn);
		login_screen_id_pw_find_btn = (Button) findViewById(R.id.logun_screen_id_pw_find_btn);
		
		if (LoginUserInfo.isSave_id_flag() == false)
			email_edittext.setText("");
		else {
			email_edittext.setText(LoginUserInfo.getEmail_address());
			save_id_checkbox.setChecked(LoginUserInfo.isSave_id_flag());
		}
		auto_login_checkbox.setEnabled(true);
		auto_login_checkbox.setChecked(LoginUserInfo.isAuto_login_flag());
		
		// With REG_SUCCESS 256, the intent's e-mail, password and auto-login choice fill the form
		// and LoginRegisterSuccessDialog opens under request code 13105. With 160 the form is
		// filled the same way without the dialog. Any other value, including a missing extra (read
		// as 0), keeps the saved values.
		if(this.getIntent().getIntExtra("REG_SUCCESS", 0) == 256)
		{
			this.email_edittext.setText(this.getIntent().getStringExtra("EMAIL"));
			this.password_editttext.setText(this.getIntent().getStringExtra("PASSWORD"));
			this.login_screen_login_btn.setEnabled(true);
			this.auto_login_checkbox.setEnabled(true);

			if(this.getIntent().getBooleanExtra("AUTO_LOGIN", false)==true)
			{
				save_id_checkbox.setChecked(true);
				auto_login_checkbox.setChecked(true);
			}
			else
			{
				save_id_checkbox.setChecked(false);
				auto_login_checkbox.setChecked(false);
			}
			
			Intent intent = new Intent(LoginScreenActivity.this, LoginRegisterSuccessDialog.class);
			startActivityForResult(intent, 13105);
			// Removes the extra so later reads of this intent object no longer see 256.
			getIntent().removeExtra("REG_SUCCESS");
		}
		else if(this.getIntent().getIntExtra("REG_SUCCESS", 0) == 160)
		{
			this.email_edittext.setText(this.getIntent().getStringExtra("EMAIL"));
			this.password_editttext.setText(this.getIntent().getStringExtra("PASSWORD"));
			this.login_screen_login_btn.setEnabled(true);
			this.auto_login_checkbox.setEnabled(true);

			if(this.getIntent().getBooleanExtra("AUTO_LOGIN", false)==true)
			{
				save_id_checkbox.setChecked(true);
				auto_login_checkbox.setChecked(true);
			}
			else
			{
				save_id_checkbox.setChecked(false);
				auto_login_checkbox.setChecked(false);
			}
		}
		
		// Puts the cursor after any prefilled text.
		email_edittext.setSelection(email_edittext.length());
		password_editttext.setSelection(password_editttext.length());
	}

	private void setListeners()
	{
		// The empty handler makes the overlay take all taps, so the controls beneath it can't be
		// used during a wait.
		rlWaitingAnimation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// do nothing
			}
		});

		email_edittext.addTextChangedListener(new EditTextWather());
		password_editttext.addTextChangedListener(new EditTextWather());
		
		login_screen_login_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String strEmail = email_edittext.getText().toString();
				String strPassword = password_editttext.getText().toString();
				
				// The e-mail only has to be non-empty. The password must be 6 to 32 characters
				// long, contain no whitespace anywhere (textCheck uses find) and be all ASCII. For
				// example, "abc de1" fails because of its space, while "abcdef" passes.
				if(strEmail.length() == 0)
				{
					onToast(R.string.id_empty);

					return;
				}
				
				if((strPassword.length() < 6)||(strPassword.length() > 32)||(textCheck(strPassword, "[\\s]"))||(!strPassword.matches("\\p{ASCII}*")))
				{
					onToast(R.string.pw_input_wrong);

					return;
				}
				// set timer for notifying login is now being tried on background
				timerForDelayMessage = new Timer();
				// Fires once after 3000 ms, shows the delay message on the UI thread and cancels
				// its own timer so the timer thread ends.
				taskForDelayMessage = new TimerTask()
				{
					@Override
					public void run()
					{
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								tvDelayedReasonMessage.setVisibility(View.VISIBLE);
							}
						});
						timerForDelayMessage.cancel();
					}
				};
				// Only the first tap of a wait shows the overlay and schedules the message.
				// LoginManager.Login still runs on every tap that passes the checks.
				if (!blWaitingAnimation)
				{
					waitionAction(true);
					timerForDelayMessage.schedule(taskForDelayMessage, 3000);
				}
				
				
				// The listener is set before Login is called so that this attempt's results reach
				// loginEventListener.
				LoginManager.setContext(LoginScreenActivity.this);
				LoginManager.setOnEventListener(loginEventListener);
				LoginManager.Login(strEmail, strPassword);
			}
		});

		login_screen_regist_member_btn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				moveRegistMemberScreenActivity();				
			}
		});

		login_screen_id_pw_find_btn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Ignores taps within 1000 ms of the last accepted tap. Taps at 5000 and 5600 ms
				// open the dialog once, and a tap at 6100 ms opens it again because 6100 − 5000 >
				// 1000.
				if (System.currentTimeMillis() - lPreviousButtonClickTime > 1000) 
				{
					lPreviousButtonClickTime = System.currentTimeMillis();
					moveFindIdPwDialogActivity();
				}
				else
				{
					Logger.d(TAG, "buttonClickListener() is called again .. but less than minimum time allowance .. ;)");
				}
			}
		});
	}
	
	private void closeAnimation()
	{
		// Posted to the UI thread so login callbacks can call it. The blWaitingAnimation check
		// makes repeated calls do nothing.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (blWaitingAnimation)
				{
					timerForDelayMessage.cancel();
					waitionAction(false);
				}
			}
		});
	}

	/**
	 * Builds the single login row (_id 1) from the current fields and check boxes. If the database
	 * isn't open, it tries openUserDatabase, and if that fails the activity finishes.
	 */
	private void loginUserInfoInsertOrUpdateToDB()
	{
		ContentValues cv = new ContentValues();
		cv.put("_id", 1);
		cv.put("email", email_edittext.getText().toString());
		cv.put("password", password_editttext.getText().toString());
		cv.put("save_id_flag", save_id_checkbox.isChecked());
		cv.put("auto_login_flag", auto_login_checkbox.isChecked());
		LoginUserInfo.setAuto_login_flag(auto_login_checkbox.isChecked());
		if ((DatabaseManager.db != null && DatabaseManager.db.isOpen()) || DatabaseManager.openUserDatabase(this))
		{
			if (!DatabaseManager.isSelectLoginUserInfo) // 앱 설치 후 최초 로그인
			{
				// On the first insert, the device name comes from Build.MODEL and the display flag
				// is false, and LoginUserInfo is updated to match the new row. Otherwise the
				// stored device name and display flag are kept, and the row with
				// LoginUserInfo.getId() is updated.
				cv.put("device_name", Build.MODEL);
				CPNSServerThread.sAndroidClientName = Build.MODEL;
				cv.put("device_disp_flag", false);
				cv.put("receive_set", LoginUserInfo.getmReceiveSet());
				DatabaseManager.db.insert("login", null, cv);
				LoginUserInfo.setId(1);
				LoginUserInfo.setEmail_address(email_edittext.getText().toString());
				LoginUserInfo.setPassword(password_editttext.getText().toString());
				LoginUserInfo.setSave_id_flag(save_id_checkbox.isChecked());
				LoginUserInfo.setDevice_name(Build.MODEL);
				LoginUserInfo.setDevice_disp_flag(false);
				LoginUserInfo.setmReceiveSet(LoginUserInfo.getmReceiveSet());
			}
			else
			{
				cv.put("device_disp_flag", LoginUserInfo.isDevice_disp_flag());
				cv.put("device_name", LoginUserInfo.getDevice_name());
				CPNSServerThread.sAndroidClientName = LoginUserInfo.getDevice_name();

				cv.put("receive_set", LoginUserInfo.getmReceiveSet());
				Logger.d(TAG, "LoginUserInfo.getDevice_name() : " + LoginUserInfo.getDevice_name());
				DatabaseManager.db.update("login", cv, "_id = " + LoginUserInfo.getId(), null);
			}
			// The database is closed after each write and reopened by the next call.
			if (DatabaseManager.db.isOpen())
				DatabaseManager.db.close();
		}
		else
		{
			Logger.d(TAG, "FAILED TO OPEN DB ***********");
			finish();
		}
	}

	/**
	 * Toasts and closeAnimation go through runOnUiThread wrappers, so they work whichever thread
	 * delivers the result.
	 */
	private LoginManager.LoginEventListener loginEventListener = new LoginManager.LoginEventListener()
	{

		@Override
		public void onEventListener(LoginManager.loginResult result)
		{
			Logger.d(TAG, "LoginScreenActivity::onEventListener : " + result);
			switch (result)
			{
				case LOCAL_LOGIN_SUCCESS:
				case SERVER_LOGIN_SUCCESS:
					// Starts the device list and finishes this screen before the row is written.
					// The write still reads the field values.
					moveDeviceListScreen();
					loginUserInfoInsertOrUpdateToDB();
					break;

				case LOCAL_LOGIN_FAIL:
					// Calls LoginManager.Login() again and leaves the overlay up, so the next
					// result decides what happens.
					LoginManager.Login();
					break;

				case SERVER_LOGIN_FAIL:
					onToastThread(R.string.login_tcloud_fail);
					closeAnimation();
					break;

				case SERVER_LOGIN_ERROR:
					onToastThread(R.string.cpns_server_error);
					closeAnimation();
					break;

				case SERVER_LOGIN_ID_WRONG:
					onToastThread(R.string.id_invalid);
					closeAnimation();
					break;

				case SERVER_LOGIN_PW_WRONG:
					onToastThread(R.string.pw_wrong);
					closeAnimation();
					break;

				case NETWORK_ERROR:
					onToastThread(R.string.network_error);
					closeAnimation();
					break;

				// Saves the row without leaving the screen or closing the overlay.
				case UPDATE_N_INSERT_DB:
					loginUserInfoInsertOrUpdateToDB();
					break;

				default:
					break;
			}
		}
	};

	private void moveDeviceListScreen()
	{
		SplashScreenActivity.bCheckPID = true;
		Intent intent = new Intent(this, DeviceListScreenActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 11 with RESULT_OK returns before any other check.
		if((requestCode == 11)&&(resultCode == RESULT_OK))
			return;

		if(requestCode == ConfirmRegisterMemberDialogActivity.ACTIVITY_ID)
		{
			// The overlay closes on any result. On OK, the typed credentials go to the
			// registration screen with IDP_CONFIRM set, and this screen finishes.
			closeAnimation();
			if(resultCode == RESULT_OK)
			{
				String strEmail = email_edittext.getText().toString();
				String strPassword = password_editttext.getText().toString();
				
				Intent i = new Intent(this, RegistMemberScreenActivity.class);
				i.putExtra("IDP_CONFIRM", true);
				i.putExtra("IDP_ID", strEmail);
				i.putExtra("IDP_PW", strPassword);
				startActivity(i);
				finish();
			}
		}
		else if(requestCode == Constants.POPUP_SCREEN.UPDATE_DIALOG_ACTIVITY)
		{
			if(resultCode == RESULT_OK)
			{
				// The limit is 5*1024*1024 = 5,242,880 bytes. Below it a toast is shown and the
				// screen closes instead of opening the store page.
				if(CPNSUtil.getAvailableMemorySize(false) < 5*1024*1024)
				{
					onToast(R.string.main_activity_not_enough_external_storage_memory);
					finish();
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.skt.simplesync"));
					startActivity(intent);
					this.finish();
				}
			}
			else
			{
				this.finish();
			}
		}
		else if(requestCode == Constants.POPUP_SCREEN.SDCARD_CHECK_ACTIVITY)
		{
			if(resultCode == RESULT_OK)
			{
				finish(); // login activity 종료
				Logger.d(TAG, "sdcard check finish");
			}
		}
	}

	private void moveRegistMemberScreenActivity()
	{
		// Set before leaving so onDestroy keeps the PID.
		SplashScreenActivity.bCheckPID = true;
		Intent intent = new Intent(this, RegistMemberScreenActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void moveFindIdPwDialogActivity()
	{
		Intent intent = new Intent(this, FindIdPwDialogActivity.class);
		startActivityForResult(intent, Constants.POPUP_SCREEN.FIND_IDPW);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		save_id_checkbox.setText(getText(R.string.login_screen_save_id_text));
		auto_login_checkbox.setText(getText(R.string.login_screen_auto_login_text));
		
		// Checked on every resume. Invalid user info shows the system error and exits; a missing
		// folder or unmounted card exits with the SD-card message.
		if (!LoginUserInfo.isUserInfoValid)
		{
			Toast.makeText(getApplicationContext(), R.string.system_error, Toast.LENGTH_LONG).show();
			exitApplication(false);
		}
		else if (!CPNSUtil.checkCPNSFolder() || SDCardMountReceiver.isUnmounted())
		{
			exitApplication(true);
		}
	}
	
	class EditTextWather implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
			Logger.d(TAG, "afterTextChanged()");
			// isInputMethodTarget tells which field is being edited. Clearing the e-mail unchecks
			// and disables save-id, and a non-empty e-mail enables login if the password is
			// non-empty. A password edit enables login when both fields are non-empty. Nothing
			// here disables the button, and the click handler checks the fields again.
			if (email_edittext.isInputMethodTarget())
			{
				if (s.length() == 0)
				{
					save_id_checkbox.setChecked(false);
					save_id_checkbox.setEnabled(false);
				}
				else
				{
					save_id_checkbox.setEnabled(true);

					if (!password_editttext.getText().toString().equals(""))
					{
						login_screen_login_btn.setEnabled(true);
					}
				}
			}
			else if (s.length() != 0 && email_edittext.getText().length() != 0 && password_editttext.getText().length() != 0)
			{
				login_screen_login_btn.setEnabled(true);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

			Logger.d(TAG, "beforeTextChanged()");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

			Logger.d(TAG, "onTextChanged()");
		}
	}

	public void onToast(int iToast)
	{
		Toast.makeText(getApplicationContext(), iToast, Toast.LENGTH_SHORT).show();
	}
	
	public void onToastThread(final int iToast)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(getApplicationContext(), iToast, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Hiding also hides the delay message, so the next wait starts without it.
	 */
	public void waitionAction(boolean blAction)
	{
		if (blAction)
		{
			rlWaitingAnimation.setVisibility(View.VISIBLE);
			waitingAnimation.start();
			blWaitingAnimation = true;
		}
		else
		{
			rlWaitingAnimation.setVisibility(View.INVISIBLE);
			waitingAnimation.stop();
			tvDelayedReasonMessage.setVisibility(View.INVISIBLE);
			blWaitingAnimation = false;
		}
	}

	/**
	 * Uses find, so the result is true when the pattern occurs anywhere in the text, not only when
	 * it matches the whole text.
	 */
	private boolean textCheck(String stText, String stPattern)
	{
		Pattern p = Pattern.compile(stPattern);
		Matcher m = p.matcher(stText);
		boolean b = m.find();
		return b;
	}

	private void exitApplication(boolean isSDCardUnmounted)
	{
		// The SD-card toast appears only when not already finishing. The find and 13105 popups are
		// closed, and then after 1000 ms the screen finishes. If user info is invalid, it also
		// deletes the PID and starts the splash screen.
		if (!this.isFinishing() && isSDCardUnmounted)
		{
			Logger.d("SDCARD", "LoginScreenActivity - NOT FINISHED");
			Toast.makeText(getApplicationContext(), R.string.sdcard_check_message, Toast.LENGTH_LONG).show();
		}
		finishActivity(Constants.POPUP_SCREEN.FIND_IDPW);
		finishActivity(13105);
		(new Handler()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!LoginUserInfo.isUserInfoValid)
				{
					ErrorChecker.deletePID();
					startActivity(new Intent(getApplicationContext(), SplashScreenActivity.class));
				}
				finish();
			}
		}, 1000);
	
	}

	@Override
	public void onSDCardUnmounted()
	{
		Logger.d("SDCARD", "LoginScreenActivity::onSDCardUnmounted()");
		// Leaves through exitApplication with the SD-card message.
		exitApplication(true);
	}
}
