package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.custom.ThumbnailItem;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.Logger;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen that shows local, remote and storage file lists, receives drag, select-all and
 * gesture callbacks from HDragged, and closes the app when the SD card is unmounted.
 */
public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState {
	
	/**
	 * Static transfer counters are shared by every instance of this activity; transferFailed()
	 * reads both of them.
	 */
	public static int iTotalFileToBeTransfered = 0;
	public static int iCurrentIndexOfFileTransfered = 0;
	
	public static boolean bTransferFailed =  false;
	
	//DeviceType enumeration
	public enum DeviceType{
		NONE,
		ANDROID,
		DPF,
		PC,
		SPEAKER,
		NAVI,
		IPHONE,
		PMP,
		STAND_ALONE
	}
	
	private RelativeLayout rlSearchToolBar;
	
	private HFileListView flvLocalFile;
	private HFileListView flvLocalAudio;
	private HFileListView flvLocalVideo;
	private HFileGridView fgvLocalImage;
	
	private HFileListView flvRemoteFile;
	private HFileListView flvRemoteAudio;
	private HFileListView flvRemoteVideo;
	private HFileGridView fgvRemoteImage;
	
	private HFileListView flvRemoteImage;
	
	private HFileListView flvMyStorageFile;
	private HFileListView flvMyStorageAudio;
	private HFileListView flvMyStorageVideo;
	private HFileGridView fgvMyStorageImage;
	

	private HFileListView flvSearchAudio;
	private HFileListView flvSearchVideo;
	private HFileGridView fgvSearchImage;
	private HFileListView flvSearchFile;
	
	private HFileListView flvMyStorageSearchAudio;
	private HFileListView flvMyStorageSearchVideo;
	private HFileGridView fgvMyStorageSearchImage;
	private HFileListView flvMyStorageSearchFile;
	
	private RelativeLayout rlWaitingAnimation;

	private int iCurrentContentType;
	
	private DeviceType mCurrentType;
	
	private TextView tvLocalNoListText;
	private TextView tvRemoteNoListText;
	private TextView tvMyStorageNoListText;
	
	private boolean blWaitingAnimation;

	private Handler connectRelayServerHandler;
	
	private Timer timerForDelayMessage;
	private TimerTask taskForDelayMessage;
	
	private boolean bShowTransferResult;
	
	
	/**
	 * Hides both empty-list labels, then shows at most one: the first branch whose content type
	 * matches and whose list is empty. STAND_ALONE uses the MyStorage views and label; any other
	 * device type uses the local views and label.
	 */
	public void showLocalNoListText(){
		tvLocalNoListText.setVisibility(View.INVISIBLE);
		tvMyStorageNoListText.setVisibility(View.INVISIBLE);
		if(mCurrentType==DeviceType.STAND_ALONE){
			// Content types 6/5/7/8 are the audio, video, image and file browsers, and 16/15/17/18
			// are their search results, as marked in waitionAction().
			if ((iCurrentContentType == 6) && (flvMyStorageAudio.mAdapter.mItems.size() < 1))	{
				tvMyStorageNoListText.setText(getResources().getString(R.string.local_audio_no_list_text));
				tvMyStorageNoListText.setGravity(Gravity.CENTER_VERTICAL);
				tvMyStorageNoListText.setVisibility(View.VISIBLE);
			} else if ((iCurrentContentType == 5) && (flvMyStorageVideo.mAdapter.mItems.size() < 1)) {
				tvMyStorageNoListText.setText(getResources().getString(R.string.local_video_no_list_text));
				tvMyStorageNoListText.setGravity(Gravity.CENTER_VERTICAL);
				tvMyStorageNoListText.setVisibility(View.VISIBLE);
			} else if ((iCurrentContentType == 7) && (fgvMyStorageImage.mAdapter.mItems.size() < 1)) {
				tvMyStorageNoListText.setText(getResources().getString(R.string.local_image_no_list_text));
				tvMyStorageNoListText.setGravity(Gravity.CENTER_VERTICAL);
				tvMyStorageNoListText.setVisibility(View.VISIBLE);
			} else if ((iCurrentContentType == 8) && (flvMyStorageFile.mAdapter.mItems.size() < 1)) {
				// Turns the directory into a breadcrumb, for example "/mnt/sdcard/Music/" becomes
				// "mnt/sdcard/Music/", then "sdcard/Music/", then "sdcard > Music > ", and finally
				// "sdcard > Music " once the last two characters are cut. The directory must be
				// non-empty and end in "/", or substring throws or eats part of the last folder
				// name.
				String strCurrentPath = flvMyStorageFile.sCurrentDirectory.substring(1);
				// substring(4) drops "mnt/", so this only strips a leading "mnt" that is followed
				// by a separator.
				if(strCurrentPath.startsWith("mnt"))
					strCurrentPath = strCurrentPath.substring(4);
				
				strCurrentPath = strCurrentPath.replaceAll("/", " > ");
				strCurrentPath = strCurrentPath.substring(0, strCurrentPath.length()-2);
				tvMyStorageNoListText
				.setText(strCurrentPath
						+ getResources().getString( R.string.remote_file_no_list_text_tail_2));
				tvMyStorageNoListText.setGravity(Gravity.CENTER_VERTICAL);
				tvMyStorageNoListText.setVisibility(View.VISIBLE);
			}else if(iCurrentContentType== 16 && (flvMyStorageSearchAudio.mAdapter.mItems.size() < 1)){
				tvMyStorageNoListText.setText(getResources().getString(R.string.not_exit_search_result));
				tvMyStorageNoListText.setGravity(Gravity.CENTER);
				tvMyStorageNoListText.setVisibility(View.VISIBLE);
			}else if(iCurrentContentType== 15 && (flvMyStorageSearchVideo.mAdapter.mItems.size() < 1)){
				tvMyStorageNoListText.setText(getResources().getString(R.string.not_exit_search_result));
				tvMyStorageNoListText.setGravity(Gravity.CENTER);
				tvMyStorageNoListText.setVisibility(View.VISIBLE);
			}else if(iCurrentContentType== 17 && (fgvMyStorageSearchImage.mAdapter.mItems.size() < 1)){
				tvMyStorageNoListText.setText(getResources().getString(R.string.not_exit_search_result));
				tvMyStorageNoListText.setGravity(Gravity.CENTER);
				tvMyStorageNoListText.setVisibility(View.VISIBLE);
			}else if(iCurrentContentType== 18 && (flvMyStorageSearchFile.mAdapter.mItems.size() < 1)){
				tvMyStorageNoListText.setText(getResources().getString(R.string.not_exit_search_result));
				tvMyStorageNoListText.setGravity(Gravity.CENTER);
				tvMyStorageNoListText.setVisibility(View.VISIBLE);
			}
			
		}
		else{
			if ((iCurrentContentType == 6) && (flvLocalAudio.mAdapter.mItems.size() < 1))	{
				tvLocalNoListText.setText(getResources().getString(R.string.local_audio_no_list_text));
				tvLocalNoListText.setGravity(Gravity.CENTER_VERTICAL);
				tvLocalNoListText.setVisibility(View.VISIBLE);
			} else if ((iCurrentContentType == 5) && (flvLocalVideo.mAdapter.mItems.size() < 1)) {
				tvLocalNoListText.setText(getResources().getString(R.string.local_video_no_list_text));
				tvLocalNoListText.setGravity(Gravity.CENTER_VERTICAL);
				tvLocalNoListText.setVisibility(View.VISIBLE);
			} else if ((iCurrentContentType == 7) && (fgvLocalImage.mAdapter.mItems.size() < 1)) {
				tvLocalNoListText.setText(getResources().getString(R.string.local_image_no_list_text));
				tvLocalNoListText.setGravity(Gravity.CENTER_VERTICAL);
				tvLocalNoListText.setVisibility(View.VISIBLE);
			} else if ((iCurrentContentType == 8) && (flvLocalFile.mAdapter.mItems.size() < 1)) {
				String strCurrentPath = flvLocalFile.sCurrentDirectory.substring(1);
				Logger.d("MainActivity", "strCurrentPath :" + strCurrentPath);
				if(strCurrentPath.startsWith("mnt"))
					strCurrentPath = strCurrentPath.substring(4);
				strCurrentPath = strCurrentPath.replaceAll("/", " > ");
				strCurrentPath = strCurrentPath.substring(0, strCurrentPath.length()-2);
				tvLocalNoListText
						.setText(strCurrentPath
								+ getResources().getString( R.string.remote_file_no_list_text_tail_2));
				tvLocalNoListText.setGravity(Gravity.CENTER_VERTICAL);
				tvLocalNoListText.setVisibility(View.VISIBLE);
			}else if(iCurrentContentType== 16 && (flvSearchAudio.mAdapter.mItems.size() < 1)){
				tvLocalNoListText.setText(getResources().getString(R.string.not_exit_search_result));
				tvLocalNoListText.setGravity(Gravity.CENTER);
				tvLocalNoListText.setVisibility(View.VISIBLE);
			}else if(iCurrentContentType== 15 && (flvSearchVideo.mAdapter.mItems.size() < 1)){
				tvLocalNoListText.setText(getResources().getString(R.string.not_exit_search_result));
				tvLocalNoListText.setGravity(Gravity.CENTER);
				tvLocalNoListText.setVisibility(View.VISIBLE);
			}else if(iCurrentContentType== 17 && (fgvSearchImage.mAdapter.mItems.size() < 1)){
				tvLocalNoListText.setText(getResources().getString(R.string.not_exit_search_result));
				tvLocalNoListText.setGravity(Gravity.CENTER);
				tvLocalNoListText.setVisibility(View.VISIBLE);
			}else if(iCurrentContentType== 18 && (flvSearchFile.mAdapter.mItems.size() < 1)){
				// Builds the label from flvLocalFile's directory and skips the " > " replacement,
				// so the text keeps its "/" separators.
				String strCurrentPath = flvLocalFile.sCurrentDirectory.substring(1);
				Logger.d("MainActivity", "strCurrentPath :" + strCurrentPath);
				if(strCurrentPath.startsWith("mnt"))
					strCurrentPath = strCurrentPath.substring(4);
				strCurrentPath = strCurrentPath.substring(0, strCurrentPath.length()-2);
				Logger.d("MainActivity", "strCurrentPath :" +strCurrentPath);
				tvLocalNoListText
						.setText(strCurrentPath
								+ getResources().getString( R.string.remote_file_no_list_text_tail_2));
				tvLocalNoListText.setGravity(Gravity.CENTER_VERTICAL);
				tvLocalNoListText.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Hides the remote empty-list label, then shows it for the current content type. Each branch
	 * covers both browse and search types, because the remote side has one view per media kind.
	 */
	public void showRemoteNoListText() {
		tvRemoteNoListText.setVisibility(View.INVISIBLE);
		if ((iCurrentContentType == 6||iCurrentContentType == 16) && (flvRemoteAudio.mAdapter.mItems.size() < 1)) {
			// An empty directory falls back to the generic message, and this check also keeps
			// substring(1) from throwing on "".
			if (flvRemoteAudio.sCurrentDirectory.length() > 0) {
				tvRemoteNoListText
						.setText(getResources().getString(
								R.string.remote_no_list_text_head)
								+ getResources().getString(
										R.string.remote_audio_no_list_text)
								+ flvRemoteAudio.sCurrentDirectory
										.substring(1).replaceAll("/", " > ")
								+ getResources()
										.getString(
												R.string.remote_audio_no_list_text_tail));
			} else {
				tvRemoteNoListText
						.setText(getResources().getString(
								R.string.local_audio_no_list_text));
			}
			tvRemoteNoListText.setVisibility(View.VISIBLE);
		} else if ((iCurrentContentType == 5||iCurrentContentType == 15) && (flvRemoteVideo.mAdapter.mItems.size() < 1)) {
			if (flvRemoteVideo.sCurrentDirectory.length() > 0) {
				tvRemoteNoListText
						.setText(getResources().getString(
								R.string.remote_no_list_text_head)
								+ getResources().getString(
										R.string.remote_video_no_list_text)
								+ flvRemoteVideo.sCurrentDirectory.substring(
										1).replaceAll("/", " > ")
								+ getResources().getString(
										R.string.remote_video_no_list_text_tail));
			} else {
				tvRemoteNoListText
						.setText(getResources().getString(
								R.string.local_video_no_list_text));
			}
			tvRemoteNoListText.setVisibility(View.VISIBLE);
		} else if ((iCurrentContentType == 7||iCurrentContentType == 17)) {
			Logger.d("MainActivity", "+++ remote_No_List_Text() is called.");
			// DPF devices list remote images in flvRemoteImage, and every other device type uses
			// the grid fgvRemoteImage. waitionAction() makes the same choice.
			if (mCurrentType == DeviceType.DPF) {
				if (flvRemoteImage.mAdapter.mItems.size() < 1) {
					if (flvRemoteImage.sCurrentDirectory.length() > 0) {
						tvRemoteNoListText
								.setText(getResources()
										.getString(
												R.string.remote_no_list_text_head)
										+ getResources().getString(
												R.string.remote_image_no_list_text)
										+ flvRemoteImage.sCurrentDirectory
												.substring(1).replaceAll("/",
														" > ")
										+ getResources()
												.getString(
														R.string.remote_image_no_list_text_tail));
					} else {
						tvRemoteNoListText
								.setText(getResources().getString(
										R.string.local_image_no_list_text));
					}
					tvRemoteNoListText.setVisibility(View.VISIBLE);
				}
			} else {
				if (fgvRemoteImage.mAdapter.mItems.size() < 1) {
					if (fgvRemoteImage.sCurrentDirectory.length() > 0) {
						tvRemoteNoListText
								.setText(getResources()
										.getString(
												R.string.remote_no_list_text_head)
										+ getResources().getString(
												R.string.remote_image_no_list_text)
										+ fgvRemoteImage.sCurrentDirectory
												.substring(1).replaceAll("/",
														" > ")
										+ getResources()
												.getString(
														R.string.remote_image_no_list_text_tail));
					} else {
						tvRemoteNoListText
								.setText(getResources().getString(
										R.string.local_image_no_list_text));
					}
					tvRemoteNoListText.setVisibility(View.VISIBLE);
				}
			}
		} else if ((iCurrentContentType == 8||iCurrentContentType == 18) && (flvRemoteFile.mAdapter.mItems.size() < 1)) {
			if (flvRemoteFile.sCurrentDirectory.length() > 0) {
				String strCurrentPath = flvRemoteFile.sCurrentDirectory.substring(1);
				if(strCurrentPath.startsWith("mnt"))
					strCurrentPath = strCurrentPath.substring(4);
				// The head text is prepended before replaceAll, so any "/" inside that resource
				// string also becomes " > ".
				strCurrentPath = getResources().getString(
						R.string.remote_no_list_text_head)+ strCurrentPath;
				
				tvRemoteNoListText
						.setText(
								strCurrentPath.replaceAll("/", " > ")
										+ getResources()
												.getString(R.string.remote_file_no_list_text_tail_2));
			} else {
				tvRemoteNoListText
						.setText(getResources().getString(
								R.string.local_file_no_list_text));
			}
			tvRemoteNoListText.setVisibility(View.VISIBLE);
		}
	}

	public void onToast(String stToast) {
		onToast(stToast, false);
	}
	
	/**
	 * Posts to connectRelayServerHandler so callers on any thread can request a toast. The toast
	 * is then shown on that handler's thread.
	 */
	public void onToast(final String stToast, final boolean bLongMessage) {
		
		connectRelayServerHandler.post(new Runnable() {		
			
			@Override
			public void run() {
		
				if(bLongMessage) {
					// 1 and 0 are the values of Toast.LENGTH_LONG and Toast.LENGTH_SHORT.
					Toast.makeText(getApplicationContext(), stToast, 1).show();
				} else {
					Toast.makeText(getApplicationContext(), stToast, 0).show();
				}
			}
		});
	}
	
	/**
	 * true shows the waiting overlay and disables the local and remote views for the current
	 * content type. false reverses this. Calling false first throws, because timerForDelayMessage
	 * is only created on the true path.
	 */
	public void waitionAction(boolean blAction) {
		if(blAction) {
			// Clears any delayed message before the timer below sets it again after 3000 ms.
			setDelayedMessage(false);
			rlWaitingAnimation.setVisibility(View.VISIBLE);
			blWaitingAnimation = true;
			
			if(iCurrentContentType == 6 || iCurrentContentType == 16) { // AUDIO
				flvLocalAudio.setEnabled(false);
				flvRemoteAudio.setEnabled(false);
			} else if(iCurrentContentType == 5 || iCurrentContentType == 15) {// VIDEO
				flvLocalVideo.setEnabled(false);
				flvRemoteVideo.setEnabled(false);
			} else if(iCurrentContentType == 7 || iCurrentContentType == 17) {// IMAGE
				fgvLocalImage.setEnabled(false);
				if(mCurrentType == DeviceType.DPF) {
					flvRemoteImage.setEnabled(false);
				} else {
					fgvRemoteImage.setEnabled(false);
				}
			} else if(iCurrentContentType == 8 || iCurrentContentType == 18) {// FILE
				flvLocalFile.setEnabled(false);
				flvRemoteFile.setEnabled(false);
			} 
			
			timerForDelayMessage = new Timer();
			taskForDelayMessage = new TimerTask() {
				@Override
				public void run() {
					setDelayedMessage(true);
					// Cancelling inside the task ends the timer thread after its single run.
					// setDelayedMessage(true) is called on that timer thread, not on the UI
					// thread.
					timerForDelayMessage.cancel();
				}
			};
			timerForDelayMessage.schedule( taskForDelayMessage, 3000);	

		} else {
			rlWaitingAnimation.setVisibility(View.INVISIBLE);
			blWaitingAnimation = false;
			
			if(iCurrentContentType == 6 || iCurrentContentType == 16) { // AUDIO
				flvLocalAudio.setEnabled(true);
				flvRemoteAudio.setEnabled(true);
			} else if(iCurrentContentType == 5 || iCurrentContentType == 15) {// VIDEO
				flvLocalVideo.setEnabled(true);
				flvRemoteVideo.setEnabled(true);
			} else if(iCurrentContentType == 7 || iCurrentContentType == 17) {// IMAGE
				fgvLocalImage.setEnabled(true);
				
				if(mCurrentType == DeviceType.DPF) {
					flvRemoteImage.setEnabled(true);;
				} else {
					fgvRemoteImage.setEnabled(true);
				}
			} else if(iCurrentContentType == 8 || iCurrentContentType == 18) {// FILE
				flvLocalFile.setEnabled(true);
				flvRemoteFile.setEnabled(true);
			} 
			
			// Stops a pending 3000 ms task, so the delayed message cannot appear after the overlay
			// is gone.
			timerForDelayMessage.cancel();		
			setDelayedMessage(false);
		}
	}

	/**
	 * Always sets bTransferFailed. The result display is turned off only when both counters are
	 * still below 1, meaning no transfer had been counted.
	 */
	private void transferFailed() {
		if(iCurrentIndexOfFileTransfered < 1 && iTotalFileToBeTransfered < 1) {
			bShowTransferResult = false;
		}
		bTransferFailed = true;
		
	}
	
	private void startSearchBarAnimation(boolean on){
		TranslateAnimation ani;		
		if(on){
			// Slides the toolbar from one full own-height above its place down to its resting
			// position over 280 ms.
			ani =new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			ani.setDuration(280);
			ani.setInterpolator(new LinearInterpolator());
			rlSearchToolBar.setAnimation(ani);		
			rlSearchToolBar.setFocusable(true);
			
		}
		else{
			// Slides the toolbar from its place up by one full own-height. Because fill-after is
			// false, the view returns to its laid-out position when the animation ends.
			ani =new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
			ani.setDuration(280);
			ani.setInterpolator(new LinearInterpolator());
			ani.setFillAfter(false);
			rlSearchToolBar.setAnimation(ani);	
			rlSearchToolBar.clearFocus();
		}
		
	}

	/**
	 * The SD-card toast appears only for an unmount while the activity is not already finishing.
	 * The sub-activities and wantToExit() run in every case.
	 */
	private void exitApplication(boolean isSDCardUnmounted)
	{
		if(!isFinishing() && isSDCardUnmounted)
		{
			if(!isFinishing())
			{
				Logger.d("SDCARD", "MainActivity - NOT FINISHED");
				Toast.makeText(getApplicationContext(),R.string.sdcard_check_message,Toast.LENGTH_LONG).show();
			}
		}
		// close any sub-activities still open, by their request codes
		finishActivity(161723);
		finishActivity(12343210);
		finishActivity(1111);
		finishActivity(2222);
		finishActivity(123453);
		finishActivity(3333);
		finishActivity(234234);
		wantToExit();
	}
	
	@Override
	public void onSDCardUnmounted()
	{
		Logger.d("SDCARD", "MainActivity::onSDCardUnmounted()");
		exitApplication(true);
	}
	
	/**
	 * Delegates with false and a null context.
	 */
	private ThumbnailItem getThumbnailItemByFileFullPath(String strFileFullPath)
	{ 
		return getThumbnailItemByFileFullPath(strFileFullPath,false,null);
	}
	
	/**
	 * Same lookup as above, with false and the given context.
	 */
	private ThumbnailItem getThumbnailItemByFileFullPath(String strFileFullPath, Context context)
	{ 
		return getThumbnailItemByFileFullPath(strFileFullPath,false,context);
	}
}
