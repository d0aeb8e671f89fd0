package com.skt.simplesync.loginscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.main.MainActivity;
import com.skt.simplesync.splashscreen.SplashScreenActivity;
import com.skt.simplesync.util.DatabaseManager;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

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

import stubs.MemberServer;
import stubs.PresenceServer;
import stubs.StandIns;
import stubs.UpdateServer;

/** The sign-in jobs through the app's screens, against the member, update and presence stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		app = RuntimeEnvironment.getApplication();
		// screens and the database that an earlier test of this JVM left in statics
		LoginScreenActivity.bLoginScreenActivityIsRunning = false;
		SplashScreenActivity.bSplashScreenActivityIsRunning = false;
		DeviceListScreenActivity.bDeviceListScreenActivityIsRunning = false;
		DatabaseManager.db = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with its card
	}

	/** Runs the main looper, which the app's threads post to, until what is awaited is there. */
	private <T> T waitFor(Supplier<T> what) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T t = what.get();
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(50);
		}
		fail("timed out");
		return null;
	}

	/** The next screen of that class that the app started, past the dialogs started before it. */
	private Intent nextScreen(Class<?> screen) throws InterruptedException {
		return waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app).getNextStartedActivity()) != null && !screen.getName().equals(i.getComponent().getClassName()))
				;
			return i;
		});
	}

	/** The next dialog that the screen opened for a result, past the screens opened plainly. */
	private ShadowActivity.IntentForResult nextDialog(Activity screen) throws InterruptedException {
		return waitFor(() -> {
			ShadowActivity.IntentForResult r;
			while ((r = shadowOf(screen).getNextStartedActivityForResult()) != null && r.requestCode < 0)
				;
			return r;
		});
	}

	/** Answers the next dialog that the screen opened for a result, of that class, with the button of that id. */
	private void answer(Activity screen, Class<? extends Activity> dialog, int button) throws InterruptedException {
		ShadowActivity.IntentForResult r = nextDialog(screen);
		assertScreen(dialog, r.intent);
		Activity d = Robolectric.buildActivity(dialog, r.intent).setup().get();
		d.findViewById(button).performClick();
		shadowOf(screen).receiveResult(r.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
	}

	private static void assertScreen(Class<?> screen, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	private String toastAfter(String before) throws InterruptedException {
		return waitFor(() -> before.equals(ShadowToast.getTextOfLatestToast()) ? null : ShadowToast.getTextOfLatestToast());
	}

	/** The app's start: the splash screen, which opens the login screen when no auto-login is stored. */
	private LoginScreenActivity loginScreen() throws InterruptedException {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent i = nextScreen(LoginScreenActivity.class);
		return Robolectric.buildActivity(LoginScreenActivity.class, i).setup().get();
	}

	private static void logIn(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.login_screen_email_line_edit)).setText(email);
		((EditText) login.findViewById(R.id.login_screen_password_line_edit)).setText(password);
		login.findViewById(R.id.login_screen_login_btn).performClick();
	}

	private static void register(String email) {
		assertEquals(ServerLogin.REG_SUCCESS, ServerLogin.registration(email, email, "secret12", "01012345678", "kr"));
	}

	/** The e-mail of the stored login row, read on a connection of the test's own. */
	private String storedEmail() {
		try (SQLiteDatabase db = app.openOrCreateDatabase("iceberg", 0, null);
				Cursor c = db.rawQuery("select email from login", null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void logInChecksTheEmailThenThePasswordThenOpensTheDeviceList() throws Exception {
		register("user@example.com");
		LoginScreenActivity login = loginScreen();

		logIn(login, "", "secret12");
		assertEquals(app.getString(R.string.id_empty), ShadowToast.getTextOfLatestToast());

		logIn(login, "user@example.com", "wrong123");
		assertEquals(app.getString(R.string.pw_wrong), toastAfter(app.getString(R.string.id_empty)));

		// an account of the identity provider that has not joined: code 7 asks to join, and after the
		// terms it is registered at once and logs in
		MemberServer.idpAccounts.put("idp@example.com", "secret34");
		logIn(login, "idp@example.com", "secret34");
		answer(login, ConfirmRegisterMemberDialogActivity.class, R.id.ib_register_member_ok);
		agreeToTheTerms(Robolectric.buildActivity(RegistMemberScreenActivity.class, nextScreen(RegistMemberScreenActivity.class)).setup().get());
		Intent i = nextScreen(LoginScreenActivity.class);
		LoginScreenActivity.bLoginScreenActivityIsRunning = false; // the first login screen went on to registration
		login = Robolectric.buildActivity(LoginScreenActivity.class, i).setup().get();
		assertScreen(LoginRegisterSuccessDialog.class, nextDialog(login).intent);
		logIn(login, "idp@example.com", "secret34");
		nextScreen(DeviceListScreenActivity.class);
		waitFor(() -> "idp@example.com".equals(storedEmail()));
	}

	@Test
	public void registrationAfterTheTermsChecksTheEmailAndTheNewAccountLogsIn() throws Exception {
		register("taken@example.com");
		LoginScreenActivity login = loginScreen();
		login.findViewById(R.id.logun_screen_regist_member_btn).performClick();
		Intent i = nextScreen(RegistMemberScreenActivity.class);
		RegistMemberScreenActivity reg = Robolectric.buildActivity(RegistMemberScreenActivity.class, i).setup().get();

		// the first page of terms shows at once
		assertEquals(app.getString(R.string.regist_member_screen_top_text_terms1), ((TextView) reg.findViewById(R.id.regist_member_screen_top_text)).getText().toString());
		assertEquals(app.getString(R.string.smartsync_terms_use1), ((TextView) reg.findViewById(R.id.regist_member_screen_terms_text)).getText().toString());
		agreeToTheTerms(reg);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.regist_member_screen_enter_layout).getVisibility());

		EditText email = reg.findViewById(R.id.regist_member_screen_email_line_edit);
		email.setText("taken@example.com");
		reg.findViewById(R.id.regist_member_screen_confirm_duplication_btn).performClick();
		ShadowActivity.IntentForResult dup = nextDialog(reg);
		assertScreen(ConfirmDuplicationDialogActivity.class, dup.intent);

		Thread.sleep(1100); // the button takes one click a second
		email.setText("new@example.com");
		reg.findViewById(R.id.regist_member_screen_confirm_duplication_btn).performClick();
		EditText id = reg.findViewById(R.id.regist_member_screen_id_line_edit);
		waitFor(() -> "new@example.com".equals(id.getText().toString()));
		assertEquals(app.getString(R.string.email_is_available), ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.regist_member_screen_password_line_edit)).setText("secret12");
		((EditText) reg.findViewById(R.id.regist_member_screen_password_confirm_line_edit)).setText("secret12");
		reg.findViewById(R.id.regist_member_screen_complete_btn).performClick();
		i = nextScreen(LoginScreenActivity.class);

		LoginScreenActivity.bLoginScreenActivityIsRunning = false; // the first login screen went on to registration
		login = Robolectric.buildActivity(LoginScreenActivity.class, i).setup().get();
		assertScreen(LoginRegisterSuccessDialog.class, nextDialog(login).intent);
		login.findViewById(R.id.login_screen_login_btn).performClick();
		nextScreen(DeviceListScreenActivity.class);
	}

	/** Two pages of terms of use, two of privacy policy: the second and the last are agreed to. */
	private static void agreeToTheTerms(RegistMemberScreenActivity reg) {
		View next = reg.findViewById(R.id.regist_member_screen_terms_next_btn);
		CheckBox agree = reg.findViewById(R.id.regist_member_screen_terms_assent_check);
		next.performClick();
		agree.setChecked(true);
		next.performClick();
		next.performClick();
		agree.setChecked(true);
		next.performClick();
		agree.setChecked(true);
		next.performClick();
	}

	@Test
	public void findPasswordSendsToAKnownEmailOnly() throws Exception {
		register("known@example.com");
		LoginScreenActivity login = loginScreen();
		login.findViewById(R.id.logun_screen_id_pw_find_btn).performClick();
		Intent i = nextDialog(login).intent;
		assertScreen(FindIdPwDialogActivity.class, i);
		FindIdPwDialogActivity find = Robolectric.buildActivity(FindIdPwDialogActivity.class, i).setup().get();
		EditText email = find.findViewById(R.id.email_input_string);

		email.setText("nobody@example.com");
		find.findViewById(R.id.find_ok).performClick();
		assertEquals(app.getString(R.string.id_fail), toastAfter(""));
		assertEquals(View.INVISIBLE, find.findViewById(R.id.send_message_linearLayout).getVisibility());

		email.setText("known@example.com");
		find.findViewById(R.id.find_ok).performClick();
		assertEquals(View.VISIBLE, find.findViewById(R.id.send_message_linearLayout).getVisibility());
	}

	/** Stores a login row with auto-login, as a login with the box checked leaves it, and starts the app. */
	private Intent startWithAutoLogin(String email) throws InterruptedException {
		register(email);
		DatabaseManager.openUserDatabase(app);
		ContentValues cv = new ContentValues();
		cv.put("email", email);
		cv.put("password", "secret12");
		cv.put("auto_login_flag", true);
		DatabaseManager.db.update("login", cv, "_id = 1", null);
		DatabaseManager.db.close();
		DatabaseManager.db = null;
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		return nextScreen(DeviceListScreenActivity.class);
	}

	@Test
	public void autoLoginGoesFromTheSplashStraightToTheDeviceList() throws Exception {
		startWithAutoLogin("auto@example.com");
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialogAndTheScreenEnds() throws Exception {
		int code = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		Path newer = Files.createTempFile("version", ".xml");
		Files.writeString(newer, Files.readString(UpdateServer.versionFile).replace("<code>" + code + "<", "<code>" + (code + 1) + "<"));
		Path current = UpdateServer.versionFile;
		UpdateServer.versionFile = newer;
		try {
			register("update@example.com");
			LoginScreenActivity login = loginScreen();
			logIn(login, "update@example.com", "secret12");
			answer(login, UpdateDialogActivity.class, R.id.ib_update_no);
			assertTrue(login.isFinishing());
		} finally {
			UpdateServer.versionFile = current;
		}
	}

	@Test
	public void theDeviceListShowsAPeerThatThePresenceServerReports() throws Exception {
		// a PC and a photo frame of the same account log in to the presence server
		byte[] user = "peer@example.com".getBytes("UTF-16LE");
		for (String[] d : new String[][] { { "Office PC", "PC" }, { "Frame", "DPF" } }) {
			ByteBuffer f = ByteBuffer.allocate(200).put("CPNS".getBytes()).put((byte) 1).put((byte) 0).putInt(0).putShort((short) 0x0101).putInt(0);
			f.putShort((short) 1).putShort((short) 0);
			for (String s : d)
				f.putShort((short) (2 * s.length())).put(s.getBytes("UTF-16LE"));
			f.putShort((short) 6).put(new byte[] { 2, 0, 0, 0, 0, (byte) d[0].length() }).putShort((short) 18).put("127.0.0.1".getBytes("UTF-16LE"));
			f.putInt(8989).put((byte) 8).put((byte) 0).putShort((short) user.length).put(user).putShort((short) 2).put(d[1].substring(0, 1).getBytes("UTF-16LE"));
			f.putInt(6, f.position());
			try (Socket device = new Socket("127.0.0.1", PresenceServer.PORT)) {
				device.setSoTimeout(10000);
				OutputStream out = device.getOutputStream();
				out.write(f.array(), 0, f.position());
				device.getInputStream().read(new byte[100]);
			}
		}

		Intent i = startWithAutoLogin("peer@example.com");
		ActivityController<DeviceListScreenActivity> screen = Robolectric.buildActivity(DeviceListScreenActivity.class, i).setup();
		DeviceListScreenActivity list = screen.get();
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo(); // the list is in front
		front.topActivity = i.getComponent();
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(front));
		Gallery gallery = list.findViewById(R.id.device_list_screen_gallery);
		ImageView icon = gallery.getAdapter().getView(position(gallery, "Office PC"), null, gallery).findViewById(R.id.iv_icon);
		assertEquals(R.drawable.device_list_screen_pc_image, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// the frame can't be reached (no relay answers): the list says so and takes it out (the presence
		// server, which still lists it, brings it back at the list's next refresh)
		MainActivity.bMainActivityIsRunning = false;
		int frame = position(gallery, "Frame");
		gallery.performItemClick(null, frame, frame);
		ShadowActivity.IntentForResult open = nextDialog(list);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open.intent).setup().get();
		waitFor(() -> main.isFinishing());
		shadowOf(list).receiveResult(open.intent, shadowOf(main).getResultCode(), shadowOf(main).getResultIntent());
		waitFor(() -> app.getString(R.string.device_list_unable_connect).equals(ShadowToast.getTextOfLatestToast()));
		screen.destroy(); // its servers and the presence session end
	}

	/** The position of the device list's item of that title, once it is listed. */
	private int position(Gallery gallery, String title) throws InterruptedException {
		return waitFor(() -> {
			for (int n = 0; n < gallery.getAdapter().getCount(); n++) {
				View v = gallery.getAdapter().getView(n, null, gallery);
				if (title.equals(((TextView) v.findViewById(R.id.tv_title)).getText().toString()))
					return n;
			}
			return null;
		});
	}
}
