package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSClientThread;
import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen. Its public static fields hold the transfer, delete and peer-connection state for
 * the whole app. Background threads here read and write that state, and so can other classes.
 */
public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, 
														HDragged.OnSelectAllItemsListener, 
														HDragged.OnGestureListener,
														SDCardMountReceiver.ISDCardMountState {

	public enum DeviceType { // item이 아니라 무조건 configuration의 type으로 구분한다.
		NONE,
		ANDROID, // 폰, 클라이언트들 모두 해당되면 얘이다
		DPF,
		PC,
		SPEAKER,
		NAVI,
		IPHONE,
		PMP,
		STAND_ALONE	//Client, Server 없고 자기 디바이스만 보는 모드
	}

	/**
	 * Cleared at the end of onActivityResult, except on the early returns that leave that method
	 * before its last line.
	 */
	public static boolean bDoRefreshingLocalList = true;
	public static String sPeerServerIP = "";
	public static int sPeerServerPort = 0;
	public static String sServerModel = "";
	public static String sTargetSessionKey = "";
	public static String sTargetMacAddress = "";
	public static byte sConnectType = 0;

	public static int iTotalFileToBeTransfered = 0;
	public static int iCurrentIndexOfFileTransfered = 0; // 성공과 실패 모두 iCurrentIndexOfFileTransfered 값을
															// 증가시킨다
															// 오직 request이후에 수행했는지 안했는지를 알기위해...
	private static int iFailedTransferItem = 0;
	public static List<FileItem> lsRemoteFile = new ArrayList<FileItem>();
	public static String sLocalDirectory = "";
	public static int iCurrentIndexOfFileToBeDeleted = 0;
	public static int iTotalFileToBeDeleted = 0;
	public static String [] lsFileFullPathToBeDeleted = null;
	public static boolean bTransferIsCanceled = false;

	public static long lTotalTransferAllFileSize = 0;
	public static long lTotalTransferCurrentSize = 0;
	public static long lTransferFileCurrentSize = 0;
	public static long lTransferFileTotalSize = 0;
	public static String sCurrentTransferingFilename = "";
	public static String sCurrentTransferingFullPath = "";

	public static boolean bTransferFailed = false;

	private HFileListView flvLocalAudio;
	private HFileListView flvRemoteAudio;
	private HFileListView flvMyStorageAudio;
	private HFileListView flvSearchAudio;
	private HFileListView flvMyStorageSearchAudio;

	private HFileListView flvLocalVideo;
	private HFileListView flvRemoteVideo;
	private HFileListView flvMyStorageVideo;
	private HFileListView flvSearchVideo;
	private HFileListView flvMyStorageSearchVideo;


	private HFileListView flvLocalFile;
	private HFileListView flvRemoteFile;
	private HFileListView flvMyStorageFile;
	private HFileListView flvSearchFile;
	private HFileListView flvMyStorageSearchFile;


	private HFileGridView fgvLocalImage;
	private HFileGridView fgvRemoteImage;
	private HFileGridView fgvMyStorageImage;
	private HFileGridView fgvSearchImage;
	private HFileGridView fgvMyStorageSearchImage;

	private HFileListView flvRemoteImage;

	private LinearLayout llLocalFolderInfo;
	private LinearLayout llRemoteFolderInfo;
	private LinearLayout llMyStorageActionButtons;

	private FrameLayout rlLocalActionButtons;
	private FrameLayout rlRemoteActionButtons;

	private int iCurrentContentType;

 
	private ClientTCPManager cm = null;

	private ImageButton ibTransfer;

	public boolean bChangeServer = false;

	private DeviceType mCurrentType;

	private boolean bShowTransferResult;

	private Handler connectRelayServerHandler;

	/**
	 * Dispatches on the request code of the activity that closed. Each branch checks its own
	 * result code, and some branches ignore it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("MainActivity", "requestCode : "+requestCode+" resultCode : "+resultCode);

		// Deletes the selected local items. In stand-alone mode it uses the MyStorage lists;
		// otherwise it uses the Local and Search lists.
		if (requestCode == 1111 && resultCode == RESULT_OK) {
			
			// Dialog 1 is closed only by the UI-thread block at the end of the worker below.
			showProgressDialog(1); 

			// File and MediaStore work runs off the UI thread. Adapter refreshes are posted back
			// with runOnUiThread, because list views may only be touched on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					List<FileItem> fis;

					// content types: 5 video, 6 audio, 7 image, 8 file; the search lists use the same plus 10
					if (mCurrentType == DeviceType.STAND_ALONE) {
						// Media kind passed to HMediaScanner.deleteMedia: audio 0x02, video 0x01,
						// image 0x04, file 0x05. An unknown content type returns before it is
						// used.
						byte type = 0x01;

						if (iCurrentContentType == 6) {
							type = 0x02;
							fis = flvMyStorageAudio.mAdapter.mItems;
						} else if (iCurrentContentType == 16){
							type = 0x02;
							fis = flvMyStorageSearchAudio.mAdapter.mItems;
						} else if (iCurrentContentType == 5) {
							type = 0x01;
							fis = flvMyStorageVideo.mAdapter.mItems;
						} else if(iCurrentContentType == 15){
							type = 0x01;
							fis = flvMyStorageSearchVideo.mAdapter.mItems;
						} else if (iCurrentContentType == 7) {
							fis = fgvMyStorageImage.mAdapter.mItems;
							type = 0x04;
						} else if(iCurrentContentType == 17){
							fis = fgvMyStorageSearchImage.mAdapter.mItems;
							type = 0x04;
						} else if (iCurrentContentType == 8) {
							fis = flvMyStorageFile.mAdapter.mItems;
							type = 0x05;
						} else if(iCurrentContentType == 18){
							fis = flvMyStorageSearchFile.mAdapter.mItems;
							type = 0x05;
						} else {
							return;
						}

						int iTotalFiles = fis.size();
						// Walks backwards so fis.remove(i) only shifts entries already visited.
						// For example, removing index 3 of 5 leaves indexes 0 to 2 where the loop
						// expects them.
						for (int i=iTotalFiles-1;i>=0;i--) {
							// An empty list ends the whole runnable, so the UI-thread block below
							// is not posted on this path.
							if (fis.size() == 0) {
								return;
							}
							FileItem fi = fis.get(i);
							if (fi.bSelected == true && fi.bDirectory == false) {

								boolean doRemoveFromList = false;
								
								// The path is built by plain concatenation, so sParentPath has to
								// end with a separator.
								File f = new File(fi.sParentPath + fi.sFileName);
								if (f.exists() == true) {
									if (f.delete() == false) {
										// If the file cannot be deleted, the item stays in the
										// list. Its caption files and MediaStore entry are left
										// alone too.
										continue;
									} else {

										// Caption files share the base name. For "movie.avi",
										// nIndex is 5, giving "movie.smi" and "movie.srt". A name
										// with no dot, or with a dot only at index 0 such as
										// ".nomedia", skips this.
										int nIndex = fi.sFileName.lastIndexOf(".");
										if (nIndex > 0) {
											String strCaptionFileName = null;
											strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".smi";
											File captionSmiFile = new File(fi.sParentPath + strCaptionFileName);

											strCaptionFileName = null;
											strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".srt";
											File captionSrtFile = new File(fi.sParentPath + strCaptionFileName);

											if (captionSmiFile.exists()) {
												boolean bRtn = captionSmiFile.delete();
												Logger.d("MainActivity"," DELETE CAPTION FILE(.SMI) - " +bRtn);											
											}

											if (captionSrtFile.exists()) {
												boolean bRtn = captionSrtFile.delete();
												Logger.d("MainActivity"," DELETE CAPTION FILE(.SRT) - " +bRtn);											
											}
										}
										
										
										if (iCurrentContentType == 8
												&& iCurrentContentType == 18) {
											Logger.d("MainActivity", "unable to delete LOCAL file \""+f.getAbsolutePath()+"\"");
										} else {
											if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
												Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is successed.");
											}
											
											doRemoveFromList = true;
										}
									}
								} else {

									// The file is already gone from disk. With no MediaStore id
									// (-1) the entry is removed by path, otherwise by id. The item
									// leaves the list whether or not that succeeds.
									if (fi.lMediaID == -1){
										if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
											Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is NOT exist ... but successed to delete it from MediaStore.");
										}
										
										doRemoveFromList = true;
									}else{
										if(HMediaScanner.deleteMedia(type, fi.lMediaID)==true){
											Logger.d("MainActivity", "media which id is \'"+fi.lMediaID+"\' is deleted from MediaStore.");
										}else{
											Logger.d("MainActivity", "unable to delete LOCAL media - id : "+fi.lMediaID);
										}
										
										doRemoveFromList = true;
									}
								}
								
								if (doRemoveFromList == true){
									if (fis.size() != 0) { // if-statement는 삭제 처리를 안하고 바로 빠져나가는 상황을 체크하기 위함.
										fis.remove(i);
									}
								}
							}
						}
					} else {
						// Same steps as the stand-alone branch, but on the Local and Search lists.
						byte type = 0x01;
						if (iCurrentContentType == 6) {
							type = 0x02;
							fis = flvLocalAudio.mAdapter.mItems;
						} else if (iCurrentContentType == 16){
							type = 0x02;
							fis = flvSearchAudio.mAdapter.mItems;
						} else if (iCurrentContentType == 5) {
							type = 0x01;
							fis = flvLocalVideo.mAdapter.mItems;
						} else if(iCurrentContentType == 15){
							type = 0x01;
							fis = flvSearchVideo.mAdapter.mItems;
						} else if (iCurrentContentType == 7) {
							fis = fgvLocalImage.mAdapter.mItems;
							type = 0x04;
						} else if(iCurrentContentType == 17){
							fis = fgvSearchImage.mAdapter.mItems;
							type = 0x04;
						} else if (iCurrentContentType == 8) {
							fis = flvLocalFile.mAdapter.mItems;
							type = 0x05;
						} else if(iCurrentContentType == 18){
							fis = flvSearchFile.mAdapter.mItems;
							type = 0x05;
						} else {
							return;
						}

						int iTotalFiles = fis.size();
						// Backwards for the same reason as the stand-alone loop.
						for (int i=iTotalFiles-1;i>=0;i--) {
							if (fis.size() == 0) {
								return;
							}
							FileItem fi = fis.get(i);
							if (fi.bSelected == true && fi.bDirectory == false) {
								
								boolean doRemoveFromList = false;

								File f = new File(fi.sParentPath + fi.sFileName);
								if (f.exists() == true) {
									if (f.delete() == false) {
										continue;
									} else {
										int nIndex = fi.sFileName.lastIndexOf(".");
										if (nIndex > 0) {
											String strCaptionFileName = null;
											strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".smi";
											File captionSmiFile = new File(fi.sParentPath + strCaptionFileName);

											strCaptionFileName = null;
											strCaptionFileName = fi.sFileName.substring(0, nIndex) + ".srt";
											File captionSrtFile = new File(fi.sParentPath + strCaptionFileName);

											if (captionSmiFile.exists()) {
												boolean bRtn = captionSmiFile.delete();
												Logger.d("MainActivity"," DELETE CAPTION FILE(.SMI) - " +bRtn);											
											}

											if (captionSrtFile.exists()) {
												boolean bRtn = captionSrtFile.delete();
												Logger.d("MainActivity"," DELETE CAPTION FILE(.SRT) - " +bRtn);											
											}
										}

										
										if (iCurrentContentType == 8
												&& iCurrentContentType == 18) {
											Logger.d("MainActivity", "unable to delete LOCAL file \""+f.getAbsolutePath()+"\"");
										} else {
											if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
												Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is successed.");
											}
											
											doRemoveFromList = true;
										}										
										
									}
								} else {
									if (fi.lMediaID == -1){
										if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
											Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is NOT exist ... but successed to delete it from MediaStore.");
										}
										
										doRemoveFromList = true;
									}else{
										if(HMediaScanner.deleteMedia(type, fi.lMediaID)==true){
											Logger.d("MainActivity", "media which id is \'"+fi.lMediaID+"\' is deleted from MediaStore.");
										}else{
											Logger.d("MainActivity", "unable to delete LOCAL media - id : "+fi.lMediaID);
										}
										
										doRemoveFromList = true;
									}
								}

								if (doRemoveFromList == true){
									if (fis.size() != 0) { // if-statement는 삭제 처리를 안하고 바로 빠져나가는 상황을 체크하기 위함.
										fis.remove(i);
									}
								}
							}
						}
					}

					// setAllSelected(false) also clears the selection on items whose delete failed
					// and that stayed in the list.
					runOnUiThread(new Runnable() {

						public void run() {
							if (mCurrentType == DeviceType.STAND_ALONE) {
								if (iCurrentContentType == 6) {
									flvMyStorageAudio.mAdapter.notifyDataSetChanged();
									flvMyStorageAudio.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 16){
									flvMyStorageSearchAudio.mAdapter.notifyDataSetChanged();
									flvMyStorageSearchAudio.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 5) {
									flvMyStorageVideo.mAdapter.notifyDataSetChanged();
									flvMyStorageVideo.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 15){
									flvMyStorageSearchVideo.mAdapter.notifyDataSetChanged();
									flvMyStorageSearchVideo.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 7) {
									fgvMyStorageImage.mAdapter.notifyDataSetChanged();
									fgvMyStorageImage.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 17){
									fgvMyStorageSearchImage.mAdapter.notifyDataSetChanged();
									fgvMyStorageSearchImage.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 8) {
									flvMyStorageFile.mAdapter.notifyDataSetChanged();
									flvMyStorageFile.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 18){
									flvMyStorageSearchFile.mAdapter.notifyDataSetChanged();
									flvMyStorageSearchFile.mAdapter.setAllSelected(false);
								} 

								llMyStorageActionButtons.setVisibility(View.INVISIBLE);
							} else {
								if (iCurrentContentType == 6) {
									flvLocalAudio.mAdapter.notifyDataSetChanged();
									flvLocalAudio.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 16){
									flvSearchAudio.mAdapter.notifyDataSetChanged();
									flvSearchAudio.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 5) {
									flvLocalVideo.mAdapter.notifyDataSetChanged();
									flvLocalVideo.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 15){
									flvSearchVideo.mAdapter.notifyDataSetChanged();
									flvSearchVideo.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 7) {
									fgvLocalImage.mAdapter.notifyDataSetChanged();
									fgvLocalImage.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 17){
									fgvSearchImage.mAdapter.notifyDataSetChanged();
									fgvSearchImage.mAdapter.setAllSelected(false);
								} else if (iCurrentContentType == 8) {
									flvLocalFile.mAdapter.notifyDataSetChanged();
									flvLocalFile.mAdapter.setAllSelected(false);
								} else if(iCurrentContentType == 18){
									flvSearchFile.mAdapter.notifyDataSetChanged();
									flvSearchFile.mAdapter.setAllSelected(false);
								} 

								rlLocalActionButtons.setVisibility(View.INVISIBLE);
								llLocalFolderInfo.setVisibility(View.VISIBLE);
								ibTransfer.setEnabled(false);
								ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
							}
							
							showLocalNoListText();
							
							closeProgressDialog(1); 
						}
					});
				}

			}).start();
		
		} else if (requestCode == 2222 && resultCode == RESULT_OK) {
			
			
			// Deletes the selected remote items. Only content types 5 to 8 pick a list here. For
			// any other type the static array is not reassigned and keeps its earlier contents.
			showProgressDialog(8);
			
			
			if (iCurrentContentType == 6) {
				lsFileFullPathToBeDeleted = flvRemoteAudio.mAdapter.getAllSelectedFileFullPath();
			} 
			else if (iCurrentContentType == 5) {
				lsFileFullPathToBeDeleted = flvRemoteVideo.mAdapter.getAllSelectedFileFullPath();
			} 
			else if (iCurrentContentType == 7) {
				// A DPF peer shows remote images in a list view, not in the grid.
				if (mCurrentType == DeviceType.DPF) {
					lsFileFullPathToBeDeleted = flvRemoteImage.mAdapter.getAllSelectedFileFullPath();
				} else {
					lsFileFullPathToBeDeleted = fgvRemoteImage.mAdapter.getAllSelectedFileFullPath();
				}

			} 
			else if (iCurrentContentType == 8) {
				lsFileFullPathToBeDeleted = flvRemoteFile.mAdapter.getAllSelectedFileFullPath();
			} 

			if (lsFileFullPathToBeDeleted != null && lsFileFullPathToBeDeleted.length > 0) {
				Logger.d("MainActivity", "list of remote file to delete:");
				for (int i = 0; i < lsFileFullPathToBeDeleted.length; i++) {
					// String.replace is literal and works in one left-to-right pass:
					// "/sdcard//a.jpg" becomes "/sdcard/a.jpg", and "///" becomes "//".
					lsFileFullPathToBeDeleted[i] = lsFileFullPathToBeDeleted[i].replace("//", "/");
					Logger.d("MainActivity", (i + 1) + ". \"" + lsFileFullPathToBeDeleted[i] + "\"");
				}

				// Both counters are set before the worker thread starts.
				iTotalFileToBeDeleted = lsFileFullPathToBeDeleted.length;
				iCurrentIndexOfFileToBeDeleted = 0;

				new Thread(new Runnable() {

					public void run() {
						// The content type is cast to a byte. The values 5 to 8 fit.
						onDeleteRespond("", (byte)iCurrentContentType, (byte)0);
					}
				}).start();

				rlRemoteActionButtons.setVisibility(View.INVISIBLE);
				llRemoteFolderInfo.setVisibility(View.VISIBLE);

			} else
				onToast("no selected file in remote list to delete");
		
		} else if (requestCode == 161723) {
			
			Logger.e("MainActivity","onActivityResult() : FILE TRANSFER DIALOG is closed"); 
			Logger.d("MainActivity","onActivityResult() : +++ iCurrentIndexOfFileTransfered = " + iCurrentIndexOfFileTransfered);
			Logger.d("MainActivity","onActivityResult() : +++ iTotalFileToBeTransfered = " + iTotalFileToBeTransfered);

			// Without a live connection the method returns here. This skips the counter reset
			// below and the final bDoRefreshingLocalList assignment.
			if (cm == null || cm.isConnected() == false) {
				return;
			}
			
			if (resultCode == RESULT_CANCELED) {
				Logger.d("MainActivity","+++++ resultCode == Activity.RESULT_CANCELED");
				
				// Marks the transfer as stopped by the user for any code that checks it.
				bTransferIsCanceled = true;
				
				if(bShowTransferResult)
				{
					// Worked numbers for cancel: with total 10, current index 4 and 1 failed, it
					// shows 3 succeeded and 7 failed. Files not yet reached count as failed.
					String message_fail = getResources().getString(R.string.file_transfer_end)
							.concat(getResources().getString(R.string.file_transfer_success))
							.concat(String.valueOf((iCurrentIndexOfFileTransfered-iFailedTransferItem)))
							.concat(getResources().getString(R.string.file_count))
							.concat("/ ")
							.concat(getResources().getString(R.string.file_transfer_failed))
							.concat(String.valueOf((iTotalFileToBeTransfered-iCurrentIndexOfFileTransfered+iFailedTransferItem)))
							.concat(getResources().getString(R.string.file_count));
					onToast(message_fail, false);
				}
				// The result toast is skipped on a cancel only while this flag is false. After any
				// cancel it is true again.
				bShowTransferResult = true;
				Logger.d("MainActivity","+++++ ClientTCPManager.iCurrentStatus(I want it would be TWO..) = " +ClientTCPManager.iCurrentStatus);
				
				// Status 1 cleans up the local copy of the file being received. Status 2 stops an
				// upload and removes the remote copy.
				if(ClientTCPManager.iCurrentStatus == 1){
					
					
					// A one-element array serves as a flag the anonymous Runnable can read, since
					// captured locals must be final. The flag is set only after the send returns.
					// If the send is still blocked, or has thrown, the socket is killed after 5
					// seconds.
					final byte []isSendData = new byte[1];
					connectRelayServerHandler.postDelayed(new Runnable() {
					    @Override
					    public void run() {
					    	// the socket is dropped only if the error message was never sent
					    	if (isSendData[0] == 0)	{
					    		cm.killSocket();
					    	}
					    }
					}, 5000); // Delay of 5 sec.
					
					
					cm.send_CPNS_FILE_WRITEFILE_ERROR(); // file write error
					isSendData[0] = 1;
					
					List<FileItem> fis;
					byte type = 0x01;
					
					Logger.d("MainActivity","ClientTCPManager.iCurrentStatus = " + ClientTCPManager.iCurrentStatus);
					
					if (iCurrentContentType == 6) {
						type = 0x02;
						fis = flvLocalAudio.mAdapter.mItems;
					} else if(iCurrentContentType == 16){
						type = 0x02;
						fis = flvSearchAudio.mAdapter.mItems;
					}else if (iCurrentContentType == 5) {
						type = 0x01;
						fis = flvLocalVideo.mAdapter.mItems;
					} else if (iCurrentContentType == 15) {
						type = 0x01;
						fis = flvSearchVideo.mAdapter.mItems;
					}else if (iCurrentContentType == 7) {
						fis = fgvLocalImage.mAdapter.mItems;
						type = 0x04;
					} else if (iCurrentContentType == 17) {
						fis = fgvSearchImage.mAdapter.mItems;
						type = 0x04;
					}else if (iCurrentContentType == 8) {
						fis = flvLocalFile.mAdapter.mItems;
						type = 0x05;
					} else if (iCurrentContentType == 18) {
						fis = flvSearchFile.mAdapter.mItems;
						type = 0x05;
					} else {
						return;
					}
					int iTotalFiles = fis.size();
					// Requires iCurrentIndexOfFileTransfered to be a valid index into
					// lsRemoteFile. Otherwise get throws.
					final String fileFullPath = sLocalDirectory+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName;
					
					Logger.d("MainActivity","+++ loacl fileFullPath == "+fileFullPath);
					
					// Backwards so that removing entries does not skip any. Unlike the delete
					// loops, there is no empty-list check here.
					for (int i=iTotalFiles-1;i>=0;i--) {
						FileItem fi = fis.get(i);
						if (fileFullPath.equals(fi.sParentPath + fi.sFileName) == true &&
								fi.bDirectory == false) {

							File f = new File(fi.sParentPath + fi.sFileName);
							if (f.exists() == true) {
								if (f.delete() == false) {
									continue;
								} else {
									if ((iCurrentContentType != 8 || iCurrentContentType != 18)
											&& HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true) {
										Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' from HMediaScanner is successed.");
									}
									
									fis.remove(i);
									Logger.d("MainActivity", "delete LOCAL file \""+f.getAbsolutePath()+"\"");
								}
							} else {
								if(HMediaScanner.deleteMedia(type, f.getAbsolutePath())==true){
									Logger.d("MainActivity", "delete file \'"+f.getAbsolutePath()+"\' is NOT exist ... but successed to delete it from MediaStore.");
								}
								
								fis.remove(i);
							}
						}
					}
					
					// Deletes the partial file by path too, in case no list entry matched it.
					File f = new File(fileFullPath);
					if(f.exists() == true && f.delete() == true){
						Logger.d("MainActivity", "delete LOCAL file \""+f.getAbsolutePath()+"\"");
					}
        		
        			runOnUiThread(new Runnable() {
						public void run() {
							if(iCurrentContentType == 6){
								boolean isDeleted = flvLocalAudio.mAdapter.deleteItem(fileFullPath);
								Logger.d("MainActivity", "+++iCurrentContentType == CONTENTTYPEAUDIO : The item is deleted!!!! - " +isDeleted);
								flvLocalAudio.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 16){
								flvSearchAudio.mAdapter.deleteItem(fileFullPath);
								flvSearchAudio.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 5) {
								flvLocalVideo.mAdapter.deleteItem(fileFullPath);
								flvLocalVideo.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 15) {
								flvSearchVideo.mAdapter.deleteItem(fileFullPath);
								flvSearchVideo.mAdapter.notifyDataSetChanged();
							} else if(iCurrentContentType == 7) {
								fgvLocalImage.mAdapter.deleteItem(fileFullPath);
								fgvLocalImage.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 17) {
								fgvSearchImage.mAdapter.deleteItem(fileFullPath);
								fgvSearchImage.mAdapter.notifyDataSetChanged();
							} else if(iCurrentContentType == 8) {
								flvLocalFile.mAdapter.deleteItem(fileFullPath);
								flvLocalFile.mAdapter.notifyDataSetChanged();
							}else if(iCurrentContentType == 18) {
								flvSearchFile.mAdapter.deleteItem(fileFullPath);
								flvSearchFile.mAdapter.notifyDataSetChanged();
							}
						}
					});
					
				} else if(ClientTCPManager.iCurrentStatus == 2){
					// Runs on its own thread because it sleeps while waiting for the upload to
					// stop.
					new Thread(){
						public void run (){
							cm.bStopUpload = true;
							Logger.d("MainActivity","=========== ClientTCPManager.bStopUpload = "+cm.bStopUpload);
							
							final String s;
							
							boolean isKillSocket = false;
							// Counts mUploadStopCount down once per second. For example, 3 gives
							// about 3 seconds. Reaching 0 kills the socket.
							while (cm != null && cm.mUploadStopCount > 0){
								try {
									Thread.yield();
									Thread.sleep(1000);	
									cm.mUploadStopCount--;
									Logger.d("MainActivity","++++ cm.bUploadStopped = "+cm.mUploadStopCount);
									if(cm.mUploadStopCount == 0) {
										isKillSocket = true;
										cm.killSocket();
										
									}
								} catch (Exception e) {
									e.printStackTrace();
									// On an exception the loop keeps polling while cm is non-null.
									// It leaves the thread only when cm is null.
									if (cm != null) {
									} else {
										return;
									}
								}
							}
							
							// The write-error message goes out only if this countdown did not kill
							// the socket.
							if (cm != null && isKillSocket == false) {
								cm.send_CPNS_FILE_WRITEFILE_ERROR(); // file write error
							}
							
							List<FileItem> fis;
							if(iCurrentContentType == 6) {
								fis = flvRemoteAudio.mAdapter.mItems;
							}else if(iCurrentContentType == 5) {
								fis = flvRemoteVideo.mAdapter.mItems;
							}else if(iCurrentContentType == 7)
							{
								if(mCurrentType == DeviceType.DPF) {
									fis = flvRemoteImage.mAdapter.mItems;
								} else {
									fis = fgvRemoteImage.mAdapter.mItems;
								}
							}else if(iCurrentContentType == 8){
								fis = flvRemoteFile.mAdapter.mItems;
							}else
								return;
							int iTotalFiles = fis.size();
							String fileFullPath = null;
							
							// A DPF peer's entries are matched by file name alone. Other peers'
							// entries are matched by full path.
							if (mCurrentType == DeviceType.DPF) {
								fileFullPath = sCurrentTransferingFilename;
								Logger.d("MainActivity","+++ remote fileFullPath == " +fileFullPath);
							} else {
								fileFullPath = sCurrentTransferingFullPath;
								Logger.d("MainActivity","+++ remote fileFullPath == " +fileFullPath);
							}
							
							if (cm != null && cm.mUploadStopCount > 0){
								for (int i=iTotalFiles-1;i>=0;i--) {
									FileItem fi = fis.get(i);
									if (fileFullPath.equals(fi.sParentPath + fi.sFileName) == true &&
											fi.bDirectory == false) {
										// If the remote delete request fails, a toast is shown,
										// but the entry is still removed from the list.
										if(cm.requestDeleteFile(fileFullPath, (byte)iCurrentContentType) == false){
											runOnUiThread(new Runnable() {
												public void run() {
													onToast(getResources().getString(R.string.not_delete_remote_other_operation));
												}
											});
										}
										fis.remove(i);
									}
								}
							}
							// Copied into a final local so the UI-thread Runnable can capture it.
							s = fileFullPath;
							runOnUiThread(new Runnable() {
								public void run() {
									boolean isDeleted = false;
									if(iCurrentContentType == 6) {
										isDeleted = flvRemoteAudio.mAdapter.deleteItem(s);
										Logger.d("MainActivity", "+++iCurrentContentType == CONTENTTYPEAUDIO : The item is deleted!!!! - " +isDeleted);
										flvRemoteAudio.mAdapter.notifyDataSetChanged();
									}else if(iCurrentContentType == 5) {
										flvRemoteVideo.mAdapter.deleteItem(s);
										flvRemoteVideo.mAdapter.notifyDataSetChanged();
									} else if(iCurrentContentType == 7) {
										if (mCurrentType == DeviceType.DPF) {
											flvRemoteImage.mAdapter.deleteItem(s);
											flvRemoteImage.mAdapter.notifyDataSetChanged();
										} else {
											fgvRemoteImage.mAdapter.deleteItem(s);
											fgvRemoteImage.mAdapter.notifyDataSetChanged();
										}
									}else if(iCurrentContentType == 8) {
										flvRemoteFile.mAdapter.deleteItem(s);
										flvRemoteFile.mAdapter.notifyDataSetChanged();
									}
								}
							});
						}
					}.start();
					
				}
				
			} else {
				// Any result other than RESULT_CANCELED is a finished transfer. The toast counts
				// total minus failed as succeeded.
				bTransferIsCanceled = true;	
				if (cm != null && cm.isConnected()) {
					String message = getResources().getString(R.string.file_transfer_end)
							.concat(getResources().getString(R.string.file_transfer_success))
							.concat(String.valueOf((iTotalFileToBeTransfered-iFailedTransferItem)))
							.concat(getResources().getString(R.string.file_count))
							.concat("/ ")
							.concat(getResources().getString(R.string.file_transfer_failed))
							.concat(String.valueOf((iFailedTransferItem)))
							.concat(getResources().getString(R.string.file_count));
					
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			}
			
			Logger.e("MainActivity","onActivityResult() : FILE TRANSFER DIALOG is closed ... GOING reset flags to ZERO now ..."); 
				
			// Sizes and totals are reset so the next transfer starts from zero.
			// iCurrentIndexOfFileTransfered is left as it is here.
			lTotalTransferAllFileSize = 0;
			lTotalTransferCurrentSize = 0;
			lTransferFileTotalSize = 0;
			lTransferFileCurrentSize = 0;
			iTotalFileToBeTransfered = 0;
			iTotalFileToBeDeleted = 0;
			MainActivity.bTransferFailed = false;
			// Only status 1 is cleared. Any other value of iFileTransferStatus is kept.
			if(CPNSClientThread.iFileTransferStatus == 1L)
				CPNSClientThread.iFileTransferStatus = 0L;
			
			ClientTCPManager.iCurrentStatus = 0;
			MainActivity.iFailedTransferItem =0;
		
		} else if (requestCode == 123453 && resultCode == RESULT_CANCELED) {
			Logger.d("MainActivity","message update cancel transfer");
		
		} else if (requestCode == 234234 && resultCode == RESULT_OK) {
			
			// Switches to another server. cm must be non-null here, because killSocket is called
			// on it before anything is checked.
			bChangeServer = true;
			
			cm.killSocket();

			sPeerServerIP = data.getStringExtra("ServerIPAddress");
			sTargetMacAddress =  data.getStringExtra("ServerMACAddress");
			sPeerServerPort = data.getIntExtra("ServerPort", 0);
			// A missing or zero port extra falls back to 8989.
			if (sPeerServerPort == 0) {
				sPeerServerPort = 8989;
			}
			sTargetSessionKey = data.getStringExtra("ServerSessionKey");
			sConnectType = data.getByteExtra("ServerConnectType", (byte)0);
			sServerModel = data.getStringExtra("ServerModel");

			setRemoteServerInfoIconAndName(data.getStringExtra("ServerModel"), data.getStringExtra("ServerName"));
			
			setTextCurrentFolderName("", false);
			setTextCurrentFolderName("", true);

			// Polls once a second until the manager thread reports it has stopped. Only then does
			// it reconnect on the UI thread, and then clear the views.
			new Thread(new Runnable() {
				
				public void run() {
					while (cm != null && ClientTCPManager.bClientTCPManagerThreadIsRunning == true){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					runOnUiThread(new Runnable() {
						
						public void run() {
							tryToConnectTo(sPeerServerIP);
							
							viewDataAllClears();
						}
					});
				}
			}).start();
		} else if (requestCode == 12312) {
			wantToExit();
			Logger.d("MainActivity","finished is called");
		}else if (requestCode == 11857) {
			
			 // 12355 is the timeout result. Only the audio and video types show a toast for it.
			 if (resultCode == 12355/*TIMEOUT*/){
				 if (iCurrentContentType == 6) {
						Toast.makeText(this, getResources().getString(R.string.remote_player_audio_time_out),Toast.LENGTH_SHORT).show();
				} else if (iCurrentContentType == 5) {
						Toast.makeText(this, getResources().getString(R.string.remote_player_video_time_out),Toast.LENGTH_SHORT).show();
				}
			}

		}else if (requestCode == 12343210) {
			Logger.d("MainActivity","DPFPlayScreenActivity is closed");
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, getResources().getString(R.string.remote_player_play_done),Toast.LENGTH_SHORT).show();
			} else if(resultCode == 65281) {
				Toast.makeText(this, getResources().getString(R.string.remote_player_picture_done),Toast.LENGTH_SHORT).show();
			} else if(resultCode == 65282) {
				Toast.makeText(this, getResources().getString(R.string.remote_player_play_error),Toast.LENGTH_SHORT).show();
			} else if(resultCode == 65283) {
				Toast.makeText(this, getResources().getString(R.string.remote_player_file_error),Toast.LENGTH_SHORT).show();
			}
		}
		// Reached by every branch that does not return early, whatever the request code.
		bDoRefreshingLocalList = false;
	}
}
