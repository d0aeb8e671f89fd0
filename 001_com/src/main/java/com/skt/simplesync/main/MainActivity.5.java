package com.skt.simplesync.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileCategorySelectionListView;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;

public class MainActivity extends Activity 
implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener,  SDCardMountReceiver.ISDCardMountState
{
	public enum DeviceType	{ NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE }
	private int iCurrentContentType;
	private DeviceType mCurrentType;
	
	LinearLayout bs;
	LinearLayout bsForSelect;
	private Button btnLocalCurrentFolderName;
	private Button btnMyStorageCurrentFolderName;
	private Button btnRemoteCurrentFolderName;
	private HFileGridView fgvLocalImage;
	private HFileGridView fgvMyStorageImage;
	private HFileGridView fgvMyStorageSearchImage;
	private HFileGridView fgvSearchImage;
	private HFileListView flvLocalAudio;
	private HFileListView flvLocalFile;
	private HFileListView flvLocalVideo;
	private HFileListView flvMyStorageAudio;
	private HFileListView flvMyStorageFile;
	private HFileListView flvMyStorageSearchAudio;
	private HFileListView flvMyStorageSearchFile;
	private HFileListView flvMyStorageSearchVideo;
	private HFileListView flvMyStorageVideo;
	private HFileListView flvRemoteAudio;
	private HFileListView flvRemoteFile;
	private HFileListView flvRemoteVideo;
	private HFileListView flvSearchAudio;
	private HFileListView flvSearchFile;
	private HFileListView flvSearchVideo;
	private ImageButton ibTransfer;
	private LinearLayout llDualCategoryLayout;
	private LinearLayout llLocalFolderInfo;
	private FrameLayout rlLocalActionButtons;
	private TextView tvLocalFolderName;
	private TextView tvMyStorageFolderName;
	private TextView tvRemoteFolderName;

	private HFileListView flvRemoteImage;
	private HFileGridView fgvRemoteImage;

	private HFileCategorySelectionListView leftCategorySelection;
	private HFileCategorySelectionListView rightCategorySelection;

	private ClientTCPManager cm;
	private Thread cmThread;

	/**
	 * This flag is static, so it is shared by every instance of this activity.
	 */
	public static boolean bDoRefreshingLocalList = true;
	
	
	private boolean isThereSelectedItemInLocalFileList() 
	{
		// This covers the local, search, MyStorage and MyStorage search lists. A single selected
		// item in any of them is enough.
		return flvLocalAudio.mAdapter.getTotalSelected() > 0 || flvLocalVideo.mAdapter.getTotalSelected() > 0
				|| fgvLocalImage.mAdapter.getTotalSelected() > 0 || flvLocalFile.mAdapter.getTotalSelected() > 0
				|| flvSearchAudio.mAdapter.getTotalSelected() > 0 || flvSearchVideo.mAdapter.getTotalSelected() > 0
				|| fgvSearchImage.mAdapter.getTotalSelected() > 0 || flvSearchFile.mAdapter.getTotalSelected() > 0
				|| flvMyStorageAudio.mAdapter.getTotalSelected() > 0
				|| flvMyStorageVideo.mAdapter.getTotalSelected() > 0
				|| fgvMyStorageImage.mAdapter.getTotalSelected() > 0 || flvMyStorageFile.mAdapter.getTotalSelected() > 0
				|| flvMyStorageSearchAudio.mAdapter.getTotalSelected() > 0
				|| flvMyStorageSearchVideo.mAdapter.getTotalSelected() > 0
				|| fgvMyStorageSearchImage.mAdapter.getTotalSelected() > 0
				|| flvMyStorageSearchFile.mAdapter.getTotalSelected() > 0;
	}

	private boolean isThereSelectedItemInRemoteFileList()
	{
		// Remote images are checked in both the grid and the list view.
		return flvRemoteAudio.mAdapter.getTotalSelected() > 0 || flvRemoteVideo.mAdapter.getTotalSelected() > 0
				|| fgvRemoteImage.mAdapter.getTotalSelected() > 0 || flvRemoteImage.mAdapter.getTotalSelected() > 0
				|| flvRemoteFile.mAdapter.getTotalSelected() > 0;
	}
	
	// true when any single list has more than one selected item
	private boolean isThereMoreThanOneSelectedItemInLocalFileList() 
	{
		// Selections are not summed across lists. One item selected in each of two lists still
		// returns false.
		return flvLocalAudio.mAdapter.getTotalSelected() > 1 || flvLocalVideo.mAdapter.getTotalSelected() > 1
				|| fgvLocalImage.mAdapter.getTotalSelected() > 1 || flvLocalFile.mAdapter.getTotalSelected() > 1
				|| flvSearchAudio.mAdapter.getTotalSelected() > 1 || flvSearchVideo.mAdapter.getTotalSelected() > 1
				|| fgvSearchImage.mAdapter.getTotalSelected() > 1 || flvSearchFile.mAdapter.getTotalSelected() > 1
				|| flvMyStorageAudio.mAdapter.getTotalSelected() > 1
				|| flvMyStorageVideo.mAdapter.getTotalSelected() > 1
				|| fgvMyStorageImage.mAdapter.getTotalSelected() > 1 || flvMyStorageFile.mAdapter.getTotalSelected() > 1
				|| flvMyStorageSearchAudio.mAdapter.getTotalSelected() > 1
				|| flvMyStorageSearchVideo.mAdapter.getTotalSelected() > 1
				|| fgvMyStorageSearchImage.mAdapter.getTotalSelected() > 1
				|| flvMyStorageSearchFile.mAdapter.getTotalSelected() > 1;
	}

	private boolean isThereMoreThanOneSelectedItemInRemoteFileList()
	{
		return flvRemoteAudio.mAdapter.getTotalSelected() > 1 || flvRemoteVideo.mAdapter.getTotalSelected() > 1
				|| fgvRemoteImage.mAdapter.getTotalSelected() > 1 || flvRemoteImage.mAdapter.getTotalSelected() > 1
				|| flvRemoteFile.mAdapter.getTotalSelected() > 1;
	}
	
	private boolean isAvailableFileFormatInDPF(int nMediaType, String strFileName)
	{
		Logger.d("MainActivity", "isAvailableFileFormetInDPF()");
		String strAvailable = "";
		boolean bIsAvailable = true;
		
		// Any media type other than 2, 1 or 4 leaves the allowed list empty.
		if (nMediaType == 2)			//Means: Audio
		{
			strAvailable = "MP3 OGG WMA WAV 3GA 3GP";
		}
		else if (nMediaType == 1)	//Means: Video
		{
			strAvailable = "AVI MP4";
		}
		else if (nMediaType == 4)	//Means: Image
		{
			strAvailable = "JPEG JPG BMP";
		}
		
		int nIndex = strFileName.lastIndexOf(".") + 1;
		String strExtension = strFileName.substring(nIndex);
		
		strExtension = strExtension.toUpperCase();
		// This is a substring test against a space-separated list, not an exact token match.
		// Example: "song.mp3" has its dot at index 4, so nIndex is 5, giving "mp3" and then "MP3".
		// A name with no dot gives nIndex 0, so the whole name is tested.
		if (!strAvailable.contains(strExtension))
		{
			Logger.d("MainActivity", "@@@ NOT SUPPORT FILE FORMAT IN DPF!!!");
			this.onToast(getResources().getString(R.string.remote_player_not_support_file_format));
			bIsAvailable = false;
		}
		
		return bIsAvailable;
	}
	
	private boolean isAvailableFileFormatInSpeaker(String strFileName)
	{
		String strAvailable = "MP3 OGG WAV FLAC M4A 3GA 3GP";
		boolean bIsAvailable = true;
		
		int nIndex = strFileName.lastIndexOf(".") + 1;
		String strExtension = strFileName.substring(nIndex);
		
		strExtension = strExtension.toUpperCase();
		// Same extension rule as the DPF check, but with a fixed audio-only list. A rejected file
		// also shows a toast.
		if (!strAvailable.contains(strExtension))
		{
			Logger.d("MainActivity", "@@@ NOT SUPPORT FILE FORMAT IN WIFI SPEAKER!!!");
			this.onToast(getResources().getString(R.string.remote_player_not_support_file_format));
			bIsAvailable = false;
		}
		
		return bIsAvailable;
	}
	
	public static String sPeerServerIP = "";
	public static int sPeerServerPort = 0;
	public static String sTargetSessionKey = "";
	public static byte sConnectType = 0;
	public boolean bChangeServer;
	
	
	private Handler connectRelayServerHandler;
	

	private void tryToConnectTo(String stIPAddr)
	{
		// Stored in a static field before either branch, so the worker below and other code read
		// the same target address.
		sPeerServerIP = stIPAddr;

		showProgressDialog(4);
		// With no manager there is no connect attempt. After a one second pause the connect
		// callback is reported as failed from a background thread.
		if (cm == null)
		{
			new Thread(new Runnable() {
				public void run()
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {	e.printStackTrace();	}
					
					onClientSocketConnected(false);
				}
				
			}).start();
		}
		else
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					// The connect call runs on this worker thread, not the UI thread. Every view
					// change after it is posted back through runOnUiThread.
					boolean bResult = cm.connectTo(sPeerServerIP, sPeerServerPort, sTargetSessionKey);
					if (!bResult)
					{
						// The dialog is closed on the UI thread before wantToExit() runs on this
						// worker thread.
						runOnUiThread(new Runnable() { public void run() { closeProgressDialog(4); } });
						wantToExit();
					}
					else
					{
						Logger.d("MainActivity", "new connection is established ================");
						
						// The Thread wrapping cm is created once and reused across reconnects. A
						// later reconnect with a new cm still finds the old Thread here.
						if (cmThread == null) {
							cmThread = new Thread(cm);
							Logger.d("MainActivity", "*** create cmThread()");
						}
						
						// A Thread object can be started only once. When the manager is not marked
						// as running but this Thread object was already started, the catch below
						// runs cm on a fresh Thread instead.
						if (cm != null && ClientTCPManager.bClientTCPManagerThreadIsRunning == false) {
							try {
								cmThread.start();
								cmThread.setPriority(Thread.MIN_PRIORITY);
							} catch (IllegalThreadStateException e) {
								e.printStackTrace();
								Logger.e("MainActivity", "Thread is already started .. can not start it again, so use separate thread .. :-(");
								new Thread(cm).start();
							}
						} else {
							Logger.d("MainActivity", "** can not start ClientTCPManager thread again because it is already running");
						}
						
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								btnLocalCurrentFolderName.setVisibility(android.view.View.INVISIBLE);
								btnRemoteCurrentFolderName.setVisibility(android.view.View.INVISIBLE);
								flvLocalAudio.setVisibility(android.view.View.INVISIBLE);
								flvLocalVideo.setVisibility(android.view.View.INVISIBLE);
								fgvLocalImage.setVisibility(android.view.View.INVISIBLE);
								flvLocalFile.setVisibility(android.view.View.INVISIBLE);
								flvRemoteAudio.setVisibility(android.view.View.INVISIBLE);
								flvRemoteVideo.setVisibility(android.view.View.INVISIBLE);
								fgvRemoteImage.setVisibility(android.view.View.INVISIBLE);
								flvRemoteImage.setVisibility(android.view.View.INVISIBLE);
								flvRemoteFile.setVisibility(android.view.View.INVISIBLE);
								llDualCategoryLayout.setVisibility(LinearLayout.VISIBLE);
								leftCategorySelection.setVisibility(android.view.View.VISIBLE);
								rightCategorySelection.setVisibility(android.view.View.VISIBLE);
								
								
								bs.setVisibility(android.view.View.GONE);
								bsForSelect.setVisibility(android.view.View.VISIBLE);
								
								ibTransfer.setVisibility(android.view.View.INVISIBLE);
								
								// When sConnectType is 2 the progress dialog opened with id 4
								// stays up. The handler message sent below, one second later,
								// takes over from there.
								if (sConnectType != 2) {
									closeProgressDialog(4);
								}
								
								// Speaker mode shows only the audio lists on both sides. It sets
								// content type 6, which refreshLocalList maps to audio, so later
								// resumes refresh audio.
								if (mCurrentType == DeviceType.SPEAKER)
								{
									leftCategorySelection.setVisibility(android.view.View.GONE);
									rightCategorySelection.setVisibility(android.view.View.GONE);
									llDualCategoryLayout.setVisibility(LinearLayout.GONE);
									
									iCurrentContentType = 6;

									llDualCategoryLayout.setVisibility(LinearLayout.GONE);
									flvLocalAudio.setVisibility(android.view.View.VISIBLE);
									flvLocalVideo.setVisibility(android.view.View.GONE);
									fgvLocalImage.setVisibility(android.view.View.GONE);
									flvLocalFile.setVisibility(android.view.View.GONE);
									flvRemoteAudio.setVisibility(android.view.View.VISIBLE);
									flvRemoteVideo.setVisibility(android.view.View.GONE);
									fgvRemoteImage.setVisibility(android.view.View.GONE);
									flvRemoteImage.setVisibility(android.view.View.GONE);
									flvRemoteFile.setVisibility(android.view.View.GONE);

									ibTransfer.setVisibility(android.view.View.VISIBLE);
									ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);

									bs.setVisibility(android.view.View.VISIBLE);
									bsForSelect.setVisibility(android.view.View.GONE);
									
									
									refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
									// The remote audio directory is reset before the request so
									// the remote listing is not fetched for a stale folder.
									flvRemoteAudio.sCurrentDirectory = "";
									requestCurrentRemoteListContent();
								}
								else
								{
									leftCategorySelection.mAdapter.notifyDataSetChanged();
									rightCategorySelection.mAdapter.notifyDataSetChanged();
								}
							}
						});
						
						// Message 1 is sent from the worker thread but handled on the handler's
						// own thread, 1000 ms after a successful connect.
						if (sConnectType == 2) {
							connectRelayServerHandler.sendEmptyMessageDelayed(1, 1000);
						}
						
						// Cleared only on a successful connect. The failure branch calls
						// wantToExit() and leaves bChangeServer as it was.
						bChangeServer = false;
					}
				}
			}).start();
		}
	}

	@Override
	public void onResume() 
	{
		Logger.d("MainActivity", ">>>>>>>>> onResume");
		// The refresh runs before super.onResume(). Resetting the flag to true means setting it
		// false skips only the next resume.
		if (bDoRefreshingLocalList) refreshLocalList();
		bDoRefreshingLocalList = true;
		
		super.onResume();

		// Invalid login info ends the app, and the return skips the SD card check.
		if (LoginUserInfo.isUserInfoValid == false) 
		{
			Toast.makeText(getApplicationContext(), R.string.system_error, Toast.LENGTH_LONG).show();
			exitApplication(true);
			return;
		}
		
		if (CPNSUtil.checkCPNSFolder() == false || SDCardMountReceiver.isUnmounted())
		{
			this.onSDCardUnmounted();
			return;
		}
		
	}

	private void setLocalChangeFolderButtonText(String fullPath) 
	{
		if (mCurrentType == DeviceType.STAND_ALONE) {
			// Truncation is to 6 characters plus "...". Example: "Download" becomes "Downlo...",
			// while "Movies" (6 characters) is kept as is.
			if (fullPath.length() > 6) {
				btnMyStorageCurrentFolderName.setText(fullPath.substring(0, 6) + "...");
			} else {
				btnMyStorageCurrentFolderName.setText(fullPath);
			}
		} else {
			if (fullPath.length() > 6) {
				btnLocalCurrentFolderName.setText(fullPath.substring(0, 6) + "...");
			} else {
				btnLocalCurrentFolderName.setText(fullPath);
			}
		}
	}
	
	private void setTextCurrentFolderName(String strFullPath, boolean isRemote)
	{
		TextView targetTextView = null;
		
		if (isRemote) targetTextView = tvRemoteFolderName;
		else
		{
			if (mCurrentType == DeviceType.STAND_ALONE) targetTextView = tvMyStorageFolderName;
			else targetTextView = tvLocalFolderName;
		}
		
		// An empty path clears the label rather than showing a segment.
		if (strFullPath.length() < 1) targetTextView.setText("");
		else
		{
			String strFolder = strFullPath;
			String myUpdateString;
			int nOffset;
			
			// A trailing slash is dropped first so the last path segment is shown. Example:
			// "/sdcard/Download/" gives "Download". That is 8 characters, over the paired-device
			// limit of 7, so it shows "Downloa...".
			if (strFullPath.endsWith("/")) strFolder = strFullPath.substring(0, strFullPath.length() - 1);
			nOffset = strFolder.lastIndexOf("/");
			strFolder = strFolder.substring(nOffset + 1);
			// STAND_ALONE has more room and allows 24 characters before truncating. Other modes
			// allow 7. Text at exactly the limit is shown whole.
			if (mCurrentType != DeviceType.STAND_ALONE) 
			{
				if (strFolder.length() > 7) 
				{
					myUpdateString = strFolder.substring(0, 7) + "...";
					targetTextView.setText(myUpdateString);
				}
				else targetTextView.setText(strFolder);
			}
			else 
			{
				if (strFolder.length() > 24) 
				{
					myUpdateString = strFolder.substring(0, 24) + "...";
					targetTextView.setText(myUpdateString);
				}
				else
					targetTextView.setText(strFolder);
			}
		}
	}
	
	private void setRemoteChangeFolderButtonText(String fullPath) {
		btnRemoteCurrentFolderName.setText(getResources().getString(R.string.text_top));
	}
	
	private void refreshLocalList() 
	{
		// Content types 6, 5, 7 and 8 select the audio, video, image and file lists. Any other
		// value refreshes nothing.
		if (mCurrentType == DeviceType.STAND_ALONE)
		{
			if(iCurrentContentType == 6) refreshLocalListForAudio(flvMyStorageAudio.sCurrentDirectory);
			else if(iCurrentContentType == 5) refreshLocalListForVideo(flvMyStorageVideo.sCurrentDirectory);
			else if(iCurrentContentType == 7) refreshLocalListForImage(fgvMyStorageImage.sCurrentDirectory);
			else if(iCurrentContentType == 8) refreshLocalListForFile(flvMyStorageFile.sCurrentDirectory);
		}
		else
		{
			if(iCurrentContentType == 6) refreshLocalListForAudio(flvLocalAudio.sCurrentDirectory);
			else if(iCurrentContentType == 5) refreshLocalListForVideo(flvLocalVideo.sCurrentDirectory);
			else if(iCurrentContentType == 7) refreshLocalListForImage(fgvLocalImage.sCurrentDirectory);
			else if(iCurrentContentType == 8) refreshLocalListForFile(flvLocalFile.sCurrentDirectory);
		}
	}
	
	private Runnable fillLocalFileListWithAudioThread;
	private void refreshLocalListForAudio(String newPath)
	{
		// Doubled slashes from joined paths are collapsed before storing. Example:
		// "/sdcard//Music" becomes "/sdcard/Music".
		String strFolder = newPath.replace("//", "/");
		if (mCurrentType == DeviceType.STAND_ALONE)
		{
			flvMyStorageAudio.sCurrentDirectory = strFolder;
			// Clearing the adapter empties the visible list while the worker reloads it. The
			// directory is stored on the view before the worker starts.
			flvMyStorageAudio.setAdapter(null);
			btnMyStorageCurrentFolderName.setText(getResources().getString(R.string.text_top));
			// The audio, video and image refreshes blank the folder label. Only the file refresh
			// shows the folder name.
			setTextCurrentFolderName("", false);
		}
		else
		{
			flvLocalAudio.sCurrentDirectory = strFolder;
			btnLocalCurrentFolderName.setText(getResources().getString(R.string.text_top));
			// In paired mode the action buttons are hidden and the folder info is shown again on
			// every refresh.
			rlLocalActionButtons.setVisibility(FrameLayout.INVISIBLE);
			llLocalFolderInfo.setVisibility(LinearLayout.VISIBLE);
			flvLocalAudio.setAdapter(null);
		}
		
		new Thread(fillLocalFileListWithAudioThread).start();
		
		showProgressDialog(1);
	}

	private Runnable fillLocalFileListWithVideoThread;
	private void refreshLocalListForVideo(String newPath) {	
		String strFolder = newPath.replace("//", "/");
		
		if (mCurrentType == DeviceType.STAND_ALONE)
		{
			flvMyStorageVideo.sCurrentDirectory = strFolder;
			flvMyStorageVideo.setAdapter(null);
			btnMyStorageCurrentFolderName.setText(getResources().getString(R.string.text_top));
			setTextCurrentFolderName("", false);
		}
		else
		{
			flvLocalVideo.sCurrentDirectory = strFolder;
			btnLocalCurrentFolderName.setText(getResources().getString(R.string.text_top));
			rlLocalActionButtons.setVisibility(FrameLayout.INVISIBLE);
			llLocalFolderInfo.setVisibility(LinearLayout.VISIBLE);
			flvLocalVideo.setAdapter(null);
		}
		new Thread(fillLocalFileListWithVideoThread).start();
		showProgressDialog(1);
	}

	
	private Runnable fillLocalFileListWithImageThread;
	private void refreshLocalListForImage(String newPath) {
		
		String strFolder = newPath.replace("//", "/");
		
		if (mCurrentType == DeviceType.STAND_ALONE)
		{
			fgvMyStorageImage.sCurrentDirectory = strFolder;
			
			fgvMyStorageImage.setAdapter(null);
			btnMyStorageCurrentFolderName.setText(getResources().getString(R.string.text_top));
			setTextCurrentFolderName("", false);
		}
		else
		{
			fgvLocalImage.sCurrentDirectory = strFolder;
			btnLocalCurrentFolderName.setText(getResources().getString(R.string.text_top));
			rlLocalActionButtons.setVisibility(FrameLayout.INVISIBLE);
			llLocalFolderInfo.setVisibility(LinearLayout.VISIBLE);
			fgvLocalImage.setAdapter(null);
		}
		
		
		new Thread(fillLocalFileListWithImageThread).start();		
		showProgressDialog(1);
	}

	private Runnable fillLocalFileListWithFileThread;
	
	private void refreshLocalListForFile(String newPath) {

		Logger.d("MainActivity", "++++ refreshLocalListForFile( )");
		String strFolder = newPath.replace("//", "/");
		
		if (mCurrentType == DeviceType.STAND_ALONE)
		{
			flvMyStorageFile.sCurrentDirectory = strFolder;
			flvMyStorageFile.setAdapter(null);
			btnMyStorageCurrentFolderName.setText(getResources().getString(R.string.text_top));
			// The file view shows the actual folder name, unlike the audio, video and image
			// refreshes.
			setTextCurrentFolderName(flvMyStorageFile.sCurrentDirectory, false);
		}
		else
		{
			flvLocalFile.sCurrentDirectory = strFolder;
			btnLocalCurrentFolderName.setText(getResources().getString(R.string.text_top));
			setTextCurrentFolderName(flvLocalFile.sCurrentDirectory, false);
			rlLocalActionButtons.setVisibility(FrameLayout.INVISIBLE);
			llLocalFolderInfo.setVisibility(LinearLayout.VISIBLE);
			flvLocalFile.setAdapter(null);
		}
		
		new Thread(fillLocalFileListWithFileThread).start();
		
		showProgressDialog(1);
	}

	private void toggleHightLight(View item, View parentView, int position) {
		if (parentView instanceof HFileListView) {
			HFileListView fileListView = (HFileListView) parentView;
			
			ImageView iv = (ImageView) item.findViewById(R.id.iv_list_check);
			// Selected rows get a purple background and a visible check icon, brought to the front
			// so the row content does not cover it. Unselected rows get a near-black background.
			if ( fileListView.mAdapter.getSelected(position) ) 
			{
				item.setBackgroundColor(Color.rgb(94, 0, 102));
			    
				TextView label = (TextView) item.findViewById(R.id.tv_filename);
			    label.setSelected(true);
			    
			    iv.setVisibility(ImageView.VISIBLE);
			    iv.bringToFront();
			} 
			else 
			{
				item.setBackgroundColor(Color.rgb(17, 17, 17));
				
				TextView label = (TextView) item.findViewById(R.id.tv_filename);
				label.setSelected(false);
				
				iv.setVisibility(ImageView.INVISIBLE);
			}
		} else if (parentView instanceof HFileGridView) {
			HFileGridView fileGridView = (HFileGridView) parentView;
			
			ImageView iv = (ImageView) item.findViewById(R.id.iv_grid_check);
			
			if ( fileGridView.mAdapter.getSelected(position) ) 
			{
			    item.setBackgroundResource(R.drawable.thum_boder_d);
			    
			    TextView label = (TextView) item.findViewById(R.id.tv_filename);
			    label.setSelected(true);
			    
			    iv.setVisibility(ImageView.VISIBLE);
			    iv.bringToFront();
			}
			else
			{
				item.setBackgroundResource(R.drawable.thum_boder_n);
				
				TextView label = (TextView) item.findViewById(R.id.tv_filename);
				label.setSelected(false);
				
				iv.setVisibility(ImageView.INVISIBLE);
			}
		}
	}
}
