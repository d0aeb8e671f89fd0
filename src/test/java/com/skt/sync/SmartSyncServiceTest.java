/*
 * Starts SmartSyncService the way the app does, through SmartSyncServiceUtil, then talks to it
 * over loopback: HTTP on port 19292 for its webapps and a raw socket on port 19290 for
 * notifications. Intents started for the service wait in the application's started-service queue
 * until deliverCommands passes them to the running controller. Each test therefore calls
 * deliverCommands after any step that should reach the service. Broadcast receivers run only once
 * the main looper is idled. Each test gets a fresh service, which is destroyed afterwards because
 * both ports are fixed.
 */
package com.skt.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.skt.sync.pims4j.SmsAPI;
import com.skt.sync.provider.sms.Sms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;

import stubs.PimProvider;

/**
 * SmartSyncService started as the app starts it: its webapps over HTTP on loopback, its notification
 * clients on the notification port, the commands its senders start it with.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSyncServiceTest {

	private Application app;
	private ServiceController<SmartSyncService> service;

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		PimProvider.register();
		// SSL needs the original keystore, which is not in the repo
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(new Configure("").pref_ssl_key, false).commit();
		// The SSL preference is switched off just above, under the key a Configure instance names,
		// before anything starts. The util needs an Activity, so a plain one is created; setup and
		// start leave the service intent in the application's queue, where buildService picks it
		// up.
		SmartSyncServiceUtil util = new SmartSyncServiceUtil(Robolectric.buildActivity(Activity.class).create().get());
		util.SetupSmartSyncService();
		util.StartSmartSyncService();
		service = Robolectric.buildService(SmartSyncService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
	}

	@After
	public void stopService() {
		service.destroy();
	}

	/** Hands the service the intents its senders started it with, as Android would. */
	private void deliverCommands() {
		Intent i;
		// Drains the whole queue, so one call delivers every command started so far, in the order
		// they were started.
		while ((i = shadowOf(app).getNextStartedService()) != null)
			service.withIntent(i).startCommand(0, 1);
	}

	/**
	 * Answers "status body" of one request to the service's Jetty, with the given header name and
	 * value pairs. Each request has a connection of its own: a kept-alive one could be a stopped
	 * service's, which Jetty 6 may leave open with no thread to read it when a request ends as it
	 * stops.
	 */
	private static String http(String method, String path, String body, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:19292" + path).openConnection();
		c.setRequestMethod(method);
		c.setReadTimeout(10000);
		c.setRequestProperty("Connection", "close");
		// Headers come as name, value pairs; an odd count would read past the end of the array.
		for (int i = 0; i < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		try {
			if (body != null) {
				c.setDoOutput(true);
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = c.getResponseCode();
			// Error statuses carry their body on the error stream, which can be null, hence the
			// null check below.
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					b.write(buf, 0, n);
			}
			return status + " " + b.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			// A read timeout becomes a test failure that names the request.
			throw new AssertionError(method + " " + path + " got no answer", e);
		}
	}

	@Test
	public void capabilitiesAnswerTheirXml() throws Exception {
		String r = http("GET", "/util/Capability", null);
		assertTrue(r, r.startsWith("200 "));
		// The capability XML carries the Android version and a fixed app version; a POST to the
		// same path is refused with 400.
		assertTrue(r, r.contains("<S:androidversion>35</S:androidversion>"));
		assertTrue(r, r.contains("<S:smartsyncversion>201006291530</S:smartsyncversion>"));
		assertTrue(http("POST", "/util/Capability", "").startsWith("400 "));

		// Robolectric's StatFs uses 4096-byte blocks. Internal total is 100 × 4096 = 409600, and
		// free is the 40 available blocks × 4096 = 163840, not the 50 free ones. External gives
		// 200 × 4096 = 819200 and 10 × 4096 = 40960.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200, 20, 10);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Line feeds are removed so the storage elements can be matched as one string.
		r = http("GET", "/util/SyncManagerCapa", null).replace("\n", "");
		assertTrue(r, r.startsWith("200 "));
		assertTrue(r, r.contains("<S:model>" + android.os.Build.MODEL + "</S:model>"));
		assertTrue(r, r.contains("<S:Internal><S:Total>409600</S:Total><S:Free>163840</S:Free></S:Internal>"
				+ "<S:External><S:Total>819200</S:Total><S:Free>40960</S:Free></S:External>"));
		assertTrue(http("POST", "/util/SyncManagerCapa", "").startsWith("400 "));
	}

	@Test
	public void appManagerListsInstallsUninstallsAndUploads() throws Exception {
		String r = http("GET", "/util/AppManager/List", null);
		assertTrue(r, r.startsWith("200 ") && r.contains("<S:packagename>com.skt.simplesync</S:packagename>"));

		assertTrue(http("POST", "/util/AppManager/Install",
				"<i><uri>file:///sdcard/a.apk</uri><packagename>com.a</packagename><version>2</version></i>").startsWith("200 "));
		assertTrue(http("POST", "/util/AppManager/Uninstall", "<u><packagename>com.b</packagename></u>").startsWith("200 "));
		// Install and Uninstall only answer 200 here. Once the commands are delivered, the
		// uninstall's ACTION_DELETE comes off the started-activity queue before the install's
		// ACTION_VIEW.
		deliverCommands();
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.b", uninstall.getDataString());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file:///sdcard/a.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The first PUT writes bytes 0 to 9. The second carries Content-Range bytes 10-14/15, so
		// its five bytes follow them and the file holds all 15.
		assertTrue(http("PUT", "/util/AppManager/up.apk", "0123456789").startsWith("200 "));
		assertTrue(http("PUT", "/util/AppManager/up.apk", "abcde", "Content-Range", "bytes 10-14/15").startsWith("200 "));
		assertEquals("0123456789abcde", new String(java.nio.file.Files.readAllBytes(new File(app.getFilesDir(), "up.apk").toPath())));
	}

	@Test
	public void sendSmsSendsToEachNumber() throws Exception {
		String r = http("POST", "/util/SendSMS", "<x xmlns:S=\"SYNC:\"><message>hello</message>"
				+ "<target><S:phone>0101111</S:phone><phone>0102222</phone></target></x>");
		// The answer is 207 with one status per number; both the prefixed S:phone and the plain
		// phone element count as targets.
		assertTrue(r, r.startsWith("207 "));
		assertTrue(r, r.contains("<S:phone>0101111</S:phone>\n<S:status>OK</S:status>"));
		assertTrue(r, r.contains("<S:phone>0102222</S:phone>\n<S:status>OK</S:status>"));
		deliverCommands();
		// The last message sent went to the second number, so numbers are sent in the order given.
		ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0102222", last.getDestinationAddress());
		assertEquals("hello", last.getText());
		// FLAG_NO_CREATE only looks up an existing sent PendingIntent with request code 0, and its
		// saved intent names the first number.
		PendingIntent first = PendingIntent.getBroadcast(app, 0, new Intent(SmartSyncService.ACTION_SMS_SENT).setPackage(app.getPackageName()),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		assertEquals("0101111", shadowOf(first).getSavedIntent().getStringExtra("NUMBER"));

		// A body with no target is refused with 400.
		assertTrue(http("POST", "/util/SendSMS", "<x><message>hello</message></x>").startsWith("400 "));
	}

	@Test
	public void groupDavAnswersThroughTheServer() throws Exception {
		ContentValues row = new ContentValues();
		row.put(CallLog.Calls.NUMBER, "0105555");
		row.put(CallLog.Calls.DATE, 2000L);
		// The row goes in through the content resolver, and the id parsed from the returned URI is
		// the one GroupDAV serves.
		long id = ContentUris.parseId(app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row));
		String r = http("GET", "/groupdav/CallLog/" + id, null);
		assertTrue(r, r.startsWith("200 ") && r.contains("X-CALLLOG-NUMBER:0105555"));
	}

	/** Reads one NUL-terminated notification. */
	private static String readNotification(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Stops at the NUL, which is dropped, or at end of stream; with a socket timeout set, a
		// read that waits too long throws SocketTimeoutException.
		for (int c; (c = in.read()) > 0;)
			b.write(c);
		return b.toString("UTF-8");
	}

	@Test
	public void notificationsReachAClient() throws Exception {
		Socket client = new Socket("127.0.0.1", 19290);
		// The one-second timeout lets the loop below resend the battery notification instead of
		// blocking.
		client.setSoTimeout(1000);
		InputStream in = client.getInputStream();
		String low = null;
		// the server takes the client in on its own thread: notify until it has
		for (int i = 0; low == null && i < 20; i++) {
			// Each round broadcasts, runs the receivers on the main looper, delivers their
			// commands and waits up to 1 s. A timeout leaves low null and tries again, up to 20
			// times.
			app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
			shadowOf(Looper.getMainLooper()).idle();
			deliverCommands();
			try {
				low = readNotification(in);
			} catch (SocketTimeoutException e) {
			}
		}
		assertTrue(low, low.contains("<S:lowbattery />"));

		// an SMS-DELIVER PDU from 01012345678 saying "hi"
		byte[] pdu = { 0x00, 0x04, 0x0B, (byte) 0x81, 0x10, 0x10, 0x32, 0x54, 0x76, (byte) 0xF8, 0x00, 0x00,
				0x21, 0x20, 0x11, 0x41, 0x35, 0x40, 0x00, 0x02, (byte) 0xE8, 0x34 };
		// The PDU goes in the pdus extra of SMS_RECEIVED, as an array of byte arrays.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }));
		shadowOf(Looper.getMainLooper()).idle();
		deliverCommands();
		String sms = readNotification(in);
		assertTrue(sms, sms.contains("<S:sms>\n<S:phone>01012345678</S:phone>\n<S:message><![CDATA[hi]]></S:message>"));

		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "0103333"));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "0103333");
		shadowOf(Looper.getMainLooper()).idle();
		deliverCommands();
		String call = readNotification(in);
		assertTrue(call, call.contains("<S:call>\n<S:phone>0103333</S:phone>"));
		// the call ends: the call list is read again
		ContentValues row = new ContentValues();
		row.put(CallLog.Calls.NUMBER, "0103333");
		row.put(CallLog.Calls.DATE, 1000L);
		row.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		// The call-log row is inserted before the state goes idle, so the list the service reads
		// again on idle already holds it.
		long callId = ContentUris.parseId(app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row));
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		deliverCommands();
		// The trailing "<" keeps the id from matching as the prefix of a longer id.
		assertTrue(service.get().callLogList.getListXML().contains("/groupdav/CallLog/" + callId + "<"));

		// a sent SMS: its sent result is stored, notified, and the SMS list is read again
		service.withIntent(new Intent(app, SmartSyncService.class).putExtra("COMMAND", "SEND_SMS")
				.putExtra("NUMBERS", "0104444;").putExtra("MESSAGE", "sent text")).startCommand(0, 1);
		// NUMBERS is a semicolon-separated list, holding one number here. Firing the sent
		// PendingIntent with RESULT_OK reports that message as sent; the empty callback only fills
		// send's parameter.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()
				.send(app, Activity.RESULT_OK, null, (pi, intent, code, data, extras) -> {}, null);
		shadowOf(Looper.getMainLooper()).idle();
		deliverCommands();
		String sent = readNotification(in);
		// The etag is the new SMS id, a colon and digits; the id is cut out so the stored body can
		// be read back.
		assertTrue(sent, sent.matches("(?s).*<S:smssent>\n<S:phone>0104444</S:phone>\n<S:etag>(\\d+):\\d+</S:etag>\n<S:result>OK</S:result>.*"));
		String smsId = sent.replaceAll("(?s).*<S:etag>(\\d+):.*", "$1");
		assertEquals("sent text", ((Sms) SmsAPI.getAPI(app).getSmsItems(new String[] { smsId }).get(smsId)).getBody());
		assertTrue(service.get().smsList.getListXML().contains("/groupdav/SMS/" + smsId + "<"));

		// what the app hands the service through its binder
		IRemoteInterface remote = IRemoteInterface.Stub.asInterface(service.get().onBind(new Intent(IRemoteInterface.class.getName())));
		// onBind with the interface's name gives the app's binder, and a notification sent through
		// it reaches the socket client unchanged.
		assertTrue(remote.sendNotification("key", "<S:notify xmlns:S='SYNC:'/>"));
		assertEquals("<S:notify xmlns:S='SYNC:'/>", readNotification(in));
		client.close();
	}
}
