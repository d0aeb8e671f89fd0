package com.skt.simplesync.main;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.Logger;

public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener,
                                                      HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState
{
	private int iCurrentContentType;

	LinearLayout bs;
	LinearLayout bsForSelect;
	private FrameLayout rlLocalActionButtons;
	private LinearLayout llMyStorageActionButtons;
	
	private HFileListView flvLocalVideo;
	private HFileListView flvLocalAudio;
	private HFileGridView fgvLocalImage;
	private HFileListView flvLocalFile;

	private HFileListView flvRemoteVideo;
	private HFileListView flvRemoteAudio;
	private HFileGridView fgvRemoteImage;
	private HFileListView flvRemoteFile;

	private HFileListView flvMyStorageVideo;
	private HFileListView flvMyStorageAudio;
	private HFileGridView fgvMyStorageImage;
	private HFileListView flvMyStorageFile;

	private HFileListView flvMyStorageSearchVideo;
	private HFileListView flvMyStorageSearchAudio;
	private HFileGridView fgvMyStorageSearchImage;
	private HFileListView flvMyStorageSearchFile;
	
	private HFileListView flvSearchVideo;
	private HFileListView flvSearchAudio;
	private HFileGridView fgvSearchImage;
	private HFileListView flvSearchFile;

	private ImageButton ibSearch;

	private LinearLayout llLocalFolderInfo;
	private LinearLayout llRemoteFolderInfo;
	private RelativeLayout rlSearchToolBar;
	
	private ImageButton ibLocalDelete;
	private ImageButton ibLocalOpen;
	private ImageButton ibLocalClearSelect;
	private ImageButton ibLocalPlay;
	private ImageButton ibTransfer;

	private DeviceType mCurrentType;

	public enum DeviceType {
		  NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE
	}

	
	/**
	 * Search results arrive off the main thread, so all view work is posted to the UI thread.
	 * Content codes here are 15 video, 16 audio, 17 image and 18 file. Any other code refreshes no
	 * list but still runs the shared steps at the end.
	 */
	private void refreshSearchListFromThread() {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	
	        	// content types: 16 audio, 15 video, 17 image, 18 file
	        	if(mCurrentType==DeviceType.STAND_ALONE) {
	        		// In STAND_ALONE mode the MyStorage search lists are used and the local action
	        		// bar and folder info are left unchanged.
	        		llMyStorageActionButtons.setVisibility(View.INVISIBLE);
	        		// Each branch sorts, clears the selection and then sets the same adapter
	        		// again, so the list rebinds to the sorted, unselected data before it is
	        		// shown.
	        		if(iCurrentContentType==16) {
	                	flvMyStorageSearchAudio.mAdapter.sortAndUpdate();
	                	flvMyStorageSearchAudio.mAdapter.setAllSelected(false);
	                	flvMyStorageSearchAudio.setAdapter(flvMyStorageSearchAudio.mAdapter);
	                	flvMyStorageSearchAudio.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==15) {
	                	flvMyStorageSearchVideo.mAdapter.sortAndUpdate();
	                	flvMyStorageSearchVideo.mAdapter.setAllSelected(false);
	                	flvMyStorageSearchVideo.setAdapter(flvMyStorageSearchVideo.mAdapter);
	                	flvMyStorageSearchVideo.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==17) {
	                	fgvMyStorageSearchImage.mAdapter.sortAndUpdate();
	                	fgvMyStorageSearchImage.mAdapter.setAllSelected(false);
	                	fgvMyStorageSearchImage.setAdapter(fgvMyStorageSearchImage.mAdapter);
	                	fgvMyStorageSearchImage.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==18) {
	                	flvMyStorageSearchFile.mAdapter.sortAndUpdate();
	                	flvMyStorageSearchFile.mAdapter.setAllSelected(false);
	                	flvMyStorageSearchFile.setAdapter(flvMyStorageSearchFile.mAdapter);
	                	flvMyStorageSearchFile.setVisibility(View.VISIBLE);
	                } 
	        		
	        	} else {

		        	// Other device types use the shared search lists and hide the local action
		        	// buttons and folder info, because a fresh result has no selection.
		        	if(iCurrentContentType==16) {
	                	flvSearchAudio.mAdapter.sortAndUpdate();
	                	flvSearchAudio.mAdapter.setAllSelected(false);
	                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
	                    llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	flvSearchAudio.setAdapter(flvSearchAudio.mAdapter);
	                	flvSearchAudio.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==15) {
	                	flvSearchVideo.mAdapter.sortAndUpdate();
	                	flvSearchVideo.mAdapter.setAllSelected(false);
	                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
	                    llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	flvSearchVideo.setAdapter(flvSearchVideo.mAdapter);
	                	flvSearchVideo.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==17) {
	                	fgvSearchImage.mAdapter.sortAndUpdate();
	                	fgvSearchImage.mAdapter.setAllSelected(false);
	                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
	                    llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	fgvSearchImage.setAdapter(fgvSearchImage.mAdapter);
	                	fgvSearchImage.setVisibility(View.VISIBLE);
	                } else if(iCurrentContentType==18) {
	            		Logger.d("MainActivity", "iCurrentContentType == CONTENT_TYPE_SEARCH_FILE :: REFRESH THE VIEW");
	                	flvSearchFile.mAdapter.sortAndUpdate();
	                	flvSearchFile.mAdapter.setAllSelected(false);
	                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
	                    llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	flvSearchFile.setAdapter(flvSearchFile.mAdapter);
	                	flvSearchFile.setVisibility(View.VISIBLE);
	                } 
		        	
		        	// The bar is shown for every non-STAND_ALONE refresh, even when the content
		        	// code matches no branch.
		        	bs.setVisibility(View.VISIBLE);

	        	}

	        	// Only when the search toolbar is already up is it raised above the list that was
	        	// just made visible. A hidden toolbar stays hidden.
	        	if(rlSearchToolBar.getVisibility()==View.VISIBLE) {
	        		rlSearchToolBar.setVisibility(View.VISIBLE);
	        		rlSearchToolBar.bringToFront();
	        	}
	        	
	        	bsForSelect.setVisibility(View.GONE);

	        	// The search button is enabled again only after the results are in place.
	        	ibSearch.setEnabled(true);

	        	showLocalNoListText();
	        	closeProgressDialog(1);
	      }
	  });
	}

	
	
	/**
	 * A plain refresh resets sorting and selection.
	 */
	private void refreshLocalListOnMainThread() {
		refreshLocalListOnMainThread(false);
	}
	
	/**
	 * With bIsShareProcess true the current local selection is kept and the action buttons reflect
	 * it. With false, both local and remote lists are re-sorted and cleared. Content codes here
	 * are 5 video, 6 audio, 7 image and 8 file.
	 */
	private void refreshLocalListOnMainThread(final boolean bIsShareProcess) {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() 
	        {
				// content types: 6 audio, 5 video, 7 image, 8 file
				if(mCurrentType==DeviceType.STAND_ALONE)
				{
					// In STAND_ALONE mode only the MyStorage list is refreshed. Its visibility is
					// logged rather than changed.
					if(iCurrentContentType==6) {
	                	flvMyStorageAudio.mAdapter.sortAndUpdate();
	                	flvMyStorageAudio.mAdapter.setAllSelected(false);
	                	flvMyStorageAudio.setAdapter(flvMyStorageAudio.mAdapter);
	                	Logger.d("MainActivity", "refreshLocalListFromThread() - flvMyStorageAudio's visibility is "+flvMyStorageAudio.getVisibility());
	                } else if(iCurrentContentType==5) {
	                	flvMyStorageVideo.mAdapter.sortAndUpdate();
	                	flvMyStorageVideo.mAdapter.setAllSelected(false);
	                	flvMyStorageVideo.setAdapter(flvMyStorageVideo.mAdapter);
	                	Logger.d("MainActivity", "refreshLocalListFromThread() - flvMyStorageVideo's visibility is "+flvMyStorageVideo.getVisibility());
	                } else if(iCurrentContentType==7) {
	                	fgvMyStorageImage.mAdapter.sortAndUpdate();
	                	fgvMyStorageImage.mAdapter.setAllSelected(false);
	                	fgvMyStorageImage.setAdapter(fgvMyStorageImage.mAdapter);
	                	Logger.d("MainActivity", "refreshLocalListFromThread() - fgvMyStorageImage's visibility is "+fgvMyStorageImage.getVisibility());
	                } else if(iCurrentContentType==8) {
	                	flvMyStorageFile.mAdapter.sortAndUpdate();
	                	flvMyStorageFile.mAdapter.setAllSelected(false);
	                	flvMyStorageFile.setAdapter(flvMyStorageFile.mAdapter);
	                	Logger.d("MainActivity", "refreshLocalListFromThread() - flvMyStorageFile's visibility is "+flvMyStorageFile.getVisibility());
	                } 
					
					hideMyStorageActionButtons();
					llMyStorageActionButtons.setVisibility(View.INVISIBLE);
					
				}
				else
				{
					// These run before the per-type branches, which then show only the buttons
					// that fit the current selection.
					hideLocalActionButtons();
					hideRemoteActionButtons();

					llRemoteFolderInfo.setVisibility(View.VISIBLE);
					
					if(iCurrentContentType==6) {
						if ( !bIsShareProcess )
						{
		                	flvLocalAudio.mAdapter.sortAndUpdate();
		                	flvLocalAudio.mAdapter.setAllSelected(false);
		                	flvRemoteAudio.mAdapter.sortAndUpdate();
		                	flvRemoteAudio.mAdapter.setAllSelected(false);
						}
						else 
						{
							// One selected item shows play. Two or more show clear-select instead.
							// No selection leaves the buttons as they were.
							if ( flvLocalAudio.mAdapter.getTotalSelected() > 0 )
							{
								ibLocalDelete.setVisibility(View.VISIBLE);
								ibTransfer.setEnabled(true);
								ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
								rlLocalActionButtons.setVisibility(View.VISIBLE);
								llLocalFolderInfo.setVisibility(View.INVISIBLE);
								if ( flvLocalAudio.mAdapter.getTotalSelected() > 1 ) ibLocalClearSelect.setVisibility(View.VISIBLE);
								else ibLocalPlay.setVisibility(View.VISIBLE);
							}
						}
	                	// The adapter is set again in both share and non-share cases, so the list
	                	// always rebinds.
	                	flvLocalAudio.setAdapter(flvLocalAudio.mAdapter);
	                } else if(iCurrentContentType==5) {
	                	if ( !bIsShareProcess )
						{
		                	flvLocalVideo.mAdapter.sortAndUpdate();
		                	flvLocalVideo.mAdapter.setAllSelected(false);
		                	flvRemoteVideo.mAdapter.sortAndUpdate();
		                	flvRemoteVideo.mAdapter.setAllSelected(false);
		                	llRemoteFolderInfo.setVisibility(View.VISIBLE);
	                	}
	                	else if ( flvLocalVideo.mAdapter.getTotalSelected() > 0 )
	                	{
							ibLocalDelete.setVisibility(View.VISIBLE);
							ibTransfer.setEnabled(true);
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
							rlLocalActionButtons.setVisibility(View.VISIBLE);
							llLocalFolderInfo.setVisibility(View.INVISIBLE);
							if ( flvLocalVideo.mAdapter.getTotalSelected() > 1 ) ibLocalClearSelect.setVisibility(View.VISIBLE);
							else ibLocalPlay.setVisibility(View.VISIBLE);
	                	}
						
	                	flvLocalVideo.setAdapter(flvLocalVideo.mAdapter);
	                } else if(iCurrentContentType==7) {
	                	if ( !bIsShareProcess )
						{
		                	fgvLocalImage.mAdapter.sortAndUpdate();
		                	fgvLocalImage.mAdapter.setAllSelected(false);
		                	fgvRemoteImage.mAdapter.sortAndUpdate();
		                	fgvRemoteImage.mAdapter.setAllSelected(false);
	                		llRemoteFolderInfo.setVisibility(View.VISIBLE);
	                	}
	                	else if ( fgvLocalImage.mAdapter.getTotalSelected() > 0 )
	                	{
							ibTransfer.setEnabled(true);
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
							rlLocalActionButtons.setVisibility(View.VISIBLE);
							llLocalFolderInfo.setVisibility(View.INVISIBLE);
	                	}

	                	fgvLocalImage.setAdapter(fgvLocalImage.mAdapter);
						
	                } else if(iCurrentContentType==8) {
	                	if ( !bIsShareProcess )
						{
		                	flvLocalFile.mAdapter.sortAndUpdate();
		                	flvLocalFile.mAdapter.setAllSelected(false);
		                	flvRemoteFile.mAdapter.sortAndUpdate();
		                	flvRemoteFile.mAdapter.setAllSelected(false);
	                		llRemoteFolderInfo.setVisibility(View.VISIBLE);
	                	}
	                	else if ( flvLocalFile.mAdapter.getTotalSelected() > 0 )
	                	{
							ibLocalDelete.setVisibility(View.VISIBLE);
							ibTransfer.setEnabled(true);
							ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
							rlLocalActionButtons.setVisibility(View.VISIBLE);
							llLocalFolderInfo.setVisibility(View.INVISIBLE);
							// Files offer open rather than play for a single selection.
							if ( flvLocalFile.mAdapter.getTotalSelected() > 1 ) ibLocalClearSelect.setVisibility(View.VISIBLE);
							else ibLocalOpen.setVisibility(View.VISIBLE);
	                	}

	                	flvLocalFile.setAdapter(flvLocalFile.mAdapter);
	                } 

					// This step runs after the per-type branches and overrides them. A non-share
					// refresh always hides the action bar and disables transfer. A share refresh
					// always shows the action bar, even with nothing selected.
					if ( !bIsShareProcess )
					{
						rlLocalActionButtons.setVisibility(View.INVISIBLE);
						llLocalFolderInfo.setVisibility(View.VISIBLE);
						ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
						ibTransfer.setEnabled(false);
					}
					else
					{
						rlLocalActionButtons.setVisibility(View.VISIBLE);
						llLocalFolderInfo.setVisibility(View.INVISIBLE);
					}
				}	
				
				showLocalNoListText();
				closeProgressDialog(1);
	        }
	    });
	}
}
