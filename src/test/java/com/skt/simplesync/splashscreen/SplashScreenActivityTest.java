/*
 * Launches the splash activity with the app's own launcher intent and checks its two outcomes.
 * With storage mounted and no earlier run recorded, it creates the SimpleSync folders and then
 * starts the login screen, which arrives only after work done off the main thread, so the test
 * polls for it. With ErrorChecker holding a PID that matches a running process of this package, it
 * finishes during create with a toast and starts nothing.
 */
package com.skt.simplesync.splashscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.skt.simplesync.R;
import com.skt.simplesync.loginscreen.LoginScreenActivity;
import com.skt.simplesync.util.ErrorChecker;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The launcher activity: the storage folders and the way to the login screen, or the refusal of a second run. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent launch() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	@Test
	public void firstLaunchMakesFoldersAndOpensLogin() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(SplashScreenActivity.class, launch()).setup();
		for (String d : new String[] { "Music", "Video", "Photo", "Files" })
			assertTrue(d, new File(Environment.getExternalStorageDirectory(), "SimpleSync/" + d).isDirectory());
		// the login manager's thread finds no stored auto-login and the splash moves on
		Intent next = null;
		// Polls for up to ten seconds of wall time, running 100 ms of main-looper time per round
		// and sleeping 50 ms between rounds, until some activity has been started.
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(LoginScreenActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void launchWhileLivePidIsRecordedEnds() {
		ErrorChecker.initialize(app);
		// The recorded PID and the faked running process both use 4242 and this package name,
		// which the splash treats as a second run.
		ErrorChecker.setCurrentPID("4242");
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 4242, new String[] { app.getPackageName() });
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));
		// Only create() runs, so the finish and the toast must both happen there.
		Activity a = Robolectric.buildActivity(SplashScreenActivity.class, launch()).create().get();
		assertTrue(a.isFinishing());
		assertEquals(app.getString(R.string.simple_sync_is_already_running), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
