package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileCategorySelectionListView;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.Logger;

public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState {

	// Bit flags of the active progress waits: 1 = local, 2 = remote, 4 = connect, 8 = remote delete
	private int iProgressWaitingFlag = 0;

	/**
	 * Read on the UI thread before waitionAction is called, so it is not called twice for the same
	 * state.
	 */
	private boolean blWaitingAnimation = false;

	private TextView tvRemoteDeviceName;

	private TextView tvMessageRemoteDeviceName;

	private HFileCategorySelectionListView myStorageCategorySelection;
	private HFileCategorySelectionListView leftCategorySelection;
	private HFileCategorySelectionListView rightCategorySelection;

	public enum DeviceType {NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE}

	/**
	 * Keeps its last value when an unrecognized server model is reported.
	 */
	private DeviceType mCurrentType;

	private TextView tvDelayedReasonMessage;




	private ImageButton ibRemoteDelete;

	private ImageButton ibDPFRemoteDelete;

	private ImageButton ibRemotePlay;

	private ImageButton ibDPFRemotePlay;

	private ImageButton ibRemoteClearSelect;

	private ImageButton ibDPFRemoteClearSelect;

	private ImageButton ibRemoteOpen;

	private ImageButton ibRemoteView;


	private ImageButton ibDongleLocalDelete;

	private ImageButton ibLocalDelete;

	private ImageButton ibDongleLocalPlay;

	private ImageButton ibLocalPlay;

	private ImageButton ibDongleLocalClearSelect;

	private ImageButton ibLocalClearSelect;

	private ImageButton ibDongleLocalDeleteBack;

	private ImageButton ibDongleLocalStreamingPlayBack;

	private ImageButton ibDongleLocalStreamingPlay;

	private ImageButton ibMyStorageDelete;


	private ImageButton ibMyStoragePlay;


	private ImageButton ibMyStorageClearSelect;

	private ImageButton ibMyStorageOpen;

	private ImageButton ibMyStorageView;


	private ImageButton ibLocalOpen;

	private ImageButton ibLocalView;

	private LinearLayout llMyStorageActionButtons;


	private RelativeLayout rlSearchToolBar;
	private FrameLayout rlLocalActionButtons;

	private FrameLayout rlRemoteActionButtons;

	private LinearLayout llLocalFolderInfo;
	private LinearLayout llRemoteFolderInfo;


	private int iCurrentContentType;

	private ImageButton ibTransfer;


	private ImageView ivRemoteDeviceIcon;

	private HFileGridView fgvSearchImage;

	private HFileListView flvSearchFile;

	private HFileListView flvSearchVideo;

	private HFileListView flvSearchAudio;

	private HFileListView flvLocalFile;

	private HFileListView flvLocalVideo;

	private HFileGridView fgvLocalImage;

	private HFileListView flvLocalAudio;

	private HFileListView flvRemoteFile;

	private HFileListView flvRemoteVideo;

	private HFileListView flvRemoteImage;

	private HFileListView flvRemoteAudio;

	private HFileGridView fgvRemoteImage;

	private HFileGridView fgvMyStorageImage;

	private HFileListView flvMyStorageFile;

	private HFileListView flvMyStorageVideo;

	private HFileListView flvMyStorageAudio;

	private HFileGridView fgvMyStorageSearchImage;

	private HFileListView flvMyStorageSearchFile;

	private HFileListView flvMyStorageSearchVideo;

	private HFileListView flvMyStorageSearchAudio;


	/**
	 * setIntent is not called, so getIntent() keeps returning the intent the activity was started
	 * with.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.e("MainActivity", "onNewIntent() is called ...");

	}

	/**
	 * Only called for changes the activity declares it handles in its manifest; for those the
	 * activity is not recreated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Logger.e("MainActivity", "onConfigurationChanged() : *****");
	}

	/**
	 * Synchronized together with closeProgressDialog so the read-modify-write of
	 * iProgressWaitingFlag is serialized across threads. View work is posted with runOnUiThread
	 * because callers need not be on the UI thread.
	 */
	private synchronized void showProgressDialog(int flag) {

		// Only the single-bit values 1, 2, 4 and 8 are accepted. A combined value such as 3 is
		// rejected and only logged.
		if(flag == 1 || flag == 2
				|| flag == 4 || flag == 8){

			// A new wait hides any delayed-reason message left over from an earlier one.
			setDelayedMessage(false);

			runOnUiThread(new Runnable() {
				public void run() {
					// Checked when the runnable runs on the UI thread, so repeated shows do not
					// call waitionAction(true) again while the flag is already set.
					if(!blWaitingAnimation){
						waitionAction(true);
					}
				}
			});

			if(flag == 1){
				Logger.d("MainActivityProgresDialog", "showProgressDialog - PROGRESS_WAITING_LOCAL : "
						+ "before iProgressWaitingFlag = " + iProgressWaitingFlag);

				iProgressWaitingFlag = iProgressWaitingFlag | flag;

				Logger.d("MainActivityProgresDialog", "show progress bar for LOCAL REFRESH : " + iProgressWaitingFlag);
			}
			else if(flag == 2){
				Logger.d("MainActivityProgresDialog", "showProgressDialog - PROGRESS_WAITING_REMOTE : "
						+ "before iProgressWaitingFlag = " + iProgressWaitingFlag);

				iProgressWaitingFlag = iProgressWaitingFlag | flag;

				Logger.d("MainActivityProgresDialog", "show progress bar for REMOTE REFRESH : " + iProgressWaitingFlag);
			}

			else if(flag == 8){
				Logger.d("MainActivityProgresDialog", "showProgressDialog - PROGRESS_WAITING_DELETE_REMOTE : "
						+ "before iProgressWaitingFlag = " + iProgressWaitingFlag);

				iProgressWaitingFlag = iProgressWaitingFlag | flag;

				Logger.d("MainActivityProgresDialog", "show progress bar for WAITING REMOTE DELETE : " + iProgressWaitingFlag);
			}
		}
		else{
			Logger.d("MainActivityProgresDialog", "unable to show progress dialog, INVALID flag **");
		}

	}

	/**
	 * Unknown flags return before the mask is touched, so they can neither close the bar nor clear
	 * bits.
	 */
	private synchronized void closeProgressDialog(int flag) {

		if(flag == 1){
			Logger.d("MainActivityProgresDialog", "try to close progres dialog for LOCAL **");
		}
		else if(flag == 2){
			Logger.d("MainActivityProgresDialog", "try to close progres dialog for REMOTE **");
		}
		else if(flag == 4){
			Logger.d("MainActivityProgresDialog", "try to close progres dialog for CONNECT **");
		}

		else if(flag == 8){
			Logger.d("MainActivityProgresDialog", "try to close progres dialog for DELETE_REMOTE **");
		}
		else{
			Logger.d("MainActivityProgresDialog", "unable to close progress dialog, INVALID flag **");
			return;
		}



		// Only a bit that is currently set is subtracted, so closing a wait twice, or closing one
		// never shown, leaves the other bits intact. For example, mask 9 (1|8) closed with 1
		// becomes 8, and closing 1 again keeps it at 8.
		int result = (iProgressWaitingFlag & flag);

		if(result > 0){
			iProgressWaitingFlag = iProgressWaitingFlag - flag;
		}

		// The bar is hidden only when the last active bit clears. With mask 3, closing 2 leaves 1
		// and the bar stays up.
		if(iProgressWaitingFlag == 0){
			// no other wait is active, so the progress bar can be closed
			runOnUiThread(new Runnable() {
				public void run() {
					if(blWaitingAnimation){
						waitionAction(false);
					}
				}
			});
		}
		else{
			Logger.d("MainActivityProgresDialog", "progress bar IS showing, it can NOT be closed because there is other flag still active : " + iProgressWaitingFlag);
		}
	}

	private void setDelayedMessage(final boolean on) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(on){
					tvDelayedReasonMessage.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE keeps the message's layout space, so neighbouring views do not
					// shift when it toggles.
					tvDelayedReasonMessage.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Touches views directly, so it must run on the UI thread.
	 */
	private void setRemoteServerInfoIconAndName(String serverModel, String serverName) {

		Logger.d("MainActivity", "setRemoteServerInfoIconAndName()");
		Logger.d("MainActivity", "serverModel : " + serverModel);
		Logger.d("MainActivity", "serverName" + serverName);

		// Matching is case-insensitive. A null or unrecognized model matches no branch and leaves
		// both the icon and mCurrentType as they were; that previous type is still pushed to the
		// three selection views below.
		if("PC".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_pc_image);

			mCurrentType = DeviceType.PC;
		}else if("Android".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_phone_image);

			mCurrentType = DeviceType.ANDROID;
		}else if("DPF".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_frame_image);

			mCurrentType = DeviceType.DPF;
		}else if("MP3P".equalsIgnoreCase(serverModel)){
			// "MP3P" maps to SPEAKER, which later selects the dongle local buttons and the DPF
			// remote buttons.
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_speaker_image);

			mCurrentType = DeviceType.SPEAKER;
		}else if("NAVI".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_navi_image);

			mCurrentType = DeviceType.NAVI;
		}
		else if("IPHONE".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_iphone_image);

			mCurrentType = DeviceType.IPHONE;
		}
		else if("PMP".equalsIgnoreCase(serverModel)){
			ivRemoteDeviceIcon.setImageResource(R.drawable.main_screen_remote_folder_info_device_pmp_image);

			mCurrentType = DeviceType.PMP;
		}

		myStorageCategorySelection.setDeviceType(mCurrentType);
		leftCategorySelection.setDeviceType(mCurrentType);
		rightCategorySelection.setDeviceType(mCurrentType);

		tvRemoteDeviceName.setText(serverName);

		tvMessageRemoteDeviceName.setText(serverName);

	}

	@Override
	public void onAllItemsSelected(View v) {

		Logger.d("MainActivity", "onAllItemsSelected(" + v.getId() + ")");

		int iViewId = v.getId();

		if(iViewId == R.id.flv_my_storage_audio){
			flvMyStorageAudio.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageAudio.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_my_storage_video){
			flvMyStorageVideo.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageVideo.mAdapter.notifyDataSetChanged();

		}else if(iViewId == R.id.fgv_my_storage_image){
			fgvMyStorageImage.mAdapter.selectAllFilesExceptDirectory();
			fgvMyStorageImage.mAdapter.notifyDataSetChanged();

		}else if(iViewId == R.id.flv_my_storage_file){
			flvMyStorageFile.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageFile.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_my_storage_search_audio){
			flvMyStorageSearchAudio.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageSearchAudio.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_my_storage_search_video){
			flvMyStorageSearchVideo.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageSearchVideo.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.fgv_my_storage_search_image){
			fgvMyStorageSearchImage.mAdapter.selectAllFilesExceptDirectory();
			fgvMyStorageSearchImage.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_my_storage_search_file){
			flvMyStorageSearchFile.mAdapter.selectAllFilesExceptDirectory();
			flvMyStorageSearchFile.mAdapter.notifyDataSetChanged();

		}else if(iViewId == R.id.flv_local_audio){
			flvLocalAudio.mAdapter.selectAllFilesExceptDirectory();
			flvLocalAudio.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_local_video){
			flvLocalVideo.mAdapter.selectAllFilesExceptDirectory();
			flvLocalVideo.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.fgv_local_image){
			fgvLocalImage.mAdapter.selectAllFilesExceptDirectory();
			fgvLocalImage.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_local_file){
			flvLocalFile.mAdapter.selectAllFilesExceptDirectory();
			flvLocalFile.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_search_audio){
			flvSearchAudio.mAdapter.selectAllFilesExceptDirectory();
			flvSearchAudio.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_search_video){
			flvSearchVideo.mAdapter.selectAllFilesExceptDirectory();
			flvSearchVideo.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.fgv_search_image){
			fgvSearchImage.mAdapter.selectAllFilesExceptDirectory();
			fgvSearchImage.mAdapter.notifyDataSetChanged();


		}else if(iViewId == R.id.flv_search_file){
			flvSearchFile.mAdapter.selectAllFilesExceptDirectory();
			flvSearchFile.mAdapter.notifyDataSetChanged();


		}
		else if(iViewId == R.id.flv_remote_audio){
			flvRemoteAudio.mAdapter.selectAllFilesExceptDirectory();
			flvRemoteAudio.mAdapter.notifyDataSetChanged();


			// DPF remotes use their own button set, so only that delete button is enabled here.
			if(mCurrentType == DeviceType.DPF){
				ibDPFRemoteDelete.setEnabled(true);
			}else{
				ibRemoteDelete.setEnabled(true);
				ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
			}


		}else if(iViewId == R.id.flv_remote_video){
			flvRemoteVideo.mAdapter.selectAllFilesExceptDirectory();
			flvRemoteVideo.mAdapter.notifyDataSetChanged();


			if(mCurrentType == DeviceType.DPF){
				ibDPFRemoteDelete.setEnabled(true);
			}else{
				ibRemoteDelete.setEnabled(true);
				ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
			}

		}else if(iViewId == R.id.fgv_remote_image){
			fgvRemoteImage.mAdapter.selectAllFilesExceptDirectory();
			fgvRemoteImage.mAdapter.notifyDataSetChanged();

			ibRemoteDelete.setEnabled(true);
			ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);

		}
		else if(iViewId == R.id.flv_remote_image){
			flvRemoteImage.mAdapter.selectAllFilesExceptDirectory();
			flvRemoteImage.mAdapter.notifyDataSetChanged();

			ibDPFRemoteDelete.setEnabled(true);
		}

		else if(iViewId == R.id.flv_remote_file){
			flvRemoteFile.mAdapter.selectAllFilesExceptDirectory();
			flvRemoteFile.mAdapter.notifyDataSetChanged();

			ibRemoteDelete.setEnabled(true);
			ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);

		}else{
			return;
		}

		final int iFinalViewId = iViewId;

		// mCurrentType is compared with ==, so while it is null every device check fails and the
		// generic remote or local buttons are used.
		if(iFinalViewId == R.id.flv_remote_audio || iFinalViewId == R.id.flv_remote_video || iFinalViewId == R.id.fgv_remote_image || iFinalViewId == R.id.flv_remote_image || iFinalViewId == R.id.flv_remote_file){

			// Remote buttons are hidden first so only the ones chosen below end up visible.
			hideRemoteActionButtons();

			if(mCurrentType == DeviceType.DPF || mCurrentType == DeviceType.SPEAKER){

				rlRemoteActionButtons.setVisibility(View.VISIBLE);


				llRemoteFolderInfo.setVisibility(View.INVISIBLE);

				ibDPFRemoteDelete.setVisibility(View.VISIBLE);

				ibDPFRemoteClearSelect.setVisibility(View.VISIBLE);

				ibDPFRemotePlay.setVisibility(View.VISIBLE);


				removeSelectionInLocalList();


				// The animation runs only when the search bar is currently showing.
				if(rlSearchToolBar.getVisibility() == View.VISIBLE){

					startSearchBarAnimation(false);

					rlSearchToolBar.setVisibility(View.INVISIBLE);
				}

				ibTransfer.setEnabled(true);
				ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
			}
			else{
				rlRemoteActionButtons.setVisibility(View.VISIBLE);


				llRemoteFolderInfo.setVisibility(View.INVISIBLE);

				ibRemoteDelete.setVisibility(View.VISIBLE);

				// Play, view and open are offered only when the check reports not more than one
				// selected item; otherwise Clear Select is shown instead.
				if(isThereMoreThanOneSelectedItemInRemoteFileList()){

					ibRemoteClearSelect.setVisibility(View.VISIBLE);
				}else{
					// Content types come in pairs: 6/16 and 5/15 give play, 7/17 view, 8/18 open.
					// Any other value adds nothing beyond delete.
					if(iCurrentContentType == 6 || iCurrentContentType == 16){
						ibRemotePlay.setVisibility(View.VISIBLE);
					}

					else if(iCurrentContentType == 5 || iCurrentContentType == 15){

						ibRemotePlay.setVisibility(View.VISIBLE);
					}

					else if(iCurrentContentType == 7 || iCurrentContentType == 17){

						// View and open are shown but disabled for remote items.
						ibRemoteView.setEnabled(false);
						ibRemoteView.setVisibility(View.VISIBLE);
					}

					else if(iCurrentContentType == 8 || iCurrentContentType == 18){

						ibRemoteOpen.setEnabled(false);
						ibRemoteOpen.setVisibility(View.VISIBLE);
					}
				}


				removeSelectionInLocalList();

				if(rlSearchToolBar.getVisibility() == View.VISIBLE){

					startSearchBarAnimation(false);

					rlSearchToolBar.setVisibility(View.INVISIBLE);
				}

				ibTransfer.setEnabled(true);
				ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
			}



		}else{

			// STAND_ALONE uses the My Storage bar instead of the local bar. It hides the search
			// toolbar at once, without the animation used on the remote side.
			if(mCurrentType == DeviceType.STAND_ALONE){

				hideMyStorageActionButtons();

				llMyStorageActionButtons.setVisibility(View.VISIBLE);

				rlSearchToolBar.setVisibility(View.INVISIBLE);

				// All single-item actions are reset to INVISIBLE so a button from an earlier
				// selection cannot remain visible.
				ibMyStorageOpen.setVisibility(View.INVISIBLE);
				ibMyStoragePlay.setVisibility(View.INVISIBLE);
				ibMyStorageView.setVisibility(View.INVISIBLE);
				ibMyStorageDelete.setVisibility(View.VISIBLE);

				if(isThereMoreThanOneSelectedItemInLocalFileList()){
					ibMyStorageClearSelect.setVisibility(View.VISIBLE);
				}
				else if(iCurrentContentType == 6 || iCurrentContentType == 16){
					ibMyStoragePlay.setVisibility(View.VISIBLE);
				}

				else if(iCurrentContentType == 5 || iCurrentContentType == 15){
					ibMyStoragePlay.setVisibility(View.VISIBLE);
				}

				else if(iCurrentContentType == 7 || iCurrentContentType == 17){
					ibMyStorageView.setVisibility(View.VISIBLE);
				}

				else if(iCurrentContentType == 8 || iCurrentContentType == 18){
					ibMyStorageOpen.setVisibility(View.VISIBLE);
				}


			}
			else{
				hideLocalActionButtons();


				if(mCurrentType == DeviceType.SPEAKER){

					rlLocalActionButtons.setVisibility(View.VISIBLE);
					llLocalFolderInfo.setVisibility(View.INVISIBLE);


					// On a speaker, a multi-item selection shows the "Back" variants of delete and
					// streaming play instead of the single-item buttons.
					if(isThereMoreThanOneSelectedItemInLocalFileList()){
						ibDongleLocalDeleteBack.setVisibility(View.VISIBLE);
						ibDongleLocalClearSelect.setVisibility(View.VISIBLE);
						ibDongleLocalStreamingPlayBack.setVisibility(View.VISIBLE);
					}
					else{
						ibDongleLocalDelete.setVisibility(View.VISIBLE);
						ibDongleLocalPlay.setVisibility(View.VISIBLE);
						ibDongleLocalStreamingPlay.setVisibility(View.VISIBLE);
					}

					removeSelectionInRemoteList();

					ibTransfer.setEnabled(true);
					ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
				}
				else{
					ibLocalDelete.setVisibility(View.VISIBLE);

					if(isThereMoreThanOneSelectedItemInLocalFileList()){
						ibLocalClearSelect.setVisibility(View.VISIBLE);
					}
					else{
						if(iCurrentContentType == 6 || iCurrentContentType == 16){
							ibLocalPlay.setVisibility(View.VISIBLE);
						}

						else if(iCurrentContentType == 5 || iCurrentContentType == 15){
							ibLocalPlay.setVisibility(View.VISIBLE);
						}

						else if(iCurrentContentType == 7 || iCurrentContentType == 17){
							ibLocalView.setVisibility(View.VISIBLE);
						}

						else if(iCurrentContentType == 8 || iCurrentContentType == 18){
							ibLocalOpen.setVisibility(View.VISIBLE);
						}
					}


					rlLocalActionButtons.setVisibility(View.VISIBLE);
					llLocalFolderInfo.setVisibility(View.INVISIBLE);

					removeSelectionInRemoteList();

					ibTransfer.setEnabled(true);
					ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
				}

			}
		}
	}
}
