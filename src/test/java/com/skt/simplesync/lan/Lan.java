package com.skt.simplesync.lan;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.skt.simplesync.main.ClientTCPManager;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.LoginUserInfo;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The run's own LAN for the device-to-device tests (.ci/run makes it): this host is 10.77.0.1 on
 * bridge cpns0, namespace cpns2 (10.77.0.2) holds the peer copy of the app, cpns3 (10.77.0.3) the
 * stand-in devices. A Lan object is one program running in a namespace, in a JVM of its own.
 */
public class Lan implements Closeable {
	public static final String USER = "owner@example.com", PASSWORD = "secret12";

	private final Process p;
	private final BlockingQueue<String> out = new LinkedBlockingQueue<String>();
	private final List<String> seen = new ArrayList<String>();

	/** Starts mainClass with args in namespace ns, on this test class path, in "/" as an app's process. */
	public Lan(String ns, String... mainAndArgs) throws IOException {
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		List<String> cmd = new ArrayList<String>(Arrays.asList("ip", "netns", "exec", ns,
				System.getProperty("java.home") + "/bin/java", "-Drobolectric.usePreinstrumentedJars=false",
				"--add-opens=java.base/java.io=ALL-UNNAMED", "-cp", cp));
		cmd.addAll(Arrays.asList(mainAndArgs));
		p = new ProcessBuilder(cmd).directory(new File("/")).redirectErrorStream(true).start();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
					for (String l; (l = r.readLine()) != null;)
						out.add(l);
				} catch (IOException e) {
					// process ended
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Waits for an output line that holds text, and returns it. */
	public String await(String text, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end && (p.isAlive() || !out.isEmpty())) {
			String l = out.poll(200, TimeUnit.MILLISECONDS);
			if (l != null && seen.add(l) && l.contains(text))
				return l;
		}
		throw new AssertionError("no '" + text + "' from " + seen.subList(Math.max(0, seen.size() - 30), seen.size()));
	}

	public void tell(String line) {
		PrintStream ps = new PrintStream(p.getOutputStream(), true);
		ps.println(line);
	}

	@Override
	public void close() {
		p.destroy();
		try {
			p.waitFor(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}

	/** Ends the screens that a test opened, last first, and waits for their connection to wind down. */
	public static void end(ActivityController<?>... screens) throws InterruptedException {
		for (ActivityController<?> c : screens)
			if (c != null)
				c.pause().stop().destroy();
		for (int i = 0; i < 100 && ClientTCPManager.bClientTCPManagerThreadIsRunning; i++)
			Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows an activity of class top as the top of the running task, as Android reports it. */
	public static void onTop(Context c, Class<?> top) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(c, top);
		shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(t));
	}

	/** Puts this copy of the app on the LAN as host 10.77.0.n, Wi-Fi on, with the login row of user
	 * and an SD card of 256 MB, half free. */
	public static void join(Context c, int n, String user) {
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		DhcpInfo d = new DhcpInfo();
		d.ipAddress = 10 | 77 << 8 | n << 24;
		d.netmask = 0x00ffffff;
		shadowOf(wm).setDhcpInfo(d);
		WifiInfo wi = wm.getConnectionInfo();
		shadowOf(wi).setMacAddress("02:00:00:00:00:0" + n);
		shadowOf(wi).setSSID("cpns0");
		shadowOf(wm).setConnectionInfo(wi);
		DatabaseManager.openUserDatabase(c);
		DatabaseManager.db.execSQL("update login set email = ?, password = ?, device_name = ?", new Object[] { user, PASSWORD, "Device " + n });
		DatabaseManager.selectLoginUserInfo();
		LoginUserInfo.isUserInfoValid = true;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 65536, 32768, 32768);
		CPNSUtil.checkCPNSFolder();
	}
}
