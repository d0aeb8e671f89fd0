package com.skt.simplesync.main;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.skt.simplesync.R;
import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen that shows local, remote and search file lists per content type and drives queued
 * downloads through the TCP client.
 */
public class MainActivity extends Activity implements HDragged.OnItemDraggedListener,
		HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener,
		SDCardMountReceiver.ISDCardMountState {
	
	/**
	 * Queue state shared with the transfer code: iCurrentIndexOfFileTransfered indexes
	 * lsRemoteFile and is reset to 0 once it reaches iTotalFileToBeTransfered.
	 */
	public static int iTotalFileToBeTransfered = 0;
	public static int iCurrentIndexOfFileTransfered = 0;
	
	public static List<FileItem> lsRemoteFile = new ArrayList<FileItem>();
	/**
	 * Used as a raw prefix and concatenated directly with a file name, so it must end with a
	 * separator. With "" the containment check falls back to the working directory.
	 */
	public static String sLocalDirectory = "";
	
	public static long lTotalTransferAllFileSize = 0; // the whole file size all
														// transfered items
	public static long lTotalTransferCurrentSize = 0; // current offset of the
														// whole transfering
														// items
	public static long lTransferFileCurrentSize = 0; // current offset of single
														// file item
	public static long lTransferFileTotalSize = 0; // single item's file size
	public static boolean bTransferFailed = false; // if transfer failed 

	private boolean bShowTransferResult;

	/**
	 * Kind of connected peer. DPF changes which view holds remote images and how remote items are
	 * looked up.
	 */
	public enum DeviceType {
		NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE
	};

	private Button btnLocalCurrentFolderName;

	private HFileGridView fgvLocalImage;
	private HFileGridView fgvRemoteImage;
	private HFileGridView fgvSearchImage;
	private HFileListView flvLocalAudio;
	private HFileListView flvLocalFile;
	private HFileListView flvLocalVideo;
	private HFileListView flvRemoteAudio;
	private HFileListView flvRemoteFile;
	private HFileListView flvRemoteImage;
	private HFileListView flvRemoteVideo;
	private HFileListView flvSearchAudio;
	private HFileListView flvSearchFile;
	private HFileListView flvSearchVideo;

	private int iCurrentContentType;

	private ClientTCPManager cm;
	private DeviceType mCurrentType;

	/**
	 * Called once per finished file of a queued download. Content types are 5 video, 6 audio, 7
	 * image and 8 file, and 15-18 are the same kinds shown in the search lists. On success this
	 * adds the file to the matching local or search list and requests the next entry of
	 * lsRemoteFile.
	 */
	public void onDownloadCompleted(final String localPath,
			final String remotePath, byte errorCode) {
		Logger.d("MainActivity", "onDownloadCompleted(\"" + localPath + "\", \""
				+ remotePath + "\"), error : " + errorCode);

		// Error 1 leaves the remote lists and the queue index untouched and turns off the transfer
		// result display.
		if (errorCode == 1) {
			transferFailed();

			onToast(getResources().getString(R.string.not_download_other_operation));

			bShowTransferResult = false; // don't show the transfer result

			return;
		} else if (errorCode != 0) { // OTHERS

			transferFailed();

			FileItem fileItem = null;

			// remove the failed item from the remote list
			if ((iCurrentContentType == 6) || (iCurrentContentType == 16)) {
				fileItem = flvRemoteAudio.mAdapter.getItem(remotePath, true);

				if (fileItem != null) {
					flvRemoteAudio.mAdapter.mItems.remove(fileItem);

					refreshRemoteListOnMainThread();

					onToast(getResources().getString(R.string.delete_failed_message));
				}
			} else if ((iCurrentContentType == 5) || (iCurrentContentType == 15)) {
				fileItem = flvRemoteVideo.mAdapter.getItem(remotePath, true);

				if (fileItem != null) {
					flvRemoteVideo.mAdapter.mItems.remove(fileItem);

					refreshRemoteListOnMainThread();

					onToast(getResources().getString(R.string.delete_failed_message));
				}
			} else if ((iCurrentContentType == 7) || (iCurrentContentType == 17)) {
				// DPF devices show remote images in a list view, all others in a grid view, so the
				// lookup and the removal must use the same view.
				if (mCurrentType == DeviceType.DPF) {
					fileItem = flvRemoteImage.mAdapter.getItem(remotePath, true);
				} else {
					fileItem = fgvRemoteImage.mAdapter.getItem(remotePath, true);
				}

				if (fileItem != null) {
					if (mCurrentType == DeviceType.DPF) {
						flvRemoteImage.mAdapter.mItems.remove(fileItem);
					} else {
						fgvRemoteImage.mAdapter.mItems.remove(fileItem);
					}

					refreshRemoteListOnMainThread();

					onToast(getResources().getString(R.string.delete_failed_message));
				}
			} else if ((iCurrentContentType == 8) || (iCurrentContentType == 18)) {
				fileItem = flvRemoteFile.mAdapter.getItem(remotePath, true);

				if (fileItem != null) {
					flvRemoteFile.mAdapter.mItems.remove(fileItem);

					refreshRemoteListOnMainThread();

					onToast(getResources().getString(R.string.delete_failed_message));
				}
			}

			return;
		} else { // SUCCESS

			// The index only advances for a non-empty remotePath and never past the total, so it
			// stays within 0..iTotalFileToBeTransfered.
			if ((remotePath != null) && (remotePath.length() > 0)
					&& (iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered)) {
				iCurrentIndexOfFileTransfered++;

				if (iCurrentIndexOfFileTransfered >= iTotalFileToBeTransfered) {
					Logger.e("MainActivity",
							"onDownloadComplete() finished because current file index("
									+ iCurrentIndexOfFileTransfered
									+ ") == total file("
									+ iTotalFileToBeTransfered + ")");
				}

				if (errorCode == 0) {
					// leave the search list and show the normal lists again
					runOnUiThread(new Runnable() {
						public void run() {
							if (iCurrentContentType == 16) {
								if (flvSearchAudio.getVisibility() == View.VISIBLE) {
									
									flvSearchAudio.setVisibility(View.INVISIBLE);
									btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
									flvLocalAudio.setVisibility(View.VISIBLE);
									flvRemoteAudio.setVisibility(View.VISIBLE);
									
									iCurrentContentType = 6;
									removeSelectionInRemoteList();
								}
							} else if (iCurrentContentType == 15) {
								if (flvSearchVideo.getVisibility() == View.VISIBLE) {
									
									flvSearchVideo.setVisibility(View.INVISIBLE);
									btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
									flvLocalVideo.setVisibility(View.VISIBLE);
									flvRemoteVideo.setVisibility(View.VISIBLE);
									
									iCurrentContentType = 5;
									removeSelectionInRemoteList();
								}
							} else if (iCurrentContentType == 17) {
								if (fgvSearchImage.getVisibility() == View.VISIBLE) {
									
									fgvSearchImage.setVisibility(View.INVISIBLE);
									btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
									fgvLocalImage.setVisibility(View.VISIBLE);
									if (mCurrentType == DeviceType.DPF) {
										flvRemoteImage.setVisibility(View.VISIBLE);
									} else {
										fgvRemoteImage.setVisibility(View.VISIBLE);
									}
									
									iCurrentContentType = 7;
									removeSelectionInRemoteList();
								}
							} else if (iCurrentContentType == 18) {
								if (flvSearchFile.getVisibility() == View.VISIBLE) {
									
									flvSearchFile.setVisibility(View.INVISIBLE);
									btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
									flvLocalFile.setVisibility(View.VISIBLE);
									flvRemoteFile.setVisibility(View.VISIBLE);
									
									iCurrentContentType = 8;
									removeSelectionInRemoteList();
								}
							}
						}
					});

					// scan media for the file downloaded to local storage
					if (!HMediaScanner.SyncScan(localPath)) {
						Logger.d("MainActivity", "HMediaScanner.SyncScan(" + localPath
								+ ") : failed *********");
					} else {
						Logger.d("MainActivity", "HMediaScanner.SyncScan(" + localPath
								+ ") : SUCESS *********");
					}

					FileItem fi = null;
					FileItem newFI = null;
					// DPF, SPEAKER and IPHONE remote audio lists are searched with false, all
					// other devices with true.
					if (iCurrentContentType == 6) {
						if ((mCurrentType == DeviceType.DPF)
								|| (mCurrentType == DeviceType.SPEAKER)
								|| (mCurrentType == DeviceType.IPHONE)) {
							fi = flvRemoteAudio.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteAudio.mAdapter.getItem(remotePath,
									true);
						}

						// Only files still present in the remote list are mirrored locally. Any
						// existing local entry for the same path is deleted first so the list
						// holds one entry per file.
						if (fi != null) {
							// remove from local list - if exist.
							newFI = flvLocalAudio.mAdapter.getItem(localPath, true);
							if (newFI != null) {
								flvLocalAudio.mAdapter.deleteItem(newFI.sParentPath
										+ newFI.sFileName);

								Logger.d(
										"MainActivity",
										"++++++++onDownloadComplete() - delete item from mAdapter : "
												+ newFI.sParentPath
												+ newFI.sFileName);
							}

							// The copy gets id -1 and is placed in the audio root folder, not the
							// directory taken from localPath.
							FileItem item = new FileItem(fi.nFileType, -1,
									fi.sFileName,
									CPNSUtil.sLocalAudioRootFolder,
									fi.sDescription, fi.lFileSize, fi.lFileDate,
									fi.mThumbnail, fi.bDirectory);
							Logger.d("MainActivity",
									"++++++++onDownloadComplete() create new FileItem : "
											+ item.sParentPath + item.sFileName);
							Logger.d("MainActivity", "sLocalAudioRootFolder : "
									+ CPNSUtil.sLocalAudioRootFolder);
							Logger.d("MainActivity", "sDescription : " + fi.sDescription);
							Logger.d("MainActivity", "lFileSize : " + fi.lFileSize);
							Logger.d("MainActivity", "mThumbnail : " + fi.mThumbnail);
							Logger.d("MainActivity",
									"mThumbnail : " + fi.mThumbnail.toString());
							Logger.d("MainActivity", "mThumbnail : " + fi.bDirectory);

							Logger.d("MainActivity",
									"++++++++onDownloadComplete() create complete!!!");

							final FileItem finalFI = item;

							addTransferdItem(flvLocalAudio, finalFI, false);
						}
					} else if (iCurrentContentType == 5) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteVideo.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteVideo.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// remove from local list - if exist.
							newFI = flvLocalVideo.mAdapter.getItem(localPath, true);
							if (newFI != null) {
								flvLocalVideo.mAdapter.deleteItem(newFI.sParentPath
										+ newFI.sFileName);
							}

							FileItem item = new FileItem(fi.nFileType, -1,
									fi.sFileName,
									CPNSUtil.sLocalVideoRootFolder,
									fi.sDescription, fi.lFileSize, fi.lFileDate,
									fi.mThumbnail, fi.bDirectory);
							item.bSelected = false;

							final FileItem finalFI = item;
							addTransferdItem(flvLocalVideo, finalFI, false);
						}
					} else if (iCurrentContentType == 7) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteImage.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = fgvRemoteImage.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// remove from local list - if exist.
							newFI = fgvLocalImage.mAdapter.getItem(localPath, true);
							if (newFI != null) {
								fgvLocalImage.mAdapter.deleteItem(newFI.sParentPath
										+ newFI.sFileName);
							}

							FileItem item = new FileItem(fi.nFileType, -1,
									fi.sFileName,
									CPNSUtil.sLocalImageRootFolder,
									fi.sDescription, fi.lFileSize, fi.lFileDate,
									fi.mThumbnail, fi.bDirectory);
							item.bSelected = false;

							final FileItem finalFI = item;
							addTransferdItem(fgvLocalImage, finalFI, false);
						}
					} else if (iCurrentContentType == 8) {
						fi = flvRemoteFile.mAdapter.getItem(remotePath, true);

						if (fi != null) {
							// remove from local list - if exist.
							newFI = flvLocalFile.mAdapter.getItem(localPath, true);
							if (newFI != null) {
								flvLocalFile.mAdapter.deleteItem(newFI.sParentPath
										+ newFI.sFileName);
							}

							// Unlike audio, video and image, plain files are placed in the folder
							// the local file list is currently showing.
							FileItem item = new FileItem(fi.nFileType, -1,
									fi.sFileName,
									flvLocalFile.sCurrentDirectory,
									fi.sDescription, fi.lFileSize, fi.lFileDate,
									fi.mThumbnail, fi.bDirectory);
							item.bSelected = false;

							final FileItem finalFI = item;
							addTransferdItem(flvLocalFile, finalFI, false);
						}
					} else if (iCurrentContentType == 16) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteAudio.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteAudio.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// search item list
							FileItem checkFI = null;
							checkFI = flvSearchAudio.mAdapter.getItem(
									localPath, true);

							// Search lists are only appended to when the path is not already
							// listed, which avoids duplicates on repeated downloads.
							if (checkFI == null) {
								FileItem item = new FileItem(fi.nFileType, -1,
										fi.sFileName,
										CPNSUtil.sLocalAudioRootFolder,
										fi.sDescription, fi.lFileSize,
										fi.lFileDate, fi.mThumbnail,
										fi.bDirectory);
								item.bSelected = false;

								final FileItem finalFI = item;
								addTransferdItem(flvSearchAudio, finalFI, false);
							}
						}
					} else if (iCurrentContentType == 15) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteVideo.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteVideo.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// search item list
							FileItem checkFI = null;
							checkFI = flvSearchVideo.mAdapter.getItem(
									localPath, true);

							if (checkFI == null) {
								FileItem item = new FileItem(fi.nFileType, -1,
										fi.sFileName,
										CPNSUtil.sLocalVideoRootFolder,
										fi.sDescription, fi.lFileSize,
										fi.lFileDate, fi.mThumbnail,
										fi.bDirectory);
								item.bSelected = false;

								final FileItem finalFI = item;
								addTransferdItem(flvSearchVideo, finalFI, false);
							}
						}
					} else if (iCurrentContentType == 17) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteImage.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = fgvRemoteImage.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// search item list
							FileItem checkFI = null;
							checkFI = fgvSearchImage.mAdapter.getItem(localPath,
									true);

							if (checkFI == null) {
								FileItem item = new FileItem(fi.nFileType, -1,
										fi.sFileName,
										CPNSUtil.sLocalImageRootFolder,
										fi.sDescription, fi.lFileSize,
										fi.lFileDate, fi.mThumbnail,
										fi.bDirectory);
								item.bSelected = false;

								final FileItem finalFI = item;
								addTransferdItem(fgvSearchImage, finalFI, false);
							}
						}
					} else if (iCurrentContentType == 18) {
						if (mCurrentType == DeviceType.DPF) {
							fi = flvRemoteFile.mAdapter.getItem(remotePath,
									false);
						} else {
							fi = flvRemoteFile.mAdapter.getItem(remotePath,
									true);
						}

						if (fi != null) {
							// search item list
							FileItem checkFI = null;

							checkFI = flvSearchFile.mAdapter.getItem(localPath,
									true);

							if (checkFI == null) {
								FileItem item = new FileItem(fi.nFileType, -1,
										fi.sFileName,
										CPNSUtil.sLocalVideoRootFolder,
										fi.sDescription, fi.lFileSize,
										fi.lFileDate, fi.mThumbnail,
										fi.bDirectory);
								item.bSelected = false;

								final FileItem finalFI = item;
								addTransferdItem(flvSearchFile, finalFI, false);
							}
						}
					}
				}
			}

			byte sendingType = convertTypeForRequest((byte) iCurrentContentType);

			// request next download file
			if (iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered) {
				Logger.d("MainActivity", "request download file : "
						+ iCurrentIndexOfFileTransfered + "/"
						+ iTotalFileToBeTransfered + ", local path \""
						+ sLocalDirectory
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName
						+ "\", remote path \""
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sParentPath
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName
						+ "\", file size : "
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).lFileSize);

				long lRemoteFileSize = lsRemoteFile
						.get(iCurrentIndexOfFileTransfered).lFileSize;

				// Per-file progress is reset before each request so progress starts from zero for
				// the new file size.
				lTransferFileCurrentSize = 0;
				lTransferFileTotalSize = lRemoteFileSize;

				String sLocalTargetPath = sLocalDirectory
						+ lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName;

				// The && short-circuits, so a name that escapes sLocalDirectory is never requested
				// and is handled exactly like a refused request below.
				boolean bResult = isInsideDirectory(sLocalDirectory, sLocalTargetPath)
						&& cm.requestDownloadFile(sLocalTargetPath,
						lRemoteFileSize, lsRemoteFile
								.get(iCurrentIndexOfFileTransfered).sParentPath
								+ lsRemoteFile
										.get(iCurrentIndexOfFileTransfered).sFileName,
						sendingType, false);
				if (bResult == false) {
					runOnUiThread(new Runnable() {
						public void run() {
							onToast(getResources().getString(R.string.not_download_other_operation));
						}
					});

					// A refused request clears all progress counters and raises bTransferFailed.
					// The queue index keeps its value.
					lTotalTransferAllFileSize = 0;
					lTotalTransferCurrentSize = 0;
					lTransferFileCurrentSize = 0;
					lTransferFileTotalSize = 0;
					bTransferFailed = true;
				} else {

					if (lTransferFileCurrentSize == 0) {
						lTransferFileCurrentSize += 0;

					}
				}
			} else {
				// reset since all file download finished
				iCurrentIndexOfFileTransfered = 0;
				// All files done: selections on the remote side are cleared and both sides redrawn
				// on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if ((iCurrentContentType == 6)
								|| (iCurrentContentType == 16)) {
							flvRemoteAudio.mAdapter.setAllSelected(false);
							flvRemoteAudio.mAdapter.notifyDataSetChanged();
							flvLocalAudio.mAdapter.notifyDataSetChanged();
						} else if ((iCurrentContentType == 5)
								|| (iCurrentContentType == 15)) {
							flvRemoteVideo.mAdapter.setAllSelected(false);
							flvRemoteVideo.mAdapter.notifyDataSetChanged();
							flvLocalVideo.mAdapter.notifyDataSetChanged();
						} else if ((iCurrentContentType == 7)
								|| (iCurrentContentType == 17)) {
							fgvRemoteImage.mAdapter.setAllSelected(false);
							fgvRemoteImage.mAdapter.notifyDataSetChanged();
							// DPF
							flvRemoteImage.mAdapter.setAllSelected(false);
							flvRemoteImage.mAdapter.notifyDataSetChanged();

							fgvLocalImage.mAdapter.notifyDataSetChanged();
							fgvLocalImage.invalidateViews();
						} else if ((iCurrentContentType == 8)
								|| (iCurrentContentType == 18)) {
							flvRemoteFile.mAdapter.setAllSelected(false);
							flvRemoteFile.mAdapter.notifyDataSetChanged();
							flvLocalFile.mAdapter.notifyDataSetChanged();
						}

						showLocalNoListText();
						showRemoteNoListText();
					}
				});
			}

		}
	}

	public boolean onUploadCompleted(final String localPath,
			final String remotePath, byte errorCode) {
		return onUploadCompleted(localPath, remotePath, errorCode, false);
	}

	/**
	 * Both paths are canonicalized first, so "..", "." and symbolic links are resolved before the
	 * prefix test. Example: dir "/sdcard/Music/" with file name "../x" gives target "/sdcard/x",
	 * which fails the test. An empty string stands for the working directory, and any IOException
	 * counts as outside.
	 */
	private static boolean isInsideDirectory(String dir, String path) {
		try {
			String base = new File(dir.length() > 0 ? dir : ".").getCanonicalPath();
			String target = new File(path.length() > 0 ? path : ".").getCanonicalPath();
			// The trailing separator keeps a sibling such as "/sdcard/MusicOld/a" from matching
			// base "/sdcard/Music". A target equal to the base itself also fails, since it lacks
			// the separator.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
