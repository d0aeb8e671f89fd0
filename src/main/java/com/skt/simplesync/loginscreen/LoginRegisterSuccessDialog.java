/*
 * Shows the registration-complete message with two ranges of it coloured, and closes when OK or
 * Back is pressed.
 */
package com.skt.simplesync.loginscreen;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.util.Logger;

/**
 * 회원가입 완료 팝업 처리
 */
public class LoginRegisterSuccessDialog extends Activity {
	private static final String TAG = "LoginRegisterSuccessDialog";
	
	private ImageButton ibOK;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_login_register_success_dialog);
		
		Logger.d(TAG, "onCreate() ************** <><><> : "+ getResources().getConfiguration().locale.getLanguage());
		// 메시지 텍스트 처리
		SpannableString ss = new SpannableString(getResources().getString(R.string.login_regist_success_dialog_message));
		// The span offsets are character indexes into the string resource and differ by language:
		// 0–20 and 32–48 for Korean, 33–53 and 66–82 otherwise. If the text changes, these must be
		// changed too, and an index beyond the text length makes setSpan throw.
		if(getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko")) {
			ss.setSpan(new ForegroundColorSpan(0xFFFF8C00), 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(0xFFFF8C00), 32, 48, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else {
			ss.setSpan(new ForegroundColorSpan(0xFFFF8C00), 33, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(0xFFFF8C00), 66, 82, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		TextView tv = (TextView) findViewById(R.id.tv_login_register_success_message);
		tv.setText(ss);
		
		ibOK = (ImageButton) findViewById(R.id.ib_login_register_success_ok);
		ibOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginRegisterSuccessDialog.this.finish();
			}
		});
	}
	
	/**
	 * Finishes on the Back key going down rather than waiting for its release; every key,
	 * including Back, is still passed to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
