package com.skt.sync;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** SmartSyncService started as the app starts it, its util webapp over HTTP on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SmartSyncServiceTest {

	private Application app;
	private ServiceController<SmartSyncService> service;

	@Before
	public void startService() {
		app = RuntimeEnvironment.getApplication();
		// SSL needs the original keystore, which is not in the repo
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(new Configure("").pref_ssl_key, false).commit();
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
		while ((i = shadowOf(app).getNextStartedService()) != null)
			service.withIntent(i).startCommand(0, 1);
	}

	/** Answers "status body" of one request to the service's Jetty. */
	private static String http(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:19292" + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		int status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				b.write(buf, 0, n);
		}
		return status + " " + b.toString("UTF-8");
	}

	@Test
	public void capabilityAnswersItsXml() throws Exception {
		String r = http("GET", "/util/Capability", null);
		assertTrue(r, r.startsWith("200 "));
		assertTrue(r, r.contains("<S:androidversion>35</S:androidversion>"));
		assertTrue(r, r.contains("<S:smartsyncversion>201006291530</S:smartsyncversion>"));
		assertTrue(http("POST", "/util/Capability", "").startsWith("400 "));
	}
}
