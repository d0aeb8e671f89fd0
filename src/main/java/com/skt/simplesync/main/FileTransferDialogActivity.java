/*
 * Shows a progress dialog for a file transfer that other code carries out, reading the transfer
 * counters that MainActivity publishes as static fields. onCreate registers this activity as
 * ClientTCPManager's transfer observer, starts the icon animation and arms a 10-second startup
 * timeout. It also starts a worker thread that, once a second, pushes the counters into two
 * progress bars and a total label. That loop ends when the file index reaches the total, when the
 * transfer is cancelled or when MainActivity reports failure; the thread then sets RESULT_OK or
 * RESULT_CANCELED and finishes. The cancel button, the back key, the timeout and the fail callback
 * all go through stopTransfer.
 */
package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;

public class FileTransferDialogActivity extends Activity implements ClientTCPManager.IFileTransferObserver {
	private final String TAG = "FileTransferDialogActivity";

	private TextView tvTitle;
	private TextView tvStatus;
	private TextView tvTotal;
	private ProgressBar pbTransferInfo;
	private ProgressBar pbTransferCurrentFile;
	/**
	 * Current-file percentage, clamped to 0..100 and reset to 0 in onCreate and stopTransfer.
	 */
	public static int iPercent = 0;
    public static int iTotalPercent = 0;
	private boolean bTransferCanceled = false;
	/**
	 * Set only by onFileTransferStart; if it is still false when the 10-second timer fires, the
	 * dialog cancels itself.
	 */
	private boolean bFileTransferStarted;
	private Handler startUpTimer;
	public final static int FileDownloadId = 333333 ;
	/**
	 * Process-wide guard against a second dialog. bOwnsRunning records whether this instance set
	 * it, so a duplicate that finishes at once does not clear the flag for the live dialog in its
	 * onDestroy.
	 */
	public static boolean bRunning = false;
	private boolean bOwnsRunning = false;
	private AnimationDrawable transferAnimation;
	private ImageView ivTransferIcon;
	private boolean animationAction = false;
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A duplicate launch reports RESULT_CANCELED and returns before any view, observer or
		// thread is set up.
		if(bRunning){
            Logger.d(TAG, "onCreate() already running ... do not run again");
            Intent in = new Intent();
            setResult(Activity.RESULT_CANCELED, in);
            finish();
            return;
        }else{
            bRunning = true;
            bOwnsRunning = true;
        }
		setContentView(R.layout.layout_file_transfer_dialog);
		ClientTCPManager.setFileTransferObserver(this);

		tvTitle = (TextView) findViewById(R.id.file_transfer_dialog_top_transfer_title);
		tvStatus = (TextView) findViewById(R.id.file_transfer_dialog_tranfer_info_message);
		tvTotal = (TextView) findViewById(R.id.file_transfer_dialog_transfer_total);
		pbTransferInfo = (ProgressBar) findViewById(R.id.file_transfer_dilaog_transfer_info_prograssbar);
		pbTransferCurrentFile = (ProgressBar) findViewById(R.id.file_transfer_dilaog_current_file_prograssbar);
		iPercent = 0;
        iTotalPercent = 0;
		ivTransferIcon = (ImageView) findViewById(R.id.file_transfer_dialog_top_transfer_icon);
		ivTransferIcon.setBackgroundResource(R.anim.splash_screen_waiting_animation);
		transferAnimation = (AnimationDrawable) ivTransferIcon.getBackground();
		// Starting the animation through post() runs it after the view is attached, rather than
		// during onCreate.
		ivTransferIcon.post(animationRunnable);  
		animationAction = true;
		
		startUpTimer = new Handler();
		bFileTransferStarted = false;
		// Timeout runnable: if no onFileTransferStart arrives within 10000 ms, it stops the
		// transfer as if the user had cancelled.
		startUpTimer.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bFileTransferStarted == false) {
					Logger.d(TAG, "++++ 10sec elapse... now close the dialog...!!");
					stopTransfer();
				}
			}
		}, 10000);

		// file transfer thread
		Thread t = new Thread(new Runnable() {
			public void run() {
				Logger.d(TAG, "FileTransferDialogActivity() Thread stated ... *****");
				bTransferCanceled = false;
				// The loop exits on whichever comes first: the index reaches the total, a local
				// cancel or a failure flagged by MainActivity. With a total of 0, the body never
				// runs and the result is RESULT_OK unless the transfer was cancelled or failed.
				while (MainActivity.iCurrentIndexOfFileTransfered < MainActivity.iTotalFileToBeTransfered
						&& !bTransferCanceled && MainActivity.bTransferFailed!=true) {

					// file name set
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.d(TAG, ">>> update progress bar...");
							
							if(MainActivity.sCurrentTransferingFilename != null){
								tvStatus.setText(MainActivity.sCurrentTransferingFilename);
							}
							
							if(MainActivity.lTransferFileTotalSize > 0){
								// The bytes are multiplied by 100 in long arithmetic before
								// dividing, so small fractions are kept. For example, 250 of 1000
								// bytes gives 25000 / 1000 = 25.
								iPercent = (int)((MainActivity.lTransferFileCurrentSize * 100 ) / MainActivity.lTransferFileTotalSize);
							}else{
								iPercent = 0;
							}
							
							// With no file name there is no file in progress, so the bar shows 0
							// whatever the size counters hold.
							if(MainActivity.sCurrentTransferingFilename == null || MainActivity.sCurrentTransferingFilename.length() < 1){
								iPercent = 0;
							}
								
							if(iPercent > 100) {
							    iPercent = 100;
							}
							// pbTransferInfo shows the current-file percentage, while
							// pbTransferCurrentFile below shows the percentage across all files.
							pbTransferInfo.setProgress(iPercent);
							Logger.d(TAG, "MainActivity.lTotalTransferAllFileSize : "+MainActivity.lTotalTransferAllFileSize);
							if (MainActivity.lTotalTransferAllFileSize > 0) {
							    iTotalPercent = (int)((MainActivity.lTotalTransferCurrentSize * 100 ) / MainActivity.lTotalTransferAllFileSize);
							} else {
							    iTotalPercent = 0;
							}
							if (iTotalPercent > 100) {
							    iTotalPercent = 100;
							}
							pbTransferCurrentFile.setProgress(iTotalPercent);
							// The label changes only while a file remains. For 3 files, it still
							// updates at index 2 but not at index 3.
							if(MainActivity.iCurrentIndexOfFileTransfered + 1 <= MainActivity.iTotalFileToBeTransfered){
								tvTotal.setText(getResources().getString(R.string.text_total)+" "+iTotalPercent+"%");
							}
						}
					});

					// thread sleep
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} // while() end

				Logger.d(TAG, "FileTransferDialogActivity() finishing ... *****");
				Logger.e("MainActivity", "FileTransferDialogActivity() finishing ... current index : " + MainActivity.iCurrentIndexOfFileTransfered +", total file : "+ MainActivity.iTotalFileToBeTransfered);
				Logger.e("MainActivity", "FileTransferDialogActivity() finishing ... iTotalPercent : " + iTotalPercent);
				Logger.e("MainActivity", "FileTransferDialogActivity() finishing ... transfer canceled : "+bTransferCanceled);
				Logger.e("MainActivity", "FileTransferDialogActivity() finishing ... transfer failed : "+MainActivity.bTransferFailed);
				
				if(animationAction){
					transferAnimation.stop();
	                animationAction = false;
	            }
				
				Intent in = new Intent();
				// Only a run that was neither cancelled nor failed returns RESULT_OK to the
				// caller.
				if(bTransferCanceled == false 
						&& MainActivity.bTransferFailed == false
				){
					setResult(RESULT_OK, in);
				}else{
					setResult(RESULT_CANCELED, in);
				}
				
				finish();
			}
		});
		t.start();

		
		// 전송중지 버튼 클릭
		ImageButton btnStop = (ImageButton) findViewById(R.id.file_transfer_dialog_cancel_button);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopTransfer();
			}
		});
		
		
	}

	/**
	 * Started from onCreate through post(), so the animation begins after layout.
	 */
	private Runnable animationRunnable = new Runnable() {
        public void run() {
            transferAnimation.start();
        }
   };
	
	/*
	 * (전송을 중지합니다.)
	 */
	private void stopTransfer() {
		// 전송중지;
	    transferAnimation.stop();

        // The worker loop sees this flag at its next check, about a second later at most. It then
        // sets RESULT_CANCELED and calls finish as well.
        bTransferCanceled = true;

        iPercent = 0;
        iTotalPercent = 0;

        Intent in = new Intent();
        setResult(RESULT_CANCELED, in);
        // Finishes here only when CPNSUtil reports this dialog as the top activity; otherwise the
        // worker thread's own finish closes it.
        String topAcvivityName = CPNSUtil.getTopActivity(getApplicationContext());
        if(topAcvivityName.contains("FileTransferDialogActivity")){
            finish();
        }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Long presses are consumed and do nothing. Back cancels and then runs the default back
        // handling. Any other key returns false, so it is not handled here.
        if (event.isLongPress()) {
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Logger.d(TAG, "onKeyDown == KEYCODE_BACK");
            	stopTransfer();
                return super.onKeyDown(keyCode, event);
            } else {
                return false;
            }
        }
    }
	
	protected void onDestroy() {
        if (bOwnsRunning) {
            bRunning = false;
        }
        Logger.d(TAG, "onDestroy() called ****");
        super.onDestroy();
    }

	/*
	 * IFileTransferObserver callback events
	 */
	@Override
	public void onFileTransferStart() {
		Logger.d("observer", "FileTransferDialogActivity::onFileTransferStart()");
		// Setting this disarms the 10-second startup timeout.
		bFileTransferStarted = true;
		runOnUiThread(new Runnable() {
			public void run() {
				tvTitle.setText(getResources().getText(R.string.loding_progress_transport_text));
			}
		});
	}

	@Override
	public void onFileTransferComplete() {
		Logger.d("observer", "FileTransferDialogActivity::onFileTransferComplete()");
		runOnUiThread(new Runnable() {
			public void run() {
				tvTitle.setText(getResources().getText(R.string.loding_progress_file_handling_text));
			}
		});
	}

	@Override
	public void onFileTransferFail() {
        // A failure reported by the TCP manager closes the dialog through the same cancel path
        // with RESULT_CANCELED.
        stopTransfer();
    }
}
