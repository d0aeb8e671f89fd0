/*
 * Asks the user to confirm member registration and reports the answer to the starting activity
 * through setResult. OK gives RESULT_OK, while Cancel or Back gives RESULT_CANCELED. Both buttons
 * share one listener that chooses the result from the clicked view's id, and every path ends in
 * finish(). The returned intents carry no extras, so the caller learns only the result code.
 */
package com.skt.simplesync.loginscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.skt.simplesync.R;

public class ConfirmRegisterMemberDialogActivity extends Activity {

	private static final String TAG = "ConfirmDuplicationDialogActivity";

	public static final int ACTIVITY_ID = 110113;

	private ImageButton ibOK;
	private ImageButton ibCancel;
	
	private View.OnClickListener btnClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_confirm_register_member_popup_dialog);

		// The listener is created before the buttons are looked up, because both buttons are given
		// this same instance. A view whose id matches neither branch still finishes, without
		// setting a result.
		btnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent resultIntent = new Intent();

				if (v.getId() == R.id.ib_register_member_ok) {
					setResult(RESULT_OK, resultIntent);
				} else if (v.getId() == R.id.ib_register_member_cancel) {
					setResult(RESULT_CANCELED, resultIntent);
				}

				finish();
			}
		};
		
		ibOK = (ImageButton) findViewById(R.id.ib_register_member_ok);
		ibCancel = (ImageButton) findViewById(R.id.ib_register_member_cancel);
		
		ibOK.setOnClickListener(btnClickListener);
		ibCancel.setOnClickListener(btnClickListener);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The cancel result is set before finish() so that leaving with Back reports the same
		// result as the Cancel button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent resultIntent = new Intent();
			setResult(RESULT_CANCELED, resultIntent);
			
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
