/*
 * Shows a dialog saying the entered e-mail is already registered, with text built from
 * ServerLogin.sServiceList. That field is read once in onCreate, so it must be set and non-null
 * before this activity starts. One button opens LoginScreenActivity and closes the dialog. The
 * other only closes it, returning the user to the screen where the e-mail was typed.
 */
package com.skt.simplesync.loginscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.util.Logger;

public class ConfirmDuplicationDialogActivity extends Activity {

	private static final String TAG = "ConfirmDuplicationDialogActivity";

	private TextView confirmDuplicationMessage;

	private ImageButton moveLoginScreen;
	private ImageButton enterEmail;

	public static final String JOIN_INTENT_TYPE = "JoinType";

	public static final String IDP_MEMBER_TYPE = "IDP";
	public static final String SIMPLESYNC_MEMBER_TYPE = "SimpleSync";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_member_screen_redundancy_check_dialog);

		Logger.d(TAG, "onCreate() **************");

		confirmDuplicationMessage = (TextView) findViewById(R.id.confirm_duplication_message);
		moveLoginScreen = (ImageButton) findViewById(R.id.move_loginscreen);
		enterEmail = (ImageButton) findViewById(R.id.re_enter_email);

		// Name the other services the e-mail is registered with, unless SimpleSync is one of them
		String confirmMsg = "";
		// Matching ignores letter case. For example, "Mail, SimpleSync" becomes "MAIL,
		// SIMPLESYNC", so the fixed message is shown, while "Cloud, Mail" gives message1 + "
		// Cloud, Mail " + message2.
		if ( ServerLogin.sServiceList.toUpperCase().indexOf("SIMPLESYNC") == -1) {
			confirmMsg = getResources().getString(R.string.confirm_duplication_message1);
			confirmMsg = confirmMsg + " " + ServerLogin.sServiceList + " ";
			confirmMsg = confirmMsg + getResources().getString(R.string.confirm_duplication_message2);
			
		} else {
			confirmMsg = getResources().getString(R.string.confirm_duplication_message_ss);
		}

		confirmDuplicationMessage.setText(confirmMsg);

		moveLoginScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same intent is handed back to any caller as RESULT_OK and also started
				// directly, so the login screen opens even if the caller ignores the result.
				Intent resultIntent = new Intent(ConfirmDuplicationDialogActivity.this, LoginScreenActivity.class);
				setResult(RESULT_OK, resultIntent);
				startActivity(resultIntent);
				
				finish();
			}
		});

		enterEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set here, so a caller that started this for a result receives
				// Android's default RESULT_CANCELED.
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the dialog, and the key event is still passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Consume long presses of MENU, CALL and ENDCALL
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == 5 || keyCode == 6) { 
			return true; 
		}
		return super.onKeyLongPress(keyCode, event);
	}

}
