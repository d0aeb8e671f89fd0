package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileCategorySelectionListView;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.custom.HMessageListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.setting.SettingActivity;
import com.skt.simplesync.splashscreen.SplashScreenActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.ErrorChecker;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main Handler Activity
 */
public class MainActivity extends Activity implements HDragged.OnItemDraggedListener,
														   HDragged.OnSelectAllItemsListener,
														   HDragged.OnGestureListener,
														   SDCardMountReceiver.ISDCardMountState
													   {
	/**
	 * STAND_ALONE means no peer device; the Back handling uses the MyStorage views for it and
	 * exits from the content screens.
	 */
	public enum DeviceType {
		NONE,
		ANDROID,
		DPF,
		PC,
		SPEAKER,
		NAVI,
		IPHONE,
		PMP,
		STAND_ALONE
	};

	/**
	 * Returned to the calling activity when this screen exits.
	 */
	public static String sPeerServerIP									= "";

	public static int iTotalFileToBeTransfered							= 0;

	/**
	 * Index into lsRemoteFile of the file currently being received. It is reset to 0 on exit and
	 * on disconnect.
	 */
	public static int iCurrentIndexOfFileTransfered						= 0;

	public static List<FileItem> lsRemoteFile							= new ArrayList<FileItem>();

	/**
	 * The file name is concatenated directly onto this path, so it must end with a separator.
	 */
	public static String sLocalDirectory = "";


	private int iCurrentContentType;

	private boolean blWaitingAnimation;

	public boolean bChangeServer;

	public boolean bUserWantToDisconnect;

	private DeviceType mCurrentType;

	private boolean bWantToExitIsRunning								= false;

	/**
	 * A key press within 1500 ms of this time is ignored by onKeyDown.
	 */
	private long lPreviousButtonClickTime;
	

	private LinearLayout menulayout;

	private Button btnLocalCurrentFolderName;
	private Button btnMyStorageCurrentFolderName;

	private HFileCategorySelectionListView leftCategorySelection;

	private ImageButton  ibTransfer;

	private HMessageListView hlvMessage;

	private HFileListView flvLocalAudio;
	private HFileListView flvLocalVideo;
	private HFileListView flvLocalFile;
	private HFileListView flvRemoteAudio;
	private HFileListView flvRemoteVideo;
	private HFileListView flvRemoteFile;
	private HFileListView flvRemoteImage;
	private HFileListView flvSearchAudio;
	private HFileListView flvSearchVideo;
	private HFileListView flvSearchFile;

	private HFileGridView fgvLocalImage;
	private HFileGridView fgvRemoteImage;
	private HFileGridView fgvSearchImage;

	private HFileListView flvMyStorageAudio;
	private HFileListView flvMyStorageVideo;
	private HFileListView flvMyStorageFile;
	private HFileListView flvMyStorageSearchAudio;
	private HFileListView flvMyStorageSearchVideo;
	private HFileListView flvMyStorageSearchFile;

	private HFileGridView fgvMyStorageImage;
	private HFileGridView fgvMyStorageSearchImage;

	// ACTION CONTROL LAYOUTS 
	private FrameLayout rlLocalActionButtons;
	private FrameLayout rlRemoteActionButtons;
	private RelativeLayout rlSearchToolBar;
	private LinearLayout llLocalFolderInfo;
	private LinearLayout llRemoteFolderInfo;

	// Top/Bottom New Messages Items
	private ImageView ivMessageShadowTop;
	private ImageView ivMessageShadowBottom;
	private RelativeLayout rlMessageTopInfo;
	private RelativeLayout rlMessageTitleShell;		

	private TextView tvLocalNoListText;
	private TextView tvRemoteNoListText;

	private GestureDetector mGestureDetector;
	
	/**
	 * The flag makes repeated calls no-ops while an exit is in progress. The method blocks the
	 * calling thread, polling once per second, until the message popup and then the transfer
	 * dialog report they are no longer showing.
	 */
	private void wantToExit() {
		
		if(!bWantToExitIsRunning){
			bWantToExitIsRunning = true;
			
			ChangeDeviceScreenActivity.blChangeEnd = true;
			
			Logger.d("MainActivity", "wantToExit() caled .. : ");
			
			int iCounter = 0;
	    	while(MessagePopupDialogActivity.bMessagePopupDialogActivityIsShowing){
	    		try {
	    			Thread.sleep(1000);
	    		} catch (Exception e){
	    			e.printStackTrace();
	    		}
	    		iCounter++;
	    		Logger.d("MainActivity", "wantToExit(), MessagePopupDialogActivity .. counter = "+iCounter);
	    	}
	
			// The transfer counters are reset only after the popup has closed, and before waiting
			// on the transfer dialog.
			iCurrentIndexOfFileTransfered = 0;
	
			iTotalFileToBeTransfered = 0;
			
			iCounter = 0;
	    	while(FileTransferDialogActivity.bRunning){
	    		try {
	    			Thread.sleep(1000);
	    		} catch (Exception e){
	    			e.printStackTrace();
	    		}
	    		iCounter++;
	    		Logger.d("MainActivity", "wantToExit(), FileTransferDialogActivity .. counter = "+iCounter);
	    	}
	
			closeProgressDialog(1);
	
			closeProgressDialog(2);
	
			closeProgressDialog(4);
	
			Intent in = new Intent();
	
			// The caller receives the peer address under "ServerIPAddress" with RESULT_OK.
			in.putExtra("ServerIPAddress", sPeerServerIP);
	
			this.setResult(RESULT_OK, in);
	
			// With invalid login info the PID is deleted and the splash screen is started before
			// this activity finishes.
			if(!LoginUserInfo.isUserInfoValid){
				ErrorChecker.deletePID();
				startActivity(new Intent(getApplicationContext(), SplashScreenActivity.class));
			}
			
			finish();
	
			// The flag is cleared after finish(), so a later call runs again.
			bWantToExitIsRunning = false;
		}else{
			Logger.d("MainActivity", "wantToExit() already running ... can NOT run it again");
		}
	}

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {

		menulayout.setVisibility(View.VISIBLE);
		return false;
	}
	
	@Override 
	public boolean onKeyLongPress(int keyCode, android.view.KeyEvent event) {
		// Long presses of Menu and of key codes 5 and 6 are consumed so the default handling does
		// not run.
		switch(keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		case 5:
			return true;
		case 6:
			return true;
		}
		//Default
		return super.onKeyLongPress(keyCode, event);
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Every key, not only Back and Menu, is swallowed within 1500 ms of the last accepted key.
		// Swallowed presses do not update the timestamp: presses at 0, 1000 and 1600 ms give
		// accepted, swallowed, accepted. Because the time starts at 0, the first key is always
		// accepted.
		if(System.currentTimeMillis() - lPreviousButtonClickTime <= 1500L){
			Logger.d("MainActivity", "buttonClickListener() is called again .. but less than minimum time allowance .. ;)");
			
			return true;
		}
		
		lPreviousButtonClickTime = System.currentTimeMillis();
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.d("back button", (iCurrentContentType+""));
			
			// Back closes the most transient layer first: the waiting animation, then the custom
			// menu, then the search bar, and only then the content screen.
			if(blWaitingAnimation){
				waitionAction(false);
				
				return true;
			}else if(menulayout.getVisibility()==View.VISIBLE){
				menulayout.setVisibility(View.INVISIBLE);
				return true;
			}else{
				rlLocalActionButtons.setVisibility(View.INVISIBLE);
				rlRemoteActionButtons.setVisibility(View.INVISIBLE);
				
				llLocalFolderInfo.setVisibility(View.VISIBLE);
				llRemoteFolderInfo.setVisibility(View.VISIBLE);				
				
				if(rlSearchToolBar.getVisibility() == View.VISIBLE){
					startSearchBarAnimation(false);
					rlSearchToolBar.setVisibility(View.INVISIBLE);
				}else{
				// Types 6, 5, 7 and 8 are handled here only when a peer device is connected. In
				// STAND_ALONE mode they fall through to the HOME branch and exit.
				if(iCurrentContentType == 6 && ( mCurrentType != DeviceType.STAND_ALONE ) ) { // AUDIO
					 // For a speaker peer, Back on the audio screen disconnects and exits instead
					 // of navigating folders.
					 if(mCurrentType == DeviceType.SPEAKER) {
						bUserWantToDisconnect = true;
						wantToExit();
						return true;
					 }else if(flvLocalAudio.isInRootFolder()) {
						 displayCategorySelectionList();
					 }else{
						 // The parent path is used only after the root-folder check, so
						 // getParent() is not called at the top of the tree. The trailing "/"
						 // keeps the folder-path format the refresh expects.
						 String sParentDir = new File(flvLocalAudio.sCurrentDirectory).getParent() + "/";
						 refreshLocalListForAudio(sParentDir);
						 
						 btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
						 
						 flvLocalAudio.setVisibility(View.VISIBLE);
						 flvRemoteAudio.setVisibility(View.VISIBLE);
					 }
					 
					 flvSearchAudio.setVisibility(View.INVISIBLE);
					 
					 tvLocalNoListText.setVisibility(View.INVISIBLE);
					 tvRemoteNoListText.setVisibility(View.INVISIBLE);
				}else if(iCurrentContentType == 5 && ( mCurrentType != DeviceType.STAND_ALONE )) { // VIDEO
					 if(flvLocalVideo.isInRootFolder()) {
						 displayCategorySelectionList();						 
					 }else{
						 String sParentDir = new File(flvLocalVideo.sCurrentDirectory).getParent() + "/";
						 refreshLocalListForVideo(sParentDir);
						 
						 btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
						 
						 flvLocalVideo.setVisibility(View.VISIBLE);
						 flvRemoteVideo.setVisibility(View.VISIBLE);
					 }
					 
					 flvSearchVideo.setVisibility(View.INVISIBLE);
					 
					 tvLocalNoListText.setVisibility(View.INVISIBLE);
					 tvRemoteNoListText.setVisibility(View.INVISIBLE);					
				}else if(iCurrentContentType == 7 && ( mCurrentType != DeviceType.STAND_ALONE )) { // IMAGE
					 if(fgvLocalImage.isInRootFolder()) {
						 displayCategorySelectionList();
					 }else{
						 String sParentDir = new File(fgvLocalImage.sCurrentDirectory).getParent() + "/";
						 refreshLocalListForImage(sParentDir);
						 
						 btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
						 
						 fgvLocalImage.setVisibility(View.VISIBLE);
						 
						 // A DPF peer shows remote images in a list view; other peers use the
						 // grid.
						 if(mCurrentType == DeviceType.DPF)
							 flvRemoteImage.setVisibility(View.VISIBLE);
						 else
							 fgvRemoteImage.setVisibility(View.VISIBLE);
					 }
					 
					 fgvSearchImage.setVisibility(View.INVISIBLE);
					 
					 tvLocalNoListText.setVisibility(View.INVISIBLE);
					 tvRemoteNoListText.setVisibility(View.INVISIBLE);					 
				}else if(iCurrentContentType == 8 && ( mCurrentType != DeviceType.STAND_ALONE )) { // FILE
					 displayCategorySelectionList();
					 
					 flvSearchFile.setVisibility(View.INVISIBLE);
					 flvMyStorageSearchFile.setVisibility(View.INVISIBLE);					 
					 
					 tvLocalNoListText.setVisibility(View.INVISIBLE);
					 tvRemoteNoListText.setVisibility(View.INVISIBLE);					
				}else if(iCurrentContentType == 100){ // MESSAGE
					displayCategorySelectionList();
					
					rlMessageTopInfo.setVisibility(View.INVISIBLE);
					rlMessageTitleShell.setVisibility(View.INVISIBLE);	
					ivMessageShadowTop.setVisibility(View.INVISIBLE);
					ivMessageShadowBottom.setVisibility(View.INVISIBLE);					
					
					hlvMessage.setVisibility(View.INVISIBLE);
				}else if(iCurrentContentType == 16) { // SEARCH AUDIO
					// In STAND_ALONE mode the MyStorage views are used instead of the local/remote
					// pair. Each search branch returns early only when its search view is visible;
					// otherwise it falls through and resets to the home screen below.
					if(mCurrentType == DeviceType.STAND_ALONE) {
						if(flvMyStorageSearchAudio.getVisibility() == View.VISIBLE) {
							iCurrentContentType = 6;
							
							flvMyStorageSearchAudio.setVisibility(View.INVISIBLE);
							
							btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
							
							flvMyStorageAudio.setVisibility(View.VISIBLE);
							
							refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
							
							return true;
						}
					}else{
						if(flvSearchAudio.getVisibility() == View.VISIBLE) {
							flvSearchAudio.setVisibility(View.INVISIBLE);
							
							btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
							
							flvLocalAudio.setVisibility(View.VISIBLE);
							flvRemoteAudio.setVisibility(View.VISIBLE);
							
							iCurrentContentType = 6;
							
							refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
							
							// Leaving search clears any remote selection, so the transfer button
							// is reset to its disabled image.
							removeSelectionInRemoteList();
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
							
							return true;
						}
					}

				}else if(iCurrentContentType == 15) { // SEARCH VIDEO
					if(mCurrentType == DeviceType.STAND_ALONE) {
						if(flvMyStorageSearchVideo.getVisibility() == View.VISIBLE) {
							iCurrentContentType = 5;
							
							flvMyStorageSearchVideo.setVisibility(View.INVISIBLE);
							
							btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
							
							flvMyStorageVideo.setVisibility(View.VISIBLE);
							
							refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
							
							return true;
						}
					}else{
						if(flvSearchVideo.getVisibility() == View.VISIBLE) {
							flvSearchVideo.setVisibility(View.INVISIBLE);
							
							btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
							
							flvLocalVideo.setVisibility(View.VISIBLE);
							flvRemoteVideo.setVisibility(View.VISIBLE);
							
							iCurrentContentType = 5;
							
							refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
							
							removeSelectionInRemoteList();
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
							
							return true;
						}
					}
				}else if(iCurrentContentType == 17) { // SEARCH IMAGE
					if(mCurrentType == DeviceType.STAND_ALONE) {
						if(fgvMyStorageSearchImage.getVisibility() == View.VISIBLE) {
							iCurrentContentType = 7;
							
							fgvMyStorageSearchImage.setVisibility(View.INVISIBLE);
							
							btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
							
							fgvMyStorageImage.setVisibility(View.VISIBLE);
							
							refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
							
							return true;
						}
					}else{							 
						if(fgvSearchImage.getVisibility() == View.VISIBLE) {
							fgvSearchImage.setVisibility(View.INVISIBLE);
							
							btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
							
							fgvLocalImage.setVisibility(View.VISIBLE);
							
							if(mCurrentType == DeviceType.DPF)
								flvRemoteImage.setVisibility(View.VISIBLE);
							else
								fgvRemoteImage.setVisibility(View.VISIBLE);
							
							iCurrentContentType = 7;
							
							refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
							
							removeSelectionInRemoteList();
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
							
							return true;
						}
					}
				}else if(iCurrentContentType == 18) { // SEARCH FILE
					if(mCurrentType == DeviceType.STAND_ALONE) {
						if(flvMyStorageSearchFile.getVisibility()  == View.VISIBLE) {
							iCurrentContentType = 8;
							
							flvMyStorageSearchFile.setVisibility(View.INVISIBLE);
							
							btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
							
							flvMyStorageFile.setVisibility(View.VISIBLE);
							
							refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
							
							return true;
						}
					}else{
						if(flvSearchFile.getVisibility() == View.VISIBLE) {
							flvSearchFile.setVisibility(View.INVISIBLE);
							
							btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
							
							flvLocalFile.setVisibility(View.VISIBLE);
							flvRemoteFile.setVisibility(View.VISIBLE);
							
							iCurrentContentType = 8;
							
							refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
							
							removeSelectionInRemoteList();
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
							
							return true;
						}
					}
				}else if(iCurrentContentType == 0 || ( mCurrentType == DeviceType.STAND_ALONE )) { // HOME
					bUserWantToDisconnect = true;
					viewDataAllClears();
					wantToExit();
 					return true;
				}
				
				if(rlSearchToolBar.getVisibility() == View.VISIBLE){
					startSearchBarAnimation(false);
					rlSearchToolBar.setVisibility(View.INVISIBLE);
				}
				
				iCurrentContentType = 0;
				viewDataAllClears();
				}
			}
			
			// Back is always consumed and never reaches super.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			// While the waiting animation runs, Menu is consumed and does nothing.
			if(blWaitingAnimation)
				return true;

			if(menulayout.getVisibility() == View.VISIBLE){
				menulayout.setVisibility(View.INVISIBLE);
				return  true;
			}else if(rlSearchToolBar.getVisibility() == View.VISIBLE){
				startSearchBarAnimation(false);
				rlSearchToolBar.setVisibility(View.INVISIBLE);
				
				llLocalFolderInfo.setVisibility(View.VISIBLE);
				llRemoteFolderInfo.setVisibility(View.VISIBLE);				
			}
		}
		
		// A Menu press that found the custom menu hidden reaches super here.
		return super.onKeyDown(keyCode, event);		
	}

	public boolean onTouch(View v, MotionEvent event) {	
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			wantToExit();
			
			break;

		case R.id.menu_search:
			rlSearchToolBar.setVisibility(View.VISIBLE);
			
			startSearchBarAnimation(true);
			
			llLocalFolderInfo.setVisibility(View.INVISIBLE);
			llRemoteFolderInfo.setVisibility(View.INVISIBLE);
			
			rlLocalActionButtons.setVisibility(View.INVISIBLE);
			rlRemoteActionButtons.setVisibility(View.INVISIBLE);			
			
			// Search is not offered on the category selection screen, so the bar just opened is
			// closed again and the folder info is restored.
			if(leftCategorySelection.getVisibility() == View.VISIBLE){
				startSearchBarAnimation(false);
				rlSearchToolBar.setVisibility(View.INVISIBLE);
				
				llLocalFolderInfo.setVisibility(View.VISIBLE);
				llRemoteFolderInfo.setVisibility(View.VISIBLE);				
			}
			
			break;
			
		case R.id.menu_setting:
			Logger.d("MainActivity", "------------ menu_setting menu_setting menu_setting ------------");

			Intent intent = new Intent(this, SettingActivity.class);
			
			// Result code 3333 identifies the settings screen's result. This case has no break and
			// falls into default, which only breaks.
			this.startActivityForResult(intent, 3333);
		default:
			break;
		}
		return true;
	}

	public void onClientSocketConnected(boolean blConnected) {
		Logger.d("MainActivity", "****** onClientSocketConnected("+blConnected+") is called ******");
		
		closeProgressDialog(4);
		
		if(blConnected == false){
			// Remove the partially received file when the connection drops during a transfer
			if(ClientTCPManager.iCurrentStatus == 1){
				String fileFullPath = sLocalDirectory + lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName;
				File transferingFile = new File(fileFullPath);
				if(isInsideDirectory(sLocalDirectory, transferingFile) && transferingFile.exists())
					if(transferingFile.delete())
						Logger.d("MainActivity", "TRANSFERING FILE IS DELETED!!!!");
			}
			
			iTotalFileToBeTransfered = 0;
			
			iCurrentIndexOfFileTransfered = 0;

			// Dialog closing is posted with runOnUiThread because it touches views; the toasts
			// below are posted the same way.
			runOnUiThread(new Runnable() {
				public void run() {
					closeProgressDialog(1);

					closeProgressDialog(2);

					closeProgressDialog(8);
				}
			});
			
			if(bChangeServer == false){
				if(DeviceListScreenActivity.bTimeOutExit){
					runOnUiThread(new Runnable() {
						public void run() {
							onToast(getResources().getString(R.string.main_close_check_message));				
						}
					});
				}else if(!bUserWantToDisconnect){
					runOnUiThread(new Runnable() {
						public void run() {
							onToast(getResources().getString(R.string.network_closed_message));				
						}
					});
				}
				
				// bUserWantToDisconnect is cleared only after wantToExit(), so the choice of toast
				// above reflects the user's request for this disconnect only.
				wantToExit();
				bUserWantToDisconnect = false;
			}
		}
	}

	/**
	 * Resolves both paths to canonical form, so ".." segments and symbolic links cannot place the
	 * target outside the directory while its raw path still starts with it. A separator is
	 * appended to the base so "/data/ab/x" does not match base "/data/a". A target equal to the
	 * base itself returns false, and any IOException returns false, so the caller deletes nothing
	 * when a path cannot be resolved.
	 */
	private static boolean isInsideDirectory(String sDirectory, File file) {
		try {
			String sBase = new File(sDirectory).getCanonicalPath();
			String sTarget = file.getCanonicalPath();
			String sPrefix = sBase.endsWith(File.separator) ? sBase : sBase + File.separator;
			return sTarget.startsWith(sPrefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	
}
