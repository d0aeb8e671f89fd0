package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.LoginUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen that takes drag, select-all and gesture callbacks from the file views and reacts to
 * SD card mount state.
 */
public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener,
														HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState{
	
	public static enum DeviceType{
		NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE
	}
	
	/**
	 * @ Member variables
	 */
	public static int iTotalFileToBeTransfered = 0;
	public static int iCurrentIndexOfFileTransfered = 0;
	public static List<FileItem> lsLocalFile = new ArrayList<FileItem>();
	public static String sRemoteDirectory = "";public  static String sLocalDirectory = "";
	public static boolean bTransferIsCanceled = false;
	public static long lTotalTransferAllFileSize = 0;
	public static long lTotalTransferCurrentSize = 0;
	public static long lTransferFileTotalSize = 0;
	public static String sCurrentTransferingFilename = "";
	
	//--for upload
	private int iCurrentContentType;
	private ClientTCPManager cm;
	
	private HFileListView flvLocalVideo, flvLocalAudio, flvLocalFile;
	private HFileGridView fgvLocalImage;
	private HFileListView flvRemoteVideo, flvRemoteAudio, flvRemoteFile, flvRemoteImage;
	private HFileGridView fgvRemoteImage;	
	private HFileListView flvSearchVideo, flvSearchAudio, flvSearchFile;
	private HFileGridView fgvSearchImage;	
	private ImageButton ibTransfer;
	
	private DeviceType mCurrentType;
	
	/**
	 * Prepares the selection for the current tab and starts an upload. It fills the shared static
	 * transfer fields, filters the selected list and opens FileTransferDialogActivity if anything
	 * is left. A value of iCurrentContentType other than the labelled cases keeps the previous
	 * static list and directories.
	 */
	private void startUploadProcedure(){			
		boolean canNotSendFile = false;
		switch (iCurrentContentType) {
			case 6: // audio
				sLocalDirectory = flvLocalAudio.sCurrentDirectory;
				sRemoteDirectory = flvRemoteAudio.sCurrentDirectory;
				lsLocalFile = flvLocalAudio.getAllSelectedFileItem();
				
				if(mCurrentType == DeviceType.SPEAKER){
					Logger.d("MainActivity", "@@@ RELATED TO WIFI SPEAKER : FILE UPLOAD");
			         
	                boolean bAvailableMediaType = false;
	                int nListsize = lsLocalFile.size();
	                
	                for (int i = 0; i < nListsize; i++) {
	                        String strReqFileName = ((FileItem)lsLocalFile.get(i)).sFileName;
	             				                
	                        // One file the speaker cannot take aborts the whole upload, with no
	                        // toast and no dialog. The directory fields set above stay changed.
	                        bAvailableMediaType = isAvailableFileFormatInSpeaker(strReqFileName);
	                        if( bAvailableMediaType == false){
	                            return;
	                        }
	                }
				}else if(mCurrentType == DeviceType.DPF){
					Logger.d("MainActivity", "@@@ RELATED TO DPF : FILE UPLOAD");
					
	                boolean bAvailableMediaType = false;
	                int nListsize = lsLocalFile.size();
	                
	                for ( int i = 0; i < nListsize; i++ ) {
	                        String strReqFileName = ((FileItem)lsLocalFile.get(i)).sFileName;
	                      	                 	                        
	                        // The first argument differs in each media case, so the same DPF check
	                        // is run per content kind.
	                        bAvailableMediaType = isAvailableFileFormatInDPF(2, strReqFileName);
	                        
	                        if( bAvailableMediaType == false){
	                             return;
	                        }
	                }	                		
				}
				
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected = lsLocalFile.size();
					
					String sRemoteParent = "";
					// For an ANDROID target, existing files are checked under the local audio root
					// folder constant, not under the remote view's current directory.
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					// Ensures exactly one separator before the name. For example, "/a/Music" and
					// "x.mp3" give "/a/Music/x.mp3".
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					// Walks backwards so that remove(i) only shifts entries that have already been
					// checked. Walking forwards would skip the item after each removal.
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						// A non-null result means the remote view already lists a file with this
						// full path. With overwrite off, that file is dropped from the upload.
						if (flvRemoteAudio.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}				
				
				break;
				
			case 7: // image
			{
				sLocalDirectory = fgvLocalImage.sCurrentDirectory;
				// A DPF shows remote images in a list view, and other devices use a grid. The same
				// split is used for the overwrite check below.
				if(mCurrentType == DeviceType.DPF){
					sRemoteDirectory = flvRemoteImage.sCurrentDirectory;
				}else{
					sRemoteDirectory = fgvRemoteImage.sCurrentDirectory;
				}				
				lsLocalFile = fgvLocalImage.getAllSelectedFileItem();		
				
				if(mCurrentType == DeviceType.DPF){
					Logger.d("MainActivity", "@@@ RELATED TO DPF : FILE UPLOAD");
					
	                boolean bAvailableMediaType = false;
	                int nListsize = lsLocalFile.size();
	                
	                for ( int i = 0; i < nListsize; i++ ) {
	                        String strReqFileName = ((FileItem)lsLocalFile.get(i)).sFileName;
	             	                
	                        bAvailableMediaType = isAvailableFileFormatInDPF(4, strReqFileName);
	                        
	                        if( bAvailableMediaType == false){
	                            return;
	                        }
	                }	                		
				}				
					
				int iTotalSelected = lsLocalFile.size();
				// drop selected items whose file no longer exists on disk
				for (int i = iTotalSelected-1 ;i >=0 ;i--){
					FileItem mFileItem =lsLocalFile.get(i);
					String sFullPath =  mFileItem.sParentPath + mFileItem.sFileName;
					File mFile = new File(sFullPath);
					if(!mFile.exists()){
						// Only missing files with a media ID other than -1 are removed and
						// reported. A missing file with ID -1 stays in the list.
						if(mFileItem.lMediaID != -1){
							lsLocalFile.remove(i);
							iTotalSelected--;
							// The toast is posted through runOnUiThread, so it is shown on the UI
							// thread whatever thread runs this method.
							runOnUiThread(new Runnable(){
								public void run(){
									onToast(getString(R.string.file_cannot_transfed));
								}
							});							
						}
						// When every selected file has gone missing, this flag suppresses the
						// "already exists" toast shown later for an empty list.
						if(iTotalSelected <= 0){
							canNotSendFile = true;
							break;
						}
						
					}
				}
				
				// The overwrite filter is skipped when nothing is left after dropping missing
				// files.
				if(iTotalSelected > 0 && !LoginUserInfo.bIsOverWrite) {
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalImageRootFolder;
					}else if(mCurrentType == DeviceType.DPF){
						sRemoteParent = flvRemoteImage.sCurrentDirectory;
					}else{
						sRemoteParent = fgvRemoteImage.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if(mCurrentType == DeviceType.DPF){
							if (flvRemoteImage.mAdapter.getItem(sRemoteFullPath, false) != null) {
								lsLocalFile.remove(i);						
							}
						}else{
							if (fgvRemoteImage.mAdapter.getItem(sRemoteFullPath, false) != null) {
								lsLocalFile.remove(i);						
							}
						}						
					} //-- end for
				}					
				
				break;				
			}

			case 5: // video
				sLocalDirectory = flvLocalVideo.sCurrentDirectory;
				sRemoteDirectory = flvRemoteVideo.sCurrentDirectory;
				lsLocalFile = flvLocalVideo.getAllSelectedFileItem();
				
				if(mCurrentType == DeviceType.DPF){
					Logger.d("MainActivity", "@@@ RELATED TO DPF : FILE UPLOAD");
					
	                boolean bAvailableMediaType = false;
	                int nListsize = lsLocalFile.size();
	                
	                for ( int i = 0; i < nListsize; i++ ) {
	                        String strReqFileName = ((FileItem)lsLocalFile.get(i)).sFileName;
	             				                
	                        bAvailableMediaType = isAvailableFileFormatInDPF(1, strReqFileName);
	                        
	                        if( bAvailableMediaType == false){
	                            return;
	                        }
	                }	                		
				}				
				
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected = lsLocalFile.size();
					
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalVideoRootFolder;
					}else{
						sRemoteParent = flvRemoteVideo.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteVideo.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}				
				
				// add captions automatically
				for (int i = lsLocalFile.size()-1; i >= 0; i--) {
					FileItem fi = lsLocalFile.get(i);
					
					int nIndex = fi.sFileName.lastIndexOf(".");
					// For example, "movie.mp4" gives the sibling names "movie.smi" and
					// "movie.srt", looked up in the same parent directory.
					String strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".smi";
					File captionSmiFile = new File(fi.sParentPath + strCaptionFileName);
					strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".srt";
					File captionSrtFile = new File(fi.sParentPath + strCaptionFileName);
					
					if (captionSmiFile.exists()) {
						// Caption items are appended after the overwrite filter has run, so they
						// are sent even if the remote side already has them. They use type 5 and a
						// media ID of -1.
						FileItem captionFileItem = 
								new FileItem(5, -1, captionSmiFile.getName(), captionSmiFile.getParent(), null, 
										captionSmiFile.length(), -1, null, false);	
						
						// The add goes to the end of the list, past index i, so the backward loop
						// never visits caption items again. For example, [a.avi] with both
						// captions on disk becomes [a.avi, a.smi, a.srt].
						boolean bRtn = lsLocalFile.add(captionFileItem);
						Logger.d("MainActivity", " +++ startUploadProcedure() - lsLocalFile.add : " + bRtn);
					}
					
					if (captionSrtFile.exists()) {
						FileItem captionFileItem = 
								new FileItem(5, -1, captionSrtFile.getName(), captionSrtFile.getParent(), null, 
										captionSrtFile.length(), -1, null, false);	
						
						boolean bRtn = lsLocalFile.add(captionFileItem);
						Logger.d("MainActivity", " +++ startUploadProcedure() - lsLocalFile.add : " + bRtn);
					}
				}
				break;			
			
			case 8: // file
				sLocalDirectory = flvLocalFile.sCurrentDirectory;
				sRemoteDirectory = flvRemoteFile.sCurrentDirectory;
				lsLocalFile = flvLocalFile.getAllSelectedFileItem();		
				
				Logger.d("MainActivity", "++++++ STEP 1. lsLocalFile's length = " + lsLocalFile.size());
				
				
				if (lsLocalFile==null) {
					return;
				}		
				
				if(!LoginUserInfo.bIsOverWrite) {			
										
					int iTotalSelected1 = lsLocalFile.size();
					
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalFileRootFolder;
					}else{
						sRemoteParent = flvRemoteFile.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected1 - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteFile.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
										
				}
				
				Logger.d("MainActivity", "++++++ STEP 2. lsLocalFile's length = " + lsLocalFile.size());
							
				break;					
				
				
			/*
			 *	Search list.  
			 */
			case 15: // search video
				sLocalDirectory = flvSearchVideo.sCurrentDirectory;
				sRemoteDirectory = flvRemoteAudio.sCurrentDirectory;
				lsLocalFile = flvSearchVideo.getAllSelectedFileItem();
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected = lsLocalFile.size();
					
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteVideo.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}
				break;
			case 16: // search audio
				sLocalDirectory = flvSearchAudio.sCurrentDirectory;
				sRemoteDirectory = flvRemoteAudio.sCurrentDirectory;
				lsLocalFile = flvSearchAudio.getAllSelectedFileItem();
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected = lsLocalFile.size();
					
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteAudio.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}
				break;
			case 17: // search image
			{
				sLocalDirectory = fgvSearchImage.sCurrentDirectory;
				sRemoteDirectory = flvRemoteAudio.sCurrentDirectory;
				lsLocalFile = fgvSearchImage.getAllSelectedFileItem();		
				int iTotalSelected = lsLocalFile.size();
				// drop selected items whose file no longer exists on disk
				for (int i = iTotalSelected-1 ;i >=0 ;i--){
					FileItem mFileItem =lsLocalFile.get(i);
					String sFullPath =  mFileItem.sParentPath + mFileItem.sFileName;
					File mFile = new File(sFullPath);
					if(!mFile.exists()){
						if(mFileItem.lMediaID != -1){
							lsLocalFile.remove(i);
							iTotalSelected--;
							runOnUiThread(new Runnable(){
								public void run(){
									onToast(getString(R.string.file_cannot_transfed));
								}
							});							
						}
						if(iTotalSelected <= 0){
							canNotSendFile = true;
							break;
						}
						
					}
				}
				// With nothing left after the missing-file check, the overwrite filter is skipped.
				if(iTotalSelected == 0){
					break;
				}
				if(!LoginUserInfo.bIsOverWrite) {
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if(mCurrentType == DeviceType.DPF){
							if (flvRemoteImage.mAdapter.getItem(sRemoteFullPath, false) != null) {
								lsLocalFile.remove(i);						
							}
						}else{
							if (fgvRemoteImage.mAdapter.getItem(sRemoteFullPath, false) != null) {
								lsLocalFile.remove(i);						
							}
						}						
					} //-- end for
				}	
				break;
			}
			case 18: // search file
				sLocalDirectory = flvSearchFile.sCurrentDirectory;
				sRemoteDirectory = flvRemoteFile.sCurrentDirectory;
				lsLocalFile = flvSearchFile.getAllSelectedFileItem();
				if(!LoginUserInfo.bIsOverWrite) {
					int iTotalSelected1 = lsLocalFile.size();
					String sRemoteParent = "";
					if(mCurrentType == DeviceType.ANDROID){
						sRemoteParent = CPNSUtil.sLocalAudioRootFolder;
					}else{
						sRemoteParent = flvRemoteAudio.sCurrentDirectory;
					}
					if (!sRemoteParent.endsWith("/")) {
						sRemoteParent += "/";
					}
					String sRemoteFullPath = "";
					
					for (int i = iTotalSelected1 - 1; i >= 0; i--) {
						sRemoteFullPath = sRemoteParent + lsLocalFile.get(i).sFileName;
						if (flvRemoteFile.mAdapter.getItem(sRemoteFullPath, false) != null) {
							lsLocalFile.remove(i);						
						}					
					} //-- end for
				}		
				break;
		}
		
		// The transfer button is reset before any early exit below, so it also resets when nothing
		// is sent.
		ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
		Logger.d("MainActivity", "++++++ STEP 3. lsLocalFile's length = " + lsLocalFile.size());
		
		// The total size is computed only after all filtering, so removed and existing files do
		// not count toward progress.
		lTotalTransferAllFileSize = FileItem.getTotalFileSize(lsLocalFile.toArray(new FileItem[0]));
		Logger.d("MainActivity", " +++ startUploadProcedure() - lTotalTransferAllFileSize : " + lTotalTransferAllFileSize);

		if(cm!=null){
			// Polls once a second until the previous transfer reports status 0. An interrupt is
			// only logged and the wait goes on. This runs only when cm is set.
			while (ClientTCPManager.iCurrentStatus != 0) {
				Logger.d("MainActivity", "WATING PREVIOUS UPLOAD PROCESS HAS BEEN EXACTLY FINISHED...");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Logger.d("MainActivity", "LET'S GO!!!");
			// The byte counters are reset only after the previous transfer has finished, so its
			// progress is not cleared while it is still running.
			lTotalTransferCurrentSize = 0;				
			lTransferFileTotalSize = 0;				
		}		
		
		// The batch counts as empty only when both the byte total and the file count are below 1.
		// A list holding only zero-length files still opens the dialog.
		if (lTotalTransferAllFileSize < 1 && lsLocalFile.size() < 1) {
			Logger.d("MainActivity", "startUploadProcedure() : no file to upload because total = 0");
			if(!canNotSendFile){
				Toast.makeText(
						MainActivity.this, 
						getResources().getString(R.string.main_activity_file_exists), 
						Toast.LENGTH_SHORT
						).show();
			}
		} else {
			// The statics below are reset for the new batch before the progress thread and the
			// dialog start, so neither can see the previous batch's values.
			iTotalFileToBeTransfered = lsLocalFile.size();
			
			iCurrentIndexOfFileTransfered = 0;
			bTransferIsCanceled = false;
			sCurrentTransferingFilename = "";
			
			// for show initial progress = 0%
			new Thread(new Runnable(){
				public void run() {
					iCurrentIndexOfFileTransfered= 0;
					onUploadCompleted("", "", (byte)0);					
				}
			}).start();
			
			Intent in = new Intent();
			in.setClass(this, FileTransferDialogActivity.class);
			// The result comes back to onActivityResult with this request code.
			startActivityForResult(in, 161723);
		}		
	}


}
