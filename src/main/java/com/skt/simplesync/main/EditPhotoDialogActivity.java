/*
 * Collects one line of text and returns it to the launching activity. OK returns the typed text
 * under the INPUT_STRING extra with RESULT_OK. The No button and Back return RESULT_CANCELED with
 * no text. Long presses of menu, call and end-call are consumed, while short presses reach the
 * default handling.
 */
package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.skt.simplesync.R;
import com.skt.simplesync.util.Logger;

/**
 * name edit 화면
 */
public class EditPhotoDialogActivity extends Activity {

	/** Activity identifier */
	public static final int ACTIVITY_ID = 20101126;

	/**
	 * Result extra key for the typed text; if the field was left empty, the value is an empty
	 * string rather than null.
	 */
	public static final String INPUT_STRING = "InputString";

	private static final String TAG = "EditPhotoDialogActivity";

	private EditText etInputString;

	private ImageButton ibOK;
	private ImageButton ibNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_photo_dialog);

		Logger.d(TAG, "onCreate() **************");

		etInputString = (EditText) findViewById(R.id.et_input_string);

		ibOK = (ImageButton) findViewById(R.id.ib_ok);
		ibNo = (ImageButton) findViewById(R.id.ib_no);

		ibOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, so the text returned is whatever the field holds when OK is
				// pressed.
				String strInputString = etInputString.getText().toString();

				Intent intent = new Intent();
				intent.putExtra(INPUT_STRING, strInputString);

				EditPhotoDialogActivity.this.setResult(RESULT_OK, intent);
				EditPhotoDialogActivity.this.finish();
			}
		});
		ibNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				EditPhotoDialogActivity.this.setResult(RESULT_CANCELED, intent);
				EditPhotoDialogActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the same way the No button does; it and every other key still pass to the
		// default handling below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only long presses are intercepted here; short presses of these keys go through onKeyDown
	 * above.
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Menu, 통화 키 입력 무시
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			return true;
		}

		else {

			return super.onKeyLongPress(keyCode, event);
		}
	}
}
