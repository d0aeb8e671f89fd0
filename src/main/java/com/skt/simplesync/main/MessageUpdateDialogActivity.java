/*
 * Shows the outcome of a sync request passed in the launching intent. PCSYNC_RESP picks the
 * success or failure message, and PCSYNC_CODE picks the title: 0 for messages, 1 for contacts, 2
 * for call history, with other values keeping the layout's title. Two animations play while a
 * background thread wakes once a second until the OK button sets bSyncComplete or onDestroy sets
 * bDestroyed, then finishes the activity. Every key is swallowed, so the OK button is the only way
 * to close it, and it returns RESULT_OK.
 */
package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.util.Logger;

public class MessageUpdateDialogActivity extends Activity {
	private final String TAG = "MessageUpdateDialogActivity";

	private TextView tvTitle;
	private TextView tvMessage;

	/**
	 * Set by the OK button; it ends the polling loop of the worker thread.
	 */
	private boolean bSyncComplete = false;
	/**
	 * Written on the UI thread in onDestroy and read by the worker thread, so it is volatile to
	 * keep the write visible.
	 */
	private volatile boolean bDestroyed = false;
	private boolean animationAction = false;
	
	private AnimationDrawable transferAnimation;
    private AnimationDrawable transfer_progressbar_animation;
    private ImageView ivTransferIcon;
    private ImageView transfer_progressbar;
    
 // 전송중지 버튼
    private ImageButton ibOK;
	
	@Override 
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_update_dialog);

		tvTitle = (TextView) findViewById(R.id.message_update_dialog_top_tranfer_message);
		tvMessage = (TextView) findViewById(R.id.message_update_dialog_transfer_message);

		transfer_progressbar = (ImageView)findViewById(R.id.message_update_dialog_transfer_progress);
		transfer_progressbar.setBackgroundResource(R.anim.main_screen_transfer_progressbar_animation);
		transfer_progressbar_animation = (AnimationDrawable)transfer_progressbar.getBackground();
		// One runnable starts both animations; it is posted from both views, so start() is called
		// on each animation twice.
		transfer_progressbar.post(animationRunnable); 
		
		ivTransferIcon = (ImageView) findViewById(R.id.message_update_dialog_top_transfer_icon);
		ivTransferIcon.setBackgroundResource(R.anim.splash_screen_waiting_animation);
		transferAnimation = (AnimationDrawable) ivTransferIcon.getBackground();
		ivTransferIcon.post(animationRunnable); 
		animationAction = true;
		
		
		Intent in = getIntent();
		// The defaults of -1 and false mean that missing extras show the failure message and leave
		// the title unchanged.
		int iSyncCode = in.getIntExtra("PCSYNC_CODE", -1);
		boolean bSyncStatus = in.getBooleanExtra("PCSYNC_RESP", false);
		// show the result of the sync request
		if(bSyncStatus == true){
		    tvMessage.setText(R.string.sync_request_success);
		}else{
		    tvMessage.setText(R.string.sync_request_fail);
		}
		
		// Provide 3 type of update popup.
		// Message / Contact / CallHistory
		// 0 : MessageUpdate / 1 : ContactUpdate / 2 : CallHistoryUpdate 
		switch(iSyncCode){
		case 0:
		    tvTitle.setText(R.string.message_update_title);
		    break;
		case 1:
		    tvTitle.setText(R.string.contact_update_title);
		    break;
		case 2:
		    tvTitle.setText(R.string.callhistory_update_title);
		    break;
		default:
		    break;
		}
		
		Logger.d(TAG, "Sync Request Code : "+iSyncCode);
		// thread
		new Thread(new Runnable() {
			public void run() {
				Logger.d(TAG, "MessageUpdateDialogActivity() Thread stated ... *****");

				// 전송이 완료되었는지를 확인한다;
				bSyncComplete = false;
				// Each pass sleeps one second, so the thread exits within about a second of either
				// flag being set.
				while (bSyncComplete == false && !bDestroyed) {
					// thread sleep
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				} // while() end

				Logger.d(TAG, "MessageUpdateDialogActivity() finishing ... *****");
				// Called from the worker thread. After the OK button this repeats that button's
				// own finish; after onDestroy it has no further effect on the closed activity.
				finish();
			}
		}).start();
		
// 취소 버튼 클릭
        ibOK = (ImageButton) findViewById(R.id.message_update_dialog_cancel_transfer_button);
        ibOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// Only the icon animation is stopped here; the progress-bar animation
                    	// keeps running until the activity goes away.
                    	if(animationAction){
                    		transferAnimation.stop();
                            animationAction = false;
                        }
                    	
                        // 확인을 누르면 popup을 종료한다.
                        bSyncComplete = true;
                        Intent intent = new Intent();
                        // The only result this dialog ever sets.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });		
	}
	
	private Runnable animationRunnable = new Runnable() {
        public void run() {
        	transfer_progressbar_animation.start();
        	transferAnimation.start();
        }
   };
   
	
	@Override
	protected void onDestroy() {
		// Lets the worker thread stop even when the activity is destroyed without the OK button,
		// for example by the system.
		bDestroyed = true;
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, is consumed, so the dialog cannot be dismissed from the
        // keypad.
        return true;
    }
	
}
