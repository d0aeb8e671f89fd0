package com.skt.simplesync.devicelistscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Gallery;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.main.MainActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.LoginUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The device list's own buttons: Quick, the Wi-Fi and hotspot settings, and Back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {

	private ActivityController<DeviceListScreenActivity> controller;
	private DeviceListScreenActivity list;

	@Before
	public void open() {
		Context c = RuntimeEnvironment.getApplication();
		DatabaseManager.openUserDatabase(c);
		DatabaseManager.db.execSQL("update login set email = ?, password = ?", new Object[] { "me@example.com", "secret1" });
		DatabaseManager.selectLoginUserInfo();
		LoginUserInfo.isUserInfoValid = true;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CPNSUtil.checkCPNSFolder();
		controller = Robolectric.buildActivity(DeviceListScreenActivity.class).setup();
		list = controller.get();
	}

	@After
	public void close() {
		if (!list.isDestroyed()) controller.pause().stop().destroy();
	}

	private void back() {
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private <T extends Activity> T answer(Class<T> c, ShadowActivity.IntentForResult asked) {
		assertEquals(c.getName(), asked.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, asked.intent).setup().get();
	}

	@Test
	public void quickTakesANumberOfFourOrMoreAndLeavesAgain() throws Exception {
		String user = CPNSServerThread.sUserID;
		list.findViewById(R.id.device_list_screen_quick_btn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		QuickPopupDialogActivity popup = answer(QuickPopupDialogActivity.class, asked);
		EditText number = (EditText) popup.findViewById(R.id.et_quick);
		number.setText("123");
		popup.findViewById(R.id.ib_ok).performClick();
		assertFalse(popup.isFinishing());
		number.setText("1234");
		popup.findViewById(R.id.ib_ok).performClick();
		assertTrue(popup.isFinishing());
		shadowOf(list).receiveResult(asked.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		assertEquals("1234", CPNSServerThread.sUserID);
		assertEquals("1234", LoginUserInfo.mEmailAddress);

		Thread.sleep(1001); // the button drops a press less than a second after the last
		list.findViewById(R.id.device_list_screen_quick_btn).performClick();
		assertEquals(user, CPNSServerThread.sUserID);
		assertEquals(list.getString(R.string.quick_has_been_disconnected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myPhoneOpensTheMainScreenOnItsOwnStorage() {
		MainActivity.bMainActivityIsRunning = false;
		Gallery devices = (Gallery) list.findViewById(R.id.device_list_screen_gallery);
		devices.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(MainActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertTrue(asked.intent.getBooleanExtra(MainActivity.LAUNCH_MY_STORAGE_MODE, false));
		assertEquals(MainActivity.ACTIVITY_ID, asked.requestCode);
	}

	@Test
	public void wifiAndHotspotButtonsOpenTheSystemSettings() {
		list.findViewById(R.id.device_list_screen_wifi_btn).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
		list.findViewById(R.id.device_list_screen_mobile_ap_btn).performClick();
		assertEquals("com.android.settings.wifi.WifiApSettings", shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondLaunchFinishesAndLeavesTheRunningListAlone() {
		ActivityController<DeviceListScreenActivity> second = Robolectric.buildActivity(DeviceListScreenActivity.class).create();
		assertTrue(second.get().isFinishing());
		second.destroy();
		assertSame(list, DeviceListScreenActivity.getInstance());
		assertTrue(DeviceListScreenActivity.isCPNSServerThreadWorking());
		assertNotNull(DatabaseManager.db);
	}

	@Test
	public void backAsksAndThenEndsTheApp() {
		back(); // while the search waits, Back only ends the waiting
		back();
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		TerminatePopupDialogActivity popup = answer(TerminatePopupDialogActivity.class, asked);
		popup.findViewById(R.id.ib_terminate_ok).performClick();
		shadowOf(list).receiveResult(asked.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		assertTrue(list.isFinishing());
		controller.pause().stop().destroy();
		assertNull(DatabaseManager.db);
	}
}
