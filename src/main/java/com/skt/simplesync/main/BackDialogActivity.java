/*
 * Shows a three-button confirmation over the play screen and reports the choice to the launching
 * activity as result code 1 (yes), 2 (no) or 3 (cancel), always with an empty Intent. The
 * LAYOUT_SELECTION extra can swap the yes/no button images. The isFinish flag separates a
 * deliberate close from being paused by something else. On a pause of the second kind, onPause
 * stops playback through DPFPlayScreenActivity.mediaStop and returns cancel.
 */
package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.skt.simplesync.R;

/**
 * Play 화면에서 뒤로가기 버튼이 눌렸을 경우 나오는 다이얼로그 Activity
 */
public class BackDialogActivity extends Activity implements View.OnClickListener {

	private ImageButton ibYes;
	private ImageButton ibNo;
	private ImageButton ibCancel;

	/**
	 * Intent extra key read in onCreate; when the extra is absent, getIntExtra falls back to
	 * NORMAL_LAYOUT.
	 */
	public static final String LAYOUT_SELECTION = "layoutSelection";

	public static final int NORMAL_LAYOUT = 512;
	public static final int ADT_LAYOUT = 256;

	public static final int BACK_DIALOG_RESULT_YES = 1;
	public static final int BACK_DIALOG_RESULT_NO = 2;
	public static final int BACK_DIALOG_RESULT_CANCEL = 3;

	/**
	 * Set to true just before each deliberate finish(), because onPause still runs after finish()
	 * and must not stop media in that case.
	 */
	private boolean isFinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dpf_play_back_dialog);

		ibYes = (ImageButton) findViewById(R.id.ib_dpf_play_back_dialog_yes);
		ibNo = (ImageButton) findViewById(R.id.ib_dpf_play_back_dialog_no);
		ibCancel = (ImageButton) findViewById(R.id.ib_dpf_play_back_dialog_cancel);

		ibYes.setOnClickListener(this);
		ibNo.setOnClickListener(this);
		ibCancel.setOnClickListener(this);

		int nLayoutSelectCode = getIntent().getIntExtra(LAYOUT_SELECTION,
				NORMAL_LAYOUT);

		// Only ADT_LAYOUT changes anything, and only the yes and no images; any other value keeps
		// the layout's images, and the cancel button is never changed.
		if (nLayoutSelectCode == ADT_LAYOUT) {
			ibYes.setBackgroundResource(R.drawable.popup_streaming_yes_button);
			ibNo.setBackgroundResource(R.drawable.popup_streaming_no_button);
		}

	}

	// Home Button 누를 시 팝업 종료
	@Override
	protected void onPause() {

		// Reached with isFinish still false when, for example, Home is pressed: playback is
		// stopped, cancel is returned and the dialog closes.
		if (isFinish == false) {
			DPFPlayScreenActivity.mediaStop();

			Intent i = new Intent();
			setResult(BACK_DIALOG_RESULT_CANCEL, i);
			finish();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		Intent i = new Intent();

		if (v.getId() == R.id.ib_dpf_play_back_dialog_yes) {
			setResult(BACK_DIALOG_RESULT_YES, i);
		} else if (v.getId() == R.id.ib_dpf_play_back_dialog_no) {
			setResult(BACK_DIALOG_RESULT_NO, i);
		} else {
			// Any other clicked view, here the cancel button, gives the cancel result.
			setResult(BACK_DIALOG_RESULT_CANCEL, i);
		}
		isFinish = true;
		BackDialogActivity.this.finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back cancels; since true is returned below for every key, all other keys are swallowed
		// with no effect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			setResult(BACK_DIALOG_RESULT_CANCEL, i);
			isFinish = true;
			BackDialogActivity.this.finish();
		}

		// 모든 키 입력을 여기서 소비
		return true;

	}
}
