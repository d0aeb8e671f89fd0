/*
 * Lists the online peers other than the current server in a horizontal gallery and lets the user
 * pick one to switch to. onCreate starts two threads. waitingPeer fills the shared adapter from
 * PeerListManager, skipping the peer that matches the ServerIPAddress or ServerMACAddress extras,
 * then refreshes the gallery on the UI thread or shows an empty-list image. changeEnd waits for
 * the static blChangeEnd flag, or for destruction, and then finishes. Picking an item either
 * starts a relay connection through DeviceListScreenActivity or returns the device's details as
 * RESULT_OK data.
 */
package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.PeerListManager;
import com.skt.simplesync.custom.HGalleryAdapter;
import com.skt.simplesync.devicelistscreen.DeviceListScreenActivity;
import com.skt.simplesync.util.Logger;

public class ChangeDeviceScreenActivity extends Activity {
	private Gallery gChangeDevice;
	private ImageView ivNoTitle, ivLeftBtn, ivRightBtn;
	/**
	 * Items are added on the waitingPeer thread and the change is announced on the UI thread.
	 */
	private HGalleryAdapter mAdapter;
	
	/** 서버의 갯수 */
	private int iTotalPeer;

	private final String TAG = "ChangeDeviceScreenActivity";

	public static final int ChangeDeviceScreenActivityID = 234234;

	/**
	 * Static and volatile so code on another thread or in another class can set it to end this
	 * screen; changeEnd polls it.
	 */
	public static volatile boolean blChangeEnd = false;

	/** Set in onDestroy so the waiting thread of this instance ends. */
	private volatile boolean blDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * 타이틀바를 제거하기 위한 처리
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_change_device_screen);

		gChangeDevice = (Gallery) findViewById(R.id.change_device_screen_gallery);
		mAdapter = new HGalleryAdapter(this,
				R.id.change_device_screen_gallery, false);
		gChangeDevice.setAdapter(mAdapter);
		gChangeDevice.setOnItemClickListener(onItemClickListener);

		ivNoTitle = (ImageView) findViewById(R.id.change_divice_screen_no_list_img);
		ivLeftBtn = (ImageView) findViewById(R.id.change_device_screen_left_btn);
		ivLeftBtn.setOnClickListener(onClickListener);
		ivRightBtn = (ImageView) findViewById(R.id.change_device_screen_right_btn);
		ivRightBtn.setOnClickListener(onClickListener);

		// Reset before changeEnd starts, otherwise a true left from an earlier screen would close
		// this one at once.
		blChangeEnd = false;

		// The order of the two threads is not fixed; each runs independently of the other.
		new Thread(waitingPeer).start();
		new Thread(changeEnd).start();

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent in = null;

			switch (parent.getId()) {

			case R.id.change_device_screen_gallery:

				// All five values come from the same adapter item at the clicked position.
				String chosenDeviceIP = mAdapter.getItem(position).sIPAdress;
				String chosenDeviceMAC = mAdapter.getItem(position).sMac;
				String chosenDeviceName = mAdapter.getItem(position).sTitle;
				String chosenDeviceModel = mAdapter.getItem(position).sModel;
				String targetSessionKey = mAdapter.getItem(position).sTargetSessionKey;

				// 연결 타입 2: 릴레이 서버를 통한 연결
				if (mAdapter.getItem(position).CONNECTION_TYPE == 2) {
					// Relay connection type: the IP address is not used, and no result is set or
					// finish() called here.
					DeviceListScreenActivity.startRelayContent(
							ChangeDeviceScreenActivity.this, chosenDeviceName,
							chosenDeviceModel, chosenDeviceMAC,
							targetSessionKey);
				} else {

					in = new Intent(ChangeDeviceScreenActivity.this,
							MainActivity.class);

					// These are the same extra key names that waitingPeer reads from the launching
					// intent.
					in.putExtra("ServerIPAddress", chosenDeviceIP);
					in.putExtra("ServerMACAddress", chosenDeviceMAC);
					in.putExtra("ServerName", chosenDeviceName);
					in.putExtra("ServerModel", chosenDeviceModel);
					in.putExtra("ServerSessionKey", targetSessionKey);

					setResult(RESULT_OK, in);
					finish();
				}

				break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.change_device_screen_left_btn:
				// Arrows move one step and stop at the ends; with 3 items, right at position 2 and
				// left at position 0 do nothing.
				if (gChangeDevice.getSelectedItemPosition() != 0) {
					gChangeDevice.setSelection(gChangeDevice
							.getSelectedItemPosition() - 1);
				}
				break;

			case R.id.change_device_screen_right_btn:
				if (gChangeDevice.getSelectedItemPosition() != gChangeDevice
						.getCount() - 1) {
					gChangeDevice.setSelection(gChangeDevice
							.getSelectedItemPosition() + 1);
				}
				break;

			}
		}
	};

	private Runnable waitingPeer = new Runnable() {

		public void run() {

			// SyncServer IP 저장
			String strPeerServerIP = getIntent().getStringExtra(
					"ServerIPAddress");
			String strTargetMacAddress = getIntent().getStringExtra(
					"ServerMACAddress");

			// Cleared first so a refill does not duplicate entries; this runs on the worker
			// thread, not the UI thread.
			mAdapter.clear();

			iTotalPeer = PeerListManager.getTotalOnlinePeer();

			Logger.d(TAG, "++++ iTotalPeer = " + iTotalPeer);

			// With fewer than two online peers nothing is added and the empty-list image is shown
			// instead of the gallery.
			if (iTotalPeer >= 2)
				for (int i = 0; i < iTotalPeer; i++) {
					PeerListManager.PeerInfo pInfo = PeerListManager.getPeerInfo(i);

					// A peer is skipped if either its IP or its MAC matches, so the same MAC under
					// a new IP is still excluded.
					if (strPeerServerIP.equals(pInfo.sIP)
							|| strTargetMacAddress.equals(pInfo.sMACAddress))
						continue;

					// Model names are compared ignoring case; an unmatched model keeps 0 as its
					// image resource id.
					int rid_item_image = 0;

					if ("Android".equalsIgnoreCase(pInfo.sModel)) {
						rid_item_image = R.drawable.change_device_screen_phone_image;
					} else if ("PC".equalsIgnoreCase(pInfo.sModel)) {
						rid_item_image = R.drawable.change_device_screen_pc_image;
					} else if ("DPF".equalsIgnoreCase(pInfo.sModel)) {
						rid_item_image = R.drawable.change_device_screen_frame_image;
					} else if ("MP3P".equalsIgnoreCase(pInfo.sModel)) {
						rid_item_image = R.drawable.change_device_screen_speaker_image;
					} else if ("NAVI".equalsIgnoreCase(pInfo.sModel)) {
						rid_item_image = R.drawable.change_device_screen_navi_image;
					} else if ("IPHONE".equalsIgnoreCase(pInfo.sModel)) {
						rid_item_image = R.drawable.change_device_screen_iphone_image;
					} else if ("PMP".equalsIgnoreCase(pInfo.sModel)) {
						rid_item_image = R.drawable.change_device_screen_pmp_image;
					}

					mAdapter.addItem(rid_item_image, pInfo.sName, pInfo.sIP,
							pInfo.iPortNumber, pInfo.sModel, pInfo.sMACAddress,
							pInfo.CONNECTION_TYPE, pInfo.sSessionKey2);

					Logger.d(TAG, "add to gallery device name : "
							+ PeerListManager.getPeerInfo(i).sName + " : "
							+ PeerListManager.getPeerInfo(i).sIP);

				}

			// UI 갱신
			if (iTotalPeer >= 2) {
				// Adapter changes are announced on the UI thread, since views may only be touched
				// there.
				runOnUiThread(new Runnable() {

					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
			}

			else {
				runOnUiThread(new Runnable() {

					public void run() {
						gChangeDevice.setVisibility(View.INVISIBLE);
						ivNoTitle.setVisibility(View.VISIBLE);
					}
				});
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Menu, 통화 키 입력 무시
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back and all keys not listed below get the default handling, so Back closes the
			// screen with RESULT_CANCELED and no data.
			return super.onKeyDown(keyCode, event);
		}

		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu, call and end-call presses are consumed and do nothing.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			return true;
		}

		else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	protected void onDestroy() {
		// Lets the changeEnd loop exit so its thread does not keep spinning after this screen is
		// gone.
		blDestroyed = true;
		super.onDestroy();
	}

	/**
	 * blChangeEnd가 설정될 때까지 대기한 뒤 화면 종료
	 * */
	private Runnable changeEnd = new Runnable() {

		public void run() {
			// Spins until blChangeEnd becomes true somewhere else, then closes this screen.
			// Also ends once this screen is destroyed.
			while (blChangeEnd == false && !blDestroyed) {
			}

			// Reached either when blChangeEnd is set or when the screen is destroyed, and called
			// from the worker thread.
			finish();
		}
	};

}
