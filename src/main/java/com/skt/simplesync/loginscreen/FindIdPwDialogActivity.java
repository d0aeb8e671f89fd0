/*
 * Lets the user request a password for an entered e-mail by calling ServerLogin.findPassword
 * straight from the click handler and reacting to the returned code. The find button checks
 * connectivity first, then empty input, and only then contacts the server. On the code logged as
 * FIND_PW_SUCCESS, the input views are swapped for a "sent" message with its own OK button. The
 * other handled codes show a toast through onToastThread. Either the cancel button or the sent OK
 * button closes the dialog.
 */
package com.skt.simplesync.loginscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;

public class FindIdPwDialogActivity extends Activity {

	private static final String TAG = "FindIdPwDialogActivity";

	private EditText emailInputStr;

	private TextView findMessage;

	private ImageButton findOK;
	private ImageButton findNo;

	private LinearLayout sendMessage;

	private ImageButton sendOK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_id_pw_find_dialog);

		Logger.d(TAG, "onCreate() **************");

		emailInputStr = (EditText) findViewById(R.id.email_input_string);

		findMessage = (TextView) findViewById(R.id.find_message);

		findOK = (ImageButton) findViewById(R.id.find_ok);
		findNo = (ImageButton) findViewById(R.id.find_no);

		sendMessage = (LinearLayout) findViewById(R.id.send_message_linearLayout);

		sendOK = (ImageButton) findViewById(R.id.send_ok);

		findOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The error toast appears only when both Wi-Fi and 3G report disconnected, so
				// either connection is enough to continue.
				if(!CPNSUtil.getIsWifiConnected(getApplicationContext()) && !CPNSUtil.is3GConnected(getApplicationContext())) {
					onToastThread(R.string.cpns_server_error);

				} else {

					String strEmail = emailInputStr.getText().toString();

					// Empty input is caught here with a direct toast and an early return, so the
					// server is never contacted with an empty string.
					if(strEmail.length() == 0){
						Toast.makeText(FindIdPwDialogActivity.this, R.string.id_empty, Toast.LENGTH_SHORT).show();
						return ;

					}
					// The returned code is switched on immediately below, so the call must have
					// finished by the time it returns. Click listeners run on the UI thread.
					final int iResult = ServerLogin.findPassword(strEmail);

					// A code not listed below gives no feedback and leaves the dialog unchanged.
					switch (iResult) {

					case 2304:
						Logger.d(TAG, "++++ FIND_PW_SUCCESS");
						// INVISIBLE keeps the hidden views' space in the layout. After the swap,
						// sendOK is the only visible button, and it just finishes.
						findMessage.setVisibility(View.INVISIBLE);
						emailInputStr.setVisibility(View.INVISIBLE);
						findOK.setVisibility(View.INVISIBLE);
						findNo.setVisibility(View.INVISIBLE);

						sendMessage.setVisibility(View.VISIBLE);
						sendOK.setVisibility(View.VISIBLE);

						break;


					case 2305:
						Logger.d(TAG, "++++ FIND_PW_EMPTY");
						// This is the server's own empty report, which can differ from the local
						// length check above.
						onToastThread(R.string.id_empty);
						break;

					case 2306:
						Logger.d(TAG, "++++ FIND_PW_LOGIN_FAIL");
						onToastThread(R.string.id_fail);
						break;

					case 2307:
						Logger.d(TAG, "++++ FIND_PW_EMAIL_FAIL");
						onToastThread(R.string.id_send_fail);
						break;

					}

				}

			}
		});


		findNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				finish();
			}
		});

		sendOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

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

	/**
	 * Posts the toast through runOnUiThread, so the method can be called from any thread. It uses
	 * the application context, so the toast is not bound to this dialog.
	 */
	public void onToastThread(final int iToast) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), iToast, Toast.LENGTH_SHORT).show();

			}
		});
	}


}
