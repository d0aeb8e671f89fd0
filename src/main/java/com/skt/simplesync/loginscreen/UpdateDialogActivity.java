/*
 * Shows a two-button popup and returns the choice to its caller: the yes button finishes with
 * RESULT_OK, while the no button and the back key finish with RESULT_CANCELED.
 */
package com.skt.simplesync.loginscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.skt.simplesync.R;

public class UpdateDialogActivity extends Activity
{
	private static final String TAG = "UpdateDialogActivity";
	private ImageButton ibOK;
	private ImageButton ibCancel;
	private View.OnClickListener btnClickListener;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_update_dialog);
        
        // One listener serves both buttons and tells them apart by view id. Any other id finishes
        // without setting a result.
        btnClickListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent();

		        if(v.getId() == R.id.ib_update_yes)
		        {
		        	setResult(RESULT_OK, intent);
		        }
		        else if(v.getId() == R.id.ib_update_no)
		        {
		        	setResult(RESULT_CANCELED, intent);
		        }
		        UpdateDialogActivity.this.finish();
			}
        };
        
        ibOK = (ImageButton) findViewById(R.id.ib_update_yes);
        ibCancel = (ImageButton) findViewById(R.id.ib_update_no);
        ibOK.setOnClickListener(btnClickListener);
        ibCancel.setOnClickListener(btnClickListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sets RESULT_CANCELED and finishes before passing the key on.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			this.setResult(RESULT_CANCELED, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
