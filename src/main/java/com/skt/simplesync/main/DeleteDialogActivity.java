/*
 * Asks the user to confirm a delete and reports the answer to the launching activity: the OK
 * button returns RESULT_OK and the cancel button returns RESULT_CANCELED, each with an empty
 * Intent. Back keeps its default behaviour, while menu, call and end-call presses are consumed.
 */
package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.skt.simplesync.R;

public class DeleteDialogActivity extends Activity {

	private ImageButton ibOk;
	private ImageButton ibCancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_delete_popup_confirmation_screen);

		ibOk = (ImageButton) findViewById(R.id.ib_ok);
		ibOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();

				// The empty Intent carries no data; the result code alone is the answer.
				setResult(RESULT_OK, i);
				DeleteDialogActivity.this.finish();
			}
		});

		ibCancel = (ImageButton) findViewById(R.id.ib_cancel);
		ibCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();

				setResult(RESULT_CANCELED, i);
				DeleteDialogActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Default Back handling closes the dialog, so the caller gets RESULT_CANCELED without an
		// explicit setResult.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		// Menu, 통화 키 입력 무시
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			return true;
		}

		else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
