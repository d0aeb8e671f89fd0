/*
 * Drives the settings activity under Robolectric and checks each setting both on screen and in row
 * 1 of the login table. Every test starts from openSettings, which opens the user database and
 * loads the login row before the activity is built. For rows that open a popup, the test takes the
 * intent the screen started for a result and builds the popup from it. It then presses the popup's
 * buttons and feeds the popup's result back with receiveResult, so the screen's value text can be
 * checked. The static flags in LoginUserInfo and SimpleSyncConfig are checked alongside the stored
 * columns.
 */
package com.skt.simplesync.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.main.SimpleSyncConfig;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.LoginUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's rows and the popups they open, with the login row they store into. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	private SettingActivity settings;
	private Intent started;

	@Before
	public void openSettings() {
		// External storage is marked as mounted before the database opens; the assertTrue fails
		// the setup if openUserDatabase reports false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(DatabaseManager.openUserDatabase(RuntimeEnvironment.getApplication()));
		DatabaseManager.selectLoginUserInfo();
		// Set directly, so no login step runs before the screen is built.
		LoginUserInfo.isUserInfoValid = true;
		// setup() takes the activity through create, start and resume to visible, so its views
		// exist and their listeners are attached.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Sends a down and an up event at the same time and point, so the view's touch handling runs,
	 * rather than calling its click listener directly as performClick does.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String stored(String column) {
		// Reopens the database if it was closed after setup, so a check made after a popup can
		// still read the row.
		if (!DatabaseManager.db.isOpen()) DatabaseManager.openUserDatabase(RuntimeEnvironment.getApplication());
		// Reads one column of the login row with _id 1; moveToFirst fails the test if that row is
		// missing.
		Cursor c = DatabaseManager.db.query("login", new String[] { column }, "_id = 1", null, null, null, null);
		assertTrue(c.moveToFirst());
		String s = c.getString(0);
		c.close();
		return s;
	}

	/**
	 * Takes the next activity the settings screen started for a result and checks its request code
	 * and target class. It keeps the intent in started for a later receiveResult and builds the
	 * popup from that same intent, so the popup sees its extras.
	 */
	private <T extends Activity> T popup(Class<T> c, int requestCode) {
		ShadowActivity.IntentForResult r = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(requestCode, r.requestCode);
		started = r.intent;
		assertEquals(c.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(c, started).setup().get();
	}

	@Test
	public void autoLoginRowTogglesAndIsStored() {
		View row = settings.findViewById(R.id.setting_screen_auto_login_layout);
		// The first tap selects the checkbox and stores "1", and the second clears it and stores
		// "0", so the row toggles rather than only setting.
		tap(row);
		assertTrue(settings.findViewById(R.id.setting_screen_auto_login_checkbox).isSelected());
		assertTrue(LoginUserInfo.isAuto_login_flag());
		assertEquals("1", stored("auto_login_flag"));
		tap(row);
		assertFalse(LoginUserInfo.isAuto_login_flag());
		assertEquals("0", stored("auto_login_flag"));
	}

	@Test
	public void deviceNameChangesThroughItsPopupAndRefusesBadNames() {
		tap(settings.findViewById(R.id.setting_screen_device_name_layout));
		ChangeDeviceNamePopupActivity p = popup(ChangeDeviceNamePopupActivity.class, 13101);
		EditText name = (EditText) p.findViewById(R.id.change_device_name_edittext);
		View ok = p.findViewById(R.id.change_device_name_ok_btn);
		// Whitespace-only input gets its own toast, apart from the character check that refuses
		// "my@phone"; in both cases the popup stays open.
		name.setText("   ");
		ok.performClick();
		assertEquals("Enter a device name.", ShadowToast.getTextOfLatestToast());
		name.setText("my@phone");
		ok.performClick();
		assertEquals("Use only letters, digits, spaces, _ and - in the device name.", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		// Letters, a space, a digit and an underscore pass, so the popup finishes and writes the
		// name before the settings screen gets any result.
		name.setText("My Tab_2");
		ok.performClick();
		assertTrue(p.isFinishing());
		assertEquals("My Tab_2", stored("device_name"));
		// Hands the popup's result code and intent back under the intent it was started with, so
		// the settings screen refreshes its value text.
		shadowOf(settings).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("My Tab_2", ((TextView) settings.findViewById(R.id.setting_screen_device_name_value)).getText().toString());
		assertTrue(DatabaseManager.db.isOpen());
	}

	@Test
	public void receiveModeSwitchesBetweenOverwriteAndSkip() {
		tap(settings.findViewById(R.id.setting_screen_receive_set_layout));
		SettingReceiveSetPopupScreenActivity p = popup(SettingReceiveSetPopupScreenActivity.class, 13102);
		// Skip stores "1" and clears the overwrite flag; the override button below stores "0" and
		// sets it.
		p.findViewById(R.id.setting_receive_set_popup_skip_btn).performClick();
		assertEquals("1", stored("receive_set"));
		assertFalse(LoginUserInfo.isbIsOverWrite());
		shadowOf(settings).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals(settings.getString(R.string.skip), ((TextView) settings.findViewById(R.id.setting_screen_receive_set_value)).getText().toString());

		// This second popup is built without an intent and no result is fed back; the check below
		// reads only what its button stored.
		SettingReceiveSetPopupScreenActivity again = Robolectric.buildActivity(SettingReceiveSetPopupScreenActivity.class).setup().get();
		again.findViewById(R.id.setting_receive_set_popup_override_write_btn).performClick();
		assertEquals("0", stored("receive_set"));
		assertTrue(LoginUserInfo.isbIsOverWrite());
	}

	@Test
	public void hiddenTapPatternSwitchesTheServers() {
		View top = settings.findViewById(R.id.setting_screen_top_image), button = settings.findViewById(R.id.setting_screen_button);
		boolean before = SimpleSyncConfig.gServerFlag;
		// Nine clicks in all: five on the top image, two on the button, then two on the top image;
		// the flag must not change until the tenth.
		for (View v : new View[] { top, top, top, top, top, button, button, top, top })
			v.performClick();
		assertEquals(before, SimpleSyncConfig.gServerFlag);
		top.performClick();
		// The tenth click flips the server flag; the devmode view ends up visible only when the
		// flag was true before, that is, when it is now false.
		assertEquals(!before, SimpleSyncConfig.gServerFlag);
		assertEquals(before ? View.VISIBLE : View.INVISIBLE, settings.findViewById(R.id.devmode).getVisibility());
		// gServerFlag is static, so it is put back for any later test in the same run.
		SimpleSyncConfig.gServerFlag = before;
	}
}
