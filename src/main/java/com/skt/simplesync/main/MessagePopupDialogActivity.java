/*
 * Shows a modal popup whose title and message are picked by the SCREEN_ID intent extra, then hands
 * the caller RESULT_OK or RESULT_CANCELED depending on which button closes it. Only the
 * FILE_TRANSFER_END screen reads further extras: the success and failed counts stored under the
 * static key names below. While the popup is open, the public static flag reports it as showing,
 * and every key press is swallowed, so the two buttons are the only exits.
 */
package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.constants.Constants;

/**
 * 메시지팝업기능에 대하여 설명합니다.
 *
 * <pre>
 * MessagePopupDialogActivity.java
 * Content : 메시지팝업과 관련한 기능을 하는 메소드를 가지고 있다.
 * </pre>
 */
public class MessagePopupDialogActivity extends Activity {
    public static final int POPUP_ID_CONNECTION_CLOSED = 12312;
    public static final int POPUP_ID_DELETE_FAILED = 12315;
    public static final int POPUP_ID_UPLOAD_FILE_NOT_EXIST = 12317;
    public static final int POPUP_ID_DOWNLOAD_FILE_NOT_EXIST = 12319;
    private ImageButton ibOk;
    private ImageButton ibCancel;
    private TextView tvTitle;
    private TextView tvMessage;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean bMessagePopupDialogActivityIsShowing = false;

    /**
     * Extra key names shared with callers. The FILE_TRANSFER_END case reads its success and failed
     * counts as int extras under the first two keys.
     */
    public static String FILETRANSFERSUCCESSCOUNT = "FILETRANSFERSUCCESSCOUNT";
    public static String FILETRANSFERFAILEDCOUNT = "FILETRANSFERFAILEDCOUNT";
    public static String FILETRANSFERDUPLICOUNT = "FILETRANSFERDUPLICOUNT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is raised before the layout is set, so it is already true while the screen is
        // being built. onDestroy lowers it after calling super.onDestroy().
        bMessagePopupDialogActivityIsShowing = true;
        setContentView(R.layout.layout_message_popup_dialog);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        ibOk = (ImageButton) findViewById(R.id.ib_ok);
        ibCancel = (ImageButton) findViewById(R.id.ib_cancel);
        // SCREEN_ID defaults to 0; 0 or any value without a case keeps the layout's own title and
        // message.
        int screenID = getIntent().getIntExtra("SCREEN_ID", 0);
        // Case labels are Constants.POPUP_SCREEN values. Each case overrides only the views it
        // sets, and anything it leaves alone keeps the layout's default, including the cancel
        // button's visibility.
        switch (screenID) {
            case Constants.POPUP_SCREEN.SDCARD_CHECK :
                tvTitle.setText(getResources().getString(R.string.sdcard_check_text));
                tvMessage.setText(getResources().getString(R.string.sdcard_check_message));
                break;
            case Constants.POPUP_SCREEN.WIFI_AVAILABLE :
                tvTitle.setText(getResources().getString(R.string.wifi_available_text));
                tvMessage.setText(getResources().getString(R.string.wifi_available_message));
                // Only case 2 shows the cancel button; the numbered error cases hide it.
                ibCancel.setVisibility(View.VISIBLE);
                break;
            case Constants.POPUP_SCREEN.FILE_TRANSFER_END :
                tvTitle.setText(getResources().getString(R.string.file_transfer_end_popup));

                // The file-count unit string is appended after each count. For example, 3
                // successes and 1 failure give: end text, success label, "3", unit, "/ ", failed
                // label, "1", unit.
                String sFileCount = getResources().getString(R.string.file_count);
                // Builds: end text, success label, success count, file unit, "/ ", failed label,
                // failed count, file unit. Case 3 needs extras on the intent, because getExtras()
                // is null without them; a missing count reads as 0.
                String sMessage = getResources().getString(R.string.file_transfer_end)
                        .concat(getResources().getString(R.string.file_transfer_success))
                        .concat(String.valueOf(getIntent().getExtras().getInt(FILETRANSFERSUCCESSCOUNT)))
                        .concat(sFileCount).concat("/ ")
                        .concat(getResources().getString(R.string.file_transfer_failed))
                        .concat(String.valueOf(getIntent().getExtras().getInt(FILETRANSFERFAILEDCOUNT)))
                        .concat(sFileCount);

                tvMessage.setText(sMessage);
                break;
            // The error screens set the cancel button to GONE, so no space is kept for it. Because
            // onKeyDown consumes every key, OK is the only way to dismiss these screens.
            case Constants.POPUP_SCREEN.CONNECTION_CLOSED:
                tvTitle.setText(R.string.end_connection);
                tvMessage.setText(getResources().getString(R.string.connection_closed_message));
                ibCancel.setVisibility(View.GONE);
                break;
            case Constants.POPUP_SCREEN.DELETE_FAILED:
                tvTitle.setText(R.string.delete_failed);
                tvMessage.setText(getResources().getString(R.string.delete_failed_message));
                ibCancel.setVisibility(View.GONE);
                break;
            case Constants.POPUP_SCREEN.UPLOAD_FILE_NOT_EXIST:
                tvTitle.setText(R.string.transport_failed);
                tvMessage.setText(getResources().getString(R.string.delete_failed_message));
                ibCancel.setVisibility(View.GONE);
                break;
            case Constants.POPUP_SCREEN.DOWNLOAD_FILE_NOT_EXIST:
                tvTitle.setText(R.string.transport_failed);
                tvMessage.setText(getResources().getString(R.string.delete_failed_message));
                ibCancel.setVisibility(View.GONE);
                break;
        	}

        // Each listener sets its result before calling finish(), so the launching activity
        // receives that code when the popup closes.
        ibOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // OK answers RESULT_OK; cancel answers RESULT_CANCELED.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared only when the activity is destroyed. A popup that is merely paused
        // or stopped still counts as showing.
        super.onDestroy();
        bMessagePopupDialogActivityIsShowing = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, including back, is consumed, so the buttons are the only way to close the
        // popup.
        return true;
    }

}
