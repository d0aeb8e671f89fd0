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
import com.skt.simplesync.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives uploads to a connected device one file at a time. Each completion callback updates the
 * lists and then requests the next file from lsLocalFile.
 */
public class MainActivity extends Activity implements HDragged.OnItemDraggedListener,
        HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState {

    /**
     * The kind of device on the other end. DPF and SPEAKER change where uploaded items are placed
     * in the remote lists below.
     */
    public static enum DeviceType {
        NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE
    }

    /**
     * These hold the batch size and the count of files already finished. The index also picks the
     * next file from lsLocalFile, so that list must hold at least iTotalFileToBeTransfered items.
     */
    public static int iTotalFileToBeTransfered = 0;
    public static int iCurrentIndexOfFileTransfered = 0;

    /**
     * Counts files skipped during the batch, such as ones deleted from storage before their turn
     * came.
     */
    private static int iFailedTransferItem = 0;

    /**
     * Which pane is showing. 5, 6, 7 and 8 are the video, audio, image and file views. 15, 16, 17
     * and 18 are the search views for those same kinds, in that order.
     */
    private int iCurrentContentType;
    private DeviceType mCurrentType;
    private boolean bShowTransferResult;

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

    private ClientTCPManager cm;

    // for request handling
    public static List<FileItem> lsLocalFile = new ArrayList<FileItem>();
    /**
     * Each file is sent to sRemoteDirectory + "/" + its name. A trailing slash here would give a
     * double slash in the remote path.
     */
    public static String sRemoteDirectory = "";

    // for transfer status notification
    public static long lTotalTransferAllFileSize = 0;
    /**
     * Progress figures for the transfer notification. A skipped file's size is subtracted from
     * lTotalTransferAllFileSize. A refused request resets all four to 0.
     */
    public static long lTotalTransferCurrentSize = 0;
    public static long lTransferFileCurrentSize = 0;
    public static long lTransferFileTotalSize = 0;
    /**
     * Set whenever the batch stops on an error.
     */
    public static boolean bTransferFailed = false;

    /**
     * Handles one finished upload and starts the next. A cError of 0 means success. Returns true
     * only when the next upload request was sent. It returns false on an error, on a refused
     * request, or when the batch is done. A null or empty local path, or a call once the index has
     * reached the total, skips the result handling. Such a call only requests the file at the
     * current index, or finishes.
     */
    public boolean onUploadCompleted(String sLocalFilePath, String sRemoteFilePath, byte cError, boolean bSkipped) {
        Logger.d("MainActivity", "onUploadCompleted(\"" + sLocalFilePath + "\", \"" + sRemoteFilePath + "\"), error : " + cError);
        if (sLocalFilePath != null && sLocalFilePath.length() > 0
                && iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered) {

            // Only a success advances the index. The skip call below passes 0, so skipped files
            // advance it too.
            if (cError == 0) {
                iCurrentIndexOfFileTransfered++;
            }

            if (iCurrentIndexOfFileTransfered >= iTotalFileToBeTransfered) {
                Logger.e("MainActivity", "onUploadCompleted() finished because current file index(" + iCurrentIndexOfFileTransfered + ") == total file(" + iTotalFileToBeTransfered + ")");
            }

            if(bSkipped) {
            	iFailedTransferItem++;

            	// The index was just advanced, so index - 1 is the skipped file. For example,
            	// skipping the third of five files leaves the index at 3 and reads item 2.
            	FileItem fi = lsLocalFile.get(iCurrentIndexOfFileTransfered - 1);
            	long skipedFileSize = fi.lFileSize;
            	Logger.d("MainActivity", "lTotalTransferAllFileSize(before)" + lTotalTransferAllFileSize);
            	// Removing the skipped file's size keeps the overall progress total reachable.
            	lTotalTransferAllFileSize -= skipedFileSize;
            	Logger.d("MainActivity", "lTotalTransferAllFileSize(after)" + lTotalTransferAllFileSize);
            }else {
                switch (cError) {
                    case 0:
                        // Leave the search view and return to the matching content view
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (iCurrentContentType == 16) {
                                    if (flvSearchAudio.getVisibility() == View.VISIBLE) {
                                        flvSearchAudio.setVisibility(View.INVISIBLE);
                                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                                        flvLocalAudio.setVisibility(View.VISIBLE);
                                        flvRemoteAudio.setVisibility(View.VISIBLE);
                                        iCurrentContentType = 6;
                                    }
                                } else if (iCurrentContentType == 15) {
                                    if (flvSearchVideo.getVisibility() == View.VISIBLE) {
                                        flvSearchVideo.setVisibility(View.INVISIBLE);
                                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                                        flvLocalVideo.setVisibility(View.VISIBLE);
                                        flvRemoteVideo.setVisibility(View.VISIBLE);
                                        iCurrentContentType = 5;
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
                                    }
                                } else if (iCurrentContentType == 18) {
                                    if (flvSearchFile.getVisibility() == View.VISIBLE) {
                                        flvSearchFile.setVisibility(View.INVISIBLE);
                                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                                        flvLocalFile.setVisibility(View.VISIBLE);
                                        flvRemoteFile.setVisibility(View.VISIBLE);
                                        iCurrentContentType = 8;
                                    }
                                }
                                return;
                            }
                        });

                        // In the plain views, a remote entry with the same path is deleted and
                        // then re-added. This way a re-upload shows once, with the new file's
                        // details.
                        if (iCurrentContentType == 6) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteAudio.sCurrentDirectory.length() > 0 && !flvRemoteAudio.sCurrentDirectory.endsWith("/")) {
                                flvRemoteAudio.sCurrentDirectory += "/";
                            }
                            FileItem fi = flvLocalAudio.mAdapter.getItem(sLocalFilePath, true);

                            if (fi != null) {
                                FileItem newFI = flvRemoteAudio.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI != null) {
                                    flvRemoteAudio.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                }

                                // For audio, DPF and SPEAKER devices get the entry under "/".
                                // Other devices get it under the parent directory of the remote
                                // path.
                                newFI = (mCurrentType == DeviceType.DPF || mCurrentType == DeviceType.SPEAKER)? new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        "/",
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory) : new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        new File(sRemoteFilePath).getParent(),
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory);

                                final FileItem finalFI = newFI;

                                addTransferdItem(flvRemoteAudio, finalFI, true);
                            }
                        } else if (iCurrentContentType == 5) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteVideo.sCurrentDirectory.length() > 0 && !flvRemoteVideo.sCurrentDirectory.endsWith("/")) {
                                flvRemoteVideo.sCurrentDirectory += "/";
                            }
                            FileItem fi = flvLocalVideo.mAdapter.getItem(sLocalFilePath, true);
                            if (fi != null) {
                                FileItem newFI = flvRemoteVideo.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI != null) {
                                    flvRemoteVideo.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                }
                                // For video only DPF uses "/". SPEAKER here gets the remote parent
                                // directory.
                                newFI =  (mCurrentType == DeviceType.DPF)? new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        "/",
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory) : new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        new File(sRemoteFilePath).getParent(),
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory);

                                final FileItem finalFI = newFI;

                                addTransferdItem(flvRemoteVideo, finalFI, true);
                            }
                        } else if (iCurrentContentType == 7) {
                            // DPF devices show remote images in the flvRemoteImage list. Other
                            // devices use the fgvRemoteImage grid.
                            if (mCurrentType == DeviceType.DPF) {
                                // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                                if (flvRemoteImage.sCurrentDirectory.length() > 0 && !flvRemoteImage.sCurrentDirectory.endsWith("/")) {
                                    flvRemoteImage.sCurrentDirectory += "/";
                                }
                                FileItem fi = fgvLocalImage.mAdapter.getItem(sLocalFilePath, true);
                                if (fi != null) {
                                    FileItem newFI = flvRemoteImage.mAdapter.getItem(sRemoteFilePath, false);
                                    if (newFI != null) {
                                        flvRemoteImage.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                    }
                                    // The thumbnail is dereferenced for this log line, so the
                                    // local image item must carry one or this throws.
                                    Logger.d("MainActivity", "onUploadCompleted() - THUMBNAIL : " + fi.mThumbnail.toString());
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            "/",
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(flvRemoteImage, finalFI, true);
                                }
                            } else {
                                // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                                if (fgvRemoteImage.sCurrentDirectory.length() > 0 && !fgvRemoteImage.sCurrentDirectory.endsWith("/")) {
                                    fgvRemoteImage.sCurrentDirectory += "/";
                                }
                                FileItem fi = fgvLocalImage.mAdapter.getItem(sLocalFilePath, true);
                                if (fi != null) {
                                    FileItem newFI = fgvRemoteImage.mAdapter.getItem(sRemoteFilePath, true);
                                    if (newFI != null) {
                                        fgvRemoteImage.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                    }
                                    // As above, the local item's thumbnail must be non-null here.
                                    Logger.d("MainActivity", "onUploadCompleted() - THUMBNAIL : " + fi.mThumbnail.toString());
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            new File(sRemoteFilePath).getParent(),
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(fgvRemoteImage, finalFI, true);
                                }
                            }
                        } else if (iCurrentContentType == 8) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteFile.sCurrentDirectory.length() > 0 && !flvRemoteFile.sCurrentDirectory.endsWith("/")) {
                                flvRemoteFile.sCurrentDirectory += "/";
                            }
                            FileItem fi = flvLocalFile.mAdapter.getItem(sLocalFilePath, true);
                            if (fi != null) {
                                FileItem newFI = flvRemoteFile.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI != null) {
                                    flvRemoteFile.mAdapter.deleteItem(newFI.sParentPath + newFI.sFileName);
                                }
                                newFI = (mCurrentType == DeviceType.DPF)? new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        "/",
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory) : new FileItem(
                                        fi.nFileType,
                                        -1,
                                        fi.sFileName,
                                        new File(sRemoteFilePath).getParent(),
                                        fi.sDescription,
                                        fi.lFileSize,
                                        fi.lFileDate,
                                        fi.mThumbnail,
                                        fi.bDirectory);

                                final FileItem finalFI = newFI;

                                addTransferdItem(flvRemoteFile, finalFI, true);
                            }
                        } else if (iCurrentContentType == 16) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteAudio.sCurrentDirectory.length() > 0 && !flvRemoteAudio.sCurrentDirectory.endsWith("/")) {
                                flvRemoteAudio.sCurrentDirectory += "/";
                            }

                            // Search results are looked up in the search adapter, but they are
                            // added to the same remote list as the matching plain view.
                            FileItem fi = flvSearchAudio.mAdapter.getItem(sLocalFilePath, true);
                            if (fi != null) {
                                FileItem newFI = flvRemoteAudio.mAdapter.getItem(sRemoteFilePath, false);

                                // Unlike the plain views, an existing remote entry is left
                                // untouched. A new entry is added, unselected, only when none
                                // matches the remote path.
                                if (newFI == null) {
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            new File(sRemoteFilePath).getParent(),
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);
                                    newFI.bSelected = false;

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(flvRemoteAudio, finalFI, true);
                                }
                            }
                        } else if (iCurrentContentType == 15) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteVideo.sCurrentDirectory.length() > 0 && !flvRemoteVideo.sCurrentDirectory.endsWith("/")) {
                                flvRemoteVideo.sCurrentDirectory += "/";
                            }

                            FileItem fi = flvSearchVideo.mAdapter.getItem(sLocalFilePath, true);
                            if (fi != null) {
                                FileItem newFI = flvRemoteVideo.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI == null) {
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            new File(sRemoteFilePath).getParent(),
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);
                                    newFI.bSelected = false;

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(flvRemoteVideo, finalFI, true);
                                }
                            }
                        } else if (iCurrentContentType == 17) {
                            if (mCurrentType == DeviceType.DPF) {
                                // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                                if (flvRemoteImage.sCurrentDirectory.length() > 0 && !flvRemoteImage.sCurrentDirectory.endsWith("/")) {
                                    flvRemoteImage.sCurrentDirectory += "/";
                                }

                                FileItem fi = fgvSearchImage.mAdapter.getItem(sLocalFilePath, true);
                                if (fi != null) {
                                    FileItem newFI = flvRemoteImage.mAdapter.getItem(sRemoteFilePath, false);
                                    if (newFI == null) {
                                        newFI = new FileItem(
                                                fi.nFileType,
                                                -1,
                                                fi.sFileName,
                                                new File(sRemoteFilePath).getParent(),
                                                fi.sDescription,
                                                fi.lFileSize,
                                                fi.lFileDate,
                                                fi.mThumbnail,
                                                fi.bDirectory);
                                        newFI.bSelected = false;

                                        final FileItem finalFI = newFI;

                                        addTransferdItem(flvRemoteImage, finalFI, true);
                                    }
                                }
                            } else {
                                // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                                if (fgvRemoteImage.sCurrentDirectory.length() > 0 && !fgvRemoteImage.sCurrentDirectory.endsWith("/")) {
                                    fgvRemoteImage.sCurrentDirectory += "/";
                                }

                                FileItem fi = fgvSearchImage.mAdapter.getItem(sLocalFilePath, true);
                                if (fi != null) {
                                    FileItem newFI = fgvRemoteImage.mAdapter.getItem(sRemoteFilePath, false);
                                    if (newFI == null) {
                                        newFI = new FileItem(
                                                fi.nFileType,
                                                -1,
                                                fi.sFileName,
                                                new File(sRemoteFilePath).getParent(),
                                                fi.sDescription,
                                                fi.lFileSize,
                                                fi.lFileDate,
                                                fi.mThumbnail,
                                                fi.bDirectory);
                                        newFI.bSelected = false;

                                        final FileItem finalFI = newFI;

                                        addTransferdItem(fgvRemoteImage, finalFI, true);
                                    }
                                }
                            }
                        } else if (iCurrentContentType == 18) {
                            // sCurrentDirectory 맨 끝에 '/' 없으면 붙임
                            if (flvRemoteFile.sCurrentDirectory.length() > 0 && !flvRemoteFile.sCurrentDirectory.endsWith("/")) {
                                flvRemoteFile.sCurrentDirectory += "/";
                            }

                            FileItem fi = flvSearchFile.mAdapter.getItem(sLocalFilePath, true);

                            if (fi != null) {
                                FileItem newFI = flvRemoteFile.mAdapter.getItem(sRemoteFilePath, false);
                                if (newFI == null) {
                                    newFI = new FileItem(
                                            fi.nFileType,
                                            -1,
                                            fi.sFileName,
                                            new File(sRemoteFilePath).getParent(),
                                            fi.sDescription,
                                            fi.lFileSize,
                                            fi.lFileDate,
                                            fi.mThumbnail,
                                            fi.bDirectory);
                                    newFI.bSelected = false;

                                    final FileItem finalFI = newFI;

                                    addTransferdItem(flvRemoteFile, finalFI, true);
                                }
                            }
                        }
                        break;
                    // Shows a message and turns off the result display. It then falls into default
                    // on purpose, so the batch stops.
                    case 1:
                        onToast(getResources().getString(R.string.not_upload_other_operation));
                        bShowTransferResult = false;
                        // falls through
                    default:
                        // Any nonzero error ends the batch. Returning false here means no further
                        // request is made.
                        bTransferFailed = true;
                        return false;
                }
            }
        }

        // Computed once, so the missing-file path and the upload request use the same type.
        final byte sendingType = convertTypeForRequest((byte) iCurrentContentType);
        
		// The next file is gone from storage. It is removed from the current list, the user is
		// told, and it is treated as a skip.
		if(iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered) {
			final File f = new File(lsLocalFile.get(iCurrentIndexOfFileTransfered).sParentPath + lsLocalFile.get(iCurrentIndexOfFileTransfered).sFileName);
			if(f.exists() == false) {
				runOnUiThread(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						if (iCurrentContentType == 6) {
							flvLocalAudio.mAdapter.deleteItem(f.getAbsolutePath());
							flvLocalAudio.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 5) {
							flvLocalVideo.mAdapter.deleteItem(f.getAbsolutePath());
							flvLocalVideo.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 7) {
							fgvLocalImage.mAdapter.deleteItem(f.getAbsolutePath());
							fgvLocalImage.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 8) {
							flvLocalFile.mAdapter.deleteItem(f.getAbsolutePath());
							flvLocalFile.mAdapter.notifyDataSetChanged();
						}

						else if (iCurrentContentType == 16) {
							flvSearchAudio.mAdapter.deleteItem(f.getAbsolutePath());
							flvSearchAudio.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 15) {
							flvSearchVideo.mAdapter.deleteItem(f.getAbsolutePath());
							flvSearchVideo.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 17) {
							fgvSearchImage.mAdapter.deleteItem(f.getAbsolutePath());
							fgvSearchImage.mAdapter.notifyDataSetChanged();
						} else if (iCurrentContentType == 18) {
							flvSearchFile.mAdapter.deleteItem(f.getAbsolutePath());
							flvSearchFile.mAdapter.notifyDataSetChanged();
						}
					}
				});
				      	
	        	Logger.d("MainActivity", "onUploadCompleted(" + f.getAbsolutePath() + ") : file not exist, so does NOT send upload request");
	        	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onToast(getResources().getString(R.string.delete_failed_message));
					}
				});
	        	if (sendingType != 5)
	        		HMediaScanner.deleteMedia((byte) iCurrentContentType, f.getAbsolutePath());
	        	
	            // Recursing with error 0 and bSkipped true advances the index, counts the skip and
	            // subtracts the file's size, then moves on. Each run of consecutive missing files
	            // adds one call level.
	            return onUploadCompleted(f.getAbsolutePath(), sRemoteDirectory + "/" + f.getName(), (byte) 0, true);
			}
		}

        if (iCurrentIndexOfFileTransfered < iTotalFileToBeTransfered) {
        	final File f = new File(lsLocalFile.get(iCurrentIndexOfFileTransfered).sParentPath + lsLocalFile.get(iCurrentIndexOfFileTransfered).sFileName);
        	
            Logger.d("MainActivity", "request upload file : " + iCurrentIndexOfFileTransfered + "/" + iTotalFileToBeTransfered);
            long lFileSize = f.length();
            // For example, a remote directory of "/Music" and a file named "a.mp3" give the remote
            // path "/Music/a.mp3".
            if (!cm.requestUploadFile(
                    f.getAbsolutePath(),
                    lFileSize,
                    sRemoteDirectory + "/" + f.getName(),
                    sendingType, false)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onToast(getResources().getString(R.string.not_upload_other_operation));
                    }
                });

                // A refused request ends the batch, so all progress figures are cleared.
                lTotalTransferAllFileSize = 0;
                lTotalTransferCurrentSize = 0;
                lTransferFileCurrentSize = 0;
                lTransferFileTotalSize = 0;
                bTransferFailed = true;
                return false;
            }
            lTransferFileCurrentSize = lFileSize;
        } else {
            // All file transmission was completed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iCurrentContentType == 6 || iCurrentContentType == 16) {
                        flvLocalAudio.mAdapter.setAllSelected(false);
                        flvLocalAudio.mAdapter.notifyDataSetChanged();
                        flvRemoteAudio.mAdapter.notifyDataSetChanged();
                    } else if (iCurrentContentType == 5 || iCurrentContentType == 15) {
                        flvLocalVideo.mAdapter.setAllSelected(false);
                        flvLocalVideo.mAdapter.notifyDataSetChanged();
                        flvRemoteVideo.mAdapter.notifyDataSetChanged();
                    } else if (iCurrentContentType == 7 || iCurrentContentType == 17) {
                        fgvLocalImage.mAdapter.setAllSelected(false);
                        fgvLocalImage.mAdapter.notifyDataSetChanged();
                        // Both remote image views are refreshed, since which one is shown depends
                        // on the device type.
                        flvRemoteImage.mAdapter.notifyDataSetChanged();
                        fgvRemoteImage.mAdapter.notifyDataSetChanged();
                        fgvRemoteImage.invalidateViews();
                    } else if (iCurrentContentType == 8 || iCurrentContentType == 18) {
                        flvLocalFile.mAdapter.setAllSelected(false);
                        flvLocalFile.mAdapter.notifyDataSetChanged();
                        flvRemoteFile.mAdapter.notifyDataSetChanged();
                    }

                    showLocalNoListText();
                    showRemoteNoListText();
                }
            });
            // Returns false on completion as well. Callers can tell it apart from a failure only
            // through bTransferFailed.
            return false;
        }

	    // The next upload has been requested; its completion calls back into this method.
	    return true;
    }
}
