package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileCategorySelectionListView;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.custom.HMessageListView;
import com.skt.simplesync.custom.ThumbnailItem;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.ShareRequestHandler;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen activity. It sets up the file lists, category selectors,
 * buttons, and message panel, then decides whether to show the local
 * storage view or a connected remote view and starts any pending share
 * request.
 */
public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener,
		HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState {
	private static final String TAG = "MainActivity";
	private ClientTCPManager cm = null;
	
	private RelativeLayout rlSearchToolBar;
	
	private LinearLayout llSinglTapLayout; 				// 디바이스 이름 탭 레이아웃 (단일뷰)
	private LinearLayout llMyStorageList;				// 단일 리스트 뷰 그룹 레이아웃
	private LinearLayout llDualTapLayout;				// 디바이스 이름 탭 레이아웃 (듀얼뷰)
	private LinearLayout llConnectedList;				// 듀얼 리스트 뷰 그룹 레이아웃
	
	private TextView tvMyStorageDeviceName;				// Device Name (단일뷰)
	private TextView tvLocalDeviceName;					// Client Name (듀얼뷰 / 로컬 디바이스)
	private ImageView ivLocalDeviceIcon;				// Client Icon (듀얼뷰 / 로컬디바이스 )
	private ImageView ivRemoteDeviceIcon;				// Server Icon (듀얼뷰 / 리모트 디바이스 ) 

	private ImageButton ibTransfer;
	private ImageButton ibSearch;
	private EditText edSearch;
	
	public static String sServerModel = "";				// Set when Connected
	
	private LinearLayout llLocalFolderInfo;
	private LinearLayout llRemoteFolderInfo;
	private LinearLayout llMyStorageActionButtons;
	private RelativeLayout rlRemoteList;
	private FrameLayout rlRemoteActionButtons;
	private FrameLayout rlLocalActionButtons;
	private TextView tvMyStorageFolderName;
	private TextView tvLocalFolderName;
	private TextView tvLocalNoListText;
	private Button btnMyStorageCurrentFolderName, btnLocalCurrentFolderName ,btnRemoteCurrentFolderName;
	
	private ImageButton ibMyStorageDelete, ibMyStorageOpen, ibMyStorageClearSelect, ibMyStoragePlay, ibMyStorageView;
		
	private ImageButton ibLocalDelete;
	private ImageButton ibLocalOpen;
	private ImageButton ibLocalClearSelect;
	
	private ImageButton ibLocalPlay;
	private ImageButton ibLocalView;
	
	private ImageButton ibRemotePlay;
	private ImageButton ibRemoteView;

	private ImageButton ibRemoteDelete;
	private ImageButton ibRemoteOpen;
	private ImageButton ibRemoteClearSelect;
	
	// Tab물려 있지 않고 왼쪽정렬, 오른쪽정렬 에 따른 버튼 변화
	private ImageButton ibDongleLocalDelete;
	private ImageButton ibDongleLocalDeleteBack;

	private ImageButton ibDongleLocalPlay;
	private ImageButton ibDongleLocalClearSelect;
	
	private ImageButton ibDongleLocalStreamingPlay;
	private ImageButton ibDongleLocalStreamingPlayBack;
	
	private ImageButton ibDPFRemoteDelete;
	private ImageButton ibDPFRemoteClearSelect;

	private ImageButton ibDPFRemotePlay;
	
	private HMessageListView hlvMessage;
	private TextView tvDelayedReasonMessage;
	
	private HFileListView flvMyStorageAudio;
	private HFileListView flvMyStorageVideo;
	private HFileGridView fgvMyStorageImage;
	
	private HFileListView flvMyStorageFile;
	
	private HFileListView flvMyStorageSearchAudio;
	private HFileListView flvMyStorageSearchVideo;
	
	private HFileGridView fgvMyStorageSearchImage;
	private HFileListView flvMyStorageSearchFile;
	
	private HFileListView flvLocalAudio;
	private HFileListView flvLocalVideo;
	private HFileGridView fgvLocalImage;
	
	private HFileListView flvRemoteAudio;
	private HFileListView flvRemoteVideo;
	private HFileGridView fgvRemoteImage;
	
	private HFileListView flvRemoteImage;
	
	private HFileListView flvLocalFile;
	
	private HFileListView flvRemoteFile;

	private HFileListView flvSearchAudio;
	private HFileListView flvSearchVideo;
	
	private HFileGridView fgvSearchImage;
	private HFileListView flvSearchFile;
	
	private ImageView ivMessageShadowTop;
	private ImageView ivMessageShadowBottom;

	private Button btnMessageInfoMenu;
	
	private RelativeLayout rlMessageTopInfo;
	private RelativeLayout rlMessageTitleShell;
	
	private TextView  tvMessageLocalDeviceName;
	private TextView  tvMessageRemoteDeviceName; 
	
	private ImageView ivDragged;
	
	private HFileCategorySelectionListView leftCategorySelection;
	private HFileCategorySelectionListView rightCategorySelection;
	private HFileCategorySelectionListView myStorageCategorySelection;
	private LinearLayout llDualCategoryLayout;
	
	/*
	 * Waiting Animation / Custom Menu Area
	 */
	private RelativeLayout rlWaitingAnimation;
	private ImageView ivWaitingAnimation;
	
	private LinearLayout menulayout;
	private ImageView ivCustomMenuHome;
	private ImageView ivCustomMenuSearch;
	private ImageView ivCustomMenuSetting;
	
	LinearLayout bs;
	LinearLayout bsForSelect;
	
	/**
	 * Cleared outside this method; while true, every new onCreate of this class finishes
	 * immediately.
	 */
	public static boolean bMainActivityIsRunning = false;
	
	/**
	 * Connection parameters for the peer, filled from the launch intent only in connected mode.
	 * The port falls back to 8989 when the intent gives none.
	 */
	public static String sPeerServerIP = "";
	public static int sPeerServerPort = 0;
	public static String sTargetSessionKey = "";
	public static String sTargetMacAddress = "";
	public static byte sConnectType = 0;
	/**
	 * Static transfer progress counters, zeroed in onCreate and shared with other classes.
	 */
	public static int iTotalFileToBeTransfered;
	public static int iCurrentIndexOfFileTransfered;
	public static long lTotalTransferAllFileSize;
	public static long lTotalTransferCurrentSize;
	public static long lTransferFileCurrentSize;
	public static long lTransferFileTotalSize;
	/**
	 * Builds the whole screen on first creation. It wires every list, button and category
	 * selector, chooses between stand-alone storage and connected dual view from the launch
	 * intent, and starts the connection in the connected case. It then resets the static transfer
	 * counters and, in connected mode with a pending share, waits for the connection animation
	 * before opening the shared category.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate() **************");
		
		super.onCreate(savedInstanceState);

		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// The screen-off receiver is registered before the running check. An instance that
		// finishes at once because another is already running has still registered it.
		registerReceiver(screenreceiver, screenFilter);
		
		// Guards against a second MainActivity. The static flag is set true only by the first
		// onCreate that gets past this check. While it stays true, any later instance calls
		// finish() and skips all setup below, so none of its view fields are assigned.
		if (bMainActivityIsRunning) {
			Logger.e(TAG, "MainActivity is already running ** exit now");
			finish();
		} else {
			bMainActivityIsRunning = true;
			SDCardMountReceiver.registerSDCardMountReceiver(this);
			
			// Window features must be requested before content is set. Calling this after
			// setContentView throws an AndroidRuntimeException.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.layout_main);

			// Init runs only when DeviceListScreenActivity reports that the server thread is not
			// working, so an already running thread is not initialized a second time.
			if (!DeviceListScreenActivity.isCPNSServerThreadWorking())
				CPNSServerThread.Init(this);			
	
			
			/**
			 * UI Component
			 */
			rlSearchToolBar = (RelativeLayout)findViewById(R.id.container_search_toolbar);
			// The search toolbar starts hidden, and the search menu item is disabled further down
			// in the same setup.
			rlSearchToolBar.setVisibility(View.INVISIBLE);
			
			llSinglTapLayout = (LinearLayout)findViewById(R.id.my_storage_tap);	
			llSinglTapLayout.setOnLongClickListener(buttonLongClickListener);
			
			tvMyStorageDeviceName = (TextView)findViewById(R.id.tv_my_storage_device_name);
			Logger.d(TAG, "CPNSServerThread.sAndroidClientName : " + CPNSServerThread.sAndroidClientName);
			tvMyStorageDeviceName.setText(CPNSServerThread.sAndroidClientName);
			
			tvMyStorageFolderName = (TextView)findViewById(R.id.tv_my_stoage_current_folder_name);
			tvMyStorageFolderName.setText("");
			
			btnMyStorageCurrentFolderName = (Button)findViewById(R.id.btn_my_storage_current_folder_name);
			btnMyStorageCurrentFolderName.setOnClickListener(buttonClickListener);
			btnMyStorageCurrentFolderName.setOnLongClickListener(buttonLongClickListener);
			
			llDualTapLayout = (LinearLayout)findViewById(R.id.local_and_remote_tap);	
			llLocalFolderInfo = (LinearLayout)findViewById(R.id.container_local_folder_info);
			llLocalFolderInfo.setOnLongClickListener(buttonLongClickListener);
			
			ivLocalDeviceIcon = (ImageView)findViewById(R.id.ib_local_device_icon);
			tvLocalDeviceName = (TextView)findViewById(R.id.tv_local_device_name);
			Logger.d(TAG, "CPNSServerThread.sAndroidClientName : " + CPNSServerThread.sAndroidClientName);
			tvLocalDeviceName.setText(CPNSServerThread.sAndroidClientName);
			tvLocalFolderName = (TextView)findViewById(R.id.tv_local_current_folder_name);
			tvLocalFolderName.setText("");

			btnLocalCurrentFolderName = (Button)findViewById(R.id.btn_local_current_folder_name);
			// In dual view both folder-name buttons start invisible. The single-view folder button
			// is left in its layout default.
			btnLocalCurrentFolderName.setVisibility(View.INVISIBLE);
			btnLocalCurrentFolderName.setOnClickListener(buttonClickListener);
			btnLocalCurrentFolderName.setOnLongClickListener(buttonLongClickListener);

			btnRemoteCurrentFolderName = (Button)findViewById(R.id.btn_remote_current_folder_name);
			btnRemoteCurrentFolderName.setVisibility(View.INVISIBLE);
			btnRemoteCurrentFolderName.setOnClickListener(buttonClickListener);
			btnRemoteCurrentFolderName.setOnLongClickListener(buttonLongClickListener);

			llMyStorageActionButtons = (LinearLayout)findViewById(R.id.single_action_button_layout);
			// All action button groups start invisible before any item is selected.
			llMyStorageActionButtons.setVisibility(View.INVISIBLE);

			rlLocalActionButtons = (FrameLayout)findViewById(R.id.container_local_action_buttons);
			rlLocalActionButtons.setVisibility(View.INVISIBLE);

			rlRemoteActionButtons = (FrameLayout)findViewById(R.id.container_remote_action_buttons);
			rlRemoteActionButtons.setVisibility(View.INVISIBLE);
			
			llRemoteFolderInfo = (LinearLayout)findViewById(R.id.container_remote_folder_info);
			rlRemoteList = (RelativeLayout)findViewById(R.id.container_remote_list);

			ivRemoteDeviceIcon = (ImageView)findViewById(R.id.ib_remote_device_icon);
			ivRemoteDeviceIcon.setOnClickListener(buttonClickListener);
			tvRemoteDeviceName = (TextView)findViewById(R.id.tv_remote_device_name); 
			tvRemoteFolderName = (TextView)findViewById(R.id.tv_remote_current_folder_name);
			tvRemoteFolderName.setText("");
			
			llMyStorageList = (LinearLayout)findViewById(R.id.my_storage_category_and_list_layout);
			flvMyStorageAudio = (HFileListView)findViewById(R.id.flv_my_storage_audio);
			flvMyStorageAudio.setDivider(null);
			flvMyStorageAudio.TAG = "MyStorageList Audio";
			flvMyStorageAudio.mAdapter.TAG = "MyStorageList Audio ADAPTER";
			
			// Each single-view list is rooted at the matching local category folder from CPNSUtil.
			// The dual-view local lists below use the same four roots.
			flvMyStorageAudio.sRootDirectory = CPNSUtil.sLocalAudioRootFolder;

			flvMyStorageAudio.setOnItemClickListener(listItemClickListener);
			
			flvMyStorageVideo = (HFileListView)findViewById(R.id.flv_my_storage_video);
			flvMyStorageVideo.setDivider(null);
			flvMyStorageVideo.TAG = "MyStorageList Video";
			flvMyStorageVideo.mAdapter.TAG = "MyStorageList Video ADAPTER";
			
			flvMyStorageVideo.sRootDirectory = CPNSUtil.sLocalVideoRootFolder;
			
			flvMyStorageVideo.setOnItemClickListener(listItemClickListener);
			
			fgvMyStorageImage = (HFileGridView)findViewById(R.id.fgv_my_storage_image);
			fgvMyStorageImage.TAG = "MyStorageList Image";
			fgvMyStorageImage.mAdapter.TAG = "MyStorageList Image ADAPTER";
			
			fgvMyStorageImage.sRootDirectory = CPNSUtil.sLocalImageRootFolder;
			
			fgvMyStorageImage.setOnItemClickListener(listItemClickListener);

			flvMyStorageFile = (HFileListView)findViewById(R.id.flv_my_storage_file);
			flvMyStorageFile.setDivider(null);
			flvMyStorageFile.TAG = "MyStorageList File";
			flvMyStorageFile.mAdapter.TAG = "MyStorageList File ADAPTER";
			
			flvMyStorageFile.sRootDirectory = CPNSUtil.sLocalFileRootFolder;
			
			flvMyStorageFile.setOnItemClickListener(listItemClickListener);

			flvMyStorageSearchAudio = (HFileListView)findViewById(R.id.flv_my_storage_search_audio);
			flvMyStorageSearchAudio.setDivider(null);
			flvMyStorageSearchAudio.TAG = "Searched MyStorageList Audio";
			flvMyStorageSearchAudio.mAdapter.TAG = "Search MyStorageList Audio ADAPTER";
			flvMyStorageSearchAudio.setOnItemClickListener(listItemClickListener);
			// Search result lists start invisible; only the browsing lists are shown until a
			// search is run.
			flvMyStorageSearchAudio.setVisibility(View.INVISIBLE);
			
			flvMyStorageSearchVideo = (HFileListView)findViewById(R.id.flv_my_storage_search_video);
			flvMyStorageSearchVideo.setDivider(null);
			flvMyStorageSearchVideo.TAG = "Searched MyStorageList Video";
			flvMyStorageSearchVideo.mAdapter.TAG = "Search MyStorageList Video ADAPTER";
			flvMyStorageSearchVideo.setOnItemClickListener(listItemClickListener);
			flvMyStorageSearchVideo.setVisibility(View.INVISIBLE);
			
			fgvMyStorageSearchImage = (HFileGridView)findViewById(R.id.fgv_my_storage_search_image);
			fgvMyStorageSearchImage.TAG = "Searched MyStorageList Image";
			fgvMyStorageSearchImage.mAdapter.TAG = "Search MyStorageList Image ADAPTER";
			fgvMyStorageSearchImage.setOnItemClickListener(listItemClickListener);
			fgvMyStorageSearchImage.setVisibility(View.INVISIBLE);

			flvMyStorageSearchFile = (HFileListView)findViewById(R.id.flv_my_storage_search_file);
			flvMyStorageSearchFile.setDivider(null);
			flvMyStorageSearchFile.TAG = "Searched MyStorageList File";
			flvMyStorageSearchFile.mAdapter.TAG = "Search MyStorageList File ADAPTER";
			flvMyStorageSearchFile.setOnItemClickListener(listItemClickListener);
			flvMyStorageSearchFile.setVisibility(View.INVISIBLE);

			llConnectedList = (LinearLayout)findViewById(R.id.local_and_remote_list_layout);
			flvLocalAudio = (HFileListView)findViewById(R.id.flv_local_audio);
			flvLocalAudio.setDivider(null);
			flvLocalAudio.TAG = "LocalList Audio";
			flvLocalAudio.mAdapter.TAG = "LocalList Audio ADAPTER";
			flvLocalAudio.sRootDirectory = CPNSUtil.sLocalAudioRootFolder;

			flvLocalAudio.setOnItemClickListener(listItemClickListener);
			
			flvLocalVideo = (HFileListView)findViewById(R.id.flv_local_video);
			flvLocalVideo.setDivider(null);
			flvLocalVideo.TAG = "LocalList Video";
			flvLocalVideo.mAdapter.TAG = "LocalList Video ADAPTER";
			flvLocalVideo.sRootDirectory  = CPNSUtil.sLocalVideoRootFolder;
			
			flvLocalVideo.setOnItemClickListener(listItemClickListener);								   	 
			
			fgvLocalImage = (HFileGridView)findViewById(R.id.fgv_local_image);
			fgvLocalImage.TAG = "LocalList Image";
			fgvLocalImage.mAdapter.TAG = "LocalList Image ADAPTER";
			fgvLocalImage.setVisibility(View.INVISIBLE);
			
			fgvLocalImage.sRootDirectory = CPNSUtil.sLocalImageRootFolder;
			
			fgvLocalImage.setOnItemClickListener(listItemClickListener);
			
			flvLocalFile = (HFileListView)findViewById(R.id.flv_local_file);
			flvLocalFile.setDivider(null);
			flvLocalFile.TAG = "LocalList File";
			flvLocalFile.mAdapter.TAG = "LocalList File ADAPTER";
			
			flvLocalFile.sRootDirectory = CPNSUtil.sLocalFileRootFolder;
					
			flvLocalFile.setOnItemClickListener(listItemClickListener);
			
			
			flvRemoteAudio = (HFileListView)findViewById(R.id.flv_remote_audio);
			flvRemoteAudio.setDivider(null);
			flvRemoteAudio.TAG = "RemoteList Audio";
			// Remote lists start with an empty root directory; nothing in this method assigns a
			// remote root.
			flvRemoteAudio.sRootDirectory = "";

			flvRemoteAudio.setOnItemClickListener(listItemClickListener);
			
			flvRemoteVideo = (HFileListView)findViewById(R.id.flv_remote_video);
			flvRemoteVideo.setDivider(null);
			flvRemoteVideo.TAG = "RemoteList Video";
			flvRemoteVideo.sRootDirectory  = "";
			
			flvRemoteVideo.setOnItemClickListener(listItemClickListener);								   	 
			
			flvRemoteImage = (HFileListView)findViewById(R.id.flv_remote_image);
			flvRemoteImage.setDivider(null);
			flvRemoteImage.TAG = "RemoteList Image";
			flvRemoteImage.sRootDirectory = "";
			
			flvRemoteImage.setOnItemClickListener(listItemClickListener);
			
			fgvRemoteImage = (HFileGridView)findViewById(R.id.fgv_remote_image);
			fgvRemoteImage.TAG = "RemoteList Image";
			fgvRemoteImage.mAdapter.TAG = "RemoteList Image ADAPTER";
			fgvRemoteImage.setVisibility(View.INVISIBLE);
			
			fgvRemoteImage.sRootDirectory = "";
			
			fgvRemoteImage.setOnItemClickListener(listItemClickListener);
			
			flvRemoteFile = (HFileListView)findViewById(R.id.flv_remote_file);
			flvRemoteFile.setDivider(null);
			flvRemoteFile.TAG = "RemoteList Normal";
			flvRemoteFile.mAdapter.TAG = "RemoteList Normal ADAPTER";
			
			flvRemoteFile.sRootDirectory = "";
					
			flvRemoteFile.setOnItemClickListener(listItemClickListener);

			flvSearchAudio = (HFileListView)findViewById(R.id.flv_search_audio);
			flvSearchAudio.setDivider(null);
			flvSearchAudio.TAG = "SearchList Audio";
			flvSearchAudio.mAdapter.TAG = "SearchList Audio ADAPTER";
			flvSearchAudio.setOnItemClickListener(listItemClickListener);
			flvSearchAudio.setVisibility(View.INVISIBLE);
			
			flvSearchVideo = (HFileListView)findViewById(R.id.flv_search_video);
			flvSearchVideo.setDivider(null);
			flvSearchVideo.TAG = "SearchList Video";
			flvSearchVideo.mAdapter.TAG = "SearchList Video ADAPTER";
			flvSearchVideo.setOnItemClickListener(listItemClickListener);
			flvSearchVideo.setVisibility(View.INVISIBLE);
			
			fgvSearchImage = (HFileGridView)findViewById(R.id.fgv_search_image);
			fgvSearchImage.setOnItemClickListener(listItemClickListener);
			fgvSearchImage.setVisibility(View.INVISIBLE);
			flvSearchFile = (HFileListView)findViewById(R.id.flv_search_file);
			flvSearchFile.setOnItemClickListener(listItemClickListener);	
			flvSearchFile.setVisibility(View.INVISIBLE);
			
			tvLocalNoListText = (TextView)findViewById(R.id.fgv_local_no_list_text);
			tvRemoteNoListText = (TextView)findViewById(R.id.fgv_remote_no_list_text);
			tvMyStorageNoListText = (TextView)findViewById(R.id.tv_my_storage_no_list_text);
			/******************************************************
			 * Add Category in CategorySelectionListView           
			 ******************************************************/
			// Single
			myStorageCategorySelection = (HFileCategorySelectionListView)findViewById(R.id.cslv_my_storage);
			myStorageCategorySelection.setDivider(null);
			// Row order matters: 0 music, 1 video, 2 image, 3 file. The initial selection at the
			// end of onCreate and the share mapping both index these rows by position.
			myStorageCategorySelection.mAdapter.add(getResources().getString(R.string.text_music), R.drawable.category_selection_icon_music);
			myStorageCategorySelection.mAdapter.add(getResources().getString(R.string.text_video), R.drawable.category_selection_icon_movie);
			myStorageCategorySelection.mAdapter.add(getResources().getString(R.string.text_image), R.drawable.category_selection_icon_picture);
			myStorageCategorySelection.mAdapter.add(getResources().getString(R.string.text_file), R.drawable.category_selection_icon_doc_and_normal_file);
			myStorageCategorySelection.setOnItemClickListener(listItemClickListener);
			
			// Double
			llDualCategoryLayout = (LinearLayout)findViewById(R.id.select_layout);
			leftCategorySelection = (HFileCategorySelectionListView)findViewById(R.id.cslv_left);
			leftCategorySelection.setDivider(null);
			// The dual selectors use the same first four rows as the single one, plus row 4
			// (other). Positions 0 to 3 must stay aligned across all three lists.
			leftCategorySelection.mAdapter.add(getResources().getString(R.string.text_music), R.drawable.category_selection_icon_music);
			leftCategorySelection.mAdapter.add(getResources().getString(R.string.text_video), R.drawable.category_selection_icon_movie);
			
			leftCategorySelection.mAdapter.add(getResources().getString(R.string.text_image), R.drawable.category_selection_icon_picture);
			leftCategorySelection.mAdapter.add(getResources().getString(R.string.text_file), R.drawable.category_selection_icon_doc_and_normal_file);
			leftCategorySelection.mAdapter.add(getResources().getString(R.string.text_other), R.drawable.category_selection_icon_phone);
			leftCategorySelection.setOnItemClickListener(listItemClickListener);
			
			rightCategorySelection = (HFileCategorySelectionListView)findViewById(R.id.cslv_right);
			rightCategorySelection.setDivider(null);
			rightCategorySelection.mAdapter.add(getResources().getString(R.string.text_music), R.drawable.category_selection_icon_music);
			rightCategorySelection.mAdapter.add(getResources().getString(R.string.text_video), R.drawable.category_selection_icon_movie);
			
			rightCategorySelection.mAdapter.add(getResources().getString(R.string.text_image), R.drawable.category_selection_icon_picture);
			rightCategorySelection.mAdapter.add(getResources().getString(R.string.text_file), R.drawable.category_selection_icon_doc_and_normal_file);
			rightCategorySelection.mAdapter.add(getResources().getString(R.string.text_other), R.drawable.category_selection_icon_phone);
			rightCategorySelection.setOnItemClickListener(listItemClickListener);

			bs = (LinearLayout)findViewById(R.id.bottom_shadow_layout);
			bsForSelect = (LinearLayout)findViewById(R.id.bottom_shadows_layout_for_select);	

			ivDragged = (ImageView)findViewById(R.id.iv_dragged);

			// The single-view lists get select-all and gesture listeners but no drag listener.
			// Dragging is wired only on the local, remote and search lists of the dual view.
			flvMyStorageAudio.setOnAllItemsSelected(this);
			flvMyStorageAudio.setOnGestureListener(this);
			flvMyStorageVideo.setOnAllItemsSelected(this);
			flvMyStorageVideo.setOnGestureListener(this);
			fgvMyStorageImage.setOnAllItemsSelected(this);
			fgvMyStorageImage.setOnGestureListener(this);
			flvMyStorageFile.setOnAllItemsSelected(this);
			flvMyStorageFile.setOnGestureListener(this);
			flvMyStorageSearchAudio.setOnAllItemsSelected(this);
			flvMyStorageSearchAudio.setOnGestureListener(this);
			flvMyStorageSearchVideo.setOnAllItemsSelected(this);
			flvMyStorageSearchVideo.setOnGestureListener(this);
			fgvMyStorageSearchImage.setOnAllItemsSelected(this);
			fgvMyStorageSearchImage.setOnGestureListener(this);
			flvMyStorageSearchFile.setOnAllItemsSelected(this);
			flvMyStorageSearchFile.setOnGestureListener(this);
			
			flvLocalAudio.setOnItemDraggedListener(this);
			flvLocalAudio.setOnAllItemsSelected(this);
			flvLocalAudio.setOnGestureListener(this);
			flvLocalVideo.setOnItemDraggedListener(this);
			flvLocalVideo.setOnAllItemsSelected(this);
			flvLocalVideo.setOnGestureListener(this);
			fgvLocalImage.setOnItemDraggedListener(this);
			fgvLocalImage.setOnAllItemsSelected(this);
			fgvLocalImage.setOnGestureListener(this);
			flvLocalFile.setOnItemDraggedListener(this);
			flvLocalFile.setOnAllItemsSelected(this);
			flvLocalFile.setOnGestureListener(this);
			
			flvRemoteAudio.setOnItemDraggedListener(this);
			flvRemoteAudio.setOnAllItemsSelected(this);
			flvRemoteAudio.setOnGestureListener(this);
			flvRemoteVideo.setOnItemDraggedListener(this);
			flvRemoteVideo.setOnAllItemsSelected(this);
			flvRemoteVideo.setOnGestureListener(this);
			fgvRemoteImage.setOnItemDraggedListener(this);
			fgvRemoteImage.setOnAllItemsSelected(this);
			fgvRemoteImage.setOnGestureListener(this);
			flvRemoteImage.setOnItemDraggedListener(this);
			flvRemoteImage.setOnAllItemsSelected(this);
			flvRemoteImage.setOnGestureListener(this);
			flvRemoteFile.setOnItemDraggedListener(this);
			flvRemoteFile.setOnAllItemsSelected(this);
			flvRemoteFile.setOnGestureListener(this);
			
			flvSearchAudio.setOnItemDraggedListener(this);
			flvSearchAudio.setOnAllItemsSelected(this);
			flvSearchAudio.setOnGestureListener(this);
			flvSearchVideo.setOnItemDraggedListener(this);
			flvSearchVideo.setOnAllItemsSelected(this);
			flvSearchVideo.setOnGestureListener(this);
			fgvSearchImage.setOnItemDraggedListener(this);
			fgvSearchImage.setOnAllItemsSelected(this);
			fgvSearchImage.setOnGestureListener(this);
			flvSearchFile.setOnItemDraggedListener(this);
			flvSearchFile.setOnAllItemsSelected(this);
			flvSearchFile.setOnGestureListener(this);
			
			ibTransfer = (ImageButton)findViewById(R.id.ib_transfer);
			// Transfer starts disabled and accepts no clicks until something enables it.
			ibTransfer.setEnabled(false);
			ibTransfer.setOnClickListener(buttonClickListener);
			ibTransfer.setOnLongClickListener(buttonLongClickListener);
			
			ibLocalPlay = (ImageButton)findViewById(R.id.ib_local_play);
			ibLocalPlay.setOnClickListener(buttonClickListener);

			ibLocalView = (ImageButton)findViewById(R.id.ib_local_view);
			ibLocalView.setOnClickListener(buttonClickListener);
			
			ibRemotePlay = (ImageButton)findViewById(R.id.ib_remote_play);
			ibRemotePlay.setOnClickListener(buttonClickListener);
			
			ibRemoteView = (ImageButton)findViewById(R.id.ib_remote_view);
			ibRemoteView.setOnClickListener(buttonClickListener);
			
			edSearch = (EditText)findViewById(R.id.edittext_search_id); 
			ibSearch = (ImageButton)findViewById(R.id.imagebutton_search_id);
			ibSearch.setOnClickListener(buttonClickListener);
			
			ibMyStorageDelete = (ImageButton)findViewById(R.id.ib_my_storage_delete);		
			ibMyStorageDelete.setOnClickListener(buttonClickListener);
			ibMyStorageOpen = (ImageButton)findViewById(R.id.ib_my_storage_open);
			ibMyStorageOpen.setOnClickListener(buttonClickListener);
			ibMyStorageClearSelect = (ImageButton)findViewById(R.id.ib_my_storage_clear_select);
			ibMyStorageClearSelect.setOnClickListener(buttonClickListener);
			ibMyStoragePlay = (ImageButton)findViewById(R.id.ib_my_storage_play);
			ibMyStoragePlay.setOnClickListener(buttonClickListener);
			ibMyStorageView = (ImageButton)findViewById(R.id.ib_my_storage_view);
			ibMyStorageView.setOnClickListener(buttonClickListener);			
			
			
			ibLocalDelete = (ImageButton)findViewById(R.id.ib_local_delete);		
			ibLocalDelete.setOnClickListener(buttonClickListener);
			
			ibLocalOpen = (ImageButton)findViewById(R.id.ib_local_open);
			ibLocalOpen.setOnClickListener(buttonClickListener);
			
			ibRemoteDelete = (ImageButton)findViewById(R.id.ib_remote_delete);		
			ibRemoteDelete.setOnClickListener(buttonClickListener);
			
			ibRemoteOpen = (ImageButton)findViewById(R.id.ib_remote_open);
			ibRemoteOpen.setOnClickListener(buttonClickListener);
			
			ibLocalClearSelect = (ImageButton)findViewById(R.id.ib_local_clear_select);
			ibLocalClearSelect.setOnClickListener(buttonClickListener);
			
			ibRemoteClearSelect = (ImageButton)findViewById(R.id.ib_remote_clear_select);
			ibRemoteClearSelect.setOnClickListener(buttonClickListener);
			
			/**
			 * 동글 버튼 id 선언
			 */
			ibDongleLocalDelete = (ImageButton)findViewById(R.id.ib_dongle_local_delete);
			ibDongleLocalDeleteBack = (ImageButton)findViewById(R.id.ib_dongle_local_delete_back);
			ibDongleLocalPlay = (ImageButton)findViewById(R.id.ib_dongle_local_play);
			ibDongleLocalClearSelect = (ImageButton)findViewById(R.id.ib_dongle_local_clear_select);
			ibDongleLocalStreamingPlay = (ImageButton)findViewById(R.id.ib_dongle_local_streaming_play);
			ibDongleLocalStreamingPlayBack = (ImageButton)findViewById(R.id.ib_dongle_local_streaming_play_back);
			
			ibDongleLocalDelete.setOnClickListener(buttonClickListener);
			ibDongleLocalDeleteBack.setOnClickListener(buttonClickListener);
			ibDongleLocalPlay.setOnClickListener(buttonClickListener);
			ibDongleLocalClearSelect.setOnClickListener(buttonClickListener);
			ibDongleLocalStreamingPlay.setOnClickListener(buttonClickListener);
			ibDongleLocalStreamingPlayBack.setOnClickListener(buttonClickListener);
			
			ibDPFRemoteDelete = (ImageButton)findViewById(R.id.ib_dpf_remote_delete);
			ibDPFRemoteClearSelect = (ImageButton)findViewById(R.id.ib_dpf_remote_clear_select);
			ibDPFRemotePlay = (ImageButton)findViewById(R.id.ib_dpf_remote_play);
			
			ibDPFRemoteDelete.setOnClickListener(buttonClickListener);
			ibDPFRemoteClearSelect.setOnClickListener(buttonClickListener);
			ibDPFRemotePlay.setOnClickListener(buttonClickListener);
			
			
			rlMessageTopInfo = (RelativeLayout)findViewById(R.id.container_message_info);
			rlMessageTitleShell = (RelativeLayout)findViewById(R.id.container_message_title_shell_layout);
			ivMessageShadowTop = (ImageView)findViewById(R.id.container_message_shadow_top_image);
			ivMessageShadowBottom = (ImageView)findViewById(R.id.container_message_shadow_bottom_image);
			btnMessageInfoMenu = (Button)findViewById(R.id.container_message_info_menu_button);
			
			tvMessageLocalDeviceName = (TextView)findViewById(R.id.container_message_info_local_device_name);
			tvMessageLocalDeviceName.setText(CPNSServerThread.sAndroidClientName);
			
			tvMessageRemoteDeviceName = (TextView)findViewById(R.id.container_message_info_remote_device_name);
			
			
			btnMessageInfoMenu.setOnClickListener(buttonClickListener);
			
			hlvMessage = (HMessageListView)findViewById(R.id.message_listview);
			hlvMessage.setDivider(null);
			hlvMessage.setActivity(this);
			
			/**
			 * Custom Menu Area
			 */
			// Menu Bar
			menulayout = (LinearLayout)findViewById(R.id.custom_menu_bar_layout);
			
			ivCustomMenuHome = (ImageView)findViewById(R.id.custom_menu_home_btn);
			ivCustomMenuHome.setOnClickListener(menuClickListener);
			
			ivCustomMenuSearch = (ImageView)findViewById(R.id.custom_menu_search_btn);
			ivCustomMenuSearch.setOnClickListener(menuClickListener);
			ivCustomMenuSearch.setEnabled(false);
			ivCustomMenuSetting = (ImageView)findViewById(R.id.custom_menu_setting_btn);
			ivCustomMenuSetting.setOnClickListener(menuClickListener);
			
			// Waiting
			tvDelayedReasonMessage = (TextView)findViewById(R.id.tv_main_delayed_reason_message);
			
			rlWaitingAnimation = (RelativeLayout)findViewById(R.id.rl_waiting_animation);

			// Setting a click listener makes the overlay clickable. Touches on the waiting
			// background are consumed here instead of reaching the lists and buttons underneath.
			rlWaitingAnimation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// DO NOTHING
					// 접속 대기 배경을 클릭/터치하여도 아무런 반응이 없어야 한다.
				}
			});
			ivWaitingAnimation = (ImageView)findViewById(R.id.iv_waiting_animation);

			// The cast requires the image's background to be an AnimationDrawable; any other
			// drawable type throws ClassCastException here.
			waitingAnimation = (AnimationDrawable)ivWaitingAnimation.getBackground();
			// Posted rather than run directly, so the animation runnable executes on the UI thread
			// after the view has been queued for layout instead of during onCreate.
			ivWaitingAnimation.post(animationRunnable);
			
			HMediaScanner.mResolver = getContentResolver();
			// The application context is stored in the static field rather than the activity, so
			// HMediaScanner does not keep this activity alive after it is destroyed.
			HMediaScanner.mContext = getApplicationContext();
			
			Intent receivedIntent = getIntent();

			Logger.d(TAG, "mCurrentType == DeviceType.STAND_ALONE = " + receivedIntent.getBooleanExtra("LaunchMyStorageMode", false));
			
			// A missing LaunchMyStorageMode extra counts as false and takes the connected path.
			// Only the stand-alone case assigns mCurrentType here; the branch below tests it
			// again.
			if (receivedIntent.getBooleanExtra("LaunchMyStorageMode", false)) {
				mCurrentType = DeviceType.STAND_ALONE;
			} else {
				// getStringExtra returns null when the extra is absent, so sServerModel can become
				// null even though it starts as an empty string.
				sServerModel = receivedIntent.getStringExtra("ServerModel");
				setRemoteServerInfoIconAndName(sServerModel, receivedIntent.getStringExtra("ServerName"));
			}

			// Created before the connect call and before ThumbnailItem.initalize, both of which
			// depend on this manager existing.
			cm = new ClientTCPManager(MainActivity.this);

			if(mCurrentType == DeviceType.STAND_ALONE) {
				Logger.d(TAG, "onCreate() - mCurrentType == DeviceType.STAND_ALONE!!");
				// Stand-alone mode hides every dual-view container and shows only the single tab,
				// its category list and its file lists.
				llDualTapLayout.setVisibility(View.INVISIBLE);
				llConnectedList.setVisibility(View.INVISIBLE);
				llDualCategoryLayout.setVisibility(View.INVISIBLE);

				llSinglTapLayout.setVisibility(View.VISIBLE);
				myStorageCategorySelection.setVisibility(View.VISIBLE);
				llMyStorageList.setVisibility(View.VISIBLE);

				bs.setVisibility(View.INVISIBLE);
				bsForSelect.setVisibility(View.GONE);

				// Stand-alone mode uses the storage-specific bottom shadow instead of the message
				// shadow and the dual-view shadows.
				ivMessageShadowBottom.setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.my_storage_bottom_shadow_layout)).setVisibility(View.VISIBLE);
			} else {
				llSinglTapLayout.setVisibility(View.INVISIBLE);
				myStorageCategorySelection.setVisibility(View.INVISIBLE);
				llMyStorageList.setVisibility(View.INVISIBLE);

				llDualTapLayout.setVisibility(View.VISIBLE);
				llConnectedList.setVisibility(View.VISIBLE);
				llDualCategoryLayout.setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.my_storage_bottom_shadow_layout)).setVisibility(View.GONE);

				// The peer's address, session key, MAC address and connect type are stored in
				// statics before tryToConnectTo is called. The IP, key and MAC are null when their
				// extras are absent; the connect type defaults to 0.
				sPeerServerIP = receivedIntent.getStringExtra("ServerIPAddress");
				sPeerServerPort = receivedIntent.getIntExtra("ServerPort", 0);
				// A missing or zero ServerPort extra falls back to 8989. Any other value,
				// including a negative one, is kept as given.
				if (sPeerServerPort == 0) sPeerServerPort = 8989;
				sTargetSessionKey = receivedIntent.getStringExtra("ServerSessionKey");
				sTargetMacAddress = receivedIntent.getStringExtra("ServerMACAddress");
				sConnectType = receivedIntent.getByteExtra("ServerConnectType", (byte)0);
				tryToConnectTo(sPeerServerIP);
			}
			
			/**
			 * Activity에서 사용할 멤버변수 초기화 
			 */
			lTotalTransferAllFileSize = 0;
			lTotalTransferCurrentSize = 0;
			lTransferFileTotalSize = 0;
			lTransferFileCurrentSize = 0;
			
			iCurrentIndexOfFileTransfered = 0;		// 현재 전송 중인 파일 Index
			iTotalFileToBeTransfered = 0;			// 전송 대상 전체 파일 개수
			FileTransferDialogActivity.iPercent = 0;
			FileTransferDialogActivity.iTotalPercent = 0;
			
			// Exit and disconnect flags are cleared so that a new instance does not inherit
			// requests from a previous one through the statics.
			bWantToExitIsRunning = false;
			
			// Receives the ClientTCPManager created above; moving this before that line would pass
			// null.
			ThumbnailItem.initalize(getResources(), cm);
			bUserWantToDisconnect = false;
			if (mCurrentType == DeviceType.STAND_ALONE) {

				// Simulates a tap on row 0 (music) of the single category list with a null view
				// and id 0. listItemClickListener must handle a null view for this call.
				listItemClickListener.onItemClick(myStorageCategorySelection, null, 0, 0);
			
			} else {
			
				// Without a pending share request in connected mode, no category is opened here
				// and the dual selector stays visible.
				if (ShareRequestHandler.isFileListEmpty() == false) { 
					
					Logger.d(TAG, "+++ ShareRequestHandler.isFileListEmpty() == false");
					
					llDualCategoryLayout.setVisibility(View.INVISIBLE);
					llDualCategoryLayout.setVisibility(View.GONE);
					// While a share request is pending, the dual category selector is hidden and
					// the matching category is opened programmatically by the timer below once the
					// connection wait ends.
					int mimeTypeInt = ShareRequestHandler.getMimeTypeInt();
					// Maps the shared MIME type to a row of leftCategorySelection: 0 music, 1
					// video, 2 image, and any other value to 3 (file). For example, 1 opens video,
					// while 7 or -1 both open file. Row 4 (other) is never chosen here.
					int iNewInitialPosition = (mimeTypeInt == 0) ? 0 : (mimeTypeInt == 1) ? 1 : (mimeTypeInt == 2) ? 2 : 3;

					final Timer connectWaitTimer = new Timer();
					final int initialPosition = iNewInitialPosition;
					
					// Waits until the connection animation stops, then opens the shared category
					final TimerTask connectWaitTimerTask = new TimerTask() {
						@Override
						public void run() {
	
							if (blWaitingAnimation == false) {
								Logger.d(TAG, "+++ TIMER IS DEAD!!");
								// Cancelling a Timer from inside its own task lets the current run
								// finish and stops all later runs. The category click is therefore
								// posted once, on the first tick that sees the waiting animation
								// stopped.
								connectWaitTimer.cancel();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listItemClickListener.onItemClick(leftCategorySelection, null, initialPosition, 0);
									}
								});
								
							}
							else
								Logger.d(TAG, "+++ TIMER IS ALIVE!!");
						}
					};
					// Polls once per second, with the first check one second after scheduling.
					// Fixed-rate scheduling means a delayed tick is followed by catch-up runs
					// rather than a shifted schedule.
					connectWaitTimer.scheduleAtFixedRate(connectWaitTimerTask, 1000, 1000);
				}
			}
		}
	}
}
