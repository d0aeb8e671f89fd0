package com.skt.simplesync.main;

import android.app.Activity;
import android.widget.ImageButton;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.Logger;

public class MainActivity extends Activity implements HDragged.OnItemDraggedListener,
		HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState {

	/** Remote device type */
	public enum DeviceType {
		// For Distinguishing each remote devices
		NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE,
	};

	/**
	 * Batch-delete state shared across responses: the paths, how many there are, and the index of
	 * the path whose response is awaited next.
	 */
	public static String[] lsFileFullPathToBeDeleted = null;
	public static int iTotalFileToBeDeleted = 0;
	public static int iCurrentIndexOfFileToBeDeleted = 0;

	private int iCurrentContentType;

	private ClientTCPManager cm;

	private HFileListView flvRemoteAudio;
	private HFileListView flvRemoteFile;
	private HFileListView flvRemoteImage;
	private HFileGridView fgvRemoteImage;
	private HFileListView flvRemoteVideo;
	private ImageButton ibTransfer;

	/** Type of the connected remote device */
	private DeviceType mCurrentType;

	// Content types: 6/16 audio, 5/15 video, 7/17 image, 8/18 any file
	public void onDeleteRespond(final String remotePath, byte type, byte ercode) {
		Logger.d("MainActivity", "onDeleteRespond(" + remotePath + "), type : " + type
				+ ", error : " + ercode);
		// Any nonzero error code closes the progress dialogs, disables the transfer button and
		// clears the remote selection.
		if (ercode != 0x00) {

			if (ercode == 0x01) {
				onToast(getResources().getString(R.string.not_delete_remote_other_operation));
			}
			if (ercode == 0x02) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onToast(getResources().getString(R.string.delete_failed_message));

						if ((iCurrentContentType == 6)
								|| (iCurrentContentType == 16)) {
							flvRemoteAudio.mAdapter.deleteItem(remotePath);
							refreshRemoteListOnMainThread();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onToast(getResources().getString(R.string.delete_failed_message));
								}
							});
						} else if ((iCurrentContentType == 5)
								|| (iCurrentContentType == 15)) {
							flvRemoteVideo.mAdapter.deleteItem(remotePath);
							refreshRemoteListOnMainThread();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onToast(getResources().getString(R.string.delete_failed_message));
								}
							});
						} else if ((iCurrentContentType == 7)
								|| (iCurrentContentType == 17)) {
							// Images from a DPF are listed in a list view; images from other
							// devices are in a grid view.
							if (mCurrentType == DeviceType.DPF) {
								flvRemoteImage.mAdapter.deleteItem(remotePath);
							} else {
								fgvRemoteImage.mAdapter.deleteItem(remotePath);
							}
							refreshRemoteListOnMainThread();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onToast(getResources().getString(R.string.delete_failed_message));
								}
							});
						} else if ((iCurrentContentType == 8)
								|| (iCurrentContentType == 18)) {
							flvRemoteFile.mAdapter.deleteItem(remotePath);
							refreshRemoteListOnMainThread();

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									onToast(getResources().getString(R.string.delete_failed_message));
								}
							});
						}
					}
				});
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					closeProgressDialog(1);
					closeProgressDialog(2);
					closeProgressDialog(8);

					ibTransfer.setEnabled(false);
					ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);

					removeSelectionInRemoteList();
				}
			});
		} else {
			// delete the file from adapter.
			if (remotePath != null && remotePath.length() > 0) {
				// The index advances only for a non-empty path, so a null or empty path leads to
				// the same entry being requested again.
				iCurrentIndexOfFileToBeDeleted++;

				boolean result = false;
				if ((iCurrentContentType == 6)
						|| (iCurrentContentType == 16)) {
					result = flvRemoteAudio.mAdapter.deleteItem(remotePath);
				} else if ((iCurrentContentType == 5)
						|| (iCurrentContentType == 15)) {
					result = flvRemoteVideo.mAdapter.deleteItem(remotePath);
				} else if ((iCurrentContentType == 7)
						|| (iCurrentContentType == 17)) {
					if (mCurrentType == DeviceType.DPF) {
						result = flvRemoteImage.mAdapter.deleteItem(remotePath);
					} else {
						result = fgvRemoteImage.mAdapter.deleteItem(remotePath);
					}
				} else if ((iCurrentContentType == 8)
						|| (iCurrentContentType == 18)) {
					result = flvRemoteFile.mAdapter.deleteItem(remotePath);
				}

				if (result) {
					Logger.d("MainActivity", "delete file from remote list : \"" + remotePath + "\" is successed");
				} else {
					Logger.e("MainActivity", "delete file from remote list : \"" + remotePath + "\" is FAILED");
				}
			}

			byte sendingType = convertTypeForRequest((byte) iCurrentContentType);
			// Assumes the total does not exceed the length of the path array.
			if (iCurrentIndexOfFileToBeDeleted < iTotalFileToBeDeleted) {
				Logger.d("MainActivity", (new StringBuilder()).append("request delete file : ")
						.append(iCurrentIndexOfFileToBeDeleted).append("/").append(
								iTotalFileToBeDeleted).append(" .. \"")
						.append(lsFileFullPathToBeDeleted[iCurrentIndexOfFileToBeDeleted]).append("\"")
						.toString());

				// A refused request only shows a toast; the counters keep their values and the
				// progress dialog stays open.
				if (cm.requestDeleteFile(lsFileFullPathToBeDeleted[iCurrentIndexOfFileToBeDeleted],
						sendingType) == false) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onToast(getResources().getString(R.string.not_delete_remote_other_operation));
						}
					});
				}
			} else {
				// Reset so that the next batch starts again from index zero.
				iTotalFileToBeDeleted = 0;
				iCurrentIndexOfFileToBeDeleted = 0;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshRemoteListOnMainThread();
						closeProgressDialog(8);
						ibTransfer.setEnabled(false);
						ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
					}
				});
			}
		}
	}
}
