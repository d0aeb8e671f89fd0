package com.skt.simplesync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts the app as Android would. It launches the activity that the
 * manifest names as MAIN/LAUNCHER, then each activity that the open screen starts, and writes
 * each screen as it shows to target/screens/N-Name.png. Run with:
 * mvn test-compile surefire:test -Dtest=StartApp (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// the outside servers the screens sign in, update and meet through (README, "Stand-ins")
		StandIns.start();
		// the device: its storage card is mounted and it is on a Wi-Fi network
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		int toasts = 0;
		for (int n = 1; next != null && n <= 8; n++) {
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, next).setup().get();
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			File png = new File(dir, n + "-" + c.getSimpleName() + ".png");
			write(a.getWindow().getDecorView(), png);
			System.out.println("screen " + n + ": " + c.getName() + " -> " + png);
			next = null;
			// the screen works on its own (handlers, threads, servers) until it starts the next one
			for (long end = System.currentTimeMillis() + 20000; next == null && !a.isFinishing()
					&& System.currentTimeMillis() < end; ) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				next = shadowOf(app).getNextStartedActivity();
				if (next == null) Thread.sleep(50);
			}
			if (next == null) next = shadowOf(app).getNextStartedActivity();
			if (shadowOf(app).getShownToasts().size() > toasts) {
				toasts = shadowOf(app).getShownToasts().size();
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	private static void write(View v, File png) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
