/*
 * Shows the peer devices found on the local network in a gallery and opens MainActivity to connect
 * to the chosen one, either directly or through a relay. onCreate starts everything: a
 * sync-service binding on a background thread, the CPNS server thread that sends FIND broadcasts,
 * a PM server, a network listener, a 30-second peer-pruning loop, and a delayed login whose
 * success starts the PM server. Search results come back through onDeviceSearched, which rebuilds
 * the gallery from PeerListManager. Quick (direct) mode saves the static login credentials,
 * replaces them with the quick ID, restarts the server thread, and restores them when it ends.
 * Static fields allow only one live instance: a second onCreate finishes at once, and onDestroy
 * tears down only the registered instance. Background threads reach the UI through msgHandler or
 * runOnUiThread.
 */
package com.skt.simplesync.devicelistscreen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.ServerThread.PeerListManager;
import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.custom.HGalleryAdapter;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.loginscreen.LoginManager;
import com.skt.simplesync.loginscreen.LoginScreenActivity;
import com.skt.simplesync.loginscreen.PMServer;
import com.skt.simplesync.loginscreen.ServerLogin;
import com.skt.simplesync.main.MainActivity;
import com.skt.simplesync.setting.SettingActivity;
import com.skt.simplesync.splashscreen.SplashScreenActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.ErrorChecker;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;
import com.skt.simplesync.util.ShareRequestHandler;
import com.skt.sync.IRemoteInterface;
import com.skt.sync.SmartSyncServiceUtil;

import java.util.Timer;
import java.util.TimerTask;
import com.skt.simplesync.constants.Constants;

/**
 * Receives peer and network callbacks from the server thread, the network listener and the PM
 * server; onDeviceSearched and onNetworkStatusChange move their UI work onto the UI thread
 * themselves.
 */
public class DeviceListScreenActivity extends Activity implements IDeviceEventListener, SDCardMountReceiver.ISDCardMountState{
	private final static String 	TAG = "DeviceListScreenActivity";

	/**
	 * The Mobile AP button launches the first package/class pair, and falls back to the second
	 * pair if that startActivity throws.
	 */
	private final static String 	SETTINGS_PACKAGENAME = "com.android.settings";
	private final static String 	SETTINGS_PACKAGENAME_GALS_ECR = "com.sec.android.app.mobileapp";
	private final static String 	SETTINGS_MOBILE_AP_CLASSNAME = "com.android.settings.wifi.WifiApSettings";
	private final static String	SETTINGS_MOBILE_AP_CLASSNAME_GALS_ECR = "com.sec.android.app.mobileapp.TW3MobileAP";
	private final static String 	SETTINGS_WIRELESS_CLASSNAME = "com.android.settings.WirelessSettings";
	
	/**
	 * Model strings are compared case-insensitively in onDeviceSearched to choose a gallery icon;
	 * peers whose model matches none of them are left out of the list.
	 */
	public final static String	DEVICE_MODEL_PC = "PC";
	public final static String	DEVICE_MODEL_ANDROID = "Android";
	public final static String	DEVICE_MODEL_IPHONE = "IPHONE";
	public final static String	DEVICE_MODEL_DPF = "DPF";
	public final static String	DEVICE_MODEL_SPEAKER = "MP3P";
	public final static String	DEVICE_MODEL_NAVI = "NAVI";
	public final static String	DEVICE_MODEL_PMP = "PMP";
	
	/**
	 * lStartTime is reset whenever a search starts; when a callback finds no online peer,
	 * onDeviceSearched stores the time in lEndTime and compares the two.
	 */
	private static long lEndTime; // for display waiting animation only 5 secs at max
	private static long lStartTime; // for display waiting animation only 5 secs at max
	/**
	 * Static and shared by every instance; null means the server thread is stopped, and
	 * broadcast() does nothing in that case.
	 */
	private static CPNSServerThread server;
	/**
	 * A one-shot timer that shows the delayed-reason text; each waitionAction(true) cancels the
	 * old timer and replaces it.
	 */
	private TimerTask taskForDelayMessage;
	private Timer timerForDelayMessage;
	
	private Gallery device_list_screen_gallery;
	private HGalleryAdapter mGalleryAdapter;
	
	private ImageView device_list_screen_go_left_img;
	private ImageView device_list_screen_go_right_img;
	private TextView tvWifiAPName;
	private TextView tvDelayedReasonMessage;
	private RelativeLayout rlWaitingAnimation;
	private ImageView ivWaitingAnimation;
	private AnimationDrawable waitingAnimation;
	/**
	 * Stop flag for the waitingPeer loop, checked once per pass; the loop also sets it to true
	 * when it exits, so true means no loop is running or one has been asked to stop.
	 */
	private boolean bStopThread;
	/**
	 * Volatile so that a thread reading it sees the latest thread object when deciding whether a
	 * loop is still alive.
	 */
	private volatile Thread waitingPeerThread;
	private NetworkBroadcastListener mNetworkListener = null;
	
	private ImageView btnMobileAPSetting;
	private ImageView btnWiFiSetting;
	private ImageView btnQuick;
	private ImageView btnRefresh;
	
	private ImageView ivCustomMenuHome;
	private ImageView ivCustomMenuSearch;
	private ImageView ivCustomMenuSetting;
	private LinearLayout menulayout;
	
	private String sCurrentWIFIAccessPointName = "";
	/**
	 * Read when the quick popup returns RESULT_OK and passed to startDirectConnection as the quick
	 * ID.
	 */
	public static String sQuickID = "";
	
	private byte sChosenCONNECTION_TYPE;
	
	/**
	 * Carried in Message.obj to msgHandler, so any thread can queue UI-side work by type.
	 */
	private enum DeviceListHandleEvent {
		TOAST_MESSAGE,
		CLEAR_LIST,
		LOGIN,
		START_PM_SERVER,
		BROADCAST_FIND
	}
	
	/**
	 * 1000 ms, used both as the delay before the first login and as the minimum gap between
	 * accepted quick-button clicks.
	 */
	private static final int LOGIN_DELAY_TIME = 1000;
	
	private boolean blWaitingAnimation = false;
	public static boolean bWifiON = true;
	public static boolean bNetworkStatusChanged = false;
	public static boolean bNetworkReachable = true;
	public static boolean bTimeOutExit = false;
	/**
	 * When true, onDeviceSearched may tap gallery position 1 by itself once exactly two items are
	 * shown.
	 */
	public static boolean bImmediateConnection = false;
	/**
	 * Set on the first network change that finds no Wi-Fi, so the mobile-data warning check runs
	 * at most once while it stays set.
	 */
	public static boolean b3GAlarmCheck = false;
	public static boolean bUseSyncServer = true;
	public SmartSyncServiceUtil util = null;
	/**
	 * Set by syncCon when the service binds and cleared on disconnect and in stopSyncServer; null
	 * means no remote device calls are possible.
	 */
	public static IRemoteInterface mRemoteInterface = null;
	
	/**
	 * Set at the end of a full onCreate and cleared in onDestroy; static entry points use it to
	 * reach the live instance.
	 */
	private static DeviceListScreenActivity mSingletonInstance = null;
	public static boolean bDeviceListScreenActivityIsRunning = false;
	
	/**
	 * Time of the last accepted quick-button click; rejected clicks do not move it.
	 */
	private long lPreviousButtonClickTime = 0; // for button disable 
	
	public static boolean isCPNSServerThreadWorking() { return (server != null); }
	
	/**
	 * Returns null when no fully created instance exists, for example after onDestroy.
	 */
	public static DeviceListScreenActivity getInstance() { return mSingletonInstance; }
	
	/**
	 * Restarts discovery from scratch: it empties the peer list and gallery, shows the waiting
	 * overlay, resets the 5-second animation clock, sends two FIND broadcasts, and revives the
	 * pruning loop if it had stopped.
	 */
	private void refreshGalleryItem() {
		Logger.d(TAG, "refreshGalleryItem()");
		PeerListManager.removeAll((byte) 0);
		mGalleryAdapter.clear();
		mGalleryAdapter.notifyDataSetChanged();
		if(!blWaitingAnimation)
			waitionAction(true);
		
		lStartTime = System.currentTimeMillis();
		broadcast(true);
		// bStopThread is true only when no loop is running or one is stopping, so a loop is
		// started only in that case.
		if (bStopThread)
		{
			startWaitingPeer();
		}
		if(pmServer != null) pmServer.availableNotice();
	}
	
	/**
	 * Clears the stop flag before the alive check, so a loop that is still sleeping keeps running
	 * and no second thread is created.
	 */
	private void startWaitingPeer() {
		bStopThread = false;
		if(waitingPeerThread == null || !waitingPeerThread.isAlive()) {
			waitingPeerThread = new Thread(waitingPeer);
			waitingPeerThread.start();
		}
	}
	
	/**
	 * Routes the clear through msgHandler, so the adapter is changed on the handler's thread even
	 * when the caller is a background thread.
	 */
	private void clearList() {
		Message m = msgHandler.obtainMessage();
		m.obj = DeviceListHandleEvent.CLEAR_LIST;
		msgHandler.sendMessage(m);
	}
	
	/**
	 * arg1 carries a string resource id; handleMessage builds the toast, so this can be called
	 * from non-UI threads.
	 */
	private void toastMsg(int id) {
		Message m = msgHandler.obtainMessage();
		m.arg1 = id;
		m.obj = DeviceListHandleEvent.TOAST_MESSAGE;
		msgHandler.sendMessage(m);
	}
	
	/**
	 * The backServer and back* fields keep the normal credentials while quick mode replaces them;
	 * stopDirectConnection writes them back.
	 */
	private boolean bIsDirectConnectionMode = false;
	String backServerUserID;
	String backServerPassword;
	String backServerCipherPassword;
	String backEmailAddress;
	String backPassword;
	/**
	 * Reset by stopSyncServer and read by the gallery click handler.
	 */
	private boolean bSyncServerStarted = false;

	/**
	 * Only acts while util is null: it creates util, binds with syncCon, then sets up and starts
	 * the service. Later calls return true without doing anything, and it returns false only when
	 * bUseSyncServer is off. It is called on background threads from onCreate and
	 * stopDirectConnection.
	 */
	private boolean startSyncServer() {
		if(!bUseSyncServer) return false;
		
		//start smart sync
		if(util == null) {
			Logger.d("SmartSyncNoti", "new SmartSyncServiceUtil()");
			util = new SmartSyncServiceUtil(this);
			if(util == null)
				return false;
			
			Logger.d("SmartSyncNoti", "bindService()");
			// BIND_AUTO_CREATE starts the service if needed; the binder arrives later in
			// syncCon.onServiceConnected, which registers this device.
			bindService(new Intent(IRemoteInterface.class.getName()).setPackage(getPackageName()), syncCon, this.BIND_AUTO_CREATE);
			Logger.d("SmartSyncNoti", "util.SetupSmartSyncService()");
			util.SetupSmartSyncService();
			Logger.d("SmartSyncNoti", "util.StartSmartSyncService()");
			util.StartSmartSyncService();			
			return true;
		}
		
		return true;
	}

	/**
	 * Returns at once in quick mode or when sync is disabled. Otherwise, if CPNSUtil reports the
	 * service alive, it unregisters this device, unbinds and stops the service. It then clears
	 * util and mRemoteInterface, so the next startSyncServer binds again.
	 */
	private void stopSyncServer() {
		Logger.d("SmartSyncNoti", "stopSyncServer()");
		if(bIsDirectConnectionMode || !bUseSyncServer) return;
		
		if(CPNSUtil.getServiceList(getApplicationContext())) {
			Logger.d(TAG, "Service alive, stop service");
			if(mRemoteInterface != null) {
				try {
					mRemoteInterface.removeRemoteDevice(CPNSServerThread.sSyncSessionKey, LoginUserInfo.mDeviceName);
				} catch (RemoteException e) {
					Logger.d(TAG, e.getMessage());
				}
			}

			if (syncCon != null) {
				try {
					Logger.d("SmartSyncNoti", "unbindService(syncCon)");
					// unbindService throws IllegalArgumentException when the connection is not
					// bound; that case is caught and only logged.
					this.unbindService(syncCon);
				} 
				catch (IllegalArgumentException e) {
					Logger.d(TAG, "Sync Server IllegalArgumentException");
				}
			}

			if (util != null)
				util.StopSmartSyncService();
		}
		else Logger.d(TAG, "Service dead");
		
		bSyncServerStarted = false;
		util = null;
		mRemoteInterface = null;
	}
	
	public ServiceConnection syncCon = new ServiceConnection() {
		// The service went away unexpectedly; dropping the interface makes stopSyncServer skip the
		// remote removeRemoteDevice call.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mRemoteInterface = null;
		}

		// Keeps an existing interface if one is already held, then registers this device with the
		// sync session key and device name.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d("SmartSyncNoti", "ServiceConnection : onServiceConnected");
			if (mRemoteInterface == null) {
				mRemoteInterface = IRemoteInterface.Stub.asInterface(service);
			}

			if (mRemoteInterface != null) {
				try {
					mRemoteInterface.addRemoteDevice(CPNSServerThread.sSyncSessionKey, LoginUserInfo.mDeviceName);
				} catch (RemoteException e) {
					Logger.d(TAG, e.getMessage());
				}
			}
		}
	};
	
	private PMServer pmServer = null;
	
	/**
	 * Init runs on every call, but a new server object is created only when none exists, and it
	 * reports to this activity. The media-scanner statics are set and connected before FIND goes
	 * out. The broadcast is sent only when an AP name and IP were found.
	 */
	private void startServerThread() {
		CPNSServerThread.Init(getApplicationContext());

		if(server == null) {
			server = new CPNSServerThread(getApplicationContext());
			server.setEventListener(DeviceListScreenActivity.this);
		}
		HMediaScanner.mResolver = getContentResolver();
		HMediaScanner.mContext = getApplicationContext();
		if(HMediaScanner.mConnection == null)
			HMediaScanner.mConnection = new MediaScannerConnection(getApplicationContext(), HMediaScanner.mscc);
		HMediaScanner.mConnection.connect();
		
		sCurrentWIFIAccessPointName = CPNSUtil.getWIFIAccessPointNameAndIPAddress(this);
		if(sCurrentWIFIAccessPointName != null && sCurrentWIFIAccessPointName.length() > 0 && server != null)
			broadcast(true);
	}
	
	/**
	 * Nulls server so isCPNSServerThreadWorking reports false and the next startServerThread
	 * creates a new one.
	 */
	private void stopServerThread() {
		if(server != null) {
			server.stopServer();
			server = null;
		}
		HMediaScanner.disconnectScanner();
	}
	
	private boolean bUsePMServer = true;
	/**
	 * Needs PM enabled, a known AP name, and a successful ServerLogin state: iErrCode 0 with
	 * non-empty CPNS IP and port. The server object is reused if it exists and created otherwise.
	 * It is reached through START_PM_SERVER after login success and from stopDirectConnection.
	 */
	public void startPMServer() {
		if(bUsePMServer && sCurrentWIFIAccessPointName != null && sCurrentWIFIAccessPointName.length() > 0) {
			if(ServerLogin.iErrCode == 0 && !ServerLogin.sCpnsIP.equals("") && !ServerLogin.sCpnsPort.equals("")) { 
				if (pmServer == null)
				{
					pmServer = new PMServer();
					pmServer.setDeviceListListener(DeviceListScreenActivity.this);
					if(pmServer != null)
						Logger.d(TAG, "PM Server Create Success");
				}
				
				if (pmServer != null)
					pmServer.start(ServerLogin.sCpnsIP, ServerLogin.sCpnsPort, ServerLogin.sSessionKey);
				else
					toastMsg(R.string.device_list_pm_server_create_fail);
			}
		}
	}
	
	/**
	 * Nulling pmServer makes startPMServer build a fresh instance next time.
	 */
	private void stopPMServer() {
		if(pmServer != null) {
			pmServer.stop();
			pmServer = null;
		}
	}
	
	/**
	 * Switches to quick mode. The loop, the server thread, the PM server and the sync server all
	 * stop before the credentials change; only the server thread is restarted, using the quick ID.
	 */
	private void startDirectConnection(String sQuickID) {
		Logger.d(TAG, "startDirectConnection()");
		Toast.makeText(DeviceListScreenActivity.this, R.string.quick_connect_mode_of_execution, Toast.LENGTH_SHORT).show();
		bStopThread = true;
		
		stopServerThread();
		stopPMServer();
		// stopSyncServer must run while the mode flag is still false, because it returns at once
		// in quick mode.
		stopSyncServer();
		
		bIsDirectConnectionMode = true;
		
		// The current credentials are copied before they are overwritten; stopDirectConnection
		// restores exactly these values.
		backServerUserID = CPNSServerThread.sUserID;
		backServerPassword = CPNSServerThread.sPassword;
		backServerCipherPassword = CPNSServerThread.sCipherPassword;
		backEmailAddress = LoginUserInfo.mEmailAddress;
		backPassword = LoginUserInfo.mPassword;
		
		CPNSServerThread.sUserID = sQuickID;
		CPNSServerThread.sPassword = sQuickID; 
		// The quick ID is used as both user ID and password when the cipher password is derived.
		CPNSServerThread.sCipherPassword = ServerLogin.getCipherPassword(sQuickID,sQuickID);
		LoginUserInfo.mEmailAddress = sQuickID;
		LoginUserInfo.mPassword = sQuickID;
		
		// A 300 ms gap between stopping the old server thread and starting the new one.
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		startServerThread();
		// startServerThread already sends one two-broadcast round when an AP is known, so this
		// adds a second round.
		broadcast(true);
		
		// Lets onDeviceSearched open the peer automatically when the gallery holds exactly one
		// peer besides position 0.
		bImmediateConnection = true;
		
		// A running peer-waiting loop is kept going; a new one starts only if it has ended.
		// The flag is cleared before the check.
		startWaitingPeer();
		
		btnQuick.setBackgroundResource(R.drawable.device_list_screen_quick_cancel_btn);
	}
	
	/**
	 * Leaves quick mode. It sends CLOSE, stops the server thread, restores the saved credentials,
	 * then restarts the server thread and the PM server here and the sync server on a background
	 * thread.
	 */
	private void stopDirectConnection() {
		Toast.makeText(DeviceListScreenActivity.this, R.string.quick_connect_mode_of_release, Toast.LENGTH_SHORT).show();
		bStopThread = true;
		server.broadcast_CPNS_CLOSE();
		stopServerThread();
		bIsDirectConnectionMode = false;
		
		CPNSServerThread.sUserID = backServerUserID;
		CPNSServerThread.sPassword = backServerPassword;
		CPNSServerThread.sCipherPassword = backServerCipherPassword;
		LoginUserInfo.mEmailAddress = backEmailAddress;
		LoginUserInfo.mPassword = backPassword;
		
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		startServerThread();
		startPMServer();
		new Thread(new Runnable() {
			@Override
			public void run() {
				startSyncServer();
			}
		}).start();
		broadcast(true);
		
		bImmediateConnection = false;
		
		startWaitingPeer();
		
		btnQuick.setBackgroundResource(R.drawable.device_list_screen_quick_btn);
	}
	
	/**
	 * Handles LoginManager results. Success queues START_PM_SERVER so startPMServer runs on
	 * msgHandler's thread. A wrong password sends the user to the login screen and closes this
	 * one. A network error switches the PM server to local mode.
	 */
	LoginManager.LoginEventListener loginEventListener = new LoginManager.LoginEventListener() {
		@Override
		public void onEventListener(LoginManager.loginResult re) {
			Logger.d(TAG, "DeviceListScreenActivity::onEventListener : " + re);
			
			switch(re) {
			case SERVER_LOGIN_SUCCESS:
				Message m = msgHandler.obtainMessage();
				m.obj = DeviceListHandleEvent.START_PM_SERVER;
				msgHandler.sendMessage(m);
				break;

			case SERVER_LOGIN_PW_WRONG:
				// clbk_login -- User Fail
				toastMsg(R.string.pw_wrong);
				Intent intent = new Intent(getApplicationContext(), LoginScreenActivity.class);
				startActivity(intent);
				finish();
				break;

			case NETWORK_ERROR:
				toastMsg(R.string.local_connection_mode);
				if(pmServer != null)
					pmServer.setLocalMode();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the full setup only when no other instance is marked running; otherwise it finishes at
	 * once, and onDestroy skips teardown for that instance because it never became the singleton.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( bDeviceListScreenActivityIsRunning)
		{
			Logger.e(TAG, "DeviceListScreenActivity is already running ** exit now");
			finish();
		}
		else
		{
			SDCardMountReceiver.registerSDCardMountReceiver(this);
			bDeviceListScreenActivityIsRunning = true;
			bIsUpdateChecking = false;
			
			Logger.d(TAG, "+++++ onCreate()");
			new Thread(new Runnable() {
				@Override
				public void run() {
					startSyncServer();
				}
			}).start();

			// requestWindowFeature has to come before setContentView, or Android rejects it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.layout_device_list_screen);

			device_list_screen_gallery = (Gallery)findViewById(R.id.device_list_screen_gallery);

			mGalleryAdapter = new HGalleryAdapter(this, R.id.device_list_screen_gallery, true);

			// While a share request is active, the share logo replaces the top image and
			// auto-connect is turned on for onDeviceSearched.
			if(ShareRequestHandler.isShared()) {
				ImageView ivGallery = (ImageView)findViewById(R.id.device_list_screen_top_img);

				Drawable logo = ShareRequestHandler.getShareLogo();
				if(logo != null)
					ivGallery.setImageDrawable(logo);
				bImmediateConnection = true;
			}

			tvWifiAPName = (TextView)findViewById(R.id.tv_wifiname);

			device_list_screen_gallery.setAdapter(mGalleryAdapter);

			device_list_screen_go_left_img = (ImageView)findViewById(R.id.device_list_screen_go_left_img);
			device_list_screen_go_right_img = (ImageView)findViewById(R.id.device_list_screen_go_right_img);

			tvDelayedReasonMessage = (TextView)findViewById(R.id.tv_device_list_screen_delayed_reason_message);

			rlWaitingAnimation = (RelativeLayout)findViewById(R.id.rl_waiting_animation);
			ivWaitingAnimation = (ImageView)findViewById(R.id.iv_waiting_animation);
			// The animation comes from the ImageView background; start is posted so it runs after
			// the view is attached rather than during onCreate.
			waitingAnimation = (AnimationDrawable)ivWaitingAnimation.getBackground();
			ivWaitingAnimation.post(animationRunnable);
			if(!blWaitingAnimation)
				waitionAction(true);

			btnMobileAPSetting = (ImageView)findViewById(R.id.device_list_screen_mobile_ap_btn);

			// The Mobile AP button stays disabled on devices where CPNSUtil reports that an access
			// point cannot be hosted.
			if(!CPNSUtil.isWifiApPossible(this))
			{
				btnMobileAPSetting.setEnabled(false);
			}

			btnWiFiSetting = (ImageView)findViewById(R.id.device_list_screen_wifi_btn);
			btnQuick = (ImageView)findViewById(R.id.device_list_screen_quick_btn);
			btnRefresh = (ImageView)findViewById(R.id.device_list_screen_refresh_btn);

			menulayout = (LinearLayout)findViewById(R.id.custom_menu_bar_layout);
			ivCustomMenuHome = (ImageView)findViewById(R.id.custom_menu_home_btn);
			// Home and search in the custom menu are disabled on this screen; only settings
			// responds.
			ivCustomMenuHome.setEnabled(false);
			ivCustomMenuSearch = (ImageView)findViewById(R.id.custom_menu_search_btn);
			ivCustomMenuSearch.setEnabled(false);
			ivCustomMenuSetting = (ImageView)findViewById(R.id.custom_menu_setting_btn);

			setListener();

			// The animation clock and the loop flag are reset before the network listener and the
			// pruning loop start.
			lStartTime = System.currentTimeMillis();
			bStopThread = false;
			mNetworkListener = new NetworkBroadcastListener(this);
			mNetworkListener.setEventListener(this);
			mNetworkListener.startListener();

			startWaitingPeer();

			// Only on a first creation (no singleton yet) and on models whose name contains "XT",
			// a media-mounted broadcast for external storage is sent.
			if(mSingletonInstance == null ){
				if(Build.MODEL.indexOf("XT")!= -1){
					sendBroadcast (new Intent ( Intent.ACTION_MEDIA_MOUNTED, Uri. parse ( "file://" + Environment.getExternalStorageDirectory ()))); 			
				}
			}
			startServerThread();
			// Creates a PM server here without starting it; it starts only after login succeeds,
			// through START_PM_SERVER.
			pmServer = new PMServer();
			pmServer.setDeviceListListener(this);

			LoginManager.setContext(this);
			LoginManager.setOnEventListener(loginEventListener);
			// Login is queued 1000 ms later through msgHandler instead of being run inline.
			final Message m = msgHandler.obtainMessage();
			m.obj = DeviceListHandleEvent.LOGIN;
			msgHandler.sendMessageDelayed(m, LOGIN_DELAY_TIME);
			// Set last, so getInstance and startRelayContent see the instance only after setup is
			// complete.
			mSingletonInstance = this;
			// The Wi-Fi and CPU locks are released in onDestroy, but only by this instance.
			CPNSUtil.lockWifi(this);
			CPNSUtil.cpuLock(this);
		}
	}

	/**
	 * Does nothing when the network is marked unreachable or no server exists. Sends happen on a
	 * new thread. With bRepeat, two FINDs go out 20 ms apart; otherwise one.
	 */
	private void broadcast(final boolean bRepeat) {
		if(!bNetworkReachable || (server == null)) return;
		
		if(bRepeat)
			new Thread(new Runnable() {
				@Override
				public void run() {
					for(int i = 0; i < 2; i++){
						server.broadcast_CPNS_FIND();
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}).start();
		else
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(server != null)
						server.broadcast_CPNS_FIND();
				};
			}).start();
	}
	
	private boolean bIsUpdateChecking = false;

	private Handler msgHandler = new Handler() { 
		// Every message sent here must carry a DeviceListHandleEvent in obj, since the cast and
		// the switch assume it.
		@Override
		public void handleMessage(Message msg) { 
			DeviceListHandleEvent e = (DeviceListHandleEvent)msg.obj;
			switch(e) {
			case TOAST_MESSAGE:
				final int id = msg.arg1;
				Toast.makeText(DeviceListScreenActivity.this, 
						getResources().getString(id), Toast.LENGTH_SHORT).show();
				break;
			// Clears the peer groups for arguments 1 and 2 and empties the gallery;
			// refreshGalleryItem clears group 0 instead.
			case CLEAR_LIST:
				PeerListManager.removeAll((byte) 1);
				PeerListManager.removeAll((byte) 2);
				mGalleryAdapter.clear();
				mGalleryAdapter.notifyDataSetChanged();
				break;
			case LOGIN:
				LoginManager.Login();
				break;
			case START_PM_SERVER:
				startPMServer();
				break;
			case BROADCAST_FIND:
				broadcast(false);
				break;
			default:
				break;
			}
		} 
	};
	 
	/**
	 * Only the registered instance tears down. Order: listener, PM server, loop flag, server
	 * thread, sync server, database; the running flags are cleared last so a later onCreate can
	 * set up again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A second instance set nothing up and leaves the running one untouched.
		if(mSingletonInstance != this) return;
		ShareRequestHandler.clearShareInfo();
		ErrorChecker.deletePID();
		CPNSUtil.unlockWifi();
		CPNSUtil.cpuUnlock();
		finishActivity(MainActivity.SETTING_ACTIVITY_ID);
		Logger.d(TAG, "onDestroy() called ********");
		if(mNetworkListener != null)
			mNetworkListener.stopListener();
		stopPMServer();
		// The loop thread is not interrupted, so it sees this flag only after its current
		// 30-second sleep. One more broadcast(false) runs then and returns once server is null.
		bStopThread = true;
		stopServerThread();
		// In quick mode this call returns at once; the sync server was already stopped when quick
		// mode began.
		stopSyncServer();
		if (DatabaseManager.db != null && DatabaseManager.db.isOpen()) {
			DatabaseManager.db.close();
			DatabaseManager.db = null;
		}

		bIsDirectConnectionMode = false;
		bDeviceListScreenActivityIsRunning = false;
		mSingletonInstance = null;
	}
	
	/**
	 * Each control first checks the custom menu: if it is visible, the tap only hides it and does
	 * nothing else.
	 */
	private void setListener() {
		// An empty click listener makes the waiting overlay consume taps, so views under it cannot
		// be pressed while it shows.
		rlWaitingAnimation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});

		device_list_screen_go_left_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(menulayout.getVisibility() == View.VISIBLE){
					menulayout.setVisibility(LinearLayout.INVISIBLE);
				}
				else
				{
					// Left does nothing at the first item; right likewise stops at the last.
					if(device_list_screen_gallery.getSelectedItemPosition() == 0) return;				                       
					device_list_screen_gallery.setSelection(device_list_screen_gallery.getSelectedItemPosition()-1);
				}
			}
		});

		// The listener is also kept in mGalleryClickListener so onDeviceSearched can fake a tap
		// with onItemClick(null, null, 1, 0); the body never uses parent or v.
		device_list_screen_gallery.setOnItemClickListener(mGalleryClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if(menulayout.getVisibility() == View.VISIBLE)
				{
					menulayout.setVisibility(LinearLayout.INVISIBLE);
				}
				else if(MainActivity.bMainActivityIsRunning)
				{
					// A tap is ignored while MainActivity is running, so a second instance is
					// never launched.
					Logger.e(TAG, "can NOT run MainActivity again because it is active now ****");
				}					
				else
				{
					// Position 0 opens MainActivity in local-storage mode with the same request
					// code as a device connection, so onActivityResult handles both alike.
					if(position == 0)
					{
						Intent in = new Intent(DeviceListScreenActivity.this, MainActivity.class);
						in.putExtra("LaunchMyStorageMode", true);
						startActivityForResult(in, 234254289);
						if(menulayout.isShown())
						{
							menulayout.setVisibility(LinearLayout.INVISIBLE);
						}
					}
					else
					{
						sChosenDeviceIP = mGalleryAdapter.getItem(position).sIPAdress;
						
						// The port extra is always sent as 0 for direct connections.
						int iChosenPortNumber = 0;
						
						
						sChosenDeviceName = mGalleryAdapter.getItem(position).sTitle;
						sChosenDeviceModel = mGalleryAdapter.getItem(position).sModel;
						sChosenDeviceMAC = mGalleryAdapter.getItem(position).sMac;
						String sChosenDeviceSessionKey = mGalleryAdapter.getItem(position).sTargetSessionKey;
						sChosenCONNECTION_TYPE = mGalleryAdapter.getItem(position).CONNECTION_TYPE;
						
						// Type 2 goes through the PM relay: the overlay shows until the relay
						// server calls runMainActivity, which sends the relay IP and port instead
						// of the peer's. Type 3 only shows a USB-not-connected toast.
						if(sChosenCONNECTION_TYPE == 2)
						{
							// relay connection through the PM server
							waitionAction(true);
							pmServer.startRelayServer(sChosenDeviceSessionKey, runMainActivity);
						}
						else if (sChosenCONNECTION_TYPE == 3) {
							// show message box (USB not connected)
							toastMsg(R.string.device_list_usb_not_connect);
						}
						else if (!bSyncServerStarted && "ServerModel".contains(DEVICE_MODEL_PC))
						{
							// show message box (PC not connected)
							toastMsg(R.string.device_list_pc_not_connect);
						}
						else
						{
							// While an update check is flagged, connecting is refused with a
							// toast.
							if(bIsUpdateChecking)
							{
								toastMsg(R.string.update_checking);
							}
							else
							{						
								// The animation is stopped before leaving the screen;
								// onActivityResult starts it again on return.
								waitingAnimation.stop();
								Intent in = new Intent(DeviceListScreenActivity.this, MainActivity.class);
								in.putExtra("ServerIPAddress", sChosenDeviceIP);
								in.putExtra("ServerPort", iChosenPortNumber);
								in.putExtra("ServerName", sChosenDeviceName);
								in.putExtra("ServerModel", sChosenDeviceModel);
								in.putExtra("ServerMACAddress", sChosenDeviceMAC);
								in.putExtra("ServerSessionKey", sChosenDeviceSessionKey);
								in.putExtra("ServerConnectType", sChosenCONNECTION_TYPE);
								startActivityForResult(in, 234254289);
								if(menulayout.isShown())
								{
									menulayout.setVisibility(LinearLayout.INVISIBLE);
								}
							}
						}
					}
				}
			}
		});
		
		device_list_screen_go_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(menulayout.getVisibility() == View.VISIBLE){
					menulayout.setVisibility(LinearLayout.INVISIBLE);
				}
				else
				{
					if(device_list_screen_gallery.getSelectedItemPosition() ==
							device_list_screen_gallery.getCount()-1) return;
					device_list_screen_gallery.setSelection(device_list_screen_gallery.getSelectedItemPosition()+1);
				}
			}
		});
		
		btnMobileAPSetting.setOnClickListener(new View.OnClickListener() { 
			@Override public void onClick(View v) {
				
				if(menulayout.getVisibility() == View.VISIBLE)
				{
					menulayout.setVisibility(LinearLayout.INVISIBLE);
				}
				else
				{
					Intent i;
					// Any exception from the first settings component, for example a missing
					// activity, falls through to the second component.
					try {
						i = new Intent();
						i.setClassName(SETTINGS_PACKAGENAME, SETTINGS_MOBILE_AP_CLASSNAME);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							i = new Intent();
							i.setClassName(SETTINGS_PACKAGENAME_GALS_ECR, SETTINGS_MOBILE_AP_CLASSNAME_GALS_ECR);
							startActivity(i);
						} catch (Exception e1) {
							e1.printStackTrace(); 
						}
					}
				}
			}
		});

		btnWiFiSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(menulayout.getVisibility() == View.VISIBLE)
				{
					menulayout.setVisibility(LinearLayout.INVISIBLE);
				}
				else
				{
					// Before Ice Cream Sandwich the wireless settings page opens; from it on, the
					// general settings page.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						try {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else { // ICS over for 'Wireless & Network' menu and 'WLAN' menu
						try {
							startActivity(new Intent(Settings.ACTION_SETTINGS));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		btnQuick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(menulayout.getVisibility() == View.VISIBLE)
				{
					menulayout.setVisibility(LinearLayout.INVISIBLE);
				}
				else
				{
					final long lCurrentClickTime = System.currentTimeMillis();
	
					// Debounce: with an accepted click at 10,000 ms, a click at 10,800 (gap 800 ≤
					// 1000) is dropped, and one at 11,001 is accepted.
					if(lCurrentClickTime - lPreviousButtonClickTime <= LOGIN_DELAY_TIME)
					{
						Logger.d(TAG, "buttonClickListener() is called again .. but less than minimum time allowance .. ;)");
						return;
					}
	
					lPreviousButtonClickTime = lCurrentClickTime;
					// Outside quick mode the quick popup opens and onActivityResult starts quick
					// mode on RESULT_OK; inside quick mode the tap ends it at once.
					if(!bIsDirectConnectionMode)
					{
						Intent in = new Intent(DeviceListScreenActivity.this, QuickPopupDialogActivity.class);
						startActivityForResult(in, 1818181818);
					}
					else
					{
						waitionAction(true);
						stopDirectConnection();
						waitionAction(false);
						PeerListManager.removeAll((byte) 15);
						refreshGalleryItem();
						Toast.makeText(DeviceListScreenActivity.this, R.string.quick_has_been_disconnected, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(menulayout.getVisibility() == View.VISIBLE)
				{
					menulayout.setVisibility(LinearLayout.INVISIBLE);
				}
				else
				{
					// Refresh makes the PM server log in again before restarting local discovery.
					if(pmServer != null)
						pmServer.reLogin();
					refreshGalleryItem();
				}
			}
		});
		
		// Opened with SETTING_ACTIVITY_ID, which onDestroy closes with finishActivity.
		ivCustomMenuSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				menulayout.setVisibility(LinearLayout.INVISIBLE);
				Intent in = new Intent(DeviceListScreenActivity.this, SettingActivity.class);
				startActivityForResult(in, MainActivity.SETTING_ACTIVITY_ID);
			}
		});
	}

	private AdapterView.OnItemClickListener mGalleryClickListener;
	
	/**
	 * Written by the gallery tap and by startRelayContent, then read later by the relay runnables
	 * once the relay server is ready.
	 */
	private String sChosenDeviceIP;
	private String sChosenDeviceName;
	private String sChosenDeviceModel;
	private String sChosenDeviceMAC;
	
	private Runnable waitingPeer = new Runnable() {
		// Each pass prunes peers by insert time, sleeps 30 seconds and sends one FIND. An
		// interrupt is swallowed and the loop goes on. On exit the flag is left true so
		// refreshGalleryItem can restart the loop.
		@Override
		public void run() {
			bStopThread = false;
			while (!bStopThread) {
				try {
					PeerListManager.deleteClientbyInsertTime();
					Thread.sleep(30000);
					broadcast(false);
				} catch (InterruptedException e) {
				}

			}
			bStopThread = true;
			Logger.d(TAG, "waiting for peer Thread is finished ===============");
		}
	};

	/**
	 * Given to pmServer.startRelayServer for a gallery tap; it opens MainActivity with the relay
	 * server's IP, port and target session key, and connection type 2.
	 */
	private Runnable runMainActivity = new Runnable() {
		@Override
			public void run() {
				waitingAnimation.stop();
				if (menulayout.isShown()) {
					menulayout.post(new Runnable() {
							@Override
							public void run() {
							menulayout.setVisibility(LinearLayout.INVISIBLE);
							}
							});
				}
				Intent in = new Intent(DeviceListScreenActivity.this, MainActivity.class);
				in.putExtra("ServerIPAddress", pmServer.getRelayServerIP());
				in.putExtra("ServerPort", pmServer.getRelayServerPort());
				in.putExtra("ServerName", sChosenDeviceName);
				in.putExtra("ServerModel", sChosenDeviceModel);
				in.putExtra("ServerMACAddress", sChosenDeviceMAC);
				in.putExtra("ServerSessionKey", pmServer.getRelayTargetSessionKey()); 
				in.putExtra("ServerConnectType", (byte) 2);
				startActivityForResult(in, 234254289);
			}
	};

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one; the runnable then runs on that thread.
	 */
	public void runMainActivity() {
		Handler h = new Handler();
		h.post(runMainActivity);
	}

	////////////////////////////////////////////////////////////////
	public static void startRelayContent(Context c, String name, String model, String mac, final String sessionKey)
	{
		// Does nothing when no instance is live. Otherwise it records the device details on the
		// live instance and starts a relay whose completion returns the result to context c rather
		// than opening MainActivity from here.
		if(mSingletonInstance != null) {
			mSingletonInstance.sChosenDeviceName = name;
			mSingletonInstance.sChosenDeviceModel = model;
			mSingletonInstance.sChosenDeviceMAC = mac;
			mSingletonInstance.pmServer.startRelayServer(sessionKey, mSingletonInstance.new changeMainActivity(c));			
		}
	}
	
	/**
	 * On relay completion, hands the connection extras back as the RESULT_OK result of the
	 * Activity it was built with and finishes that Activity, so its own caller gets the data;
	 * mContext must be an Activity for the cast.
	 */
	class changeMainActivity implements Runnable{
		private Context mContext;

		public changeMainActivity(Context c){
			mContext = c;
		}
		
		@Override
		public void run() {
			waitingAnimation.stop();
			if (menulayout.isShown()) {
				menulayout.setVisibility(LinearLayout.INVISIBLE);
			}
			Intent in = new Intent(mContext, MainActivity.class);
			in.putExtra("ServerIPAddress", pmServer.getRelayServerIP());
			in.putExtra("ServerPort", pmServer.getRelayServerPort());
			in.putExtra("ServerName", sChosenDeviceName);
			in.putExtra("ServerModel", sChosenDeviceModel);
			in.putExtra("ServerMACAddress", sChosenDeviceMAC);
			in.putExtra("ServerSessionKey", pmServer.getRelayTargetSessionKey()); 
			in.putExtra("ServerConnectType", (byte) 2);
			((Activity) mContext).setResult(RESULT_OK, in);
			((Activity) mContext).finish();
		}
	};

	///////////////////////////////////////////////////////////////

	@Override
	protected void onNewIntent(Intent intent) {
	}

	/**
	 * The request codes match the launches made here: 234254289 is the return from MainActivity,
	 * 1818181818 the quick popup, 99999 the terminate popup; the last branch handles the update
	 * dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 234254289)
		{
			waitingAnimation.start();
			
			// A returned MAC means the connection failed, so a toast is shown and that peer is
			// deleted before the list is rebuilt.
			if( data != null )
			{
				String sMAC = data.getStringExtra("ServerMACAddress");
				Logger.d(TAG, "onActivityResult() - From MainActivity, sMAC = " + sMAC);
				if(sMAC != null)
				{
					toastMsg(R.string.device_list_unable_connect);
				}
				PeerListManager.deleteClientByMAC(sMAC);
			}
			// Auto-connect is cleared after any return from MainActivity, so the rebuilt list does
			// not reopen the same peer.
			bImmediateConnection = false;

			refreshGalleryItem();
		}
		else if(requestCode == 1818181818)
		{
			// Starts quick mode with the ID kept in sQuickID, then empties the peer list and
			// searches again.
			if(resultCode == RESULT_OK)
			{
				waitionAction(true);
				startDirectConnection(sQuickID);
				waitionAction(false);
				PeerListManager.removeAll((byte) 15);
				refreshGalleryItem();
			}
		}
		else if(requestCode == 99999)
		{
			if(resultCode == RESULT_OK)
			{
				finish();
			}
		}
		else if(requestCode == Constants.POPUP_SCREEN.UPDATE_DIALOG_ACTIVITY)
		{
			if(resultCode == RESULT_OK)
			{
				// The threshold is 5*1024*1024 = 5,242,880. Every branch of the update dialog ends
				// by finishing this screen, with or without opening the market page.
				if(CPNSUtil.getAvailableMemorySize(false) < 5*1024*1024)
				{
					toastMsg(R.string.main_activity_not_enough_external_storage_memory);
					finish();
				}
				else
				{
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.skt.simplesync"));
					startActivity(intent);

					finish();
				}
			}
			else
			{
				finish();
			}
		}
	}


	/**
	 * Returning false keeps the system menu from showing; the custom menu bar is shown in its
	 * place.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.custom_menu, menu);
		menulayout.setVisibility(LinearLayout.VISIBLE);
		return false;
	}

	/**
	 * Set on BACK down; onKeyUp acts only when that down was seen here, so a BACK up without a
	 * matching down here falls through.
	 */
	private boolean isPressDownKey = false;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK with the menu open hides it and stops the service action for this package.
			if (menulayout.getVisibility() == View.VISIBLE) {
				menulayout.setVisibility(LinearLayout.INVISIBLE);
				Intent serviceIntent = new Intent();
				serviceIntent.setAction("com.skt.smartsync.service");
				serviceIntent.setPackage(getPackageName());
				stopService(serviceIntent);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK && isPressDownKey) {
				isPressDownKey = false;
				// BACK while the overlay shows only hides the overlay. Otherwise a share session
				// finishes at once, and a normal session asks through the terminate popup.
				if(blWaitingAnimation)
				{
					waitionAction(false);
					return true;
				}
				else
				{
					if(ShareRequestHandler.isShared())
					{
						finish();
						return true;
					}
					
					final Intent in = new Intent(DeviceListScreenActivity.this, TerminatePopupDialogActivity.class);
					startActivityForResult(in, 99999);
					return true;
				}
			}
		}

		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU with the menu open closes it the same way BACK does; while the overlay shows, MENU
		// is consumed so no menu opens.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			isPressDownKey = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menulayout.getVisibility() == View.VISIBLE) {
				menulayout.setVisibility(LinearLayout.INVISIBLE);
				Intent serviceIntent = new Intent();
				serviceIntent.setAction("com.skt.smartsync.service");
				serviceIntent.setPackage(getPackageName());
				stopService(serviceIntent);
				return true;
			} else if (blWaitingAnimation && keyCode == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			waitingAnimation.start();
		}
	};

	/**
	 * For true, starting at t=0: the delayed-reason text appears at t=3000, and at t=5000 a thread
	 * hides the overlay and rebuilds the list if the flag is still set. For false, the timer is
	 * cancelled and the overlay hidden; the 5-second thread is not stopped and only acts if the
	 * flag is true when it wakes.
	 */
	public void waitionAction(boolean blAction)
	{
		if(blAction)
		{
			setDelayedMessage(false);
			rlWaitingAnimation.setVisibility(View.VISIBLE);
			blWaitingAnimation = true;

			// to display delay message
			if(timerForDelayMessage != null)
				timerForDelayMessage.cancel();
			// The task captures this local Timer, so it cancels its own timer thread after firing
			// even if the field has been replaced.
			final Timer timer = new Timer();
			timerForDelayMessage = timer;
			taskForDelayMessage = new TimerTask() 
			{
				@Override
				public void run()
				{
					setDelayedMessage(true);
					timer.cancel();
				}
			};
			timerForDelayMessage.schedule(taskForDelayMessage, 3000);
			
			new Thread(new Runnable(){
				@Override
				public void run()
				{
					Logger.d(TAG, "timer to stop animation is started");
					
					try 
					{
						Thread.sleep(5000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					
					if(blWaitingAnimation)
					{
						runOnUiThread(new Runnable(){
							@Override
							public void run()
							{
								Logger.d(TAG, "going to stop animation DUE TO TIME OUT");
								waitionAction(false);
								onDeviceSearched();
							}
						});
					}

					Logger.d(TAG, "timer to stop animation is STOPPED");
				}
			}).start();
		}
		else
		{
			// This assumes an earlier true call created the timer; onCreate makes that call before
			// any false call can come.
			timerForDelayMessage.cancel();
			setDelayedMessage(false);
			rlWaitingAnimation.setVisibility(View.INVISIBLE);
			blWaitingAnimation = false;
		}
	}
	
	/**
	 * Goes through runOnUiThread because the TimerTask calls it from the timer's thread.
	 */
	private void setDelayedMessage(final boolean on)
	{
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				if(on)
					tvDelayedReasonMessage.setVisibility(View.VISIBLE);
				else
					tvDelayedReasonMessage.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Rebuilds the gallery on the UI thread from PeerListManager, using only online peers with a
	 * known model, and only when at least one peer is online.
	 */
	@Override
	public void onDeviceSearched() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.d(TAG, "onDeviceSearched()");
				mGalleryAdapter.clear();
				int i = 0;
				PeerListManager.PeerInfo pInfo;
				int nTotalPeer = PeerListManager.getPeerCount();
				if(PeerListManager.getTotalOnlinePeer() >= 1) {
					Logger.d(TAG, "onDeviceSearched() - Peers are more than 1");
					if(blWaitingAnimation) {
						waitionAction(false);
					}
					
					int iOnline = 0;
					for(i=0; i < nTotalPeer; i++)
					{
						pInfo = PeerListManager.getPeerInfo(i);
						
						// Reading stops at the first null entry even if the count said there were
						// more.
						if(pInfo == null)
							break;
						
						if(pInfo.bOnline == true)
						{
							iOnline++;
							if(ShareRequestHandler.isShared())
							{
								String filter = ShareRequestHandler.getDeviceFilter();
								// A non-empty share filter keeps peers whose model equals it
								// exactly, plus IPHONE peers when the filter is Android. For
								// example, filter "Android" keeps Android and IPHONE and drops PC;
								// an empty filter keeps all.
								if(filter.length() > 0 &&
										!filter.equals(pInfo.sModel) && 
										!(filter.equals(DEVICE_MODEL_ANDROID) && 
												pInfo.sModel.equalsIgnoreCase(DEVICE_MODEL_IPHONE)))
								{
									continue;
								}
							}
							
							int rid_item_image;
							if(DEVICE_MODEL_ANDROID.equalsIgnoreCase(pInfo.sModel)) {
								rid_item_image = R.drawable.device_list_screen_phone_image;
							} else if(DEVICE_MODEL_PC.equalsIgnoreCase(pInfo.sModel)) {
								rid_item_image = R.drawable.device_list_screen_pc_image;
							} else if(DEVICE_MODEL_DPF.equalsIgnoreCase(pInfo.sModel)) {
								rid_item_image = R.drawable.device_list_screen_frame_image; 
							} else if(DEVICE_MODEL_SPEAKER.equalsIgnoreCase(pInfo.sModel)) {
								rid_item_image = R.drawable.device_list_screen_speaker_image;
							} else if(DEVICE_MODEL_NAVI.equalsIgnoreCase(pInfo.sModel)) {
								rid_item_image = R.drawable.device_list_screen_navi_image;
							} else if(DEVICE_MODEL_IPHONE.equalsIgnoreCase(pInfo.sModel)) {
								rid_item_image = R.drawable.device_list_screen_iphone_image;
							} else if(DEVICE_MODEL_PMP.equalsIgnoreCase(pInfo.sModel)) {
								rid_item_image = R.drawable.device_list_screen_pmp_image;
							} else
								continue;
							
							mGalleryAdapter.addItem(
									rid_item_image,
									pInfo.sName,
									pInfo.sIP,
									pInfo.iPortNumber,
									pInfo.sModel, 
									pInfo.sMACAddress,
									pInfo.CONNECTION_TYPE,
									pInfo.sSessionKey2);
							
							Logger.d(TAG, "add to gallery device name : " + pInfo.sName + " : " + pInfo.sIP + " : " + pInfo.sMACAddress);
						}
					}
					
					Logger.d(TAG, "onDeviceSearched() - number of iOnline peers = " + iOnline);					
					mGalleryAdapter.notifyDataSetChanged();
					
					// Auto-taps position 1 when the gallery holds exactly two items: in quick mode
					// with auto-connect on, or in share mode with a filter, where auto-connect is
					// cleared first.
					if(bIsDirectConnectionMode)
					{
						if(bImmediateConnection)
						{
							if(mGalleryAdapter.getCount() == 2)
								mGalleryClickListener.onItemClick(null, null, 1, 0);
						}
					}
					if(ShareRequestHandler.isShared()){
						if(mGalleryAdapter.getCount() != 1){
							if(mGalleryAdapter.getCount() == 2){
								if(bImmediateConnection){
									String filter = ShareRequestHandler.getDeviceFilter();
									if(filter.length() > 0){
										bImmediateConnection = false;
										mGalleryClickListener.onItemClick(null, null, 1, 0);
									}
								}
							}
						}							
					}
					
					
					// Vibrates only when the top activity's name contains this class name.
					if(CPNSUtil.getTopActivity(getApplicationContext()).contains("DeviceListScreenActivity"))
						CPNSUtil.vibrateNow(getApplicationContext());
					else
						Logger.d(TAG, "want to vibrate BUT window is NOT active, so skip vibration ... :(====");
					
				} else {
					lEndTime = System.currentTimeMillis();
					// With no online peer, the overlay stays until 5000 ms have passed since
					// lStartTime: started at 1000, a callback at 4000 (gap 3000) keeps it, and one
					// at 6500 hides it.
					if(lEndTime - lStartTime >= 5000 && blWaitingAnimation) {
						waitionAction(false); // It is for stopping animation in five seconds at max
					}
				}
				mGalleryAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * On every change it recomputes this device's IP and broadcast address. If no Wi-Fi is
	 * connected, it warns once about mobile data. It then reacts only when the AP name differs
	 * from the one shown.
	 */
	@Override
	public void onNetworkStatusChange(boolean isConnected) {
				CPNSServerThread.defineOurIPAndDefineBroadcastIPAddress(getApplicationContext());
							
				if(!b3GAlarmCheck){
					if(!CPNSUtil.getIsWifiConnected(DeviceListScreenActivity.this))
					{
						b3GAlarmCheck = true;
						if(CPNSUtil.is3GConnected(DeviceListScreenActivity.this)){
							toastMsg(R.string.money_alarm_popup);
						}
					}					
				}

				sCurrentWIFIAccessPointName = CPNSUtil.getWIFIAccessPointNameAndIPAddress(DeviceListScreenActivity.this);
				
				// only react when the WIFI AP differs from the one displayed
				if(sCurrentWIFIAccessPointName != null && sCurrentWIFIAccessPointName.length() > 0 &&
						!sCurrentWIFIAccessPointName.equals(tvWifiAPName.getText().toString()))
				{
					// MainActivity is closed, since its connection belonged to the old network.
					finishActivity(234254289);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(sCurrentWIFIAccessPointName.equals("null - 0.0.0.0"))
								tvWifiAPName.setText("");
							else
								tvWifiAPName.setText(sCurrentWIFIAccessPointName);
							
							// All three peer groups are cleared so the list rebuilds empty until
							// new answers arrive.
							PeerListManager.removeAll((byte) 0);
							PeerListManager.removeAll((byte) 1);
							PeerListManager.removeAll((byte) 2);
							onDeviceSearched();
						}
					});
				}
	}

	/**
	 * 1 queues one FIND broadcast, 2 is ignored, and any other value is taken as a string resource
	 * id: the overlay is hidden and that text is toasted.
	 */
	@Override
	public void onSendMsgToActivity(int msg) {
		if(msg == 1)
		{
			Message m = msgHandler.obtainMessage();
			m.obj = DeviceListHandleEvent.BROADCAST_FIND;
			msgHandler.sendMessage(m);
		}
		else if(msg == 2)
		{
		}
		else
		{
			waitionAction(false);
			toastMsg(msg);
		}
	}

	/**
	 * Invalid login info exits without the SD-card toast. A missing CPNS folder or an unmounted SD
	 * card exits with it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if( !LoginUserInfo.isUserInfoValid )
		{
			Toast.makeText(this.getApplicationContext(), R.string.system_error, Toast.LENGTH_LONG ).show();
			exitApplication(false);
		}
		else if( !CPNSUtil.checkCPNSFolder() || SDCardMountReceiver.isUnmounted() )
		{
			exitApplication(true);			
		}
	}
	
	/**
	 * The quick and terminate popups are closed first. After the delay, invalid login info deletes
	 * the PID and restarts the splash screen before this screen finishes.
	 */
	private void exitApplication(boolean isSDCardUnmounted)
	{
		if (isFinishing() == false && isSDCardUnmounted) 
		{ 
			Logger.d("SDCARD", "DeviceListScreenActivity - NOT FINISHED");
			Toast.makeText( this.getApplicationContext(), R.string.sdcard_check_message, Toast.LENGTH_LONG ).show();			
		}
		finishActivity(1818181818);
		finishActivity(99999);
		 
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{ 
			@Override
			public void run() { 
				if(LoginUserInfo.isUserInfoValid == false)
				{
					ErrorChecker.deletePID();
					startActivity(new Intent(getApplicationContext(), SplashScreenActivity.class));
				}
				finish(); // to end screen
			} 
		}, 1000); // To show toast message
	}

	////////////////////////////////////////////////////////////////
	/// SDCARD state
	@Override
	public void onSDCardUnmounted() {
		// Called through the receiver registered in onCreate; it leaves the screen with the
		// SD-card message.
		Logger.d("SDCARD", "DeviceListScreenActivity::onSDCardUnmounted()");
		exitApplication( true );
	}
}
