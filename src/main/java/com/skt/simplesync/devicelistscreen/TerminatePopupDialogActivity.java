/*
 * Confirmation popup whose OK and cancel buttons share one click listener. OK returns RESULT_OK
 * and cancel returns RESULT_CANCELED, and both close the activity. Releasing the back key also
 * returns RESULT_CANCELED and closes.
 */
package com.skt.simplesync.devicelistscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.skt.simplesync.R;
import com.skt.simplesync.util.Logger;

/**
 * class for TerminatePopupDialogActivity ( terminate confirmation popup activity )
 * 
 */

public class TerminatePopupDialogActivity extends Activity {

	/** Android TAG : TerminatePopupDialogActivity */
	private static final String TAG = "TerminatePopupDialogActivity";

    
	/** Activity Id */
    public static final int ACTIVITY_ID = 99999;

	/** Button for confirming termination */
    private ImageButton ibOK;

	/** Button for cancelling termination */
    private ImageButton ibCancel;

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener btnClickListener;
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

		setContentView(R.layout.layout_terminate_popup_confirmation_screen);
		Logger.d(TAG,"onCreate() **************");
		
		
        // Created before the buttons are looked up so it can be attached to both right away.
        btnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// A click from any other view sets no result but still finishes, leaving the
				// default RESULT_CANCELED.
				if(v.getId() == R.id.ib_terminate_ok)
				{
		        	setResult(Activity.RESULT_OK, intent);
				}
				else if(v.getId() == R.id.ib_terminate_cancel)
				{
		        	setResult(Activity.RESULT_CANCELED, intent);
				}
		    	finish();
			}
		};
		
        ibOK = (ImageButton)findViewById(R.id.ib_terminate_ok);
        ibCancel = (ImageButton)findViewById(R.id.ib_terminate_cancel);
        
        
        ibOK.setOnClickListener(btnClickListener);
        ibCancel.setOnClickListener(btnClickListener);
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Acts when back is released rather than pressed, and the key still passes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
        	setResult(Activity.RESULT_CANCELED, intent);
        	finish();
		}
		
		return super.onKeyUp(keyCode, event);
	}
}
