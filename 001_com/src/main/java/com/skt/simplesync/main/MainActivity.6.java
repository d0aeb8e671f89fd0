package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileCategorySelectionListView;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;
import com.skt.simplesync.util.ShareRequestHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener,
	HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState
{
	LinearLayout bs;
	LinearLayout bsForSelect;
	
	private ClientTCPManager cm;
	
	private HFileListView flvLocalFile;
	private HFileListView flvLocalAudio;
	private HFileListView flvLocalVideo;
	private HFileGridView fgvLocalImage;
	
	private HFileListView flvRemoteFile;
	private HFileListView flvRemoteAudio;
	private HFileListView flvRemoteVideo;
	private HFileGridView fgvRemoteImage;
	private HFileListView flvRemoteImage;
	
	private HFileListView flvMyStorageAudio;
	private HFileListView flvMyStorageVideo;
	private HFileGridView fgvMyStorageImage;
	private HFileListView flvMyStorageSearchAudio;
	private HFileListView flvMyStorageSearchVideo;
	private HFileGridView fgvMyStorageSearchImage;
	
	private LinearLayout llLocalFolderInfo;
	private LinearLayout llRemoteFolderInfo;
	private LinearLayout llMyStorageActionButtons;
	
	private HFileListView flvSearchAudio;
	private HFileListView flvSearchVideo;
	private HFileGridView fgvSearchImage;
	
	// dual category area
	private LinearLayout llDualCategoryLayout;
	private HFileCategorySelectionListView leftCategorySelection;
	private HFileCategorySelectionListView rightCategorySelection;
	
	// dual area
	private ImageButton ibTransfer;
	private Button btnLocalCurrentFolderName;
	private Button btnRemoteCurrentFolderName;
		
	private FrameLayout rlLocalActionButtons;
	private ImageButton ibLocalPlay;
	private ImageButton ibLocalOpen;
	private ImageButton ibLocalView;
	private ImageButton ibLocalDelete;
	private ImageButton ibLocalClearSelect;
	
	private ImageButton ibDongleLocalPlay;
	private ImageButton ibDongleLocalStreamingPlay;
	private ImageButton ibDongleLocalStreamingPlayBack;
	private ImageButton ibDongleLocalDelete;
	private ImageButton ibDongleLocalDeleteBack;
	private ImageButton ibDongleLocalClearSelect;
	
	private FrameLayout rlRemoteActionButtons;
	private ImageButton ibRemotePlay;
	private ImageButton ibRemoteOpen;
	private ImageButton ibRemoteView;
	private ImageButton ibRemoteDelete;
	private ImageButton ibRemoteClearSelect;
	private ImageButton ibDPFRemotePlay;
	private ImageButton ibDPFRemoteDelete;
	private ImageButton ibDPFRemoteClearSelect;
	
	private RelativeLayout rlSearchToolBar;
	private ImageView ivCustomMenuSearch;
	
	private ImageButton ibMyStoragePlay;
	private ImageButton ibMyStorageOpen;
	private ImageButton ibMyStorageView;
	private ImageButton ibMyStorageDelete;
	private ImageButton ibMyStorageClearSelect;
	
	/**
	 * These statics are shared with the transfer dialog and the completion callbacks, and hold the
	 * state of only one batch at a time.
	 */
	public static int iTotalFileToBeTransfered = 0;
	public static int iCurrentIndexOfFileTransfered = 0;
	
	public static List<FileItem> lsRemoteFile = new ArrayList<FileItem>();
	public static String sRemoteDirectory = "";
	public static String sLocalDirectory = "";
	public static boolean bTransferIsCanceled = false;
	public static long lTotalTransferAllFileSize = 0;
	
	public static String sCurrentTransferingFilename = "";

	/**
	 * Kind of device on the other side; DPF and STAND_ALONE switch which views and buttons this
	 * activity uses.
	 */
	public enum DeviceType
	{
		NONE,		
		ANDROID,
		DPF,
		PC,
		SPEAKER,
		NAVI,
		IPHONE,
		PMP,
		STAND_ALONE
	}
	
	private int iCurrentContentType;
	
	private DeviceType mCurrentType;

	private AdapterView.OnItemClickListener listItemClickListener;
	
	// function to add transfered item into a list or grid
	private void addTransferdItem(View view, FileItem item, boolean isRemoteArea)
	{
		if(view instanceof HFileListView)
		{
			final HFileListView fileListView = (HFileListView) view;
			final FileItem fileItem = item;
			final boolean remove = isRemoteArea;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Adapter items are changed inside runOnUiThread, so this may be called from a
					// transfer thread. The new item goes to position 0 and is scrolled to.
					fileListView.mAdapter.mItems.add(0, fileItem);
					fileListView.mAdapter.notifyDataSetChanged();
					fileListView.mAdapter.notifyDataSetInvalidated();
					
					fileListView.setSelection(0);
					// getView with a null convertView builds a fresh row rather than the one
					// shown; the click listener then gets position 0 and id 0 as if the user had
					// tapped the new item.
					View v = fileListView.mAdapter.getView(0, null, null);						
					listItemClickListener.onItemClick(fileListView, v, 0, 0);
					
					if(remove == true)
						showRemoteNoListText();
					else
						showLocalNoListText();
				}
			});
		}
		else if(view instanceof HFileGridView)
		{
			final HFileGridView fileGridView = (HFileGridView) view;
			final FileItem fileItem = item;
			final boolean remove = isRemoteArea;
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					fileGridView.mAdapter.mItems.add(0, fileItem);
					fileGridView.mAdapter.notifyDataSetChanged();
					fileGridView.mAdapter.notifyDataSetInvalidated();
					
					fileGridView.setSelection(0);						
					try 
					{
						Thread.sleep(400);
					}	
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					View v = fileGridView.mAdapter.getView(0, null, null);						
					listItemClickListener.onItemClick(fileGridView, v, 0, 0);	
					
					if(remove == true)
						showRemoteNoListText();
					else
						showLocalNoListText();
				}
			});
		}
	}	

	private void removeSelectionInLocalList()
	{		
		// A STAND_ALONE device shows the MyStorage views instead of the local ones, so only that
		// set is cleared.
		if(mCurrentType == DeviceType.STAND_ALONE)
		{
			flvMyStorageAudio.mAdapter.setAllSelected(false);
			flvMyStorageAudio.mAdapter.notifyDataSetChanged();
			flvMyStorageVideo.mAdapter.setAllSelected(false);
			flvMyStorageVideo.mAdapter.notifyDataSetChanged();
			fgvMyStorageImage.mAdapter.setAllSelected(false);
			fgvMyStorageImage.mAdapter.notifyDataSetChanged();
			
			flvMyStorageSearchAudio.mAdapter.setAllSelected(false);
			flvMyStorageSearchAudio.mAdapter.notifyDataSetChanged();
			flvMyStorageSearchVideo.mAdapter.setAllSelected(false);
			flvMyStorageSearchVideo.mAdapter.notifyDataSetChanged();
			fgvMyStorageSearchImage.mAdapter.setAllSelected(false);
			fgvMyStorageSearchImage.mAdapter.notifyDataSetChanged();
			
			llMyStorageActionButtons.setVisibility(View.INVISIBLE);
		}
		else
		{
			flvLocalAudio.mAdapter.setAllSelected(false);
			flvLocalAudio.mAdapter.notifyDataSetChanged();
			flvLocalVideo.mAdapter.setAllSelected(false);
			flvLocalVideo.mAdapter.notifyDataSetChanged();
			fgvLocalImage.mAdapter.setAllSelected(false);
			fgvLocalImage.mAdapter.notifyDataSetChanged();
			flvLocalFile.mAdapter.setAllSelected(false);
			flvLocalFile.mAdapter.notifyDataSetChanged();
			
			flvSearchAudio.mAdapter.setAllSelected(false);
			flvSearchAudio.mAdapter.notifyDataSetChanged();
			flvSearchVideo.mAdapter.setAllSelected(false);
			flvSearchVideo.mAdapter.notifyDataSetChanged();
			fgvSearchImage.mAdapter.setAllSelected(false);
			fgvSearchImage.mAdapter.notifyDataSetChanged();
			
			rlLocalActionButtons.setVisibility(View.INVISIBLE);
			
			llLocalFolderInfo.setVisibility(View.VISIBLE);
		}
	}	

	private void removeSelectionInRemoteList()
	{
		flvRemoteAudio.mAdapter.setAllSelected(false);
		flvRemoteAudio.mAdapter.notifyDataSetChanged();
		flvRemoteVideo.mAdapter.setAllSelected(false);
		flvRemoteVideo.mAdapter.notifyDataSetChanged();
		fgvRemoteImage.mAdapter.setAllSelected(false);
		fgvRemoteImage.mAdapter.notifyDataSetChanged();
		flvRemoteImage.mAdapter.setAllSelected(false);
		flvRemoteImage.mAdapter.notifyDataSetChanged();
		flvRemoteFile.mAdapter.setAllSelected(false);
		flvRemoteFile.mAdapter.notifyDataSetChanged();

		rlRemoteActionButtons.setVisibility(View.INVISIBLE);
		llRemoteFolderInfo.setVisibility(View.VISIBLE);
		
		// Clearing the remote selection also closes the search bar when it is open.
		if(rlSearchToolBar.getVisibility() == View.VISIBLE)
		{
			startSearchBarAnimation(false);
			rlSearchToolBar.setVisibility(View.INVISIBLE);
		}
	}

	private void hideMyStorageActionButtons()
	{
		ibMyStorageClearSelect.setVisibility(View.INVISIBLE);
		ibMyStorageDelete.setVisibility(View.INVISIBLE);
		ibMyStorageOpen.setVisibility(View.INVISIBLE);
		ibMyStoragePlay.setVisibility(View.INVISIBLE);
		ibMyStorageView.setVisibility(View.INVISIBLE);
		// Delete is re-enabled while hidden so the next display starts enabled.
		ibMyStorageDelete.setEnabled(true);
	}
	
	private void hideLocalActionButtons()
	{
		ibDongleLocalClearSelect.setVisibility(View.INVISIBLE);
		ibDongleLocalDelete.setVisibility(View.INVISIBLE);
		ibDongleLocalDeleteBack.setVisibility(View.INVISIBLE);
		ibDongleLocalPlay.setVisibility(View.INVISIBLE);
		ibDongleLocalStreamingPlay.setVisibility(View.INVISIBLE);
		ibDongleLocalStreamingPlayBack.setVisibility(View.INVISIBLE);
		
		ibLocalClearSelect.setVisibility(View.INVISIBLE);
		ibLocalDelete.setVisibility(View.INVISIBLE);
		ibLocalOpen.setVisibility(View.INVISIBLE);
		ibLocalPlay.setVisibility(View.INVISIBLE);
		ibLocalView.setVisibility(View.INVISIBLE);
		// Delete is re-enabled while hidden so the next display starts enabled.
		ibLocalDelete.setEnabled(true);
	}

	private void hideRemoteActionButtons()
	{
		ibRemoteClearSelect.setVisibility(View.INVISIBLE);
		ibRemoteDelete.setVisibility(View.INVISIBLE);
		ibRemoteOpen.setVisibility(View.INVISIBLE);
		ibRemotePlay.setVisibility(View.INVISIBLE);
		ibRemoteView.setVisibility(View.INVISIBLE);
		
		ibDPFRemoteClearSelect.setVisibility(View.INVISIBLE);
		ibDPFRemoteDelete.setVisibility(View.INVISIBLE);
		ibDPFRemotePlay.setVisibility(View.INVISIBLE);
	}
	
	// opens the clicked remote folder and requests its content
	private void openRemoteDirectory(HFileListView view, int position)
	{	
		// Appends the clicked folder to the stored path, for example "/Music" plus "Live" gives
		// "/Music/Live". Clicking a folder never shortens the path.
		view.sCurrentDirectory += "/" + view.mAdapter.getItem(position).sFileName;	
		
		// The folder button takes its text from the first selected item, not from position, so the
		// clicked folder must already be the first selection.
		setRemoteChangeFolderButtonText(view.mAdapter.mItems.get(view.mAdapter.getFirstSelectedItemId()).sFileName);
		// The list variant also clears the adapter's items before detaching it; the grid variant
		// only detaches.
		view.mAdapter.clear();
		view.setAdapter(null);
		
		Logger.d("MainActivity", "++++++++++++ OPEN REMOTE DIRECTORY : "+view.sCurrentDirectory);
		// Maps the current content type to the category byte sent to the remote: 6/16 to 2, 5/15
		// to 1, 7/17 to 4, 8/18 to 5, the same pairs requestCurrentRemoteListContent uses. Any
		// other type sends -1.
		byte requestCategoryType = -1;		
		if(iCurrentContentType == 6
				|| iCurrentContentType == 16)
		{
			requestCategoryType = 2;
		}
		else if(iCurrentContentType == 5
				|| iCurrentContentType == 15)
		{
			requestCategoryType = 1;
		}
		else if(iCurrentContentType == 7
				|| iCurrentContentType == 17)
		{
			requestCategoryType = 4;
		}
		else if(iCurrentContentType == 8
				|| iCurrentContentType == 18)
		{
			requestCategoryType = 5;
		}
		
		requestRemoteFileList(view.sCurrentDirectory, requestCategoryType);
		
		showProgressDialog(2);
	}
	
	private void openRemoteDirectory(HFileGridView view, int position)
	{	
		view.sCurrentDirectory += "/" + view.mAdapter.getItem(position).sFileName;	
		
		setRemoteChangeFolderButtonText(view.mAdapter.mItems.get(view.mAdapter.getFirstSelectedItemId()).sFileName);
		view.setAdapter(null);
		
		Logger.d("MainActivity", "++++++++++++ OPEN REMOTE DIRECTORY : "+view.sCurrentDirectory);
		// The grid variant maps only the video and image types; any other type sends -1.
		byte requestCategoryType = -1;		
		if(iCurrentContentType == 5
				|| iCurrentContentType == 15)
		{
			requestCategoryType = 1;
		}
		else if(iCurrentContentType == 7
				|| iCurrentContentType == 17)
		{
			requestCategoryType = 4;
		}
		
		requestRemoteFileList(view.sCurrentDirectory, requestCategoryType);
		
		showProgressDialog(2);
	}	
		
	// function to request the content of the current remote list again
	private void requestCurrentRemoteListContent()
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// A lost connection closes progress dialog 2, shows a toast and exits instead of
				// requesting a list.
				if(cm == null || !cm.isConnected())
				{
					closeProgressDialog(2);
					
					Toast.makeText(MainActivity.this, getResources().getString(R.string.main_activity_disconnected), Toast.LENGTH_SHORT).show();
					wantToExit();
				}
				else
				{
					if(iCurrentContentType == 6
							|| iCurrentContentType == 16)
					{
						flvRemoteAudio.setAdapter(null);
						requestRemoteFileList(flvRemoteAudio.sCurrentDirectory, (byte) 2);	
					}
					else if(iCurrentContentType == 5
							|| iCurrentContentType == 15)
					{
						flvRemoteVideo.setAdapter(null);
						requestRemoteFileList(flvRemoteVideo.sCurrentDirectory, (byte) 1);
					}
					else if(iCurrentContentType == 7
							|| iCurrentContentType == 17)
					{
						// On a DPF remote, images are shown in flvRemoteImage, a list, rather than
						// in the grid.
						if(mCurrentType == DeviceType.DPF)
						{
							requestRemoteFileList(flvRemoteImage.sCurrentDirectory, (byte) 4);
							flvRemoteImage.setAdapter(null);
						}
						else
						{
							fgvRemoteImage.setAdapter(null);
							requestRemoteFileList(fgvRemoteImage.sCurrentDirectory, (byte) 4);	
						}					
					}
					else if(iCurrentContentType == 8
							|| iCurrentContentType == 18)
					{
						flvRemoteFile.setAdapter(null);
						requestRemoteFileList(flvRemoteFile.sCurrentDirectory, (byte) 5);	
					}
					
					showProgressDialog(2);
				}				
			}
        });		
	}

	// requests a remote file list of the given category type
	private void requestRemoteFileList(String remoteDir, byte type)
	{		
		// cm is used without a null check here; callers must ensure a connection exists.
		cm.requestFileList(remoteDir, type);
		
		// Each list request re-enables the delete button for the current device's button set.
		if(mCurrentType == DeviceType.DPF)
			ibDPFRemoteDelete.setEnabled(true);
		else
		{
			ibRemoteDelete.setEnabled(true);						
			ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
		}
	}
	
	// function to toggle to the category selection mode
	private void displayCategorySelectionList()
	{
		Logger.d("MainActivity", "displayCategorySelectionList() is called **");
		
		// Pending share requests are dropped when returning to category selection.
		ShareRequestHandler.clear();
		
		leftCategorySelection.setVisibility(View.VISIBLE);
		rightCategorySelection.setVisibility(View.VISIBLE);
		llDualCategoryLayout.setVisibility(View.VISIBLE);
		
		ibTransfer.setVisibility(View.INVISIBLE);
		btnLocalCurrentFolderName.setVisibility(View.INVISIBLE);
		btnRemoteCurrentFolderName.setVisibility(View.INVISIBLE);
		
		setTextCurrentFolderName("", false);
		setTextCurrentFolderName("", true);
		
		ivCustomMenuSearch.setEnabled(false);
		bs.setVisibility(View.GONE);
		bsForSelect.setVisibility(View.VISIBLE);
		
		// Type 0 matches no branch in the refresh, open or download dispatches, so those do
		// nothing until a category is chosen again.
		iCurrentContentType = 0;
		viewDataAllClears();
	}
	
	// function to proceed downloading files
	private void startDownloadProcedure()
	{
		switch(iCurrentContentType)
		{
			case 6:
			case 16:
				
				sLocalDirectory = flvLocalAudio.sCurrentDirectory;
				sRemoteDirectory = flvRemoteAudio.sCurrentDirectory;
				lsRemoteFile = flvRemoteAudio.getAllSelectedFileItem();
				
				if(!LoginUserInfo.bIsOverWrite)
				{
					int iTotalSelected = lsRemoteFile.size();
					Logger.d("MainActivity", "startDownloadProcedure(), overwrite : "+LoginUserInfo.bIsOverWrite+", total before : "+iTotalSelected);
					
					// Walks backwards so that removing entry i never shifts the indices still to
					// be visited; with overwrite off, every selected remote item whose name
					// already exists under the local root is dropped.
					for(int i=iTotalSelected-1; i>=0 ; i--)
					{
						// Audio matches on sFileName alone, without going through File.getName()
						// as the other categories do.
						if(flvLocalAudio.mAdapter.getItem(CPNSUtil.sLocalAudioRootFolder+lsRemoteFile.get(i).sFileName, true) != null)
						{
							lsRemoteFile.remove(i);
						}
					}
					
					Logger.d("MainActivity", "startDownloadProcedure(), overwrite : "+LoginUserInfo.bIsOverWrite+", total after : "+lsRemoteFile.size());
				}
				
				break;
				
			case 5:
			case 15:
				sLocalDirectory = flvLocalVideo.sCurrentDirectory;
				sRemoteDirectory = flvRemoteVideo.sCurrentDirectory;
				lsRemoteFile = flvRemoteVideo.getAllSelectedFileItem();
				
				if(!LoginUserInfo.bIsOverWrite)
				{
					int iTotalSelected = lsRemoteFile.size();
					for(int i=iTotalSelected-1; i>=0 ; i--)
					{
						// Only the last path segment of parent path plus name is matched against
						// the local root, so a file from any remote subfolder collides with a
						// local file of the same name. For example "/a/b/" plus "x.mp4" is checked
						// as root plus "x.mp4".
						if(flvLocalVideo.mAdapter.getItem(CPNSUtil.sLocalVideoRootFolder+new File(lsRemoteFile.get(i).sParentPath+lsRemoteFile.get(i).sFileName).getName(), true) != null)
						{
							lsRemoteFile.remove(i);
						}
					}
				}
				
				break;
				
			case 7:
			case 17:
				sLocalDirectory = fgvLocalImage.sCurrentDirectory;
				
				if(mCurrentType == DeviceType.DPF)
				{
					sRemoteDirectory = flvRemoteImage.sCurrentDirectory;
					lsRemoteFile = flvRemoteImage.getAllSelectedFileItem();
				}
				else
				{
					sRemoteDirectory = fgvRemoteImage.sCurrentDirectory;
					lsRemoteFile = fgvRemoteImage.getAllSelectedFileItem();
				}
				
				if(!LoginUserInfo.bIsOverWrite)
				{
					int iTotalSelected = lsRemoteFile.size();
					for(int i=iTotalSelected-1; i>=0 ; i--)
					{
						if(fgvLocalImage.mAdapter.getItem(CPNSUtil.sLocalImageRootFolder+new File(lsRemoteFile.get(i).sParentPath+lsRemoteFile.get(i).sFileName).getName(), true) != null)
						{
							lsRemoteFile.remove(i);
						}
					}
				}
				
				break;
				
			case 8:
			case 18:
				
				sLocalDirectory = flvLocalFile.sCurrentDirectory;
				sRemoteDirectory = flvRemoteFile.sCurrentDirectory;
				lsRemoteFile = flvRemoteFile.getAllSelectedFileItem();
								
				// Only the file category guards against a null selection; it returns before
				// touching the transfer button or the statics.
				if(lsRemoteFile != null)
				{
					if(!LoginUserInfo.bIsOverWrite)
					{
						int iTotalSelected = lsRemoteFile.size();
						for(int i=iTotalSelected-1; i>=0 ; i--)
						{
							if(flvLocalFile.mAdapter.getItem(CPNSUtil.sLocalFileRootFolder+new File(lsRemoteFile.get(i).sParentPath+lsRemoteFile.get(i).sFileName).getName(), true) != null)
							{
								lsRemoteFile.remove(i);
							}
						}
					}
					
				}
				else
					return;
				
				break;
		}// end of switch
		
		ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
		
		lTotalTransferAllFileSize = FileItem.getTotalFileSize(lsRemoteFile.toArray(new FileItem[0]));		
				
		// Only an empty list counts as nothing to download; a list of zero-byte files still passes
		// to the space check.
		if(lTotalTransferAllFileSize < 1 && lsRemoteFile.size() <1)
		{
			Logger.d("MainActivity", "startDownloadProcedure() : no file to download because total = 0");
			Toast.makeText(MainActivity.this, getResources().getString(R.string.main_activity_file_exists), Toast.LENGTH_SHORT).show();
		}
		else
		{
			long lSDCardFreeSpace = CPNSUtil.getAvailableMemorySize(false);
			// Free space and the total from getTotalFileSize are compared directly, so both must
			// come in the same unit.
			if(lSDCardFreeSpace < lTotalTransferAllFileSize)
			{
				onToast(getResources().getString(R.string.main_activity_sdcard_free_space) + lSDCardFreeSpace + getResources().getString(R.string.main_activity_transfer_total_size) + lTotalTransferAllFileSize);
				Logger.e("MainActivity", "Sorry, the disk is full, sdcard free space : "+lSDCardFreeSpace+", total file size : "+lTotalTransferAllFileSize);
			}
			else
			{
				// These statics are reset before the worker thread and the transfer dialog start,
				// so both read counters for this batch only.
				iTotalFileToBeTransfered = lsRemoteFile.size();
				iCurrentIndexOfFileTransfered = 0;
				
				bTransferIsCanceled = false;
				sCurrentTransferingFilename = "";
				
				// Resets the index and calls onDownloadCompleted with empty names and type 0 on a
				// worker thread, so that handler runs off the UI thread before the dialog takes
				// over.
				new Thread(
						new Runnable()
						{
							public void run()
							{										
								iCurrentIndexOfFileTransfered = 0;
								MainActivity.this.onDownloadCompleted("","", (byte) 0);
							}
						}).start();
						
				Intent in = new Intent();
				in.setClass(this, FileTransferDialogActivity.class);
				// The dialog result arrives under this request code, so the result handler must
				// use the same number.
				startActivityForResult(in, 161723);
			}
		}
	}
}
