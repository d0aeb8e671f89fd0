package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.custom.HMessageListView;
import com.skt.simplesync.custom.ThumbnailItem;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class MainActivity extends Activity
							implements HDragged.OnItemDraggedListener,
										HDragged.OnSelectAllItemsListener,
										HDragged.OnGestureListener,
										SDCardMountReceiver.ISDCardMountState
{
    private int 						iCurrentContentType;
    
    private LinearLayout 				llMyStorageActionButtons;
    private LinearLayout 				llRemoteFolderInfo;
    private LinearLayout 				llLocalFolderInfo;
    private FrameLayout 				rlLocalActionButtons;
    private FrameLayout 				rlRemoteActionButtons;
    
    private HMessageListView 			hlvMessage;
    private HFileGridView 				fgvMyStorageImage;
    private HFileGridView 				fgvMyStorageSearchImage;
    private HFileGridView 				fgvLocalImage;
    private HFileListView 				flvMyStorageAudio;
    private HFileListView 				flvMyStorageVideo;
    private HFileListView 				flvMyStorageFile;
    private HFileListView 				flvMyStorageSearchAudio;
    private HFileListView 				flvMyStorageSearchVideo;
    private HFileListView 				flvMyStorageSearchFile;
    private HFileListView 				flvLocalAudio;
    private HFileListView 				flvLocalVideo;
    private HFileListView 				flvLocalFile;
    private HFileGridView 				fgvSearchImage;
    private HFileListView 				flvSearchAudio;
    private HFileListView 				flvSearchVideo;
    private HFileListView 				flvSearchFile;
    private HFileGridView 				fgvRemoteImage;
    private HFileListView 				flvRemoteImage;
    private HFileListView 				flvRemoteAudio;
    private HFileListView 				flvRemoteVideo;
    private HFileListView 				flvRemoteFile;
    
    private TextView 					tvRemoteNoListText;
    
	public enum DeviceType
	{
		NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE
	};
	private DeviceType 					mCurrentType;
	
	private ClientTCPManager 			cm;
	private boolean						bStillWaitingForNextRemoteList = false;
	private int 						iWaitingThreadForRemoteListTimeOut = 0;
	
	/**
	 * mode 0 is a playback error, -1 is unsupported and 1 starts playback. Any other value is
	 * ignored. The toasts are posted to the UI thread because this can be called off it.
	 */
	public void onControlPlayRespond(String filepath, byte mode)
    {
        Logger.d("MainActivity", "onControlPlayRespond(" + filepath + "), mode : " + mode);
        if (mode == 0) // error
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    onToast(getResources().getString(R.string.remote_player_unable_to_play));
                }
            });
        }
        else if (mode == -1) // not support
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    onToast(getResources().getString(R.string.cpns_playlist_not_support));
                }
            });
        }
        else if (mode == 1) // PLAY!
        {
            // Only one play screen is launched; later play responses are ignored while it is
            // running.
            if (DPFPlayScreenActivity.isPlayerStarted() != true)
            {
                Intent in = new Intent(this, DPFPlayScreenActivity.class);
                // DEVICE_TYPE is 1 for DPF and 0 for every other device.
                in.putExtra("DEVICE_TYPE", (int) (mCurrentType != DeviceType.DPF ? 0 : 1));
                // The play screen's result comes back under this request code.
                startActivityForResult(in, 12343210);
            }
        }
    }

    /**
     * Maps a content type (5-8 or 15-18) to the file type used in requests. Audio gives 2, video
     * 1, image 4 and file 5; any other value gives 0. The thumbnail handler below checks the same
     * codes.
     */
    private byte convertTypeForRequest(byte type)
    {
        byte filetype = 0;
        switch (type)
        {
        case 6:		// audio
        case 16:
            filetype = 2;
            break;
        case 5:		// video
        case 15:
            filetype = 1;
            break;
        case 7:		// image
        case 17:
            filetype = 4;
            break;
        case 8:		// file
        case 18:
            filetype = 5;
            break;
        default:
            break;
        }
        return (byte) filetype;
    }
    
	/**
	 * @param totalFile
	 * @param buff
	 * @param offset
	 * @param length
	 * @param appendFlag 0 or 3: the list is complete, other values: more parts of the list follow
	 */
	public synchronized void onFillRemoteViewFromSocketThread(int totalFile, byte[] buff, int offset, int length, int appendFlag)
    {
        // Runs on the socket thread and is synchronized so list parts are parsed one at a time.
        // appendFlag 0 or 1 starts a new list and empties the adapters first; 0 or 3 ends it; any
        // other value appends to the list already shown.
        Logger.d("MainActivity", "*****onFillRemoteViewFromSocketThread(" + totalFile + "), append : " + appendFlag + ", length : " + length);
        Logger.d("MainActivity", "***** appendFlag : " + appendFlag);
    	// 0 means the category selection screen is showing, so there is no remote list to fill.
    	if( iCurrentContentType == 0 )
    	{
    		Logger.e("MainActivity", "onFillRemoteViewFromSocketThread() but iCurrentContentType == CONTENTTYPESELECTCATEGORY");
    		return;
    	}

        if (buff != null && totalFile >= 1)
        {
        	// Only the first part of a list clears the adapters, so later parts extend what is
        	// already there. A content type outside 5-8 and 15-18 aborts the whole part.
        	if( appendFlag == 0 || appendFlag == 1 )
        	{
	        	Logger.d("MainActivity", "++++ appendFlag == 0 || appendFlag == 1");
	            if( iCurrentContentType == 6 || iCurrentContentType == 16 )
	            {
	                flvRemoteAudio.mAdapter.clear();
	            }
	            else if( iCurrentContentType == 5 || iCurrentContentType == 15 )
	            {
	                flvRemoteVideo.mAdapter.clear();
	            }
	            else if( iCurrentContentType == 7 || iCurrentContentType == 17 )
	            {
	                fgvRemoteImage.mAdapter.clear();
	                flvRemoteImage.mAdapter.clear();
	            }
	            else if( iCurrentContentType == 8 || iCurrentContentType == 18 )
	            {
	                flvRemoteFile.mAdapter.clear();
	            }
	            else
	            {
		    		Logger.e("MainActivity", "onFillRemoteViewFromSocketThread() but iCurrentContentType is NOT specified (CONTENTTYPESELECTCATEGORY ?)");
		    		return;
	            }
        	}

            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // viewData hide.
                    if( iCurrentContentType == 6 )
                    {
                        flvRemoteAudio.setAdapter(null);
                    }
                    else if( iCurrentContentType == 5 )
                    {
                        flvRemoteVideo.setAdapter(null);
                    }
                    else if( iCurrentContentType == 7 )
                    {
                        fgvRemoteImage.setAdapter(null);
                        flvRemoteImage.setAdapter(null);
                    }
                    else if( iCurrentContentType == 8 )
                    {
                        flvRemoteFile.setAdapter(null);
                    }
                }
            });
            String file_full_pathname = "";
            String file_description = "";
            for (int i = 0; i < totalFile; i++)
            {
                // type(1) + filesize(8) + duration(8) + date(8) + path length(2)
                if( !hasRemainingBytes(buff, offset, 27) )
                {
                    Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), list entry " + (i + 1) + " exceeds the received data");
                    // A truncated entry stops parsing, but entries already added stay in the
                    // adapter and the completion handling below still runs.
                    break;
                }

                // +1byte : type
                byte type = buff[offset]; offset += 1;
                
                boolean bDirectory = false;
                // Type 4 marks a directory and is accepted in every content category below.
                if( type == 4 )
                {
                	bDirectory = true;
                }

                long lFilesize = CPNSUtil.convertBytesToLong(buff, offset); offset += 8;
                long lDuration = CPNSUtil.convertBytesToLong(buff, offset); offset += 8;
                long lFileDate = CPNSUtil.convertBytesToLong(buff, offset); offset += 8;

                try
                {
                    int iStringLength = CPNSUtil.convertBytesToShort(buff, offset); offset += 2;
                    if( !hasRemainingBytes(buff, offset, iStringLength) )
                    {
                        Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), path of entry " + (i + 1) + " exceeds the received data");
                        break;
                    }
                    // UTF-16LE is a charset every Java platform must provide, so the catch below
                    // is not expected to run; if it did, the previous entry's path would be
                    // reused.
                    file_full_pathname = new String(buff, offset, iStringLength, "UTF-16LE");
                    offset += iStringLength;

                    if( !hasRemainingBytes(buff, offset, 2) )
                    {
                        Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), entry " + (i + 1) + " exceeds the received data");
                        break;
                    }
                    iStringLength = CPNSUtil.convertBytesToShort(buff, offset); offset += 2;
                    if( !hasRemainingBytes(buff, offset, iStringLength) )
                    {
                        Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), description of entry " + (i + 1) + " exceeds the received data");
                        break;
                    }
                	file_description = new String(buff, offset, iStringLength, "UTF-16LE");
                    offset += iStringLength;
                	file_description = file_description.toString();
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                file_full_pathname = CPNSUtil.fix_file_full_path(file_full_pathname);
                // lFileDate is logged as seconds: 1000 becomes 1,000,000 ms.
                Logger.d("MainActivity", (i + 1) + ". type = " + type + ", '" + file_full_pathname + "', date : " + CPNSUtil.convertMilliSecondsToDate(lFileDate * 1000) + ", type : " + type + ", filesize : " + lFilesize);
                
                // java.io.File returns a null parent when the path has no separator, and that null
                // is passed to the adapters.
                File file = new File(file_full_pathname);
                
                // Directories are dropped for these device types before being added to any
                // adapter.
                if( ( mCurrentType == DeviceType.DPF || mCurrentType == DeviceType.SPEAKER ) && bDirectory == true )
                {
                	// DPF and SPEAKER do not support folder structure
	            	continue;
                }
                
                if( ((type == 6 || type == 4) && (iCurrentContentType == 6 || iCurrentContentType == 16)))
                {
                    ThumbnailItem thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_AUDIO_TYPE);
                    flvRemoteAudio.mAdapter.add(type, file.getName(), file.getParent(), convertDurationValueToFormattedString(lDuration), lFilesize, lFileDate, thumb, bDirectory);
                }
                else if( ((type == 5 || type == 4) && (iCurrentContentType == 5 || iCurrentContentType == 15)))
                {
                    ThumbnailItem thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_VIDEO_TYPE);
                    flvRemoteVideo.mAdapter.add(type, file.getName(), file.getParent(), convertDurationValueToFormattedString(lDuration), lFilesize, lFileDate, thumb, bDirectory);
                }
                else if(((type == 7 || type == 4) && (iCurrentContentType == 7 || iCurrentContentType == 17 )))
                {
                	ThumbnailItem thumb = new ThumbnailItem(ThumbnailItem.TYPE.REMOTE_IMAGE_TYPE);
                		
                    fgvRemoteImage.mAdapter.add(type, file.getName(), file.getParent(), "", lFilesize, lFileDate, thumb, bDirectory);
                    flvRemoteImage.mAdapter.add(type, file.getName(), file.getParent(), "", lFilesize, lFileDate, thumb, bDirectory);
                }
                else if((type == 8 || type == 9 || type == 4) && (iCurrentContentType == 8 || iCurrentContentType == 18 ))
                {
                	ThumbnailItem thumb = null;
                	if( type == 4 )
                	{
                		thumb = new ThumbnailItem( ThumbnailItem.TYPE.DIR_LIST_TYPE );
                	}
                	else
                	{
                		thumb = getThumbnailItemByFileFullPath(file.getAbsolutePath(), true, getApplicationContext());
                	}
                    flvRemoteFile.mAdapter.add(type, file.getName(), file.getParent(), convertDurationValueToFormattedString(lDuration), lFilesize, lFileDate, thumb, bDirectory);
                }
                else
                {
                    Logger.e("MainActivity", "onFillRemoteViewFromSocketThread(), type(" + type + ") is NOT matching with current status(" + iCurrentContentType + ")");
                }
            }

            // The list is shown only after its last part; until then the flag records that more
            // parts are expected.
            if( appendFlag == 0 || appendFlag == 3 )
            {
            	bStillWaitingForNextRemoteList = false;
            	refreshRemoteListOnMainThread();
            }
            else
            {
            	// more parts of the list are expected
            	bStillWaitingForNextRemoteList = true;
            	// Set again on every partial part, not once per list.
            	iWaitingThreadForRemoteListTimeOut = 20000;
            }
        }
        else
        {
    		// Reached for a null buffer or a zero or negative count. The adapters are then cleared
    		// on the UI thread, unlike the clearing above.
    		Logger.d("MainActivity", "buff is null or totalFile is greater than 1 // " + buff + " // " + totalFile);
    		
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                	Logger.d("MainActivity", "+++ ADAPTER CLEAR THREAD IS RUNNING!!");
                	tvRemoteNoListText.setVisibility(View.INVISIBLE);
                    if( iCurrentContentType == 6 || iCurrentContentType == 16 )
                    {
                        flvRemoteAudio.mAdapter.clear();
                        flvRemoteAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 5 || iCurrentContentType == 15 )
                    {
                        flvRemoteVideo.mAdapter.clear();
                        flvRemoteVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 7 || iCurrentContentType == 17)
                    {
                        fgvRemoteImage.mAdapter.clear();
                        fgvRemoteImage.mAdapter.notifyDataSetChanged();
                        flvRemoteImage.mAdapter.clear();
                        flvRemoteImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 8 || iCurrentContentType == 18 )
                    {
                        Logger.d("MainActivity", "No data, just clear the list");
                        flvRemoteFile.mAdapter.clear();
                        flvRemoteFile.mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                		// Returning here skips closing the progress dialog and the refresh.
                		Logger.e("MainActivity", "onFillRemoteViewFromSocketThread() but iCurrentContentType is NOT specified (CONTENTTYPESELECTCATEGORY ????)");
                		return;
                    }
                    
                    closeProgressDialog(2);
                    refreshRemoteListOnMainThread();
                }
            });
        }
    }

    private static boolean hasRemainingBytes(byte[] buff, int offset, int count)
    {
        // Compares count against buff.length - offset instead of adding offset + count, so a large
        // length cannot overflow int and pass the check. Negative offsets or lengths are rejected.
        return offset >= 0 && count >= 0 && offset <= buff.length && count <= buff.length - offset;
    }

    /**
     * The play screen gets the thumbnail first. After that, the type must match the current
     * category (audio 2, video 1, image 4, file 1, 2, 4 or 5). The remote adapter is tried before
     * the local one, and the chain stops at the first adapter that takes it.
     */
    public void onThumbnailRespondFromSocketThread(byte type, int iThumbnailNumber, byte[] buff, int offset, int length)
    {
        Logger.d("#####","MainActivity :: *****onThumbnailRespondFromSocketThread( )");
        Logger.d("#####","MainActivity :: *****type : " + type);
        Logger.d("#####","MainActivity :: *****buff[] " + buff);
        if( buff != null )
        	Logger.d("#####","MainActivity :: *****buff size " + buff.length);
        Logger.d("#####","MainActivity :: *****offset " + offset);
        Logger.d("#####","MainActivity :: *****length " + length);
        if( DPFPlayScreenActivity.respondThumbnail(buff, offset) != false ) { return; } // the play screen took the thumbnail
    	
        if( (iCurrentContentType == 6 || iCurrentContentType == 16) && 
        	type == 2 )
        {
            if (flvRemoteAudio.mAdapter.updateThumbnail(buff, offset) != false) 	{} // OK
            else if (flvLocalAudio.mAdapter.updateThumbnail(buff, offset) != false) {} // OK
        }
        else if( (iCurrentContentType == 5 || iCurrentContentType == 15) && 
        		type == 1 )
        {
            if (flvRemoteVideo.mAdapter.updateThumbnail(buff, offset) != false) 	{} // OK
            else if (flvLocalVideo.mAdapter.updateThumbnail(buff, offset) != false){} // OK
        }
        else if( (iCurrentContentType == 7 || iCurrentContentType == 17) && 
        		type == 4 )
        {
        	// On DPF the remote images are updated in the list view rather than the grid.
        	if( mCurrentType == DeviceType.DPF )
        	{
	            if (flvRemoteImage.mAdapter.updateThumbnail(buff, offset) != false) 	{} // OK
	            else if (fgvLocalImage.mAdapter.updateThumbnail(buff, offset) != false) {} // OK
        	}
        	else
        	{
	            if (fgvRemoteImage.mAdapter.updateThumbnail(buff, offset) != false) 	{} // OK
	            else if (fgvLocalImage.mAdapter.updateThumbnail(buff, offset) != false) {} // OK
        	}
        }
        else if( (iCurrentContentType == 8 || iCurrentContentType == 18 ) 
        		&& ( type == 2 || type == 1 
        				|| type == 4 
        				|| type == 5 ) )
        {
            if (flvRemoteFile.mAdapter.updateThumbnail(buff, offset) != false) 	  {} // OK
            else if (flvLocalFile.mAdapter.updateThumbnail(buff, offset) != false){} // OK
        }
    }
    
    /**
     * Empties and hides every list, grid and action-button bar, but leaves both folder-info bars
     * visible.
     */
    private void viewDataAllClears()
    {
        flvMyStorageAudio.mAdapter.clear();
        flvMyStorageVideo.mAdapter.clear();
        fgvMyStorageImage.mAdapter.clear();
        flvMyStorageFile.mAdapter.clear();
        flvMyStorageSearchAudio.mAdapter.clear();
        flvMyStorageSearchVideo.mAdapter.clear();
        fgvMyStorageSearchImage.mAdapter.clear();
        flvMyStorageSearchFile.mAdapter.clear();

        flvLocalAudio.mAdapter.clear();
        flvLocalVideo.mAdapter.clear();
        fgvLocalImage.mAdapter.clear();
        flvLocalFile.mAdapter.clear();

        flvSearchAudio.mAdapter.clear();
        flvSearchVideo.mAdapter.clear();
        fgvSearchImage.mAdapter.clear();
        flvSearchFile.mAdapter.clear();
        
        flvRemoteAudio.mAdapter.clear();
        flvRemoteVideo.mAdapter.clear();
        fgvRemoteImage.mAdapter.clear();
        flvRemoteImage.mAdapter.clear();
        flvRemoteFile.mAdapter.clear();

        hlvMessage.mAdapter.clear();

        flvMyStorageAudio.setVisibility(View.INVISIBLE);
        flvMyStorageVideo.setVisibility(View.INVISIBLE);
        fgvMyStorageImage.setVisibility(View.INVISIBLE);
        flvMyStorageFile.setVisibility(View.INVISIBLE);
        
        flvMyStorageSearchAudio.setVisibility(View.INVISIBLE);
        flvMyStorageSearchVideo.setVisibility(View.INVISIBLE);
        fgvMyStorageSearchImage.setVisibility(View.INVISIBLE);
        flvMyStorageSearchFile.setVisibility(View.INVISIBLE);
        
        flvLocalAudio.setVisibility(View.INVISIBLE);
        flvLocalVideo.setVisibility(View.INVISIBLE);
        fgvLocalImage.setVisibility(View.INVISIBLE);
        flvLocalFile.setVisibility(View.INVISIBLE);
        
        flvSearchAudio.setVisibility(View.INVISIBLE);
        flvSearchVideo.setVisibility(View.INVISIBLE);
        fgvSearchImage.setVisibility(View.INVISIBLE);
        flvSearchFile.setVisibility(View.INVISIBLE);
        
        flvRemoteAudio.setVisibility(View.INVISIBLE);
        flvRemoteVideo.setVisibility(View.INVISIBLE);
        fgvRemoteImage.setVisibility(View.INVISIBLE);
        flvRemoteImage.setVisibility(View.INVISIBLE);
        flvRemoteFile.setVisibility(View.INVISIBLE);
        
        llMyStorageActionButtons.setVisibility(View.INVISIBLE);
        rlLocalActionButtons.setVisibility(View.INVISIBLE);
        rlRemoteActionButtons.setVisibility(View.INVISIBLE);
        
        llLocalFolderInfo.setVisibility(View.VISIBLE);
        llRemoteFolderInfo.setVisibility(View.VISIBLE);
    }
    
    /*****
     * Socket methods
     *****/
    public boolean send_CPNS_SYNC_COMMAND_REQ(byte sync)
    {
        
        return cm.send_CPNS_SYNC_COMMAND_REQ(sync);
    }

}
