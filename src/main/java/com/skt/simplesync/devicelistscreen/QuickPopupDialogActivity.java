/*
 * Popup for entering a quick ID, prefilled with a random four-digit number. OK writes the field's
 * text into the static DeviceListScreenActivity.sQuickID, then returns RESULT_OK if the text is
 * longer than three characters. A shorter text sets RESULT_CANCELED, shows a toast and keeps the
 * popup open for another try. Back cancels, and long presses of the menu and call keys are
 * swallowed.
 */
package com.skt.simplesync.devicelistscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.util.Logger;

import java.security.SecureRandom;

/**
 * class for QuickPopupDialogActivity ( Quick popup activity for input authnumber in Primary )
 * 
 */

public class QuickPopupDialogActivity extends Activity {

	/** Android TAG : QuickPopupDialogActivity */
	private static final String TAG = "QuickPopupDialogActivity";

	/** Activity Id */
    public static final int ACTIVITY_ID = 1818181818;
    
	/** EditText for input authnumber in Primary */
    private EditText etQuickID;

	/** Button for apply authnumber in Primary */
    private ImageButton ibOK;

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	/**
	 * onCreate
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_quick_popup_dialog);
		Logger.d(TAG,"onCreate() **************");
		
        etQuickID = (EditText)findViewById(R.id.et_quick);
        ibOK = (ImageButton)findViewById(R.id.ib_ok);
        // Prefilled with four random digits from makeRandomNumber.
        etQuickID.setText(makeRandomNumber());
		etQuickID.requestFocus(4);
        
        etQuickID.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field clears the prefilled number so the user can type their own.
				etQuickID.setText("");
			}
		});
        
        etQuickID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Consuming the editor action only hides the keyboard; it does not submit the
                // value, which still needs OK.
                return true;
            }
        });
        
        
        ibOK.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Stored before the length check, so a too-short value is still written to the
		        // shared static field.
		        DeviceListScreenActivity.sQuickID = etQuickID.getText().toString();
		        
				Intent intent = new Intent();
		        // Needs at least four characters: "1234" is accepted and "123" rejected.
		        // Characters are counted, not digits.
		        if(DeviceListScreenActivity.sQuickID.length() > 3) {
		        	setResult(Activity.RESULT_OK, intent);
		        	finish();
		        }else
		        {
		        	// The result is set but the activity is not finished, so the user can correct
		        	// the value and press OK again.
		        	setResult(Activity.RESULT_CANCELED, intent);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.quicl_popup_input_num_check), Toast.LENGTH_SHORT).show();
		        }
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			// Back always reports a cancel, overriding any result set earlier by OK.
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		// Long presses of menu, call and end-call are consumed, so they have no effect here.
		if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_CALL) || (keyCode == KeyEvent.KEYCODE_ENDCALL))
			return true;

		return super.onKeyLongPress(keyCode, event);	
	}
	
	private String makeRandomNumber()
	{
		SecureRandom random = new SecureRandom();
		
		String strRandomConectNum = "";
		// Each pass appends one digit from 0 to 9; building a string keeps leading zeros, as in
		// "0457".
		for(int i=0; i < 4; i++)
			strRandomConectNum += random.nextInt(10);

return strRandomConectNum;
	}
}
