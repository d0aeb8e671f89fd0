/*
 * Runs a member sign-up screen in two stages: a five-page terms flow tracked by mPageNum (0 to 4)
 * and driven by the Next button and the back key, then either an input form or an immediate
 * registration request. The immediate request happens when the starting Intent carries
 * REG_IDP_CONFIRM with an IDP id and password. Button listeners only validate input and post
 * message codes through sendEvent to mRegisterScreenHandler, which starts a new worker thread for
 * each server call (ServerLogin.checkEmail or ServerLogin.registration). Workers report back by
 * posting further codes to the same handler, through onToastThread, and through
 * moveLoginScreenActivity, which hides the waiting overlay and passes the entered email, password
 * and auto-login choice to LoginScreenActivity before finishing. The flags blWaitingAnimation,
 * bWatingServerResponse and blCheckOkNext are shared by the listeners, the handler and the back
 * key to block repeated requests and to choose what back does.
 */
package com.skt.simplesync.loginscreen;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.splashscreen.SplashScreenActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.ErrorChecker;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ISDCardMountState so that SDCardMountReceiver, registered in onCreate, can call
 * onSDCardUnmounted when the card goes away.
 */
public class RegistMemberScreenActivity extends Activity implements SDCardMountReceiver.ISDCardMountState {

	private final String TAG = "RegistMemberScreenActivity";
	private boolean blWaitingAnimation = false;
	/**
	 * Set by the email-check worker only for the duration of ServerLogin.checkEmail; the
	 * duplicate-check button ignores clicks while it is true.
	 */
	private boolean bWatingServerResponse = false; // 서버로부터 응답을 기다리는 중에는 다른 서버 요청을 하지 않도록 한다.
	/**
	 * Becomes true once the input form replaces the terms pages; while it is false, onKeyDown
	 * swallows every long press.
	 */
	private boolean blCheckOkNext = false;
	/**
	 * Time of the last accepted duplicate-check click; clicks within 1000 ms of it are dropped.
	 */
	private long lPreviousButtonClickTime = 0;
	private RelativeLayout rlWaitingAnimation;
	private RelativeLayout enter_layout;
	private AnimationDrawable waitingAnimation;
	private ImageView ivWaitingAnimation;
	/**
	 * Static timing pair: onToast stores lStartTime, and the terms Next listener stores lEndTime
	 * and shows its reminder toast only when more than 2000 ms have passed since the last onToast.
	 */
	private static long lStartTime, lEndTime;
	/**
	 * Passed as the REG_SUCCESS extra to LoginScreenActivity when an IDP registration fails.
	 */
	public static final int INTENT_LOGIN_FAIL = 160;

	private TextView top_text;
	private TextView email_line_text;
	private EditText email_line_edit;
	private Button confirm_duplication_btn;
	private TextView id_line_text;
	private EditText id_line_edit;
	private TextView password_line_text;
	private EditText password_line_edit;
	private TextView password_confirm_line_text;
	private EditText password_confirm_line_edit;
	private TextView phone_line_text;
	private EditText phone_line_edit;
	private Button complete_btn;
	private CheckBox terms_assend_check;
	private Button terms_next_btn;
	private ScrollView terms_scroll;
	private TextView terms_text;
	private CheckBox auto_login_check;

	/**
	 * Message codes for mRegisterScreenHandler; sendEvent removes any pending message with the
	 * same code before posting, so each code is queued at most once at a time.
	 */
	private static final int REG_CLOSE_WAIT_ON_ACTION = 240;
	private static final int REG_WRITE_ID = 241;
	private static final int REG_EMAIL_CHECK = 0x0001;
	private static final int REG_REGISTRATION = 0x0002;
	private static final int REG_IDP_REGISTRATION = 0x0003;

	/**
	 * Sent as the email argument of an IDP registration when the IDP id fails the email format
	 * check; the id argument stays the IDP id.
	 */
	private static final String JOIN_EMAIL = "member@mail.example";
	public static final String REG_IDP_ID = "IDP_ID";
	public static final String REG_IDP_PASSWORD = "IDP_PW";
	public static final String REG_IDP_CONFIRM = "IDP_CONFIRM";
	
	private String mIdpID = null;
	private String mIdpPW = null;
	
	/**
	 * Terms page index: 0 and 1 are the two terms-of-use pages, and 2 to 4 are the three
	 * privacy-policy pages. The assent checkbox is hidden on pages 0 and 2 and must be checked to
	 * leave pages 1, 3 and 4.
	 */
	public int mPageNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "LoginScreenActivity.onCreate()");

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_regist_member_screen);
		
		SDCardMountReceiver.registerSDCardMountReceiver(this); // SD Card 상태 체크
		
		Intent i = getIntent();
		// Unless REG_IDP_CONFIRM is true, the IDP fields stay null, which makes the last terms
		// page open the input form instead of registering at once.
		boolean mIdpConfirm = i.getBooleanExtra(REG_IDP_CONFIRM, false);
		
		if(mIdpConfirm) {
			mIdpID = i.getStringExtra(REG_IDP_ID);
			mIdpPW = i.getStringExtra(REG_IDP_PASSWORD);
		} else {
			mIdpID = null;
			mIdpPW = null;
		}

		top_text = (TextView) findViewById(R.id.regist_member_screen_top_text);
		terms_scroll = (ScrollView) findViewById(R.id.regist_member_screen_terms_scroll);
		terms_text = (TextView) findViewById(R.id.regist_member_screen_terms_text);
		terms_assend_check = (CheckBox) findViewById(R.id.regist_member_screen_terms_assent_check);
		terms_next_btn = (Button) findViewById(R.id.regist_member_screen_terms_next_btn);
		enter_layout = (RelativeLayout) findViewById(R.id.regist_member_screen_enter_layout);
		email_line_text = (TextView) findViewById(R.id.regist_member_screen_email_line_text);
		email_line_edit = (EditText) findViewById(R.id.regist_member_screen_email_line_edit);
		confirm_duplication_btn = (Button) findViewById(R.id.regist_member_screen_confirm_duplication_btn);
		id_line_text = (TextView) findViewById(R.id.regist_member_screen_id_line_text);
		id_line_edit = (EditText) findViewById(R.id.regist_member_screen_id_line_edit);
		phone_line_text = (TextView) findViewById(R.id.regist_member_screen_phone_line_text);
		phone_line_edit = (EditText) findViewById(R.id.regist_member_screen_phone_line_edit);
		password_line_text = (TextView) findViewById(R.id.regist_member_screen_password_line_text);
		password_line_edit = (EditText) findViewById(R.id.regist_member_screen_password_line_edit);
		password_confirm_line_text = (TextView) findViewById(R.id.regist_member_screen_password_confirm_line_text);
		password_confirm_line_edit = (EditText) findViewById(R.id.regist_member_screen_password_confirm_line_edit);
		auto_login_check = (CheckBox) findViewById(R.id.regist_member_screen_auto_login_check);
		complete_btn = (Button) findViewById(R.id.regist_member_screen_complete_btn);

		password_line_edit.setTypeface(Typeface.DEFAULT);
		password_confirm_line_edit.setTypeface(Typeface.DEFAULT);

		// The waiting overlay; its image background must be an AnimationDrawable or the cast below
		// throws.
		rlWaitingAnimation = (RelativeLayout) findViewById(R.id.rl_waiting_animation);
		ivWaitingAnimation = (ImageView) findViewById(R.id.iv_waiting_animation);
		waitingAnimation = (AnimationDrawable) ivWaitingAnimation.getBackground();

		setListeners();
	}
	
	private void setListeners() {
		// The overlay consumes taps so controls beneath it cannot be pressed while a request is
		// running.
		rlWaitingAnimation.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 아무런 동작도 하지 않는다. 클릭이 아래 view에 전달되지 않도록 하기 위함 */
			}

		});
		
		/** 약관화면에서의 next 버튼의 리스너 */
		terms_next_btn.setOnClickListener(new OnClickListener() {
			
			// On a page where the checkbox is hidden (page 0 or 2), Next moves to the following
			// page and shows the checkbox unchecked. On a page where it is shown, Next moves on
			// only if it is checked. For example, page 1 checked goes to page 2 and hides the box,
			// and page 3 checked goes to page 4 and switches the box to the second assent text.
			@Override
			public void onClick(View v) {
				// 동의 체크박스가 보이지 않는 페이지이면
				if (terms_assend_check.getVisibility() != View.VISIBLE) {
					if(mPageNum == 0) {
						mPageNum = 1;
						// 이용약관 2로 들어감
						top_text.setText(R.string.regist_member_screen_top_text_terms2);
						terms_text.setText(R.string.smartsync_terms_use2);						
					} else if(mPageNum == 2) {
						mPageNum = 3;
						// 개인정보보호 정책 2로 들어감
						top_text.setText(R.string.regist_member_screen_top_text_private_policy2);
						terms_text.setText(R.string.smartsync_privacy_policy2);
					}
					terms_assend_check.setVisibility(View.VISIBLE);
					terms_assend_check.setChecked(false);
					terms_assend_check.setText(R.string.regist_member_screen_terms_assent_text);
					terms_scroll.smoothScrollTo(0, 0);
				} else {
					if (terms_assend_check.isChecked()) {
						if(mPageNum == 1) {
							mPageNum = 2;
							terms_assend_check.setVisibility(View.INVISIBLE);
							top_text.setText(R.string.regist_member_screen_top_text_private_policy1);
							terms_text.setText(R.string.smartsync_privacy_policy1);
							terms_assend_check.setChecked(false);
							terms_assend_check.setText(R.string.regist_member_screen_terms_assent_text);
							terms_scroll.smoothScrollTo(0, 0);
						} else if(mPageNum == 3) {
							mPageNum = 4;
							top_text.setText(R.string.regist_member_screen_top_text_private_policy3);
							terms_text.setText(R.string.smartsync_privacy_policy3);
							terms_assend_check.setChecked(false);
							terms_assend_check.setText(R.string.regist_member_screen_terms_assent_text2);
							terms_scroll.smoothScrollTo(0, 0);
						} else if(mPageNum == 4) {
							
							//IDP로 들어왔는지 체크 -> IDP일경우 바로 회원가입 요청
							if(mIdpID != null) {
								// Filling the visible fields lets moveLoginScreenActivity and
								// loginUserInfoInsertOrUpdateToDB, which read these EditTexts,
								// pass on the IDP credentials after the request ends.
								email_line_edit.setText(mIdpID);
								password_line_edit.setText(mIdpPW);
								sendEvent(REG_IDP_REGISTRATION);
								// The overlay stays up until the IDP worker calls
								// moveLoginScreenActivity, which every outcome of that worker
								// does.
								waitionAction(true);
							} else {
								// 입력 화면으로 전환
								top_text.setText(R.string.regist_member_screen_top_text);
								terms_scroll.setVisibility(View.INVISIBLE);
								terms_assend_check.setVisibility(View.INVISIBLE);
								terms_next_btn.setVisibility(View.INVISIBLE);
								// 스마트폰의 전화번호를 표시해 준다.
								phone_line_edit.setText(getMyPhoneNumber());
								// Showing the form and setting blCheckOkNext makes the back key
								// return to the last terms page instead of stepping through the
								// pages.
								enter_layout.setVisibility(View.VISIBLE);
								blCheckOkNext = true;
							}
							
						}
					} else {
						// lStartTime is 0 until the first onToast, so the first unchecked Next
						// always shows the toast; later ones show it only once 2000 ms have passed
						// since the last onToast.
						lEndTime = System.currentTimeMillis();
						if (lEndTime - lStartTime > 2000)
							onToast(R.string.regist_member_terms_check);
					}
				}

			}
		});
		
		/** 회원 가임 화면에서의 confirm duplication(중복 확인) 버튼의 리스너 */
		confirm_duplication_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click counts only if more than 1000 ms have passed since the last accepted one
				// and no email check is in flight; accepted clicks queue REG_EMAIL_CHECK.
				if(((System.currentTimeMillis() - lPreviousButtonClickTime) > 1000) && !bWatingServerResponse) {
					lPreviousButtonClickTime = System.currentTimeMillis();
					sendEvent(REG_EMAIL_CHECK);
				} else {
					Logger.d(TAG, "buttonClickListener() is called again .. but less than minimum time allowance .. ;)");
					/** 서버에 다른 요청을 보내지 않음 */
				}
			}

		});
		
		/** 회원 가임 화면에서의 complete 버튼의 리스너 */
		complete_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order and only the first failure is toasted: email empty,
				// email format, id empty, id not exactly equal to email, password not 6 to 32
				// ASCII characters or containing whitespace, password outside BASIC_LATIN, and
				// confirm not equal to password.
				String id = id_line_edit.getText().toString();
				String emailStr = email_line_edit.getText().toString();
				@SuppressWarnings("unused")
				String phoneStr = phone_line_edit.getText().toString();
				String password = password_line_edit.getText().toString();
				String passwordConfirm = password_confirm_line_edit.getText().toString();

				if (emailStr.length() == 0)
					onToast(R.string.id_empty); // email 입력해 주세요
				else if (emailStr.length() < 5 || !textCheck(emailStr, "[a-zA-Z0-9]") || !textCheck(emailStr, "[@]") || !textCheck(emailStr, "[.]")
						|| textCheck(emailStr, "[^a-zA-Z0-9@._-]"))
					onToast(R.string.id_invalid); // email 형식 오류(모바일 기기에서 이메일 입력 시 에러)
				else if (id.length() == 0)
					onToast(R.string.id_confirm); // ID 입력해 주세요
				else if (!emailStr.equals(id))
					onToast(R.string.id_confirm); // email 과 id 가 다를 경우
				else if (password.length() < 6 || password.length() > 32 || textCheck(password, "[\\s]") || !password.matches("\\p{ASCII}*"))
					onToast(R.string.pw_input_wrong); // Password는 영문/숫자 6~32글자
				else if (!isEnglishOrNumeral(password))
					onToast(R.string.pw_input_wrong); // Password는 영문/숫자 6~32글자
				else if (!passwordConfirm.equals(password))
					onToast(R.string.regist_member_invalid_pw_different);
				else {

					// The overlay is shown before the request is queued, and the worker hides it
					// through REG_CLOSE_WAIT_ON_ACTION or moveLoginScreenActivity.
					if (!blWaitingAnimation)
						waitionAction(true);
					sendEvent(REG_REGISTRATION);
				}
			}

		});

	}
	
	/**
	 * Posts the code with no delay.
	 */
	private void sendEvent(int event) {
		sendEvent(event, 0);
	}
	
	/**
	 * Removing pending copies first means that two quick calls with the same code, made before the
	 * handler runs, yield one message. Worker threads call this too, while handleMessage runs on
	 * the handler's own thread.
	 */
	private void sendEvent(int event, int eventDelay) {
		/** 동일한 event에 대하여 이중으로 요청할 경우 이중으로 처리될 수 있기 때문에, removeMessage함 */
		mRegisterScreenHandler.removeMessages(event);
		
		Message msg = mRegisterScreenHandler.obtainMessage(event);		
		mRegisterScreenHandler.sendMessageDelayed(msg, eventDelay);
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to that thread's looper
	 * and its cases touch views directly. The network cases move the blocking call into a new
	 * Thread.
	 */
	private Handler mRegisterScreenHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
				// Copies the email into the id field after a successful duplicate check, which
				// satisfies the complete button's rule that id must equal email.
				case REG_WRITE_ID: {
					id_line_edit.setText(email_line_edit.getText().toString());
					break;
				}
	
				// Posted by workers to hide the overlay on the handler's thread; it does nothing
				// when the overlay is already hidden.
				case REG_CLOSE_WAIT_ON_ACTION: {
					if (blWaitingAnimation)
						waitionAction(false);
					break;
				}
				
				// Unlike REG_REGISTRATION, every outcome here leaves the screen through
				// moveLoginScreenActivity: code 256 with the success code, and all others with
				// INTENT_LOGIN_FAIL after a toast.
				case REG_IDP_REGISTRATION: {
					
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {							
							String emailStr = mIdpID;
							// The id sent is the IDP id unchanged; only the email argument may be
							// replaced by JOIN_EMAIL, using the same format test as the form.
							String id = emailStr;
							if(emailStr.length() < 5 || !textCheck(emailStr, "[a-zA-Z0-9]") || !textCheck(emailStr, "[@]") || !textCheck(emailStr, "[.]") || textCheck(emailStr, "[^a-zA-Z0-9@._-]"))
								emailStr = JOIN_EMAIL;
							
							// The phone number comes from the SIM because the form is never shown
							// on this path.
							String phoneStr = getMyPhoneNumber();
							String password = mIdpPW;
							
							// Blocks this worker thread until the server answers; the returned
							// code selects the toast and the exit code below.
							int errCode = ServerLogin.registration(id, emailStr, password, phoneStr, CPNSUtil.getCountryIso(getApplicationContext()));
							
							// %H prints the hash code in upper-case hex, and an Integer's hash
							// code is its value, so 256 logs as 0x100 and 273 as 0x111.
							Logger.d(TAG, "+++ errCode : 0x" + String.format("%H", errCode));
	
							switch (errCode) {
								case -1: {
									Logger.d(TAG, "++++ NETWORK_ERROR");
									onToastThread(R.string.network_error);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								// On success the credentials are stored in the database before
								// they are handed to the login screen.
								case 256: {
									Logger.d(TAG, "++++ REG_SUCCESS");
									loginUserInfoInsertOrUpdateToDB(); // 회원가입이 되면, 그동안 설정했던 email과 password 저장
									moveLoginScreenActivity(256);
									break;
								}
								case 258: {
									Logger.d(TAG, "++++ REG_PW_EMPTY");
									onToastThread(R.string.pw_input_wrong);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								case 267: {
									Logger.d(TAG, "++++ REG_EMAIL_EMPTY");
									onToastThread(R.string.verification_fail);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								case 273: {
									Logger.d(TAG, "++++ REG_ALREADY_USED_EMAIL");
									onToastThread(R.string.already_use_email);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								case 268: {
									Logger.d(TAG, "++++ REG_PW_LENGTH");
									onToastThread(R.string.pw_length_error);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								case 259: {
									Logger.d(TAG, "++++ REG_INVALID_ID");
									onToastThread(R.string.id_invalid);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								case 270:
								case 271:
								case 272:
								case 275: {
									Logger.d(TAG, "++++ REG_PW_CONSISTING_NUM");
									onToastThread(R.string.pw_consist_error);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								case 269: {
									Logger.d(TAG, "++++ REG_INCLUDE_ID_IN_PW"); // ID가 PW에 포함된 경우
									onToastThread(R.string.include_id_in_pw);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								case 260: {
									Logger.d(TAG, "++++ REG_ALREADY_EXIST"); // 이메일이 이미 존재함.
									onToastThread(R.string.email_already_exists);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								case -12:
								case 261: { /** phone number의 형식이 잘못됨. */
									Logger.d(TAG, "++++ REG_PHONE_NUMBER");
									onToastThread(R.string.phone_number);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
								default: {
									Logger.d(TAG, "++++ DEFAULT");
									onToastThread(R.string.regist_member_fail);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									moveLoginScreenActivity(INTENT_LOGIN_FAIL);
									break;
								}
							}
						}
					});
					thread.start();
					break;
				}
				/** 회원 가임 화면에서의 complete 버튼을 누르면 호출되는 메서드 */
				case REG_REGISTRATION: {
					// Reads the form fields from this worker thread and sends them. On failure
					// only the toast and REG_CLOSE_WAIT_ON_ACTION run, so the form stays open with
					// its input for another try.
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							String id = id_line_edit.getText().toString();
							String emailStr = email_line_edit.getText().toString();
							String phoneStr = phone_line_edit.getText().toString();
							String password = password_line_edit.getText().toString();

							int errCode = ServerLogin.registration(id, emailStr, password, phoneStr, CPNSUtil.getCountryIso(getApplicationContext()));

							Logger.d(TAG, "+++ errCode : 0x" + String.format("%H", errCode));

							switch (errCode) {
								case -1: {
									Logger.d(TAG, "++++ NETWORK_ERROR");
									onToastThread(R.string.network_error);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								// Success is the only code that leaves the screen on this path.
								case 256: {
									Logger.d(TAG, "++++ REG_SUCCESS");
									loginUserInfoInsertOrUpdateToDB(); // 회원가입이 되면, 그동안 설정했던 email과 password 저장
									moveLoginScreenActivity(256);
									break;
								}
								case 258: {
									Logger.d(TAG, "++++ REG_PW_EMPTY");
									onToastThread(R.string.pw_input_wrong);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								case 267: {
									Logger.d(TAG, "++++ REG_EMAIL_EMPTY");
									onToastThread(R.string.verification_fail);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								case 273: {
									Logger.d(TAG, "++++ REG_ALREADY_USED_EMAIL");
									onToastThread(R.string.already_use_email);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								case 268: {
									Logger.d(TAG, "++++ REG_PW_LENGTH");
									onToastThread(R.string.pw_length_error);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								case 259: {
									Logger.d(TAG, "++++ REG_INVALID_ID");
									onToastThread(R.string.id_invalid);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								case 270:
								case 271:
								case 272:
								case 275: {
									Logger.d(TAG, "++++ REG_PW_CONSISTING_NUM");
									onToastThread(R.string.pw_consist_error);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								case 269: {
									Logger.d(TAG, "++++ REG_INCLUDE_ID_IN_PW"); // ID가 PW에 포함된 경우
									onToastThread(R.string.include_id_in_pw);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								case 260: {
									Logger.d(TAG, "++++ REG_ALREADY_EXIST"); // 이메일이 이미 존재함.
									onToastThread(R.string.email_already_exists);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								case -12:
								case 261: { /** phone number의 형식이 잘못됨. */
									Logger.d(TAG, "++++ REG_PHONE_NUMBER");
									onToastThread(R.string.phone_number);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
								default: {
									Logger.d(TAG, "++++ DEFAULT");
									onToastThread(R.string.regist_member_fail);
									sendEvent(REG_CLOSE_WAIT_ON_ACTION);
									break;
								}
							}
						}
					});

					thread.start();
					break;
				}
				/** 회원 가임 화면에서의 confirm duplication(중복 확인) 버튼을 누르면 호출되는 메서드 */
				case REG_EMAIL_CHECK: {
					// Validates the email again inside the worker; a failing value gets a toast
					// and no server call, so bWatingServerResponse never changes.
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							String emailStr = email_line_edit.getText().toString();

							if (emailStr.length() == 0)
								onToastThread(R.string.id_empty); // email 입력해 주세요
							else if (emailStr.length() < 5 || !textCheck(emailStr, "[a-zA-Z0-9]") || !textCheck(emailStr, "[@]") || !textCheck(emailStr, "[.]")
									|| textCheck(emailStr, "[^a-zA-Z0-9@._-]"))
								onToastThread(R.string.id_invalid); // email 형식 오류(모바일 기기에서 이메일 입력 시 에러)
							else {
								// Set only while the blocking call runs, which is what the
								// duplicate-check button tests before it queues another check.
								bWatingServerResponse = true;
								int errCode = ServerLogin.checkEmail(emailStr);
								bWatingServerResponse = false;
								Logger.d(TAG, "+++ errCode : 0x" + String.format("%H", errCode));

								switch (errCode) {
									case -1: {
										Logger.d(TAG, "++++ NETWORK_ERROR");
										onToastThread(R.string.network_error);
										sendEvent(REG_CLOSE_WAIT_ON_ACTION);
										break;
									}
									// 1280 is the only answer that fills the id field; the others
									// post REG_CLOSE_WAIT_ON_ACTION, which does nothing if the
									// overlay was never shown, and either toast or open a dialog.
									case 1280: {
										Logger.d(TAG, "++++ CHECK_EMAIL_SUCCESS");
										onToastThread(R.string.email_is_available);
										sendEvent(REG_WRITE_ID);
										break;
									}
									case 1281: {
										Logger.d(TAG, "++++ CHECK_EMAIL_EMPTY");
										onToastThread(R.string.id_empty);
										sendEvent(REG_CLOSE_WAIT_ON_ACTION);
										break;
									}
									case 1282: {
										Logger.d(TAG, "++++ CHECK_EMAIL_INVALID");
										onToastThread(R.string.id_invalid);
										sendEvent(REG_CLOSE_WAIT_ON_ACTION);
										break;
									}
									// Both dialog cases open ConfirmDuplicationDialogActivity with
									// a JoinType extra, and a RESULT_OK from either one closes
									// this screen in onActivityResult. Request code 0x3330 is the
									// one exitApplication closes with finishActivity; the 1284
									// case uses request code 1.
									case 1283: {
										Logger.d(TAG, "++++ CHECK_EMAIL_EXIST");
										Intent intent = new Intent(RegistMemberScreenActivity.this, ConfirmDuplicationDialogActivity.class);
										intent.putExtra("JoinType", "SimpleSync");
										startActivityForResult(intent, 0x3330);
										sendEvent(REG_CLOSE_WAIT_ON_ACTION);
										break;
									}
									case 1285: {
										Logger.d(TAG, "++++ CHECK_ID_EXIST");
										onToastThread(R.string.id_already_exists);
										sendEvent(REG_CLOSE_WAIT_ON_ACTION);
										break;
									}
									case 1286: {
										Logger.d(TAG, "++++ CHECK_ID_UNREGISTERED");
										onToastThread(R.string.id_unregistered);
										sendEvent(REG_CLOSE_WAIT_ON_ACTION);
										break;
									}
									case 1284: {
										Logger.d(TAG, "++++ CHECK_EMAIL_JOINED_IDP");
										Intent intent = new Intent(RegistMemberScreenActivity.this, ConfirmDuplicationDialogActivity.class);
										intent.putExtra("JoinType", "IDP");
										startActivityForResult(intent, 1);
										sendEvent(REG_CLOSE_WAIT_ON_ACTION);
										break;
									}
									default: {
										Logger.d(TAG, "++++ DEFAULT");
										onToastThread(R.string.network_error);
										sendEvent(REG_CLOSE_WAIT_ON_ACTION);
										break;
									}
								}
							}

						}
					});

					thread.start();
					break;
				}
			}

		}
	};
	
	/**
	 * A RESULT_OK for any request code finishes this screen; other results leave it as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While the terms pages are showing, every long press is consumed; once the form is up,
		// long presses fall through to the checks below.
		if (event.isLongPress() && !blCheckOkNext) {
			return true;
		}

		/** 폰의 back key를 대체하는 메서드 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is ignored while a request's overlay is visible.
			if (blWaitingAnimation)
				return true;

			// A hidden terms scroll means the form is showing. Back then returns to page 4 with
			// the checkbox unchecked, clears every field and the auto-login box, and resets
			// blCheckOkNext.
			if (terms_scroll.getVisibility() != View.VISIBLE) {
				mPageNum = 4;
				top_text.setText(R.string.regist_member_screen_top_text_private_policy3);
				terms_assend_check.setVisibility(View.VISIBLE);
				terms_scroll.setVisibility(View.VISIBLE);
				terms_assend_check.setVisibility(View.VISIBLE);
				terms_next_btn.setVisibility(View.VISIBLE);
				terms_assend_check.setChecked(false);
				enter_layout.setVisibility(View.INVISIBLE);

				email_line_edit.setText("");
				id_line_edit.setText("");
				phone_line_edit.setText("");
				password_line_edit.setText("");
				password_confirm_line_edit.setText("");
				auto_login_check.setChecked(false);
				
				terms_scroll.smoothScrollTo(0, 0);

				blCheckOkNext = false;
				return true;
			}

			// From page 0, back leaves for LoginScreenActivity with code 0, which adds no extras.
			// From pages 1 to 4 it steps back one page and restores that page's text and checkbox
			// visibility.
			if(mPageNum == 0) {
				moveLoginScreenActivity(0);
			} else if(mPageNum == 1) {
				mPageNum = 0;
				terms_assend_check.setVisibility(View.INVISIBLE);
				top_text.setText(R.string.regist_member_screen_top_text_terms1);
				terms_text.setText(R.string.smartsync_terms_use1);
				terms_scroll.smoothScrollTo(0, 0);
				return true;
			} else if(mPageNum == 2) {
				mPageNum = 1;
				terms_assend_check.setVisibility(View.VISIBLE);
				top_text.setText(R.string.regist_member_screen_top_text_terms2);
				terms_text.setText(R.string.smartsync_terms_use2);
				terms_assend_check.setChecked(false);
				terms_scroll.smoothScrollTo(0, 0);
				return true;
			} else if(mPageNum == 3) {
				mPageNum = 2;
				terms_assend_check.setVisibility(View.INVISIBLE);
				top_text.setText(R.string.regist_member_screen_top_text_private_policy1);
				terms_text.setText(R.string.smartsync_privacy_policy1);
				terms_scroll.smoothScrollTo(0, 0);
				return true; 
			} else if(mPageNum == 4) {
				mPageNum = 3;
				terms_assend_check.setVisibility(View.VISIBLE);
				terms_assend_check.setText(R.string.regist_member_screen_terms_assent_text);
				top_text.setText(R.string.regist_member_screen_top_text_private_policy2);
				terms_text.setText(R.string.smartsync_privacy_policy2);
				terms_scroll.smoothScrollTo(0, 0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 회원가입시 입력한 내용을 갖고 자동으로 로그인 하기 위해, 화면을 종료하고,<br>
	 * login 액티비티로 이동
	 */
	private void moveLoginScreenActivity(Integer idInt) {
		// Called from worker threads, so hiding the overlay is posted to the UI thread, while the
		// Intent is built here from the current field values.
		runOnUiThread(new Runnable() {
			public void run() {
				if (blWaitingAnimation)
					waitionAction(false);
			}
		});

		Intent intent = new Intent(this, LoginScreenActivity.class);

		// 256 and INTENT_LOGIN_FAIL both carry the email, password and auto-login state and differ
		// only in the REG_SUCCESS extra. Any other value, such as 0 from the back key, starts the
		// login screen with no extras.
		if (idInt == 256) {
			intent.putExtra("REG_SUCCESS", 256);
			intent.putExtra("EMAIL", email_line_edit.getText().toString());
			intent.putExtra("PASSWORD", password_line_edit.getText().toString());
			intent.putExtra("AUTO_LOGIN", auto_login_check.isChecked());
		} else if (idInt == INTENT_LOGIN_FAIL) {
			Logger.d(TAG, "+++ INTENT_LOGIN_FAIL");

			intent.putExtra("REG_SUCCESS", INTENT_LOGIN_FAIL);
			intent.putExtra("EMAIL", email_line_edit.getText().toString());
			intent.putExtra("PASSWORD", password_line_edit.getText().toString());
			intent.putExtra("AUTO_LOGIN", auto_login_check.isChecked());
		}

		startActivity(intent);
		// This screen is finished right after the login screen is started, so it does not stay
		// behind it.
		finish();
	}

	/** 자신의 폰 번호를 얻기 위한 메서드 */
	public String getMyPhoneNumber() {
		// Returns "" when the SIM is absent or the line number is null. Otherwise dashes are
		// removed and every "+82" becomes "0", so "+82-10-0000-0000" becomes "01000000000".
		String sPhoneNumber = "";
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			// NO SIM
		} else {
			sPhoneNumber = mTelephonyMgr.getLine1Number();
			if (sPhoneNumber == null) {
				sPhoneNumber = "";
			} else {
				sPhoneNumber = mTelephonyMgr.getLine1Number().replace("-", "").replace("+82", "0");
			}
		}
		return sPhoneNumber;
	}

	/** 화면 동작 시간을 체크하기 위한 메서드 */
	public void onToast(int iToast) {
		// Stamps the time, which the terms Next listener reads to space out its reminder toast;
		// only UI listeners call this, while workers use onToastThread.
		lStartTime = System.currentTimeMillis();
		Toast.makeText(getApplicationContext(), iToast, Toast.LENGTH_SHORT).show();
	}

	/** runOnUiThread의 코드를 간결하게 표현하기 위해 작성한 메서드 */
	public void onToastThread(final int iToast) {
		// Lets worker threads show a toast by posting it to the UI thread; it does not touch
		// lStartTime.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), iToast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 애니메이션을 보여줄지 여부를 결정하기 위한 메서드 */
	public void waitionAction(boolean blAction) {
		// blWaitingAnimation mirrors the overlay's visibility and is tested by the back key, the
		// complete button, REG_CLOSE_WAIT_ON_ACTION and moveLoginScreenActivity.
		if (blAction) {
			rlWaitingAnimation.setVisibility(View.VISIBLE);
			waitingAnimation.start();
			blWaitingAnimation = true;
		} else {
			rlWaitingAnimation.setVisibility(View.INVISIBLE);
			waitingAnimation.stop();
			blWaitingAnimation = false;
		}
	}

	/**
	 * Returns true if any part of stText matches stPattern (find, not matches), so a one-character
	 * class tests for presence: textCheck("a@b", "[@]") is true.
	 */
	private boolean textCheck(String stText, String stPattern) {
		Pattern p = Pattern.compile(stPattern);
		Matcher m = p.matcher(stText);
		boolean b = m.find();

		return b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 회원가입 성공 시 로그인 정보를 DB에 저장하는 메서드 */
	private void loginUserInfoInsertOrUpdateToDB() {

		// The row id is fixed at 1, and both the save-id and auto-login columns take the
		// auto-login checkbox.
		ContentValues cv = new ContentValues();
		cv.put("_id", 1);
		cv.put("email", email_line_edit.getText().toString());
		cv.put("password", password_line_edit.getText().toString());
		cv.put("save_id_flag", auto_login_check.isChecked());
		cv.put("auto_login_flag", auto_login_check.isChecked());

		LoginUserInfo.setAuto_login_flag(auto_login_check.isChecked()); // auto login flag는 여기서
																		// 세팅

		if ((DatabaseManager.db != null && DatabaseManager.db.isOpen()) || DatabaseManager.openUserDatabase(this)) {

			// Uses the shared database if it is already open, or else tries to open it. With no
			// login row selected yet, the row is inserted with this device's model as its name and
			// the same values are copied into LoginUserInfo. Otherwise the row keyed by
			// LoginUserInfo.getId() is updated and keeps its stored device name and display flag.
			if (!DatabaseManager.isSelectLoginUserInfo) {

				cv.put("device_name", android.os.Build.MODEL);
				CPNSServerThread.sAndroidClientName = android.os.Build.MODEL;
				cv.put("device_disp_flag", false);
				cv.put("receive_set", LoginUserInfo.getmReceiveSet());

				DatabaseManager.db.insert("login", null, cv);

				LoginUserInfo.setId(1);
				LoginUserInfo.setEmail_address(email_line_edit.getText().toString());
				LoginUserInfo.setPassword(password_line_edit.getText().toString());
				LoginUserInfo.setSave_id_flag(auto_login_check.isChecked());
				LoginUserInfo.setDevice_name(android.os.Build.MODEL);
				LoginUserInfo.setDevice_disp_flag(false);
				LoginUserInfo.setmReceiveSet(LoginUserInfo.getmReceiveSet());

			} else {

				cv.put("device_disp_flag",  LoginUserInfo.isDevice_disp_flag());
				cv.put("device_name", LoginUserInfo.getDevice_name());
				CPNSServerThread.sAndroidClientName = LoginUserInfo.getDevice_name();
				cv.put("receive_set", LoginUserInfo.getmReceiveSet());

				Logger.d(TAG, "LoginUserInfo.getDevice_name() : " + LoginUserInfo.getDevice_name());
				DatabaseManager.db.update("login", cv, "_id = " + LoginUserInfo.getId(), null);

			}

			// The database is closed after either branch, so the next caller finds it closed and
			// must reopen it, as the check above does.
			if (DatabaseManager.db.isOpen()) {
				// 처리 끝나고 db close 반드시 해줌.
				DatabaseManager.db.close();
			}

		} else {
			// Without a database the screen finishes, and the caller's moveLoginScreenActivity
			// then starts the login screen and finishes as well.
			Logger.d(TAG, "FAILED TO OPEN DB ***********");
			finish();
		}

	}

	/**
	 * 영문/숫자 -> true, 그 이외 문자를 포함할 경우 -> false
	 */
	private boolean isEnglishOrNumeral(String strPassword) {
		// Checks each char's Unicode block and fails on the first one outside BASIC_LATIN (U+0000
		// to U+007F). That block also holds punctuation and control characters, so "abc#12"
		// returns true and "abcé12" returns false; an empty string returns true.
		int nLenth = strPassword.length();
		char ch;
		Character.UnicodeBlock unicodeBlock;
		for (int i = 0; i < nLenth; i++) {
			ch = strPassword.charAt(i);
			unicodeBlock = Character.UnicodeBlock.of(ch);
			if (!Character.UnicodeBlock.BASIC_LATIN.equals(unicodeBlock)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen. Invalid user info exits toward the splash screen;
		// otherwise a failed CPNSUtil.checkCPNSFolder() or an unmounted SD card exits with the SD
		// card toast.
		super.onResume();
		auto_login_check.setText(getText(R.string.regist_member_screen_auto_login_text));

		if (!LoginUserInfo.isUserInfoValid) {
			Toast.makeText(getApplicationContext(), R.string.system_error, Toast.LENGTH_LONG).show();
			exitApplication(false);
		} else if (!CPNSUtil.checkCPNSFolder() || SDCardMountReceiver.isUnmounted())
			exitApplication(true);
	}
	
	/** 
	 * SD Card가 unmount되었거나 사용자 정보가 유효하지 않을 경우 화면을 종료,
	 * 사용자 정보가 유효하지 않으면 Splash 화면을 다시 실행
	 */
	private void exitApplication(boolean isSDCardUnmounted) {
		// The SD card toast appears only if the screen is not already finishing.
		if (!isFinishing() && isSDCardUnmounted) {
			Logger.d("SDCARD", "RegistMemverScreenActivity - NOT FINISHED");
			
			Toast.makeText(getApplicationContext(), R.string.sdcard_check_message, Toast.LENGTH_LONG ).show();
		}
		
		// Closes the dialog started with request code 0x3330, if one is open; the dialog started
		// with code 1 is not closed here.
		finishActivity(0x3330);
		
		// After 1000 ms the screen finishes; if user info is still invalid at that point,
		// ErrorChecker.deletePID() runs and the splash screen is started first.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				if(!LoginUserInfo.isUserInfoValid) {
					ErrorChecker.deletePID();
					startActivity(new Intent(getApplicationContext(), SplashScreenActivity.class));
				}
				finish();
			}
		}, 1000);
	}

	@Override
	public void onSDCardUnmounted() {
		// Called through ISDCardMountState when the card is unmounted; it exits through
		// exitApplication with the SD card flag set.
		Logger.d("SDCARD", "RegistMemverScreenActivity::onSDCardUnmounted()");
		
		exitApplication(true);
	}
	
}
