/*
 * Shows a popup for choosing the receive setting, either overwrite or skip, for the logged-in
 * user. On creation, databaseSelect reads the receive_set column of that user's login row into
 * settingStr as "0" (overwrite) or "1" (skip), and the matching check image is marked. Tapping an
 * option writes it through databaseUpdate, which also mirrors it into LoginUserInfo. The popup
 * then returns the option's label in the "ReceiveSet" extra with RESULT_OK, closes the shared
 * DatabaseManager.db and finishes; if no row is updated it shows a toast and stays open.
 */
package com.skt.simplesync.setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.util.DatabaseManager;
import com.skt.simplesync.util.LoginUserInfo;

public class SettingReceiveSetPopupScreenActivity extends Activity {
	private ImageButton bOverrideWrite = null;
	private ImageView bOverrideWriteCheck = null;
	private ImageButton bSkip = null;
	private ImageView bSkipCheck = null;
	/**
	 * Current setting in normalized form, "0" for overwrite and "1" for skip; both click listeners
	 * compare against it to decide whether a write is needed.
	 */
	private String settingStr = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_receive_set_popup_screen);

		bOverrideWrite = (ImageButton) findViewById(R.id.setting_receive_set_popup_override_write_btn);
		bOverrideWriteCheck = (ImageView) findViewById(R.id.setting_receive_set_popup_override_write_btn_check);
		bSkip = (ImageButton) findViewById(R.id.setting_receive_set_popup_skip_btn);
		bSkipCheck = (ImageView) findViewById(R.id.setting_receive_set_popup_skip_btn_check);
		// Must run before the check below, because it is what assigns settingStr; its return value
		// is ignored and the field is used instead.
		databaseSelect();

		if (settingStr.equals("0")) {
			bOverrideWriteCheck.setBackgroundResource(R.drawable.bt_check_nc);
		} else {
			bSkipCheck.setBackgroundResource(R.drawable.bt_check_nc);
		}

		bOverrideWrite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If overwrite is already stored, nothing is written and the popup just returns
				// the label, so reselecting the current option costs no database update.
				if (!settingStr.equals("0")) {
					// update returns the number of rows changed, so 0 means no login row matched
					// LoginUserInfo.getId().
					if (databaseUpdate(getResources().getString(
							R.string.override_write)) <= 0) {						
						Toast.makeText(getApplicationContext(),
								getResources().getString(
										R.string.change_device_name_update_fail),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						bOverrideWriteCheck
								.setBackgroundResource(R.drawable.bt_check_nc);
						bSkipCheck.setBackgroundResource(R.drawable.bt_check_nn);
					}
				}
				Intent intent = new Intent();
				intent.putExtra("ReceiveSet", getResources().getString(
						R.string.override_write));
				setResult(RESULT_OK, intent);
				// Closes the shared static database; databaseSelect and databaseUpdate reopen it
				// when they find it closed, so other users of DatabaseManager.db need the same
				// check.
				DatabaseManager.db.close();
				finish();
			}
		});

		bSkip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!settingStr.equals("1")) {
					if (databaseUpdate(getResources().getString(R.string.skip)) <= 0) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(
										R.string.change_device_name_update_fail),
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						bOverrideWriteCheck
								.setBackgroundResource(R.drawable.bt_check_nn);
						bSkipCheck.setBackgroundResource(R.drawable.bt_check_nc);
					}
				}
				Intent intent = new Intent();
				intent.putExtra("ReceiveSet", getResources().getString(
						R.string.skip));
				setResult(RESULT_OK, intent);
				DatabaseManager.db.close();
				finish();
			}
		});
	}

	/**
	 * Maps the label to a code: the localized override_write string or the literal "Overwrite"
	 * gives "0", and any other text gives "1". LoginUserInfo is updated before the row is written,
	 * so the in-memory values change even when the update matches no row.
	 */
	private int databaseUpdate(String receiveType) {
		String menuReceiveType = "";

		if (DatabaseManager.db == null || !DatabaseManager.db.isOpen()) {
			DatabaseManager.openUserDatabase(this);
		}

		ContentValues cv = new ContentValues();

		if (receiveType.equals(getResources()
				.getString(R.string.override_write))
				|| receiveType.equals("Overwrite")) {
			menuReceiveType = "0";
		} else {
			menuReceiveType = "1";
		}

		if (menuReceiveType.equals("0")) {
			cv.put("receive_set", "0");
			LoginUserInfo.setmReceiveSet("0");
			LoginUserInfo.setbIsOverWrite(true);
		} else {
			cv.put("receive_set", "1");
			LoginUserInfo.setmReceiveSet("1");
			LoginUserInfo.setbIsOverWrite(false);
		}

		// Updates only the row whose _id equals the logged-in user's id, with the id concatenated
		// into the where clause.
		return DatabaseManager.db.update("login", cv, "_id = "
				+ LoginUserInfo.getId(), null);
	}

	/**
	 * Starts from "0", so if no row matches, the popup shows overwrite as selected. If several
	 * rows match, the last one wins. "0", the localized override label and "Overwrite" all
	 * normalize to "0", and any other stored text normalizes to "1".
	 */
	private String databaseSelect() {
		int count = 0;

		String[] columns = new String[] { "receive_set" };

		if (DatabaseManager.db == null || !DatabaseManager.db.isOpen()) {
			DatabaseManager.openUserDatabase(this);
		}

		Cursor mCursor = DatabaseManager.db.query("login", columns, "_id = "
				+ LoginUserInfo.getId(), null, null, null, null);
		settingStr = "0";

		while (mCursor.moveToNext()) {
			settingStr = mCursor.getString(count);

			if (settingStr.equals("0")
					|| settingStr
							.equals(getResources().getString(
									R.string.override_write))
					|| settingStr.equals("Overwrite")) {
				settingStr = "0";
			} else {
				settingStr = "1";
			}
		}
		mCursor.close();

		return settingStr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the menu, call and end-call keys while the popup is shown; other keys such as
		// Back take the default path, which finishes the activity without setting RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CALL
				|| keyCode == KeyEvent.KEYCODE_ENDCALL) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
