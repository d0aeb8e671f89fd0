/*
 * Opens four dialog activities straight from intents, without the screens that would start them,
 * and checks what each shows and returns. LoginErrorDialogActivity and MessagePopupDialogActivity
 * show text chosen by their extras. EditPhotoDialogActivity and
 * SettingDeviceDisplayPopupScreenActivity return a string in their result intent, taken from the
 * typed text or the pressed button's label. Each dialog is checked with Robolectric's shadow of
 * its result code and intent.
 */
package com.skt.simplesync.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.loginscreen.LoginErrorDialogActivity;
import com.skt.simplesync.setting.SettingDeviceDisplayPopupScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The dialogs that nothing starts yet: each opens with its extras and gives its result. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedDialogsTest {

	/**
	 * setup() runs create, start and resume, so the returned dialog is fully laid out.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void eachOpensWithItsExtrasAndGivesItsResult() {
		// These extras pick both the title and the message that the next two assertions expect.
		LoginErrorDialogActivity login = open(LoginErrorDialogActivity.class,
				new Intent().putExtra("ERROR_SCREEN", 1).putExtra("ERROR_CODE", 768));
		assertEquals(login.getString(R.string.regist_member_text), ((TextView) login.findViewById(R.id.tv_title_login)).getText().toString());
		assertEquals(login.getString(R.string.change_password_success), ((TextView) login.findViewById(R.id.tv_message_login)).getText().toString());
		// The OK button gives RESULT_OK.
		login.findViewById(R.id.ib_ok_login).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		EditPhotoDialogActivity photo = open(EditPhotoDialogActivity.class, new Intent());
		((EditText) photo.findViewById(R.id.et_input_string)).setText("Beach");
		photo.findViewById(R.id.ib_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
		assertEquals("Beach", shadowOf(photo).getResultIntent().getStringExtra(EditPhotoDialogActivity.INPUT_STRING));

		// The success count 4 and failure count 1 must each appear right after their string in the
		// summary.
		ActivityController<MessagePopupDialogActivity> popup = Robolectric.buildActivity(MessagePopupDialogActivity.class, new Intent().putExtra("SCREEN_ID", 3)
				.putExtra(MessagePopupDialogActivity.FILETRANSFERSUCCESSCOUNT, 4).putExtra(MessagePopupDialogActivity.FILETRANSFERFAILEDCOUNT, 1)).setup();
		MessagePopupDialogActivity message = popup.get();
		String summary = ((TextView) message.findViewById(R.id.tv_message)).getText().toString();
		assertTrue(summary, summary.contains(message.getString(R.string.file_transfer_success) + "4"));
		assertTrue(summary, summary.contains(message.getString(R.string.file_transfer_failed) + "1"));
		message.findViewById(R.id.ib_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(message).getResultCode());
		// OK also finishes the popup, besides setting RESULT_OK.
		assertTrue(message.isFinishing());
		popup.pause().stop().destroy(); // the popup's flag holds the main screen's exit until it is gone
		// Only destroying the controller clears the showing flag; finishing alone is not enough.
		assertFalse(MessagePopupDialogActivity.bMessagePopupDialogActivityIsShowing);

		SettingDeviceDisplayPopupScreenActivity display = open(SettingDeviceDisplayPopupScreenActivity.class, new Intent());
		Button nick = (Button) display.findViewById(R.id.setting_device_display_popup_nick_name_btn);
		nick.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(display).getResultCode());
		// The result's DeviceName must match the label of the pressed nickname button.
		assertEquals(nick.getText().toString(), shadowOf(display).getResultIntent().getCharSequenceExtra("DeviceName").toString());
	}
}
