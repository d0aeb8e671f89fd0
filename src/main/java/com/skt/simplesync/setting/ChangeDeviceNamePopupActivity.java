/*
 * Lets the user edit the device name passed in the "DeviceName" extra. On OK it trims and checks
 * the text, writes it to the device_name column of the current user's row in the login table, and
 * returns it to the caller with RESULT_OK. Cancel returns RESULT_CANCELED with no extra. Database
 * access goes through the shared DatabaseManager.db handle, which this screen opens if needed and
 * closes after a successful write.
 */
package com.skt.simplesync.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.LoginUserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeDeviceNamePopupActivity extends Activity {

	private String TAG = "ChangeDeviceNamePopupActivity";
	private ImageButton ibOk;
	private ImageButton ibCancel;
	private EditText change_device_name_edittext;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_change_device_name_popup_screen);

		Intent intent = getIntent();

		change_device_name_edittext = (EditText) findViewById(R.id.change_device_name_edittext);
		change_device_name_edittext.setText(intent.getStringExtra("DeviceName"));

		// edittext 뒤로 커서 가게하기
		change_device_name_edittext.setSelection(change_device_name_edittext.length());
		
		/**
		 * Ok Button Settings
		 **/
		ibOk = (ImageButton) findViewById(R.id.change_device_name_ok_btn);
		ibOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/**
				 * Button Click Listener
				 **/
				String strDeivceName = change_device_name_edittext.getText().toString();

				// Trimming first means a name made only of spaces becomes empty, so the length
				// check below rejects it.
				strDeivceName = strDeivceName.trim();
				
				if (strDeivceName.length() < 1) {
					onToast(R.string.change_device_name_error_message2);
				} else if (textCheck(strDeivceName, "[^\\s*a-zA-Z0-9ㄱ-ㅎㅏ-ㅣ가-힣_-]")) {// 1. 입력이 가능한 문자를 정규식을 사용해서 정하고 2. '입력 불가능
					// 문자열'을 추출합니다.
					onToast(R.string.change_device_name_error_message);
				} else {
					// The shared handle may already be closed, for example after an earlier
					// successful rename. If reopening fails, the popup finishes without setting
					// any result.
					if (!(DatabaseManager.db != null && DatabaseManager.db.isOpen())) {
						if (!DatabaseManager.openUserDatabase(ChangeDeviceNamePopupActivity.this)) {
							finish();
							return;
						}
					}
					
					ContentValues cv = new ContentValues();
					cv.put("device_name", strDeivceName);
					// The return value is the number of changed rows. Zero means no login row
					// matched the current user id, so the name is not returned.
					int rowcount = DatabaseManager.db.update("login", cv, "_id = " + LoginUserInfo.getId(), null);

					if (rowcount > 0) {
						Intent intent = new Intent();
						intent.putExtra("DeviceName", strDeivceName);
						setResult(RESULT_OK, intent);

						// Closes the shared handle; SettingActivity reopens it in
						// onActivityResult.
						DatabaseManager.db.close();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_device_name_update_fail), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		/**
		 * Cancle Button Settings
		 **/
		ibCancel = (ImageButton) findViewById(R.id.change_device_name_cancle_btn);
		ibCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/**
				 * Button Click Listener
				 **/

				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}

	public void onToast(int iToast) {
		Toast pToast = Toast.makeText(getApplicationContext(), iToast, Toast.LENGTH_SHORT);
		pToast.show();
	}

	/**
	 * Returns true when the pattern is found anywhere in the text. The OK handler passes a negated
	 * class, so a match means at least one character outside letters, digits, Hangul, whitespace,
	 * asterisk, underscore and hyphen. For example, "Phone_1" passes, while "Phone!" matches '!'
	 * and shows the error toast.
	 */
	private boolean textCheck(String stText, String stPattern) {

		Pattern pattern = Pattern.compile(stPattern);

		Matcher matcher = pattern.matcher(stText);

		boolean bReturn = matcher.find();

		return bReturn;

	}
}
