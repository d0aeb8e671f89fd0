package com.skt.simplesync.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileCategorySelectionListView;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.custom.HMessageListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself receives drag, select-all and gesture callbacks from HDragged, and SD card
 * mount state changes through ISDCardMountState.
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
     */
    public enum DeviceType {
    	NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE
    };

    /**
     * Static state is shared by every instance and lives as long as the process does, so it
     * outlasts a single activity object. Any new instance sees the values left by the last one.
     */
    public static boolean bMainActivityIsRunning = false;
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
	private final int CONTENT_TYPE_SELECT_CATEGORY;
    private int iCurrentContentType;

    private boolean blWaitingAnimation;
	private final int PROGRESS_WAITING_LOCAL;
    private final int PROGRESS_WAITING_REMOTE;
    private final int PROGRESS_WAITING_CONNECT;
    private final int PROGRESS_WAITING_DELETE_REMOTE;

    public static String sPeerServerIP = "";
    public static int sPeerServerPort = SERVER_DEFAULT_PORT;
    public static String sServerModel = "";
    public static String sTargetSessionKey = "";
    public static String sTargetMacAddress = "";
    /**
     * As a byte with no initializer, this starts at 0.
     */
    public static byte sConnectType;

    public static int iTotalFileToBeTransfered = 0;
    public static int iCurrentIndexOfFileTransfered = 0;
    private static int iFailedTransferItem = 0;
    /**
     * Both lists exist from class load, so they are never null unless reassigned. They are plain
     * ArrayLists, shared by every instance.
     */
    public static List<FileItem> lsLocalFile = new ArrayList<FileItem>();
    public static List<FileItem> lsRemoteFile = new ArrayList<FileItem>();
    public static String sRemoteDirectory = "";
    public static String sLocalDirectory = "";
    private Thread cmThread;
    private int iProgressWaitingFlag;
    /**
     * This stays null until assigned, and so does the delete path array below.
     */
    public static FileItem[] fiRemoteThumbnail;
    public static int iCurrentIndexOfFileToBeDeleted = 0;
    public static int iTotalFileToBeDeleted = 0;

	public static String[] lsFileFullPathToBeDeleted = null;

    public static String sCurrentRemoteDirectory = "";
    public boolean bChangeServer;

    public boolean bUserWantToDisconnect;

    // Used to cancel all files to transfer
    public static boolean bTransferIsCanceled = false;

    /**
     * Sizes and running totals are long, so totals above the int limit of 2,147,483,647 bytes can
     * still be held.
     */
    public static long lTotalTransferAllFileSize = 0;
    public static long lTotalTransferCurrentSize = 0;
    public static long lTransferFileCurrentSize = 0;
    public static long lTransferFileTotalSize = 0;
    public static String sCurrentTransferingFilename = "";
    public static String sCurrentTransferingFullPath = "";
    public static boolean bTransferFailed = false;
    private final int TRANSFER_DIALOG_ID;
    private final int MESSAGE_UPDATE_DIALOG_ID;

    /**
     * This is null until a device type is set.
     */
    private DeviceType mCurrentType;

    private boolean bStillWaitingForNextRemoteList;
    private boolean bWantToExitIsRunning;
    private long lPreviousButtonClickTime;
	private int iWaitingThreadForRemoteListTimeOut;
	private final int MAX_WAITING_TIME;
	
	private boolean bShowTransferResult;

    LinearLayout bs;
    LinearLayout bsForSelect;
    private Button btnLocalCurrentFolderName;
    private Button btnMessageInfoMenu;
    private Button btnMyStorageCurrentFolderName;
    private Button btnRemoteCurrentFolderName;
    private ClientTCPManager cm;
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
    private ImageButton ibTransfer;
    private ImageView ivCustomMenuHome;
    private ImageView ivCustomMenuSearch;
    private ImageView ivCustomMenuSetting;
    private ImageView ivDragged;
    private ImageView ivLocalDeviceIcon;
    private ImageView ivMessageShadowBottom;
    private ImageView ivMessageShadowTop;
    private ImageView ivRemoteDeviceIcon;
    private ImageView ivWaitingAnimation;
    private HFileCategorySelectionListView leftCategorySelection;
    private LinearLayout llConnectedList;
    private LinearLayout llDualCategoryLayout;
    private LinearLayout llDualTapLayout;
    private LinearLayout llLocalFolderInfo;
    private LinearLayout llMyStorageActionButtons;
    private LinearLayout llMyStorageList;
    private LinearLayout llRemoteFolderInfo;
    private LinearLayout llSinglTapLayout;
    private LinearLayout menulayout;
    private HFileCategorySelectionListView myStorageCategorySelection;
    private HFileCategorySelectionListView rightCategorySelection;
    private FrameLayout rlLocalActionButtons;
    private RelativeLayout rlMessageTitleShell;
    private RelativeLayout rlMessageTopInfo;
    private FrameLayout rlRemoteActionButtons;
    private RelativeLayout rlRemoteList;
    private RelativeLayout rlSearchToolBar;
    private RelativeLayout rlWaitingAnimation;
    /**
     * A java.util.TimerTask can be scheduled only once. Each new delayed message needs a fresh
     * task, and the Timer runs it on its own background thread.
     */
    private TimerTask taskForDelayMessage;
    private Timer timerForDelayMessage;
    private TextView tvDelayedReasonMessage;
    private TextView tvLocalDeviceName;
    private TextView tvLocalFolderName;
    private TextView tvLocalNoListText;
    private TextView tvMessageLocalDeviceName;
    private TextView tvMessageRemoteDeviceName;
    private TextView tvMyStorageDeviceName;
    private TextView tvMyStorageFolderName;
    private TextView tvMyStorageNoListText;
    private TextView tvRemoteDeviceName;
    private TextView tvRemoteFolderName;
    private TextView tvRemoteNoListText;
    private AnimationDrawable waitingAnimation;

    private Handler connectRelayServerHandler;
    private View.OnLongClickListener buttonLongClickListener;
    private AdapterView.OnItemClickListener listItemClickListener;
    private View.OnClickListener buttonClickListener;
    private View.OnClickListener menuClickListener;
    private Runnable fillLocalFileListWithAudioThread;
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
	
}
