package com.skt.simplesync.daemon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.skt.simplesync.R;
import com.skt.simplesync.main.MainActivity;
import com.skt.simplesync.setting.SettingActivity;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.LoginUserInfo;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SD card taken out while screens are open: the system's broadcast closes them. */
@RunWith(RobolectricTestRunner.class)
public class SDCardRemovedTest {

	@Test
	public void openScreensClose() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginUserInfo.isUserInfoValid = true;
		MainActivity.bMainActivityIsRunning = false;
		SDCardMountReceiver.initRegisterList();
		DatabaseManager.openUserDatabase(RuntimeEnvironment.getApplication());
		ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(MainActivity.LAUNCH_MY_STORAGE_MODE, true)).setup();
		ActivityController<SettingActivity> settingScreen = Robolectric.buildActivity(SettingActivity.class).setup();
		MainActivity main = mainScreen.get();
		SettingActivity settings = settingScreen.get();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// the system delivers its broadcast to the receivers the manifest declares for it
		Intent removed = new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///sdcard"));
		List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(removed);
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), removed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		assertTrue(SDCardMountReceiver.isUnmounted());
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		assertEquals(main.getString(R.string.sdcard_check_message), ShadowToast.getTextOfLatestToast());
		mainScreen.pause().stop().destroy();
		settingScreen.pause().stop().destroy();
	}
}
