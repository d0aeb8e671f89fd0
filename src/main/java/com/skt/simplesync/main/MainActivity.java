package com.skt.simplesync.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSClientThread;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileCategorySelectionListView;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.custom.HMessageListView;
import com.skt.simplesync.custom.ThumbnailItem;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.demo.VideoViewActivity;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.setting.SettingActivity;
import com.skt.simplesync.splashscreen.SplashScreenActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.ErrorChecker;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;
import com.skt.simplesync.util.ShareRequestHandler;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The activity itself receives drag, select-all and gesture callbacks from HDragged, and SD card
 * mount state changes through ISDCardMountState.
 *
 * Main screen of the app. STAND_ALONE uses the single My Storage pane. Every other device type
 * shows a local pane and a remote pane with a transfer button between them, and a selection on one
 * side always clears the other.
 *
 * Main screen activity. It sets up the file lists, category selectors,
 * buttons, and message panel, then decides whether to show the local
 * storage view or a connected remote view and starts any pending share
 * request.
 *
 * Main screen that takes drag, select-all and gesture callbacks from the file views and reacts to
 * SD card mount state.
 *
 * Main screen. Its public static fields hold the transfer, delete and peer-connection state for
 * the whole app. Background threads here read and write that state, and so can other classes.
 *
 * Main Handler Activity
 *
 * Main screen that shows local, remote and search file lists per content type and drives queued
 * downloads through the TCP client.
 *
 * Drives uploads to a connected device one file at a time. Each completion callback updates the
 * lists and then requests the next file from lsLocalFile.
 *
 * Main screen that shows local, remote and storage file lists, receives drag, select-all and
 * gesture callbacks from HDragged, and closes the app when the SD card is unmounted.
 */
public class MainActivity extends Activity implements
        HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState {

    private static final String TAG = "MainActivity";
    private static final int RELAY_SVR_CONNECT_DELAY_TIME = 1000;

    public static final int ACTIVITY_ID = 234254289;
    public static final int RELAY_SVR_EVENT_CONNECT = 1;
    public static final int RELAY_SVR_EVENT_LOADING_CLS = 2;
    private static final int CONTENT_TYPE_MESSAGE = 100;

    /**
     * These three codes are distinct from each other and from ACTIVITY_ID.
     */
    public static final int LOCAL_FILE_DELETE_ACTIVITY_ID = 1111;
    public static final int REMOTE_FILE_DELETE_ACTIVITY_ID = 2222;
    public static final int SETTING_ACTIVITY_ID = 3333;

    /**
     * The peer port starts at this value of 0 until a server port is assigned.
     */
    public static final int SERVER_DEFAULT_PORT = 0;

    /**
     * Written as 2048 * 1024, this is 2,097,152 bytes. The product is computed in int and then
     * widened to long. This is safe because it is far below the int limit.
     */
    public static final long TWO_MEGA_BYTES = 2048 * 1024;

    /**
     * Each list is upper-case extensions separated by single spaces. Keep that form when editing a
     * list.
     */
    public static final String AVAILABLE_AUDIO_FORMAT_IN_SPEAKER = "MP3 OGG WAV FLAC M4A 3GA 3GP";
    public static final String AVAILABLE_AUDIO_FORMAT_IN_DPF = "MP3 OGG WMA WAV 3GA 3GP";
    public static final String AVAILABLE_VIDEO_FORMAT_IN_DPF = "AVI MP4";
    public static final String AVAILABLE_IMAGE_FORMAT_IN_DPF = "JPEG JPG BMP";

    public static final int CONTENT_TYPE_AUDIO = 6;
    public static final int CONTENT_TYPE_VIDEO = 5;
    public static final int CONTENT_TYPE_IMAGE = 7;
    public static final int CONTENT_TYPE_FILE = 8;

    /**
     * Each search type is its category type plus 10: audio 6 to 16, video 5 to 15, image 7 to 17,
     * file 8 to 18. Keep the offset if a category is added. The message type of 100 is outside
     * both ranges.
     */
    public static final int CONTENT_TYPE_SEARCH_AUDIO = 16;
    public static final int CONTENT_TYPE_SEARCH_VIDEO = 15;
    public static final int CONTENT_TYPE_SEARCH_IMAGE = 17;
    public static final int CONTENT_TYPE_SEARCH_FILE = 18;

    public static final String CONTENTTYPE = "contenttype";
    public static final String MEDIAURI= "media_uri";

    /**
     * The category indexes run from 0 to 4 with no gaps.
     */
    public static final int CATEGORY_INDEX_AUDIO = 0;
    public static final int CATEGORY_INDEX_VIDEO = 1;
    public static final int CATEGORY_INDEX_IMAGE = 2;
    public static final int CATEGORY_INDEX_FILE = 3;
    public static final int CATEGORY_INDEX_WITH_PC_ONLY = 4;

    /**
     * These strings are used as key names. Changing a value breaks anything that reads data stored
     * or passed under the old name.
     */
    public static final String SERVER_NAME = "ServerName";
    public static final String SERVER_IP_ADDRESS = "ServerIPAddress";
    public static final String SERVER_PORT = "ServerPort";
    public static final String SERVER_SESSION_KEY = "ServerSessionKey";
    public static final String SERVER_MAC_ADDRESS = "ServerMACAddress";
    public static final String SERVER_MODEL = "ServerModel";
    public static final String SERVER_CONNECT_TYPE = "ServerConnectType";

    public static final String TRANSFERFILENAME = "TRANSFERFILENAME";
    public static final String FILENAMETODELETE = "FILENAMETODELETE";
    public static final String FILEFULLPATHTODELETE = "FILEFULLPATHTODELETE";

    public static final String LAUNCH_MY_STORAGE_MODE = "LaunchMyStorageMode";

    /**
     * Inserting a constant anywhere but the end changes the ordinal() of the constants after it.
     *
     * Kind of device on the other side; DPF and STAND_ALONE switch which views and buttons this
     * activity uses.
     *
     * STAND_ALONE means no peer device; the Back handling uses the MyStorage views for it and
     * exits from the content screens.
     *
     * Remote device type
     *
     * Kind of connected peer. DPF changes which view holds remote images and how remote items are
     * looked up.
     *
     * The kind of device on the other end. DPF and SPEAKER change where uploaded items are placed
     * in the remote lists below.
     */
    //DeviceType enumeration
    public enum DeviceType { // item이 아니라 무조건 configuration의 type으로 구분한다.
    	// For Distinguishing each remote devices
    	NONE,
    	ANDROID, // 폰, 클라이언트들 모두 해당되면 얘이다
    	DPF,
    	PC,
    	SPEAKER,
    	NAVI,
    	IPHONE,
    	PMP,
    	STAND_ALONE	//Client, Server 없고 자기 디바이스만 보는 모드
    };

    /**
     * Static state is shared by every instance and lives as long as the process does, so it
     * outlasts a single activity object. Any new instance sees the values left by the last one.
     *
     * Cleared outside this method; while true, every new onCreate of this class finishes
     * immediately.
     */
    public static boolean bMainActivityIsRunning = false;
    private boolean bIsRunningInstance = false;
    /**
     * This flag is static, so it is shared by every instance of this activity.
     *
     * Cleared at the end of onActivityResult, except on the early returns that leave that method
     * before its last line.
     */
    public static boolean bDoRefreshingLocalList = true;

    private int iDraggedImageWidth;
	private int iDraggedImageHeight;
	/**
	 * This stays false until a size is recorded in the two fields above.
	 */
	private boolean bIsImageDraggedSet = false;

	/**
	 * A blank final instance field, like the other finals declared without a value below. Java
	 * requires every constructor to assign it exactly once, and it cannot change after that.
	 */
    private final int CONTENT_TYPE_SELECT_CATEGORY = 0;
    /**
     * Codes for the visible content: 0 category selection, 6 audio, 5 video, 7 image, 8 file, the
     * same plus 10 for their search results (16, 15, 17, 18), and 100 for the message screen. Many
     * branches test these literals directly.
     *
     * Which pane is showing. 5, 6, 7 and 8 are the video, audio, image and file views. 15, 16, 17
     * and 18 are the search views for those same kinds, in that order.
     */
    //--for upload
    private int iCurrentContentType = CONTENT_TYPE_SELECT_CATEGORY;

    /**
     * Read on the UI thread before waitionAction is called, so it is not called twice for the same
     * state.
     */
    private boolean blWaitingAnimation = false;
	/**
	 * Single-bit flags, so several waits (local 1, remote 2, connect 4, remote delete 8) can be
	 * active together in iProgressWaitingFlag and each can be closed on its own.
	 */
    private final int PROGRESS_WAITING_LOCAL = 1 << 0;
    private final int PROGRESS_WAITING_REMOTE = 1 << 1;
    private final int PROGRESS_WAITING_CONNECT = 1 << 2;
    private final int PROGRESS_WAITING_DELETE_REMOTE = 1 << 3;

    /**
     * Host of the connected peer. The remote streaming URLs are built from it, so it must be set
     * before any remote file is opened.
     *
     * Connection parameters for the peer, filled from the launch intent only in connected mode.
     * The port falls back to 8989 when the intent gives none.
     *
     * Static, so the value is shared by every instance and read by moveChangeDeviceScreen without
     * an instance field.
     *
     * Returned to the calling activity when this screen exits.
     */
    public static String sPeerServerIP = "";
    public static int sPeerServerPort = SERVER_DEFAULT_PORT;
	public static String sServerModel = "";				// Set when Connected
    public static String sTargetSessionKey = "";
    public static String sTargetMacAddress = "";
    /**
     * As a byte with no initializer, this starts at 0.
     */
	public static byte sConnectType = 0;

    /**
     * Static transfer progress counters, zeroed in onCreate and shared with other classes.
     *
     * These statics are shared with the transfer dialog and the completion callbacks, and hold the
     * state of only one batch at a time.
     *
     * @ Member variables
     *
     * Queue state shared with the transfer code: iCurrentIndexOfFileTransfered indexes
     * lsRemoteFile and is reset to 0 once it reaches iTotalFileToBeTransfered.
     *
     * These hold the batch size and the count of files already finished. The index also picks the
     * next file from lsLocalFile, so that list must hold at least iTotalFileToBeTransfered items.
     *
     * Static transfer counters are shared by every instance of this activity; transferFailed()
     * reads both of them.
     */
    public static int iTotalFileToBeTransfered = 0;
    /**
     * Indexes lsRemoteFile during a download and lsLocalFile during an upload, as
     * getCurrentTransferingFileFullPath reads it.
     *
     * Index into lsRemoteFile of the file currently being received. It is reset to 0 on exit and
     * on disconnect.
     */
	public static int iCurrentIndexOfFileTransfered = 0; // 성공과 실패 모두 iCurrentIndexOfFileTransfered 값을
															// 증가시킨다
															// 오직 request이후에 수행했는지 안했는지를 알기위해...
    /**
     * Counts files skipped during the batch, such as ones deleted from storage before their turn
     * came.
     */
    private static int iFailedTransferItem = 0;
    /**
     * Both lists exist from class load, so they are never null unless reassigned. They are plain
     * ArrayLists, shared by every instance.
     */
    // for request handling
    public static List<FileItem> lsLocalFile = new ArrayList<FileItem>();
    public static List<FileItem> lsRemoteFile = new ArrayList<FileItem>();
    /**
     * Each file is sent to sRemoteDirectory + "/" + its name. A trailing slash here would give a
     * double slash in the remote path.
     */
    public static String sRemoteDirectory = "";
    /**
     * The file name is concatenated directly onto this path, so it must end with a separator.
     *
     * Used as a raw prefix and concatenated directly with a file name, so it must end with a
     * separator. With "" the containment check falls back to the working directory.
     */
    public static String sLocalDirectory = "";
    private Thread cmThread = null;
    // Bit flags of the active progress waits: 1 = local, 2 = remote, 4 = connect, 8 = remote delete
    private int iProgressWaitingFlag = 0;
    /**
     * This stays null until assigned, and so does the delete path array below.
     *
     * Selected items handed to the play screen; they are set just before each play or stream
     * request.
     */
    public static FileItem[] fiRemoteThumbnail;
    public static int iCurrentIndexOfFileToBeDeleted = 0;
    public static int iTotalFileToBeDeleted = 0;

	/**
	 * Batch-delete state shared across responses: the paths, how many there are, and the index of
	 * the path whose response is awaited next.
	 */
	public static String[] lsFileFullPathToBeDeleted = null;

    public static String sCurrentRemoteDirectory = "";
    public boolean bChangeServer = false;

    public boolean bUserWantToDisconnect = false;

    // Used to cancel all files to transfer
    public static boolean bTransferIsCanceled = false;

    /**
     * Sizes and running totals are long, so totals above the int limit of 2,147,483,647 bytes can
     * still be held.
     */
    // for transfer status notification
	public static long lTotalTransferAllFileSize = 0; // the whole file size all
														// transfered items
    /**
     * Progress figures for the transfer notification. A skipped file's size is subtracted from
     * lTotalTransferAllFileSize. A refused request resets all four to 0.
     */
	public static long lTotalTransferCurrentSize = 0; // current offset of the
														// whole transfering
														// items
	public static long lTransferFileCurrentSize = 0; // current offset of single
														// file item
	public static long lTransferFileTotalSize = 0; // single item's file size
    public static String sCurrentTransferingFilename = "";
    public static String sCurrentTransferingFullPath = "";
    /**
     * Set whenever the batch stops on an error.
     */
	public static boolean bTransferFailed = false; // if transfer failed 
    private final int TRANSFER_DIALOG_ID = 161723;
    private final int MESSAGE_UPDATE_DIALOG_ID = 123453;

    /**
     * This is null until a device type is set.
     *
     * Keeps its last value when an unrecognized server model is reported.
     *
     * Type of the connected remote device
     */
    private DeviceType mCurrentType = DeviceType.NONE;

    private boolean bStillWaitingForNextRemoteList = false;
    private boolean bWantToExitIsRunning = false;
    /** set when the connection to the peer failed: wantToExit then names the peer's MAC in the result */
    private boolean bConnectFailed = false;
    /**
     * A key press within 1500 ms of this time is ignored by onKeyDown.
     */
    private long lPreviousButtonClickTime = 0L;
    private int iWaitingThreadForRemoteListTimeOut = 0;
	/**
	 * 20 * 1000 = 20000.
	 */
    private final int MAX_WAITING_TIME = 20 * 1000;
	
    private boolean bShowTransferResult = true;

    LinearLayout bs;
    LinearLayout bsForSelect;
    private Button btnLocalCurrentFolderName;
    private Button btnMessageInfoMenu;
    private Button btnMyStorageCurrentFolderName;
    private Button btnRemoteCurrentFolderName;
	private ClientTCPManager cm = null;
    private EditText edSearch;
    private HFileGridView fgvLocalImage;
    private HFileGridView fgvMyStorageImage;
    private HFileGridView fgvMyStorageSearchImage;
    private HFileGridView fgvRemoteImage;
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
    private HFileListView flvRemoteImage;
    private HFileListView flvRemoteVideo;
    private HFileListView flvSearchAudio;
    private HFileListView flvSearchFile;
    private HFileListView flvSearchVideo;
    private HMessageListView hlvMessage;
    private ImageButton ibDPFRemoteClearSelect;
    private ImageButton ibDPFRemoteDelete;
    private ImageButton ibDPFRemotePlay;
    private ImageButton ibDongleLocalClearSelect;
    // Tab물려 있지 않고 왼쪽정렬, 오른쪽정렬 에 따른 버튼 변화
    private ImageButton ibDongleLocalDelete;
    private ImageButton ibDongleLocalDeleteBack;
    private ImageButton ibDongleLocalPlay;
    private ImageButton ibDongleLocalStreamingPlay;
    private ImageButton ibDongleLocalStreamingPlayBack;
    private ImageButton ibLocalClearSelect;
    private ImageButton ibLocalDelete;
    private ImageButton ibLocalOpen;
    private ImageButton ibLocalPlay;
    private ImageButton ibLocalView;
    private ImageButton ibMyStorageClearSelect;
    private ImageButton ibMyStorageDelete;
    private ImageButton ibMyStorageOpen;
    private ImageButton ibMyStoragePlay;
    private ImageButton ibMyStorageView;
    private ImageButton ibRemoteClearSelect;
    private ImageButton ibRemoteDelete;
    private ImageButton ibRemoteOpen;
    private ImageButton ibRemotePlay;
    private ImageButton ibRemoteView;
    private ImageButton ibSearch;
    // dual area
    private ImageButton ibTransfer;
    private ImageView ivCustomMenuHome;
    private ImageView ivCustomMenuSearch;
    private ImageView ivCustomMenuSetting;
    private ImageView ivDragged;
	private ImageView ivLocalDeviceIcon;				// Client Icon (듀얼뷰 / 로컬디바이스 )
    private ImageView ivMessageShadowBottom;
    // Top/Bottom New Messages Items
    private ImageView ivMessageShadowTop;
	private ImageView ivRemoteDeviceIcon;				// Server Icon (듀얼뷰 / 리모트 디바이스 ) 
    private ImageView ivWaitingAnimation;
    private HFileCategorySelectionListView leftCategorySelection;
	private LinearLayout llConnectedList;				// 듀얼 리스트 뷰 그룹 레이아웃
    // dual category area
    private LinearLayout llDualCategoryLayout;
	private LinearLayout llDualTapLayout;				// 디바이스 이름 탭 레이아웃 (듀얼뷰)
    private LinearLayout llLocalFolderInfo;
    private LinearLayout llMyStorageActionButtons;
	private LinearLayout llMyStorageList;				// 단일 리스트 뷰 그룹 레이아웃
    private LinearLayout llRemoteFolderInfo;
	private LinearLayout llSinglTapLayout; 				// 디바이스 이름 탭 레이아웃 (단일뷰)
    private LinearLayout menulayout;
    private HFileCategorySelectionListView myStorageCategorySelection;
    private HFileCategorySelectionListView rightCategorySelection;
    // ACTION CONTROL LAYOUTS
    private FrameLayout rlLocalActionButtons;
    private RelativeLayout rlMessageTitleShell;
    private RelativeLayout rlMessageTopInfo;
    private FrameLayout rlRemoteActionButtons;
    private RelativeLayout rlRemoteList;
    private RelativeLayout rlSearchToolBar;
    /**
     * Waiting Animation / Custom Menu Area
     */
    private RelativeLayout rlWaitingAnimation;
    /**
     * A java.util.TimerTask can be scheduled only once. Each new delayed message needs a fresh
     * task, and the Timer runs it on its own background thread.
     */
    private TimerTask taskForDelayMessage;
    private Timer timerForDelayMessage;
    private TextView tvDelayedReasonMessage;
	private TextView tvLocalDeviceName;					// Client Name (듀얼뷰 / 로컬 디바이스)
    private TextView tvLocalFolderName;
    private TextView tvLocalNoListText;
    private TextView tvMessageLocalDeviceName;
    private TextView tvMessageRemoteDeviceName;
	private TextView tvMyStorageDeviceName;				// Device Name (단일뷰)
    private TextView tvMyStorageFolderName;
    private TextView tvMyStorageNoListText;
    private TextView tvRemoteDeviceName;
    private TextView tvRemoteFolderName;
    private TextView tvRemoteNoListText;
    private AnimationDrawable waitingAnimation;

    /**
     * Messages from the relay-server connect sequence. what 1 sends the connect request and passes
     * this same handler so replies come back here; if the send fails, the waiting animation is
     * stopped. what 2 closes the connect wait. Any other value is ignored.
     */
    private Handler connectRelayServerHandler = new Handler()
    {
        @Override
    	public void handleMessage(Message msg) 
		{
    		switch( msg.what )
    		{
    		case 1:
    			if( cm.send_CPNS_ISERVER_RELAYSERVER_CONNECT( connectRelayServerHandler ) == false )
    			{
    				waitionAction(false);
    			}
    			break;
    		case 2:
    			closeProgressDialog(PROGRESS_WAITING_CONNECT);
    			break;
    		}
    		
    		return;
		}
    };
    /**
     * Long presses are ignored while the waiting animation runs. Returning false leaves the press
     * unconsumed, so the view's normal click listener still runs when the finger lifts.
     */
    private View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener()
    {
		@Override
		public boolean onLongClick(View v)
		{
		    boolean bRet = false;
		    if( blWaitingAnimation == true )
		    {
		        return bRet;
		    }
		    switch( v.getId() )
		    {
		        case R.id.my_storage_tap:
		        case R.id.container_local_folder_info:
		            // The rescan is skipped on the category selection (0) and the message screen
		            // (100), where no local list is shown, and also while the search bar is open.
		            if( (iCurrentContentType != 100) && (iCurrentContentType != 0) )
		            {
		                if( rlSearchToolBar.getVisibility() == View.VISIBLE )
		                {
		                    Logger.d("MainActivity", "local folder info container is LONG CLICKED DURING search toolbar visible, ignore this click");
		                    return bRet; 
		                }
		                ivLocalDeviceIcon.setPressed(true);
		                // Rescans only when a category list is open, not while the category
		                // chooser is shown.
		                if( leftCategorySelection.getVisibility() != View.VISIBLE )
                        {
		                    runOnUiThread(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    // The wait dialog is shown on the UI thread. The full media
                                    // scan then runs on a separate thread so the UI stays
                                    // responsive, and the list refresh is posted back to the UI
                                    // thread.
                                    showProgressDialog(PROGRESS_WAITING_LOCAL);
                                    new Thread(new Runnable() 
                                    {
                                        @Override
                                        public void run() 
                                        {
                                            HMediaScanner.forceFullMediaScan();
                                            runOnUiThread(new Runnable() 
                                            {
                                                @Override
                        						public void run() 
                        						{
                        						    // leave search mode and go back to the plain list of the same category
                        						    if (iCurrentContentType == 6
                        						            || iCurrentContentType == 16) {
                        						        iCurrentContentType = 6;
                        	                             if( mCurrentType == DeviceType.STAND_ALONE ) {
                        	                                 if(flvMyStorageSearchAudio.getVisibility() == View.VISIBLE) {
                        	                                     flvMyStorageSearchAudio.setVisibility(View.INVISIBLE);
                        	                                     flvMyStorageAudio.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        	                             else {
                        	                                 if(flvSearchAudio.getVisibility() == View.VISIBLE) {
                        	                                     flvSearchAudio.setVisibility(View.INVISIBLE);
                        	                                     flvLocalAudio.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        						    }
                        						    else if (iCurrentContentType == 5
                        						            || iCurrentContentType == 15) {
                        						        iCurrentContentType = 5;
                        	                             if( mCurrentType == DeviceType.STAND_ALONE ) {
                        	                                 if(flvMyStorageSearchVideo.getVisibility() == View.VISIBLE) {
                        	                                     flvMyStorageSearchVideo.setVisibility(View.INVISIBLE);
                        	                                     flvMyStorageVideo.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        	                             else {
                        	                                 if(flvSearchVideo.getVisibility() == View.VISIBLE) {
                        	                                     flvSearchVideo.setVisibility(View.INVISIBLE);
                        	                                     flvLocalVideo.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        						    }
                        						    else if (iCurrentContentType == 7
                        						            || iCurrentContentType == 17) {
                        						        iCurrentContentType = 7;
                        	                             if( mCurrentType == DeviceType.STAND_ALONE ) {
                        	                                 if(fgvMyStorageSearchImage.getVisibility() == View.VISIBLE) {
                        	                                     fgvMyStorageSearchImage.setVisibility(View.INVISIBLE);
                        	                                     fgvMyStorageImage.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        	                             else {
                        	                                 if(fgvSearchImage.getVisibility() == View.VISIBLE) {
                        	                                     fgvSearchImage.setVisibility(View.INVISIBLE);
                        	                                     fgvLocalImage.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        						    }
                        						    else if (iCurrentContentType == 8
                        						            || iCurrentContentType == 18) {
                        						        iCurrentContentType = 8;
                        	                             if( mCurrentType == DeviceType.STAND_ALONE ) {
                        	                                 if(flvMyStorageSearchFile.getVisibility() == View.VISIBLE) {
                        	                                     flvMyStorageSearchFile.setVisibility(View.INVISIBLE);
                        	                                     flvMyStorageFile.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        	                             else {
                        	                                 if(flvSearchFile.getVisibility() == View.VISIBLE) {
                        	                                     flvSearchFile.setVisibility(View.INVISIBLE);
                        	                                     flvLocalFile.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        						    }
                        							refreshLocalList(); // because local list is fetched..
						                        }
                                            });
                                        }
                                    }).start();
                                }
                            });
                        }
		            }
		            break;
		        case R.id.btn_local_current_folder_name:
		        case R.id.btn_remote_current_folder_name:
		            if( rlSearchToolBar.getVisibility() == View.VISIBLE )
		            {
		                Logger.d("MainActivity", "remote current folder name button is clicked DURING search toolbar visible, ignore this click");
		                return bRet;
		            }
		            Logger.d("MainActivity", "onLongClick() is called !!!!");
		            // true consumes the long press, so the folder button's normal click does not
		            // also run.
		            displayCategorySelectionList(); // Display categories list view
		            return true;
		        // The long press only swaps in the pressed image for the direction that applies:
		        // right when the local side has a selection, left otherwise.
		        case R.id.ib_transfer:
		            if( isThereSelectedItemInLocalFileList() == true )
		            {
		                ibTransfer.setImageResource(R.drawable.bt_transfer_right_d);
		            }
		            else
		            {
		                ibTransfer.setImageResource(R.drawable.bt_transfer_left_d);
		            }
		            break;
		    }
		    return bRet; 
		}
    };
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> listView, View v, int position,
				long arg3) 
		{
		    if( blWaitingAnimation == true )
            {
                return;
            }
		    // While the menu is open, a tap on any list only closes the menu and selects nothing.
		    if( menulayout.getVisibility() == View.VISIBLE )
		    {
		        menulayout.setVisibility(View.INVISIBLE);
		    }
		    else
		    {
		        // Any other tap closes the search bar first, with its animation.
		        if( rlSearchToolBar.getVisibility() == View.VISIBLE )
                {
                    startSearchBarAnimation(false);
                    rlSearchToolBar.setVisibility(View.INVISIBLE);
                }
		       switch( listView.getId() )
		       {
    		       case R.id.cslv_my_storage:
    		           // On models whose name contains M110S, low free space (below 2 * 1024 *
    		           // 1024 = 2,097,152 in the units getAvailableMemorySize returns) only shows
    		           // a warning. The category still opens.
    		           if( (Build.MODEL.indexOf("M110S") != -1) && (CPNSUtil.getAvailableMemorySize(false) < (2 * 1024 * 1024) ) )
                       {
                           onToast(getResources().getString(R.string.main_activity_not_enough_external_storage_memory), true);
                       }
    		           // List positions 0 to 3 map to type codes 6, 5, 7 and 8; the same mapping
    		           // appears in every category branch below.
    		           if( position == 0 ) // Music
    		           {
    		               iCurrentContentType = 6;
    		               
    		               // Exactly one category row is marked selected and gets its _d icon. The
    		               // other three are reset, so the highlight never survives from an
    		               // earlier choice.
    		               HFileCategorySelectionListView.FileCategotySelectionItems fcsi 
		               = myStorageCategorySelection.mAdapter.getItem(0);
    		               fcsi.iIcon = R.drawable.icon_music_d;
    		               fcsi.bSelected = true;
    		               
    		               fcsi = myStorageCategorySelection.mAdapter.getItem(1);
    		               fcsi.iIcon = R.drawable.category_selection_icon_movie;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(2);
                           fcsi.iIcon = R.drawable.category_selection_icon_picture;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(3);
                           fcsi.iIcon = R.drawable.category_selection_icon_doc_and_normal_file;
                           fcsi.bSelected = false;
                           
                           myStorageCategorySelection.mAdapter.notifyDataSetChanged();
    		               
                           flvMyStorageAudio.setVisibility(View.VISIBLE);
                           flvMyStorageVideo.setVisibility(View.GONE);
                           fgvMyStorageImage.setVisibility(View.GONE);
                           flvMyStorageFile.setVisibility(View.GONE);
                           
                           // The search lists are hidden as well, so a search left open in another
                           // category does not stay on screen.
                           flvMyStorageSearchAudio.setVisibility(View.GONE);
                           flvMyStorageSearchVideo.setVisibility(View.GONE);
                           fgvMyStorageSearchImage.setVisibility(View.GONE);
                           flvMyStorageSearchFile.setVisibility(View.GONE);
                           
                           refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
    		           }
    		           else if( position == 1 ) // Video
    		           {
    		               iCurrentContentType = 5;
    		               HFileCategorySelectionListView.FileCategotySelectionItems fcsi 
                           = myStorageCategorySelection.mAdapter.getItem(0);
		                   fcsi.iIcon = R.drawable.category_selection_icon_music;
		                   fcsi.bSelected = false;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(1);
		                   fcsi.iIcon = R.drawable.icon_movie_d;
		                   fcsi.bSelected = true;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(2);
		                   fcsi.iIcon = R.drawable.category_selection_icon_picture;
		                   fcsi.bSelected = false;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(3);
		                   fcsi.iIcon = R.drawable.category_selection_icon_doc_and_normal_file;
		                   fcsi.bSelected = false;
		                   
		                   myStorageCategorySelection.mAdapter.notifyDataSetChanged();
    		               
    		               flvMyStorageAudio.setVisibility(View.GONE);
                           flvMyStorageVideo.setVisibility(View.VISIBLE);
                           fgvMyStorageImage.setVisibility(View.GONE);
                           flvMyStorageFile.setVisibility(View.GONE);
                           
                           flvMyStorageSearchAudio.setVisibility(View.GONE);
                           flvMyStorageSearchVideo.setVisibility(View.GONE);
                           fgvMyStorageSearchImage.setVisibility(View.GONE);
                           flvMyStorageSearchFile.setVisibility(View.GONE);
                           
                           refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
    		           }
    		           else if( position == 2 ) // Photo
    		           {
    		               iCurrentContentType = 7;
    		               HFileCategorySelectionListView.FileCategotySelectionItems fcsi 
		                   = myStorageCategorySelection.mAdapter.getItem(0);
		                   fcsi.iIcon = R.drawable.category_selection_icon_music;
		                   fcsi.bSelected = false;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(1);
		                   fcsi.iIcon = R.drawable.category_selection_icon_movie;
		                   fcsi.bSelected = false;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(2);
		                   fcsi.iIcon = R.drawable.icon_picture_d;
		                   fcsi.bSelected = true;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(3);
		                   fcsi.iIcon = R.drawable.category_selection_icon_doc_and_normal_file;
		                   fcsi.bSelected = false;
		                   
		                   myStorageCategorySelection.mAdapter.notifyDataSetChanged();
                           
                           flvMyStorageAudio.setVisibility(View.GONE);
                           flvMyStorageVideo.setVisibility(View.GONE);
                           fgvMyStorageImage.setVisibility(View.VISIBLE);
                           flvMyStorageFile.setVisibility(View.GONE);
                           
                           flvMyStorageSearchAudio.setVisibility(View.GONE);
                           flvMyStorageSearchVideo.setVisibility(View.GONE);
                           fgvMyStorageSearchImage.setVisibility(View.GONE);
                           flvMyStorageSearchFile.setVisibility(View.GONE);
                           
                           refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
    		           }
    		           else if( position == 3 ) // File
                       {
                           iCurrentContentType = 8;
                           HFileCategorySelectionListView.FileCategotySelectionItems fcsi 
                           = myStorageCategorySelection.mAdapter.getItem(0);
                           fcsi.iIcon = R.drawable.category_selection_icon_music;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(1);
                           fcsi.iIcon = R.drawable.category_selection_icon_movie;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(2);
                           fcsi.iIcon = R.drawable.category_selection_icon_picture;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(3);
                           fcsi.iIcon = R.drawable.icon_document_d;
                           fcsi.bSelected = true;
                           
                           myStorageCategorySelection.mAdapter.notifyDataSetChanged();
                           
                           flvMyStorageAudio.setVisibility(View.GONE);
                           flvMyStorageVideo.setVisibility(View.GONE);
                           fgvMyStorageImage.setVisibility(View.GONE);
                           flvMyStorageFile.setVisibility(View.VISIBLE);
                           
                           flvMyStorageSearchAudio.setVisibility(View.GONE);
                           flvMyStorageSearchVideo.setVisibility(View.GONE);
                           fgvMyStorageSearchImage.setVisibility(View.GONE);
                           flvMyStorageSearchFile.setVisibility(View.GONE);
                           
                           refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
                       }
    		           
    		           btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
    		           // Every category opens at its root, so the folder button reads "top".
    		           setLocalChangeFolderButtonText(getResources().getString(R.string.text_top));
    		           ivCustomMenuSearch.setEnabled(true);
    		           
    		           break;
    		       case R.id.flv_my_storage_audio:
    		           flvMyStorageAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageAudio, position);
    		           
                       // A folder is entered only when this tap selected it. A tap on an already
                       // selected folder deselects it and stays, and then only the action buttons
                       // are updated.
                       if( flvMyStorageAudio.mAdapter.mItems.get(position).bDirectory
                               && flvMyStorageAudio.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           refreshLocalListForAudio(flvMyStorageAudio.getItemFullPath(flvMyStorageAudio.mAdapter.getFirstSelectedItemId()) + "/");
                       }
                       else
                       {
                           // Action buttons follow the selection count: delete always,
                           // clear-selection for more than one item, and play, view or open for
                           // exactly one.
                           int iTotalSelected = flvMyStorageAudio.mAdapter.getTotalSelected();
                           if( iTotalSelected > 0 )
                           {
                               hideMyStorageActionButtons();
                               ibMyStorageDelete.setVisibility(View.VISIBLE);
                               if( iTotalSelected > 1 )
                               {
                                   ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibMyStoragePlay.setVisibility(View.VISIBLE);
                               }
                               llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                           }
                       }
    		           
    		           break;
                   case R.id.flv_my_storage_video:
                       flvMyStorageVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageVideo, position);
                       if( flvMyStorageVideo.mAdapter.mItems.get(position).bDirectory
                               && flvMyStorageVideo.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           refreshLocalListForVideo(flvMyStorageVideo.getItemFullPath(flvMyStorageVideo.mAdapter.getFirstSelectedItemId()) + "/");
                       }
                       else
                       {
                           int iTotalSelected = flvMyStorageVideo.mAdapter.getTotalSelected();
                           if( iTotalSelected > 0 )
                           {
                               hideMyStorageActionButtons();
                               ibMyStorageDelete.setVisibility(View.VISIBLE);
                               if( iTotalSelected > 1 )
                               {
                                   ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibMyStoragePlay.setVisibility(View.VISIBLE);
                               }
                               
                               llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                           }
                       }
                       break;
                   case R.id.fgv_my_storage_image:
                       fgvMyStorageImage.mAdapter.toggleSelectedStatus(position);
                       
                       toggleHightLight(v, fgvMyStorageImage, position);
                       if( fgvMyStorageImage.mAdapter.mItems.get(position).bDirectory
                               && fgvMyStorageImage.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           refreshLocalListForImage(fgvMyStorageImage.getItemFullPath(fgvMyStorageImage.mAdapter.getFirstSelectedItemId()) + "/");
                       }
                       else
                       {
                           int iTotalSelected = fgvMyStorageImage.mAdapter.getTotalSelected();
                           if( iTotalSelected > 0 )
                           {
                               hideMyStorageActionButtons();
                               ibMyStorageDelete.setVisibility(View.VISIBLE);
                               if( iTotalSelected > 1 )
                               {
                                   ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibMyStorageView.setVisibility(View.VISIBLE);
                               }
                               
                               llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_my_storage_file:
                       flvMyStorageFile.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageFile, position);
                       if( flvMyStorageFile.mAdapter.mItems.get(position).bDirectory
                               && flvMyStorageFile.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           refreshLocalListForFile(flvMyStorageFile.getItemFullPath(flvMyStorageFile.mAdapter.getFirstSelectedItemId()) + "/");
                       }
                       else
                       {
                           int iTotalSelected = flvMyStorageFile.mAdapter.getTotalSelected();
                           if( iTotalSelected > 0 )
                           {
                               hideMyStorageActionButtons();
                               ibMyStorageDelete.setVisibility(View.VISIBLE);
                               if( iTotalSelected > 1 )
                               {
                                   ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibMyStorageOpen.setVisibility(View.VISIBLE);
                               }
                               
                               llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_my_storage_search_audio:
                       flvMyStorageSearchAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageSearchAudio, position);
                       // Declared inside the switch body, which is one scope, so the later cases
                       // reuse this variable rather than declare their own.
                       int iTotalSelected = flvMyStorageSearchAudio.mAdapter.getTotalSelected();
                       if( iTotalSelected > 0 )
                       {
                           hideMyStorageActionButtons();
                           llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           ibMyStorageDelete.setVisibility(View.VISIBLE);
                           if( iTotalSelected > 1 )
                           {
                               ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibMyStoragePlay.setVisibility(View.VISIBLE);
                           }
                       }
                       else
                       {
                           llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                       }
                       break;
                   case R.id.flv_my_storage_search_video:
                       flvMyStorageSearchVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageSearchVideo, position);
                       iTotalSelected = flvMyStorageSearchVideo.mAdapter.getTotalSelected();
                       if( iTotalSelected > 0 )
                       {
                           hideMyStorageActionButtons();
                           llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           ibMyStorageDelete.setVisibility(View.VISIBLE);
                           if( iTotalSelected > 1 )
                           {
                               ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibMyStoragePlay.setVisibility(View.VISIBLE);
                           }
                       }
                       else
                       {
                           llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                       }
                       break;
                   case R.id.fgv_my_storage_search_image:
                       fgvMyStorageSearchImage.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, fgvMyStorageSearchImage, position);
                       iTotalSelected = fgvMyStorageSearchImage.mAdapter.getTotalSelected();
                       if( iTotalSelected > 0 )
                       {
                           hideMyStorageActionButtons();
                           llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           ibMyStorageDelete.setVisibility(View.VISIBLE);
                           if( iTotalSelected > 1 )
                           {
                               ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibMyStorageView.setVisibility(View.VISIBLE);
                           }
                       }
                       else
                       {
                           llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                       }
                       break;
                   // The braces give this case its own scope, so the name ivCheck can be declared
                   // again in the flv_search_video case.
                   case R.id.flv_my_storage_search_file:
                   {
                       flvMyStorageSearchFile.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageSearchFile, position);
                       ImageView ivCheck = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvMyStorageSearchFile.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivCheck.setVisibility(View.VISIBLE);
                           ivCheck.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivCheck.setVisibility(View.INVISIBLE);
                       }
                       iTotalSelected = flvMyStorageSearchFile.mAdapter.getTotalSelected();
                       if( iTotalSelected > 0 )
                       {
                           hideMyStorageActionButtons();
                           llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           ibMyStorageDelete.setVisibility(View.VISIBLE);
                           if( iTotalSelected > 1 )
                           {
                               ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibMyStorageOpen.setVisibility(View.VISIBLE);
                           }
                       }
                       else
                       {
                           llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                       }
                       break;
                   }
                   case R.id.flv_local_audio:
                       flvLocalAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvLocalAudio, position);
                       // All local action buttons are hidden first, so only the ones set below
                       // remain visible.
                       hideLocalActionButtons();
                       if( flvLocalAudio.mAdapter.mItems.get(position).bDirectory
                               && flvLocalAudio.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           // Pending share requests are dropped before entering a folder, so the
                           // next listing does not move or pre-select shared files.
                           ShareRequestHandler.clear();
                           refreshLocalListForAudio(flvLocalAudio.getItemFullPath(position) + "/");
                       }
                       else
                       {
                           if( flvLocalAudio.mAdapter.getTotalSelected() > 0 )
                           {
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                               rlLocalActionButtons.setVisibility(View.VISIBLE);
                               llLocalFolderInfo.setVisibility(View.INVISIBLE);
                               // A SPEAKER uses its own button set; with several items the "back"
                               // variants of delete and streaming play are shown.
                               if( mCurrentType == DeviceType.SPEAKER )
                               {
                                   if( flvLocalAudio.mAdapter.getTotalSelected() > 1 )
                                   {
                                       ibDongleLocalClearSelect.setVisibility(View.VISIBLE);
                                       ibDongleLocalDeleteBack.setVisibility(View.VISIBLE);
                                       ibDongleLocalStreamingPlayBack.setVisibility(View.VISIBLE);
                                   }
                                   else
                                   {
                                       ibDongleLocalDelete.setVisibility(View.VISIBLE);
                                       ibDongleLocalPlay.setVisibility(View.VISIBLE);
                                       ibDongleLocalStreamingPlay.setVisibility(View.VISIBLE);
                                   }
                               }
                               else
                               {
                                   ibLocalDelete.setVisibility(View.VISIBLE);
                                   if( flvLocalAudio.mAdapter.getTotalSelected() > 1 )
                                   {
                                       ibLocalClearSelect.setVisibility(View.VISIBLE);
                                   }
                                   else
                                   {
                                       ibLocalPlay.setVisibility(View.VISIBLE);
                                   }
                               }
                               
                               // Selecting on the local side clears the remote selection, which is
                               // what lets the transfer button infer upload.
                               removeSelectionInRemoteList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                               rlLocalActionButtons.setVisibility(View.INVISIBLE);
                               llLocalFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_local_video:
                       flvLocalVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvLocalVideo, position);
                       hideLocalActionButtons();
                       if( flvLocalVideo.mAdapter.mItems.get(position).bDirectory
                               && flvLocalVideo.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           refreshLocalListForVideo(flvLocalVideo.getItemFullPath(position) + "/");
                       }
                       else
                       {
                           if( flvLocalVideo.mAdapter.getTotalSelected() > 0 )
                           {
                               ibLocalDelete.setVisibility(View.VISIBLE);
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                               rlLocalActionButtons.setVisibility(View.VISIBLE);
                               llLocalFolderInfo.setVisibility(View.INVISIBLE);
                               if( flvLocalVideo.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibLocalClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibLocalPlay.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInRemoteList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                               rlLocalActionButtons.setVisibility(View.INVISIBLE);
                               llLocalFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.fgv_local_image:
                       fgvLocalImage.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, fgvLocalImage, position);
                       hideLocalActionButtons();
                       if( fgvLocalImage.mAdapter.mItems.get(position).bDirectory
                               && fgvLocalImage.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           refreshLocalListForImage(fgvLocalImage.getItemFullPath(position) + "/");
                       }
                       else
                       {
                           if( fgvLocalImage.mAdapter.getTotalSelected() > 0 )
                           {
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                               rlLocalActionButtons.setVisibility(View.VISIBLE);
                               llLocalFolderInfo.setVisibility(View.INVISIBLE);
                               ibLocalDelete.setVisibility(View.VISIBLE);
                               if( fgvLocalImage.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibLocalClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibLocalView.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInRemoteList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                               rlLocalActionButtons.setVisibility(View.INVISIBLE);
                               llLocalFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_local_file:
                       flvLocalFile.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvLocalFile, position);
                       hideLocalActionButtons();
                       if( flvLocalFile.mAdapter.mItems.get(position).bDirectory
                               && flvLocalFile.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           refreshLocalListForFile(flvLocalFile.getItemFullPath(position) + "/");
                       }
                       else
                       {
                           if( flvLocalFile.mAdapter.getTotalSelected() > 0 )
                           {
                               ibLocalDelete.setVisibility(View.VISIBLE);
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                               rlLocalActionButtons.setVisibility(View.VISIBLE);
                               llLocalFolderInfo.setVisibility(View.INVISIBLE);
                               if( flvLocalFile.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibLocalClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibLocalOpen.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInRemoteList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                               rlLocalActionButtons.setVisibility(View.INVISIBLE);
                               llLocalFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_search_audio:
                       flvSearchAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvSearchAudio, position);
                       if( flvSearchAudio.mAdapter.getTotalSelected() > 0 )
                       {
                           hideLocalActionButtons();
                           ibLocalDelete.setVisibility(View.VISIBLE);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                           ibTransfer.setEnabled(true);
                           rlLocalActionButtons.setVisibility(View.VISIBLE);
                           llLocalFolderInfo.setVisibility(View.INVISIBLE);
                           if( flvSearchAudio.mAdapter.getTotalSelected() > 1 )
                           {
                               ibLocalClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibLocalPlay.setVisibility(View.VISIBLE);
                           }
                           
                           removeSelectionInRemoteList();
                       }
                       else
                       {
                           ibTransfer.setEnabled(false);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                           rlLocalActionButtons.setVisibility(View.INVISIBLE);
                           llLocalFolderInfo.setVisibility(View.VISIBLE);
                       }
                       break;
                   case R.id.flv_search_video:
                       flvSearchVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvSearchVideo, position);
                       ImageView ivCheck = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvSearchVideo.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivCheck.setVisibility(View.VISIBLE);
                           ivCheck.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivCheck.setVisibility(View.INVISIBLE);
                       }
                       if( flvSearchVideo.mAdapter.getTotalSelected() > 0 )
                       {
                           hideLocalActionButtons();
                           ibLocalDelete.setVisibility(View.VISIBLE);
                           ibTransfer.setEnabled(true);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                           rlLocalActionButtons.setVisibility(View.VISIBLE);
                           llLocalFolderInfo.setVisibility(View.INVISIBLE);
                           if( flvSearchVideo.mAdapter.getTotalSelected() > 1 )
                           {
                               ibLocalClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibLocalPlay.setVisibility(View.VISIBLE);
                           }
                           
                           removeSelectionInRemoteList();
                       }
                       else
                       {
                           ibTransfer.setEnabled(false);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                           rlLocalActionButtons.setVisibility(View.INVISIBLE);
                           llLocalFolderInfo.setVisibility(View.VISIBLE);
                       }
                       break;
                   case R.id.fgv_search_image:
                       fgvSearchImage.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, fgvSearchImage, position);
                       ImageView ivGridCheck = (ImageView) v.findViewById(R.id.iv_grid_check);
                       if( fgvSearchImage.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundResource(R.drawable.thum_boder_d);
                           ivGridCheck.setVisibility(View.VISIBLE);
                           ivGridCheck.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundResource(R.drawable.thum_boder_n);
                           ivGridCheck.setVisibility(View.INVISIBLE);
                       }
                       if( fgvSearchImage.mAdapter.getTotalSelected() > 0 )
                       {
                           hideLocalActionButtons();
                           ibTransfer.setEnabled(true);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                           rlLocalActionButtons.setVisibility(View.VISIBLE);
                           llLocalFolderInfo.setVisibility(View.INVISIBLE);
                           ibLocalDelete.setVisibility(View.VISIBLE);
                           if( fgvSearchImage.mAdapter.getTotalSelected() > 1 )
                           {
                               ibLocalClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibLocalView.setVisibility(View.VISIBLE);
                           }
                           
                           removeSelectionInRemoteList();
                       }
                       else
                       {
                           ibTransfer.setEnabled(false);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                           rlLocalActionButtons.setVisibility(View.INVISIBLE);
                           llLocalFolderInfo.setVisibility(View.VISIBLE);
                       }
                       break;
                   case R.id.flv_search_file:
                       flvSearchFile.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvSearchFile, position);
                       ImageView ivCheck2 = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvSearchFile.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivCheck2.setVisibility(View.VISIBLE);
                           ivCheck2.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivCheck2.setVisibility(View.INVISIBLE);
                       }
                       if( flvSearchFile.mAdapter.getTotalSelected() > 0 )
                       {
                           hideLocalActionButtons();
                           ibLocalDelete.setVisibility(View.VISIBLE);
                           ibTransfer.setEnabled(true);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                           rlLocalActionButtons.setVisibility(View.VISIBLE);
                           llLocalFolderInfo.setVisibility(View.INVISIBLE);
                           if( flvSearchFile.mAdapter.getTotalSelected() > 1 )
                           {
                               ibLocalClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibLocalOpen.setVisibility(View.VISIBLE);
                           }
                           
                           removeSelectionInRemoteList();
                       }
                       else
                       {
                           ibTransfer.setEnabled(false);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                           rlLocalActionButtons.setVisibility(View.INVISIBLE);
                           llLocalFolderInfo.setVisibility(View.VISIBLE);
                       }
                       break;
                   case R.id.flv_remote_audio:
                       flvRemoteAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvRemoteAudio, position);
                       
                       ImageView ivListCheckAudio = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvRemoteAudio.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivListCheckAudio.setVisibility(View.VISIBLE);
                           ivListCheckAudio.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivListCheckAudio.setVisibility(View.INVISIBLE);
                       }
                       
                       // Remote folders open on the tap that selects them, through
                       // openRemoteDirectory, after pending share requests are dropped.
                       if( flvRemoteAudio.mAdapter.mItems.get(position).bDirectory
                               && flvRemoteAudio.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(flvRemoteAudio, position);
                       }
                       else
                       {
                           if( flvRemoteAudio.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               // Remote audio gets the DPF button set on both DPF and SPEAKER
                               // devices, while remote video gets it only on a DPF.
                               if( (mCurrentType == DeviceType.DPF )
                                       || (mCurrentType == DeviceType.SPEAKER) )
                               {
                                   ibRemoteDelete.setEnabled(false);
                                   ibDPFRemoteDelete.setEnabled(true);
                                   
                                   ibDPFRemoteDelete.setVisibility(View.VISIBLE);
                                   ibDPFRemoteClearSelect.setVisibility(View.VISIBLE);
                                   ibDPFRemotePlay.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibRemoteDelete.setEnabled(true);
                                   ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
                                   
                                   ibRemoteDelete.setVisibility(View.VISIBLE);
                                   if( flvRemoteAudio.mAdapter.getTotalSelected() > 1 )
                                   {
                                       ibRemoteClearSelect.setVisibility(View.VISIBLE);
                                   }
                                   else
                                   {
                                       ibRemotePlay.setVisibility(View.VISIBLE);
                                       ibRemotePlay.setEnabled(true);
                                   }
                               }
                               
                               // Selecting on the remote side clears the local selection, which is
                               // what lets the transfer button infer download.
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_remote_video:
                       flvRemoteVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvRemoteVideo, position);
                       
                       ImageView ivListCheckVideo = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvRemoteVideo.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivListCheckVideo.setVisibility(View.VISIBLE);
                           ivListCheckVideo.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivListCheckVideo.setVisibility(View.INVISIBLE);
                       }
                       
                       if( flvRemoteVideo.mAdapter.mItems.get(position).bDirectory
                               && flvRemoteVideo.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(flvRemoteVideo, position);
                       }
                       else
                       {
                           if( flvRemoteVideo.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               if( mCurrentType == DeviceType.DPF )
                               {
                                   ibRemoteDelete.setEnabled(false);
                                   ibDPFRemoteDelete.setEnabled(true);
                                   
                                   ibDPFRemoteDelete.setVisibility(View.VISIBLE);
                                   ibDPFRemoteClearSelect.setVisibility(View.VISIBLE);
                                   ibDPFRemotePlay.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibRemoteDelete.setEnabled(true);
                                   ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
                                   
                                   ibRemoteDelete.setVisibility(View.VISIBLE);
                                   if( flvRemoteVideo.mAdapter.getTotalSelected() > 1 )
                                   {
                                       ibRemoteClearSelect.setVisibility(View.VISIBLE);
                                   }
                                   else
                                   {
                                       ibRemotePlay.setVisibility(View.VISIBLE);
                                       ibRemotePlay.setEnabled(true);
                                   }
                               }
                               
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_remote_image:
                       flvRemoteImage.mAdapter.toggleSelectedStatus(position);
                       
                       toggleHightLight(v, flvRemoteImage, position);
                       
                       ImageView ivListCheckImage = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvRemoteImage.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivListCheckImage.setVisibility(View.VISIBLE);
                           ivListCheckImage.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivListCheckImage.setVisibility(View.INVISIBLE);
                       }
                       
                       if( flvRemoteImage.mAdapter.mItems.get(position).bDirectory
                               && flvRemoteImage.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(flvRemoteImage, position);
                       }
                       else
                       {
                           if( flvRemoteImage.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               // The image list view is shown only for DPF photos, so its
                               // selection always uses the DPF button set.
                               ibRemoteDelete.setEnabled(false);
                               ibDPFRemoteDelete.setEnabled(true);
                               
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               
                               ibDPFRemoteDelete.setVisibility(View.VISIBLE);
                               ibDPFRemoteClearSelect.setVisibility(View.VISIBLE);
                               ibDPFRemotePlay.setVisibility(View.VISIBLE);
                               
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.fgv_remote_image:
                       fgvRemoteImage.mAdapter.toggleSelectedStatus(position);
                       
                       toggleHightLight(v, fgvRemoteImage, position);
                       
                       ImageView ivGridCheckImage = (ImageView) v.findViewById(R.id.iv_grid_check);
                       if( fgvRemoteImage.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundResource(R.drawable.thum_boder_d);
                           ivGridCheckImage.setVisibility(View.VISIBLE);
                           ivGridCheckImage.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundResource(R.drawable.thum_boder_n);
                           ivGridCheckImage.setVisibility(View.INVISIBLE);
                       }
                       if( fgvRemoteImage.mAdapter.mItems.get(position).bDirectory
                               && fgvRemoteImage.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(fgvRemoteImage, position);
                       }
                       else
                       {
                           if( fgvRemoteImage.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               ibRemoteDelete.setEnabled(true);
                               ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
                               ibRemoteDelete.setVisibility(View.VISIBLE);
                               ibDPFRemoteDelete.setVisibility(View.INVISIBLE);
                               ibDPFRemoteClearSelect.setVisibility(View.INVISIBLE);
                               ibDPFRemotePlay.setVisibility(View.INVISIBLE);
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               if( fgvRemoteImage.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibRemoteClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   // A single remote grid image shows the view button, but
                                   // disabled.
                                   ibRemoteView.setEnabled(false);
                                   ibRemoteView.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               v.setBackgroundResource(R.drawable.thum_boder_n);
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_remote_file:
                       flvRemoteFile.mAdapter.toggleSelectedStatus(position);
                       
                       toggleHightLight(v, flvRemoteFile, position);
                       
                       ImageView ivListCheckFile = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvRemoteFile.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivListCheckFile.setVisibility(View.VISIBLE);
                           ivListCheckFile.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivListCheckFile.setVisibility(View.INVISIBLE);
                       }
                       if( flvRemoteFile.mAdapter.mItems.get(position).bDirectory
                               && flvRemoteFile.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(flvRemoteFile, position);
                       }
                       else
                       {
                           if( flvRemoteFile.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               ibRemoteDelete.setEnabled(true);
                               ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
                               ibRemoteDelete.setVisibility(View.VISIBLE);
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               if( flvRemoteFile.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibRemoteClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   // A single remote file shows the open button, but disabled.
                                   ibRemoteOpen.setEnabled(false);
                                   ibRemoteOpen.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.cslv_left:
                   case R.id.cslv_right:
                       // Change Contents View (top view)
                       ImageView ivShadowBottomLeft = (ImageView) findViewById(R.id.container_local_shadow_bottom_left_image);
                       ImageView ivShadowBottomRight = (ImageView) findViewById(R.id.container_local_shadow_bottom_right_image);
                       ivShadowBottomLeft.setVisibility(View.VISIBLE);
                       ivShadowBottomRight.setVisibility(View.VISIBLE);
                       
                       if( (Build.MODEL.indexOf("M110S") != -1) && (CPNSUtil.getAvailableMemorySize(false) < (2 * 1024 * 1024) ) )
                       {
                           onToast(getResources().getString(R.string.main_activity_not_enough_external_storage_memory), true);
                       }
                       
                       // Becomes false when the chosen category does not apply to the connected
                       // device. The category lists are then shown again and no folder view opens.
                       boolean isFolderDisplay = true;
                       // Both category choosers are hidden up front; the else branch below
                       // restores them when nothing was opened.
                       leftCategorySelection.setVisibility(View.GONE);
                       rightCategorySelection.setVisibility(View.GONE);
                       switch( position )
                       {
                           case 0: // Music
                               iCurrentContentType = 6;
                               flvLocalAudio.setVisibility(View.VISIBLE);
                               flvLocalVideo.setVisibility(View.GONE);
                               fgvLocalImage.setVisibility(View.GONE);
                               flvLocalFile.setVisibility(View.GONE);
                               
                               leftCategorySelection.setVisibility(View.GONE);
                               
                               flvRemoteAudio.setVisibility(View.VISIBLE);
                               flvRemoteVideo.setVisibility(View.GONE);
                               fgvRemoteImage.setVisibility(View.GONE);
                               flvRemoteImage.setVisibility(View.GONE);
                               flvRemoteFile.setVisibility(View.GONE);
                               rightCategorySelection.setVisibility(View.GONE);
                               
                               refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
                               bs.setVisibility(View.VISIBLE);
                               
                               // "" is the remote root, so each category starts its remote listing
                               // from the top.
                               flvRemoteAudio.sCurrentDirectory = "";
                               requestCurrentRemoteListContent();
            
                               break;
                           case 1: // Video
                               // A SPEAKER offers only the music category.
                               if (mCurrentType == DeviceType.SPEAKER) {
                                   isFolderDisplay = false;
                                   break;
                               }
                               iCurrentContentType = 5;
                               flvLocalAudio.setVisibility(View.GONE);
                               flvLocalVideo.setVisibility(View.VISIBLE);
                               fgvLocalImage.setVisibility(View.GONE);
                               flvLocalFile.setVisibility(View.GONE);
                               
                               leftCategorySelection.setVisibility(View.GONE);
                               
                               flvRemoteAudio.setVisibility(View.GONE);
                               flvRemoteVideo.setVisibility(View.VISIBLE);
                               fgvRemoteImage.setVisibility(View.GONE);
                               flvRemoteImage.setVisibility(View.GONE);
                               flvRemoteFile.setVisibility(View.GONE);
                               rightCategorySelection.setVisibility(View.GONE);
                               bs.setVisibility(View.VISIBLE);
                               refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
                               flvRemoteVideo.sCurrentDirectory = "";
                               requestCurrentRemoteListContent();
    
                               break;
                           case 2: // Photo
                               if (mCurrentType == DeviceType.SPEAKER) {
                                   isFolderDisplay = false;
                                   break;
                               }
                               iCurrentContentType = 7;
                               flvLocalAudio.setVisibility(View.GONE);
                               flvLocalVideo.setVisibility(View.GONE);
                               fgvLocalImage.setVisibility(View.VISIBLE);
                               flvLocalFile.setVisibility(View.GONE);
                               
                               leftCategorySelection.setVisibility(View.GONE);
                               
                               flvRemoteAudio.setVisibility(View.GONE);
                               flvRemoteVideo.setVisibility(View.GONE);
                               // A DPF shows remote photos in a list, and other devices use a
                               // grid.
                               fgvRemoteImage.setVisibility(mCurrentType == DeviceType.DPF ? View.GONE : View.VISIBLE);
                               flvRemoteImage.setVisibility(mCurrentType == DeviceType.DPF ? View.VISIBLE : View.GONE);
                               flvRemoteFile.setVisibility(View.GONE);
                               rightCategorySelection.setVisibility(View.GONE);
                               bs.setVisibility(View.VISIBLE);
                               refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
                               fgvRemoteImage.sCurrentDirectory = "";
                               flvRemoteImage.sCurrentDirectory = "";
                               requestCurrentRemoteListContent();
    
                               break;
                           case 3: // File
                               // The file category is not offered for DPF, SPEAKER or NAVI
                               // devices.
                               if ((mCurrentType == DeviceType.DPF) || (mCurrentType == DeviceType.SPEAKER) || (mCurrentType == DeviceType.NAVI)) {
                                   isFolderDisplay = false;
                                   break;
                               }
                               iCurrentContentType = 8;
                               flvLocalAudio.setVisibility(View.GONE);
                               flvLocalVideo.setVisibility(View.GONE);
                               fgvLocalImage.setVisibility(View.GONE);
                               flvLocalFile.setVisibility(View.VISIBLE);
                               
                               leftCategorySelection.setVisibility(View.GONE);
                               
                               flvRemoteAudio.setVisibility(View.GONE);
                               flvRemoteVideo.setVisibility(View.GONE);
                               fgvRemoteImage.setVisibility(View.GONE);
                               flvRemoteImage.setVisibility(View.GONE);
                               flvRemoteFile.setVisibility(View.VISIBLE);
                               rightCategorySelection.setVisibility(View.GONE);
                               refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
                               bs.setVisibility(View.VISIBLE);
                               Logger.d("MainActivity", "====== sCurrent... : " + flvLocalFile.sCurrentDirectory);
                               setTextCurrentFolderName(flvLocalFile.sCurrentDirectory, false);
                               flvRemoteFile.sCurrentDirectory = "";
                               requestCurrentRemoteListContent();
                               break;
                           case 4: // Message
                               // Messages are offered only with a PC peer and only when this
                               // device is not a PMP device.
                               if ((mCurrentType != DeviceType.PC) || (CPNSUtil.isPMPDevice(getApplicationContext()) == true)) {
                                   isFolderDisplay = false;
                                   break;
                               }
                               rlMessageTopInfo.setVisibility(View.VISIBLE);
                               ivMessageShadowTop.setVisibility(View.VISIBLE);
                               ivMessageShadowBottom.setVisibility(View.VISIBLE);
                               rlMessageTitleShell.setVisibility(View.VISIBLE);
                               
                               // Row ids 0, 1 and 2 tell apart the message update, address sync
                               // and call log update rows.
                               hlvMessage.mAdapter.add(R.drawable.icon_bubble, getApplicationContext().getResources().getString(R.string.update_message_to_pc_title), getApplicationContext().getResources().getString(R.string.update_message_to_pc_message), R.drawable.message_screen_update_button_icon, true, 0);
                               hlvMessage.mAdapter.add(R.drawable.icon_man, getApplicationContext().getResources().getString(R.string.sync_address_with_pc_title), getApplicationContext().getResources().getString(R.string.sync_address_with_pc_message), R.drawable.message_screen_sync_button_icon, true, 1);
                               hlvMessage.mAdapter.add(R.drawable.icon_phone_n, getApplicationContext().getResources().getString(R.string.update_call_log_to_pc_title), getApplicationContext().getResources().getString(R.string.update_call_log_to_pc_message), R.drawable.message_screen_update_button_icon, true, 2);
                               hlvMessage.setVisibility(View.VISIBLE);
                               
                               ibTransfer.setVisibility(View.INVISIBLE);
                               
                               iCurrentContentType = 100; // message screen, nothing to transfer
                               
                               break;
                       }
                       
                       if( isFolderDisplay == true )
                       {
                           btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                           setLocalChangeFolderButtonText(getResources().getString(R.string.text_top));
                           
                           btnRemoteCurrentFolderName.setVisibility(View.VISIBLE);
                           setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
                           
                           // The message screen (100) keeps the transfer button hidden. Other
                           // categories show it disabled until something is selected.
                           if( iCurrentContentType != 100 )
                           {
		                       ibTransfer.setVisibility(View.VISIBLE);
	                           ibTransfer.setEnabled(false);
	                           
	                           ivCustomMenuSearch.setEnabled(true);
                           }
	                       
	                       bsForSelect.setVisibility(View.GONE);
                       }
                       else
                       {
                           leftCategorySelection.setVisibility(View.VISIBLE);
                           rightCategorySelection.setVisibility(View.VISIBLE);
                       }
		               
			           break;
			    }
			}
	    }
    };
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
            // While the waiting animation runs, every button is ignored before the debounce check,
            // so an ignored click does not start the 1000 ms window.
            if( blWaitingAnimation == true ) {
                return;
            }
		    
		    // Clicks within 1000 ms of the last accepted click are dropped, and only accepted
		    // clicks move the timestamp. Example: clicks at 0, 600 and 1200 ms accept 0, drop 600,
		    // and accept 1200, since 1200 - 0 > 1000.
		    if( (System.currentTimeMillis() - lPreviousButtonClickTime) <= 1000 ) {
		        Logger.d("MainActivity", "buttonClickListener() is called again .. but less than minimum time allowance .. ;)"); 
		        return; 
		    }
            else {
                lPreviousButtonClickTime = System.currentTimeMillis();
            }
			
			// While the custom menu is open, any click first closes it. Only the home, search and
			// setting ids go on to the switch; all other buttons stop here.
			if( menulayout.getVisibility() == View.VISIBLE )
          	{
                menulayout.setVisibility(View.INVISIBLE);
            	if( (v.getId() != R.id.custom_menu_home_btn)
                        && (v.getId() != R.id.custom_menu_search_btn )
            	        && (v.getId() != R.id.custom_menu_setting_btn)
                        )
            	{
            	    return;
            	}
          	}
			
			Intent in;
			switch( v.getId() )
			{
			    case R.id.btn_my_storage_current_folder_name:
			        if( rlSearchToolBar.getVisibility() == View.VISIBLE )
	                {
	                    Logger.d("MainActivity", "local current folder name button is clicked DURING search toolbar visible, ignore this click");
	                    return;
	                }
				    if( iCurrentContentType == 6 ) {
                        if( flvMyStorageAudio.isInRootFolder() == true ) {
                            // At the root of a My Storage category, the folder button closes the
                            // activity instead of going further up.
                            finish();
                        } else {
                            // Moves one level up. File normalizes away the trailing '/', so
                            // "/sdcard/Music/Album/" gives parent "/sdcard/Music", and the
                            // appended '/' makes it "/sdcard/Music/". This relies on
                            // isInRootFolder being checked first: a path with no parent would
                            // produce the text "null/".
                            String sParentDir = (new File(flvMyStorageAudio.sCurrentDirectory)).getParent() + "/";
                            refreshLocalListForAudio(sParentDir);
                        }
                        
                    } else if( iCurrentContentType == 5 ) {
                        if( flvMyStorageVideo.isInRootFolder() == true ) {
                            finish();
                        } else {
                            String sParentDir = (new File(flvMyStorageVideo.sCurrentDirectory)).getParent() + "/";
                            refreshLocalListForVideo(sParentDir);
                        }
                    } else if( iCurrentContentType == 7 ) {
                        if( fgvMyStorageImage.isInRootFolder() == true ) {
                            finish();
                        } else {
                            String sParentDir = (new File(fgvMyStorageImage.sCurrentDirectory)).getParent() + "/";
                            refreshLocalListForImage(sParentDir);
                        }
                    } else if( iCurrentContentType == 8 ) {
                        // The file category decides the root with
                        // isInLocalExternalMemoryRootFolder, unlike the media categories, which
                        // use isInRootFolder. A file listing can therefore climb up to that
                        // external-memory root.
                        if( flvMyStorageFile.isInLocalExternalMemoryRootFolder() == true ) {
                            finish();
                        } else {
                            String sParentDir = (new File(flvMyStorageFile.sCurrentDirectory)).getParent() + "/";
                            refreshLocalListForFile(sParentDir);
                        }
                    } else if( iCurrentContentType == 16 ) {
                        // Leaving a search mode (16, 15, 17, 18) restores the matching plain list
                        // and type (6, 5, 7, 8) and reloads it from the category root folder, not
                        // from the folder the search was run in.
                        flvMyStorageSearchAudio.setVisibility(View.INVISIBLE);
                        btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
                        flvMyStorageAudio.setVisibility(View.VISIBLE);
                        iCurrentContentType = 6;
                        refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
                    } else if( iCurrentContentType == 15 ) {
                        flvMyStorageSearchVideo.setVisibility(View.INVISIBLE);
                        btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
                        flvMyStorageVideo.setVisibility(View.VISIBLE);
                        iCurrentContentType = 5;
                        refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
                    } else if( iCurrentContentType == 17 ) {
                        fgvMyStorageSearchImage.setVisibility(View.INVISIBLE);
                        btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
                        fgvMyStorageImage.setVisibility(View.VISIBLE);
                        iCurrentContentType = 7;
                        refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
                    } else if( iCurrentContentType == 18 ) {
                        flvMyStorageSearchFile.setVisibility(View.INVISIBLE);
                        btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
                        flvMyStorageFile.setVisibility(View.VISIBLE);
                        iCurrentContentType = 8;
                        refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
                    }
			        break;
				case R.id.btn_local_current_folder_name:
				    if( rlSearchToolBar.getVisibility() == View.VISIBLE )
                    {
                        Logger.d("MainActivity", "local current folder name button is clicked DURING search toolbar visible, ignore this click");
                        return;
                    }
				    // The transfer icon is dimmed before navigating because moving to another
				    // folder or back to the categories leaves nothing selected to upload.
				    ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
					if( iCurrentContentType == 6 ) 
					{
						if( flvLocalAudio.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							String sParentDir = (new File(flvLocalAudio.sCurrentDirectory)).getParent() + "/";
							refreshLocalListForAudio(sParentDir);
						}
						
					}
					else if( iCurrentContentType == 5 )
					{
						if( flvLocalVideo.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							String sParentDir = (new File(flvLocalVideo.sCurrentDirectory)).getParent() + "/";
							refreshLocalListForVideo(sParentDir);
						}
					}
					else if( iCurrentContentType == 7 )
					{
						if( fgvLocalImage.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							String sParentDir = (new File(fgvLocalImage.sCurrentDirectory)).getParent() + "/";
							refreshLocalListForImage(sParentDir);
						}
					}
					else if( iCurrentContentType == 8 )
					{
					    Logger.d("MainActivity", "++++ CURRENT PATH : " + flvLocalFile.sCurrentDirectory);
					    Logger.d("MainActivity", "++++ ROOT PATH : " + flvLocalFile.sRootDirectory);
						if( flvLocalFile.isInLocalExternalMemoryRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							String sParentDir = (new File(flvLocalFile.sCurrentDirectory)).getParent() + "/";
							Logger.d("MainActivity", "**** CURRENT PATH : " + flvLocalFile.sCurrentDirectory);
							Logger.d("MainActivity", "**** ROOT PATH : " + flvLocalFile.sRootDirectory);
							refreshLocalListForFile(sParentDir);
						}
					}
                    else if( iCurrentContentType == 16 ) {
                        flvSearchAudio.setVisibility(View.INVISIBLE);
                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                        flvLocalAudio.setVisibility(View.VISIBLE);
                        iCurrentContentType = 6;
                        refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
                        removeSelectionInRemoteList();
                    } else if( iCurrentContentType == 15 ) {
                        flvSearchVideo.setVisibility(View.INVISIBLE);
                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                        flvLocalVideo.setVisibility(View.VISIBLE);
                        iCurrentContentType = 5;
                        refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
                        removeSelectionInRemoteList();
                    } else if( iCurrentContentType == 17 ) {
                        fgvSearchImage.setVisibility(View.INVISIBLE);
                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                        fgvLocalImage.setVisibility(View.VISIBLE);
                        iCurrentContentType = 7;
                        refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
                        removeSelectionInRemoteList();
                    } else if( iCurrentContentType == 18 ) {
                        flvSearchFile.setVisibility(View.INVISIBLE);
                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                        flvLocalFile.setVisibility(View.VISIBLE);
                        iCurrentContentType = 8;
                        refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
                        removeSelectionInRemoteList();
                    }
                    break;
				case R.id.ib_remote_device_icon:
				    if( rlSearchToolBar.getVisibility() == View.VISIBLE )
				    {
				        return;
				    }
				    // On the message screen the remote device icon does nothing.
				    if( iCurrentContentType == 100 )
			        {
		                return;
		            }
				    ivRemoteDeviceIcon.setPressed(true);
				    moveChangeDeviceScreen();
					break;
				case R.id.btn_remote_current_folder_name:
				    if( rlSearchToolBar.getVisibility() == View.VISIBLE )
	                {
	                    Logger.d("MainActivity", "remote current folder name button is clicked DURING search toolbar visible, ignore this click");
	                    return;
	                }
				    // A dropped connection is checked before any remote request. The progress flag
				    // for the remote list is cleared, a toast is shown, and wantToExit() takes
				    // over, so no list request is sent on a closed link.
				    if( cm.isConnected() == false )
                    {
                        closeProgressDialog(PROGRESS_WAITING_REMOTE);
                        onToast(getResources().getString(R.string.network_closed_message));
                        wantToExit();
                        return;
                    }
				    ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
					if( (iCurrentContentType == 6) || (iCurrentContentType == 16) ) 
					{
						if( flvRemoteAudio.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							// Remote paths have no trailing '/', and the remote root is "".
							// Example: "/Music/Pop" goes to "/Music", and "/Music" goes to "/",
							// which is mapped to "" to match the form that
							// requestCurrentRemoteListContent and the open-directory code use for
							// the root.
							flvRemoteAudio.sCurrentDirectory = (new File(flvRemoteAudio.sCurrentDirectory)).getParent();
							if( flvRemoteAudio.sCurrentDirectory.equals("/") )
							{
								flvRemoteAudio.sCurrentDirectory = "";
							}
							// The adapter is detached before the new request so the old folder's
							// rows cannot be clicked while the answer is pending.
							flvRemoteAudio.setAdapter(null);
							// The second argument is the media code for the request: 2 audio, 1
							// video, 4 image and 5 file, as used by every requestRemoteFileList
							// call in this class.
							requestRemoteFileList( flvRemoteAudio.sCurrentDirectory, (byte) 2 );
							setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
							showProgressDialog(PROGRESS_WAITING_REMOTE);
						}
						
					}
					else if( (iCurrentContentType == 5) || (iCurrentContentType == 15) )
					{
						if( flvRemoteVideo.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							flvRemoteVideo.sCurrentDirectory = (new File(flvRemoteVideo.sCurrentDirectory)).getParent();
							if( flvRemoteVideo.sCurrentDirectory.equals("/") )
							{
								flvRemoteVideo.sCurrentDirectory = "";
							}
							flvRemoteVideo.setAdapter(null);
							requestRemoteFileList( flvRemoteVideo.sCurrentDirectory, (byte) 1 );
							setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
							showProgressDialog(PROGRESS_WAITING_REMOTE);
						}
					}
					else if( (iCurrentContentType == 7) || (iCurrentContentType == 17) )
					{
						// On a DPF, remote photos live in the list view flvRemoteImage. Other
						// devices use the grid fgvRemoteImage, so the parent step must act on
						// whichever view is in use.
						if( mCurrentType == DeviceType.DPF )
						{
							if( flvRemoteImage.isInRootFolder() == true )
							{
							    displayCategorySelectionList();
							}
							else
							{
								flvRemoteImage.sCurrentDirectory = (new File(flvRemoteImage.sCurrentDirectory)).getParent();
								if( flvRemoteImage.sCurrentDirectory.equals("/") )
								{
									flvRemoteImage.sCurrentDirectory = "";
								}
								flvRemoteImage.setAdapter(null);
								requestRemoteFileList( flvRemoteImage.sCurrentDirectory, (byte) 4 );
								setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
								showProgressDialog(PROGRESS_WAITING_REMOTE);
							}
						}
						else
						{
							if( fgvRemoteImage.isInRootFolder() == true )
							{
							    displayCategorySelectionList();
							}
							else
							{
							    Logger.d("MainActivity", "fgvRemoteImage.sCurrentDirectory 1 : " + fgvRemoteImage.sCurrentDirectory);
								fgvRemoteImage.sCurrentDirectory = (new File(fgvRemoteImage.sCurrentDirectory)).getParent();
								Logger.d("MainActivity", "fgvRemoteImage.sCurrentDirectory 2 : " + fgvRemoteImage.sCurrentDirectory);
								if( fgvRemoteImage.sCurrentDirectory.equals("/") )
								{
								    fgvRemoteImage.sCurrentDirectory = "";
								}
								fgvRemoteImage.setAdapter(null);
								requestRemoteFileList( fgvRemoteImage.sCurrentDirectory, (byte) 4 );
								setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
								showProgressDialog(PROGRESS_WAITING_REMOTE);
							}
						}
					}
					else if( (iCurrentContentType == 8) || (iCurrentContentType == 18) ) 
					{
						if( flvRemoteFile.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
						    Logger.d("MainActivity", "flvRemoteFile.sCurrentDirectory 1 : " + flvRemoteFile.sCurrentDirectory);
							flvRemoteFile.sCurrentDirectory = (new File(flvRemoteFile.sCurrentDirectory)).getParent();
							Logger.d("MainActivity", "flvRemoteFile.sCurrentDirectory 2 : " + flvRemoteFile.sCurrentDirectory);
							if( flvRemoteFile.sCurrentDirectory.equals("/") )
							{
								flvRemoteFile.sCurrentDirectory = "";
							}
							flvRemoteFile.setAdapter(null);
							requestRemoteFileList( flvRemoteFile.sCurrentDirectory, (byte) 5 );
							setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
							showProgressDialog(PROGRESS_WAITING_REMOTE);
						}
					}
					break;
				case R.id.ib_transfer:
				    if( cm.isConnected() == false )
                    {
                        closeProgressDialog(PROGRESS_WAITING_REMOTE);
                        onToast(getResources().getString(R.string.network_closed_message));
                        wantToExit();
                        return;
                    }
				    // The local side is tested first, so a selection on the local side always
				    // means upload. The item listeners clear the other side on every selection,
				    // which keeps the direction unambiguous.
				    if( isThereSelectedItemInLocalFileList() == true )
					{
						Logger.d("MainActivity", "++++ IN LOCAL FIELD, SELECTED ITEMS ARE EXIST!! READY TO UPLOAD...");
						// ClientTCPManager.iCurrentStatus must be 0 to start a transfer. 1
						// (download) or 2 (upload) means another operation is running, and the new
						// request is refused with a toast.
						if( ClientTCPManager.iCurrentStatus != 0 )
						{
						    Logger.e("MainActivity", "can NOT upload because current status is : " + ClientTCPManager.iCurrentStatus);
						    onToast(getResources().getString(R.string.not_upload_other_operation));
						    return;
						}
						Logger.d("MainActivity", "UPLOADING...");
						
						ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
						startUploadProcedure();
					}
					else if( isThereSelectedItemInRemoteFileList() == true )
					{
						if( ClientTCPManager.iCurrentStatus != 0 )
						{
						    Logger.e("MainActivity", "can NOT download because current status is : " + ClientTCPManager.iCurrentStatus);
						    onToast(getResources().getString(R.string.not_download_other_operation));
						    return;
						}
						Logger.d("MainActivity", "DOWNLOADING ...");
						
						ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
						startDownloadProcedure();
					}
					break;
				case R.id.imagebutton_search_id:
				{
					// The search button is disabled here, so a further click on it cannot start a
					// second search thread on top of this one.
					ibSearch.setEnabled(false);
					if( mCurrentType != DeviceType.STAND_ALONE ) {
					    ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
					}
					removeSelectionInLocalList();
					
					// The category is taken from whichever plain list is visible. The plain list
					// is hidden once a search starts, so the search code (16 here) is also tested,
					// which lets a repeated search stay in the same category.
					if( (flvLocalAudio.getVisibility() == View.VISIBLE)
					        || (flvMyStorageAudio.getVisibility() == View.VISIBLE)
					        || (iCurrentContentType == 16) )
	    		    {
	    		        iCurrentContentType = 16;
	    		        if( mCurrentType == DeviceType.STAND_ALONE ) {
	    		            flvMyStorageAudio.setVisibility(View.INVISIBLE);
                            // The adapter is detached before its items are cleared, so the view
                            // never draws a half-emptied list while the background thread refills
                            // it.
                            flvMyStorageSearchAudio.setAdapter(null);
                            flvMyStorageSearchAudio.mAdapter.clear();
                        }
                        else{
                            flvLocalAudio.setVisibility(View.INVISIBLE);
                            flvSearchAudio.setAdapter(null);
                            flvSearchAudio.mAdapter.clear();
                        }
                        new Thread(fillSearchFileListWithAudioThread).start();
	    		    }
                    else if( (flvLocalVideo.getVisibility() == View.VISIBLE)
                            || (flvMyStorageVideo.getVisibility() == View.VISIBLE)
                            || (iCurrentContentType == 15) )
                    {
                        iCurrentContentType = 15;
                        if( mCurrentType == DeviceType.STAND_ALONE ) {
                            flvMyStorageVideo.setVisibility(View.INVISIBLE);
                            flvMyStorageSearchVideo.setAdapter(null);
                            flvMyStorageSearchVideo.mAdapter.clear();
                        }
                        else{
                            flvLocalVideo.setVisibility(View.INVISIBLE);
                            flvSearchVideo.setAdapter(null);
                            flvSearchVideo.mAdapter.clear();
                        }
                        new Thread(fillSearchFileListWithVideoThread).start();
                    }
                    else if( (fgvLocalImage.getVisibility() == View.VISIBLE)
                            || (fgvMyStorageImage.getVisibility() == View.VISIBLE)
                            || (iCurrentContentType == 17) )
                    {
                        iCurrentContentType = 17;
                        if( mCurrentType == DeviceType.STAND_ALONE ) {
                            fgvMyStorageImage.setVisibility(View.INVISIBLE);
                            fgvMyStorageSearchImage.setAdapter(null);
                            fgvMyStorageSearchImage.mAdapter.clear();
                        }
                        else{
                            fgvLocalImage.setVisibility(View.INVISIBLE);
                            fgvSearchImage.setAdapter(null);
                            fgvSearchImage.mAdapter.clear();
                        }
                        new Thread(fillSearchFileListWithImageThread).start();
                    }
                    else if( (flvLocalFile.getVisibility() == View.VISIBLE)
                            || (flvMyStorageFile.getVisibility() == View.VISIBLE)
                            || (iCurrentContentType == 18) )
                    {
                        iCurrentContentType = 18;
                        if( mCurrentType == DeviceType.STAND_ALONE ) {
                            flvMyStorageFile.setVisibility(View.INVISIBLE);
                            flvMyStorageSearchFile.setAdapter(null);
                            flvMyStorageSearchFile.mAdapter.clear();
                        }
                        else{
                            flvLocalFile.setVisibility(View.INVISIBLE);
                            flvSearchFile.setAdapter(null);
                            flvSearchFile.mAdapter.clear();
                        }
                        new Thread(fillSearchFileListWithFileThread).start();
                    }
					
					// The wait dialog is raised after the thread starts, under the local flag bit.
					showProgressDialog(PROGRESS_WAITING_LOCAL);
					
					break;
				}
				case R.id.container_message_info_menu_button:
				    rlMessageTitleShell.setVisibility(View.INVISIBLE);
				    rlMessageTopInfo.setVisibility(View.INVISIBLE);
				    hlvMessage.setVisibility(View.INVISIBLE);
					ivMessageShadowTop.setVisibility(View.INVISIBLE);
					ivMessageShadowBottom.setVisibility(View.INVISIBLE);
					
					leftCategorySelection.setVisibility(View.VISIBLE);
					rightCategorySelection.setVisibility(View.VISIBLE);
					llDualCategoryLayout.setVisibility(View.VISIBLE);
					
					// Type 0 is the category selection state, in which the long-click refresh and
					// other type-specific branches do nothing.
					iCurrentContentType = 0;
					displayCategorySelectionList();
					break;
				case R.id.ib_my_storage_delete:
				case R.id.ib_local_delete:
				case R.id.ib_dongle_local_delete:
				case R.id.ib_dongle_local_delete_back:
					in = new Intent(MainActivity.this, DeleteDialogActivity.class);
					// Request code 1111 marks the local delete confirmation and 2222 the remote
					// one, so the result can tell which side to delete from.
					startActivityForResult(in, LOCAL_FILE_DELETE_ACTIVITY_ID);
					break;
				case R.id.ib_my_storage_open:
                case R.id.ib_my_storage_play:
                case R.id.ib_my_storage_view:
                    Logger.d("MainActivity", "============ MY STORAGE VIEW or PLAY or OPEN IS CLICKED!!");
                    if( isThereSelectedItemInLocalFileList() == false )
                    {
                        break;
                    }
                    else if( iCurrentContentType == 5 ) 
					{
						FileItem fi = flvMyStorageVideo.mAdapter.getItem(flvMyStorageVideo.mAdapter.getFirstSelectedItemId());
						if( fi != null )
						{
							if( fi.bDirectory )
							{
								refreshLocalListForImage(flvMyStorageVideo.getItemFullPath(flvMyStorageVideo.mAdapter.getFirstSelectedItemId()) + "/");
							}
							else
							{
                                File f = new File(flvMyStorageVideo.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    // A selected file that no longer exists on disk is removed
                                    // from the list and from the media store under the current
                                    // type code, and the list is refreshed. The user then sees the
                                    // delete-failed toast instead of a viewer.
                                    flvMyStorageVideo.mAdapter.deleteItem(f.getAbsolutePath());
                                    HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW); 
                                Uri uri = Uri.fromFile(f);
                                String sMIMEType = "video/*";
                                intent.setDataAndType(uri, sMIMEType);
                                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(intent);
                                    // bDoRefreshingLocalList is a shared static flag. It is
                                    // cleared only after startActivity returns without an
                                    // exception, so a failed launch leaves it as it was.
                                    MainActivity.bDoRefreshingLocalList = false;
                                } catch( Exception e ) { // if there is no application to open desire MIME type
                                    e.printStackTrace();
                                    Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                                }
							}
						}
					}
                    else if( iCurrentContentType == 6 )
                    {
                        if( flvMyStorageAudio.mAdapter.getItem(flvMyStorageAudio.mAdapter.getFirstSelectedItemId()).bDirectory )
                        {
                            refreshLocalListForAudio(flvMyStorageAudio.getItemFullPath(flvMyStorageAudio.mAdapter.getFirstSelectedItemId()) + "/");
                        }
                        else
                        {
                            File f = new File(flvMyStorageAudio.mAdapter.getFirstSelectedFileFullPath());
                            if( f.exists() == false )
                            {
                                flvMyStorageAudio.mAdapter.deleteItem(f.getAbsolutePath());
                                HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                                refreshLocalListOnMainThread();
                                onToast(getResources().getString(R.string.delete_failed_message) );
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW); 
                            Uri uri = Uri.fromFile(f);
                            String sMIMEType = "audio/*";
                            intent.setDataAndType(uri, sMIMEType);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                                MainActivity.bDoRefreshingLocalList = false;
                            } catch( Exception e ) { // if there is no application to open desire MIME type
                                e.printStackTrace();
                                Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                            } 
                        }
                    }
                    else if( iCurrentContentType == 7 )
                    {
                        FileItem fi = fgvMyStorageImage.mAdapter.getItem(fgvMyStorageImage.mAdapter.getFirstSelectedItemId());
                        if( fi != null )
                        {
                            if( fi.bDirectory )
                            {
                                refreshLocalListForImage(fgvMyStorageImage.getItemFullPath(fgvMyStorageImage.mAdapter.getFirstSelectedItemId()) + "/");
                            }
                            else
                            {
                                File f = new File(fgvMyStorageImage.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    // On models whose name contains M100S, an image with a known
                                    // media id (not -1) is opened through its media-store content
                                    // URI even though its file path does not exist. The item is
                                    // then not deleted from the list.
                                    if( (fi.lMediaID != -1) && (Build.MODEL.toUpperCase().indexOf("M100S") != -1) )
                                    {
                                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fi.lMediaID);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(intent);
                                            MainActivity.bDoRefreshingLocalList = false;
                                        } catch( Exception e ) { // if there is no application to open desire MIME type
                                            e.printStackTrace();
                                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW which item's id is (" + fi.lMediaID + ") got exception : " + uri.toString());
                                        } 
                                        return;
                                    }
                                    fgvMyStorageImage.mAdapter.deleteItem(f.getAbsolutePath());
                                    HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW); 
                                Uri uri = Uri.fromFile(f);
                                String sMIMEType = "image/*";
                                intent.setDataAndType(uri, sMIMEType);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(intent);
                                    MainActivity.bDoRefreshingLocalList = false;
                                } catch( Exception e ) { // if there is no application to open desire MIME type
                                    e.printStackTrace();
                                    Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                                } 
                            }
                        }
                    }
                    else if( iCurrentContentType == 8 )
                    {
                        Logger.d("MainActivity", "=== iCurrentContentType == CONTENT_TYPE_FILE");
                        FileItem fi = flvMyStorageFile.mAdapter.getItem(flvMyStorageFile.mAdapter.getFirstSelectedItemId());
                        if( fi != null )
                        {
                            if( fi.bDirectory )
                            {
                                Logger.d("MainActivity", "++++ normal file's directory : " + flvMyStorageFile.getItemFullPath(flvMyStorageFile.mAdapter.getFirstSelectedItemId()));
                                refreshLocalListForFile(flvMyStorageFile.getItemFullPath(flvMyStorageFile.mAdapter.getFirstSelectedItemId()) + "/");
                            }
                            else
                            {
                                File f = new File(flvMyStorageFile.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    flvMyStorageFile.mAdapter.deleteItem(f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                String strMIME = CPNSUtil.getMimeTypeByFileName(f.getName());
                                Logger.d("MainActivity", "++++++++++++++++ The file's MIME type is " + strMIME + "!!!!");
                                Uri uri = Uri.fromFile(f); 
                                Intent intent = new Intent(); 
                                if( strMIME == null ) { 
                                    intent.setDataAndType(uri, "*/*"); 
                                } 
                                else { 
                                    intent.setDataAndType(uri, strMIME); 
                                } 
                                intent.setAction(Intent.ACTION_VIEW); 
                                try {
                                    startActivity(intent);
                                    MainActivity.bDoRefreshingLocalList = false;
                                } catch( ActivityNotFoundException e ) { // if there is no application to open desire MIME type
                                    onToast(getResources().getString(R.string.can_not_open_file));
                                } catch( Exception e ) {
                                    Logger.d("MainActivity", "+++ SOME EXCEPTION IS OCCURED");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else if( iCurrentContentType == 16 )
                    {
                        File f = new File(flvMyStorageSearchAudio.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            flvMyStorageSearchAudio.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "audio/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
                    else if( iCurrentContentType == 15 )
                    {
                        File f = new File(flvMyStorageSearchVideo.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            flvMyStorageSearchVideo.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "video/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
                    else if( iCurrentContentType == 17 )
                    {
                        File f = new File(fgvMyStorageSearchImage.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            fgvMyStorageSearchImage.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "image/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
                    else if( iCurrentContentType == 18 )
                    {
                        Logger.d("MainActivity", "iCurrentContentType == CONTENT_TYPE_SEARCH_FILE");
                        FileItem fi = flvMyStorageSearchFile.mAdapter.getItem(flvMyStorageSearchFile.mAdapter.getFirstSelectedItemId());
                        if( fi != null )
                        {
                            if( fi.bDirectory )
                            {
                                Logger.d("MainActivity", "++++ normal file's directory : " + flvMyStorageSearchFile.getItemFullPath(flvMyStorageSearchFile.mAdapter.getFirstSelectedItemId()));
                                refreshLocalListForFile(flvMyStorageSearchFile.getItemFullPath(flvMyStorageSearchFile.mAdapter.getFirstSelectedItemId()) + "/");
                            }
                            else
                            {
                                File f = new File(flvMyStorageSearchFile.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    flvMyStorageSearchFile.mAdapter.deleteItem(f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                String strMIME = CPNSUtil.getMimeTypeByFileName(f.getName());
                                Logger.d("MainActivity", "++++++++++++++++ The file's MIME type is " + strMIME + "!!!!");
                                Uri uri = Uri.fromFile(f); 
                                Intent intent = new Intent(); 
                                if( strMIME == null ) { 
                                    intent.setDataAndType(uri, "*/*"); 
                                } 
                                else { 
                                    intent.setDataAndType(uri, strMIME); 
                                } 
                                intent.setAction(Intent.ACTION_VIEW); 
                                try {
                                    startActivity(intent);
                                    MainActivity.bDoRefreshingLocalList = false;
                                } catch( ActivityNotFoundException e ) { // if there is no application to open desire MIME type
                                    onToast(getResources().getString(R.string.can_not_open_file));
                                }
                            }
                        }
                    }
                    break;
				// Clearing acts only on the list that matches the current type code; the other
				// lists keep their selections.
				case R.id.ib_my_storage_clear_select:
				    if( iCurrentContentType == 6 )
                    {
                        flvMyStorageAudio.mAdapter.setAllSelected(false);
                        flvMyStorageAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 5 )
                    {
                        flvMyStorageVideo.mAdapter.setAllSelected(false);
                        flvMyStorageVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 7 )
                    {
                        fgvMyStorageImage.mAdapter.setAllSelected(false);
                        fgvMyStorageImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 8 )
                    {
                        flvMyStorageFile.mAdapter.setAllSelected(false);
                        flvMyStorageFile.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 16 )
                    {
                        flvMyStorageSearchAudio.mAdapter.setAllSelected(false);
                        flvMyStorageSearchAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 15 )
                    {
                        flvMyStorageSearchVideo.mAdapter.setAllSelected(false);
                        flvMyStorageSearchVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 17 )
                    {
                        fgvMyStorageSearchImage.mAdapter.setAllSelected(false);
                        fgvMyStorageSearchImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 18 )
                    {
                        flvMyStorageSearchFile.mAdapter.setAllSelected(false);
                        flvMyStorageSearchFile.mAdapter.notifyDataSetChanged();
                    }
                    llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                    break;
				case R.id.ib_local_open:
				case R.id.ib_local_play:
                case R.id.ib_local_view:
                case R.id.ib_dongle_local_play:
                    if( isThereSelectedItemInLocalFileList() == false )
                    {
                        break;
                    }
                    else if( iCurrentContentType == 6 )
					{
						if( flvLocalAudio.mAdapter.getItem(flvLocalAudio.mAdapter.getFirstSelectedItemId()).bDirectory )
						{
							refreshLocalListForAudio(flvLocalAudio.getItemFullPath(flvLocalAudio.mAdapter.getFirstSelectedItemId()) + "/");
						}
						else
						{
						    File f = new File(flvLocalAudio.mAdapter.getFirstSelectedFileFullPath());
			                if( f.exists() == false )
	                        {
	                            flvLocalAudio.mAdapter.deleteItem(f.getAbsolutePath());
	                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
	                            refreshLocalListOnMainThread();
	                            onToast(getResources().getString(R.string.delete_failed_message) );
	                            return;
	                        }
	                        Intent intent = new Intent();
	                        intent.setAction(Intent.ACTION_VIEW); 
	                        Uri uri = Uri.fromFile(f);
	                        String sMIMEType = "audio/*";
	                        intent.setDataAndType(uri, sMIMEType);
	                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                        try {
	                            startActivity(intent);
	                            MainActivity.bDoRefreshingLocalList = false;
	                        } catch( Exception e ) { // if there is no application to open desire MIME type
	                            e.printStackTrace();
	                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
	                        }
						}
					}
					else if( iCurrentContentType == 16 )
                    {
                        File f = new File(flvSearchAudio.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            flvSearchAudio.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "audio/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
					else if( iCurrentContentType == 5 ) 
					{
						FileItem fi = flvLocalVideo.mAdapter.getItem(flvLocalVideo.mAdapter.getFirstSelectedItemId());
						if( fi != null )
						{
							if( fi.bDirectory )
							{
								refreshLocalListForImage(flvLocalVideo.getItemFullPath(flvLocalVideo.mAdapter.getFirstSelectedItemId()) + "/");
							}
							else
							{
							    File f = new File(flvLocalVideo.mAdapter.getFirstSelectedFileFullPath());
								if( f.exists() == false )
								{
								    flvLocalVideo.mAdapter.deleteItem(f.getAbsolutePath());
		                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
		                            refreshLocalListOnMainThread();
		                            onToast(getResources().getString(R.string.delete_failed_message) );
		                            return;
								}
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW); 
								Uri uri = Uri.fromFile(f);
								String sMIMEType = "video/*";
		                        intent.setDataAndType(uri, sMIMEType);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
								    startActivity(intent);
								    MainActivity.bDoRefreshingLocalList = false;
								} catch( Exception e ) { // if there is no application to open desire MIME type
								    e.printStackTrace();
								    Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
								}
							}
						}
					}
                    else if( iCurrentContentType == 15 )
                    {
                        File f = new File(flvSearchVideo.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            flvSearchVideo.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "video/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
					else if( iCurrentContentType == 7 )
					{
						FileItem fi = fgvLocalImage.mAdapter.getItem(fgvLocalImage.mAdapter.getFirstSelectedItemId());
						if( fi != null )
						{
							if( fi.bDirectory )
							{
								refreshLocalListForImage(fgvLocalImage.getItemFullPath(fgvLocalImage.mAdapter.getFirstSelectedItemId()) + "/");
							}
							else
							{
							    File f = new File(fgvLocalImage.mAdapter.getFirstSelectedFileFullPath());
			                    if( f.exists() == false )
			                    {
			                        if( (fi.lMediaID != -1) && (Build.MODEL.toUpperCase().indexOf("M100S") != -1) )
                                    {
                                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fi.lMediaID);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(intent);
                                            MainActivity.bDoRefreshingLocalList = false;
                                        } catch( Exception e ) { // if there is no application to open desire MIME type
                                            e.printStackTrace();
                                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW which item's id is (" + fi.lMediaID + ") got exception : " + uri.toString());
                                        } 
                                        return;
                                    }
			                        fgvLocalImage.mAdapter.deleteItem(f.getAbsolutePath());
			                        HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
			                        refreshLocalListOnMainThread();
			                        onToast(getResources().getString(R.string.delete_failed_message) );
			                        return;
			                    }
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW); 
								Uri uri = Uri.fromFile(f);
								String sMIMEType = "image/*";
                                intent.setDataAndType(uri, sMIMEType);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
								    startActivity(intent);
								    MainActivity.bDoRefreshingLocalList = false;
								} catch( Exception e ) { // if there is no application to open desire MIME type
								    e.printStackTrace();
								    Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
								} 
							}
						}
					}
                    else if( iCurrentContentType == 17 )
                    {
                        File f = new File(fgvSearchImage.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            fgvSearchImage.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "image/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
					else if( iCurrentContentType == 8 )
					{
						FileItem fi = flvLocalFile.mAdapter.getItem(flvLocalFile.mAdapter.getFirstSelectedItemId());
						if( fi != null )
						{
							if( fi.bDirectory )
							{
							    Logger.d("MainActivity", "++++ normal file's directory : " + flvLocalFile.getItemFullPath(flvLocalFile.mAdapter.getFirstSelectedItemId()));
								refreshLocalListForFile(flvLocalFile.getItemFullPath(flvLocalFile.mAdapter.getFirstSelectedItemId()) + "/");
							}
							else
							{
							    File f = new File(flvLocalFile.mAdapter.getFirstSelectedFileFullPath());
							    if( f.exists() == false )
		                        {
		                            flvLocalFile.mAdapter.deleteItem(f.getAbsolutePath());
	                                refreshLocalListOnMainThread();
		                            onToast(getResources().getString(R.string.delete_failed_message) );
		                            return;
		                        }
							    String strMIME = CPNSUtil.getMimeTypeByFileName(f.getName());
							    Logger.d("MainActivity", "++++++++++++++++ The file's MIME type is " + strMIME + "!!!!");
							    Uri uri = Uri.fromFile(f); 
								Intent intent = new Intent(); 
								if( strMIME == null ) { 
								    intent.setDataAndType(uri, "*/*"); 
								} 
								else { 
								    intent.setDataAndType(uri, strMIME); 
								} 
								intent.setAction(Intent.ACTION_VIEW); 
								try {
								    startActivity(intent);
	                                MainActivity.bDoRefreshingLocalList = false;
	                            } catch( ActivityNotFoundException e ) { // if there is no application to open desire MIME type
	                                onToast(getResources().getString(R.string.can_not_open_file));
	                            } catch( Exception e ) {
	                                Logger.d("MainActivity", "+++ SOME EXCEPTION IS OCCURED");
	                                e.printStackTrace();
	                            }
							}
						}
					}
                    else if( iCurrentContentType == 18 )
                    {
                        FileItem fi = flvSearchFile.mAdapter.getItem(flvSearchFile.mAdapter.getFirstSelectedItemId());
                        if( fi != null )
                        {
                            if( fi.bDirectory )
                            {
                                Logger.d("MainActivity", "++++ normal file's directory : " + flvSearchFile.getItemFullPath(flvSearchFile.mAdapter.getFirstSelectedItemId()));
                                refreshLocalListForFile(flvSearchFile.getItemFullPath(flvSearchFile.mAdapter.getFirstSelectedItemId()) + "/");
                            }
                            else
                            {
                                File f = new File(flvSearchFile.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    flvSearchFile.mAdapter.deleteItem(f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                String strMIME = CPNSUtil.getMimeTypeByFileName(f.getName());
                                Logger.d("MainActivity", "++++++++++++++++ The file's MIME type is " + strMIME + "!!!!");
                                Uri uri = Uri.fromFile(f); 
                                Intent intent = new Intent(); 
                                if( strMIME == null ) { 
                                    intent.setDataAndType(uri, "*/*"); 
                                } 
                                else { 
                                    intent.setDataAndType(uri, strMIME); 
                                } 
                                intent.setAction(Intent.ACTION_VIEW); 
                                try {
                                    startActivity(intent);
                                    MainActivity.bDoRefreshingLocalList = false;
                                } catch( ActivityNotFoundException e ) { // if there is no application to open desire MIME type
                                    onToast(getResources().getString(R.string.can_not_open_file));
                                }
                            }
                        }
                    }
                    break;
                case R.id.ib_local_clear_select:
                case R.id.ib_dongle_local_clear_select:
                    if( iCurrentContentType == 6 )
                    {
                        flvLocalAudio.mAdapter.setAllSelected(false);
                        flvLocalAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 5 )
                    {
                        flvLocalVideo.mAdapter.setAllSelected(false);
                        flvLocalVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 7 )
                    {
                        fgvLocalImage.mAdapter.setAllSelected(false);
                        fgvLocalImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 8 )
                    {
                        flvLocalFile.mAdapter.setAllSelected(false);
                        flvLocalFile.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 16 )
                    {
                        flvSearchAudio.mAdapter.setAllSelected(false);
                        flvSearchAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 15 )
                    {
                        flvSearchVideo.mAdapter.setAllSelected(false);
                        flvSearchVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 17 )
                    {
                        fgvSearchImage.mAdapter.setAllSelected(false);
                        fgvSearchImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 18 )
                    {
                        flvSearchFile.mAdapter.setAllSelected(false);
                        flvSearchFile.mAdapter.notifyDataSetChanged();
                    }
                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
                    llLocalFolderInfo.setVisibility(View.VISIBLE);
                    ibTransfer.setEnabled(false);
                    ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                    break;
				case R.id.ib_dongle_local_streaming_play_back:
				case R.id.ib_dongle_local_streaming_play:
                    // Streaming local audio to the peer is offered only when the connected server
                    // model is "MP3P" and an audio list or audio search is active. Otherwise the
                    // button does nothing.
                    if( "MP3P".equals(sServerModel) == true ) {
                        if( (iCurrentContentType == 6)
                                || (iCurrentContentType == 16) ) {
                            FileItem[] fileList = flvLocalAudio.mAdapter.getAllSelectedItems();
                            if( fileList != null ) {
                                if( fileList.length == 1 ) {
                                    String strReqFileName = fileList[0].sFileName;
                                    // On a SPEAKER, an unsupported format ends the whole case
                                    // through break, without a request or a toast.
                                    if( (mCurrentType == DeviceType.SPEAKER) && (isAvailableFileFormatInSpeaker(strReqFileName) == false) ) {
                                        break;
                                    }
                                    String sStreamingURL = "http://" + CPNSServerThread.sOurIPAddress + ":8080" + fileList[0].sParentPath + strReqFileName;
                                    int totalTime = DPFPlayScreenActivity.getTotalTime(strReqFileName);
                                    DPFPlayScreenActivity.setStartType(1);
                                    ClientTCPManager.send_CPNS_CONTROL_PLAY_REQ(sStreamingURL, (byte) 1, totalTime, null);
                                    fiRemoteThumbnail = flvLocalAudio.mAdapter.getAllSelectedItems(); 
                                }
                                else {
                                    if( cm != null ) {
                                        ArrayList<String> strList = new ArrayList<String>();
                                        // For several files, the first unsupported one ends the
                                        // loop. Only the files before it go into the playlist, and
                                        // the request is still sent.
                                        for( int i = 0; i < fileList.length; i++ ) {
                                            String strReqFileName = fileList[i].sFileName;
                                            if( (mCurrentType == DeviceType.SPEAKER) && (isAvailableFileFormatInSpeaker(strReqFileName) == false) ) {
                                                break;
                                            }
                                            String sStreamingURL = "http://" + CPNSServerThread.sOurIPAddress + ":8080" + fileList[i].sParentPath + strReqFileName;
                                            strList.add(sStreamingURL);
                                        }
                                        DPFPlayScreenActivity.setStartType(1);
                                        int mediaType = 2;
                                        if( (iCurrentContentType == 5)
                                                || (iCurrentContentType == 15) ) {
                                            mediaType = 1;
                                        }
                                        else if( (iCurrentContentType == 7)
                                                || (iCurrentContentType == 17) ) {
                                            mediaType = 4;
                                        }
                                        
                                        fiRemoteThumbnail = flvLocalAudio.mAdapter.getAllSelectedItems(); 
                                        cm.send_CPNS_CONTROL_PLAYLIST_REQ(mediaType, strList);
                                    }
                                }
                            }
                        }
                    }
				    break;
				case R.id.ib_remote_delete:
                case R.id.ib_dpf_remote_delete:
                {
                    if( cm.isConnected() == false )
                    {
                        closeProgressDialog(PROGRESS_WAITING_REMOTE);
                        onToast(getResources().getString(R.string.network_closed_message));
                        wantToExit();
                        return;
                    }
                    in = new Intent(MainActivity.this, DeleteDialogActivity.class);
                    // Request code 2222 marks the remote delete confirmation. The connection is
                    // checked first, so a closed link never opens the dialog.
                    startActivityForResult(in, REMOTE_FILE_DELETE_ACTIVITY_ID);
                    break;
                }
				case R.id.ib_remote_clear_select:
				case R.id.ib_dpf_remote_clear_select:
                    if( (iCurrentContentType == 6)
                            || (iCurrentContentType == 16) ) 
                    {
                        flvRemoteAudio.mAdapter.setAllSelected(false);
                        flvRemoteAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( (iCurrentContentType == 5)
                            || (iCurrentContentType == 15) ) 
                    {
                        flvRemoteVideo.mAdapter.setAllSelected(false);
                        flvRemoteVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( (iCurrentContentType == 7)
                            || (iCurrentContentType == 17) ) 
                    {
                        fgvRemoteImage.mAdapter.setAllSelected(false);
                        fgvRemoteImage.mAdapter.notifyDataSetChanged();
                        flvRemoteImage.mAdapter.setAllSelected(false);
                        flvRemoteImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( (iCurrentContentType == 8)
                            || (iCurrentContentType == 18) ) 
                    {
                        flvRemoteFile.mAdapter.setAllSelected(false);
                        flvRemoteFile.mAdapter.notifyDataSetChanged();
                    }
				    rlRemoteActionButtons.setVisibility(View.INVISIBLE);
				    llRemoteFolderInfo.setVisibility(View.VISIBLE);
                    ibTransfer.setEnabled(false);
                    ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                    break;
				case R.id.ib_remote_play:
                case R.id.ib_remote_view:
                case R.id.ib_dpf_remote_play:
                    // Remote play is driven by the peer itself only for the DPF, MP3P and IPHONE
                    // server models. Media and player start codes are paired by type: audio 2 with
                    // start 2 on MP3P or 4 otherwise, video 1 with 5, and image 4 with 6.
                    if( ("DPF".equals(sServerModel) == true)
                            || ("MP3P".equals(sServerModel) == true) 
                            || ("IPHONE".equals(sServerModel) == true) 
                            )
                    {
                        int mediaType = 2;
                        int playerStartType = -1;
                        FileItem[] fileList = null;
                        if( (iCurrentContentType == 6)
                                || (iCurrentContentType == 16) ) 
                        {
                        	mediaType = 2;
                            if( "MP3P".equals(sServerModel) == true )
                            {
                                playerStartType = 2;
                            }
                            else
                            {
                                playerStartType = 4;
                            }
                            fileList = flvRemoteAudio.mAdapter.getAllSelectedItems();
                            fiRemoteThumbnail = flvRemoteAudio.mAdapter.getAllSelectedItems(); 
                        }
                        else if( (iCurrentContentType == 5)
                                || (iCurrentContentType == 15) ) 
                        {
                            mediaType = 1;
                            playerStartType = 5;
                            fileList = flvRemoteVideo.mAdapter.getAllSelectedItems();
                            fiRemoteThumbnail = flvRemoteVideo.mAdapter.getAllSelectedItems(); 
                        }
                        else if( (iCurrentContentType == 7)
                                || (iCurrentContentType == 17) ) 
                        {
                            mediaType = 4;
                            playerStartType = 6;
                            fileList = flvRemoteImage.mAdapter.getAllSelectedItems();
                            fiRemoteThumbnail = flvRemoteImage.mAdapter.getAllSelectedItems(); 
                        }
                        
                        // fileList stays null when the current type is the file category or the
                        // message screen, and then nothing is sent.
                        if( fileList != null )
                        {
                            if( fileList.length == 1 )
                            {
                                String strReqFileName = fileList[0].sFileName;
                                Logger.d("MainActivity", "REQUEST PLAY FILE NAME : " + strReqFileName);
                                if( mCurrentType == DeviceType.SPEAKER )
                                {
                                    if( isAvailableFileFormatInSpeaker(strReqFileName) == false )
                                    {
                                        break;
                                    }
                                }
                                else if( mCurrentType == DeviceType.DPF )
                                {
                                    if( isAvailableFileFormatInDPF(mediaType, strReqFileName) == false )
                                    {
                                        break;
                                    }
                                }
                                // A single file is sent as one play request by name, with the
                                // total time taken from its name. setStartType is called first, so
                                // the play screen starts in the matching mode.
                                int totalTime = DPFPlayScreenActivity.getTotalTime(fileList[0].sFileName);
                                DPFPlayScreenActivity.setStartType(playerStartType);
                                ClientTCPManager.send_CPNS_CONTROL_PLAY_REQ(fileList[0].sFileName, (byte) 1, totalTime, null);
                            }
                            else
                            {
                                if( cm != null ) 
                                {
                                    ArrayList<String> strList = new ArrayList<String>();
                                    for( int i = 0; i < fileList.length; i++ ) {
                                        String strReqFileName = fileList[i].sFileName;
                                        if( mCurrentType == DeviceType.SPEAKER )
                                        {
                                            if( isAvailableFileFormatInSpeaker(strReqFileName) == false )
                                            {
                                                // As with local streaming, the first file the device
                                                // cannot play ends the loop. The playlist holds only
                                                // the files before it.
                                                break;
                                            }
                                        }
                                        else if( mCurrentType == DeviceType.DPF )
                                        {
                                            if( isAvailableFileFormatInDPF(mediaType, strReqFileName) == false )
                                            {
                                                break;
                                            }
                                        }
                                        
                                        strList.add(fileList[i].sFileName);
                                    }
                                    DPFPlayScreenActivity.setStartType(playerStartType);
                                    cm.send_CPNS_CONTROL_PLAYLIST_REQ(mediaType, strList);
                                }
                            }
                        }
                        break;
                    }
                    // other server models are handled like the remote open button
				case R.id.ib_remote_open:
				{
                    if( isThereSelectedItemInRemoteFileList() == true )
                    {
                        if( cm.isConnected() == false )
                        {
                            closeProgressDialog(PROGRESS_WAITING_REMOTE);
                            onToast(getResources().getString(R.string.network_closed_message));
                            wantToExit();
                            return;
                        }
                        if( (iCurrentContentType == 6)
                                || (iCurrentContentType == 16) ) 
                        {
                            if( flvRemoteAudio.mAdapter.getItem(flvRemoteAudio.mAdapter.getFirstSelectedItemId()).bDirectory )
                            {
                                // Opening a remote folder appends "/" + name to the current path,
                                // so the root "" plus "Music" gives "/Music". This is the form the
                                // parent step above expects.
                                flvRemoteAudio.sCurrentDirectory += "/" + flvRemoteAudio.mAdapter.mItems.get(flvRemoteAudio.mAdapter.getFirstSelectedItemId()).sFileName;
                                
                                setRemoteChangeFolderButtonText(flvRemoteAudio.mAdapter.mItems.get(flvRemoteAudio.mAdapter.getFirstSelectedItemId()).sFileName);
                                flvRemoteAudio.setAdapter(null);
                                requestRemoteFileList( flvRemoteAudio.sCurrentDirectory, (byte) 2);
                                showProgressDialog(PROGRESS_WAITING_REMOTE);
                            }
                            else
                            {
                                // stream the selected audio file from the peer's streaming server
                                while( ClientTCPManager.sCurrentStreamingURL.endsWith("/") ) {
                                    ClientTCPManager.sCurrentStreamingURL = ClientTCPManager.sCurrentStreamingURL.substring(0, ClientTCPManager.sCurrentStreamingURL.length() - 1);
                                }
                                String selectedFileFullPath;
                                // Peers other than ANDROID and IPHONE are addressed by the item's
                                // sFileName alone. ANDROID and IPHONE peers get the full path from
                                // the adapter, so the URL path depends on the device type as well
                                // as on the selected item.
                                if( (mCurrentType != DeviceType.ANDROID) && (mCurrentType != DeviceType.IPHONE) ) {
                                    selectedFileFullPath = flvRemoteAudio.mAdapter.getItem(flvRemoteAudio.mAdapter.getFirstSelectedItemId()).sFileName;
                                }
                                else {
                                    selectedFileFullPath = flvRemoteAudio.mAdapter.getFirstSelectedFileFullPath();
                                }
                                // A leading '/' is forced so the path always joins the ":port"
                                // part correctly. Example: "Music/a.mp3" becomes "/Music/a.mp3",
                                // giving ":9000/Music/a.mp3" rather than ":9000Music/a.mp3".
                                if( selectedFileFullPath.startsWith("/") == false ) {
                                    selectedFileFullPath = "/" + selectedFileFullPath;
                                }
                                String sStreamingURL = "http://" + sPeerServerIP + ":" + ClientTCPManager.sCurrentStreamingURL.substring(ClientTCPManager.sCurrentStreamingURL.lastIndexOf(":") + 1) + selectedFileFullPath;
                                // The audio stream is opened only for formats that
                                // isAvailableFileFormatInSpeaker accepts, and this check applies
                                // whatever the device type. An unsupported file falls through
                                // without a toast or any other feedback.
                                if( isAvailableFileFormatInSpeaker(selectedFileFullPath) == true ) {
                                    Logger.d("MainActivity", "##### streaming url : " + sStreamingURL);
                                    Intent intent = new Intent(MainActivity.this, DPFPlayScreenActivity.class);
                                    DPFPlayScreenActivity.setStartType(3);
                                    fiRemoteThumbnail = flvRemoteAudio.mAdapter.getAllSelectedItems();
                                    intent.putExtra("PLAY_URL", sStreamingURL);
                                    // Request code 12343210 identifies the audio play screen's
                                    // result. setStartType(3) and fiRemoteThumbnail are set before
                                    // the start, because the play screen reads them as static
                                    // state, not from the intent.
                                    startActivityForResult(intent, DPFPlayScreenActivity.ACTIVITY_ID);
                                }
                            }
                        }
                        else if( (iCurrentContentType == 5)
                                || (iCurrentContentType == 15) ) 
                        {
                            if( flvRemoteVideo.mAdapter.getItem(flvRemoteVideo.mAdapter.getFirstSelectedItemId()).bDirectory )
                            {
                                flvRemoteVideo.sCurrentDirectory += "/" + flvRemoteVideo.mAdapter.mItems.get(flvRemoteVideo.mAdapter.getFirstSelectedItemId()).sFileName;
                                
                                setRemoteChangeFolderButtonText(flvRemoteVideo.mAdapter.mItems.get(flvRemoteVideo.mAdapter.getFirstSelectedItemId()).sFileName);
                                flvRemoteVideo.setAdapter(null);
                                requestRemoteFileList( flvRemoteVideo.sCurrentDirectory, (byte) 1);
                                showProgressDialog(PROGRESS_WAITING_REMOTE);
                            }
                            else
                            {
                                // stream the selected video file from the peer's streaming server
                                while( ClientTCPManager.sCurrentStreamingURL.endsWith("/") ) {
                                    ClientTCPManager.sCurrentStreamingURL = ClientTCPManager.sCurrentStreamingURL.substring(0, ClientTCPManager.sCurrentStreamingURL.length() - 1);
                                }
                                String selectedFileFullPath;
                                if( (mCurrentType != DeviceType.ANDROID) && (mCurrentType != DeviceType.IPHONE) ) {
                                    selectedFileFullPath = flvRemoteVideo.mAdapter.getItem(flvRemoteVideo.mAdapter.getFirstSelectedItemId()).sFileName;
                                }
                                else {
                                    selectedFileFullPath = flvRemoteVideo.mAdapter.getFirstSelectedFileFullPath();
                                }
                                Logger.d("MainActivity", "selectedFileFullPath : " + selectedFileFullPath);
                                if( selectedFileFullPath.startsWith("/") == false ) {
                                    selectedFileFullPath = "/" + selectedFileFullPath;
                                }
                                String sStreamingURL = "http://" + sPeerServerIP + ":" + ClientTCPManager.sCurrentStreamingURL.substring(ClientTCPManager.sCurrentStreamingURL.lastIndexOf(":") + 1) + selectedFileFullPath;
                                // Remote video is streamed only when the text after the last '.'
                                // equals ".mp4", compared case-insensitively, so "Clip.MP4" passes
                                // and "clip.avi" shows the conversion toast. The check runs on the
                                // full path, so a dot inside a directory name is not what is
                                // tested when the file name has its own extension.
                                if( selectedFileFullPath.toLowerCase().endsWith(".mp4") == false ) {
                                    onToast(getResources().getString(R.string.remote_player_cannot_play_convert));
                                    return;
                                }
                                Logger.d("MainActivity", "trying to stream video file \"" + sStreamingURL + "\"");
                                Intent intent = new Intent(MainActivity.this, VideoViewActivity.class);
                                intent.putExtra("media_uri", sStreamingURL);
                                intent.putExtra("contenttype", iCurrentContentType);
                                // Request code 11857 identifies the video player's result. The
                                // content type is passed along so the player knows whether
                                // playback started from a plain list or a search list.
                                startActivityForResult(intent, 11857);
                            }
                        }
                        else if( (iCurrentContentType == 7)
                                || (iCurrentContentType == 17) ) 
                        {
                            if( mCurrentType == DeviceType.DPF )
                            {
                                if( flvRemoteImage.mAdapter.getItem(flvRemoteImage.mAdapter.getFirstSelectedItemId()).bDirectory )
                                {
                                    flvRemoteImage.sCurrentDirectory += "/" + flvRemoteImage.mAdapter.mItems.get(flvRemoteImage.mAdapter.getFirstSelectedItemId()).sFileName;
                                    
                                    setRemoteChangeFolderButtonText(flvRemoteImage.mAdapter.mItems.get(flvRemoteImage.mAdapter.getFirstSelectedItemId()).sFileName);
                                    flvRemoteImage.setAdapter(null);
                                    requestRemoteFileList( flvRemoteImage.sCurrentDirectory, (byte) 4);
                                    showProgressDialog(PROGRESS_WAITING_REMOTE);
                                }
                            }
                            else
                            {
                                if( fgvRemoteImage.mAdapter.getItem(fgvRemoteImage.mAdapter.getFirstSelectedItemId()).bDirectory )
                                {
                                    fgvRemoteImage.sCurrentDirectory += "/" + fgvRemoteImage.mAdapter.mItems.get(fgvRemoteImage.mAdapter.getFirstSelectedItemId()).sFileName;
                                    
                                    setRemoteChangeFolderButtonText(fgvRemoteImage.mAdapter.mItems.get(fgvRemoteImage.mAdapter.getFirstSelectedItemId()).sFileName);
                                    fgvRemoteImage.setAdapter(null);
                                    requestRemoteFileList( fgvRemoteImage.sCurrentDirectory, (byte) 4);
                                    showProgressDialog(PROGRESS_WAITING_REMOTE);
                                }
                            }
                        }
                        else if( (iCurrentContentType == 8)
                                || (iCurrentContentType == 18) ) 
                        {
                            if( flvRemoteFile.mAdapter.getItem(flvRemoteFile.mAdapter.getFirstSelectedItemId()).bDirectory )
                            {
                                flvRemoteFile.sCurrentDirectory += "/" + flvRemoteFile.mAdapter.mItems.get(flvRemoteFile.mAdapter.getFirstSelectedItemId()).sFileName;
                                
                                setRemoteChangeFolderButtonText(flvRemoteFile.mAdapter.mItems.get(flvRemoteFile.mAdapter.getFirstSelectedItemId()).sFileName);
                                flvRemoteFile.setAdapter(null);
                                Logger.d("MainActivity", "++++++++++++ OPEN REMOTE DIRECTORY : " + flvRemoteFile.sCurrentDirectory);
                                requestRemoteFileList( flvRemoteFile.sCurrentDirectory, (byte) 5);
                                showProgressDialog(PROGRESS_WAITING_REMOTE);
                            }
                        }
                    }
                    break;
				}
				case R.id.message_listview_button:
					in = new Intent(MainActivity.this, MessageUpdateDialogActivity.class);
					startActivityForResult(in, MESSAGE_UPDATE_DIALOG_ID);
					break;
			}
		}
    };
    private View.OnClickListener menuClickListener;
    private Runnable fillLocalFileListWithAudioThread = new Runnable() {
        @Override
        public void run() {
            // A null selection clause asks HMediaScanner for every audio item. Content type 6 is
            // the audio code used throughout this class.
            FileItem[] fis = HMediaScanner.getLocalMediaContents(null, (byte) 6);
            if( fis != null ) {
                int iTotalItem = fis.length;
                // In STAND_ALONE mode the My Storage list is filled in scan order, and shared
                // files are neither moved nor pre-selected.
                if( mCurrentType == DeviceType.STAND_ALONE ) {
                    flvMyStorageAudio.mAdapter.clear();
                    for( int i = 0; i < iTotalItem; i++ ) {
                        flvMyStorageAudio.mAdapter.mItems.add(fis[i]);
                    }
                }
                else {
                    flvLocalAudio.mAdapter.clear();
                    Vector<String> sharedList = ShareRequestHandler.getShareFileList();
                    boolean bAlreadyAdded = false;
                    int nLocationOfSharedItem = 0;
                    int nNumOfSharedItem;
                    // A null share list is treated as empty, so the inner loop never runs and
                    // every item is simply appended.
                    if( sharedList != null ) {
                        nNumOfSharedItem = sharedList.size();
                    }
                    else {
                        nNumOfSharedItem = 0;
                    }
                    
                    // shared files are moved to the top of the list and pre-selected
                    for (int i = 0; i < iTotalItem; i++) {
                        for (int j = 0; j < nNumOfSharedItem; j++) {
                            String strSharedFileFullPath = sharedList.get(j);
                            if ((strSharedFileFullPath.equals(fis[i].sParentPath + fis[i].sFileName))
                                    == true ) {
                                Logger.d("MainActivity", "=========  " + i + ":: FOR statement 2 depth!! File name is" + fis[i].sFileName);
                                // Shared files are inserted at nLocationOfSharedItem, so they
                                // collect at the top in scan order and are marked selected.
                                // Example: scan [a, b, c] with share list [c, a] first inserts a
                                // at 0, then appends b, then inserts c at 1. The result is [a, c,
                                // b] with rows 0 and 1 selected. The order of the share list
                                // itself is not preserved.
                                flvLocalAudio.mAdapter.mItems.add(nLocationOfSharedItem, fis[i]);
                                flvLocalAudio.mAdapter.setSelected(nLocationOfSharedItem, true);
                                nLocationOfSharedItem++;
                                bAlreadyAdded = true;
                                break;
                            }
                        }
                        if( bAlreadyAdded == false ) {
                            flvLocalAudio.mAdapter.mItems.add(fis[i]);
                            Logger.d("MainActivity", "==== " + i + ":: FOR statement 1 depth!! File name is" + fis[i].sFileName);
                        }
                        // The flag is reset for every scanned file. A match on one file therefore
                        // never suppresses the append of the next one.
                        bAlreadyAdded = false;
                    }
                }
            }
            // The boolean tells the main-thread refresh whether share requests are still pending.
            // It is computed after the list is built, so it reflects the share list at the end of
            // the fill.
            if (!ShareRequestHandler.isFileListEmpty()) {
                refreshLocalListOnMainThread(true);
            }
            else {
                refreshLocalListOnMainThread(false);
            }
        }
    };
    private Runnable fillLocalFileListWithVideoThread;
    private Runnable fillLocalFileListWithImageThread;
    private Runnable fillLocalFileListWithFileThread;
    private Runnable fillSearchFileListWithAudioThread;
    private Runnable fillSearchFileListWithVideoThread;
    private Runnable fillSearchFileListWithImageThread;
    private Runnable fillSearchFileListWithFileThread;
    private GestureDetector mGestureDetector;
    private Runnable animationRunnable;
    private BroadcastReceiver screenreceiver;

    public MainActivity()
    {
        // The remaining Runnables, the gesture detector and the screen receiver are built in the
        // constructor, after the field initializers and the instance initializer block have run.
        fillLocalFileListWithVideoThread = new Runnable() {
            @Override
            public void run() {
                FileItem[] fis = HMediaScanner.getLocalMediaContents(null, (byte) 5);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        flvMyStorageVideo.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvMyStorageVideo.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        flvLocalVideo.mAdapter.clear();
                        Vector<String> sharedList = ShareRequestHandler.getShareFileList();
                        int nLocationOfSharedItem = 0;
                        int nNumOfSharedItem;
                        boolean bAlreadyAdded = false;
                        if( sharedList != null ) {
                            nNumOfSharedItem = sharedList.size();
                        }
                        else {
                            nNumOfSharedItem = 0;
                        }
                        
                        for( int i = 0; i < iTotalItem; i++ ) {
                            for( int j = 0; j < nNumOfSharedItem; j++ ) {
                                String strSharedFileFullPath = sharedList.get(j);
                                if( (strSharedFileFullPath.equals(fis[i].sParentPath + fis[i].sFileName)) == true ) {
                                    Logger.d("MainActivity", "=========  " + i + ":: FOR statement 2 depth!! File name is" + fis[i].sFileName);
                                    flvLocalVideo.mAdapter.mItems.add(nLocationOfSharedItem, fis[i]);
                                    flvLocalVideo.mAdapter.setSelected(nLocationOfSharedItem, true);
                                    nLocationOfSharedItem++;
                                    bAlreadyAdded = true;
                                    break;
                                }
                            }
                            if( bAlreadyAdded == false ) {
                                flvLocalVideo.mAdapter.mItems.add(fis[i]);
                                Logger.d("MainActivity", "==== " + i + ":: FOR statement 1 depth!! File name is" + fis[i].sFileName);
                            }
                            bAlreadyAdded = false;
                        }
                    }
                }
                if (!ShareRequestHandler.isFileListEmpty()) {
                    refreshLocalListOnMainThread(true);
                }
                else {
                    refreshLocalListOnMainThread(false);
                }
            }
        };
        
        fillLocalFileListWithImageThread = new Runnable() {
            @Override
            public void run() {
                FileItem[] fis = HMediaScanner.getLocalMediaContents(null, (byte) 7);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        fgvMyStorageImage.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            fgvMyStorageImage.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        fgvLocalImage.mAdapter.clear();
                        Vector<String> sharedList = ShareRequestHandler.getShareFileList();
                        int nLocationOfSharedItem = 0;
                        int nNumOfSharedItem;
                        boolean bAlreadyAdded = false;
                        if( sharedList != null ) {
                            nNumOfSharedItem = sharedList.size();
                        }
                        else {
                            nNumOfSharedItem = 0;
                        }
                        for( int i = 0; i < iTotalItem; i++ ) {
                            for( int j = 0; j < nNumOfSharedItem; j++ ) {
                                String strSharedFileFullPath = sharedList.get(j);
                                if( (strSharedFileFullPath.equals(fis[i].sParentPath + fis[i].sFileName)) == true ) {
                                    fgvLocalImage.mAdapter.mItems.add(nLocationOfSharedItem, fis[i]);
                                    fgvLocalImage.mAdapter.setSelected(nLocationOfSharedItem, true);
                                    nLocationOfSharedItem++;
                                    bAlreadyAdded = true;
                                    break;
                                }
                            }
                            if( bAlreadyAdded == false ) {
                                fgvLocalImage.mAdapter.mItems.add(fis[i]);
                            }
                            bAlreadyAdded = false;
                        }
                        // a shared file that the media scanner does not know yet is added directly
                        if( nNumOfSharedItem > nLocationOfSharedItem ) {
                            String strFilePath = sharedList.get(nLocationOfSharedItem);
                            File file = new File(strFilePath);
                            if (file.exists()) {
                                // The direct entry gets media id -1 and modification time -1, the
                                // same "unknown" values the rest of this class tests for lMediaID,
                                // and its thumbnail is a template image built from the path.
                                FileItem fileItem = new FileItem(7, -1L, file.getName(),
                                        file.getParent(), null, file.length(), -1L,
                                        new ThumbnailItem(
                                                ThumbnailItem.TYPE.TEMPLETE_IMAGE_TYPE, strFilePath),
                                        false);
                                fgvLocalImage.mAdapter.mItems.add(nLocationOfSharedItem, fileItem);
                                fgvLocalImage.mAdapter.setSelected(nLocationOfSharedItem, true);
                            }
                        }
                    }
                }
                if (!ShareRequestHandler.isFileListEmpty()) {
                    refreshLocalListOnMainThread(true);
                }
                else {
                    refreshLocalListOnMainThread(false);
                }
            }
        };
        
        fillLocalFileListWithFileThread = new Runnable() {
            @Override
            public void run() {
                Logger.d("MainActivity", "++++ fillLocalFileListWithFileThread is running!!");
                HFileListView targetListView;
                File f;
                if( mCurrentType == DeviceType.STAND_ALONE ) {
                    targetListView = flvMyStorageFile;
                    f = new File(flvMyStorageFile.sCurrentDirectory);
                }
                else {
                    targetListView = flvLocalFile;
                    f = new File(flvLocalFile.sCurrentDirectory);
                }
                
                // Both the My Storage and the dual-pane file adapters are cleared, whichever one
                // is then refilled. The list that is not shown is left empty.
                flvLocalFile.mAdapter.clear();
                flvMyStorageFile.mAdapter.clear();
                
                // listFiles() returns null when the directory does not exist or cannot be read.
                // The list then stays empty, but the refresh below still runs.
                File[] files = f.listFiles();
                
                if( files != null ) {
                    Vector<String> sharedList = ShareRequestHandler.getShareFileList();
                    
                    int nLocationOfSharedItem = 0;
                    int nNumOfSharedItem;
                    boolean bAlreadyAdded = false;
                    if( sharedList != null ) {
                        nNumOfSharedItem = sharedList.size();
                    }
                    else {
                        nNumOfSharedItem = 0;
                    }
                    int nNumOfFiles = files.length;
                    for (int i = 0; i < nNumOfFiles; i++) 
                    {
                        File file = files[i];
                        if( file.isDirectory() == false ) {
                            Logger.d("MainActivity", "++++++++++> file.getAbsolutePath() : " + file.getAbsolutePath());
                            String filePath = file.getAbsolutePath();
                            ThumbnailItem thumb = getThumbnailItemByFileFullPath(filePath, getApplicationContext());
                            Cursor cursor = null;
                            String description = "";
                            try {
                                // Duration text is looked up in the media store only for audio and
                                // video files, matched on the exact DATA path through a bound "=?"
                                // argument. A file the store does not know keeps an empty
                                // description.
                                if( CPNSUtil.isAudioFile(filePath) == true ) {
                                    cursor = HMediaScanner.mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.DATA + "=?", new String[] {filePath}, null);
                                }
                                else if( CPNSUtil.isVideoFile(filePath) == true ) {
                                    cursor = HMediaScanner.mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media.DURATION}, MediaStore.Video.Media.DATA + "=?", new String[] {filePath}, null);
                                }
                                
                                // Only the first matching row is read. Column 0 is the single
                                // DURATION column requested in the projection.
                                if (cursor != null
                                        && cursor.moveToNext()) {
                                    description = HMediaScanner
                                            .convertDurationValueToFormattedString(cursor
                                                    .getLong(0));
                                }
                            }
                            finally
                            {
                                // The cursor is closed in finally so a failing query or conversion
                                // does not leak it. Both the null cursor from a non-media file and
                                // a failed query are tolerated.
                                if( cursor != null )
                                {
                                    cursor.close();
                                }
                            }
                            
                            // Files get media id -1 and their real lastModified. The final false
                            // marks a file; directories below pass true, and that flag is what
                            // bDirectory tests in the click handlers.
                            FileItem fi = new FileItem(8, -1L, file.getName(), file.getParent(),
                                    description, file.length(), file.lastModified(),
                                    thumb, false);
                            for( int j = 0; j < nNumOfSharedItem; j++ ) {
                                String strSharedFileFullPath = sharedList.get(j);
                                if( (strSharedFileFullPath.equals(file.getAbsolutePath())) == true ) {
                                    targetListView.mAdapter.mItems.add(nLocationOfSharedItem, fi);
                                    targetListView.mAdapter.setSelected(nLocationOfSharedItem, true);
                                    nLocationOfSharedItem++;
                                    bAlreadyAdded = true;
                                    break;
                                }
                            }
                            if( bAlreadyAdded == false ) {
                                targetListView.mAdapter.mItems.add(fi);
                            }
                            bAlreadyAdded = false;
                        }
                        // 디렉토리
                        else { 
                            Logger.d("MainActivity", "is directory..");
                            // Directories are appended in listing order wherever they fall. They
                            // are never compared with the share list and never pre-selected.
                            targetListView.mAdapter.add(8, file.getName(),
                                    file.getParent(), "", file.length(), file.lastModified(),
                                                        new ThumbnailItem(ThumbnailItem.TYPE.DIR_LIST_TYPE),
                                                        true);
                        }
                    }
                    
                    // As in the image fill, at most one share-list entry that did not match a file
                    // in this directory is added. It is the entry at index nLocationOfSharedItem,
                    // added only if it exists.
                    if( nNumOfSharedItem > nLocationOfSharedItem ) {
                        Logger.d("MainActivity", "+++++++++++ ADD ANOTHER DIRECTORY FILE!!");
                        String strFilePath = sharedList.get(nLocationOfSharedItem);
                        File anotherLocationFile = new File(strFilePath);
                        Logger.d("MainActivity", "+++++++++++ ANOTHER DIRECTORY FILE NAME : " + strFilePath);
                        if (anotherLocationFile.exists() == true) {
                            Logger.d("MainActivity", "+++++++++++ EXIST ANOTHER DIRECTORY FILE!!");
                            ThumbnailItem thumb = getThumbnailItemByFileFullPath(strFilePath);
                            FileItem fileItem = new FileItem(8, -1L, anotherLocationFile.getName(),
                                    anotherLocationFile.getParent(), null, anotherLocationFile.length(), -1L,
                                    thumb, false);
                            targetListView.mAdapter.mItems.add(nLocationOfSharedItem, fileItem);
                            targetListView.mAdapter.setSelected(nLocationOfSharedItem, true);
                            
                        }
                    }
                }
                Logger.d("MainActivity", "++++ Normal file add complete!!");
                
                if (!ShareRequestHandler.isFileListEmpty()) {
                    refreshLocalListOnMainThread(true);
                }
                else {
                    refreshLocalListOnMainThread(false);
                }
            }
        };
        
        fillSearchFileListWithAudioThread = new Runnable() {
            @Override
            public void run() {
                // The keyword is put into a SQL LIKE pattern with every single quote doubled, so
                // "Rock 'n' Roll" becomes "Rock ''n'' Roll" inside '%...%'. A '%' or '_' typed by
                // the user still works as a LIKE wildcard. An empty keyword gives '%%' and matches
                // every item.
                FileItem[] fis = HMediaScanner.getLocalMediaContents(MediaStore.Audio.Media.DISPLAY_NAME + " like '%" + edSearch.getText().toString().replace("'", "''") + "%'", (byte) 6);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        flvMyStorageSearchAudio.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvMyStorageSearchAudio.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        flvSearchAudio.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvSearchAudio.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    
                }
                refreshSearchListFromThread();
            }
        };
        
        fillSearchFileListWithVideoThread = new Runnable() {
            @Override
            public void run() {
                FileItem[] fis = HMediaScanner.getLocalMediaContents(MediaStore.Video.Media.DISPLAY_NAME + " like '%" + edSearch.getText().toString().replace("'", "''") + "%'", (byte) 5);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        flvMyStorageSearchVideo.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvMyStorageSearchVideo.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        flvSearchVideo.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvSearchVideo.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    
                }
                
                refreshSearchListFromThread();
            }
        };
        
        fillSearchFileListWithImageThread = new Runnable() {
            @Override
            public void run() {
                FileItem[] fis = HMediaScanner.getLocalMediaContents(MediaStore.Images.Media.DISPLAY_NAME + " like '%" + edSearch.getText().toString().replace("'", "''") + "%'", (byte) 7);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        fgvMyStorageImage.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            fgvMyStorageSearchImage.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        fgvSearchImage.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            fgvSearchImage.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    
                }
                
                refreshSearchListFromThread();
            }
        };
        
        fillSearchFileListWithFileThread = new Runnable() {
            @Override
            public void run() {
                // The file search matches only entries directly inside the current directory;
                // subfolders are not searched. The match is a case-insensitive substring test, so
                // an empty keyword matches every file.
                String strKeyword = edSearch.getText().toString();
                Logger.d("MainActivity", "++++++++++> strKeyword : " + strKeyword);
                HFileListView targetListView;
                File f;
                if( mCurrentType == DeviceType.STAND_ALONE ) {
                    targetListView = flvMyStorageSearchFile;
                    // Both modes search the folder of the plain list, not the search list.
                    // STAND_ALONE reads flvMyStorageFile and the dual pane reads flvLocalFile, so
                    // the search starts from wherever the user had navigated.
                    f = new File(flvMyStorageFile.sCurrentDirectory);
                }
                else {
                    targetListView = flvSearchFile;
                    f = new File(flvLocalFile.sCurrentDirectory);
                }
                
                targetListView.mAdapter.clear();
                
                File[] files = f.listFiles();
                
                if( files != null ) {
                    int nNumOfFiles = files.length;
                    for( int i = 0; i < nNumOfFiles; i++ ) {
                        File file = files[i];
                        // Directories are dropped even when their names match, so search results
                        // never contain a folder to enter.
                        if( file.getName().toLowerCase().contains(strKeyword.toLowerCase()) == true ) {
                            if( file.isDirectory() == false ) {
                                Logger.d("MainActivity", "++++++++++> file.getName() : " + file.getName());
                                String filePath = file.getAbsolutePath();
                                ThumbnailItem thumb = getThumbnailItemByFileFullPath(filePath, getApplicationContext());
                                Cursor cursor = null;
                                String description = "";
                                try {
                                    if( CPNSUtil.isAudioFile(filePath) == true ) {
                                        cursor = HMediaScanner.mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.DATA + "=?", new String[] {filePath}, null);
                                    }
                                    else if( CPNSUtil.isVideoFile(filePath) == true ) {
                                        cursor = HMediaScanner.mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media.DURATION}, MediaStore.Video.Media.DATA + "=?", new String[] {filePath}, null);
                                    }
                                    
                                    if (cursor != null
                                            && cursor.moveToNext()) {
                                        description = HMediaScanner
                                                .convertDurationValueToFormattedString(cursor
                                                        .getLong(0));
                                    }
                                }
                                finally
                                {
                                    if( cursor != null )
                                    {
                                        cursor.close();
                                    }
                                }
                                
                                // Results are added in listing order with no share-list handling;
                                // pre-selection applies only to the plain lists.
                                targetListView.mAdapter.add(8, file.getName(), file.getParent(),
                                        description, file.length(), file.lastModified(),
                                        thumb, false);
                            }
                        }
                    }
                }
                Logger.d("MainActivity", "++++ Searched files are added!!");
                Logger.d("MainActivity", "++++ flvSearchFile.mAdapter size : " + flvSearchFile.mAdapter.mItems.size());
                refreshSearchListFromThread();
                
            }
        };
        
        mGestureDetector = new GestureDetector(new FileCopyGestureDetector());
        
        // Kept as a Runnable so the start can be deferred. AnimationDrawable.start() has no
        // visible effect until the drawable is attached to a window.
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                waitingAnimation.start();
            }
        };
        
        // When the screen turns off, the soft keyboard is hidden from whichever view has focus.
        // The call is skipped when nothing has focus.
        screenreceiver = new BroadcastReceiver() {

        	@Override
        	public void onReceive(Context context, Intent intent) {
        		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
        			Logger.e("MainActivity","ACTION_SCREEN_OFF");
        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			Logger.d("MainActivity", "imm.isActive() = "+imm.isActive());
        			View focusedView = getCurrentFocus();
        			if( focusedView != null ) {
        			    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        			}
        		}
        	}
        };
    }

    {
        // Instance initializer; it runs before the constructor body, so menuClickListener exists
        // as soon as construction finishes.
        menuClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if( blWaitingAnimation == true ) {
                    return;
                }
                Intent in;
                switch( v.getId() )
                {
                    case R.id.custom_menu_home_btn:
                        menulayout.setVisibility(View.INVISIBLE);
                        // The flag is set before wantToExit() runs, so the exit already sees that
                        // the user chose to disconnect.
                        bUserWantToDisconnect = true;
                        wantToExit();
                        break;
                    case R.id.custom_menu_search_btn:
                        if( mCurrentType != DeviceType.STAND_ALONE ) {
                            ibTransfer.setEnabled(false);
                            // The dimmed icon is chosen before the selections are cleared, because
                            // afterwards neither side has a selection to tell the direction.
                            if( isThereSelectedItemInLocalFileList() == true )
                            {
                                ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                            }
                            else if( isThereSelectedItemInRemoteFileList() == true )
                            {
                                ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                            }
                            removeSelectionInRemoteList(); 
                        }
                        removeSelectionInLocalList();
                        edSearch.setText("");
                        
                        // Any editor action only hides the keyboard and is consumed, so pressing
                        // enter does not start a search; the search button does.
                        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() 
                        {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                            {
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                return true;
                            }
                        });
                        
                        menulayout.setVisibility(View.INVISIBLE);
                        rlSearchToolBar.setVisibility(View.VISIBLE);
                        startSearchBarAnimation(true);
                        break;
                    case R.id.custom_menu_setting_btn:
                        menulayout.setVisibility(View.INVISIBLE);
                        in = new Intent(MainActivity.this, SettingActivity.class);
                        // Request code 3333 identifies the settings screen's result.
                        startActivityForResult(in, SETTING_ACTIVITY_ID);
                        break;
                }
            }
        };
    }

	/**
	 * Returns the full path of the file the running transfer is handling, chosen by
	 * ClientTCPManager.iCurrentStatus: 1 while downloading, 2 while uploading, and the empty
	 * string for any other status. iCurrentIndexOfFileTransfered indexes lsRemoteFile during a
	 * download and lsLocalFile during an upload. It must be within the bounds of the list that
	 * matches the status, or get() throws IndexOutOfBoundsException.
	 */
	public static String getCurrentTransferingFileFullPath()
    {
        String strFileFullPath = "";
        if( ClientTCPManager.iCurrentStatus == 1 ) // downloading
        {
            // A download target is sLocalDirectory joined to the file name from the remote list by
            // plain concatenation, so sLocalDirectory has to end with a separator. Example:
            // "/sdcard/Download/" + "song.mp3" gives "/sdcard/Download/song.mp3". Without the
            // separator, "/sdcard/Download" + "song.mp3" gives "/sdcard/Downloadsong.mp3", which
            // then fails the containment check below.
            String sCandidatePath = sLocalDirectory + lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName;
            // The candidate is reported only when it resolves inside sLocalDirectory; otherwise
            // the result stays "". Example: with sLocalDirectory "/sdcard/Download/", the name
            // "../song.mp3" resolves to "/sdcard/song.mp3" and the method returns the empty
            // string.
            if( CPNSUtil.isInsideFolder(sLocalDirectory, sCandidatePath) == true )
            {
                strFileFullPath = sCandidatePath;
            }
        }
        else if( ClientTCPManager.iCurrentStatus == 2 ) // uploading
        {
            // An upload reports the local item's parent path and name joined by plain
            // concatenation, with no containment check. The separator must therefore already be at
            // the end of sParentPath.
            FileItem fi = lsLocalFile.get(iCurrentIndexOfFileTransfered);
            strFileFullPath = fi.sParentPath + fi.sFileName;
        }
        
        return strFileFullPath;
    }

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
			bIsRunningInstance = true;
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

	/**
	 * setIntent is not called, so getIntent() keeps returning the intent the activity was started
	 * with.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.e("MainActivity", "onNewIntent() is called ...");

	}

	/**
	 * Only called for changes the activity declares it handles in its manifest; for those the
	 * activity is not recreated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Logger.e("MainActivity", "onConfigurationChanged() : *****");
	}

	/**
	 * Synchronized together with closeProgressDialog so the read-modify-write of
	 * iProgressWaitingFlag is serialized across threads. View work is posted with runOnUiThread
	 * because callers need not be on the UI thread.
	 */
	private synchronized void showProgressDialog(int flag) {

		// Only the single-bit values 1, 2, 4 and 8 are accepted. A combined value such as 3 is
		// rejected and only logged.
		if(flag == 1 || flag == 2
				|| flag == 4 || flag == 8){

			// A new wait hides any delayed-reason message left over from an earlier one.
			setDelayedMessage(false);

			runOnUiThread(new Runnable() {
				public void run() {
					// Checked when the runnable runs on the UI thread, so repeated shows do not
					// call waitionAction(true) again while the flag is already set.
					if(!blWaitingAnimation){
						waitionAction(true);
					}
				}
			});

			if(flag == 1){
				Logger.d("MainActivityProgresDialog", "showProgressDialog - PROGRESS_WAITING_LOCAL : "
						+ "before iProgressWaitingFlag = " + iProgressWaitingFlag);

				iProgressWaitingFlag = iProgressWaitingFlag | flag;

				Logger.d("MainActivityProgresDialog", "show progress bar for LOCAL REFRESH : " + iProgressWaitingFlag);
			}
			else if(flag == 2){
				Logger.d("MainActivityProgresDialog", "showProgressDialog - PROGRESS_WAITING_REMOTE : "
						+ "before iProgressWaitingFlag = " + iProgressWaitingFlag);

				iProgressWaitingFlag = iProgressWaitingFlag | flag;

				Logger.d("MainActivityProgresDialog", "show progress bar for REMOTE REFRESH : " + iProgressWaitingFlag);
			}

			else if(flag == 8){
				Logger.d("MainActivityProgresDialog", "showProgressDialog - PROGRESS_WAITING_DELETE_REMOTE : "
						+ "before iProgressWaitingFlag = " + iProgressWaitingFlag);

				iProgressWaitingFlag = iProgressWaitingFlag | flag;

				Logger.d("MainActivityProgresDialog", "show progress bar for WAITING REMOTE DELETE : " + iProgressWaitingFlag);
			}
		}
		else{
			Logger.d("MainActivityProgresDialog", "unable to show progress dialog, INVALID flag **");
		}

	}

	/**
	 * Unknown flags return before the mask is touched, so they can neither close the bar nor clear
	 * bits.
	 */
	private synchronized void closeProgressDialog(int flag) {

		if(flag == 1){
			Logger.d("MainActivityProgresDialog", "try to close progres dialog for LOCAL **");
		}
		else if(flag == 2){
			Logger.d("MainActivityProgresDialog", "try to close progres dialog for REMOTE **");
		}
		else if(flag == 4){
			Logger.d("MainActivityProgresDialog", "try to close progres dialog for CONNECT **");
		}

		else if(flag == 8){
			Logger.d("MainActivityProgresDialog", "try to close progres dialog for DELETE_REMOTE **");
		}
		else{
			Logger.d("MainActivityProgresDialog", "unable to close progress dialog, INVALID flag **");
			return;
		}



		// Only a bit that is currently set is subtracted, so closing a wait twice, or closing one
		// never shown, leaves the other bits intact. For example, mask 9 (1|8) closed with 1
		// becomes 8, and closing 1 again keeps it at 8.
		int result = (iProgressWaitingFlag & flag);

		if(result > 0){
			iProgressWaitingFlag = iProgressWaitingFlag - flag;
		}

		// The bar is hidden only when the last active bit clears. With mask 3, closing 2 leaves 1
		// and the bar stays up.
		if(iProgressWaitingFlag == 0){
			// no other wait is active, so the progress bar can be closed
			runOnUiThread(new Runnable() {
				public void run() {
					if(blWaitingAnimation){
						waitionAction(false);
					}
				}
			});
		}
		else{
			Logger.d("MainActivityProgresDialog", "progress bar IS showing, it can NOT be closed because there is other flag still active : " + iProgressWaitingFlag);
		}
	}

	private void setDelayedMessage(final boolean on) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(on){
					tvDelayedReasonMessage.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE keeps the message's layout space, so neighbouring views do not
					// shift when it toggles.
					tvDelayedReasonMessage.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Touches views directly, so it must run on the UI thread.
	 */
	private void setRemoteServerInfoIconAndName(String serverModel, String serverName) {

		Logger.d("MainActivity", "setRemoteServerInfoIconAndName()");
		Logger.d("MainActivity", "serverModel : " + serverModel);
		Logger.d("MainActivity", "serverName" + serverName);

		// Matching is case-insensitive. A null or unrecognized model matches no branch and leaves
		// both the icon and mCurrentType as they were; that previous type is still pushed to the
		// three selection views below.
		if("PC".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_pc_image);

			mCurrentType = DeviceType.PC;
		}else if("Android".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_phone_image);

			mCurrentType = DeviceType.ANDROID;
		}else if("DPF".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_frame_image);

			mCurrentType = DeviceType.DPF;
		}else if("MP3P".equalsIgnoreCase(serverModel)){
			// "MP3P" maps to SPEAKER, which later selects the dongle local buttons and the DPF
			// remote buttons.
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_speaker_image);

			mCurrentType = DeviceType.SPEAKER;
		}else if("NAVI".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_navi_image);

			mCurrentType = DeviceType.NAVI;
		}
		else if("IPHONE".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_iphone_image);

			mCurrentType = DeviceType.IPHONE;
		}
		else if("PMP".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_pmp_image);

			mCurrentType = DeviceType.PMP;
		}

		myStorageCategorySelection.setDeviceType(mCurrentType);
		leftCategorySelection.setDeviceType(mCurrentType);
		rightCategorySelection.setDeviceType(mCurrentType);

		tvRemoteDeviceName.setText(serverName);

		tvMessageRemoteDeviceName.setText(serverName);

	}

	@Override
	public void onAllItemsSelected(View v) {

		Logger.d("MainActivity", "onAllItemsSelected(" + v.getId() + ")");

		int iViewId = v.getId();

		if(iViewId == R.id.flv_my_storage_audio){
			flvMyStorageAudio.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageAudio.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_my_storage_video){
			flvMyStorageVideo.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageVideo.mAdapter.notifyDataSetChanged();

		}else if(iViewId == R.id.fgv_my_storage_image){
			fgvMyStorageImage.mAdapter.selectAllFilesExceptDirectory();
			fgvMyStorageImage.mAdapter.notifyDataSetChanged();

		}else if(iViewId == R.id.flv_my_storage_file){
			flvMyStorageFile.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageFile.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_my_storage_search_audio){
			flvMyStorageSearchAudio.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageSearchAudio.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_my_storage_search_video){
			flvMyStorageSearchVideo.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageSearchVideo.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.fgv_my_storage_search_image){
			fgvMyStorageSearchImage.mAdapter.selectAllFilesExceptDirectory();
			fgvMyStorageSearchImage.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_my_storage_search_file){
			flvMyStorageSearchFile.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageSearchFile.mAdapter.notifyDataSetChanged();

		}else if(iViewId == R.id.flv_local_audio){
			flvLocalAudio.mAdapter.selectAllFilesExceptDirectory();
			flvLocalAudio.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_local_video){
			flvLocalVideo.mAdapter.selectAllFilesExceptDirectory();
			flvLocalVideo.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.fgv_local_image){
			fgvLocalImage.mAdapter.selectAllFilesExceptDirectory();
			fgvLocalImage.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_local_file){
			flvLocalFile.mAdapter.selectAllFilesExceptDirectory();
			flvLocalFile.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_search_audio){
			flvSearchAudio.mAdapter.selectAllFilesExceptDirectory();
			flvSearchAudio.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_search_video){
			flvSearchVideo.mAdapter.selectAllFilesExceptDirectory();
			flvSearchVideo.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.fgv_search_image){
			fgvSearchImage.mAdapter.selectAllFilesExceptDirectory();
			fgvSearchImage.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_search_file){
			flvSearchFile.mAdapter.selectAllFilesExceptDirectory();
			flvSearchFile.mAdapter.notifyDataSetChanged();


		}
		else if(iViewId == R.id.flv_remote_audio){
			flvRemoteAudio.mAdapter.selectAllFilesExceptDirectory();
			flvRemoteAudio.mAdapter.notifyDataSetChanged();


			// DPF remotes use their own button set, so only that delete button is enabled here.
			if(mCurrentType == DeviceType.DPF){
				ibDPFRemoteDelete.setEnabled(true);
			}else{
				ibRemoteDelete.setEnabled(true);
				ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
			}


		}else if(iViewId == R.id.flv_remote_video){
			flvRemoteVideo.mAdapter.selectAllFilesExceptDirectory();
			flvRemoteVideo.mAdapter.notifyDataSetChanged();


			if(mCurrentType == DeviceType.DPF){
				ibDPFRemoteDelete.setEnabled(true);
			}else{
				ibRemoteDelete.setEnabled(true);
				ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
			}

		}else if(iViewId == R.id.fgv_remote_image){
			fgvRemoteImage.mAdapter.selectAllFilesExceptDirectory();
			fgvRemoteImage.mAdapter.notifyDataSetChanged();

			ibRemoteDelete.setEnabled(true);
			ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);

		}
		else if(iViewId == R.id.flv_remote_image){
			flvRemoteImage.mAdapter.selectAllFilesExceptDirectory();
			flvRemoteImage.mAdapter.notifyDataSetChanged();

			ibDPFRemoteDelete.setEnabled(true);
		}

		else if(iViewId == R.id.flv_remote_file){
			flvRemoteFile.mAdapter.selectAllFilesExceptDirectory();
			flvRemoteFile.mAdapter.notifyDataSetChanged();

			ibRemoteDelete.setEnabled(true);
			ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);

		}else{
			return;
		}

		final int iFinalViewId = iViewId;

		// mCurrentType is compared with ==, so while it is null every device check fails and the
		// generic remote or local buttons are used.
		if(iFinalViewId == R.id.flv_remote_audio || iFinalViewId == R.id.flv_remote_video || iFinalViewId == R.id.fgv_remote_image || iFinalViewId == R.id.flv_remote_image || iFinalViewId == R.id.flv_remote_file){

			// Remote buttons are hidden first so only the ones chosen below end up visible.
			hideRemoteActionButtons();

			if(mCurrentType == DeviceType.DPF || mCurrentType == DeviceType.SPEAKER){

				rlRemoteActionButtons.setVisibility(View.VISIBLE);


				llRemoteFolderInfo.setVisibility(View.INVISIBLE);

				ibDPFRemoteDelete.setVisibility(View.VISIBLE);

				ibDPFRemoteClearSelect.setVisibility(View.VISIBLE);

				ibDPFRemotePlay.setVisibility(View.VISIBLE);


				removeSelectionInLocalList();


				// The animation runs only when the search bar is currently showing.
				if(rlSearchToolBar.getVisibility() == View.VISIBLE){

					startSearchBarAnimation(false);

					rlSearchToolBar.setVisibility(View.INVISIBLE);
				}

				ibTransfer.setEnabled(true);
				ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
			}
			else{
				rlRemoteActionButtons.setVisibility(View.VISIBLE);


				llRemoteFolderInfo.setVisibility(View.INVISIBLE);

				ibRemoteDelete.setVisibility(View.VISIBLE);

				// Play, view and open are offered only when the check reports not more than one
				// selected item; otherwise Clear Select is shown instead.
				if(isThereMoreThanOneSelectedItemInRemoteFileList()){

					ibRemoteClearSelect.setVisibility(View.VISIBLE);
				}else{
					// Content types come in pairs: 6/16 and 5/15 give play, 7/17 view, 8/18 open.
					// Any other value adds nothing beyond delete.
					if(iCurrentContentType == 6 || iCurrentContentType == 16){
						ibRemotePlay.setVisibility(View.VISIBLE);
					}

					else if(iCurrentContentType == 5 || iCurrentContentType == 15){

						ibRemotePlay.setVisibility(View.VISIBLE);
					}

					else if(iCurrentContentType == 7 || iCurrentContentType == 17){

						// View and open are shown but disabled for remote items.
						ibRemoteView.setEnabled(false);
						ibRemoteView.setVisibility(View.VISIBLE);
					}

					else if(iCurrentContentType == 8 || iCurrentContentType == 18){

						ibRemoteOpen.setEnabled(false);
						ibRemoteOpen.setVisibility(View.VISIBLE);
					}
				}


				removeSelectionInLocalList();

				if(rlSearchToolBar.getVisibility() == View.VISIBLE){

					startSearchBarAnimation(false);

					rlSearchToolBar.setVisibility(View.INVISIBLE);
				}

				ibTransfer.setEnabled(true);
				ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
			}



		}else{

			// STAND_ALONE uses the My Storage bar instead of the local bar. It hides the search
			// toolbar at once, without the animation used on the remote side.
			if(mCurrentType == DeviceType.STAND_ALONE){

				hideMyStorageActionButtons();

				llMyStorageActionButtons.setVisibility(View.VISIBLE);

				rlSearchToolBar.setVisibility(View.INVISIBLE);

				// All single-item actions are reset to INVISIBLE so a button from an earlier
				// selection cannot remain visible.
				ibMyStorageOpen.setVisibility(View.INVISIBLE);
				ibMyStoragePlay.setVisibility(View.INVISIBLE);
				ibMyStorageView.setVisibility(View.INVISIBLE);
				ibMyStorageDelete.setVisibility(View.VISIBLE);

				if(isThereMoreThanOneSelectedItemInLocalFileList()){
					ibMyStorageClearSelect.setVisibility(View.VISIBLE);
				}
				else if(iCurrentContentType == 6 || iCurrentContentType == 16){
					ibMyStoragePlay.setVisibility(View.VISIBLE);
				}

				else if(iCurrentContentType == 5 || iCurrentContentType == 15){
					ibMyStoragePlay.setVisibility(View.VISIBLE);
				}

				else if(iCurrentContentType == 7 || iCurrentContentType == 17){
					ibMyStorageView.setVisibility(View.VISIBLE);
				}

				else if(iCurrentContentType == 8 || iCurrentContentType == 18){
					ibMyStorageOpen.setVisibility(View.VISIBLE);
				}


			}
			else{
				hideLocalActionButtons();


				if(mCurrentType == DeviceType.SPEAKER){

					rlLocalActionButtons.setVisibility(View.VISIBLE);
					llLocalFolderInfo.setVisibility(View.INVISIBLE);


					// On a speaker, a multi-item selection shows the "Back" variants of delete and
					// streaming play instead of the single-item buttons.
					if(isThereMoreThanOneSelectedItemInLocalFileList()){
						ibDongleLocalDeleteBack.setVisibility(View.VISIBLE);
						ibDongleLocalClearSelect.setVisibility(View.VISIBLE);
						ibDongleLocalStreamingPlayBack.setVisibility(View.VISIBLE);
					}
					else{
						ibDongleLocalDelete.setVisibility(View.VISIBLE);
						ibDongleLocalPlay.setVisibility(View.VISIBLE);
						ibDongleLocalStreamingPlay.setVisibility(View.VISIBLE);
					}

					removeSelectionInRemoteList();

					ibTransfer.setEnabled(true);
					ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
				}
				else{
					ibLocalDelete.setVisibility(View.VISIBLE);

					if(isThereMoreThanOneSelectedItemInLocalFileList()){
						ibLocalClearSelect.setVisibility(View.VISIBLE);
					}
					else{
						if(iCurrentContentType == 6 || iCurrentContentType == 16){
							ibLocalPlay.setVisibility(View.VISIBLE);
						}

						else if(iCurrentContentType == 5 || iCurrentContentType == 15){
							ibLocalPlay.setVisibility(View.VISIBLE);
						}

						else if(iCurrentContentType == 7 || iCurrentContentType == 17){
							ibLocalView.setVisibility(View.VISIBLE);
						}

						else if(iCurrentContentType == 8 || iCurrentContentType == 18){
							ibLocalOpen.setVisibility(View.VISIBLE);
						}
					}


					rlLocalActionButtons.setVisibility(View.VISIBLE);
					llLocalFolderInfo.setVisibility(View.INVISIBLE);

					removeSelectionInRemoteList();

					ibTransfer.setEnabled(true);
					ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
				}

			}
		}
	}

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
						bConnectFailed = true;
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

	// function to add transfered item into a list or grid
	private void addTransferdItem(View view, FileItem item, boolean isRemoteArea)
	{
		if(view instanceof HFileListView)
		{
			final HFileListView fileListView = (HFileListView) view;
			final FileItem fileItem = item;
			final boolean remove = isRemoteArea;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Adapter items are changed inside runOnUiThread, so this may be called from a
					// transfer thread. The new item goes to position 0 and is scrolled to.
					fileListView.mAdapter.mItems.add(0, fileItem);
					fileListView.mAdapter.notifyDataSetChanged();
					fileListView.mAdapter.notifyDataSetInvalidated();
					
					fileListView.setSelection(0);
					// getView with a null convertView builds a fresh row rather than the one
					// shown; the click listener then gets position 0 and id 0 as if the user had
					// tapped the new item.
					View v = fileListView.mAdapter.getView(0, null, null);						
					listItemClickListener.onItemClick(fileListView, v, 0, 0);
					
					if(remove == true)
						showRemoteNoListText();
					else
						showLocalNoListText();
				}
			});
		}
		else if(view instanceof HFileGridView)
		{
			final HFileGridView fileGridView = (HFileGridView) view;
			final FileItem fileItem = item;
			final boolean remove = isRemoteArea;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					fileGridView.mAdapter.mItems.add(0, fileItem);
					fileGridView.mAdapter.notifyDataSetChanged();
					fileGridView.mAdapter.notifyDataSetInvalidated();
					
					fileGridView.setSelection(0);						
					try 
					{
						Thread.sleep(400);
					}	
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					View v = fileGridView.mAdapter.getView(0, null, null);						
					listItemClickListener.onItemClick(fileGridView, v, 0, 0);	
					
					if(remove == true)
						showRemoteNoListText();
					else
						showLocalNoListText();
				}
			});
		}
	}	

	private void removeSelectionInLocalList()
	{		
		// A STAND_ALONE device shows the MyStorage views instead of the local ones, so only that
		// set is cleared.
		if(mCurrentType == DeviceType.STAND_ALONE)
		{
			flvMyStorageAudio.mAdapter.setAllSelected(false);
			flvMyStorageAudio.mAdapter.notifyDataSetChanged();
			flvMyStorageVideo.mAdapter.setAllSelected(false);
			flvMyStorageVideo.mAdapter.notifyDataSetChanged();
			fgvMyStorageImage.mAdapter.setAllSelected(false);
			fgvMyStorageImage.mAdapter.notifyDataSetChanged();
			
			flvMyStorageSearchAudio.mAdapter.setAllSelected(false);
			flvMyStorageSearchAudio.mAdapter.notifyDataSetChanged();
			flvMyStorageSearchVideo.mAdapter.setAllSelected(false);
			flvMyStorageSearchVideo.mAdapter.notifyDataSetChanged();
			fgvMyStorageSearchImage.mAdapter.setAllSelected(false);
			fgvMyStorageSearchImage.mAdapter.notifyDataSetChanged();
			
			llMyStorageActionButtons.setVisibility(View.INVISIBLE);
		}
		else
		{
			flvLocalAudio.mAdapter.setAllSelected(false);
			flvLocalAudio.mAdapter.notifyDataSetChanged();
			flvLocalVideo.mAdapter.setAllSelected(false);
			flvLocalVideo.mAdapter.notifyDataSetChanged();
			fgvLocalImage.mAdapter.setAllSelected(false);
			fgvLocalImage.mAdapter.notifyDataSetChanged();
			flvLocalFile.mAdapter.setAllSelected(false);
			flvLocalFile.mAdapter.notifyDataSetChanged();
			
			flvSearchAudio.mAdapter.setAllSelected(false);
			flvSearchAudio.mAdapter.notifyDataSetChanged();
			flvSearchVideo.mAdapter.setAllSelected(false);
			flvSearchVideo.mAdapter.notifyDataSetChanged();
			fgvSearchImage.mAdapter.setAllSelected(false);
			fgvSearchImage.mAdapter.notifyDataSetChanged();
			
			rlLocalActionButtons.setVisibility(View.INVISIBLE);
			
			llLocalFolderInfo.setVisibility(View.VISIBLE);
		}
	}	

	private void removeSelectionInRemoteList()
	{
		flvRemoteAudio.mAdapter.setAllSelected(false);
		flvRemoteAudio.mAdapter.notifyDataSetChanged();
		flvRemoteVideo.mAdapter.setAllSelected(false);
		flvRemoteVideo.mAdapter.notifyDataSetChanged();
		fgvRemoteImage.mAdapter.setAllSelected(false);
		fgvRemoteImage.mAdapter.notifyDataSetChanged();
		flvRemoteImage.mAdapter.setAllSelected(false);
		flvRemoteImage.mAdapter.notifyDataSetChanged();
		flvRemoteFile.mAdapter.setAllSelected(false);
		flvRemoteFile.mAdapter.notifyDataSetChanged();

		rlRemoteActionButtons.setVisibility(View.INVISIBLE);
		llRemoteFolderInfo.setVisibility(View.VISIBLE);
		
		// Clearing the remote selection also closes the search bar when it is open.
		if(rlSearchToolBar.getVisibility() == View.VISIBLE)
		{
			startSearchBarAnimation(false);
			rlSearchToolBar.setVisibility(View.INVISIBLE);
		}
	}

	private void hideMyStorageActionButtons()
	{
		ibMyStorageClearSelect.setVisibility(View.INVISIBLE);
		ibMyStorageDelete.setVisibility(View.INVISIBLE);
		ibMyStorageOpen.setVisibility(View.INVISIBLE);
		ibMyStoragePlay.setVisibility(View.INVISIBLE);
		ibMyStorageView.setVisibility(View.INVISIBLE);
		// Delete is re-enabled while hidden so the next display starts enabled.
		ibMyStorageDelete.setEnabled(true);
	}

	private void hideLocalActionButtons()
	{
		ibDongleLocalClearSelect.setVisibility(View.INVISIBLE);
		ibDongleLocalDelete.setVisibility(View.INVISIBLE);
		ibDongleLocalDeleteBack.setVisibility(View.INVISIBLE);
		ibDongleLocalPlay.setVisibility(View.INVISIBLE);
		ibDongleLocalStreamingPlay.setVisibility(View.INVISIBLE);
		ibDongleLocalStreamingPlayBack.setVisibility(View.INVISIBLE);
		
		ibLocalClearSelect.setVisibility(View.INVISIBLE);
		ibLocalDelete.setVisibility(View.INVISIBLE);
		ibLocalOpen.setVisibility(View.INVISIBLE);
		ibLocalPlay.setVisibility(View.INVISIBLE);
		ibLocalView.setVisibility(View.INVISIBLE);
		// Delete is re-enabled while hidden so the next display starts enabled.
		ibLocalDelete.setEnabled(true);
	}

	private void hideRemoteActionButtons()
	{
		ibRemoteClearSelect.setVisibility(View.INVISIBLE);
		ibRemoteDelete.setVisibility(View.INVISIBLE);
		ibRemoteOpen.setVisibility(View.INVISIBLE);
		ibRemotePlay.setVisibility(View.INVISIBLE);
		ibRemoteView.setVisibility(View.INVISIBLE);
		
		ibDPFRemoteClearSelect.setVisibility(View.INVISIBLE);
		ibDPFRemoteDelete.setVisibility(View.INVISIBLE);
		ibDPFRemotePlay.setVisibility(View.INVISIBLE);
	}

	// opens the clicked remote folder and requests its content
	private void openRemoteDirectory(HFileListView view, int position)
	{	
		// Appends the clicked folder to the stored path, for example "/Music" plus "Live" gives
		// "/Music/Live". Clicking a folder never shortens the path.
		view.sCurrentDirectory += "/" + view.mAdapter.getItem(position).sFileName;	
		
		// The folder button takes its text from the first selected item, not from position, so the
		// clicked folder must already be the first selection.
		setRemoteChangeFolderButtonText(view.mAdapter.mItems.get(view.mAdapter.getFirstSelectedItemId()).sFileName);
		// The list variant also clears the adapter's items before detaching it; the grid variant
		// only detaches.
		view.mAdapter.clear();
		view.setAdapter(null);
		
		Logger.d("MainActivity", "++++++++++++ OPEN REMOTE DIRECTORY : "+view.sCurrentDirectory);
		// Maps the current content type to the category byte sent to the remote: 6/16 to 2, 5/15
		// to 1, 7/17 to 4, 8/18 to 5, the same pairs requestCurrentRemoteListContent uses. Any
		// other type sends -1.
		byte requestCategoryType = -1;		
		if(iCurrentContentType == 6
				|| iCurrentContentType == 16)
		{
			requestCategoryType = 2;
		}
		else if(iCurrentContentType == 5
				|| iCurrentContentType == 15)
		{
			requestCategoryType = 1;
		}
		else if(iCurrentContentType == 7
				|| iCurrentContentType == 17)
		{
			requestCategoryType = 4;
		}
		else if(iCurrentContentType == 8
				|| iCurrentContentType == 18)
		{
			requestCategoryType = 5;
		}
		
		requestRemoteFileList(view.sCurrentDirectory, requestCategoryType);
		
		showProgressDialog(2);
	}

	private void openRemoteDirectory(HFileGridView view, int position)
	{	
		view.sCurrentDirectory += "/" + view.mAdapter.getItem(position).sFileName;	
		
		setRemoteChangeFolderButtonText(view.mAdapter.mItems.get(view.mAdapter.getFirstSelectedItemId()).sFileName);
		view.setAdapter(null);
		
		Logger.d("MainActivity", "++++++++++++ OPEN REMOTE DIRECTORY : "+view.sCurrentDirectory);
		// The grid variant maps only the video and image types; any other type sends -1.
		byte requestCategoryType = -1;		
		if(iCurrentContentType == 5
				|| iCurrentContentType == 15)
		{
			requestCategoryType = 1;
		}
		else if(iCurrentContentType == 7
				|| iCurrentContentType == 17)
		{
			requestCategoryType = 4;
		}
		
		requestRemoteFileList(view.sCurrentDirectory, requestCategoryType);
		
		showProgressDialog(2);
	}	

	// function to request the content of the current remote list again
	private void requestCurrentRemoteListContent()
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// A lost connection closes progress dialog 2, shows a toast and exits instead of
				// requesting a list.
				if(cm == null || !cm.isConnected())
				{
					closeProgressDialog(2);
					
					Toast.makeText(MainActivity.this, getResources().getString(R.string.main_activity_disconnected), Toast.LENGTH_SHORT).show();
					wantToExit();
				}
				else
				{
					if(iCurrentContentType == 6
							|| iCurrentContentType == 16)
					{
						flvRemoteAudio.setAdapter(null);
						requestRemoteFileList(flvRemoteAudio.sCurrentDirectory, (byte) 2);	
					}
					else if(iCurrentContentType == 5
							|| iCurrentContentType == 15)
					{
						flvRemoteVideo.setAdapter(null);
						requestRemoteFileList(flvRemoteVideo.sCurrentDirectory, (byte) 1);
					}
					else if(iCurrentContentType == 7
							|| iCurrentContentType == 17)
					{
						// On a DPF remote, images are shown in flvRemoteImage, a list, rather than
						// in the grid.
						if(mCurrentType == DeviceType.DPF)
						{
							requestRemoteFileList(flvRemoteImage.sCurrentDirectory, (byte) 4);
							flvRemoteImage.setAdapter(null);
						}
						else
						{
							fgvRemoteImage.setAdapter(null);
							requestRemoteFileList(fgvRemoteImage.sCurrentDirectory, (byte) 4);	
						}					
					}
					else if(iCurrentContentType == 8
							|| iCurrentContentType == 18)
					{
						flvRemoteFile.setAdapter(null);
						requestRemoteFileList(flvRemoteFile.sCurrentDirectory, (byte) 5);	
					}
					
					showProgressDialog(2);
				}				
			}
        });		
	}

	// requests a remote file list of the given category type
	private void requestRemoteFileList(String remoteDir, byte type)
	{		
		// cm is used without a null check here; callers must ensure a connection exists.
		cm.requestFileList(remoteDir, type);
		
		// Each list request re-enables the delete button for the current device's button set.
		if(mCurrentType == DeviceType.DPF)
			ibDPFRemoteDelete.setEnabled(true);
		else
		{
			ibRemoteDelete.setEnabled(true);						
			ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
		}
	}

	// function to toggle to the category selection mode
	private void displayCategorySelectionList()
	{
		Logger.d("MainActivity", "displayCategorySelectionList() is called **");
		
		// Pending share requests are dropped when returning to category selection.
		ShareRequestHandler.clear();
		
		leftCategorySelection.setVisibility(View.VISIBLE);
		rightCategorySelection.setVisibility(View.VISIBLE);
		llDualCategoryLayout.setVisibility(View.VISIBLE);
		
		ibTransfer.setVisibility(View.INVISIBLE);
		btnLocalCurrentFolderName.setVisibility(View.INVISIBLE);
		btnRemoteCurrentFolderName.setVisibility(View.INVISIBLE);
		
		setTextCurrentFolderName("", false);
		setTextCurrentFolderName("", true);
		
		ivCustomMenuSearch.setEnabled(false);
		bs.setVisibility(View.GONE);
		bsForSelect.setVisibility(View.VISIBLE);
		
		// Type 0 matches no branch in the refresh, open or download dispatches, so those do
		// nothing until a category is chosen again.
		iCurrentContentType = 0;
		viewDataAllClears();
	}

	// function to proceed downloading files
	private void startDownloadProcedure()
	{
		switch(iCurrentContentType)
		{
			case 6:
			case 16:
				
				sLocalDirectory = flvLocalAudio.sCurrentDirectory;
				sRemoteDirectory = flvRemoteAudio.sCurrentDirectory;
				lsRemoteFile = flvRemoteAudio.getAllSelectedFileItem();
				
				if(!LoginUserInfo.bIsOverWrite)
				{
					int iTotalSelected = lsRemoteFile.size();
					Logger.d("MainActivity", "startDownloadProcedure(), overwrite : "+LoginUserInfo.bIsOverWrite+", total before : "+iTotalSelected);
					
					// Walks backwards so that removing entry i never shifts the indices still to
					// be visited; with overwrite off, every selected remote item whose name
					// already exists under the local root is dropped.
					for(int i=iTotalSelected-1; i>=0 ; i--)
					{
						// Audio matches on sFileName alone, without going through File.getName()
						// as the other categories do.
						if(flvLocalAudio.mAdapter.getItem(CPNSUtil.sLocalAudioRootFolder+lsRemoteFile.get(i).sFileName, true) != null)
						{
							lsRemoteFile.remove(i);
						}
					}
					
					Logger.d("MainActivity", "startDownloadProcedure(), overwrite : "+LoginUserInfo.bIsOverWrite+", total after : "+lsRemoteFile.size());
				}
				
				break;
				
			case 5:
			case 15:
				sLocalDirectory = flvLocalVideo.sCurrentDirectory;
				sRemoteDirectory = flvRemoteVideo.sCurrentDirectory;
				lsRemoteFile = flvRemoteVideo.getAllSelectedFileItem();
				
				if(!LoginUserInfo.bIsOverWrite)
				{
					int iTotalSelected = lsRemoteFile.size();
					for(int i=iTotalSelected-1; i>=0 ; i--)
					{
						// Only the last path segment of parent path plus name is matched against
						// the local root, so a file from any remote subfolder collides with a
						// local file of the same name. For example "/a/b/" plus "x.mp4" is checked
						// as root plus "x.mp4".
						if(flvLocalVideo.mAdapter.getItem(CPNSUtil.sLocalVideoRootFolder+new File(lsRemoteFile.get(i).sParentPath+lsRemoteFile.get(i).sFileName).getName(), true) != null)
						{
							lsRemoteFile.remove(i);
						}
					}
				}
				
				break;
				
			case 7:
			case 17:
				sLocalDirectory = fgvLocalImage.sCurrentDirectory;
				
				if(mCurrentType == DeviceType.DPF)
				{
					sRemoteDirectory = flvRemoteImage.sCurrentDirectory;
					lsRemoteFile = flvRemoteImage.getAllSelectedFileItem();
				}
				else
				{
					sRemoteDirectory = fgvRemoteImage.sCurrentDirectory;
					lsRemoteFile = fgvRemoteImage.getAllSelectedFileItem();
				}
				
				if(!LoginUserInfo.bIsOverWrite)
				{
					int iTotalSelected = lsRemoteFile.size();
					for(int i=iTotalSelected-1; i>=0 ; i--)
					{
						if(fgvLocalImage.mAdapter.getItem(CPNSUtil.sLocalImageRootFolder+new File(lsRemoteFile.get(i).sParentPath+lsRemoteFile.get(i).sFileName).getName(), true) != null)
						{
							lsRemoteFile.remove(i);
						}
					}
				}
				
				break;
				
			case 8:
			case 18:
				
				sLocalDirectory = flvLocalFile.sCurrentDirectory;
				sRemoteDirectory = flvRemoteFile.sCurrentDirectory;
				lsRemoteFile = flvRemoteFile.getAllSelectedFileItem();
								
				// Only the file category guards against a null selection; it returns before
				// touching the transfer button or the statics.
				if(lsRemoteFile != null)
				{
					if(!LoginUserInfo.bIsOverWrite)
					{
						int iTotalSelected = lsRemoteFile.size();
						for(int i=iTotalSelected-1; i>=0 ; i--)
						{
							if(flvLocalFile.mAdapter.getItem(CPNSUtil.sLocalFileRootFolder+new File(lsRemoteFile.get(i).sParentPath+lsRemoteFile.get(i).sFileName).getName(), true) != null)
							{
								lsRemoteFile.remove(i);
							}
						}
					}
					
				}
				else
					return;
				
				break;
		}// end of switch
		
		ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
		
		lTotalTransferAllFileSize = FileItem.getTotalFileSize(lsRemoteFile.toArray(new FileItem[0]));		
				
		// Only an empty list counts as nothing to download; a list of zero-byte files still passes
		// to the space check.
		if(lTotalTransferAllFileSize < 1 && lsRemoteFile.size() <1)
		{
			Logger.d("MainActivity", "startDownloadProcedure() : no file to download because total = 0");
			Toast.makeText(MainActivity.this, getResources().getString(R.string.main_activity_file_exists), Toast.LENGTH_SHORT).show();
		}
		else
		{
			long lSDCardFreeSpace = CPNSUtil.getAvailableMemorySize(false);
			// Free space and the total from getTotalFileSize are compared directly, so both must
			// come in the same unit.
			if(lSDCardFreeSpace < lTotalTransferAllFileSize)
			{
				onToast(getResources().getString(R.string.main_activity_sdcard_free_space) + lSDCardFreeSpace + getResources().getString(R.string.main_activity_transfer_total_size) + lTotalTransferAllFileSize);
				Logger.e("MainActivity", "Sorry, the disk is full, sdcard free space : "+lSDCardFreeSpace+", total file size : "+lTotalTransferAllFileSize);
			}
			else
			{
				// These statics are reset before the worker thread and the transfer dialog start,
				// so both read counters for this batch only.
				iTotalFileToBeTransfered = lsRemoteFile.size();
				iCurrentIndexOfFileTransfered = 0;
				
				bTransferIsCanceled = false;
				sCurrentTransferingFilename = "";
				
				// Resets the index and calls onDownloadCompleted with empty names and type 0 on a
				// worker thread, so that handler runs off the UI thread before the dialog takes
				// over.
				new Thread(
						new Runnable()
						{
							public void run()
							{										
								iCurrentIndexOfFileTransfered = 0;
								MainActivity.this.onDownloadCompleted("","", (byte) 0);
							}
						}).start();
						
				Intent in = new Intent();
				in.setClass(this, FileTransferDialogActivity.class);
				// The dialog result arrives under this request code, so the result handler must
				// use the same number.
				startActivityForResult(in, TRANSFER_DIALOG_ID);
			}
		}
	}

	/**
	 * Prepares the selection for the current tab and starts an upload. It fills the shared static
	 * transfer fields, filters the selected list and opens FileTransferDialogActivity if anything
	 * is left. A value of iCurrentContentType other than the labelled cases keeps the previous
	 * static list and directories.
	 */
	private void startUploadProcedure(){			
		boolean canNotSendFile = false;
		switch (iCurrentContentType) {
			case 6: // audio
				sLocalDirectory = flvLocalAudio.sCurrentDirectory;
				sRemoteDirectory = flvRemoteAudio.sCurrentDirectory;
				lsLocalFile = flvLocalAudio.getAllSelectedFileItem();
				
				if(mCurrentType == DeviceType.SPEAKER){
					Logger.d("MainActivity", "@@@ RELATED TO WIFI SPEAKER : FILE UPLOAD");
			         
	                boolean bAvailableMediaType = false;
	                int nListsize = lsLocalFile.size();
	                
	                for (int i = 0; i < nListsize; i++) {
	                        String strReqFileName = lsLocalFile.get(i).sFileName;
	             				                
	                        // One file the speaker cannot take aborts the whole upload, with no
	                        // toast and no dialog. The directory fields set above stay changed.
	                        bAvailableMediaType = isAvailableFileFormatInSpeaker(strReqFileName);
	                        if( bAvailableMediaType == false){
	                            return;
	                        }
	                }
				}else if(mCurrentType == DeviceType.DPF){
					Logger.d("MainActivity", "@@@ RELATED TO DPF : FILE UPLOAD");
					
	                boolean bAvailableMediaType = false;
	                int nListsize = lsLocalFile.size();
	                
	                for ( int i = 0; i < nListsize; i++ ) {
	                        String strReqFileName = lsLocalFile.get(i).sFileName;
	                      	                 	                        
	                        // The first argument differs in each media case, so the same DPF check
	                        // is run per content kind.
	                        bAvailableMediaType = isAvailableFileFormatInDPF(2, strReqFileName);
	                        
	                        if( bAvailableMediaType == false){
	                             return;
	                        }
	                }	                		
				}
				
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected = lsLocalFile.size();
					
					String sRemoteParent = "";
					// For an ANDROID target, existing files are checked under the local audio root
					// folder constant, not under the remote view's current directory.
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					// Ensures exactly one separator before the name. For example, "/a/Music" and
					// "x.mp3" give "/a/Music/x.mp3".
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					// Walks backwards so that remove(i) only shifts entries that have already been
					// checked. Walking forwards would skip the item after each removal.
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						// A non-null result means the remote view already lists a file with this
						// full path. With overwrite off, that file is dropped from the upload.
						if (flvRemoteAudio.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}				
				
				break;
				
			case 7: // image
			{
				sLocalDirectory = fgvLocalImage.sCurrentDirectory;
				// A DPF shows remote images in a list view, and other devices use a grid. The same
				// split is used for the overwrite check below.
				if(mCurrentType == DeviceType.DPF){
					sRemoteDirectory = flvRemoteImage.sCurrentDirectory;
				}else{
					sRemoteDirectory = fgvRemoteImage.sCurrentDirectory;
				}				
				lsLocalFile = fgvLocalImage.getAllSelectedFileItem();		
				
				if(mCurrentType == DeviceType.DPF){
					Logger.d("MainActivity", "@@@ RELATED TO DPF : FILE UPLOAD");
					
	                boolean bAvailableMediaType = false;
	                int nListsize = lsLocalFile.size();
	                
	                for ( int i = 0; i < nListsize; i++ ) {
	                        String strReqFileName = lsLocalFile.get(i).sFileName;
	             	                
	                        bAvailableMediaType = isAvailableFileFormatInDPF(4, strReqFileName);
	                        
	                        if( bAvailableMediaType == false){
	                            return;
	                        }
	                }	                		
				}				
					
				int iTotalSelected = lsLocalFile.size();
				// drop selected items whose file no longer exists on disk
				for (int i = iTotalSelected-1 ;i >=0 ;i--){
					FileItem mFileItem =lsLocalFile.get(i);
					String sFullPath =  mFileItem.sParentPath + mFileItem.sFileName;
					File mFile = new File(sFullPath);
					if(!mFile.exists()){
						// Only missing files with a media ID other than -1 are removed and
						// reported. A missing file with ID -1 stays in the list.
						if(mFileItem.lMediaID != -1){
							lsLocalFile.remove(i);
							iTotalSelected--;
							// The toast is posted through runOnUiThread, so it is shown on the UI
							// thread whatever thread runs this method.
							runOnUiThread(new Runnable(){
								public void run(){
									onToast(getString(R.string.file_cannot_transfed));
								}
							});							
						}
						// When every selected file has gone missing, this flag suppresses the
						// "already exists" toast shown later for an empty list.
						if(iTotalSelected <= 0){
							canNotSendFile = true;
							break;
						}
						
					}
				}
				
				// The overwrite filter is skipped when nothing is left after dropping missing
				// files.
				if(iTotalSelected > 0 && !LoginUserInfo.bIsOverWrite) {
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalImageRootFolder;
					}else if(mCurrentType == DeviceType.DPF){
						sRemoteParent = flvRemoteImage.sCurrentDirectory;
					}else{
						sRemoteParent = fgvRemoteImage.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if(mCurrentType == DeviceType.DPF){
							if (flvRemoteImage.mAdapter.getItem(sRemoteFullPath, false) != null) {
								lsLocalFile.remove(i);						
							}
						}else{
							if (fgvRemoteImage.mAdapter.getItem(sRemoteFullPath, false) != null) {
								lsLocalFile.remove(i);						
							}
						}						
					} //-- end for
				}					
				
				break;				
			}

			case 5: // video
				sLocalDirectory = flvLocalVideo.sCurrentDirectory;
				sRemoteDirectory = flvRemoteVideo.sCurrentDirectory;
				lsLocalFile = flvLocalVideo.getAllSelectedFileItem();
				
				if(mCurrentType == DeviceType.DPF){
					Logger.d("MainActivity", "@@@ RELATED TO DPF : FILE UPLOAD");
					
	                boolean bAvailableMediaType = false;
	                int nListsize = lsLocalFile.size();
	                
	                for ( int i = 0; i < nListsize; i++ ) {
	                        String strReqFileName = lsLocalFile.get(i).sFileName;
	             				                
	                        bAvailableMediaType = isAvailableFileFormatInDPF(1, strReqFileName);
	                        
	                        if( bAvailableMediaType == false){
	                            return;
	                        }
	                }	                		
				}				
				
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected = lsLocalFile.size();
					
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalVideoRootFolder;
					}else{
						sRemoteParent = flvRemoteVideo.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteVideo.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}				
				
				// add captions automatically
				for (int i = lsLocalFile.size()-1; i >= 0; i--) {
					FileItem fi = lsLocalFile.get(i);
					
					int nIndex = fi.sFileName.lastIndexOf(".");
					// For example, "movie.mp4" gives the sibling names "movie.smi" and
					// "movie.srt", looked up in the same parent directory.
					String strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".smi";
					File captionSmiFile = new File(fi.sParentPath + strCaptionFileName);
					strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".srt";
					File captionSrtFile = new File(fi.sParentPath + strCaptionFileName);
					
					if (captionSmiFile.exists()) {
						// Caption items are appended after the overwrite filter has run, so they
						// are sent even if the remote side already has them. They use type 5 and a
						// media ID of -1.
						FileItem captionFileItem = 
								new FileItem(5, -1, captionSmiFile.getName(), captionSmiFile.getParent(), null, 
										captionSmiFile.length(), -1, null, false);	
						
						// The add goes to the end of the list, past index i, so the backward loop
						// never visits caption items again. For example, [a.avi] with both
						// captions on disk becomes [a.avi, a.smi, a.srt].
						boolean bRtn = lsLocalFile.add(captionFileItem);
						Logger.d("MainActivity", " +++ startUploadProcedure() - lsLocalFile.add : " + bRtn);
					}
					
					if (captionSrtFile.exists()) {
						FileItem captionFileItem = 
								new FileItem(5, -1, captionSrtFile.getName(), captionSrtFile.getParent(), null, 
										captionSrtFile.length(), -1, null, false);	
						
						boolean bRtn = lsLocalFile.add(captionFileItem);
						Logger.d("MainActivity", " +++ startUploadProcedure() - lsLocalFile.add : " + bRtn);
					}
				}
				break;			
			
			case 8: // file
				sLocalDirectory = flvLocalFile.sCurrentDirectory;
				sRemoteDirectory = flvRemoteFile.sCurrentDirectory;
				lsLocalFile = flvLocalFile.getAllSelectedFileItem();		
				
				Logger.d("MainActivity", "++++++ STEP 1. lsLocalFile's length = " + lsLocalFile.size());
				
				
				if (lsLocalFile==null) {
					return;
				}		
				
				if(!LoginUserInfo.bIsOverWrite) {			
										
					int iTotalSelected1 = lsLocalFile.size();
					
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalFileRootFolder;
					}else{
						sRemoteParent = flvRemoteFile.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected1 - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteFile.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
										
				}
				
				Logger.d("MainActivity", "++++++ STEP 2. lsLocalFile's length = " + lsLocalFile.size());
							
				break;					
				
				
			/*
			 *	Search list.  
			 */
			case 15: // search video
				sLocalDirectory = flvSearchVideo.sCurrentDirectory;
				sRemoteDirectory = flvRemoteVideo.sCurrentDirectory;
				lsLocalFile = flvSearchVideo.getAllSelectedFileItem();
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected = lsLocalFile.size();
					
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteVideo.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}
				break;
			case 16: // search audio
				sLocalDirectory = flvSearchAudio.sCurrentDirectory;
				sRemoteDirectory = flvRemoteAudio.sCurrentDirectory;
				lsLocalFile = flvSearchAudio.getAllSelectedFileItem();
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected = lsLocalFile.size();
					
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteAudio.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}
				break;
			case 17: // search image
			{
				sLocalDirectory = fgvSearchImage.sCurrentDirectory;
				if(mCurrentType == DeviceType.DPF){
					sRemoteDirectory = flvRemoteImage.sCurrentDirectory;
				}else{
					sRemoteDirectory = fgvRemoteImage.sCurrentDirectory;
				}
				lsLocalFile = fgvSearchImage.getAllSelectedFileItem();		
				int iTotalSelected = lsLocalFile.size();
				// drop selected items whose file no longer exists on disk
				for (int i = iTotalSelected-1 ;i >=0 ;i--){
					FileItem mFileItem =lsLocalFile.get(i);
					String sFullPath =  mFileItem.sParentPath + mFileItem.sFileName;
					File mFile = new File(sFullPath);
					if(!mFile.exists()){
						if(mFileItem.lMediaID != -1){
							lsLocalFile.remove(i);
							iTotalSelected--;
							runOnUiThread(new Runnable(){
								public void run(){
									onToast(getString(R.string.file_cannot_transfed));
								}
							});							
						}
						if(iTotalSelected <= 0){
							canNotSendFile = true;
							break;
						}
						
					}
				}
				// With nothing left after the missing-file check, the overwrite filter is skipped.
				if(iTotalSelected == 0){
					break;
				}
				if(!LoginUserInfo.bIsOverWrite) {
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if(mCurrentType == DeviceType.DPF){
							if (flvRemoteImage.mAdapter.getItem(sRemoteFullPath, false) != null) {
								lsLocalFile.remove(i);						
							}
						}else{
							if (fgvRemoteImage.mAdapter.getItem(sRemoteFullPath, false) != null) {
								lsLocalFile.remove(i);						
							}
						}						
					} //-- end for
				}	
				break;
			}
			case 18: // search file
				sLocalDirectory = flvSearchFile.sCurrentDirectory;
				sRemoteDirectory = flvRemoteFile.sCurrentDirectory;
				lsLocalFile = flvSearchFile.getAllSelectedFileItem();
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected1 = lsLocalFile.size();
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected1 - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteFile.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}		
				break;
		}
		
		// The transfer button is reset before any early exit below, so it also resets when nothing
		// is sent.
		ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
		Logger.d("MainActivity", "++++++ STEP 3. lsLocalFile's length = " + lsLocalFile.size());
		
		// The total size is computed only after all filtering, so removed and existing files do
		// not count toward progress.
		lTotalTransferAllFileSize = FileItem.getTotalFileSize(lsLocalFile.toArray(new FileItem[0]));
		Logger.d("MainActivity", " +++ startUploadProcedure() - lTotalTransferAllFileSize : " + lTotalTransferAllFileSize);

		if(cm!=null){
			// Polls once a second until the previous transfer reports status 0. An interrupt is
			// only logged and the wait goes on. This runs only when cm is set.
			while (ClientTCPManager.iCurrentStatus != 0) {
				Logger.d("MainActivity", "WATING PREVIOUS UPLOAD PROCESS HAS BEEN EXACTLY FINISHED...");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Logger.d("MainActivity", "LET'S GO!!!");
			// The byte counters are reset only after the previous transfer has finished, so its
			// progress is not cleared while it is still running.
			lTotalTransferCurrentSize = 0;				
			lTransferFileTotalSize = 0;				
		}		
		
		// The batch counts as empty only when both the byte total and the file count are below 1.
		// A list holding only zero-length files still opens the dialog.
		if (lTotalTransferAllFileSize < 1 && lsLocalFile.size() < 1) {
			Logger.d("MainActivity", "startUploadProcedure() : no file to upload because total = 0");
			if(!canNotSendFile){
				Toast.makeText(
						MainActivity.this, 
						getResources().getString(R.string.main_activity_file_exists), 
						Toast.LENGTH_SHORT
						).show();
			}
		} else {
			// The statics below are reset for the new batch before the progress thread and the
			// dialog start, so neither can see the previous batch's values.
			iTotalFileToBeTransfered = lsLocalFile.size();
			
			iCurrentIndexOfFileTransfered = 0;
			bTransferIsCanceled = false;
			sCurrentTransferingFilename = "";
			
			// for show initial progress = 0%
			new Thread(new Runnable(){
				public void run() {
					iCurrentIndexOfFileTransfered= 0;
					onUploadCompleted("", "", (byte)0);					
				}
			}).start();
			
			Intent in = new Intent();
			in.setClass(this, FileTransferDialogActivity.class);
			// The result comes back to onActivityResult with this request code.
			startActivityForResult(in, TRANSFER_DIALOG_ID);
		}		
	}

	/**
	 * Search results arrive off the main thread, so all view work is posted to the UI thread.
	 * Content codes here are 15 video, 16 audio, 17 image and 18 file. Any other code refreshes no
	 * list but still runs the shared steps at the end.
	 */
	private void refreshSearchListFromThread() {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	
	        	// content types: 16 audio, 15 video, 17 image, 18 file
	        	if(mCurrentType==DeviceType.STAND_ALONE) {
	        		// In STAND_ALONE mode the MyStorage search lists are used and the local action
	        		// bar and folder info are left unchanged.
	        		llMyStorageActionButtons.setVisibility(View.INVISIBLE);
	        		// Each branch sorts, clears the selection and then sets the same adapter
	        		// again, so the list rebinds to the sorted, unselected data before it is
	        		// shown.
	        		if(iCurrentContentType==16) {
	                	flvMyStorageSearchAudio.mAdapter.sortAndUpdate();
	                	flvMyStorageSearchAudio.mAdapter.setAllSelected(false);
	                	flvMyStorageSearchAudio.setAdapter(flvMyStorageSearchAudio.mAdapter);
	                	flvMyStorageSearchAudio.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==15) {
	                	flvMyStorageSearchVideo.mAdapter.sortAndUpdate();
	                	flvMyStorageSearchVideo.mAdapter.setAllSelected(false);
	                	flvMyStorageSearchVideo.setAdapter(flvMyStorageSearchVideo.mAdapter);
	                	flvMyStorageSearchVideo.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==17) {
	                	fgvMyStorageSearchImage.mAdapter.sortAndUpdate();
	                	fgvMyStorageSearchImage.mAdapter.setAllSelected(false);
	                	fgvMyStorageSearchImage.setAdapter(fgvMyStorageSearchImage.mAdapter);
	                	fgvMyStorageSearchImage.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==18) {
	                	flvMyStorageSearchFile.mAdapter.sortAndUpdate();
	                	flvMyStorageSearchFile.mAdapter.setAllSelected(false);
	                	flvMyStorageSearchFile.setAdapter(flvMyStorageSearchFile.mAdapter);
	                	flvMyStorageSearchFile.setVisibility(View.VISIBLE);
	                } 
	        		
	        	} else {

		        	// Other device types use the shared search lists and hide the local action
		        	// buttons and folder info, because a fresh result has no selection.
		        	if(iCurrentContentType==16) {
	                	flvSearchAudio.mAdapter.sortAndUpdate();
	                	flvSearchAudio.mAdapter.setAllSelected(false);
	                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
	                    llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	flvSearchAudio.setAdapter(flvSearchAudio.mAdapter);
	                	flvSearchAudio.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==15) {
	                	flvSearchVideo.mAdapter.sortAndUpdate();
	                	flvSearchVideo.mAdapter.setAllSelected(false);
	                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
	                    llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	flvSearchVideo.setAdapter(flvSearchVideo.mAdapter);
	                	flvSearchVideo.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==17) {
	                	fgvSearchImage.mAdapter.sortAndUpdate();
	                	fgvSearchImage.mAdapter.setAllSelected(false);
	                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
	                    llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	fgvSearchImage.setAdapter(fgvSearchImage.mAdapter);
	                	fgvSearchImage.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==18) {
	            		Logger.d("MainActivity", "iCurrentContentType == CONTENT_TYPE_SEARCH_FILE :: REFRESH THE VIEW");
	                	flvSearchFile.mAdapter.sortAndUpdate();
	                	flvSearchFile.mAdapter.setAllSelected(false);
	                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
	                    llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	flvSearchFile.setAdapter(flvSearchFile.mAdapter);
	                	flvSearchFile.setVisibility(View.VISIBLE);
	                } 
		        	
		        	// The bar is shown for every non-STAND_ALONE refresh, even when the content
		        	// code matches no branch.
		        	bs.setVisibility(View.VISIBLE);

	        	}

	        	// Only when the search toolbar is already up is it raised above the list that was
	        	// just made visible. A hidden toolbar stays hidden.
	        	if(rlSearchToolBar.getVisibility()==View.VISIBLE) {
	        		rlSearchToolBar.setVisibility(View.VISIBLE);
	        		rlSearchToolBar.bringToFront();
	        	}
	        	
	        	bsForSelect.setVisibility(View.GONE);

	        	// The search button is enabled again only after the results are in place.
	        	ibSearch.setEnabled(true);

	        	showLocalNoListText();
	        	closeProgressDialog(1);
	      }
	  });
	}

	/**
	 * A plain refresh resets sorting and selection.
	 */
	private void refreshLocalListOnMainThread() {
		refreshLocalListOnMainThread(false);
	}

	/**
	 * With bIsShareProcess true the current local selection is kept and the action buttons reflect
	 * it. With false, both local and remote lists are re-sorted and cleared. Content codes here
	 * are 5 video, 6 audio, 7 image and 8 file.
	 */
	private void refreshLocalListOnMainThread(final boolean bIsShareProcess) {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() 
	        {
				// content types: 6 audio, 5 video, 7 image, 8 file
				if(mCurrentType==DeviceType.STAND_ALONE)
				{
					// In STAND_ALONE mode only the MyStorage list is refreshed. Its visibility is
					// logged rather than changed.
					if(iCurrentContentType==6) {
	                	flvMyStorageAudio.mAdapter.sortAndUpdate();
	                	flvMyStorageAudio.mAdapter.setAllSelected(false);
	                	flvMyStorageAudio.setAdapter(flvMyStorageAudio.mAdapter);
	                	Logger.d("MainActivity", "refreshLocalListFromThread() - flvMyStorageAudio's visibility is "+flvMyStorageAudio.getVisibility());
	                } else if(iCurrentContentType==5) {
	                	flvMyStorageVideo.mAdapter.sortAndUpdate();
	                	flvMyStorageVideo.mAdapter.setAllSelected(false);
	                	flvMyStorageVideo.setAdapter(flvMyStorageVideo.mAdapter);
	                	Logger.d("MainActivity", "refreshLocalListFromThread() - flvMyStorageVideo's visibility is "+flvMyStorageVideo.getVisibility());
	                } else if(iCurrentContentType==7) {
	                	fgvMyStorageImage.mAdapter.sortAndUpdate();
	                	fgvMyStorageImage.mAdapter.setAllSelected(false);
	                	fgvMyStorageImage.setAdapter(fgvMyStorageImage.mAdapter);
	                	Logger.d("MainActivity", "refreshLocalListFromThread() - fgvMyStorageImage's visibility is "+fgvMyStorageImage.getVisibility());
	                } else if(iCurrentContentType==8) {
	                	flvMyStorageFile.mAdapter.sortAndUpdate();
	                	flvMyStorageFile.mAdapter.setAllSelected(false);
	                	flvMyStorageFile.setAdapter(flvMyStorageFile.mAdapter);
	                	Logger.d("MainActivity", "refreshLocalListFromThread() - flvMyStorageFile's visibility is "+flvMyStorageFile.getVisibility());
	                } 
					
					hideMyStorageActionButtons();
					llMyStorageActionButtons.setVisibility(View.INVISIBLE);
					
				}
				else
				{
					// These run before the per-type branches, which then show only the buttons
					// that fit the current selection.
					hideLocalActionButtons();
					hideRemoteActionButtons();

					llRemoteFolderInfo.setVisibility(View.VISIBLE);
					
					if(iCurrentContentType==6) {
						if ( !bIsShareProcess )
						{
		                	flvLocalAudio.mAdapter.sortAndUpdate();
		                	flvLocalAudio.mAdapter.setAllSelected(false);
		                	flvRemoteAudio.mAdapter.sortAndUpdate();
		                	flvRemoteAudio.mAdapter.setAllSelected(false);
						}
						else 
						{
							// One selected item shows play. Two or more show clear-select instead.
							// No selection leaves the buttons as they were.
							if ( flvLocalAudio.mAdapter.getTotalSelected() > 0 )
							{
								ibLocalDelete.setVisibility(View.VISIBLE);
								ibTransfer.setEnabled(true);
								ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
								rlLocalActionButtons.setVisibility(View.VISIBLE);
								llLocalFolderInfo.setVisibility(View.INVISIBLE);
								if ( flvLocalAudio.mAdapter.getTotalSelected() > 1 ) ibLocalClearSelect.setVisibility(View.VISIBLE);
								else ibLocalPlay.setVisibility(View.VISIBLE);
							}
						}
	                	// The adapter is set again in both share and non-share cases, so the list
	                	// always rebinds.
	                	flvLocalAudio.setAdapter(flvLocalAudio.mAdapter);
	                } else if(iCurrentContentType==5) {
	                	if ( !bIsShareProcess )
						{
		                	flvLocalVideo.mAdapter.sortAndUpdate();
		                	flvLocalVideo.mAdapter.setAllSelected(false);
		                	flvRemoteVideo.mAdapter.sortAndUpdate();
		                	flvRemoteVideo.mAdapter.setAllSelected(false);
		                	llRemoteFolderInfo.setVisibility(View.VISIBLE);
	                	}
	                	else if ( flvLocalVideo.mAdapter.getTotalSelected() > 0 )
	                	{
							ibLocalDelete.setVisibility(View.VISIBLE);
							ibTransfer.setEnabled(true);
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
							rlLocalActionButtons.setVisibility(View.VISIBLE);
							llLocalFolderInfo.setVisibility(View.INVISIBLE);
							if ( flvLocalVideo.mAdapter.getTotalSelected() > 1 ) ibLocalClearSelect.setVisibility(View.VISIBLE);
							else ibLocalPlay.setVisibility(View.VISIBLE);
	                	}
						
	                	flvLocalVideo.setAdapter(flvLocalVideo.mAdapter);
	                } else if(iCurrentContentType==7) {
	                	if ( !bIsShareProcess )
						{
		                	fgvLocalImage.mAdapter.sortAndUpdate();
		                	fgvLocalImage.mAdapter.setAllSelected(false);
		                	fgvRemoteImage.mAdapter.sortAndUpdate();
		                	fgvRemoteImage.mAdapter.setAllSelected(false);
	                		llRemoteFolderInfo.setVisibility(View.VISIBLE);
	                	}
	                	else if ( fgvLocalImage.mAdapter.getTotalSelected() > 0 )
	                	{
							ibTransfer.setEnabled(true);
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
							rlLocalActionButtons.setVisibility(View.VISIBLE);
							llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	}

	                	fgvLocalImage.setAdapter(fgvLocalImage.mAdapter);
						
	                } else if(iCurrentContentType==8) {
	                	if ( !bIsShareProcess )
						{
		                	flvLocalFile.mAdapter.sortAndUpdate();
		                	flvLocalFile.mAdapter.setAllSelected(false);
		                	flvRemoteFile.mAdapter.sortAndUpdate();
		                	flvRemoteFile.mAdapter.setAllSelected(false);
	                		llRemoteFolderInfo.setVisibility(View.VISIBLE);
	                	}
	                	else if ( flvLocalFile.mAdapter.getTotalSelected() > 0 )
	                	{
							ibLocalDelete.setVisibility(View.VISIBLE);
							ibTransfer.setEnabled(true);
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
							rlLocalActionButtons.setVisibility(View.VISIBLE);
							llLocalFolderInfo.setVisibility(View.INVISIBLE);
							// Files offer open rather than play for a single selection.
							if ( flvLocalFile.mAdapter.getTotalSelected() > 1 ) ibLocalClearSelect.setVisibility(View.VISIBLE);
							else ibLocalOpen.setVisibility(View.VISIBLE);
	                	}

	                	flvLocalFile.setAdapter(flvLocalFile.mAdapter);
	                } 

					// This step runs after the per-type branches and overrides them. A non-share
					// refresh always hides the action bar and disables transfer. A share refresh
					// always shows the action bar, even with nothing selected.
					if ( !bIsShareProcess )
					{
						rlLocalActionButtons.setVisibility(View.INVISIBLE);
						llLocalFolderInfo.setVisibility(View.VISIBLE);
						ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
						ibTransfer.setEnabled(false);
					}
					else
					{
						rlLocalActionButtons.setVisibility(View.VISIBLE);
						llLocalFolderInfo.setVisibility(View.INVISIBLE);
					}
				}	
				
				showLocalNoListText();
				closeProgressDialog(1);
	        }
	    });
	}

    private void refreshRemoteListOnMainThread()
    {
        // Every step touches views, so the whole refresh is posted to the UI thread.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Logger.d("MainActivity", "++++ refreshRemoteListFromThread is running!!");

                // Each branch makes exactly one remote list visible and hides the others, so only
                // the current content type is shown.
                if (iCurrentContentType == 6 || iCurrentContentType == 16)
                {
                    flvRemoteAudio.setVisibility(View.VISIBLE);
                    flvRemoteVideo.setVisibility(View.INVISIBLE);
                    fgvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteFile.setVisibility(View.INVISIBLE);

                    flvRemoteAudio.setAdapter(flvRemoteAudio.mAdapter);
                    // Selection is cleared before sortAndUpdate, so the freshly received list
                    // starts with nothing selected.
                    flvRemoteAudio.mAdapter.setAllSelected(false); // no item
                                                                   // is selected
                                                                   // after the
                                                                   // list is
                                                                   // received
                    flvRemoteAudio.mAdapter.sortAndUpdate();

                    // Local selections are kept while ShareRequestHandler still holds files. They
                    // are cleared only when its list is empty.
                    if (ShareRequestHandler.isFileListEmpty())
                    {
                        flvLocalAudio.mAdapter.setAllSelected(false);
                        flvLocalAudio.mAdapter.notifyDataSetChanged();
                    }

                    // The thumbnail callback runs with empty arguments only once no further remote
                    // list is pending.
                    if (bStillWaitingForNextRemoteList == false)
                    {
                        onThumbnailRespondFromSocketThread((byte) 0, 0, null, 0, 0); // for
                                                                                     // MusicList
                    }
                }
                else if (iCurrentContentType == 5 || iCurrentContentType == 15)
                {
                    flvRemoteAudio.setVisibility(View.INVISIBLE);
                    flvRemoteVideo.setVisibility(View.VISIBLE);
                    fgvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteFile.setVisibility(View.INVISIBLE);

                    flvRemoteVideo.setAdapter(flvRemoteVideo.mAdapter);
                    flvRemoteVideo.mAdapter.setAllSelected(false); // no item
                                                                   // is selected
                                                                   // after the
                                                                   // list is
                                                                   // received
                    flvRemoteVideo.mAdapter.sortAndUpdate();

                    if (ShareRequestHandler.isFileListEmpty())
                    {
                        flvLocalVideo.mAdapter.setAllSelected(false);
                        flvLocalVideo.mAdapter.notifyDataSetChanged();
                    }

                    if (bStillWaitingForNextRemoteList == false)
                    {
                        onThumbnailRespondFromSocketThread((byte) 0, 0, null, 0, 0); // for
                                                                                     // VideoList
                    }
                }
                else if (iCurrentContentType == 7 || iCurrentContentType == 17)
                {
                    flvRemoteAudio.setVisibility(View.INVISIBLE);
                    flvRemoteVideo.setVisibility(View.INVISIBLE);
                    flvRemoteFile.setVisibility(View.INVISIBLE);

                    // DPF devices get the list view for images. Every other device type gets the
                    // grid.
                    if (mCurrentType == DeviceType.DPF)
                    {
                        flvRemoteImage.setVisibility(View.VISIBLE);

                        flvRemoteImage.setAdapter(flvRemoteImage.mAdapter);
                        flvRemoteImage.mAdapter.setAllSelected(false); // no
                                                                       // item is
                                                                       // selected
                                                                       // after the
                                                                       // list is
                                                                       // received
                        flvRemoteImage.mAdapter.sortAndUpdate();
                    }
                    else
                    {
                        fgvRemoteImage.setVisibility(View.VISIBLE);

                        fgvRemoteImage.setAdapter(fgvRemoteImage.mAdapter);
                        fgvRemoteImage.mAdapter.setAllSelected(false); // no
                                                                       // item is
                                                                       // selected
                                                                       // after the
                                                                       // list is
                                                                       // received
                        fgvRemoteImage.mAdapter.sortAndUpdate();
                    }

                    if (ShareRequestHandler.isFileListEmpty())
                    {
                        fgvLocalImage.mAdapter.setAllSelected(false);
                        fgvLocalImage.mAdapter.notifyDataSetChanged();
                    }

                    if (bStillWaitingForNextRemoteList == false)
                    {
                        onThumbnailRespondFromSocketThread((byte) 0, 0, null, 0, 0); // for
                                                                                     // ImageList
                    }
                }
                else if (iCurrentContentType == 8 || iCurrentContentType == 18)
                {
                    Logger.d("MainActivity", "++++ iCurrentContentType : CONTENT_TYPE_FILE");
                    flvRemoteAudio.setVisibility(View.INVISIBLE);
                    flvRemoteVideo.setVisibility(View.INVISIBLE);
                    fgvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteFile.setVisibility(View.VISIBLE);

                    flvRemoteFile.setAdapter(flvRemoteFile.mAdapter);
                    flvRemoteFile.mAdapter.setAllSelected(false); // no item is
                                                                  // selected
                                                                  // after the
                                                                  // list is
                                                                  // received
                    flvRemoteFile.mAdapter.sortAndUpdate();

                    if (ShareRequestHandler.isFileListEmpty())
                    {
                        flvLocalFile.mAdapter.setAllSelected(false);
                        flvLocalFile.mAdapter.notifyDataSetChanged();
                    }

                    // An empty current directory is shown with the label "Files".
                    if (flvRemoteFile.sCurrentDirectory.length() < 1)
                        setTextCurrentFolderName("Files", true);
                    else
                        setTextCurrentFolderName(flvRemoteFile.sCurrentDirectory, true);

                    if (bStillWaitingForNextRemoteList == false)
                    {
                        onThumbnailRespondFromSocketThread((byte) 0, 0, null, 0, 0); // for
                                                                                     // FileList
                    }
                }
                else
                {
                    // unknown content type: nothing to refresh
                    return;
                }

                // Reached only for a known content type. An unknown type returns earlier, leaving
                // the layout and the progress dialog untouched.
                showRemoteNoListText();

                rightCategorySelection.setVisibility(View.INVISIBLE);
                llDualCategoryLayout.setVisibility(View.INVISIBLE);

                rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                llRemoteFolderInfo.setVisibility(View.VISIBLE);

                // The transfer button and local action buttons are reset only when no shared files
                // are pending.
                if (ShareRequestHandler.isFileListEmpty())
                {
                    // change the transfer button
                    ibTransfer.setEnabled(false);
                    ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);

                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
                    llLocalFolderInfo.setVisibility(View.VISIBLE);

                }

                closeProgressDialog(2);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Logger.d("MainActivity", "onDestroy() called ****");
        // A second instance set up only the screen-off receiver and leaves the running one alone.
        if (!bIsRunningInstance)
        {
            unregisterReceiver(screenreceiver);
            return;
        }
        bMainActivityIsRunning = false;

        // ////////////////////////////////////////
        // TCP Connection kill
        if (cm != null)
        {
            // killSocket is called only on a live connection. cm is dropped either way, so nothing
            // later reuses it.
            if (cm.isConnected())
                cm.killSocket();
        }
        cm = null;

        if (cmThread != null)
        {
            try
            {
                long lThreadId = cmThread.getId();
                // Interrupting only requests a stop. The thread may still be alive when the status
                // is logged.
                cmThread.interrupt();

                if (!cmThread.isAlive() && cmThread.isInterrupted())
                    Logger.d("MainActivity", "ClientTCPManager Thread (" + lThreadId + ") is already interuppted");
                else
                    Logger.d("MainActivity",
                            "ClientTCPManager Thread (" + lThreadId + ") .. status alive : " + cmThread.isAlive() + ", interrupted : " + cmThread.isInterrupted());

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            cmThread = null;
        }
        else
        {
            // With no socket thread, the connection-closed toast is shown unless the app runs
            // stand-alone.
            if (mCurrentType != DeviceType.STAND_ALONE)
            {
                Logger.d("MainActivity", "cmThread == NULL ... :-)");
                onToast(getIntent().getStringExtra("ServerName") + getResources().getString(R.string.connection_closed_message));
            }
        }

        // Closes any activity this one started with request code 3333.
        finishActivity(SETTING_ACTIVITY_ID);

        // screenreceiver must be registered by now, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(screenreceiver);
    }

    @Override
    public void onItemDragged(View v, Bitmap bmp, int itemIndex, int x, int y, boolean dropped)
    {
        Logger.d("MainActivity", "onItemDraged(" + v.getLeft() + "," + v.getTop() + "," + v.getRight() + "," + v.getBottom() + ") : (" + bmp.getWidth() + "*" + bmp.getHeight() + ") at ("
                + x + "," + y + "), dropped = " + dropped);

        int iVirtualX = x;

        switch (v.getId())
        {
            case R.id.flv_remote_audio:
            case R.id.flv_remote_video:
            case R.id.flv_remote_image:
            case R.id.flv_remote_file:
                // Remote views report x relative to themselves. ivDragged is placed in the
                // parent's coordinates, so the remote list's left edge is added.
                iVirtualX += rlRemoteList.getLeft(); // offset by the remote
                                                     // list's position
                break;

            case R.id.fgv_remote_image:
                iVirtualX += rlRemoteList.getLeft(); // offset by the remote
                                                     // list's position
                break;

            default:
                break;
        }

        // The bitmap and its size are captured once, on the first non-drop event of a drag. Later
        // moves only reposition it. The 30 px margin makes a 70 px bitmap a 100 px box.
        if (bIsImageDraggedSet == false && !dropped)
        {
            ivDragged.setImageBitmap(bmp);
            iDraggedImageWidth = bmp.getWidth() + 30;
            iDraggedImageHeight = bmp.getHeight() + 30;
            bIsImageDraggedSet = true;
        }

        // Centres the box on the pointer. With a 100 px box, left = iVirtualX - 50.
        ivDragged.setLayoutParams(new AbsoluteLayout.LayoutParams(iDraggedImageWidth, iDraggedImageHeight, iVirtualX - iDraggedImageWidth / 2, y - iDraggedImageHeight / 2));

        if (dropped)
        {
            // Resetting here lets the next drag pick up its own bitmap. The image is parked at
            // (1000,1000) rather than hidden, and keeps its size.
            bIsImageDraggedSet = false;
            ivDragged.setLayoutParams(new AbsoluteLayout.LayoutParams(iDraggedImageWidth, iDraggedImageHeight, 1000, 1000));

            if (isThereSelectedItemInLocalFileList())
            { // local
                // Uses the raw x, not iVirtualX, so both thresholds are measured in the dragging
                // view's own coordinates. The drop must also land below the remote folder info
                // bar's height.
                if (x >= 400 && y >= llRemoteFolderInfo.getHeight())
                {
                    Logger.d("MainActivity", "dropped, start to upload now ******");
                    startUploadProcedure();
                }
            }
            else
            { // remote
                // For a remote view, a negative x means the drop ended left of that view's origin,
                // toward the local side.
                if (x < 0 && y >= llRemoteFolderInfo.getHeight())
                {
                    Logger.d("MainActivity", "dropped, start to download now ******");
                    startDownloadProcedure();
                }
            }
        }
    }

    public String convertDurationValueToFormattedString(long lDuration)
    {
        String sReturn = "";
        int H=0, M=0, S=0;

        // The cast applies before the division, so the duration must fit in an int of
        // milliseconds. For example, 3725000 ms gives 3725 s, which is H=1, M=2, S=5, shown as
        // "1:02:05". 65000 ms gives "01:05". Hours appear only when above zero and are not padded.
        int iDurationInS = (int) lDuration/1000;
        H = iDurationInS/3600;
        M = (iDurationInS - H*3600)/60;
        S = iDurationInS%60;

        sReturn = (H>0?String.valueOf(H)+":":"") + (M<10?"0"+M:M) + ":" + (S<10?"0"+S:S);

        return sReturn;
    }

    private void moveChangeDeviceScreen()
    {
        Intent intent = new Intent(this, ChangeDeviceScreenActivity.class);

        // Passes the static peer address and MAC. Both are empty strings until assigned.
        intent.putExtra("ServerIPAddress", MainActivity.sPeerServerIP);
        intent.putExtra("ServerMACAddress", MainActivity.sTargetMacAddress);

        // The result returns through onActivityResult with request code 234234.
        startActivityForResult(intent, ChangeDeviceScreenActivity.ChangeDeviceScreenActivityID);
    }

	/**
	 * Dispatches on the request code of the activity that closed. Each branch checks its own
	 * result code, and some branches ignore it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("MainActivity", "requestCode : "+requestCode+" resultCode : "+resultCode);

		// Deletes the selected local items. In stand-alone mode it uses the MyStorage lists;
		// otherwise it uses the Local and Search lists.
		if (requestCode == LOCAL_FILE_DELETE_ACTIVITY_ID && resultCode == RESULT_OK) {
			
			// Dialog 1 is closed only by the UI-thread block at the end of the worker below.
			showProgressDialog(1); 

			// File and MediaStore work runs off the UI thread. Adapter refreshes are posted back
			// with runOnUiThread, because list views may only be touched on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					List<FileItem> fis;

					// content types: 5 video, 6 audio, 7 image, 8 file; the search lists use the same plus 10
					if (mCurrentType == DeviceType.STAND_ALONE) {
						// Media kind passed to HMediaScanner.deleteMedia: audio 0x02, video 0x01,
						// image 0x04, file 0x05. An unknown content type returns before it is
						// used.
						byte type = 0x01;

						if (iCurrentContentType == 6) {
							type = 0x02;
							fis = flvMyStorageAudio.mAdapter.mItems;
						} else if (iCurrentContentType == 16){
							type = 0x02;
							fis = flvMyStorageSearchAudio.mAdapter.mItems;
						} else if (iCurrentContentType == 5) {
							type = 0x01;
							fis = flvMyStorageVideo.mAdapter.mItems;
						} else if(iCurrentContentType == 15){
							type = 0x01;
							fis = flvMyStorageSearchVideo.mAdapter.mItems;
						} else if (iCurrentContentType == 7) {
							fis = fgvMyStorageImage.mAdapter.mItems;
							type = 0x04;
						} else if(iCurrentContentType == 17){
							fis = fgvMyStorageSearchImage.mAdapter.mItems;
							type = 0x04;
						} else if (iCurrentContentType == 8) {
							fis = flvMyStorageFile.mAdapter.mItems;
							type = 0x05;
						} else if(iCurrentContentType == 18){
							fis = flvMyStorageSearchFile.mAdapter.mItems;
							type = 0x05;
						} else {
							return;
						}

						int iTotalFiles = fis.size();
						// Walks backwards so fis.remove(i) only shifts entries already visited.
						// For example, removing index 3 of 5 leaves indexes 0 to 2 where the loop
						// expects them.
						for (int i=iTotalFiles-1;i>=0;i--) {
							// An empty list ends the whole runnable, so the UI-thread block below
							// is not posted on this path.
							if (fis.size() == 0) {
								return;
							}
							FileItem fi = fis.get(i);
							if (fi.bSelected == true && fi.bDirectory == false) {

								boolean doRemoveFromList = false;
								
								// The path is built by plain concatenation, so sParentPath has to
								// end with a separator.
								File f = new File(fi.sParentPath + fi.sFileName);
								if (f.exists() == true) {
									if (f.delete() == false) {
										// If the file cannot be deleted, the item stays in the
										// list. Its caption files and MediaStore entry are left
										// alone too.
										continue;
									} else {

										// Caption files share the base name. For "movie.avi",
										// nIndex is 5, giving "movie.smi" and "movie.srt". A name
										// with no dot, or with a dot only at index 0 such as
										// ".nomedia", skips this.
										int nIndex = fi.sFileName.lastIndexOf(".");
										if (nIndex > 0) {
											String strCaptionFileName = null;
											strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".smi";
											File captionSmiFile = new File(fi.sParentPath + strCaptionFileName);

											strCaptionFileName = null;
											strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".srt";
											File captionSrtFile = new File(fi.sParentPath + strCaptionFileName);

											if (captionSmiFile.exists()) {
												boolean bRtn = captionSmiFile.delete();
												Logger.d("MainActivity"," DELETE CAPTION FILE(.SMI) - " +bRtn);											
											}

											if (captionSrtFile.exists()) {
												boolean bRtn = captionSrtFile.delete();
												Logger.d("MainActivity"," DELETE CAPTION FILE(.SRT) - " +bRtn);											
											}
										}
										
										
										if (iCurrentContentType == 8
												&& iCurrentContentType == 18) {
											Logger.d("MainActivity", "unable to delete LOCAL file \""+f.getAbsolutePath()+"\"");
										} else {
											if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
												Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is successed.");
											}
											
											doRemoveFromList = true;
										}
									}
								} else {

									// The file is already gone from disk. With no MediaStore id
									// (-1) the entry is removed by path, otherwise by id. The item
									// leaves the list whether or not that succeeds.
									if (fi.lMediaID == -1){
										if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
											Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is NOT exist ... but successed to delete it from MediaStore.");
										}
										
										doRemoveFromList = true;
									}else{
										if(HMediaScanner.deleteMedia(type, fi.lMediaID)==true){
											Logger.d("MainActivity", "media which id is \'"+fi.lMediaID+"\' is deleted from MediaStore.");
										}else{
											Logger.d("MainActivity", "unable to delete LOCAL media - id : "+fi.lMediaID);
										}
										
										doRemoveFromList = true;
									}
								}
								
								if (doRemoveFromList == true){
									if (fis.size() != 0) { // if-statement는 삭제 처리를 안하고 바로 빠져나가는 상황을 체크하기 위함.
										fis.remove(i);
									}
								}
							}
						}
					} else {
						// Same steps as the stand-alone branch, but on the Local and Search lists.
						byte type = 0x01;
						if (iCurrentContentType == 6) {
							type = 0x02;
							fis = flvLocalAudio.mAdapter.mItems;
						} else if (iCurrentContentType == 16){
							type = 0x02;
							fis = flvSearchAudio.mAdapter.mItems;
						} else if (iCurrentContentType == 5) {
							type = 0x01;
							fis = flvLocalVideo.mAdapter.mItems;
						} else if(iCurrentContentType == 15){
							type = 0x01;
							fis = flvSearchVideo.mAdapter.mItems;
						} else if (iCurrentContentType == 7) {
							fis = fgvLocalImage.mAdapter.mItems;
							type = 0x04;
						} else if(iCurrentContentType == 17){
							fis = fgvSearchImage.mAdapter.mItems;
							type = 0x04;
						} else if (iCurrentContentType == 8) {
							fis = flvLocalFile.mAdapter.mItems;
							type = 0x05;
						} else if(iCurrentContentType == 18){
							fis = flvSearchFile.mAdapter.mItems;
							type = 0x05;
						} else {
							return;
						}

						int iTotalFiles = fis.size();
						// Backwards for the same reason as the stand-alone loop.
						for (int i=iTotalFiles-1;i>=0;i--) {
							if (fis.size() == 0) {
								return;
							}
							FileItem fi = fis.get(i);
							if (fi.bSelected == true && fi.bDirectory == false) {
								
								boolean doRemoveFromList = false;

								File f = new File(fi.sParentPath + fi.sFileName);
								if (f.exists() == true) {
									if (f.delete() == false) {
										continue;
									} else {
										int nIndex = fi.sFileName.lastIndexOf(".");
										if (nIndex > 0) {
											String strCaptionFileName = null;
											strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".smi";
											File captionSmiFile = new File(fi.sParentPath + strCaptionFileName);

											strCaptionFileName = null;
											strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".srt";
											File captionSrtFile = new File(fi.sParentPath + strCaptionFileName);

											if (captionSmiFile.exists()) {
												boolean bRtn = captionSmiFile.delete();
												Logger.d("MainActivity"," DELETE CAPTION FILE(.SMI) - " +bRtn);											
											}

											if (captionSrtFile.exists()) {
												boolean bRtn = captionSrtFile.delete();
												Logger.d("MainActivity"," DELETE CAPTION FILE(.SRT) - " +bRtn);											
											}
										}

										
										if (iCurrentContentType == 8
												&& iCurrentContentType == 18) {
											Logger.d("MainActivity", "unable to delete LOCAL file \""+f.getAbsolutePath()+"\"");
										} else {
											if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
												Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is successed.");
											}
											
											doRemoveFromList = true;
										}										
										
									}
								} else {
									if (fi.lMediaID == -1){
										if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
											Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is NOT exist ... but successed to delete it from MediaStore.");
										}
										
										doRemoveFromList = true;
									}else{
										if(HMediaScanner.deleteMedia(type, fi.lMediaID)==true){
											Logger.d("MainActivity", "media which id is \'"+fi.lMediaID+"\' is deleted from MediaStore.");
										}else{
											Logger.d("MainActivity", "unable to delete LOCAL media - id : "+fi.lMediaID);
										}
										
										doRemoveFromList = true;
									}
								}

								if (doRemoveFromList == true){
									if (fis.size() != 0) { // if-statement는 삭제 처리를 안하고 바로 빠져나가는 상황을 체크하기 위함.
										fis.remove(i);
									}
								}
							}
						}
					}

					// setAllSelected(false) also clears the selection on items whose delete failed
					// and that stayed in the list.
					runOnUiThread(new Runnable() {

						public void run() {
							if (mCurrentType == DeviceType.STAND_ALONE) {
								if (iCurrentContentType == 6) {
									flvMyStorageAudio.mAdapter.notifyDataSetChanged();
									flvMyStorageAudio.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 16){
									flvMyStorageSearchAudio.mAdapter.notifyDataSetChanged();
									flvMyStorageSearchAudio.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 5) {
									flvMyStorageVideo.mAdapter.notifyDataSetChanged();
									flvMyStorageVideo.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 15){
									flvMyStorageSearchVideo.mAdapter.notifyDataSetChanged();
									flvMyStorageSearchVideo.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 7) {
									fgvMyStorageImage.mAdapter.notifyDataSetChanged();
									fgvMyStorageImage.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 17){
									fgvMyStorageSearchImage.mAdapter.notifyDataSetChanged();
									fgvMyStorageSearchImage.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 8) {
									flvMyStorageFile.mAdapter.notifyDataSetChanged();
									flvMyStorageFile.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 18){
									flvMyStorageSearchFile.mAdapter.notifyDataSetChanged();
									flvMyStorageSearchFile.mAdapter.setAllSelected(false);
								} 

								llMyStorageActionButtons.setVisibility(View.INVISIBLE);
							} else {
								if (iCurrentContentType == 6) {
									flvLocalAudio.mAdapter.notifyDataSetChanged();
									flvLocalAudio.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 16){
									flvSearchAudio.mAdapter.notifyDataSetChanged();
									flvSearchAudio.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 5) {
									flvLocalVideo.mAdapter.notifyDataSetChanged();
									flvLocalVideo.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 15){
									flvSearchVideo.mAdapter.notifyDataSetChanged();
									flvSearchVideo.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 7) {
									fgvLocalImage.mAdapter.notifyDataSetChanged();
									fgvLocalImage.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 17){
									fgvSearchImage.mAdapter.notifyDataSetChanged();
									fgvSearchImage.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 8) {
									flvLocalFile.mAdapter.notifyDataSetChanged();
									flvLocalFile.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 18){
									flvSearchFile.mAdapter.notifyDataSetChanged();
									flvSearchFile.mAdapter.setAllSelected(false);
								} 

								rlLocalActionButtons.setVisibility(View.INVISIBLE);
								llLocalFolderInfo.setVisibility(View.VISIBLE);
								ibTransfer.setEnabled(false);
								ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
							}
							
							showLocalNoListText();
							
							closeProgressDialog(1); 
						}
					});
				}

			}).start();
		
		} else if (requestCode == REMOTE_FILE_DELETE_ACTIVITY_ID && resultCode == RESULT_OK) {
			
			
			// Deletes the selected remote items. Only content types 5 to 8 pick a list here. For
			// any other type the static array is not reassigned and keeps its earlier contents.
			showProgressDialog(8);
			
			
			if (iCurrentContentType == 6) {
				lsFileFullPathToBeDeleted = flvRemoteAudio.mAdapter.getAllSelectedFileFullPath();
			} 
			else if (iCurrentContentType == 5) {
				lsFileFullPathToBeDeleted = flvRemoteVideo.mAdapter.getAllSelectedFileFullPath();
			} 
			else if (iCurrentContentType == 7) {
				// A DPF peer shows remote images in a list view, not in the grid.
				if (mCurrentType == DeviceType.DPF) {
					lsFileFullPathToBeDeleted = flvRemoteImage.mAdapter.getAllSelectedFileFullPath();
				} else {
					lsFileFullPathToBeDeleted = fgvRemoteImage.mAdapter.getAllSelectedFileFullPath();
				}

			} 
			else if (iCurrentContentType == 8) {
				lsFileFullPathToBeDeleted = flvRemoteFile.mAdapter.getAllSelectedFileFullPath();
			} 

			if (lsFileFullPathToBeDeleted != null && lsFileFullPathToBeDeleted.length > 0) {
				Logger.d("MainActivity", "list of remote file to delete:");
				for (int i = 0; i < lsFileFullPathToBeDeleted.length; i++) {
					// String.replace is literal and works in one left-to-right pass:
					// "/sdcard//a.jpg" becomes "/sdcard/a.jpg", and "///" becomes "//".
					lsFileFullPathToBeDeleted[i] = lsFileFullPathToBeDeleted[i].replace("//", "/");
					Logger.d("MainActivity", (i + 1) + ". \"" + lsFileFullPathToBeDeleted[i] + "\"");
				}

				// Both counters are set before the worker thread starts.
				iTotalFileToBeDeleted = lsFileFullPathToBeDeleted.length;
				iCurrentIndexOfFileToBeDeleted = 0;

				new Thread(new Runnable() {

					public void run() {
						// The content type is cast to a byte. The values 5 to 8 fit.
						onDeleteRespond("", (byte)iCurrentContentType, (byte)0);
					}
				}).start();

				rlRemoteActionButtons.setVisibility(View.INVISIBLE);
				llRemoteFolderInfo.setVisibility(View.VISIBLE);

			} else
				onToast("no selected file in remote list to delete");
		
		} else if (requestCode == TRANSFER_DIALOG_ID) {
			
			Logger.e("MainActivity","onActivityResult() : FILE TRANSFER DIALOG is closed"); 
			Logger.d("MainActivity","onActivityResult() : +++ iCurrentIndexOfFileTransfered = " + iCurrentIndexOfFileTransfered);
			Logger.d("MainActivity","onActivityResult() : +++ iTotalFileToBeTransfered = " + iTotalFileToBeTransfered);

			// Without a live connection the method returns here. This skips the counter reset
			// below and the final bDoRefreshingLocalList assignment.
			if (cm == null || cm.isConnected() == false) {
				return;
			}
			
			if (resultCode == RESULT_CANCELED) {
				Logger.d("MainActivity","+++++ resultCode == Activity.RESULT_CANCELED");
				
				// Marks the transfer as stopped by the user for any code that checks it.
				bTransferIsCanceled = true;
				
				if(bShowTransferResult)
				{
					// Worked numbers for cancel: with total 10, current index 4 and 1 failed, it
					// shows 3 succeeded and 7 failed. Files not yet reached count as failed.
					String message_fail = getResources().getString(R.string.file_transfer_end)
							.concat(getResources().getString(R.string.file_transfer_success))
							.concat(String.valueOf((iCurrentIndexOfFileTransfered-iFailedTransferItem)))
							.concat(getResources().getString(R.string.file_count))
							.concat("/ ")
							.concat(getResources().getString(R.string.file_transfer_failed))
							.concat(String.valueOf((iTotalFileToBeTransfered-iCurrentIndexOfFileTransfered+iFailedTransferItem)))
							.concat(getResources().getString(R.string.file_count));
					onToast(message_fail, false);
				}
				// The result toast is skipped on a cancel only while this flag is false. After any
				// cancel it is true again.
				bShowTransferResult = true;
				Logger.d("MainActivity","+++++ ClientTCPManager.iCurrentStatus(I want it would be TWO..) = " +ClientTCPManager.iCurrentStatus);
				
				// Status 1 cleans up the local copy of the file being received. Status 2 stops an
				// upload and removes the remote copy.
				if(ClientTCPManager.iCurrentStatus == 1){
					
					
					// A one-element array serves as a flag the anonymous Runnable can read, since
					// captured locals must be final. The flag is set only after the send returns.
					// If the send is still blocked, or has thrown, the socket is killed after 5
					// seconds.
					final byte []isSendData = new byte[1];
					connectRelayServerHandler.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	// the socket is dropped only if the error message was never sent
					    	if (isSendData[0] == 0)	{
					    		cm.killSocket();
					    	}
					    }
					}, 5000); // Delay of 5 sec.
					
					
					cm.send_CPNS_FILE_WRITEFILE_ERROR(); // file write error
					isSendData[0] = 1;
					
					List<FileItem> fis;
					byte type = 0x01;
					
					Logger.d("MainActivity","ClientTCPManager.iCurrentStatus = " + ClientTCPManager.iCurrentStatus);
					
					if (iCurrentContentType == 6) {
						type = 0x02;
						fis = flvLocalAudio.mAdapter.mItems;
					} else if(iCurrentContentType == 16){
						type = 0x02;
						fis = flvSearchAudio.mAdapter.mItems;
					}else if (iCurrentContentType == 5) {
						type = 0x01;
						fis = flvLocalVideo.mAdapter.mItems;
					} else if (iCurrentContentType == 15) {
						type = 0x01;
						fis = flvSearchVideo.mAdapter.mItems;
					}else if (iCurrentContentType == 7) {
						fis = fgvLocalImage.mAdapter.mItems;
						type = 0x04;
					} else if (iCurrentContentType == 17) {
						fis = fgvSearchImage.mAdapter.mItems;
						type = 0x04;
					}else if (iCurrentContentType == 8) {
						fis = flvLocalFile.mAdapter.mItems;
						type = 0x05;
					} else if (iCurrentContentType == 18) {
						fis = flvSearchFile.mAdapter.mItems;
						type = 0x05;
					} else {
						return;
					}
					int iTotalFiles = fis.size();
					// Requires iCurrentIndexOfFileTransfered to be a valid index into
					// lsRemoteFile. Otherwise get throws.
					final String fileFullPath = sLocalDirectory+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName;
					
					Logger.d("MainActivity","+++ loacl fileFullPath == "+fileFullPath);
					
					// Backwards so that removing entries does not skip any. Unlike the delete
					// loops, there is no empty-list check here.
					for (int i=iTotalFiles-1;i>=0;i--) {
						FileItem fi = fis.get(i);
						if (fileFullPath.equals(fi.sParentPath + fi.sFileName) == true &&
								fi.bDirectory == false) {

							File f = new File(fi.sParentPath + fi.sFileName);
							if (f.exists() == true) {
								if (f.delete() == false) {
									continue;
								} else {
									if ((iCurrentContentType != 8 || iCurrentContentType != 18)
											&& HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true) {
										Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' from HMediaScanner is successed.");
									}
									
									fis.remove(i);
									Logger.d("MainActivity", "delete LOCAL file \""+f.getAbsolutePath()+"\"");
								}
							} else {
								if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
									Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is NOT exist ... but successed to delete it from MediaStore.");
								}
								
								fis.remove(i);
							}
						}
					}
					
					// Deletes the partial file by path too, in case no list entry matched it.
					File f = new File(fileFullPath);
					if(f.exists() == true && f.delete() == true){
						Logger.d("MainActivity", "delete LOCAL file \""+f.getAbsolutePath()+"\"");
					}
        		
        			runOnUiThread(new Runnable() {
						public void run() {
							if(iCurrentContentType == 6){
								boolean isDeleted = flvLocalAudio.mAdapter.deleteItem(fileFullPath);
								Logger.d("MainActivity", "+++iCurrentContentType == CONTENTTYPEAUDIO : The item is deleted!!!! - " +isDeleted);
								flvLocalAudio.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 16){
								flvSearchAudio.mAdapter.deleteItem(fileFullPath);
								flvSearchAudio.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 5) {
								flvLocalVideo.mAdapter.deleteItem(fileFullPath);
								flvLocalVideo.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 15) {
								flvSearchVideo.mAdapter.deleteItem(fileFullPath);
								flvSearchVideo.mAdapter.notifyDataSetChanged();
							} else if(iCurrentContentType == 7) {
								fgvLocalImage.mAdapter.deleteItem(fileFullPath);
								fgvLocalImage.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 17) {
								fgvSearchImage.mAdapter.deleteItem(fileFullPath);
								fgvSearchImage.mAdapter.notifyDataSetChanged();
							} else if(iCurrentContentType == 8) {
								flvLocalFile.mAdapter.deleteItem(fileFullPath);
								flvLocalFile.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 18) {
								flvSearchFile.mAdapter.deleteItem(fileFullPath);
								flvSearchFile.mAdapter.notifyDataSetChanged();
							}
						}
					});
					
				} else if(ClientTCPManager.iCurrentStatus == 2){
					// Runs on its own thread because it sleeps while waiting for the upload to
					// stop.
					new Thread(){
						public void run (){
							cm.bStopUpload = true;
							Logger.d("MainActivity","=========== ClientTCPManager.bStopUpload = "+cm.bStopUpload);
							
							final String s;
							
							boolean isKillSocket = false;
							// Counts mUploadStopCount down once per second. For example, 3 gives
							// about 3 seconds. Reaching 0 kills the socket.
							while (cm != null && cm.mUploadStopCount > 0){
								try {
									Thread.yield();
									Thread.sleep(1000);	
									cm.mUploadStopCount--;
									Logger.d("MainActivity","++++ cm.bUploadStopped = "+cm.mUploadStopCount);
									if(cm.mUploadStopCount == 0) {
										isKillSocket = true;
										cm.killSocket();
										
									}
								} catch (Exception e) {
									e.printStackTrace();
									// On an exception the loop keeps polling while cm is non-null.
									// It leaves the thread only when cm is null.
									if (cm != null) {
									} else {
										return;
									}
								}
							}
							
							// The write-error message goes out only if this countdown did not kill
							// the socket.
							if (cm != null && isKillSocket == false) {
								cm.send_CPNS_FILE_WRITEFILE_ERROR(); // file write error
							}
							
							List<FileItem> fis;
							if(iCurrentContentType == 6) {
								fis = flvRemoteAudio.mAdapter.mItems;
							}else if(iCurrentContentType == 5) {
								fis = flvRemoteVideo.mAdapter.mItems;
							}else if(iCurrentContentType == 7)
							{
								if(mCurrentType == DeviceType.DPF) {
									fis = flvRemoteImage.mAdapter.mItems;
								} else {
									fis = fgvRemoteImage.mAdapter.mItems;
								}
							}else if(iCurrentContentType == 8){
								fis = flvRemoteFile.mAdapter.mItems;
							}else
								return;
							int iTotalFiles = fis.size();
							String fileFullPath = null;
							
							// A DPF peer's entries are matched by file name alone. Other peers'
							// entries are matched by full path.
							if (mCurrentType == DeviceType.DPF) {
								fileFullPath = sCurrentTransferingFilename;
								Logger.d("MainActivity","+++ remote fileFullPath == " +fileFullPath);
							} else {
								fileFullPath = sCurrentTransferingFullPath;
								Logger.d("MainActivity","+++ remote fileFullPath == " +fileFullPath);
							}
							
							if (cm != null && cm.mUploadStopCount > 0){
								for (int i=iTotalFiles-1;i>=0;i--) {
									FileItem fi = fis.get(i);
									if (fileFullPath.equals(fi.sParentPath + fi.sFileName) == true &&
											fi.bDirectory == false) {
										// If the remote delete request fails, a toast is shown,
										// but the entry is still removed from the list.
										if(cm.requestDeleteFile(fileFullPath, (byte)iCurrentContentType) == false){
											runOnUiThread(new Runnable() {
												public void run() {
													onToast(getResources().getString(R.string.not_delete_remote_other_operation));
												}
											});
										}
										fis.remove(i);
									}
								}
							}
							// Copied into a final local so the UI-thread Runnable can capture it.
							s = fileFullPath;
							runOnUiThread(new Runnable() {
								public void run() {
									boolean isDeleted = false;
									if(iCurrentContentType == 6) {
										isDeleted = flvRemoteAudio.mAdapter.deleteItem(s);
										Logger.d("MainActivity", "+++iCurrentContentType == CONTENTTYPEAUDIO : The item is deleted!!!! - " +isDeleted);
										flvRemoteAudio.mAdapter.notifyDataSetChanged();
									}else if(iCurrentContentType == 5) {
										flvRemoteVideo.mAdapter.deleteItem(s);
										flvRemoteVideo.mAdapter.notifyDataSetChanged();
									} else if(iCurrentContentType == 7) {
										if (mCurrentType == DeviceType.DPF) {
											flvRemoteImage.mAdapter.deleteItem(s);
											flvRemoteImage.mAdapter.notifyDataSetChanged();
										} else {
											fgvRemoteImage.mAdapter.deleteItem(s);
											fgvRemoteImage.mAdapter.notifyDataSetChanged();
										}
									}else if(iCurrentContentType == 8) {
										flvRemoteFile.mAdapter.deleteItem(s);
										flvRemoteFile.mAdapter.notifyDataSetChanged();
									}
								}
							});
						}
					}.start();
					
				}
				
			} else {
				// Any result other than RESULT_CANCELED is a finished transfer. The toast counts
				// total minus failed as succeeded.
				bTransferIsCanceled = true;	
				if (cm != null && cm.isConnected()) {
					String message = getResources().getString(R.string.file_transfer_end)
							.concat(getResources().getString(R.string.file_transfer_success))
							.concat(String.valueOf((iTotalFileToBeTransfered-iFailedTransferItem)))
							.concat(getResources().getString(R.string.file_count))
							.concat("/ ")
							.concat(getResources().getString(R.string.file_transfer_failed))
							.concat(String.valueOf((iFailedTransferItem)))
							.concat(getResources().getString(R.string.file_count));
					
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			}
			
			Logger.e("MainActivity","onActivityResult() : FILE TRANSFER DIALOG is closed ... GOING reset flags to ZERO now ..."); 
				
			// Sizes and totals are reset so the next transfer starts from zero.
			// iCurrentIndexOfFileTransfered is left as it is here.
			lTotalTransferAllFileSize = 0;
			lTotalTransferCurrentSize = 0;
			lTransferFileTotalSize = 0;
			lTransferFileCurrentSize = 0;
			iTotalFileToBeTransfered = 0;
			iTotalFileToBeDeleted = 0;
			MainActivity.bTransferFailed = false;
			// Only status 1 is cleared. Any other value of iFileTransferStatus is kept.
			if(CPNSClientThread.iFileTransferStatus == 1L)
				CPNSClientThread.iFileTransferStatus = 0L;
			
			ClientTCPManager.iCurrentStatus = 0;
			MainActivity.iFailedTransferItem =0;
		
		} else if (requestCode == MESSAGE_UPDATE_DIALOG_ID && resultCode == RESULT_CANCELED) {
			Logger.d("MainActivity","message update cancel transfer");
		
		} else if (requestCode == ChangeDeviceScreenActivity.ChangeDeviceScreenActivityID && resultCode == RESULT_OK) {
			
			// Switches to another server. cm must be non-null here, because killSocket is called
			// on it before anything is checked.
			bChangeServer = true;
			
			cm.killSocket();

			sPeerServerIP = data.getStringExtra("ServerIPAddress");
			sTargetMacAddress =  data.getStringExtra("ServerMACAddress");
			sPeerServerPort = data.getIntExtra("ServerPort", 0);
			// A missing or zero port extra falls back to 8989.
			if (sPeerServerPort == 0) {
				sPeerServerPort = 8989;
			}
			sTargetSessionKey = data.getStringExtra("ServerSessionKey");
			sConnectType = data.getByteExtra("ServerConnectType", (byte)0);
			sServerModel = data.getStringExtra("ServerModel");

			setRemoteServerInfoIconAndName(data.getStringExtra("ServerModel"), data.getStringExtra("ServerName"));
			
			setTextCurrentFolderName("", false);
			setTextCurrentFolderName("", true);

			// Polls once a second until the manager thread reports it has stopped. Only then does
			// it reconnect on the UI thread, and then clear the views.
			new Thread(new Runnable() {
				
				public void run() {
					while (cm != null && ClientTCPManager.bClientTCPManagerThreadIsRunning == true){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					runOnUiThread(new Runnable() {
						
						public void run() {
							tryToConnectTo(sPeerServerIP);
							
							viewDataAllClears();
						}
					});
				}
			}).start();
		} else if (requestCode == MessagePopupDialogActivity.POPUP_ID_CONNECTION_CLOSED) {
			wantToExit();
			Logger.d("MainActivity","finished is called");
		}else if (requestCode == 11857) {
			
			 // 12355 is the timeout result. Only the audio and video types show a toast for it.
			 if (resultCode == 12355/*TIMEOUT*/){
				 if (iCurrentContentType == 6) {
						Toast.makeText(this, getResources().getString(R.string.remote_player_audio_time_out),Toast.LENGTH_SHORT).show();
				} else if (iCurrentContentType == 5) {
						Toast.makeText(this, getResources().getString(R.string.remote_player_video_time_out),Toast.LENGTH_SHORT).show();
				}
			}

		}else if (requestCode == DPFPlayScreenActivity.ACTIVITY_ID) {
			Logger.d("MainActivity","DPFPlayScreenActivity is closed");
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, getResources().getString(R.string.remote_player_play_done),Toast.LENGTH_SHORT).show();
			} else if(resultCode == 65281) {
				Toast.makeText(this, getResources().getString(R.string.remote_player_picture_done),Toast.LENGTH_SHORT).show();
			} else if(resultCode == 65282) {
				Toast.makeText(this, getResources().getString(R.string.remote_player_play_error),Toast.LENGTH_SHORT).show();
			} else if(resultCode == 65283) {
				Toast.makeText(this, getResources().getString(R.string.remote_player_file_error),Toast.LENGTH_SHORT).show();
			}
		}
		// Reached by every branch that does not return early, whatever the request code.
		bDoRefreshingLocalList = false;
	}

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
			if (bConnectFailed)
				in.putExtra("ServerMACAddress", sTargetMacAddress);
	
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
			this.startActivityForResult(intent, SETTING_ACTIVITY_ID);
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
				if(CPNSUtil.isInsideFolder(sLocalDirectory, transferingFile.getPath()) && transferingFile.exists())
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

	// Content types: 6/16 audio, 5/15 video, 7/17 image, 8/18 any file
	public void onDeleteRespond(final String remotePath, byte type, byte ercode) {
		Logger.d("MainActivity", "onDeleteRespond(" + remotePath + "), type : " + type
				+ ", error : " + ercode);
		// Any nonzero error code closes the progress dialogs, disables the transfer button and
		// clears the remote selection.
		if (ercode != 0x00) {

			if (ercode == 0x01) {
				onToast(getResources().getString(R.string.not_delete_remote_other_operation));
			}
			if (ercode == 0x02) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onToast(getResources().getString(R.string.delete_failed_message));

						if ((iCurrentContentType == 6)
								|| (iCurrentContentType == 16)) {
							flvRemoteAudio.mAdapter.deleteItem(remotePath);
							refreshRemoteListOnMainThread();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onToast(getResources().getString(R.string.delete_failed_message));
								}
							});
						} else if ((iCurrentContentType == 5)
								|| (iCurrentContentType == 15)) {
							flvRemoteVideo.mAdapter.deleteItem(remotePath);
							refreshRemoteListOnMainThread();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onToast(getResources().getString(R.string.delete_failed_message));
								}
							});
						} else if ((iCurrentContentType == 7)
								|| (iCurrentContentType == 17)) {
							// Images from a DPF are listed in a list view; images from other
							// devices are in a grid view.
							if (mCurrentType == DeviceType.DPF) {
								flvRemoteImage.mAdapter.deleteItem(remotePath);
							} else {
								fgvRemoteImage.mAdapter.deleteItem(remotePath);
							}
							refreshRemoteListOnMainThread();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onToast(getResources().getString(R.string.delete_failed_message));
								}
							});
						} else if ((iCurrentContentType == 8)
								|| (iCurrentContentType == 18)) {
							flvRemoteFile.mAdapter.deleteItem(remotePath);
							refreshRemoteListOnMainThread();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onToast(getResources().getString(R.string.delete_failed_message));
								}
							});
						}
					}
				});
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					closeProgressDialog(1);
					closeProgressDialog(2);
					closeProgressDialog(8);

					ibTransfer.setEnabled(false);
					ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);

					removeSelectionInRemoteList();
				}
			});
		} else {
			// delete the file from adapter.
			if (remotePath != null && remotePath.length() > 0) {
				// The index advances only for a non-empty path, so a null or empty path leads to
				// the same entry being requested again.
				iCurrentIndexOfFileToBeDeleted++;

				boolean result = false;
				if ((iCurrentContentType == 6)
						|| (iCurrentContentType == 16)) {
					result = flvRemoteAudio.mAdapter.deleteItem(remotePath);
				} else if ((iCurrentContentType == 5)
						|| (iCurrentContentType == 15)) {
					result = flvRemoteVideo.mAdapter.deleteItem(remotePath);
				} else if ((iCurrentContentType == 7)
						|| (iCurrentContentType == 17)) {
					if (mCurrentType == DeviceType.DPF) {
						result = flvRemoteImage.mAdapter.deleteItem(remotePath);
					} else {
						result = fgvRemoteImage.mAdapter.deleteItem(remotePath);
					}
				} else if ((iCurrentContentType == 8)
						|| (iCurrentContentType == 18)) {
					result = flvRemoteFile.mAdapter.deleteItem(remotePath);
				}

				if (result) {
					Logger.d("MainActivity", "delete file from remote list : \"" + remotePath + "\" is successed");
				} else {
					Logger.e("MainActivity", "delete file from remote list : \"" + remotePath + "\" is FAILED");
				}
			}

			byte sendingType = convertTypeForRequest((byte) iCurrentContentType);
			// Assumes the total does not exceed the length of the path array.
			if (iCurrentIndexOfFileToBeDeleted < iTotalFileToBeDeleted) {
				Logger.d("MainActivity", (new StringBuilder()).append("request delete file : ")
						.append(iCurrentIndexOfFileToBeDeleted).append("/").append(
								iTotalFileToBeDeleted).append(" .. \"")
						.append(lsFileFullPathToBeDeleted[iCurrentIndexOfFileToBeDeleted]).append("\"")
						.toString());

				// A refused request only shows a toast; the counters keep their values and the
				// progress dialog stays open.
				if (cm.requestDeleteFile(lsFileFullPathToBeDeleted[iCurrentIndexOfFileToBeDeleted],
						sendingType) == false) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onToast(getResources().getString(R.string.not_delete_remote_other_operation));
						}
					});
				}
			} else {
				// Reset so that the next batch starts again from index zero.
				iTotalFileToBeDeleted = 0;
				iCurrentIndexOfFileToBeDeleted = 0;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshRemoteListOnMainThread();
						closeProgressDialog(8);
						ibTransfer.setEnabled(false);
						ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
					}
				});
			}
		}
	}

	/**
	 * Called once per finished file of a queued download. Content types are 5 video, 6 audio, 7
	 * image and 8 file, and 15-18 are the same kinds shown in the search lists. On success this
	 * adds the file to the matching local or search list and requests the next entry of
	 * lsRemoteFile.
	 */
	public void onDownloadCompleted(final String localPath,
			final String remotePath, byte errorCode) {
		Logger.d("MainActivity", "onDownloadCompleted(\"" + localPath + "\", \""
				+ remotePath + "\"), error : " + errorCode);

		// Error 1 leaves the remote lists and the queue index untouched and turns off the transfer
		// result display.
		if (errorCode == 1) {
			transferFailed();

			onToast(getResources().getString(R.string.not_download_other_operation));

			bShowTransferResult = false; // don't show the transfer result

			return;
		} else if (errorCode != 0) { // OTHERS

			transferFailed();

			FileItem fileItem = null;

			// remove the failed item from the remote list
			if ((iCurrentContentType == 6) || (iCurrentContentType == 16)) {
				fileItem = flvRemoteAudio.mAdapter.getItem(remotePath, true);

				if (fileItem != null) {
					flvRemoteAudio.mAdapter.mItems.remove(fileItem);

					refreshRemoteListOnMainThread();

					onToast(getResources().getString(R.string.delete_failed_message));
				}
			} else if ((iCurrentContentType == 5) || (iCurrentContentType == 15)) {
				fileItem = flvRemoteVideo.mAdapter.getItem(remotePath, true);

				if (fileItem != null) {
					flvRemoteVideo.mAdapter.mItems.remove(fileItem);

					refreshRemoteListOnMainThread();

					onToast(getResources().getString(R.string.delete_failed_message));
				}
			} else if ((iCurrentContentType == 7) || (iCurrentContentType == 17)) {
				// DPF devices show remote images in a list view, all others in a grid view, so the
				// lookup and the removal must use the same view.
				if (mCurrentType == DeviceType.DPF) {
					fileItem = flvRemoteImage.mAdapter.getItem(remotePath, true);
				} else {
					fileItem = fgvRemoteImage.mAdapter.getItem(remotePath, true);
				}

				if (fileItem != null) {
					if (mCurrentType == DeviceType.DPF) {
						flvRemoteImage.mAdapter.mItems.remove(fileItem);
					} else {
						fgvRemoteImage.mAdapter.mItems.remove(fileItem);
					}

					refreshRemoteListOnMainThread();

					onToast(getResources().getString(R.string.delete_failed_message));
				}
			} else if ((iCurrentContentType == 8) || (iCurrentContentType == 18)) {
				fileItem = flvRemoteFile.mAdapter.getItem(remotePath, true);

				if (fileItem != null) {
					flvRemoteFile.mAdapter.mItems.remove(fileItem);

					refreshRemoteListOnMainThread();

					onToast(getResources().getString(R.string.delete_failed_message));
				}
			}

			return;
		} else { // SUCCESS

			// The index only advances for a non-empty remotePath and never past the total, so it
			// stays within 0..iTotalFileToBeTransfered.
			if ((remotePath != null) && (remotePath.length() > 0)
					&& (iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered)) {
				iCurrentIndexOfFileTransfered++;

				if (iCurrentIndexOfFileTransfered >= iTotalFileToBeTransfered) {
					Logger.e("MainActivity",
							"onDownloadComplete() finished because current file index("
									+ iCurrentIndexOfFileTransfered
									+ ") == total file("
									+ iTotalFileToBeTransfered + ")");
				}

				if (errorCode == 0) {
					// leave the search list and show the normal lists again
					runOnUiThread(new Runnable() {
						public void run() {
							if (iCurrentContentType == 16) {
								if (flvSearchAudio.getVisibility() == View.VISIBLE) {
									
									flvSearchAudio.setVisibility(View.INVISIBLE);
									btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
									flvLocalAudio.setVisibility(View.VISIBLE);
									flvRemoteAudio.setVisibility(View.VISIBLE);
									
									iCurrentContentType = 6;
									removeSelectionInRemoteList();
								}
							} else if (iCurrentContentType == 15) {
								if (flvSearchVideo.getVisibility() == View.VISIBLE) {
									
									flvSearchVideo.setVisibility(View.INVISIBLE);
									btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
									flvLocalVideo.setVisibility(View.VISIBLE);
									flvRemoteVideo.setVisibility(View.VISIBLE);
									
									iCurrentContentType = 5;
									removeSelectionInRemoteList();
								}
							} else if (iCurrentContentType == 17) {
								if (fgvSearchImage.getVisibility() == View.VISIBLE) {
									
									fgvSearchImage.setVisibility(View.INVISIBLE);
									btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
									fgvLocalImage.setVisibility(View.VISIBLE);
									if (mCurrentType == DeviceType.DPF) {
										flvRemoteImage.setVisibility(View.VISIBLE);
									} else {
										fgvRemoteImage.setVisibility(View.VISIBLE);
									}
									
									iCurrentContentType = 7;
									removeSelectionInRemoteList();
								}
							} else if (iCurrentContentType == 18) {
								if (flvSearchFile.getVisibility() == View.VISIBLE) {
									
									flvSearchFile.setVisibility(View.INVISIBLE);
									btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
									flvLocalFile.setVisibility(View.VISIBLE);
									flvRemoteFile.setVisibility(View.VISIBLE);
									
									iCurrentContentType = 8;
									removeSelectionInRemoteList();
								}
							}
						}
					});

					// scan media for the file downloaded to local storage
					if (!HMediaScanner.SyncScan(localPath)) {
						Logger.d("MainActivity", "HMediaScanner.SyncScan(" + localPath
								+ ") : failed *********");
					} else {
						Logger.d("MainActivity", "HMediaScanner.SyncScan(" + localPath
								+ ") : SUCESS *********");
					}

					FileItem fi = null;
					FileItem newFI = null;
					// DPF, SPEAKER and IPHONE remote audio lists are searched with false, all
					// other devices with true.
					if (iCurrentContentType == 6) {
						if ((mCurrentType == DeviceType.DPF)
								|| (mCurrentType == DeviceType.SPEAKER)
								|| (mCurrentType == DeviceType.IPHONE)) {
							fi = flvRemoteAudio.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteAudio.mAdapter.getItem(remotePath,
									true);
						}

						// Only files still present in the remote list are mirrored locally. Any
						// existing local entry for the same path is deleted first so the list
						// holds one entry per file.
						if (fi != null) {
							// remove from local list - if exist.
							newFI = flvLocalAudio.mAdapter.getItem(localPath, true);
							if (newFI != null) {
								flvLocalAudio.mAdapter.deleteItem(newFI.sParentPath
										+ newFI.sFileName);

								Logger.d(
										"MainActivity",
										"++++++++onDownloadComplete() - delete item from mAdapter : "
												+ newFI.sParentPath
												+ newFI.sFileName);
							}

							// The copy gets id -1 and is placed in the audio root folder, not the
							// directory taken from localPath.
							FileItem item = new FileItem(fi.nFileType, -1,
									fi.sFileName,
									CPNSUtil.sLocalAudioRootFolder,
									fi.sDescription, fi.lFileSize, fi.lFileDate,
									fi.mThumbnail, fi.bDirectory);
							Logger.d("MainActivity",
									"++++++++onDownloadComplete() create new FileItem : "
											+ item.sParentPath + item.sFileName);
							Logger.d("MainActivity", "sLocalAudioRootFolder : "
									+ CPNSUtil.sLocalAudioRootFolder);
							Logger.d("MainActivity", "sDescription : " + fi.sDescription);
							Logger.d("MainActivity", "lFileSize : " + fi.lFileSize);
							Logger.d("MainActivity", "mThumbnail : " + fi.mThumbnail);
							Logger.d("MainActivity",
									"mThumbnail : " + fi.mThumbnail.toString());
							Logger.d("MainActivity", "mThumbnail : " + fi.bDirectory);

							Logger.d("MainActivity",
									"++++++++onDownloadComplete() create complete!!!");

							final FileItem finalFI = item;

							addTransferdItem(flvLocalAudio, finalFI, false);
						}
					} else if (iCurrentContentType == 5) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteVideo.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteVideo.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// remove from local list - if exist.
							newFI = flvLocalVideo.mAdapter.getItem(localPath, true);
							if (newFI != null) {
								flvLocalVideo.mAdapter.deleteItem(newFI.sParentPath
										+ newFI.sFileName);
							}

							FileItem item = new FileItem(fi.nFileType, -1,
									fi.sFileName,
									CPNSUtil.sLocalVideoRootFolder,
									fi.sDescription, fi.lFileSize, fi.lFileDate,
									fi.mThumbnail, fi.bDirectory);
							item.bSelected = false;

							final FileItem finalFI = item;
							addTransferdItem(flvLocalVideo, finalFI, false);
						}
					} else if (iCurrentContentType == 7) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteImage.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = fgvRemoteImage.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// remove from local list - if exist.
							newFI = fgvLocalImage.mAdapter.getItem(localPath, true);
							if (newFI != null) {
								fgvLocalImage.mAdapter.deleteItem(newFI.sParentPath
										+ newFI.sFileName);
							}

							FileItem item = new FileItem(fi.nFileType, -1,
									fi.sFileName,
									CPNSUtil.sLocalImageRootFolder,
									fi.sDescription, fi.lFileSize, fi.lFileDate,
									fi.mThumbnail, fi.bDirectory);
							item.bSelected = false;

							final FileItem finalFI = item;
							addTransferdItem(fgvLocalImage, finalFI, false);
						}
					} else if (iCurrentContentType == 8) {
						fi = flvRemoteFile.mAdapter.getItem(remotePath, true);

						if (fi != null) {
							// remove from local list - if exist.
							newFI = flvLocalFile.mAdapter.getItem(localPath, true);
							if (newFI != null) {
								flvLocalFile.mAdapter.deleteItem(newFI.sParentPath
										+ newFI.sFileName);
							}

							// Unlike audio, video and image, plain files are placed in the folder
							// the local file list is currently showing.
							FileItem item = new FileItem(fi.nFileType, -1,
									fi.sFileName,
									flvLocalFile.sCurrentDirectory,
									fi.sDescription, fi.lFileSize, fi.lFileDate,
									fi.mThumbnail, fi.bDirectory);
							item.bSelected = false;

							final FileItem finalFI = item;
							addTransferdItem(flvLocalFile, finalFI, false);
						}
					} else if (iCurrentContentType == 16) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteAudio.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteAudio.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// search item list
							FileItem checkFI = null;
							checkFI = flvSearchAudio.mAdapter.getItem(
									localPath, true);

							// Search lists are only appended to when the path is not already
							// listed, which avoids duplicates on repeated downloads.
							if (checkFI == null) {
								FileItem item = new FileItem(fi.nFileType, -1,
										fi.sFileName,
										CPNSUtil.sLocalAudioRootFolder,
										fi.sDescription, fi.lFileSize,
										fi.lFileDate, fi.mThumbnail,
										fi.bDirectory);
								item.bSelected = false;

								final FileItem finalFI = item;
								addTransferdItem(flvSearchAudio, finalFI, false);
							}
						}
					} else if (iCurrentContentType == 15) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteVideo.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteVideo.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// search item list
							FileItem checkFI = null;
							checkFI = flvSearchVideo.mAdapter.getItem(
									localPath, true);

							if (checkFI == null) {
								FileItem item = new FileItem(fi.nFileType, -1,
										fi.sFileName,
										CPNSUtil.sLocalVideoRootFolder,
										fi.sDescription, fi.lFileSize,
										fi.lFileDate, fi.mThumbnail,
										fi.bDirectory);
								item.bSelected = false;

								final FileItem finalFI = item;
								addTransferdItem(flvSearchVideo, finalFI, false);
							}
						}
					} else if (iCurrentContentType == 17) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteImage.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = fgvRemoteImage.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// search item list
							FileItem checkFI = null;
							checkFI = fgvSearchImage.mAdapter.getItem(localPath,
									true);

							if (checkFI == null) {
								FileItem item = new FileItem(fi.nFileType, -1,
										fi.sFileName,
										CPNSUtil.sLocalImageRootFolder,
										fi.sDescription, fi.lFileSize,
										fi.lFileDate, fi.mThumbnail,
										fi.bDirectory);
								item.bSelected = false;

								final FileItem finalFI = item;
								addTransferdItem(fgvSearchImage, finalFI, false);
							}
						}
					} else if (iCurrentContentType == 18) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteFile.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteFile.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// search item list
							FileItem checkFI = null;

							checkFI = flvSearchFile.mAdapter.getItem(localPath,
									true);

							if (checkFI == null) {
								FileItem item = new FileItem(fi.nFileType, -1,
										fi.sFileName,
										CPNSUtil.sLocalVideoRootFolder,
										fi.sDescription, fi.lFileSize,
										fi.lFileDate, fi.mThumbnail,
										fi.bDirectory);
								item.bSelected = false;

								final FileItem finalFI = item;
								addTransferdItem(flvSearchFile, finalFI, false);
							}
						}
					}
				}
			}

			byte sendingType = convertTypeForRequest((byte) iCurrentContentType);

			// request next download file
			if (iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered) {
				Logger.d("MainActivity", "request download file : "
						+ iCurrentIndexOfFileTransfered + "/"
						+ iTotalFileToBeTransfered + ", local path \""
						+ sLocalDirectory
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName
						+ "\", remote path \""
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sParentPath
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName
						+ "\", file size : "
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).lFileSize);

				long lRemoteFileSize = lsRemoteFile
						.get(iCurrentIndexOfFileTransfered).lFileSize;

				// Per-file progress is reset before each request so progress starts from zero for
				// the new file size.
				lTransferFileCurrentSize = 0;
				lTransferFileTotalSize = lRemoteFileSize;

				String sLocalTargetPath = sLocalDirectory
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName;

				// The && short-circuits, so a name that escapes sLocalDirectory is never requested
				// and is handled exactly like a refused request below.
				boolean bResult = CPNSUtil.isInsideFolder(sLocalDirectory, sLocalTargetPath)
						&& cm.requestDownloadFile(sLocalTargetPath,
						lRemoteFileSize, lsRemoteFile
								.get(iCurrentIndexOfFileTransfered).sParentPath
								+ lsRemoteFile
										.get(iCurrentIndexOfFileTransfered).sFileName,
						sendingType, false);
				if (bResult == false) {
					runOnUiThread(new Runnable() {
						public void run() {
							onToast(getResources().getString(R.string.not_download_other_operation));
						}
					});

					// A refused request clears all progress counters and raises bTransferFailed.
					// The queue index keeps its value.
					lTotalTransferAllFileSize = 0;
					lTotalTransferCurrentSize = 0;
					lTransferFileCurrentSize = 0;
					lTransferFileTotalSize = 0;
					bTransferFailed = true;
				} else {

					if (lTransferFileCurrentSize == 0) {
						lTransferFileCurrentSize += 0;

					}
				}
			} else {
				// reset since all file download finished
				iCurrentIndexOfFileTransfered = 0;
				// All files done: selections on the remote side are cleared and both sides redrawn
				// on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if ((iCurrentContentType == 6)
								|| (iCurrentContentType == 16)) {
							flvRemoteAudio.mAdapter.setAllSelected(false);
							flvRemoteAudio.mAdapter.notifyDataSetChanged();
							flvLocalAudio.mAdapter.notifyDataSetChanged();
						} else if ((iCurrentContentType == 5)
								|| (iCurrentContentType == 15)) {
							flvRemoteVideo.mAdapter.setAllSelected(false);
							flvRemoteVideo.mAdapter.notifyDataSetChanged();
							flvLocalVideo.mAdapter.notifyDataSetChanged();
						} else if ((iCurrentContentType == 7)
								|| (iCurrentContentType == 17)) {
							fgvRemoteImage.mAdapter.setAllSelected(false);
							fgvRemoteImage.mAdapter.notifyDataSetChanged();
							// DPF
							flvRemoteImage.mAdapter.setAllSelected(false);
							flvRemoteImage.mAdapter.notifyDataSetChanged();

							fgvLocalImage.mAdapter.notifyDataSetChanged();
							fgvLocalImage.invalidateViews();
						} else if ((iCurrentContentType == 8)
								|| (iCurrentContentType == 18)) {
							flvRemoteFile.mAdapter.setAllSelected(false);
							flvRemoteFile.mAdapter.notifyDataSetChanged();
							flvLocalFile.mAdapter.notifyDataSetChanged();
						}

						showLocalNoListText();
						showRemoteNoListText();
					}
				});
			}

		}
	}

	public boolean onUploadCompleted(final String localPath,
			final String remotePath, byte errorCode) {
		return onUploadCompleted(localPath, remotePath, errorCode, false);
	}

    /**
     * Handles one finished upload and starts the next. A cError of 0 means success. Returns true
     * only when the next upload request was sent. It returns false on an error, on a refused
     * request, or when the batch is done. A null or empty local path, or a call once the index has
     * reached the total, skips the result handling. Such a call only requests the file at the
     * current index, or finishes.
     */
    public boolean onUploadCompleted(String sLocalFilePath, String sRemoteFilePath, byte cError, boolean bSkipped) {
        Logger.d("MainActivity", "onUploadCompleted(\"" + sLocalFilePath + "\", \"" + sRemoteFilePath + "\"), error : " + cError);
        if (sLocalFilePath != null && sLocalFilePath.length() > 0
                && iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered) {

            // Only a success advances the index. The skip call below passes 0, so skipped files
            // advance it too.
            if (cError == 0) {
                iCurrentIndexOfFileTransfered++;
            }

            if (iCurrentIndexOfFileTransfered >= iTotalFileToBeTransfered) {
                Logger.e("MainActivity", "onUploadCompleted() finished because current file index(" + iCurrentIndexOfFileTransfered + ") == total file(" + iTotalFileToBeTransfered + ")");
            }

            if(bSkipped) {
            	iFailedTransferItem++;

            	// The index was just advanced, so index - 1 is the skipped file. For example,
            	// skipping the third of five files leaves the index at 3 and reads item 2.
            	FileItem fi = lsLocalFile.get(iCurrentIndexOfFileTransfered - 1);
            	long skipedFileSize = fi.lFileSize;
            	Logger.d("MainActivity", "lTotalTransferAllFileSize(before)" + lTotalTransferAllFileSize);
            	// Removing the skipped file's size keeps the overall progress total reachable.
            	lTotalTransferAllFileSize -= skipedFileSize;
            	Logger.d("MainActivity", "lTotalTransferAllFileSize(after)" + lTotalTransferAllFileSize);
            }else {
                switch (cError) {
                    case 0:
                        // Leave the search view and return to the matching content view
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iCurrentContentType == 16) {
                                    if (flvSearchAudio.getVisibility() == View.VISIBLE) {
                                        flvSearchAudio.setVisibility(View.INVISIBLE);
                                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                                        flvLocalAudio.setVisibility(View.VISIBLE);
                                        flvRemoteAudio.setVisibility(View.VISIBLE);
                                        iCurrentContentType = 6;
                                    }
                                } else if (iCurrentContentType == 15) {
                                    if (flvSearchVideo.getVisibility() == View.VISIBLE) {
                                        flvSearchVideo.setVisibility(View.INVISIBLE);
                                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                                        flvLocalVideo.setVisibility(View.VISIBLE);
                                        flvRemoteVideo.setVisibility(View.VISIBLE);
                                        iCurrentContentType = 5;
                                    }
                                } else if (iCurrentContentType == 17) {
                                    if (fgvSearchImage.getVisibility() == View.VISIBLE) {
                                        fgvSearchImage.setVisibility(View.INVISIBLE);
                                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                                        fgvLocalImage.setVisibility(View.VISIBLE);
                                        if (mCurrentType == DeviceType.DPF) {
                                            flvRemoteImage.setVisibility(View.VISIBLE);
                                        } else {
                                            fgvRemoteImage.setVisibility(View.VISIBLE);
                                        }
                                        iCurrentContentType = 7;
                                    }
                                } else if (iCurrentContentType == 18) {
                                    if (flvSearchFile.getVisibility() == View.VISIBLE) {
                                        flvSearchFile.setVisibility(View.INVISIBLE);
                                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                                        flvLocalFile.setVisibility(View.VISIBLE);
                                        flvRemoteFile.setVisibility(View.VISIBLE);
                                        iCurrentContentType = 8;
                                    }
                                }
                                return;
                            }
                        });

                        // In the plain views, a remote entry with the same path is deleted and
                        // then re-added. This way a re-upload shows once, with the new file's
                        // details.
                        if (iCurrentContentType == 6) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteAudio.sCurrentDirectory.length() > 0 && !flvRemoteAudio.sCurrentDirectory.endsWith("/")) {
                                flvRemoteAudio.sCurrentDirectory += "/";
                            }
                            FileItem fi = flvLocalAudio.mAdapter.getItem(sLocalFilePath, true);

                            if (fi != null) {
                                FileItem newFI = flvRemoteAudio.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI != null) {
                                    flvRemoteAudio.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                }

                                // For audio, DPF and SPEAKER devices get the entry under "/".
                                // Other devices get it under the parent directory of the remote
                                // path.
                                newFI = (mCurrentType == DeviceType.DPF || mCurrentType == DeviceType.SPEAKER)? new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        "/",
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory) : new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        new File(sRemoteFilePath).getParent(),
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory);

                                final FileItem finalFI = newFI;

                                addTransferdItem(flvRemoteAudio, finalFI, true);
                            }
                        } else if (iCurrentContentType == 5) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteVideo.sCurrentDirectory.length() > 0 && !flvRemoteVideo.sCurrentDirectory.endsWith("/")) {
                                flvRemoteVideo.sCurrentDirectory += "/";
                            }
                            FileItem fi = flvLocalVideo.mAdapter.getItem(sLocalFilePath, true);
                            if (fi != null) {
                                FileItem newFI = flvRemoteVideo.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI != null) {
                                    flvRemoteVideo.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                }
                                // For video only DPF uses "/". SPEAKER here gets the remote parent
                                // directory.
                                newFI =  (mCurrentType == DeviceType.DPF)? new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        "/",
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory) : new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        new File(sRemoteFilePath).getParent(),
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory);

                                final FileItem finalFI = newFI;

                                addTransferdItem(flvRemoteVideo, finalFI, true);
                            }
                        } else if (iCurrentContentType == 7) {
                            // DPF devices show remote images in the flvRemoteImage list. Other
                            // devices use the fgvRemoteImage grid.
                            if (mCurrentType == DeviceType.DPF) {
                                // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                                if (flvRemoteImage.sCurrentDirectory.length() > 0 && !flvRemoteImage.sCurrentDirectory.endsWith("/")) {
                                    flvRemoteImage.sCurrentDirectory += "/";
                                }
                                FileItem fi = fgvLocalImage.mAdapter.getItem(sLocalFilePath, true);
                                if (fi != null) {
                                    FileItem newFI = flvRemoteImage.mAdapter.getItem(sRemoteFilePath, false);
                                    if (newFI != null) {
                                        flvRemoteImage.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                    }
                                    // The thumbnail is dereferenced for this log line, so the
                                    // local image item must carry one or this throws.
                                    Logger.d("MainActivity", "onUploadCompleted() - THUMBNAIL : " + fi.mThumbnail.toString());
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            "/",
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(flvRemoteImage, finalFI, true);
                                }
                            } else {
                                // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                                if (fgvRemoteImage.sCurrentDirectory.length() > 0 && !fgvRemoteImage.sCurrentDirectory.endsWith("/")) {
                                    fgvRemoteImage.sCurrentDirectory += "/";
                                }
                                FileItem fi = fgvLocalImage.mAdapter.getItem(sLocalFilePath, true);
                                if (fi != null) {
                                    FileItem newFI = fgvRemoteImage.mAdapter.getItem(sRemoteFilePath, true);
                                    if (newFI != null) {
                                        fgvRemoteImage.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                    }
                                    // As above, the local item's thumbnail must be non-null here.
                                    Logger.d("MainActivity", "onUploadCompleted() - THUMBNAIL : " + fi.mThumbnail.toString());
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            new File(sRemoteFilePath).getParent(),
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(fgvRemoteImage, finalFI, true);
                                }
                            }
                        } else if (iCurrentContentType == 8) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteFile.sCurrentDirectory.length() > 0 && !flvRemoteFile.sCurrentDirectory.endsWith("/")) {
                                flvRemoteFile.sCurrentDirectory += "/";
                            }
                            FileItem fi = flvLocalFile.mAdapter.getItem(sLocalFilePath, true);
                            if (fi != null) {
                                FileItem newFI = flvRemoteFile.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI != null) {
                                    flvRemoteFile.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                }
                                newFI = (mCurrentType == DeviceType.DPF)? new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        "/",
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory) : new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        new File(sRemoteFilePath).getParent(),
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory);

                                final FileItem finalFI = newFI;

                                addTransferdItem(flvRemoteFile, finalFI, true);
                            }
                        } else if (iCurrentContentType == 16) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteAudio.sCurrentDirectory.length() > 0 && !flvRemoteAudio.sCurrentDirectory.endsWith("/")) {
                                flvRemoteAudio.sCurrentDirectory += "/";
                            }

                            // Search results are looked up in the search adapter, but they are
                            // added to the same remote list as the matching plain view.
                            FileItem fi = flvSearchAudio.mAdapter.getItem(sLocalFilePath, true);
                            if (fi != null) {
                                FileItem newFI = flvRemoteAudio.mAdapter.getItem(sRemoteFilePath, false);

                                // Unlike the plain views, an existing remote entry is left
                                // untouched. A new entry is added, unselected, only when none
                                // matches the remote path.
                                if (newFI == null) {
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            new File(sRemoteFilePath).getParent(),
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);
                                    newFI.bSelected = false;

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(flvRemoteAudio, finalFI, true);
                                }
                            }
                        } else if (iCurrentContentType == 15) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteVideo.sCurrentDirectory.length() > 0 && !flvRemoteVideo.sCurrentDirectory.endsWith("/")) {
                                flvRemoteVideo.sCurrentDirectory += "/";
                            }

                            FileItem fi = flvSearchVideo.mAdapter.getItem(sLocalFilePath, true);
                            if (fi != null) {
                                FileItem newFI = flvRemoteVideo.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI == null) {
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            new File(sRemoteFilePath).getParent(),
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);
                                    newFI.bSelected = false;

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(flvRemoteVideo, finalFI, true);
                                }
                            }
                        } else if (iCurrentContentType == 17) {
                            if (mCurrentType == DeviceType.DPF) {
                                // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                                if (flvRemoteImage.sCurrentDirectory.length() > 0 && !flvRemoteImage.sCurrentDirectory.endsWith("/")) {
                                    flvRemoteImage.sCurrentDirectory += "/";
                                }

                                FileItem fi = fgvSearchImage.mAdapter.getItem(sLocalFilePath, true);
                                if (fi != null) {
                                    FileItem newFI = flvRemoteImage.mAdapter.getItem(sRemoteFilePath, false);
                                    if (newFI == null) {
                                        newFI = new FileItem(
                                                fi.nFileType,
                                                -1,
                                                fi.sFileName,
                                                new File(sRemoteFilePath).getParent(),
                                                fi.sDescription,
                                                fi.lFileSize,
                                                fi.lFileDate,
                                                fi.mThumbnail,
                                                fi.bDirectory);
                                        newFI.bSelected = false;

                                        final FileItem finalFI = newFI;

                                        addTransferdItem(flvRemoteImage, finalFI, true);
                                    }
                                }
                            } else {
                                // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                                if (fgvRemoteImage.sCurrentDirectory.length() > 0 && !fgvRemoteImage.sCurrentDirectory.endsWith("/")) {
                                    fgvRemoteImage.sCurrentDirectory += "/";
                                }

                                FileItem fi = fgvSearchImage.mAdapter.getItem(sLocalFilePath, true);
                                if (fi != null) {
                                    FileItem newFI = fgvRemoteImage.mAdapter.getItem(sRemoteFilePath, false);
                                    if (newFI == null) {
                                        newFI = new FileItem(
                                                fi.nFileType,
                                                -1,
                                                fi.sFileName,
                                                new File(sRemoteFilePath).getParent(),
                                                fi.sDescription,
                                                fi.lFileSize,
                                                fi.lFileDate,
                                                fi.mThumbnail,
                                                fi.bDirectory);
                                        newFI.bSelected = false;

                                        final FileItem finalFI = newFI;

                                        addTransferdItem(fgvRemoteImage, finalFI, true);
                                    }
                                }
                            }
                        } else if (iCurrentContentType == 18) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteFile.sCurrentDirectory.length() > 0 && !flvRemoteFile.sCurrentDirectory.endsWith("/")) {
                                flvRemoteFile.sCurrentDirectory += "/";
                            }

                            FileItem fi = flvSearchFile.mAdapter.getItem(sLocalFilePath, true);

                            if (fi != null) {
                                FileItem newFI = flvRemoteFile.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI == null) {
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            new File(sRemoteFilePath).getParent(),
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);
                                    newFI.bSelected = false;

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(flvRemoteFile, finalFI, true);
                                }
                            }
                        }
                        break;
                    // Shows a message and turns off the result display. It then falls into default
                    // on purpose, so the batch stops.
                    case 1:
                        onToast(getResources().getString(R.string.not_upload_other_operation));
                        bShowTransferResult = false;
                        // falls through
                    default:
                        // Any nonzero error ends the batch. Returning false here means no further
                        // request is made.
                        bTransferFailed = true;
                        return false;
                }
            }
        }

        // Computed once, so the missing-file path and the upload request use the same type.
        final byte sendingType = convertTypeForRequest((byte) iCurrentContentType);
        
		// The next file is gone from storage. It is removed from the current list, the user is
		// told, and it is treated as a skip.
		if(iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered) {
			final File f = new File(lsLocalFile.get(iCurrentIndexOfFileTransfered).sParentPath + lsLocalFile.get(iCurrentIndexOfFileTransfered).sFileName);
			if(f.exists() == false) {
				runOnUiThread(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						if (iCurrentContentType == 6) {
							flvLocalAudio.mAdapter.deleteItem(f.getAbsolutePath());
							flvLocalAudio.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 5) {
							flvLocalVideo.mAdapter.deleteItem(f.getAbsolutePath());
							flvLocalVideo.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 7) {
							fgvLocalImage.mAdapter.deleteItem(f.getAbsolutePath());
							fgvLocalImage.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 8) {
							flvLocalFile.mAdapter.deleteItem(f.getAbsolutePath());
							flvLocalFile.mAdapter.notifyDataSetChanged();
						}

						else if (iCurrentContentType == 16) {
							flvSearchAudio.mAdapter.deleteItem(f.getAbsolutePath());
							flvSearchAudio.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 15) {
							flvSearchVideo.mAdapter.deleteItem(f.getAbsolutePath());
							flvSearchVideo.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 17) {
							fgvSearchImage.mAdapter.deleteItem(f.getAbsolutePath());
							fgvSearchImage.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 18) {
							flvSearchFile.mAdapter.deleteItem(f.getAbsolutePath());
							flvSearchFile.mAdapter.notifyDataSetChanged();
						}
					}
				});
				      	
	        	Logger.d("MainActivity", "onUploadCompleted(" + f.getAbsolutePath() + ") : file not exist, so does NOT send upload request");
	        	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onToast(getResources().getString(R.string.delete_failed_message));
					}
				});
	        	if (sendingType != 5)
	        		HMediaScanner.deleteMedia((byte) iCurrentContentType, f.getAbsolutePath());
	        	
	            // Recursing with error 0 and bSkipped true advances the index, counts the skip and
	            // subtracts the file's size, then moves on. Each run of consecutive missing files
	            // adds one call level.
	            return onUploadCompleted(f.getAbsolutePath(), sRemoteDirectory + "/" + f.getName(), (byte) 0, true);
			}
		}

        if (iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered) {
        	final File f = new File(lsLocalFile.get(iCurrentIndexOfFileTransfered).sParentPath + lsLocalFile.get(iCurrentIndexOfFileTransfered).sFileName);
        	
            Logger.d("MainActivity", "request upload file : " + iCurrentIndexOfFileTransfered + "/" + iTotalFileToBeTransfered);
            long lFileSize = f.length();
            // For example, a remote directory of "/Music" and a file named "a.mp3" give the remote
            // path "/Music/a.mp3".
            if (!cm.requestUploadFile(
                    f.getAbsolutePath(),
                    lFileSize,
                    sRemoteDirectory + "/" + f.getName(),
                    sendingType, false)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onToast(getResources().getString(R.string.not_upload_other_operation));
                    }
                });

                // A refused request ends the batch, so all progress figures are cleared.
                lTotalTransferAllFileSize = 0;
                lTotalTransferCurrentSize = 0;
                lTransferFileCurrentSize = 0;
                lTransferFileTotalSize = 0;
                bTransferFailed = true;
                return false;
            }
            lTransferFileCurrentSize = lFileSize;
        } else {
            // All file transmission was completed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iCurrentContentType == 6 || iCurrentContentType == 16) {
                        flvLocalAudio.mAdapter.setAllSelected(false);
                        flvLocalAudio.mAdapter.notifyDataSetChanged();
                        flvRemoteAudio.mAdapter.notifyDataSetChanged();
                    } else if (iCurrentContentType == 5 || iCurrentContentType == 15) {
                        flvLocalVideo.mAdapter.setAllSelected(false);
                        flvLocalVideo.mAdapter.notifyDataSetChanged();
                        flvRemoteVideo.mAdapter.notifyDataSetChanged();
                    } else if (iCurrentContentType == 7 || iCurrentContentType == 17) {
                        fgvLocalImage.mAdapter.setAllSelected(false);
                        fgvLocalImage.mAdapter.notifyDataSetChanged();
                        // Both remote image views are refreshed, since which one is shown depends
                        // on the device type.
                        flvRemoteImage.mAdapter.notifyDataSetChanged();
                        fgvRemoteImage.mAdapter.notifyDataSetChanged();
                        fgvRemoteImage.invalidateViews();
                    } else if (iCurrentContentType == 8 || iCurrentContentType == 18) {
                        flvLocalFile.mAdapter.setAllSelected(false);
                        flvLocalFile.mAdapter.notifyDataSetChanged();
                        flvRemoteFile.mAdapter.notifyDataSetChanged();
                    }

                    showLocalNoListText();
                    showRemoteNoListText();
                }
            });
            // Returns false on completion as well. Callers can tell it apart from a failure only
            // through bTransferFailed.
            return false;
        }

	    // The next upload has been requested; its completion calls back into this method.
	    return true;
    }

	/**
	 * mode 0 is a playback error, -1 is unsupported and 1 starts playback. Any other value is
	 * ignored. The toasts are posted to the UI thread because this can be called off it.
	 */
	public void onControlPlayRespond(String filepath, byte mode)
    {
        Logger.d("MainActivity", "onControlPlayRespond(" + filepath + "), mode : " + mode);
        if (mode == 0) // error
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    onToast(getResources().getString(R.string.remote_player_unable_to_play));
                }
            });
        }
        else if (mode == -1) // not support
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    onToast(getResources().getString(R.string.cpns_playlist_not_support));
                }
            });
        }
        else if (mode == 1) // PLAY!
        {
            // Only one play screen is launched; later play responses are ignored while it is
            // running.
            if (DPFPlayScreenActivity.isPlayerStarted() != true)
            {
                Intent in = new Intent(this, DPFPlayScreenActivity.class);
                // DEVICE_TYPE is 1 for DPF and 0 for every other device.
                in.putExtra("DEVICE_TYPE", mCurrentType != DeviceType.DPF ? 0 : 1);
                // The play screen's result comes back under this request code.
                startActivityForResult(in, DPFPlayScreenActivity.ACTIVITY_ID);
            }
        }
    }

    /**
     * Maps a content type (5-8 or 15-18) to the file type used in requests. Audio gives 2, video
     * 1, image 4 and file 5; any other value gives 0. The thumbnail handler below checks the same
     * codes.
     */
    private byte convertTypeForRequest(byte type)
    {
        byte filetype = 0;
        switch (type)
        {
        case 6:		// audio
        case 16:
            filetype = 2;
            break;
        case 5:		// video
        case 15:
            filetype = 1;
            break;
        case 7:		// image
        case 17:
            filetype = 4;
            break;
        case 8:		// file
        case 18:
            filetype = 5;
            break;
        default:
            break;
        }
        return filetype;
    }

	/**
	 * @param totalFile
	 * @param buff
	 * @param offset
	 * @param length
	 * @param appendFlag 0 or 3: the list is complete, other values: more parts of the list follow
	 */
	public synchronized void onFillRemoteViewFromSocketThread(int totalFile, byte[] buff, int offset, int length, int appendFlag)
    {
        // Runs on the socket thread and is synchronized so list parts are parsed one at a time.
        // appendFlag 0 or 1 starts a new list and empties the adapters first; 0 or 3 ends it; any
        // other value appends to the list already shown.
        Logger.d("MainActivity", "*****onFillRemoteViewFromSocketThread(" + totalFile + "), append : " + appendFlag + ", length : " + length);
        Logger.d("MainActivity", "***** appendFlag : " + appendFlag);
    	// 0 means the category selection screen is showing, so there is no remote list to fill.
    	if( iCurrentContentType == 0 )
    	{
    		Logger.e("MainActivity", "onFillRemoteViewFromSocketThread() but iCurrentContentType == CONTENTTYPESELECTCATEGORY");
    		return;
    	}

        if (buff != null && totalFile >= 1)
        {
        	// Only the first part of a list clears the adapters, so later parts extend what is
        	// already there. A content type outside 5-8 and 15-18 aborts the whole part.
        	if( appendFlag == 0 || appendFlag == 1 )
        	{
	        	Logger.d("MainActivity", "++++ appendFlag == 0 || appendFlag == 1");
	            if( iCurrentContentType == 6 || iCurrentContentType == 16 )
	            {
	                flvRemoteAudio.mAdapter.clear();
	            }
	            else if( iCurrentContentType == 5 || iCurrentContentType == 15 )
	            {
	                flvRemoteVideo.mAdapter.clear();
	            }
	            else if( iCurrentContentType == 7 || iCurrentContentType == 17 )
	            {
	                fgvRemoteImage.mAdapter.clear();
	                flvRemoteImage.mAdapter.clear();
	            }
	            else if( iCurrentContentType == 8 || iCurrentContentType == 18 )
	            {
	                flvRemoteFile.mAdapter.clear();
	            }
	            else
	            {
		    		Logger.e("MainActivity", "onFillRemoteViewFromSocketThread() but iCurrentContentType is NOT specified (CONTENTTYPESELECTCATEGORY ?)");
		    		return;
	            }
        	}

            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // viewData hide.
                    if( iCurrentContentType == 6 )
                    {
                        flvRemoteAudio.setAdapter(null);
                    }
                    else if( iCurrentContentType == 5 )
                    {
                        flvRemoteVideo.setAdapter(null);
                    }
                    else if( iCurrentContentType == 7 )
                    {
                        fgvRemoteImage.setAdapter(null);
                        flvRemoteImage.setAdapter(null);
                    }
                    else if( iCurrentContentType == 8 )
                    {
                        flvRemoteFile.setAdapter(null);
                    }
                }
            });
            String file_full_pathname = "";
            String file_description = "";
            for (int i = 0; i < totalFile; i++)
            {
                // type(1) + filesize(8) + duration(8) + date(8) + path length(2)
                if( !hasRemainingBytes(buff, offset, 27) )
                {
                    Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), list entry " + (i + 1) + " exceeds the received data");
                    // A truncated entry stops parsing, but entries already added stay in the
                    // adapter and the completion handling below still runs.
                    break;
                }

                // +1byte : type
                byte type = buff[offset]; offset += 1;
                
                boolean bDirectory = false;
                // Type 4 marks a directory and is accepted in every content category below.
                if( type == 4 )
                {
                	bDirectory = true;
                }

                long lFilesize = CPNSUtil.convertBytesToLong(buff, offset); offset += 8;
                long lDuration = CPNSUtil.convertBytesToLong(buff, offset); offset += 8;
                long lFileDate = CPNSUtil.convertBytesToLong(buff, offset); offset += 8;

                try
                {
                    int iStringLength = CPNSUtil.convertBytesToShort(buff, offset); offset += 2;
                    if( !hasRemainingBytes(buff, offset, iStringLength) )
                    {
                        Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), path of entry " + (i + 1) + " exceeds the received data");
                        break;
                    }
                    // UTF-16LE is a charset every Java platform must provide, so the catch below
                    // is not expected to run; if it did, the previous entry's path would be
                    // reused.
                    file_full_pathname = new String(buff, offset, iStringLength, "UTF-16LE");
                    offset += iStringLength;

                    if( !hasRemainingBytes(buff, offset, 2) )
                    {
                        Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), entry " + (i + 1) + " exceeds the received data");
                        break;
                    }
                    iStringLength = CPNSUtil.convertBytesToShort(buff, offset); offset += 2;
                    if( !hasRemainingBytes(buff, offset, iStringLength) )
                    {
                        Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), description of entry " + (i + 1) + " exceeds the received data");
                        break;
                    }
                	file_description = new String(buff, offset, iStringLength, "UTF-16LE");
                    offset += iStringLength;
                	file_description = file_description.toString();
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                file_full_pathname = CPNSUtil.fix_file_full_path(file_full_pathname);
                // lFileDate is logged as seconds: 1000 becomes 1,000,000 ms.
                Logger.d("MainActivity", (i + 1) + ". type = " + type + ", '" + file_full_pathname + "', date : " + CPNSUtil.convertMilliSecondsToDate(lFileDate * 1000) + ", type : " + type + ", filesize : " + lFilesize);
                
                // java.io.File returns a null parent when the path has no separator, and that null
                // is passed to the adapters.
                File file = new File(file_full_pathname);
                
                // Directories are dropped for these device types before being added to any
                // adapter.
                if( ( mCurrentType == DeviceType.DPF || mCurrentType == DeviceType.SPEAKER ) && bDirectory == true )
                {
                	// DPF and SPEAKER do not support folder structure
	            	continue;
                }
                
                if( ((type == 6 || type == 4) && (iCurrentContentType == 6 || iCurrentContentType == 16)))
                {
                    ThumbnailItem thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_AUDIO_TYPE);
                    flvRemoteAudio.mAdapter.add(type, file.getName(), file.getParent(), convertDurationValueToFormattedString(lDuration), lFilesize, lFileDate, thumb, bDirectory);
                }
                else if( ((type == 5 || type == 4) && (iCurrentContentType == 5 || iCurrentContentType == 15)))
                {
                    ThumbnailItem thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_VIDEO_TYPE);
                    flvRemoteVideo.mAdapter.add(type, file.getName(), file.getParent(), convertDurationValueToFormattedString(lDuration), lFilesize, lFileDate, thumb, bDirectory);
                }
                else if(((type == 7 || type == 4) && (iCurrentContentType == 7 || iCurrentContentType == 17 )))
                {
                	ThumbnailItem thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_IMAGE_TYPE);
                		
                    fgvRemoteImage.mAdapter.add(type, file.getName(), file.getParent(), "", lFilesize, lFileDate, thumb, bDirectory);
                    flvRemoteImage.mAdapter.add(type, file.getName(), file.getParent(), "", lFilesize, lFileDate, thumb, bDirectory);
                }
                else if((type == 8 || type == 9 || type == 4) && (iCurrentContentType == 8 || iCurrentContentType == 18 ))
                {
                	ThumbnailItem thumb = null;
                	if( type == 4 )
                	{
                		thumb = new ThumbnailItem( ThumbnailItem.TYPE.DIR_LIST_TYPE );
                	}
                	else
                	{
                		thumb = getThumbnailItemByFileFullPath(file.getAbsolutePath(), true, getApplicationContext());
                	}
                    flvRemoteFile.mAdapter.add(type, file.getName(), file.getParent(), convertDurationValueToFormattedString(lDuration), lFilesize, lFileDate, thumb, bDirectory);
                }
                else
                {
                    Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), type(" + type + ") is NOT matching with current status(" + iCurrentContentType + ")");
                }
            }

            // The list is shown only after its last part; until then the flag records that more
            // parts are expected.
            if( appendFlag == 0 || appendFlag == 3 )
            {
            	bStillWaitingForNextRemoteList = false;
            	refreshRemoteListOnMainThread();
            }
            else
            {
            	// more parts of the list are expected
            	bStillWaitingForNextRemoteList = true;
            	// Set again on every partial part, not once per list.
            	iWaitingThreadForRemoteListTimeOut = 20000;
            }
        }
        else
        {
    		// Reached for a null buffer or a zero or negative count. The adapters are then cleared
    		// on the UI thread, unlike the clearing above.
    		Logger.d("MainActivity", "buff is null or totalFile is greater than 1 // " + buff + " // " + totalFile);
    		
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                	Logger.d("MainActivity", "+++ ADAPTER CLEAR THREAD IS RUNNING!!");
                	tvRemoteNoListText.setVisibility(View.INVISIBLE);
                    if( iCurrentContentType == 6 || iCurrentContentType == 16 )
                    {
                        flvRemoteAudio.mAdapter.clear();
                        flvRemoteAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 5 || iCurrentContentType == 15 )
                    {
                        flvRemoteVideo.mAdapter.clear();
                        flvRemoteVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 7 || iCurrentContentType == 17)
                    {
                        fgvRemoteImage.mAdapter.clear();
                        fgvRemoteImage.mAdapter.notifyDataSetChanged();
                        flvRemoteImage.mAdapter.clear();
                        flvRemoteImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 8 || iCurrentContentType == 18 )
                    {
                        Logger.d("MainActivity", "No data, just clear the list");
                        flvRemoteFile.mAdapter.clear();
                        flvRemoteFile.mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                		// Returning here skips closing the progress dialog and the refresh.
                		Logger.e("MainActivity", "onFillRemoteViewFromSocketThread() but iCurrentContentType is NOT specified (CONTENTTYPESELECTCATEGORY ????)");
                		return;
                    }
                    
                    closeProgressDialog(2);
                    refreshRemoteListOnMainThread();
                }
            });
        }
    }

    private static boolean hasRemainingBytes(byte[] buff, int offset, int count)
    {
        // Compares count against buff.length - offset instead of adding offset + count, so a large
        // length cannot overflow int and pass the check. Negative offsets or lengths are rejected.
        return offset >= 0 && count >= 0 && offset <= buff.length && count <= buff.length - offset;
    }

    /**
     * The play screen gets the thumbnail first. After that, the type must match the current
     * category (audio 2, video 1, image 4, file 1, 2, 4 or 5). The remote adapter is tried before
     * the local one, and the chain stops at the first adapter that takes it.
     */
    public void onThumbnailRespondFromSocketThread(byte type, int iThumbnailNumber, byte[] buff, int offset, int length)
    {
        Logger.d("#####","MainActivity :: *****onThumbnailRespondFromSocketThread( )");
        Logger.d("#####","MainActivity :: *****type : " + type);
        Logger.d("#####","MainActivity :: *****buff[] " + buff);
        if( buff != null )
        	Logger.d("#####","MainActivity :: *****buff size " + buff.length);
        Logger.d("#####","MainActivity :: *****offset " + offset);
        Logger.d("#####","MainActivity :: *****length " + length);
        if( DPFPlayScreenActivity.respondThumbnail(buff, offset) != false ) { return; } // the play screen took the thumbnail
    	
        if( (iCurrentContentType == 6 || iCurrentContentType == 16) && 
        	type == 2 )
        {
            if (flvRemoteAudio.mAdapter.updateThumbnail(buff, offset) != false) 	{} // OK
            else if (flvLocalAudio.mAdapter.updateThumbnail(buff, offset) != false) {} // OK
        }
        else if( (iCurrentContentType == 5 || iCurrentContentType == 15) && 
        		type == 1 )
        {
            if (flvRemoteVideo.mAdapter.updateThumbnail(buff, offset) != false) 	{} // OK
            else if (flvLocalVideo.mAdapter.updateThumbnail(buff, offset) != false){} // OK
        }
        else if( (iCurrentContentType == 7 || iCurrentContentType == 17) && 
        		type == 4 )
        {
        	// On DPF the remote images are updated in the list view rather than the grid.
        	if( mCurrentType == DeviceType.DPF )
        	{
	            if (flvRemoteImage.mAdapter.updateThumbnail(buff, offset) != false) 	{} // OK
	            else if (fgvLocalImage.mAdapter.updateThumbnail(buff, offset) != false) {} // OK
        	}
        	else
        	{
	            if (fgvRemoteImage.mAdapter.updateThumbnail(buff, offset) != false) 	{} // OK
	            else if (fgvLocalImage.mAdapter.updateThumbnail(buff, offset) != false) {} // OK
        	}
        }
        else if( (iCurrentContentType == 8 || iCurrentContentType == 18 ) 
        		&& ( type == 2 || type == 1 
        				|| type == 4 
        				|| type == 5 ) )
        {
            if (flvRemoteFile.mAdapter.updateThumbnail(buff, offset) != false) 	  {} // OK
            else if (flvLocalFile.mAdapter.updateThumbnail(buff, offset) != false){} // OK
        }
    }

    /**
     * Empties and hides every list, grid and action-button bar, but leaves both folder-info bars
     * visible.
     */
    private void viewDataAllClears()
    {
        flvMyStorageAudio.mAdapter.clear();
        flvMyStorageVideo.mAdapter.clear();
        fgvMyStorageImage.mAdapter.clear();
        flvMyStorageFile.mAdapter.clear();
        flvMyStorageSearchAudio.mAdapter.clear();
        flvMyStorageSearchVideo.mAdapter.clear();
        fgvMyStorageSearchImage.mAdapter.clear();
        flvMyStorageSearchFile.mAdapter.clear();

        flvLocalAudio.mAdapter.clear();
        flvLocalVideo.mAdapter.clear();
        fgvLocalImage.mAdapter.clear();
        flvLocalFile.mAdapter.clear();

        flvSearchAudio.mAdapter.clear();
        flvSearchVideo.mAdapter.clear();
        fgvSearchImage.mAdapter.clear();
        flvSearchFile.mAdapter.clear();
        
        flvRemoteAudio.mAdapter.clear();
        flvRemoteVideo.mAdapter.clear();
        fgvRemoteImage.mAdapter.clear();
        flvRemoteImage.mAdapter.clear();
        flvRemoteFile.mAdapter.clear();

        hlvMessage.mAdapter.clear();

        flvMyStorageAudio.setVisibility(View.INVISIBLE);
        flvMyStorageVideo.setVisibility(View.INVISIBLE);
        fgvMyStorageImage.setVisibility(View.INVISIBLE);
        flvMyStorageFile.setVisibility(View.INVISIBLE);
        
        flvMyStorageSearchAudio.setVisibility(View.INVISIBLE);
        flvMyStorageSearchVideo.setVisibility(View.INVISIBLE);
        fgvMyStorageSearchImage.setVisibility(View.INVISIBLE);
        flvMyStorageSearchFile.setVisibility(View.INVISIBLE);
        
        flvLocalAudio.setVisibility(View.INVISIBLE);
        flvLocalVideo.setVisibility(View.INVISIBLE);
        fgvLocalImage.setVisibility(View.INVISIBLE);
        flvLocalFile.setVisibility(View.INVISIBLE);
        
        flvSearchAudio.setVisibility(View.INVISIBLE);
        flvSearchVideo.setVisibility(View.INVISIBLE);
        fgvSearchImage.setVisibility(View.INVISIBLE);
        flvSearchFile.setVisibility(View.INVISIBLE);
        
        flvRemoteAudio.setVisibility(View.INVISIBLE);
        flvRemoteVideo.setVisibility(View.INVISIBLE);
        fgvRemoteImage.setVisibility(View.INVISIBLE);
        flvRemoteImage.setVisibility(View.INVISIBLE);
        flvRemoteFile.setVisibility(View.INVISIBLE);
        
        llMyStorageActionButtons.setVisibility(View.INVISIBLE);
        rlLocalActionButtons.setVisibility(View.INVISIBLE);
        rlRemoteActionButtons.setVisibility(View.INVISIBLE);
        
        llLocalFolderInfo.setVisibility(View.VISIBLE);
        llRemoteFolderInfo.setVisibility(View.VISIBLE);
    }

    /*****
     * Socket methods
     *****/
    public boolean send_CPNS_SYNC_COMMAND_REQ(byte sync)
    {
        bSyncCode = sync;
        return cm.send_CPNS_SYNC_COMMAND_REQ(sync);
    }

    /** The last sync command sent (0 messages, 1 addresses, 2 call list), for the PC's reply. */
    private byte bSyncCode;

    /** The PC's SYNC_COMMAND_RESP: MessageUpdateDialogActivity shows the last command's result. */
    public void onSyncCommandRespond(final boolean bSuccess)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                Intent in = new Intent(MainActivity.this, MessageUpdateDialogActivity.class);
                in.putExtra("PCSYNC_CODE", (int) bSyncCode);
                in.putExtra("PCSYNC_RESP", bSuccess);
                startActivityForResult(in, MESSAGE_UPDATE_DIALOG_ID);
            }
        });
    }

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
		finishActivity(TRANSFER_DIALOG_ID);
		finishActivity(DPFPlayScreenActivity.ACTIVITY_ID);
		finishActivity(LOCAL_FILE_DELETE_ACTIVITY_ID);
		finishActivity(REMOTE_FILE_DELETE_ACTIVITY_ID);
		finishActivity(MESSAGE_UPDATE_DIALOG_ID);
		finishActivity(SETTING_ACTIVITY_ID);
		finishActivity(ChangeDeviceScreenActivity.ChangeDeviceScreenActivityID);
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

    class FileCopyGestureDetector extends GestureDetector.SimpleOnGestureListener { 
    	private static final int SWIPE_MIN_DISTANCE = 100; 
    	private static final int SWIPE_THRESHOLD_VELOCITY = 150; 
    	private static final int SWIPE_MAX_OFF_PATH = 250;
    	
    	@Override 
    	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
    		// Stand-alone mode has no peer, so flings never start a transfer.
    		if(mCurrentType == DeviceType.STAND_ALONE) return false;
    		try { 
    			// A fling that drifts more than 250 px vertically is not a transfer gesture.
    			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
    				return false; 
    			// right to left swipe 
        		DisplayMetrics metrics = new DisplayMetrics();
        		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        		float separatorPosition = (float) (metrics.heightPixels/2);
    			
    			// Moving right to left across the separator downloads the selected remote items.
    			if(e1.getX() > separatorPosition && e2.getX() < separatorPosition && 
        				e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
    				if(isThereSelectedItemInRemoteFileList()) {
						// Any non-zero status means a transfer is already running, so a new one is
						// refused.
						if(ClientTCPManager.iCurrentStatus != 0)
						{
							Logger.e("MainActivity", "can NOT download because current status is : " + ClientTCPManager.iCurrentStatus);
							onToast(getResources().getString(R.string.not_download_other_operation));
							return false;
						}
    					startDownloadProcedure();
    					return true;
    				}
				} else  if(e1.getX() < separatorPosition && e2.getX() > separatorPosition && 
        				e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(isThereSelectedItemInLocalFileList()) {
						if(ClientTCPManager.iCurrentStatus != 0)
						{
							Logger.e("MainActivity", "can NOT upload because current status is : " + ClientTCPManager.iCurrentStatus);
							onToast(getResources().getString(R.string.not_upload_other_operation));
							return false;
						}
    					startUploadProcedure();
    					return true;
    				}
				} 
			} catch (Exception e) { 
    			e.printStackTrace();
    		} 
    		return false; 
    	} 
    } 

    /**
     * Picks a thumbnail type from the path's extension, with a MIME lookup as fallback. Returns
     * null for a local APK whose file is missing or whose archive cannot be parsed.
     */
    private ThumbnailItem getThumbnailItemByFileFullPath(String strFileFullPath, boolean isRemoteItem, Context context)
    {
    	ThumbnailItem thumb = null;
    	
    	int nIdx = strFileFullPath.lastIndexOf(".");
    	String strExp;
    	// A path with no dot gets "NO_EXP", which matches no keyword below and goes to the MIME
    	// lookup.
    	if(nIdx == -1) {
    		strExp = "NO_EXP";
    	}else {
    		strExp = strFileFullPath.substring(nIdx+1);
    	}
    	
    	Logger.d("MainActivity", "++++++++++> strExp() : " + strExp);
    	
    	// Matching uses contains and is case-sensitive, so "/a/report.docx" gives "docx" and
    	// FILE_DOC_TYPE, while "REPORT.DOC" skips these checks and goes to the MIME lookup.
    	if(strExp.contains("doc")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_DOC_TYPE);
    	}else if(strExp.contains("exe")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_EXE_TYPE);
    	}else if(strExp.contains("hwp")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_HWP_TYPE);
    	}else if(strExp.contains("pdf")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_PDF_TYPE);
    	}else if(strExp.contains("ppt")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_PPT_TYPE);
    	}else if(strExp.contains("xls")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_XLS_TYPE);
    	}else if(strExp.contains("zip")) {
    		thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_ZIP_TYPE);
    	}else {
			String strMIME = CPNSUtil.getMimeTypeByExtension(strExp);
			Logger.d("MainActivity", "#### strMIME : " + strMIME);
		
    		// A null MIME type skips these branches and ends in FILE_DEFAULT_TYPE.
    		if(strMIME != null && strMIME.contains("audio")) {
    			if(isRemoteItem) {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_AUDIO_TYPE);
    				thumb.setRemotePath(strFileFullPath);
    			}else {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_AUDIO_TYPE, strFileFullPath);
    			}
    		}else if(strMIME != null && strMIME.contains("video")) {
    			if(isRemoteItem) {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_VIDEO_TYPE);
    				thumb.setRemotePath(strFileFullPath);
    			}else {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_VIDEO_TYPE, strFileFullPath);
    			}
    		}else if(strMIME != null && strMIME.contains("image")) {
    			if(isRemoteItem) {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_IMAGE_TYPE);
    				thumb.setRemotePath(strFileFullPath);
    			}else {
    				thumb = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_IMAGE_TYPE, strFileFullPath);
    			}
    		}else if(strMIME!=null&&strMIME.equals("application/vnd.android.package-archive")){
    			// A local APK with a null context falls to the else branch and is treated like a
    			// remote APK.
    			if(context != null && isRemoteItem == false) {
	        		PackageManager pm = context.getPackageManager();
	        		File apkFile = new File(strFileFullPath);
	        		BitmapDrawable apkIcon = null;
	        		if(apkFile.exists()){
	        			PackageInfo pi = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
	        			if( pi != null) {
        					try {
								// This lookup throws NameNotFoundException when the package is not
								// installed. The catch then reads the icon from the archive's own
								// ApplicationInfo.
								apkIcon = (BitmapDrawable)pm.getApplicationIcon(pi.packageName);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								Logger.d("MainActivity", "#### OCCUR NameNotFoundException. so we need another approach.");
								apkIcon = (BitmapDrawable)pm.getApplicationIcon(pi.applicationInfo);
							}
	        				// If no icon was found, the platform default activity icon is used.
	        				if(apkIcon == null) {
		        				Logger.d("MainActivity", "#### APK IS BROKEN");
	        					apkIcon = (BitmapDrawable)pm.getDefaultActivityIcon();
	        				}
	        				thumb = new ThumbnailItem(ThumbnailItem.TYPE.LOCAL_APK_TYPE, apkIcon);
	        			}
	        		}
    			}else {
    				// Only ANDROID and PMP peers get a remote APK thumbnail with a path; other
    				// device types get the generic APK type.
    				if(mCurrentType == DeviceType.ANDROID || mCurrentType == DeviceType.PMP) {
    					thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_APK_TYPE);
    					thumb.setRemotePath(strFileFullPath);
    				}else {
    					thumb = new ThumbnailItem(ThumbnailItem.TYPE.DEFAULT_APK_TYPE);
    				}
    			}
    		}else {
    			thumb = new ThumbnailItem(ThumbnailItem.TYPE.FILE_DEFAULT_TYPE);
    		}
    	}
    	
    	return thumb;
    }
}
