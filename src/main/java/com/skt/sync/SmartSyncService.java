/*
 * Runs as an Android service that, on creation, loads Configure from the app's files directory,
 * builds the call-log and SMS lists, registers the receiver for SMS sent results, starts the
 * notification server and then starts Jetty with one web context per entry of the webapps folder.
 * Later commands arrive as intents in onStartCommand, chosen by a string extra, while bound
 * clients use the binder to record connected devices and push notifications. onDestroy unregisters
 * the receiver and stops both servers.
 */
package com.skt.sync;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;

import com.skt.sync.noti.Notification;
import com.skt.sync.noti.NotificationServer;
import com.skt.sync.noti.OnSMSSentReceiver;
import com.skt.sync.pimsList.CallLogList;
import com.skt.sync.pimsList.SmsList;

import java.io.File;
import java.util.HashMap;

import org.mortbay.ijetty.AndroidLog;
import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.handler.ContextHandlerCollection;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.security.SslSocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * The SmartSync service: Jetty on Configure's port with the webapps SmartSyncServiceUtil unpacked
 * (groupdav, util), the notification server, and the commands its senders start it with.
 */
public class SmartSyncService extends Service {

	/** The broadcast an SMS's sent result comes back as; OnSMSSentReceiver takes it. */
	public static final String ACTION_SMS_SENT = "com.skt.sync.SMS_SENT";

	/**
	 * onCreate sets these fields, and onStartCommand, the binder and onDestroy then read them
	 * without null checks.
	 */
	Configure configure = null;
	Server server = null;
	NotificationServer notificationServer = null;
	CallLogList callLogList = null;
	SmsList smsList = null;
	private OnSMSSentReceiver smsSentReceiver = null;
	/**
	 * Used as the request code of each sent-result PendingIntent and raised once per recipient, so
	 * every recipient gets its own PendingIntent instead of FLAG_UPDATE_CURRENT overwriting the
	 * number and message extras of an earlier one.
	 */
	private int smsCount = 0;
	/** session key -> device name of the devices that are connected for sync */
	final HashMap<String, String> remoteDevices = new HashMap<String, String>();

	/**
	 * Binder calls run on binder threads, so every access to the device map is synchronized on it;
	 * adding an existing key replaces its name, and removing reports whether the key was there.
	 */
	private final IRemoteInterface.Stub binder = new IRemoteInterface.Stub() {
		public boolean addRemoteDevice(String acctId, String id) {
			synchronized (remoteDevices) { remoteDevices.put(acctId, id); }
			return true;
		}

		public boolean removeRemoteDevice(String acctId, String id) {
			synchronized (remoteDevices) { return remoteDevices.remove(acctId) != null; }
		}

		// Passes data straight to the notification server and reports true; acctId plays no part
		// in the call.
		public boolean sendNotification(String acctId, String data) {
			notificationServer.sendNotification(data);
			return true;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first because the log tags, messages and Jetty defaults used below all come from
		// configure.
		configure = Configure.init(getFilesDir().getAbsolutePath());
		callLogList = new CallLogList(this);
		smsList = new SmsList(this);
		smsSentReceiver = new OnSMSSentReceiver(this);
		IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
		// From API 33 a runtime receiver must declare whether it is exported; not exported works
		// because sendSms addresses the sent broadcast to this package.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(smsSentReceiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(smsSentReceiver, filter);

		// Started before Jetty and outside the try, so a Jetty start failure is only logged and
		// the service keeps running with notifications working.
		notificationServer = new NotificationServer();
		notificationServer.start();
		try {
			startJetty();
			Log.i(configure.TAG, configure.jetty_started);
		} catch (Exception e) {
			Log.e(configure.TAG, configure.jetty_not_started, e);
		}
	}

	private void startJetty() throws Exception {
		// Each setting falls back to a Configure default; port values go through parseInt, so a
		// non-numeric preference throws, and onCreate catches and logs that.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		org.mortbay.log.Log.setLog(new AndroidLog());
		server = new Server();

		Connector connector = prefs.getBoolean(configure.pref_nio_key, configure.__NIO_DEFAULT)
				? new SelectChannelConnector() : new SocketConnector();
		connector.setPort(Integer.parseInt(prefs.getString(configure.pref_port_key, configure.__PORT_DEFAULT)));
		server.addConnector(connector);

		// needs the original keystore, which is not in the repo
		if (prefs.getBoolean(configure.pref_ssl_key, configure.__SSL_DEFAULT)) {
			SslSocketConnector ssl = new SslSocketConnector();
			ssl.setPort(Integer.parseInt(prefs.getString(configure.pref_ssl_port_key, configure.pref_ssl_port_value)));
			ssl.setKeystore(prefs.getString(configure.pref_keystore_file_key, configure.pref_keystore_file_value));
			ssl.setPassword(prefs.getString(configure.pref_keystore_pwd_key, configure.pref_keystore_pwd_value));
			ssl.setKeyPassword(prefs.getString(configure.pref_keymgr_pwd_key, configure.pref_keymgr_pwd_value));
			ssl.setTruststore(prefs.getString(configure.pref_truststore_file_key, configure.pref_truststore_file_value));
			ssl.setTrustPassword(prefs.getString(configure.pref_truststore_pwd_key, configure.pref_truststore_pwd_value));
			server.addConnector(ssl);
		}

		// Every entry of the webapps folder becomes a context at "/" plus its name, with its own
		// temp folder, the service's class loader and the service, content resolver and version as
		// attributes; a missing folder makes listFiles return null, and Jetty starts with no
		// contexts.
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		server.setHandler(contexts);
		File tmp = new File(configure.__JETTY_DIR, configure.__TMP_DIR);
		File[] webapps = new File(configure.__JETTY_DIR, configure.__WEBAPP_DIR).listFiles();
		if (webapps != null) {
			for (File dir : webapps) {
				WebAppContext webapp = new WebAppContext(dir.getPath(), "/" + dir.getName());
				webapp.setClassLoader(SmartSyncService.class.getClassLoader());
				webapp.setTempDirectory(new File(tmp, dir.getName()));
				webapp.setAttribute("org.mortbay.ijetty.context", this);
				webapp.setAttribute("org.mortbay.ijetty.contentResolver", getContentResolver());
				webapp.setAttribute("com.skt.sync.version", configure.versionName);
				contexts.addHandler(webapp);
			}
		}
		server.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service recreated by the system gets a null intent, so command stays null and
		// no branch runs.
		String command = intent == null ? null : intent.getStringExtra(Notification.ID_COMMAND);
		Log.d("SmartSyncNoti", "command = " + command);
		if (Notification.CMD_NOTI.equals(command)) {
			notificationServer.sendNotification(intent.getStringExtra(Notification.ID_NOTI_MSG));
		} else if (Notification.CMD_UPDATE_CALLLIST.equals(command)) {
			callLogList.updateList();
		} else if (Notification.CMD_UPDATE_SMSLIST.equals(command)) {
			smsList.updateList();
		} else if (Notification.CMD_SMS.equals(command)) {
			sendSms(intent.getStringExtra(Notification.ID_PHONE_NUMBERS), intent.getStringExtra(Notification.ID_SMS_MESSAGE));
		} else if (Notification.CMD_INSTALL.equals(command)) {
			// A service has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.parse(intent.getStringExtra(Notification.ID_APK_URI)),
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} else if ("APK_UNINSTALL".equals(command)) {
			Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + intent.getStringExtra("PACKAGE_NAME")));
			uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(uninstall);
		}
		return START_STICKY;
	}

	/** numbers as SendSMS joins them: "N1;N2;" */
	private void sendSms(String numbers, String message) {
		SmsManager sm = SmsManager.getDefault();
		// split drops trailing empty strings, so "N1;N2;" yields exactly N1 and N2 and sends two
		// messages.
		for (String number : numbers.split(";")) {
			Intent sent = new Intent(ACTION_SMS_SENT);
			// Sets the package so the broadcast reaches the non-exported receiver registered in
			// onCreate.
			sent.setPackage(getPackageName());
			sent.putExtra(Notification.ID_PHONE_NUMBER, number);
			sent.putExtra(Notification.ID_SMS_MESSAGE, message);
			PendingIntent sentIntent = PendingIntent.getBroadcast(this, smsCount++, sent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			sm.sendTextMessage(number, null, message, sentIntent, null);
		}
	}

	@Override
	public void onDestroy() {
		// A failure while stopping Jetty is only logged, so super.onDestroy still runs.
		unregisterReceiver(smsSentReceiver);
		notificationServer.stop();
		try {
			server.stop();
			Log.i(configure.TAG, configure.jetty_stopped);
		} catch (Exception e) {
			Log.e(configure.TAG, configure.jetty_not_stopped, e);
		}
		super.onDestroy();
	}
}
