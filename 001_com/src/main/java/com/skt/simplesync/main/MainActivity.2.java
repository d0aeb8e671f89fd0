package com.skt.simplesync.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.ServerThread.CPNSServerThread;
import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileCategorySelectionListView;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.custom.HMessageListView;
import com.skt.simplesync.custom.ThumbnailItem;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.demo.VideoViewActivity;
import com.skt.simplesync.setting.SettingActivity;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.ShareRequestHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Main screen of the app. STAND_ALONE uses the single My Storage pane. Every other device type
 * shows a local pane and a remote pane with a transfer button between them, and a selection on one
 * side always clears the other.
 */
public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState
{
    /**
     * Selected items handed to the play screen; they are set just before each play or stream
     * request.
     */
    public static FileItem[] fiRemoteThumbnail;
    public static boolean bDoRefreshingLocalList = true;
    /**
     * Host of the connected peer. The remote streaming URLs are built from it, so it must be set
     * before any remote file is opened.
     */
    public static String sPeerServerIP = "";
    public static String sServerModel = "";
    /**
     * Indexes lsRemoteFile during a download and lsLocalFile during an upload, as
     * getCurrentTransferingFileFullPath reads it.
     */
    public static int iCurrentIndexOfFileTransfered = 0;
    public static List<FileItem> lsLocalFile = new ArrayList<FileItem>();
    public static List<FileItem> lsRemoteFile = new ArrayList<FileItem>();
    public static String sLocalDirectory = "";
    
    private View.OnClickListener menuClickListener;
    private ClientTCPManager cm;
    LinearLayout bs;
    LinearLayout bsForSelect;
    private LinearLayout llMyStorageActionButtons;
    private LinearLayout llLocalFolderInfo;
    private LinearLayout llRemoteFolderInfo;
    private FrameLayout rlLocalActionButtons;
    private FrameLayout rlRemoteActionButtons;
    private ImageButton ibLocalClearSelect;
    private ImageButton ibLocalDelete;
    private ImageButton ibLocalView;
    private ImageButton ibLocalOpen;
    private ImageButton ibLocalPlay;
    private ImageButton ibMyStorageClearSelect;
    private ImageButton ibMyStorageDelete;
    private ImageButton ibMyStorageView;
    private ImageButton ibMyStorageOpen;
    private ImageButton ibMyStoragePlay;
    private ImageButton ibDongleLocalDelete;
    private ImageButton ibDongleLocalPlay;
    private ImageButton ibDongleLocalDeleteBack;
    private ImageButton ibDongleLocalStreamingPlay;
    private ImageButton ibDongleLocalClearSelect;
    private ImageButton ibDongleLocalStreamingPlayBack;
    private ImageButton ibRemoteDelete;
    private ImageButton ibRemoteView;
    private ImageButton ibRemoteOpen;
    private ImageButton ibRemotePlay;
    private ImageButton ibRemoteClearSelect;
    private ImageButton ibDPFRemoteDelete;
    private ImageButton ibDPFRemotePlay;
    private ImageButton ibDPFRemoteClearSelect;
    private HFileGridView fgvLocalImage;
    private HFileGridView fgvMyStorageSearchImage;
    private HFileGridView fgvMyStorageImage;
    private HFileGridView fgvSearchImage;
    private HFileGridView fgvRemoteImage;
    private HFileListView flvMyStorageSearchAudio;
    private HFileListView flvMyStorageSearchVideo;
    private HFileListView flvMyStorageSearchFile;
    private HFileListView flvMyStorageAudio;
    private HFileListView flvMyStorageVideo;
    private HFileListView flvMyStorageFile;
    private HFileListView flvLocalAudio;
    private HFileListView flvLocalVideo;
    private HFileListView flvLocalFile;
    private HFileListView flvSearchAudio;
    private HFileListView flvSearchVideo;
    private HFileListView flvSearchFile;
    private HFileListView flvRemoteAudio;
    private HFileListView flvRemoteVideo;
    private HFileListView flvRemoteImage;
    private HFileListView flvRemoteFile;
    private ImageView ivCustomMenuSearch;
    private HFileCategorySelectionListView myStorageCategorySelection;
    private HFileCategorySelectionListView leftCategorySelection;
    private HFileCategorySelectionListView rightCategorySelection;
    private LinearLayout llDualCategoryLayout;
    private ImageButton ibSearch;
    private ImageView ivLocalDeviceIcon;
    private ImageView ivRemoteDeviceIcon;
    private Button btnMyStorageCurrentFolderName;
    private Button btnLocalCurrentFolderName;
    private Button btnRemoteCurrentFolderName;
    private ImageButton ibTransfer;
    private LinearLayout menulayout;
    
    private final int CONTENT_TYPE_SELECT_CATEGORY = 0;
    /**
     * Codes for the visible content: 0 category selection, 6 audio, 5 video, 7 image, 8 file, the
     * same plus 10 for their search results (16, 15, 17, 18), and 100 for the message screen. Many
     * branches test these literals directly.
     */
    private int iCurrentContentType = CONTENT_TYPE_SELECT_CATEGORY;
    
    private RelativeLayout rlMessageTopInfo;
    private RelativeLayout rlMessageTitleShell;
    private ImageView ivMessageShadowTop;
    private ImageView ivMessageShadowBottom;
    private HMessageListView hlvMessage;
    private AnimationDrawable waitingAnimation;
    
    private boolean blWaitingAnimation = false;
    
    /**
     * Single-bit flags, so several waits (local 1, remote 2, connect 4, remote delete 8) can be
     * active together in iProgressWaitingFlag and each can be closed on its own.
     */
    private final int PROGRESS_WAITING_LOCAL = 1 << 0;
    private final int PROGRESS_WAITING_REMOTE = 1 << 1;
    private final int PROGRESS_WAITING_CONNECT = 1 << 2;
    private final int PROGRESS_WAITING_DELETE_REMOTE = 1 << 3;
    private int iProgressWaitingFlag = 0;
    
    private Thread cmThread = null;
    private EditText edSearch;
    private RelativeLayout rlSearchToolBar;
    public boolean bChangeServer = false;
    public boolean bUserWantToDisconnect = false;
    
    private final int TRANSFER_DIALOG_ID = 161723;
    private final int MESSAGE_UPDATE_DIALOG_ID = 123453;
    
    private DeviceType mCurrentType = DeviceType.NONE;
    
    private boolean bStillWaitingForNextRemoteList = false;
    private boolean bWantToExitIsRunning = false;
    private long lPreviousButtonClickTime = 0L;
    
    private int iWaitingThreadForRemoteListTimeOut = 0;
    /**
     * 20 * 1000 = 20000.
     */
    private final int MAX_WAITING_TIME = 20 * 1000;
    
    private boolean bShowTransferResult = true;
    
    /**
     * Messages from the relay-server connect sequence. what 1 sends the connect request and passes
     * this same handler so replies come back here; if the send fails, the waiting animation is
     * stopped. what 2 closes the connect wait. Any other value is ignored.
     */
    private Handler connectRelayServerHandler = new Handler()
    {
        @Override
    	public void handleMessage(Message msg) 
		{
    		switch( msg.what )
    		{
    		case 1:
    			if( cm.send_CPNS_ISERVER_RELAYSERVER_CONNECT( connectRelayServerHandler ) == false )
    			{
    				waitionAction(false);
    			}
    			break;
    		case 2:
    			closeProgressDialog(PROGRESS_WAITING_CONNECT);
    			break;
    		}
    		
    		return;
		}
    };
    
    /**
     * Long presses are ignored while the waiting animation runs. Returning false leaves the press
     * unconsumed, so the view's normal click listener still runs when the finger lifts.
     */
    private View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener()
    {
		@Override
		public boolean onLongClick(View v)
		{
		    boolean bRet = false;
		    if( blWaitingAnimation == true )
		    {
		        return bRet;
		    }
		    switch( v.getId() )
		    {
		        case R.id.my_storage_tap:
		        case R.id.container_local_folder_info:
		            // The rescan is skipped on the category selection (0) and the message screen
		            // (100), where no local list is shown, and also while the search bar is open.
		            if( (iCurrentContentType != 100) && (iCurrentContentType != 0) )
		            {
		                if( rlSearchToolBar.getVisibility() == View.VISIBLE )
		                {
		                    Logger.d("MainActivity", "local folder info container is LONG CLICKED DURING search toolbar visible, ignore this click");
		                    return bRet; 
		                }
		                ivLocalDeviceIcon.setPressed(true);
		                // Rescans only when a category list is open, not while the category
		                // chooser is shown.
		                if( leftCategorySelection.getVisibility() != View.VISIBLE )
                        {
		                    runOnUiThread(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    // The wait dialog is shown on the UI thread. The full media
                                    // scan then runs on a separate thread so the UI stays
                                    // responsive, and the list refresh is posted back to the UI
                                    // thread.
                                    showProgressDialog(PROGRESS_WAITING_LOCAL);
                                    new Thread(new Runnable() 
                                    {
                                        @Override
                                        public void run() 
                                        {
                                            HMediaScanner.forceFullMediaScan();
                                            runOnUiThread(new Runnable() 
                                            {
                                                @Override
                        						public void run() 
                        						{
                        						    // leave search mode and go back to the plain list of the same category
                        						    if (iCurrentContentType == 6
                        						            || iCurrentContentType == 16) {
                        						        iCurrentContentType = 6;
                        	                             if( mCurrentType == DeviceType.STAND_ALONE ) {
                        	                                 if(flvMyStorageSearchAudio.getVisibility() == View.VISIBLE) {
                        	                                     flvMyStorageSearchAudio.setVisibility(View.INVISIBLE);
                        	                                     flvMyStorageAudio.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        	                             else {
                        	                                 if(flvSearchAudio.getVisibility() == View.VISIBLE) {
                        	                                     flvSearchAudio.setVisibility(View.INVISIBLE);
                        	                                     flvLocalAudio.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        						    }
                        						    else if (iCurrentContentType == 5
                        						            || iCurrentContentType == 15) {
                        						        iCurrentContentType = 5;
                        	                             if( mCurrentType == DeviceType.STAND_ALONE ) {
                        	                                 if(flvMyStorageSearchVideo.getVisibility() == View.VISIBLE) {
                        	                                     flvMyStorageSearchVideo.setVisibility(View.INVISIBLE);
                        	                                     flvMyStorageVideo.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        	                             else {
                        	                                 if(flvSearchVideo.getVisibility() == View.VISIBLE) {
                        	                                     flvSearchVideo.setVisibility(View.INVISIBLE);
                        	                                     flvLocalVideo.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        						    }
                        						    else if (iCurrentContentType == 7
                        						            || iCurrentContentType == 17) {
                        						        iCurrentContentType = 7;
                        	                             if( mCurrentType == DeviceType.STAND_ALONE ) {
                        	                                 if(fgvMyStorageSearchImage.getVisibility() == View.VISIBLE) {
                        	                                     fgvMyStorageSearchImage.setVisibility(View.INVISIBLE);
                        	                                     fgvMyStorageImage.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        	                             else {
                        	                                 if(fgvSearchImage.getVisibility() == View.VISIBLE) {
                        	                                     fgvSearchImage.setVisibility(View.INVISIBLE);
                        	                                     fgvLocalImage.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        						    }
                        						    else if (iCurrentContentType == 8
                        						            || iCurrentContentType == 18) {
                        						        iCurrentContentType = 8;
                        	                             if( mCurrentType == DeviceType.STAND_ALONE ) {
                        	                                 if(flvMyStorageSearchFile.getVisibility() == View.VISIBLE) {
                        	                                     flvMyStorageSearchFile.setVisibility(View.INVISIBLE);
                        	                                     flvMyStorageFile.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        	                             else {
                        	                                 if(flvSearchFile.getVisibility() == View.VISIBLE) {
                        	                                     flvSearchFile.setVisibility(View.INVISIBLE);
                        	                                     flvLocalFile.setVisibility(View.VISIBLE);
                        	                                 }
                        	                             }
                        						    }
                        							refreshLocalList(); // because local list is fetched..
						                        }
                                            });
                                        }
                                    }).start();
                                }
                            });
                        }
		            }
		            break;
		        case R.id.btn_local_current_folder_name:
		        case R.id.btn_remote_current_folder_name:
		            if( rlSearchToolBar.getVisibility() == View.VISIBLE )
		            {
		                Logger.d("MainActivity", "remote current folder name button is clicked DURING search toolbar visible, ignore this click");
		                return bRet;
		            }
		            Logger.d("MainActivity", "onLongClick() is called !!!!");
		            // true consumes the long press, so the folder button's normal click does not
		            // also run.
		            displayCategorySelectionList(); // Display categories list view
		            return true;
		        // The long press only swaps in the pressed image for the direction that applies:
		        // right when the local side has a selection, left otherwise.
		        case R.id.ib_transfer:
		            if( isThereSelectedItemInLocalFileList() == true )
		            {
		                ibTransfer.setImageResource(R.drawable.bt_transfer_right_d);
		            }
		            else
		            {
		                ibTransfer.setImageResource(R.drawable.bt_transfer_left_d);
		            }
		            break;
		    }
		    return bRet; 
		}
    };
    
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> listView, View v, int position,
				long arg3) 
		{
		    if( blWaitingAnimation == true )
            {
                return;
            }
		    // While the menu is open, a tap on any list only closes the menu and selects nothing.
		    if( menulayout.getVisibility() == View.VISIBLE )
		    {
		        menulayout.setVisibility(View.INVISIBLE);
		    }
		    else
		    {
		        // Any other tap closes the search bar first, with its animation.
		        if( rlSearchToolBar.getVisibility() == View.VISIBLE )
                {
                    startSearchBarAnimation(false);
                    rlSearchToolBar.setVisibility(View.INVISIBLE);
                }
		       switch( listView.getId() )
		       {
    		       case R.id.cslv_my_storage:
    		           // On models whose name contains M110S, low free space (below 2 * 1024 *
    		           // 1024 = 2,097,152 in the units getAvailableMemorySize returns) only shows
    		           // a warning. The category still opens.
    		           if( (Build.MODEL.indexOf("M110S") != -1) && (CPNSUtil.getAvailableMemorySize(false) < (2 * 1024 * 1024) ) )
                       {
                           onToast(getResources().getString(R.string.main_activity_not_enough_external_storage_memory), true);
                       }
    		           // List positions 0 to 3 map to type codes 6, 5, 7 and 8; the same mapping
    		           // appears in every category branch below.
    		           if( position == 0 ) // Music
    		           {
    		               iCurrentContentType = 6;
    		               
    		               // Exactly one category row is marked selected and gets its _d icon. The
    		               // other three are reset, so the highlight never survives from an
    		               // earlier choice.
    		               HFileCategorySelectionListView.FileCategotySelectionItems fcsi 
		               = myStorageCategorySelection.mAdapter.getItem(0);
    		               fcsi.iIcon = R.drawable.icon_music_d;
    		               fcsi.bSelected = true;
    		               
    		               fcsi = myStorageCategorySelection.mAdapter.getItem(1);
    		               fcsi.iIcon = R.drawable.category_selection_icon_movie;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(2);
                           fcsi.iIcon = R.drawable.category_selection_icon_picture;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(3);
                           fcsi.iIcon = R.drawable.category_selection_icon_doc_and_normal_file;
                           fcsi.bSelected = false;
                           
                           myStorageCategorySelection.mAdapter.notifyDataSetChanged();
    		               
                           flvMyStorageAudio.setVisibility(View.VISIBLE);
                           flvMyStorageVideo.setVisibility(View.GONE);
                           fgvMyStorageImage.setVisibility(View.GONE);
                           flvMyStorageFile.setVisibility(View.GONE);
                           
                           // The search lists are hidden as well, so a search left open in another
                           // category does not stay on screen.
                           flvMyStorageSearchAudio.setVisibility(View.GONE);
                           flvMyStorageSearchVideo.setVisibility(View.GONE);
                           fgvMyStorageSearchImage.setVisibility(View.GONE);
                           flvMyStorageSearchFile.setVisibility(View.GONE);
                           
                           refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
    		           }
    		           else if( position == 1 ) // Video
    		           {
    		               iCurrentContentType = 5;
    		               HFileCategorySelectionListView.FileCategotySelectionItems fcsi 
                           = myStorageCategorySelection.mAdapter.getItem(0);
		                   fcsi.iIcon = R.drawable.category_selection_icon_music;
		                   fcsi.bSelected = false;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(1);
		                   fcsi.iIcon = R.drawable.icon_movie_d;
		                   fcsi.bSelected = true;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(2);
		                   fcsi.iIcon = R.drawable.category_selection_icon_picture;
		                   fcsi.bSelected = false;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(3);
		                   fcsi.iIcon = R.drawable.category_selection_icon_doc_and_normal_file;
		                   fcsi.bSelected = false;
		                   
		                   myStorageCategorySelection.mAdapter.notifyDataSetChanged();
    		               
    		               flvMyStorageAudio.setVisibility(View.GONE);
                           flvMyStorageVideo.setVisibility(View.VISIBLE);
                           fgvMyStorageImage.setVisibility(View.GONE);
                           flvMyStorageFile.setVisibility(View.GONE);
                           
                           flvMyStorageSearchAudio.setVisibility(View.GONE);
                           flvMyStorageSearchVideo.setVisibility(View.GONE);
                           fgvMyStorageSearchImage.setVisibility(View.GONE);
                           flvMyStorageSearchFile.setVisibility(View.GONE);
                           
                           refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
    		           }
    		           else if( position == 2 ) // Photo
    		           {
    		               iCurrentContentType = 7;
    		               HFileCategorySelectionListView.FileCategotySelectionItems fcsi 
		                   = myStorageCategorySelection.mAdapter.getItem(0);
		                   fcsi.iIcon = R.drawable.category_selection_icon_music;
		                   fcsi.bSelected = false;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(1);
		                   fcsi.iIcon = R.drawable.category_selection_icon_movie;
		                   fcsi.bSelected = false;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(2);
		                   fcsi.iIcon = R.drawable.icon_picture_d;
		                   fcsi.bSelected = true;
		                   
		                   fcsi = myStorageCategorySelection.mAdapter.getItem(3);
		                   fcsi.iIcon = R.drawable.category_selection_icon_doc_and_normal_file;
		                   fcsi.bSelected = false;
		                   
		                   myStorageCategorySelection.mAdapter.notifyDataSetChanged();
                           
                           flvMyStorageAudio.setVisibility(View.GONE);
                           flvMyStorageVideo.setVisibility(View.GONE);
                           fgvMyStorageImage.setVisibility(View.VISIBLE);
                           flvMyStorageFile.setVisibility(View.GONE);
                           
                           flvMyStorageSearchAudio.setVisibility(View.GONE);
                           flvMyStorageSearchVideo.setVisibility(View.GONE);
                           fgvMyStorageSearchImage.setVisibility(View.GONE);
                           flvMyStorageSearchFile.setVisibility(View.GONE);
                           
                           refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
    		           }
    		           else if( position == 3 ) // File
                       {
                           iCurrentContentType = 8;
                           HFileCategorySelectionListView.FileCategotySelectionItems fcsi 
                           = myStorageCategorySelection.mAdapter.getItem(0);
                           fcsi.iIcon = R.drawable.category_selection_icon_music;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(1);
                           fcsi.iIcon = R.drawable.category_selection_icon_movie;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(2);
                           fcsi.iIcon = R.drawable.category_selection_icon_picture;
                           fcsi.bSelected = false;
                           
                           fcsi = myStorageCategorySelection.mAdapter.getItem(3);
                           fcsi.iIcon = R.drawable.icon_document_d;
                           fcsi.bSelected = true;
                           
                           myStorageCategorySelection.mAdapter.notifyDataSetChanged();
                           
                           flvMyStorageAudio.setVisibility(View.GONE);
                           flvMyStorageVideo.setVisibility(View.GONE);
                           fgvMyStorageImage.setVisibility(View.GONE);
                           flvMyStorageFile.setVisibility(View.VISIBLE);
                           
                           flvMyStorageSearchAudio.setVisibility(View.GONE);
                           flvMyStorageSearchVideo.setVisibility(View.GONE);
                           fgvMyStorageSearchImage.setVisibility(View.GONE);
                           flvMyStorageSearchFile.setVisibility(View.GONE);
                           
                           refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
                       }
    		           
    		           btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
    		           // Every category opens at its root, so the folder button reads "top".
    		           setLocalChangeFolderButtonText(getResources().getString(R.string.text_top));
    		           ivCustomMenuSearch.setEnabled(true);
    		           
    		           break;
    		       case R.id.flv_my_storage_audio:
    		           flvMyStorageAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageAudio, position);
    		           
                       // A folder is entered only when this tap selected it. A tap on an already
                       // selected folder deselects it and stays, and then only the action buttons
                       // are updated.
                       if( flvMyStorageAudio.mAdapter.mItems.get(position).bDirectory
                               && flvMyStorageAudio.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           refreshLocalListForAudio(flvMyStorageAudio.getItemFullPath(flvMyStorageAudio.mAdapter.getFirstSelectedItemId()) + "/");
                       }
                       else
                       {
                           // Action buttons follow the selection count: delete always,
                           // clear-selection for more than one item, and play, view or open for
                           // exactly one.
                           int iTotalSelected = flvMyStorageAudio.mAdapter.getTotalSelected();
                           if( iTotalSelected > 0 )
                           {
                               hideMyStorageActionButtons();
                               ibMyStorageDelete.setVisibility(View.VISIBLE);
                               if( iTotalSelected > 1 )
                               {
                                   ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibMyStoragePlay.setVisibility(View.VISIBLE);
                               }
                               llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                           }
                       }
    		           
    		           break;
                   case R.id.flv_my_storage_video:
                       flvMyStorageVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageVideo, position);
                       if( flvMyStorageVideo.mAdapter.mItems.get(position).bDirectory
                               && flvMyStorageVideo.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           refreshLocalListForVideo(flvMyStorageVideo.getItemFullPath(flvMyStorageVideo.mAdapter.getFirstSelectedItemId()) + "/");
                       }
                       else
                       {
                           int iTotalSelected = flvMyStorageVideo.mAdapter.getTotalSelected();
                           if( iTotalSelected > 0 )
                           {
                               hideMyStorageActionButtons();
                               ibMyStorageDelete.setVisibility(View.VISIBLE);
                               if( iTotalSelected > 1 )
                               {
                                   ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibMyStoragePlay.setVisibility(View.VISIBLE);
                               }
                               
                               llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                           }
                       }
                       break;
                   case R.id.fgv_my_storage_image:
                       fgvMyStorageImage.mAdapter.toggleSelectedStatus(position);
                       
                       toggleHightLight(v, fgvMyStorageImage, position);
                       if( fgvMyStorageImage.mAdapter.mItems.get(position).bDirectory
                               && fgvMyStorageImage.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           refreshLocalListForImage(fgvMyStorageImage.getItemFullPath(fgvMyStorageImage.mAdapter.getFirstSelectedItemId()) + "/");
                       }
                       else
                       {
                           int iTotalSelected = fgvMyStorageImage.mAdapter.getTotalSelected();
                           if( iTotalSelected > 0 )
                           {
                               hideMyStorageActionButtons();
                               ibMyStorageDelete.setVisibility(View.VISIBLE);
                               if( iTotalSelected > 1 )
                               {
                                   ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibMyStorageView.setVisibility(View.VISIBLE);
                               }
                               
                               llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_my_storage_file:
                       flvMyStorageFile.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageFile, position);
                       if( flvMyStorageFile.mAdapter.mItems.get(position).bDirectory
                               && flvMyStorageFile.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           refreshLocalListForFile(flvMyStorageFile.getItemFullPath(flvMyStorageFile.mAdapter.getFirstSelectedItemId()) + "/");
                       }
                       else
                       {
                           int iTotalSelected = flvMyStorageFile.mAdapter.getTotalSelected();
                           if( iTotalSelected > 0 )
                           {
                               hideMyStorageActionButtons();
                               ibMyStorageDelete.setVisibility(View.VISIBLE);
                               if( iTotalSelected > 1 )
                               {
                                   ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibMyStorageOpen.setVisibility(View.VISIBLE);
                               }
                               
                               llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_my_storage_search_audio:
                       flvMyStorageSearchAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageSearchAudio, position);
                       // Declared inside the switch body, which is one scope, so the later cases
                       // reuse this variable rather than declare their own.
                       int iTotalSelected = flvMyStorageSearchAudio.mAdapter.getTotalSelected();
                       if( iTotalSelected > 0 )
                       {
                           hideMyStorageActionButtons();
                           llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           ibMyStorageDelete.setVisibility(View.VISIBLE);
                           if( iTotalSelected > 1 )
                           {
                               ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibMyStoragePlay.setVisibility(View.VISIBLE);
                           }
                       }
                       else
                       {
                           llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                       }
                       break;
                   case R.id.flv_my_storage_search_video:
                       flvMyStorageSearchVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageSearchVideo, position);
                       iTotalSelected = flvMyStorageSearchVideo.mAdapter.getTotalSelected();
                       if( iTotalSelected > 0 )
                       {
                           hideMyStorageActionButtons();
                           llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           ibMyStorageDelete.setVisibility(View.VISIBLE);
                           if( iTotalSelected > 1 )
                           {
                               ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibMyStoragePlay.setVisibility(View.VISIBLE);
                           }
                       }
                       else
                       {
                           llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                       }
                       break;
                   case R.id.fgv_my_storage_search_image:
                       fgvMyStorageSearchImage.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, fgvMyStorageSearchImage, position);
                       iTotalSelected = fgvMyStorageSearchImage.mAdapter.getTotalSelected();
                       if( iTotalSelected > 0 )
                       {
                           hideMyStorageActionButtons();
                           llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           ibMyStorageDelete.setVisibility(View.VISIBLE);
                           if( iTotalSelected > 1 )
                           {
                               ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibMyStorageView.setVisibility(View.VISIBLE);
                           }
                       }
                       else
                       {
                           llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                       }
                       break;
                   // The braces give this case its own scope, so the name ivCheck can be declared
                   // again in the flv_search_video case.
                   case R.id.flv_my_storage_search_file:
                   {
                       flvMyStorageSearchFile.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvMyStorageSearchFile, position);
                       ImageView ivCheck = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvMyStorageSearchFile.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivCheck.setVisibility(View.VISIBLE);
                           ivCheck.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivCheck.setVisibility(View.INVISIBLE);
                       }
                       iTotalSelected = flvMyStorageSearchFile.mAdapter.getTotalSelected();
                       if( iTotalSelected > 0 )
                       {
                           hideMyStorageActionButtons();
                           llMyStorageActionButtons.setVisibility(View.VISIBLE);
                           ibMyStorageDelete.setVisibility(View.VISIBLE);
                           if( iTotalSelected > 1 )
                           {
                               ibMyStorageClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibMyStorageOpen.setVisibility(View.VISIBLE);
                           }
                       }
                       else
                       {
                           llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                       }
                       break;
                   }
                   case R.id.flv_local_audio:
                       flvLocalAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvLocalAudio, position);
                       // All local action buttons are hidden first, so only the ones set below
                       // remain visible.
                       hideLocalActionButtons();
                       if( flvLocalAudio.mAdapter.mItems.get(position).bDirectory
                               && flvLocalAudio.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           // Pending share requests are dropped before entering a folder, so the
                           // next listing does not move or pre-select shared files.
                           ShareRequestHandler.clear();
                           refreshLocalListForAudio(flvLocalAudio.getItemFullPath(position) + "/");
                       }
                       else
                       {
                           if( flvLocalAudio.mAdapter.getTotalSelected() > 0 )
                           {
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                               rlLocalActionButtons.setVisibility(View.VISIBLE);
                               llLocalFolderInfo.setVisibility(View.INVISIBLE);
                               // A SPEAKER uses its own button set; with several items the "back"
                               // variants of delete and streaming play are shown.
                               if( mCurrentType == DeviceType.SPEAKER )
                               {
                                   if( flvLocalAudio.mAdapter.getTotalSelected() > 1 )
                                   {
                                       ibDongleLocalClearSelect.setVisibility(View.VISIBLE);
                                       ibDongleLocalDeleteBack.setVisibility(View.VISIBLE);
                                       ibDongleLocalStreamingPlayBack.setVisibility(View.VISIBLE);
                                   }
                                   else
                                   {
                                       ibDongleLocalDelete.setVisibility(View.VISIBLE);
                                       ibDongleLocalPlay.setVisibility(View.VISIBLE);
                                       ibDongleLocalStreamingPlay.setVisibility(View.VISIBLE);
                                   }
                               }
                               else
                               {
                                   ibLocalDelete.setVisibility(View.VISIBLE);
                                   if( flvLocalAudio.mAdapter.getTotalSelected() > 1 )
                                   {
                                       ibLocalClearSelect.setVisibility(View.VISIBLE);
                                   }
                                   else
                                   {
                                       ibLocalPlay.setVisibility(View.VISIBLE);
                                   }
                               }
                               
                               // Selecting on the local side clears the remote selection, which is
                               // what lets the transfer button infer upload.
                               removeSelectionInRemoteList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                               rlLocalActionButtons.setVisibility(View.INVISIBLE);
                               llLocalFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_local_video:
                       flvLocalVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvLocalVideo, position);
                       hideLocalActionButtons();
                       if( flvLocalVideo.mAdapter.mItems.get(position).bDirectory
                               && flvLocalVideo.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           refreshLocalListForVideo(flvLocalVideo.getItemFullPath(position) + "/");
                       }
                       else
                       {
                           if( flvLocalVideo.mAdapter.getTotalSelected() > 0 )
                           {
                               ibLocalDelete.setVisibility(View.VISIBLE);
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                               rlLocalActionButtons.setVisibility(View.VISIBLE);
                               llLocalFolderInfo.setVisibility(View.INVISIBLE);
                               if( flvLocalVideo.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibLocalClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibLocalPlay.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInRemoteList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                               rlLocalActionButtons.setVisibility(View.INVISIBLE);
                               llLocalFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.fgv_local_image:
                       fgvLocalImage.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, fgvLocalImage, position);
                       hideLocalActionButtons();
                       if( fgvLocalImage.mAdapter.mItems.get(position).bDirectory
                               && fgvLocalImage.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           refreshLocalListForImage(fgvLocalImage.getItemFullPath(position) + "/");
                       }
                       else
                       {
                           if( fgvLocalImage.mAdapter.getTotalSelected() > 0 )
                           {
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                               rlLocalActionButtons.setVisibility(View.VISIBLE);
                               llLocalFolderInfo.setVisibility(View.INVISIBLE);
                               ibLocalDelete.setVisibility(View.VISIBLE);
                               if( fgvLocalImage.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibLocalClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibLocalView.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInRemoteList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                               rlLocalActionButtons.setVisibility(View.INVISIBLE);
                               llLocalFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_local_file:
                       flvLocalFile.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvLocalFile, position);
                       hideLocalActionButtons();
                       if( flvLocalFile.mAdapter.mItems.get(position).bDirectory
                               && flvLocalFile.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           refreshLocalListForFile(flvLocalFile.getItemFullPath(position) + "/");
                       }
                       else
                       {
                           if( flvLocalFile.mAdapter.getTotalSelected() > 0 )
                           {
                               ibLocalDelete.setVisibility(View.VISIBLE);
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                               rlLocalActionButtons.setVisibility(View.VISIBLE);
                               llLocalFolderInfo.setVisibility(View.INVISIBLE);
                               if( flvLocalFile.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibLocalClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibLocalOpen.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInRemoteList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                               rlLocalActionButtons.setVisibility(View.INVISIBLE);
                               llLocalFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_search_audio:
                       flvSearchAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvSearchAudio, position);
                       if( flvSearchAudio.mAdapter.getTotalSelected() > 0 )
                       {
                           hideLocalActionButtons();
                           ibLocalDelete.setVisibility(View.VISIBLE);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                           ibTransfer.setEnabled(true);
                           rlLocalActionButtons.setVisibility(View.VISIBLE);
                           llLocalFolderInfo.setVisibility(View.INVISIBLE);
                           if( flvSearchAudio.mAdapter.getTotalSelected() > 1 )
                           {
                               ibLocalClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibLocalPlay.setVisibility(View.VISIBLE);
                           }
                           
                           removeSelectionInRemoteList();
                       }
                       else
                       {
                           ibTransfer.setEnabled(false);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                           rlLocalActionButtons.setVisibility(View.INVISIBLE);
                           llLocalFolderInfo.setVisibility(View.VISIBLE);
                       }
                       break;
                   case R.id.flv_search_video:
                       flvSearchVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvSearchVideo, position);
                       ImageView ivCheck = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvSearchVideo.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivCheck.setVisibility(View.VISIBLE);
                           ivCheck.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivCheck.setVisibility(View.INVISIBLE);
                       }
                       if( flvSearchVideo.mAdapter.getTotalSelected() > 0 )
                       {
                           hideLocalActionButtons();
                           ibLocalDelete.setVisibility(View.VISIBLE);
                           ibTransfer.setEnabled(true);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                           rlLocalActionButtons.setVisibility(View.VISIBLE);
                           llLocalFolderInfo.setVisibility(View.INVISIBLE);
                           if( flvSearchVideo.mAdapter.getTotalSelected() > 1 )
                           {
                               ibLocalClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibLocalPlay.setVisibility(View.VISIBLE);
                           }
                           
                           removeSelectionInRemoteList();
                       }
                       else
                       {
                           ibTransfer.setEnabled(false);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                           rlLocalActionButtons.setVisibility(View.INVISIBLE);
                           llLocalFolderInfo.setVisibility(View.VISIBLE);
                       }
                       break;
                   case R.id.fgv_search_image:
                       fgvSearchImage.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, fgvSearchImage, position);
                       ImageView ivGridCheck = (ImageView) v.findViewById(R.id.iv_grid_check);
                       if( fgvSearchImage.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundResource(R.drawable.thum_boder_d);
                           ivGridCheck.setVisibility(View.VISIBLE);
                           ivGridCheck.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundResource(R.drawable.thum_boder_n);
                           ivGridCheck.setVisibility(View.INVISIBLE);
                       }
                       if( fgvSearchImage.mAdapter.getTotalSelected() > 0 )
                       {
                           hideLocalActionButtons();
                           ibTransfer.setEnabled(true);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                           rlLocalActionButtons.setVisibility(View.VISIBLE);
                           llLocalFolderInfo.setVisibility(View.INVISIBLE);
                           ibLocalDelete.setVisibility(View.VISIBLE);
                           if( fgvSearchImage.mAdapter.getTotalSelected() > 1 )
                           {
                               ibLocalClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibLocalView.setVisibility(View.VISIBLE);
                           }
                           
                           removeSelectionInRemoteList();
                       }
                       else
                       {
                           ibTransfer.setEnabled(false);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                           rlLocalActionButtons.setVisibility(View.INVISIBLE);
                           llLocalFolderInfo.setVisibility(View.VISIBLE);
                       }
                       break;
                   case R.id.flv_search_file:
                       flvSearchFile.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvSearchFile, position);
                       ImageView ivCheck2 = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvSearchFile.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivCheck2.setVisibility(View.VISIBLE);
                           ivCheck2.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivCheck2.setVisibility(View.INVISIBLE);
                       }
                       if( flvSearchFile.mAdapter.getTotalSelected() > 0 )
                       {
                           hideLocalActionButtons();
                           ibLocalDelete.setVisibility(View.VISIBLE);
                           ibTransfer.setEnabled(true);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
                           rlLocalActionButtons.setVisibility(View.VISIBLE);
                           llLocalFolderInfo.setVisibility(View.INVISIBLE);
                           if( flvSearchFile.mAdapter.getTotalSelected() > 1 )
                           {
                               ibLocalClearSelect.setVisibility(View.VISIBLE);
                           }
                           else
                           {
                               ibLocalOpen.setVisibility(View.VISIBLE);
                           }
                           
                           removeSelectionInRemoteList();
                       }
                       else
                       {
                           ibTransfer.setEnabled(false);
                           ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                           rlLocalActionButtons.setVisibility(View.INVISIBLE);
                           llLocalFolderInfo.setVisibility(View.VISIBLE);
                       }
                       break;
                   case R.id.flv_remote_audio:
                       flvRemoteAudio.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvRemoteAudio, position);
                       
                       ImageView ivListCheckAudio = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvRemoteAudio.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivListCheckAudio.setVisibility(View.VISIBLE);
                           ivListCheckAudio.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivListCheckAudio.setVisibility(View.INVISIBLE);
                       }
                       
                       // Remote folders open on the tap that selects them, through
                       // openRemoteDirectory, after pending share requests are dropped.
                       if( flvRemoteAudio.mAdapter.mItems.get(position).bDirectory
                               && flvRemoteAudio.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(flvRemoteAudio, position);
                       }
                       else
                       {
                           if( flvRemoteAudio.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               // Remote audio gets the DPF button set on both DPF and SPEAKER
                               // devices, while remote video gets it only on a DPF.
                               if( (mCurrentType == DeviceType.DPF )
                                       || (mCurrentType == DeviceType.SPEAKER) )
                               {
                                   ibRemoteDelete.setEnabled(false);
                                   ibDPFRemoteDelete.setEnabled(true);
                                   
                                   ibDPFRemoteDelete.setVisibility(View.VISIBLE);
                                   ibDPFRemoteClearSelect.setVisibility(View.VISIBLE);
                                   ibDPFRemotePlay.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibRemoteDelete.setEnabled(true);
                                   ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
                                   
                                   ibRemoteDelete.setVisibility(View.VISIBLE);
                                   if( flvRemoteAudio.mAdapter.getTotalSelected() > 1 )
                                   {
                                       ibRemoteClearSelect.setVisibility(View.VISIBLE);
                                   }
                                   else
                                   {
                                       ibRemotePlay.setVisibility(View.VISIBLE);
                                       ibRemotePlay.setEnabled(true);
                                   }
                               }
                               
                               // Selecting on the remote side clears the local selection, which is
                               // what lets the transfer button infer download.
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_remote_video:
                       flvRemoteVideo.mAdapter.toggleSelectedStatus(position);
                       toggleHightLight(v, flvRemoteVideo, position);
                       
                       ImageView ivListCheckVideo = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvRemoteVideo.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivListCheckVideo.setVisibility(View.VISIBLE);
                           ivListCheckVideo.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivListCheckVideo.setVisibility(View.INVISIBLE);
                       }
                       
                       if( flvRemoteVideo.mAdapter.mItems.get(position).bDirectory
                               && flvRemoteVideo.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(flvRemoteVideo, position);
                       }
                       else
                       {
                           if( flvRemoteVideo.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               if( mCurrentType == DeviceType.DPF )
                               {
                                   ibRemoteDelete.setEnabled(false);
                                   ibDPFRemoteDelete.setEnabled(true);
                                   
                                   ibDPFRemoteDelete.setVisibility(View.VISIBLE);
                                   ibDPFRemoteClearSelect.setVisibility(View.VISIBLE);
                                   ibDPFRemotePlay.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   ibRemoteDelete.setEnabled(true);
                                   ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
                                   
                                   ibRemoteDelete.setVisibility(View.VISIBLE);
                                   if( flvRemoteVideo.mAdapter.getTotalSelected() > 1 )
                                   {
                                       ibRemoteClearSelect.setVisibility(View.VISIBLE);
                                   }
                                   else
                                   {
                                       ibRemotePlay.setVisibility(View.VISIBLE);
                                       ibRemotePlay.setEnabled(true);
                                   }
                               }
                               
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_remote_image:
                       flvRemoteImage.mAdapter.toggleSelectedStatus(position);
                       
                       toggleHightLight(v, flvRemoteImage, position);
                       
                       ImageView ivListCheckImage = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvRemoteImage.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivListCheckImage.setVisibility(View.VISIBLE);
                           ivListCheckImage.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivListCheckImage.setVisibility(View.INVISIBLE);
                       }
                       
                       if( flvRemoteImage.mAdapter.mItems.get(position).bDirectory
                               && flvRemoteImage.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(flvRemoteImage, position);
                       }
                       else
                       {
                           if( flvRemoteImage.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               // The image list view is shown only for DPF photos, so its
                               // selection always uses the DPF button set.
                               ibRemoteDelete.setEnabled(false);
                               ibDPFRemoteDelete.setEnabled(true);
                               
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               
                               ibDPFRemoteDelete.setVisibility(View.VISIBLE);
                               ibDPFRemoteClearSelect.setVisibility(View.VISIBLE);
                               ibDPFRemotePlay.setVisibility(View.VISIBLE);
                               
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.fgv_remote_image:
                       fgvRemoteImage.mAdapter.toggleSelectedStatus(position);
                       
                       toggleHightLight(v, fgvRemoteImage, position);
                       
                       ImageView ivGridCheckImage = (ImageView) v.findViewById(R.id.iv_grid_check);
                       if( fgvRemoteImage.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundResource(R.drawable.thum_boder_d);
                           ivGridCheckImage.setVisibility(View.VISIBLE);
                           ivGridCheckImage.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundResource(R.drawable.thum_boder_n);
                           ivGridCheckImage.setVisibility(View.INVISIBLE);
                       }
                       if( fgvRemoteImage.mAdapter.mItems.get(position).bDirectory
                               && fgvRemoteImage.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(fgvRemoteImage, position);
                       }
                       else
                       {
                           if( fgvRemoteImage.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               ibRemoteDelete.setEnabled(true);
                               ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
                               ibRemoteDelete.setVisibility(View.VISIBLE);
                               ibDPFRemoteDelete.setVisibility(View.INVISIBLE);
                               ibDPFRemoteClearSelect.setVisibility(View.INVISIBLE);
                               ibDPFRemotePlay.setVisibility(View.INVISIBLE);
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               if( fgvRemoteImage.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibRemoteClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   // A single remote grid image shows the view button, but
                                   // disabled.
                                   ibRemoteView.setEnabled(false);
                                   ibRemoteView.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               v.setBackgroundResource(R.drawable.thum_boder_n);
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.flv_remote_file:
                       flvRemoteFile.mAdapter.toggleSelectedStatus(position);
                       
                       toggleHightLight(v, flvRemoteFile, position);
                       
                       ImageView ivListCheckFile = (ImageView) v.findViewById(R.id.iv_list_check);
                       if( flvRemoteFile.mAdapter.getSelected(position) == true )
                       {
                           v.setBackgroundColor(Color.rgb(94, 0, 102));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(true);
                           ivListCheckFile.setVisibility(View.VISIBLE);
                           ivListCheckFile.bringToFront();
                       }
                       else
                       {
                           v.setBackgroundColor(Color.rgb(17, 17, 17));
                           ((TextView) v.findViewById(R.id.tv_filename)).setSelected(false);
                           ivListCheckFile.setVisibility(View.INVISIBLE);
                       }
                       if( flvRemoteFile.mAdapter.mItems.get(position).bDirectory
                               && flvRemoteFile.mAdapter.mItems.get(position).bSelected == true ) // 디렉토리는 클릭만으로 바로 들어감
                       {
                           ShareRequestHandler.clear();
                           openRemoteDirectory(flvRemoteFile, position);
                       }
                       else
                       {
                           if( flvRemoteFile.mAdapter.getTotalSelected() > 0 )
                           {
                               hideRemoteActionButtons();
                               ibRemoteDelete.setEnabled(true);
                               ibRemoteDelete.setImageResource(R.drawable.main_screen_delete_action_button_icon);
                               ibRemoteDelete.setVisibility(View.VISIBLE);
                               ibTransfer.setEnabled(true);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
                               rlRemoteActionButtons.setVisibility(View.VISIBLE);
                               llRemoteFolderInfo.setVisibility(View.INVISIBLE);
                               if( flvRemoteFile.mAdapter.getTotalSelected() > 1 )
                               {
                                   ibRemoteClearSelect.setVisibility(View.VISIBLE);
                               }
                               else
                               {
                                   // A single remote file shows the open button, but disabled.
                                   ibRemoteOpen.setEnabled(false);
                                   ibRemoteOpen.setVisibility(View.VISIBLE);
                               }
                               
                               removeSelectionInLocalList();
                           }
                           else
                           {
                               ibTransfer.setEnabled(false);
                               ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                               rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                               llRemoteFolderInfo.setVisibility(View.VISIBLE);
                           }
                       }
                       break;
                   case R.id.cslv_left:
                   case R.id.cslv_right:
                       // Change Contents View (top view)
                       ImageView ivShadowBottomLeft = (ImageView) findViewById(R.id.container_local_shadow_bottom_left_image);
                       ImageView ivShadowBottomRight = (ImageView) findViewById(R.id.container_local_shadow_bottom_right_image);
                       ivShadowBottomLeft.setVisibility(View.VISIBLE);
                       ivShadowBottomRight.setVisibility(View.VISIBLE);
                       
                       if( (Build.MODEL.indexOf("M110S") != -1) && (CPNSUtil.getAvailableMemorySize(false) < (2 * 1024 * 1024) ) )
                       {
                           onToast(getResources().getString(R.string.main_activity_not_enough_external_storage_memory), true);
                       }
                       
                       // Becomes false when the chosen category does not apply to the connected
                       // device. The category lists are then shown again and no folder view opens.
                       boolean isFolderDisplay = true;
                       // Both category choosers are hidden up front; the else branch below
                       // restores them when nothing was opened.
                       leftCategorySelection.setVisibility(View.GONE);
                       rightCategorySelection.setVisibility(View.GONE);
                       switch( position )
                       {
                           case 0: // Music
                               iCurrentContentType = 6;
                               flvLocalAudio.setVisibility(View.VISIBLE);
                               flvLocalVideo.setVisibility(View.GONE);
                               fgvLocalImage.setVisibility(View.GONE);
                               flvLocalFile.setVisibility(View.GONE);
                               
                               leftCategorySelection.setVisibility(View.GONE);
                               
                               flvRemoteAudio.setVisibility(View.VISIBLE);
                               flvRemoteVideo.setVisibility(View.GONE);
                               fgvRemoteImage.setVisibility(View.GONE);
                               flvRemoteImage.setVisibility(View.GONE);
                               flvRemoteFile.setVisibility(View.GONE);
                               rightCategorySelection.setVisibility(View.GONE);
                               
                               refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
                               bs.setVisibility(View.VISIBLE);
                               
                               // "" is the remote root, so each category starts its remote listing
                               // from the top.
                               flvRemoteAudio.sCurrentDirectory = "";
                               requestCurrentRemoteListContent();
            
                               break;
                           case 1: // Video
                               // A SPEAKER offers only the music category.
                               if (mCurrentType == DeviceType.SPEAKER) {
                                   isFolderDisplay = false;
                                   break;
                               }
                               iCurrentContentType = 5;
                               flvLocalAudio.setVisibility(View.GONE);
                               flvLocalVideo.setVisibility(View.VISIBLE);
                               fgvLocalImage.setVisibility(View.GONE);
                               flvLocalFile.setVisibility(View.GONE);
                               
                               leftCategorySelection.setVisibility(View.GONE);
                               
                               flvRemoteAudio.setVisibility(View.GONE);
                               flvRemoteVideo.setVisibility(View.VISIBLE);
                               fgvRemoteImage.setVisibility(View.GONE);
                               flvRemoteImage.setVisibility(View.GONE);
                               flvRemoteFile.setVisibility(View.GONE);
                               rightCategorySelection.setVisibility(View.GONE);
                               bs.setVisibility(View.VISIBLE);
                               refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
                               flvRemoteVideo.sCurrentDirectory = "";
                               requestCurrentRemoteListContent();
    
                               break;
                           case 2: // Photo
                               if (mCurrentType == DeviceType.SPEAKER) {
                                   isFolderDisplay = false;
                                   break;
                               }
                               iCurrentContentType = 7;
                               flvLocalAudio.setVisibility(View.GONE);
                               flvLocalVideo.setVisibility(View.GONE);
                               fgvLocalImage.setVisibility(View.VISIBLE);
                               flvLocalFile.setVisibility(View.GONE);
                               
                               leftCategorySelection.setVisibility(View.GONE);
                               
                               flvRemoteAudio.setVisibility(View.GONE);
                               flvRemoteVideo.setVisibility(View.GONE);
                               // A DPF shows remote photos in a list, and other devices use a
                               // grid.
                               fgvRemoteImage.setVisibility(mCurrentType == DeviceType.DPF ? View.GONE : View.VISIBLE);
                               flvRemoteImage.setVisibility(mCurrentType == DeviceType.DPF ? View.VISIBLE : View.GONE);
                               flvRemoteFile.setVisibility(View.GONE);
                               rightCategorySelection.setVisibility(View.GONE);
                               bs.setVisibility(View.VISIBLE);
                               refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
                               fgvRemoteImage.sCurrentDirectory = "";
                               flvRemoteImage.sCurrentDirectory = "";
                               requestCurrentRemoteListContent();
    
                               break;
                           case 3: // File
                               // The file category is not offered for DPF, SPEAKER or NAVI
                               // devices.
                               if ((mCurrentType == DeviceType.DPF) || (mCurrentType == DeviceType.SPEAKER) || (mCurrentType == DeviceType.NAVI)) {
                                   isFolderDisplay = false;
                                   break;
                               }
                               iCurrentContentType = 8;
                               flvLocalAudio.setVisibility(View.GONE);
                               flvLocalVideo.setVisibility(View.GONE);
                               fgvLocalImage.setVisibility(View.GONE);
                               flvLocalFile.setVisibility(View.VISIBLE);
                               
                               leftCategorySelection.setVisibility(View.GONE);
                               
                               flvRemoteAudio.setVisibility(View.GONE);
                               flvRemoteVideo.setVisibility(View.GONE);
                               fgvRemoteImage.setVisibility(View.GONE);
                               flvRemoteImage.setVisibility(View.GONE);
                               flvRemoteFile.setVisibility(View.VISIBLE);
                               rightCategorySelection.setVisibility(View.GONE);
                               refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
                               bs.setVisibility(View.VISIBLE);
                               Logger.d("MainActivity", "====== sCurrent... : " + flvLocalFile.sCurrentDirectory);
                               setTextCurrentFolderName(flvLocalFile.sCurrentDirectory, false);
                               flvRemoteFile.sCurrentDirectory = "";
                               requestCurrentRemoteListContent();
                               break;
                           case 4: // Message
                               // Messages are offered only with a PC peer and only when this
                               // device is not a PMP device.
                               if ((mCurrentType != DeviceType.PC) || (CPNSUtil.isPMPDevice(getApplicationContext()) == true)) {
                                   isFolderDisplay = false;
                                   break;
                               }
                               rlMessageTopInfo.setVisibility(View.VISIBLE);
                               ivMessageShadowTop.setVisibility(View.VISIBLE);
                               ivMessageShadowBottom.setVisibility(View.VISIBLE);
                               rlMessageTitleShell.setVisibility(View.VISIBLE);
                               
                               // Row ids 0, 1 and 2 tell apart the message update, address sync
                               // and call log update rows.
                               hlvMessage.mAdapter.add(R.drawable.icon_bubble, getApplicationContext().getResources().getString(R.string.update_message_to_pc_title), getApplicationContext().getResources().getString(R.string.update_message_to_pc_message), R.drawable.message_screen_update_button_icon, true, 0);
                               hlvMessage.mAdapter.add(R.drawable.icon_man, getApplicationContext().getResources().getString(R.string.sync_address_with_pc_title), getApplicationContext().getResources().getString(R.string.sync_address_with_pc_message), R.drawable.message_screen_sync_button_icon, true, 1);
                               hlvMessage.mAdapter.add(R.drawable.icon_phone_n, getApplicationContext().getResources().getString(R.string.update_call_log_to_pc_title), getApplicationContext().getResources().getString(R.string.update_call_log_to_pc_message), R.drawable.message_screen_update_button_icon, true, 2);
                               hlvMessage.setVisibility(View.VISIBLE);
                               
                               ibTransfer.setVisibility(View.INVISIBLE);
                               
                               iCurrentContentType = 100; // message screen, nothing to transfer
                               
                               break;
                       }
                       
                       if( isFolderDisplay == true )
                       {
                           btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                           setLocalChangeFolderButtonText(getResources().getString(R.string.text_top));
                           
                           btnRemoteCurrentFolderName.setVisibility(View.VISIBLE);
                           setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
                           
                           // The message screen (100) keeps the transfer button hidden. Other
                           // categories show it disabled until something is selected.
                           if( iCurrentContentType != 100 )
                           {
		                       ibTransfer.setVisibility(View.VISIBLE);
	                           ibTransfer.setEnabled(false);
	                           
	                           ivCustomMenuSearch.setEnabled(true);
                           }
	                       
	                       bsForSelect.setVisibility(View.GONE);
                       }
                       else
                       {
                           leftCategorySelection.setVisibility(View.VISIBLE);
                           rightCategorySelection.setVisibility(View.VISIBLE);
                       }
		               
			           break;
			    }
			}
	    }
    };
    
    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
            // While the waiting animation runs, every button is ignored before the debounce check,
            // so an ignored click does not start the 1000 ms window.
            if( blWaitingAnimation == true ) {
                return;
            }
		    
		    // Clicks within 1000 ms of the last accepted click are dropped, and only accepted
		    // clicks move the timestamp. Example: clicks at 0, 600 and 1200 ms accept 0, drop 600,
		    // and accept 1200, since 1200 - 0 > 1000.
		    if( (System.currentTimeMillis() - lPreviousButtonClickTime) <= 1000 ) {
		        Logger.d("MainActivity", "buttonClickListener() is called again .. but less than minimum time allowance .. ;)"); 
		        return; 
		    }
            else {
                lPreviousButtonClickTime = System.currentTimeMillis();
            }
			
			// While the custom menu is open, any click first closes it. Only the home, search and
			// setting ids go on to the switch; all other buttons stop here.
			if( menulayout.getVisibility() == View.VISIBLE )
          	{
                menulayout.setVisibility(View.INVISIBLE);
            	if( (v.getId() != R.id.custom_menu_home_btn)
                        && (v.getId() != R.id.custom_menu_search_btn )
            	        && (v.getId() != R.id.custom_menu_setting_btn)
                        )
            	{
            	    return;
            	}
          	}
			
			Intent in;
			switch( v.getId() )
			{
			    case R.id.btn_my_storage_current_folder_name:
			        if( rlSearchToolBar.getVisibility() == View.VISIBLE )
	                {
	                    Logger.d("MainActivity", "local current folder name button is clicked DURING search toolbar visible, ignore this click");
	                    return;
	                }
				    if( iCurrentContentType == 6 ) {
                        if( flvMyStorageAudio.isInRootFolder() == true ) {
                            // At the root of a My Storage category, the folder button closes the
                            // activity instead of going further up.
                            finish();
                        } else {
                            // Moves one level up. File normalizes away the trailing '/', so
                            // "/sdcard/Music/Album/" gives parent "/sdcard/Music", and the
                            // appended '/' makes it "/sdcard/Music/". This relies on
                            // isInRootFolder being checked first: a path with no parent would
                            // produce the text "null/".
                            String sParentDir = (new File(flvMyStorageAudio.sCurrentDirectory)).getParent() + "/";
                            refreshLocalListForAudio(sParentDir);
                        }
                        
                    } else if( iCurrentContentType == 5 ) {
                        if( flvMyStorageVideo.isInRootFolder() == true ) {
                            finish();
                        } else {
                            String sParentDir = (new File(flvMyStorageVideo.sCurrentDirectory)).getParent() + "/";
                            refreshLocalListForVideo(sParentDir);
                        }
                    } else if( iCurrentContentType == 7 ) {
                        if( fgvMyStorageImage.isInRootFolder() == true ) {
                            finish();
                        } else {
                            String sParentDir = (new File(fgvMyStorageImage.sCurrentDirectory)).getParent() + "/";
                            refreshLocalListForImage(sParentDir);
                        }
                    } else if( iCurrentContentType == 8 ) {
                        // The file category decides the root with
                        // isInLocalExternalMemoryRootFolder, unlike the media categories, which
                        // use isInRootFolder. A file listing can therefore climb up to that
                        // external-memory root.
                        if( flvMyStorageFile.isInLocalExternalMemoryRootFolder() == true ) {
                            finish();
                        } else {
                            String sParentDir = (new File(flvMyStorageFile.sCurrentDirectory)).getParent() + "/";
                            refreshLocalListForFile(sParentDir);
                        }
                    } else if( iCurrentContentType == 16 ) {
                        // Leaving a search mode (16, 15, 17, 18) restores the matching plain list
                        // and type (6, 5, 7, 8) and reloads it from the category root folder, not
                        // from the folder the search was run in.
                        flvMyStorageSearchAudio.setVisibility(View.INVISIBLE);
                        btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
                        flvMyStorageAudio.setVisibility(View.VISIBLE);
                        iCurrentContentType = 6;
                        refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
                    } else if( iCurrentContentType == 15 ) {
                        flvMyStorageSearchVideo.setVisibility(View.INVISIBLE);
                        btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
                        flvMyStorageVideo.setVisibility(View.VISIBLE);
                        iCurrentContentType = 5;
                        refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
                    } else if( iCurrentContentType == 17 ) {
                        fgvMyStorageSearchImage.setVisibility(View.INVISIBLE);
                        btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
                        fgvMyStorageImage.setVisibility(View.VISIBLE);
                        iCurrentContentType = 7;
                        refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
                    } else if( iCurrentContentType == 18 ) {
                        flvMyStorageSearchFile.setVisibility(View.INVISIBLE);
                        btnMyStorageCurrentFolderName.setVisibility(View.VISIBLE);
                        flvMyStorageFile.setVisibility(View.VISIBLE);
                        iCurrentContentType = 8;
                        refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
                    }
			        break;
				case R.id.btn_local_current_folder_name:
				    if( rlSearchToolBar.getVisibility() == View.VISIBLE )
                    {
                        Logger.d("MainActivity", "local current folder name button is clicked DURING search toolbar visible, ignore this click");
                        return;
                    }
				    // The transfer icon is dimmed before navigating because moving to another
				    // folder or back to the categories leaves nothing selected to upload.
				    ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
					if( iCurrentContentType == 6 ) 
					{
						if( flvLocalAudio.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							String sParentDir = (new File(flvLocalAudio.sCurrentDirectory)).getParent() + "/";
							refreshLocalListForAudio(sParentDir);
						}
						
					}
					else if( iCurrentContentType == 5 )
					{
						if( flvLocalVideo.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							String sParentDir = (new File(flvLocalVideo.sCurrentDirectory)).getParent() + "/";
							refreshLocalListForVideo(sParentDir);
						}
					}
					else if( iCurrentContentType == 7 )
					{
						if( fgvLocalImage.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							String sParentDir = (new File(fgvLocalImage.sCurrentDirectory)).getParent() + "/";
							refreshLocalListForImage(sParentDir);
						}
					}
					else if( iCurrentContentType == 8 )
					{
					    Logger.d("MainActivity", "++++ CURRENT PATH : " + flvLocalFile.sCurrentDirectory);
					    Logger.d("MainActivity", "++++ ROOT PATH : " + flvLocalFile.sRootDirectory);
						if( flvLocalFile.isInLocalExternalMemoryRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							String sParentDir = (new File(flvLocalFile.sCurrentDirectory)).getParent() + "/";
							Logger.d("MainActivity", "**** CURRENT PATH : " + flvLocalFile.sCurrentDirectory);
							Logger.d("MainActivity", "**** ROOT PATH : " + flvLocalFile.sRootDirectory);
							refreshLocalListForFile(sParentDir);
						}
					}
                    else if( iCurrentContentType == 16 ) {
                        flvSearchAudio.setVisibility(View.INVISIBLE);
                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                        flvLocalAudio.setVisibility(View.VISIBLE);
                        iCurrentContentType = 6;
                        refreshLocalListForAudio(CPNSUtil.sLocalAudioRootFolder);
                        removeSelectionInRemoteList();
                    } else if( iCurrentContentType == 15 ) {
                        flvSearchVideo.setVisibility(View.INVISIBLE);
                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                        flvLocalVideo.setVisibility(View.VISIBLE);
                        iCurrentContentType = 5;
                        refreshLocalListForVideo(CPNSUtil.sLocalVideoRootFolder);
                        removeSelectionInRemoteList();
                    } else if( iCurrentContentType == 17 ) {
                        fgvSearchImage.setVisibility(View.INVISIBLE);
                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                        fgvLocalImage.setVisibility(View.VISIBLE);
                        iCurrentContentType = 7;
                        refreshLocalListForImage(CPNSUtil.sLocalImageRootFolder);
                        removeSelectionInRemoteList();
                    } else if( iCurrentContentType == 18 ) {
                        flvSearchFile.setVisibility(View.INVISIBLE);
                        btnLocalCurrentFolderName.setVisibility(View.VISIBLE);
                        flvLocalFile.setVisibility(View.VISIBLE);
                        iCurrentContentType = 8;
                        refreshLocalListForFile(CPNSUtil.sLocalFileRootFolder);
                        removeSelectionInRemoteList();
                    }
                    break;
				case R.id.ib_remote_device_icon:
				    if( rlSearchToolBar.getVisibility() == View.VISIBLE )
				    {
				        return;
				    }
				    // On the message screen the remote device icon does nothing.
				    if( iCurrentContentType == 100 )
			        {
		                return;
		            }
				    ivRemoteDeviceIcon.setPressed(true);
				    moveChangeDeviceScreen();
					break;
				case R.id.btn_remote_current_folder_name:
				    if( rlSearchToolBar.getVisibility() == View.VISIBLE )
	                {
	                    Logger.d("MainActivity", "remote current folder name button is clicked DURING search toolbar visible, ignore this click");
	                    return;
	                }
				    // A dropped connection is checked before any remote request. The progress flag
				    // for the remote list is cleared, a toast is shown, and wantToExit() takes
				    // over, so no list request is sent on a closed link.
				    if( cm.isConnected() == false )
                    {
                        closeProgressDialog(PROGRESS_WAITING_REMOTE);
                        onToast(getResources().getString(R.string.network_closed_message));
                        wantToExit();
                        return;
                    }
				    ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
					if( (iCurrentContentType == 6) || (iCurrentContentType == 16) ) 
					{
						if( flvRemoteAudio.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							// Remote paths have no trailing '/', and the remote root is "".
							// Example: "/Music/Pop" goes to "/Music", and "/Music" goes to "/",
							// which is mapped to "" to match the form that
							// requestCurrentRemoteListContent and the open-directory code use for
							// the root.
							flvRemoteAudio.sCurrentDirectory = (new File(flvRemoteAudio.sCurrentDirectory)).getParent();
							if( flvRemoteAudio.sCurrentDirectory.equals("/") )
							{
								flvRemoteAudio.sCurrentDirectory = "";
							}
							// The adapter is detached before the new request so the old folder's
							// rows cannot be clicked while the answer is pending.
							flvRemoteAudio.setAdapter(null);
							// The second argument is the media code for the request: 2 audio, 1
							// video, 4 image and 5 file, as used by every requestRemoteFileList
							// call in this class.
							requestRemoteFileList( flvRemoteAudio.sCurrentDirectory, (byte) 2 );
							setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
							showProgressDialog(PROGRESS_WAITING_REMOTE);
						}
						
					}
					else if( (iCurrentContentType == 5) || (iCurrentContentType == 15) )
					{
						if( flvRemoteVideo.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
							flvRemoteVideo.sCurrentDirectory = (new File(flvRemoteVideo.sCurrentDirectory)).getParent();
							if( flvRemoteVideo.sCurrentDirectory.equals("/") )
							{
								flvRemoteVideo.sCurrentDirectory = "";
							}
							flvRemoteVideo.setAdapter(null);
							requestRemoteFileList( flvRemoteVideo.sCurrentDirectory, (byte) 1 );
							setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
							showProgressDialog(PROGRESS_WAITING_REMOTE);
						}
					}
					else if( (iCurrentContentType == 7) || (iCurrentContentType == 17) )
					{
						// On a DPF, remote photos live in the list view flvRemoteImage. Other
						// devices use the grid fgvRemoteImage, so the parent step must act on
						// whichever view is in use.
						if( mCurrentType == DeviceType.DPF )
						{
							if( flvRemoteImage.isInRootFolder() == true )
							{
							    displayCategorySelectionList();
							}
							else
							{
								flvRemoteImage.sCurrentDirectory = (new File(flvRemoteImage.sCurrentDirectory)).getParent();
								if( flvRemoteImage.sCurrentDirectory.equals("/") )
								{
									flvRemoteImage.sCurrentDirectory = "";
								}
								flvRemoteImage.setAdapter(null);
								requestRemoteFileList( flvRemoteImage.sCurrentDirectory, (byte) 4 );
								setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
								showProgressDialog(PROGRESS_WAITING_REMOTE);
							}
						}
						else
						{
							if( fgvRemoteImage.isInRootFolder() == true )
							{
							    displayCategorySelectionList();
							}
							else
							{
							    Logger.d("MainActivity", "fgvRemoteImage.sCurrentDirectory 1 : " + fgvRemoteImage.sCurrentDirectory);
								fgvRemoteImage.sCurrentDirectory = (new File(fgvRemoteImage.sCurrentDirectory)).getParent();
								Logger.d("MainActivity", "fgvRemoteImage.sCurrentDirectory 2 : " + fgvRemoteImage.sCurrentDirectory);
								if( fgvRemoteImage.sCurrentDirectory.equals("/") )
								{
								    fgvRemoteImage.sCurrentDirectory = "";
								}
								fgvRemoteImage.setAdapter(null);
								requestRemoteFileList( fgvRemoteImage.sCurrentDirectory, (byte) 4 );
								setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
								showProgressDialog(PROGRESS_WAITING_REMOTE);
							}
						}
					}
					else if( (iCurrentContentType == 8) || (iCurrentContentType == 18) ) 
					{
						if( flvRemoteFile.isInRootFolder() == true )
						{
						    displayCategorySelectionList();
						}
						else
						{
						    Logger.d("MainActivity", "flvRemoteFile.sCurrentDirectory 1 : " + flvRemoteFile.sCurrentDirectory);
							flvRemoteFile.sCurrentDirectory = (new File(flvRemoteFile.sCurrentDirectory)).getParent();
							Logger.d("MainActivity", "flvRemoteFile.sCurrentDirectory 2 : " + flvRemoteFile.sCurrentDirectory);
							if( flvRemoteFile.sCurrentDirectory.equals("/") )
							{
								flvRemoteFile.sCurrentDirectory = "";
							}
							flvRemoteFile.setAdapter(null);
							requestRemoteFileList( flvRemoteFile.sCurrentDirectory, (byte) 5 );
							setRemoteChangeFolderButtonText(getResources().getString(R.string.text_top));
							showProgressDialog(PROGRESS_WAITING_REMOTE);
						}
					}
					break;
				case R.id.ib_transfer:
				    if( cm.isConnected() == false )
                    {
                        closeProgressDialog(PROGRESS_WAITING_REMOTE);
                        onToast(getResources().getString(R.string.network_closed_message));
                        wantToExit();
                        return;
                    }
				    // The local side is tested first, so a selection on the local side always
				    // means upload. The item listeners clear the other side on every selection,
				    // which keeps the direction unambiguous.
				    if( isThereSelectedItemInLocalFileList() == true )
					{
						Logger.d("MainActivity", "++++ IN LOCAL FIELD, SELECTED ITEMS ARE EXIST!! READY TO UPLOAD...");
						// ClientTCPManager.iCurrentStatus must be 0 to start a transfer. 1
						// (download) or 2 (upload) means another operation is running, and the new
						// request is refused with a toast.
						if( ClientTCPManager.iCurrentStatus != 0 )
						{
						    Logger.e("MainActivity", "can NOT upload because current status is : " + ClientTCPManager.iCurrentStatus);
						    onToast(getResources().getString(R.string.not_upload_other_operation));
						    return;
						}
						Logger.d("MainActivity", "UPLOADING...");
						
						ibTransfer.setImageResource(R.drawable.bt_transfer_right_n);
						startUploadProcedure();
					}
					else if( isThereSelectedItemInRemoteFileList() == true )
					{
						if( ClientTCPManager.iCurrentStatus != 0 )
						{
						    Logger.e("MainActivity", "can NOT download because current status is : " + ClientTCPManager.iCurrentStatus);
						    onToast(getResources().getString(R.string.not_download_other_operation));
						    return;
						}
						Logger.d("MainActivity", "DOWNLOADING ...");
						
						ibTransfer.setImageResource(R.drawable.bt_transfer_left_n);
						startDownloadProcedure();
					}
					break;
				case R.id.imagebutton_search_id:
				{
					// The search button is disabled here, so a further click on it cannot start a
					// second search thread on top of this one.
					ibSearch.setEnabled(false);
					if( mCurrentType != DeviceType.STAND_ALONE ) {
					    ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
					}
					removeSelectionInLocalList();
					
					// The category is taken from whichever plain list is visible. The plain list
					// is hidden once a search starts, so the search code (16 here) is also tested,
					// which lets a repeated search stay in the same category.
					if( (flvLocalAudio.getVisibility() == View.VISIBLE)
					        || (flvMyStorageAudio.getVisibility() == View.VISIBLE)
					        || (iCurrentContentType == 16) )
	    		    {
	    		        iCurrentContentType = 16;
	    		        if( mCurrentType == DeviceType.STAND_ALONE ) {
	    		            flvMyStorageAudio.setVisibility(View.INVISIBLE);
                            // The adapter is detached before its items are cleared, so the view
                            // never draws a half-emptied list while the background thread refills
                            // it.
                            flvMyStorageSearchAudio.setAdapter(null);
                            flvMyStorageSearchAudio.mAdapter.clear();
                        }
                        else{
                            flvLocalAudio.setVisibility(View.INVISIBLE);
                            flvSearchAudio.setAdapter(null);
                            flvSearchAudio.mAdapter.clear();
                        }
                        new Thread(fillSearchFileListWithAudioThread).start();
	    		    }
                    else if( (flvLocalVideo.getVisibility() == View.VISIBLE)
                            || (flvMyStorageVideo.getVisibility() == View.VISIBLE)
                            || (iCurrentContentType == 15) )
                    {
                        iCurrentContentType = 15;
                        if( mCurrentType == DeviceType.STAND_ALONE ) {
                            flvMyStorageVideo.setVisibility(View.INVISIBLE);
                            flvMyStorageSearchVideo.setAdapter(null);
                            flvMyStorageSearchVideo.mAdapter.clear();
                        }
                        else{
                            flvLocalVideo.setVisibility(View.INVISIBLE);
                            flvSearchVideo.setAdapter(null);
                            flvSearchVideo.mAdapter.clear();
                        }
                        new Thread(fillSearchFileListWithVideoThread).start();
                    }
                    else if( (fgvLocalImage.getVisibility() == View.VISIBLE)
                            || (fgvMyStorageImage.getVisibility() == View.VISIBLE)
                            || (iCurrentContentType == 17) )
                    {
                        iCurrentContentType = 17;
                        if( mCurrentType == DeviceType.STAND_ALONE ) {
                            fgvMyStorageImage.setVisibility(View.INVISIBLE);
                            fgvMyStorageSearchImage.setAdapter(null);
                            fgvMyStorageSearchImage.mAdapter.clear();
                        }
                        else{
                            fgvLocalImage.setVisibility(View.INVISIBLE);
                            fgvSearchImage.setAdapter(null);
                            fgvSearchImage.mAdapter.clear();
                        }
                        new Thread(fillSearchFileListWithImageThread).start();
                    }
                    else if( (flvLocalFile.getVisibility() == View.VISIBLE)
                            || (flvMyStorageFile.getVisibility() == View.VISIBLE)
                            || (iCurrentContentType == 18) )
                    {
                        iCurrentContentType = 18;
                        if( mCurrentType == DeviceType.STAND_ALONE ) {
                            flvMyStorageFile.setVisibility(View.INVISIBLE);
                            flvMyStorageSearchFile.setAdapter(null);
                            flvMyStorageSearchFile.mAdapter.clear();
                        }
                        else{
                            flvLocalFile.setVisibility(View.INVISIBLE);
                            flvSearchFile.setAdapter(null);
                            flvSearchFile.mAdapter.clear();
                        }
                        new Thread(fillSearchFileListWithFileThread).start();
                    }
					
					// The wait dialog is raised after the thread starts, under the local flag bit.
					showProgressDialog(PROGRESS_WAITING_LOCAL);
					
					break;
				}
				case R.id.container_message_info_menu_button:
				    rlMessageTitleShell.setVisibility(View.INVISIBLE);
				    rlMessageTopInfo.setVisibility(View.INVISIBLE);
				    hlvMessage.setVisibility(View.INVISIBLE);
					ivMessageShadowTop.setVisibility(View.INVISIBLE);
					ivMessageShadowBottom.setVisibility(View.INVISIBLE);
					
					leftCategorySelection.setVisibility(View.VISIBLE);
					rightCategorySelection.setVisibility(View.VISIBLE);
					llDualCategoryLayout.setVisibility(View.VISIBLE);
					
					// Type 0 is the category selection state, in which the long-click refresh and
					// other type-specific branches do nothing.
					iCurrentContentType = 0;
					displayCategorySelectionList();
					break;
				case R.id.ib_my_storage_delete:
				case R.id.ib_local_delete:
				case R.id.ib_dongle_local_delete:
				case R.id.ib_dongle_local_delete_back:
					in = new Intent(MainActivity.this, DeleteDialogActivity.class);
					// Request code 1111 marks the local delete confirmation and 2222 the remote
					// one, so the result can tell which side to delete from.
					startActivityForResult(in, 1111);
					break;
				case R.id.ib_my_storage_open:
                case R.id.ib_my_storage_play:
                case R.id.ib_my_storage_view:
                    Logger.d("MainActivity", "============ MY STORAGE VIEW or PLAY or OPEN IS CLICKED!!");
                    if( isThereSelectedItemInLocalFileList() == false )
                    {
                        break;
                    }
                    else if( iCurrentContentType == 5 ) 
					{
						FileItem fi = flvMyStorageVideo.mAdapter.getItem(flvMyStorageVideo.mAdapter.getFirstSelectedItemId());
						if( fi != null )
						{
							if( fi.bDirectory )
							{
								refreshLocalListForImage(flvMyStorageVideo.getItemFullPath(flvMyStorageVideo.mAdapter.getFirstSelectedItemId()) + "/");
							}
							else
							{
                                File f = new File(flvMyStorageVideo.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    // A selected file that no longer exists on disk is removed
                                    // from the list and from the media store under the current
                                    // type code, and the list is refreshed. The user then sees the
                                    // delete-failed toast instead of a viewer.
                                    flvMyStorageVideo.mAdapter.deleteItem(f.getAbsolutePath());
                                    HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW); 
                                Uri uri = Uri.fromFile(f);
                                String sMIMEType = "video/*";
                                intent.setDataAndType(uri, sMIMEType);
                                // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(intent);
                                    // bDoRefreshingLocalList is a shared static flag. It is
                                    // cleared only after startActivity returns without an
                                    // exception, so a failed launch leaves it as it was.
                                    MainActivity.bDoRefreshingLocalList = false;
                                } catch( Exception e ) { // if there is no application to open desire MIME type
                                    e.printStackTrace();
                                    Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                                }
							}
						}
					}
                    else if( iCurrentContentType == 6 )
                    {
                        if( flvMyStorageAudio.mAdapter.getItem(flvMyStorageAudio.mAdapter.getFirstSelectedItemId()).bDirectory )
                        {
                            refreshLocalListForAudio(flvMyStorageAudio.getItemFullPath(flvMyStorageAudio.mAdapter.getFirstSelectedItemId()) + "/");
                        }
                        else
                        {
                            File f = new File(flvMyStorageAudio.mAdapter.getFirstSelectedFileFullPath());
                            if( f.exists() == false )
                            {
                                flvMyStorageAudio.mAdapter.deleteItem(f.getAbsolutePath());
                                HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                                refreshLocalListOnMainThread();
                                onToast(getResources().getString(R.string.delete_failed_message) );
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW); 
                            Uri uri = Uri.fromFile(f);
                            String sMIMEType = "audio/*";
                            intent.setDataAndType(uri, sMIMEType);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                                MainActivity.bDoRefreshingLocalList = false;
                            } catch( Exception e ) { // if there is no application to open desire MIME type
                                e.printStackTrace();
                                Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                            } 
                        }
                    }
                    else if( iCurrentContentType == 7 )
                    {
                        FileItem fi = fgvMyStorageImage.mAdapter.getItem(fgvMyStorageImage.mAdapter.getFirstSelectedItemId());
                        if( fi != null )
                        {
                            if( fi.bDirectory )
                            {
                                refreshLocalListForImage(fgvMyStorageImage.getItemFullPath(fgvMyStorageImage.mAdapter.getFirstSelectedItemId()) + "/");
                            }
                            else
                            {
                                File f = new File(fgvMyStorageImage.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    // On models whose name contains M100S, an image with a known
                                    // media id (not -1) is opened through its media-store content
                                    // URI even though its file path does not exist. The item is
                                    // then not deleted from the list.
                                    if( (fi.lMediaID != -1) && (Build.MODEL.toUpperCase().indexOf("M100S") != -1) )
                                    {
                                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fi.lMediaID);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(intent);
                                            MainActivity.bDoRefreshingLocalList = false;
                                        } catch( Exception e ) { // if there is no application to open desire MIME type
                                            e.printStackTrace();
                                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW which item's id is (" + fi.lMediaID + ") got exception : " + uri.toString());
                                        } 
                                        return;
                                    }
                                    fgvMyStorageImage.mAdapter.deleteItem(f.getAbsolutePath());
                                    HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW); 
                                Uri uri = Uri.fromFile(f);
                                String sMIMEType = "image/*";
                                intent.setDataAndType(uri, sMIMEType);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    startActivity(intent);
                                    MainActivity.bDoRefreshingLocalList = false;
                                } catch( Exception e ) { // if there is no application to open desire MIME type
                                    e.printStackTrace();
                                    Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                                } 
                            }
                        }
                    }
                    else if( iCurrentContentType == 8 )
                    {
                        Logger.d("MainActivity", "=== iCurrentContentType == CONTENT_TYPE_FILE");
                        FileItem fi = flvMyStorageFile.mAdapter.getItem(flvMyStorageFile.mAdapter.getFirstSelectedItemId());
                        if( fi != null )
                        {
                            if( fi.bDirectory )
                            {
                                Logger.d("MainActivity", "++++ normal file's directory : " + flvMyStorageFile.getItemFullPath(flvMyStorageFile.mAdapter.getFirstSelectedItemId()));
                                refreshLocalListForFile(flvMyStorageFile.getItemFullPath(flvMyStorageFile.mAdapter.getFirstSelectedItemId()) + "/");
                            }
                            else
                            {
                                File f = new File(flvMyStorageFile.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    flvMyStorageFile.mAdapter.deleteItem(f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                String strMIME = CPNSUtil.getMimeTypeByFileName(f.getName());
                                Logger.d("MainActivity", "++++++++++++++++ The file's MIME type is " + strMIME + "!!!!");
                                Uri uri = Uri.fromFile(f); 
                                Intent intent = new Intent(); 
                                if( strMIME == null ) { 
                                    intent.setDataAndType(uri, "*/*"); 
                                } 
                                else { 
                                    intent.setDataAndType(uri, strMIME); 
                                } 
                                intent.setAction(Intent.ACTION_VIEW); 
                                try {
                                    startActivity(intent);
                                    MainActivity.bDoRefreshingLocalList = false;
                                } catch( ActivityNotFoundException e ) { // if there is no application to open desire MIME type
                                    onToast(getResources().getString(R.string.can_not_open_file));
                                } catch( Exception e ) {
                                    Logger.d("MainActivity", "+++ SOME EXCEPTION IS OCCURED");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else if( iCurrentContentType == 16 )
                    {
                        File f = new File(flvMyStorageSearchAudio.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            flvMyStorageSearchAudio.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "audio/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
                    else if( iCurrentContentType == 15 )
                    {
                        File f = new File(flvMyStorageSearchVideo.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            flvMyStorageSearchVideo.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "video/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
                    else if( iCurrentContentType == 17 )
                    {
                        File f = new File(fgvMyStorageSearchImage.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            fgvMyStorageSearchImage.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "image/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
                    else if( iCurrentContentType == 18 )
                    {
                        Logger.d("MainActivity", "iCurrentContentType == CONTENT_TYPE_SEARCH_FILE");
                        FileItem fi = flvMyStorageSearchFile.mAdapter.getItem(flvMyStorageSearchFile.mAdapter.getFirstSelectedItemId());
                        if( fi != null )
                        {
                            if( fi.bDirectory )
                            {
                                Logger.d("MainActivity", "++++ normal file's directory : " + flvMyStorageSearchFile.getItemFullPath(flvMyStorageSearchFile.mAdapter.getFirstSelectedItemId()));
                                refreshLocalListForFile(flvMyStorageSearchFile.getItemFullPath(flvMyStorageSearchFile.mAdapter.getFirstSelectedItemId()) + "/");
                            }
                            else
                            {
                                File f = new File(flvMyStorageSearchFile.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    flvMyStorageSearchFile.mAdapter.deleteItem(f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                String strMIME = CPNSUtil.getMimeTypeByFileName(f.getName());
                                Logger.d("MainActivity", "++++++++++++++++ The file's MIME type is " + strMIME + "!!!!");
                                Uri uri = Uri.fromFile(f); 
                                Intent intent = new Intent(); 
                                if( strMIME == null ) { 
                                    intent.setDataAndType(uri, "*/*"); 
                                } 
                                else { 
                                    intent.setDataAndType(uri, strMIME); 
                                } 
                                intent.setAction(Intent.ACTION_VIEW); 
                                startActivity(intent);
                                MainActivity.bDoRefreshingLocalList = false;
                            }
                        }
                    }
                    break;
				// Clearing acts only on the list that matches the current type code; the other
				// lists keep their selections.
				case R.id.ib_my_storage_clear_select:
				    if( iCurrentContentType == 6 )
                    {
                        flvMyStorageAudio.mAdapter.setAllSelected(false);
                        flvMyStorageAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 5 )
                    {
                        flvMyStorageVideo.mAdapter.setAllSelected(false);
                        flvMyStorageVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 7 )
                    {
                        fgvMyStorageImage.mAdapter.setAllSelected(false);
                        fgvMyStorageImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 8 )
                    {
                        flvMyStorageFile.mAdapter.setAllSelected(false);
                        flvMyStorageFile.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 16 )
                    {
                        flvMyStorageSearchAudio.mAdapter.setAllSelected(false);
                        flvMyStorageSearchAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 15 )
                    {
                        flvMyStorageSearchVideo.mAdapter.setAllSelected(false);
                        flvMyStorageSearchVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 17 )
                    {
                        fgvMyStorageSearchImage.mAdapter.setAllSelected(false);
                        fgvMyStorageSearchImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 18 )
                    {
                        flvMyStorageSearchFile.mAdapter.setAllSelected(false);
                        flvMyStorageSearchFile.mAdapter.notifyDataSetChanged();
                    }
                    llMyStorageActionButtons.setVisibility(View.INVISIBLE);
                    break;
				case R.id.ib_local_open:
				case R.id.ib_local_play:
                case R.id.ib_local_view:
                case R.id.ib_dongle_local_play:
                    if( isThereSelectedItemInLocalFileList() == false )
                    {
                        break;
                    }
                    else if( iCurrentContentType == 6 )
					{
						if( flvLocalAudio.mAdapter.getItem(flvLocalAudio.mAdapter.getFirstSelectedItemId()).bDirectory )
						{
							refreshLocalListForAudio(flvLocalAudio.getItemFullPath(flvLocalAudio.mAdapter.getFirstSelectedItemId()) + "/");
						}
						else
						{
						    File f = new File(flvLocalAudio.mAdapter.getFirstSelectedFileFullPath());
			                if( f.exists() == false )
	                        {
	                            flvLocalAudio.mAdapter.deleteItem(f.getAbsolutePath());
	                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
	                            refreshLocalListOnMainThread();
	                            onToast(getResources().getString(R.string.delete_failed_message) );
	                            return;
	                        }
	                        Intent intent = new Intent();
	                        intent.setAction(Intent.ACTION_VIEW); 
	                        Uri uri = Uri.fromFile(f);
	                        String sMIMEType = "audio/*";
	                        intent.setDataAndType(uri, sMIMEType);
	                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                        try {
	                            startActivity(intent);
	                            MainActivity.bDoRefreshingLocalList = false;
	                        } catch( Exception e ) { // if there is no application to open desire MIME type
	                            e.printStackTrace();
	                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
	                        }
						}
					}
					else if( iCurrentContentType == 16 )
                    {
                        File f = new File(flvSearchAudio.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            flvSearchAudio.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "audio/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
					else if( iCurrentContentType == 5 ) 
					{
						FileItem fi = flvLocalVideo.mAdapter.getItem(flvLocalVideo.mAdapter.getFirstSelectedItemId());
						if( fi != null )
						{
							if( fi.bDirectory )
							{
								refreshLocalListForImage(flvLocalVideo.getItemFullPath(flvLocalVideo.mAdapter.getFirstSelectedItemId()) + "/");
							}
							else
							{
							    File f = new File(flvLocalVideo.mAdapter.getFirstSelectedFileFullPath());
								if( f.exists() == false )
								{
								    flvLocalVideo.mAdapter.deleteItem(f.getAbsolutePath());
		                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
		                            refreshLocalListOnMainThread();
		                            onToast(getResources().getString(R.string.delete_failed_message) );
		                            return;
								}
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW); 
								Uri uri = Uri.fromFile(f);
								String sMIMEType = "video/*";
		                        intent.setDataAndType(uri, sMIMEType);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
								    startActivity(intent);
								    MainActivity.bDoRefreshingLocalList = false;
								} catch( Exception e ) { // if there is no application to open desire MIME type
								    e.printStackTrace();
								    Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
								}
							}
						}
					}
                    else if( iCurrentContentType == 15 )
                    {
                        File f = new File(flvSearchVideo.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            flvSearchVideo.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "video/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
					else if( iCurrentContentType == 7 )
					{
						FileItem fi = fgvLocalImage.mAdapter.getItem(fgvLocalImage.mAdapter.getFirstSelectedItemId());
						if( fi != null )
						{
							if( fi.bDirectory )
							{
								refreshLocalListForImage(fgvLocalImage.getItemFullPath(fgvLocalImage.mAdapter.getFirstSelectedItemId()) + "/");
							}
							else
							{
							    File f = new File(fgvLocalImage.mAdapter.getFirstSelectedFileFullPath());
			                    if( f.exists() == false )
			                    {
			                        if( (fi.lMediaID != -1) && (Build.MODEL.toUpperCase().indexOf("M100S") != -1) )
                                    {
                                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fi.lMediaID);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        try {
                                            startActivity(intent);
                                            MainActivity.bDoRefreshingLocalList = false;
                                        } catch( Exception e ) { // if there is no application to open desire MIME type
                                            e.printStackTrace();
                                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW which item's id is (" + fi.lMediaID + ") got exception : " + uri.toString());
                                        } 
                                        return;
                                    }
			                        fgvLocalImage.mAdapter.deleteItem(f.getAbsolutePath());
			                        HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
			                        refreshLocalListOnMainThread();
			                        onToast(getResources().getString(R.string.delete_failed_message) );
			                        return;
			                    }
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW); 
								Uri uri = Uri.fromFile(f);
								String sMIMEType = "image/*";
                                intent.setDataAndType(uri, sMIMEType);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
								    startActivity(intent);
								    MainActivity.bDoRefreshingLocalList = false;
								} catch( Exception e ) { // if there is no application to open desire MIME type
								    e.printStackTrace();
								    Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
								} 
							}
						}
					}
                    else if( iCurrentContentType == 17 )
                    {
                        File f = new File(fgvSearchImage.mAdapter.getFirstSelectedFileFullPath());
                        if( f.exists() == false )
                        {
                            fgvSearchImage.mAdapter.deleteItem(f.getAbsolutePath());
                            HMediaScanner.deleteMedia((byte)iCurrentContentType, f.getAbsolutePath());
                            refreshLocalListOnMainThread();
                            onToast(getResources().getString(R.string.delete_failed_message) );
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW); 
                        Uri uri = Uri.fromFile(f);
                        String sMIMEType = "image/*";
                        intent.setDataAndType(uri, sMIMEType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                            MainActivity.bDoRefreshingLocalList = false;
                        } catch( Exception e ) { // if there is no application to open desire MIME type
                            e.printStackTrace();
                            Logger.d("MainActivity", "start activity for intent ACTION_VIEW (" + sMIMEType + ") got exception : " + uri.toString());
                        }
                    }
					else if( iCurrentContentType == 8 )
					{
						FileItem fi = flvLocalFile.mAdapter.getItem(flvLocalFile.mAdapter.getFirstSelectedItemId());
						if( fi != null )
						{
							if( fi.bDirectory )
							{
							    Logger.d("MainActivity", "++++ normal file's directory : " + flvLocalFile.getItemFullPath(flvLocalFile.mAdapter.getFirstSelectedItemId()));
								refreshLocalListForFile(flvLocalFile.getItemFullPath(flvLocalFile.mAdapter.getFirstSelectedItemId()) + "/");
							}
							else
							{
							    File f = new File(flvLocalFile.mAdapter.getFirstSelectedFileFullPath());
							    if( f.exists() == false )
		                        {
		                            flvLocalFile.mAdapter.deleteItem(f.getAbsolutePath());
	                                refreshLocalListOnMainThread();
		                            onToast(getResources().getString(R.string.delete_failed_message) );
		                            return;
		                        }
							    String strMIME = CPNSUtil.getMimeTypeByFileName(f.getName());
							    Logger.d("MainActivity", "++++++++++++++++ The file's MIME type is " + strMIME + "!!!!");
							    Uri uri = Uri.fromFile(f); 
								Intent intent = new Intent(); 
								if( strMIME == null ) { 
								    intent.setDataAndType(uri, "*/*"); 
								} 
								else { 
								    intent.setDataAndType(uri, strMIME); 
								} 
								intent.setAction(Intent.ACTION_VIEW); 
								try {
								    startActivity(intent);
	                                MainActivity.bDoRefreshingLocalList = false;
	                            } catch( ActivityNotFoundException e ) { // if there is no application to open desire MIME type
	                                onToast(getResources().getString(R.string.can_not_open_file));
	                            } catch( Exception e ) {
	                                Logger.d("MainActivity", "+++ SOME EXCEPTION IS OCCURED");
	                                e.printStackTrace();
	                            }
							}
						}
					}
                    else if( iCurrentContentType == 18 )
                    {
                        FileItem fi = flvSearchFile.mAdapter.getItem(flvSearchFile.mAdapter.getFirstSelectedItemId());
                        if( fi != null )
                        {
                            if( fi.bDirectory )
                            {
                                Logger.d("MainActivity", "++++ normal file's directory : " + flvSearchFile.getItemFullPath(flvSearchFile.mAdapter.getFirstSelectedItemId()));
                                refreshLocalListForFile(flvSearchFile.getItemFullPath(flvSearchFile.mAdapter.getFirstSelectedItemId()) + "/");
                            }
                            else
                            {
                                File f = new File(flvSearchFile.mAdapter.getFirstSelectedFileFullPath());
                                if( f.exists() == false )
                                {
                                    flvSearchFile.mAdapter.deleteItem(f.getAbsolutePath());
                                    refreshLocalListOnMainThread();
                                    onToast(getResources().getString(R.string.delete_failed_message) );
                                    return;
                                }
                                String strMIME = CPNSUtil.getMimeTypeByFileName(f.getName());
                                Logger.d("MainActivity", "++++++++++++++++ The file's MIME type is " + strMIME + "!!!!");
                                Uri uri = Uri.fromFile(f); 
                                Intent intent = new Intent(); 
                                if( strMIME == null ) { 
                                    intent.setDataAndType(uri, "*/*"); 
                                } 
                                else { 
                                    intent.setDataAndType(uri, strMIME); 
                                } 
                                intent.setAction(Intent.ACTION_VIEW); 
                                startActivity(intent);
                                MainActivity.bDoRefreshingLocalList = false;
                            }
                        }
                    }
                    break;
                case R.id.ib_local_clear_select:
                case R.id.ib_dongle_local_clear_select:
                    if( iCurrentContentType == 6 )
                    {
                        flvLocalAudio.mAdapter.setAllSelected(false);
                        flvLocalAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 5 )
                    {
                        flvLocalVideo.mAdapter.setAllSelected(false);
                        flvLocalVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 7 )
                    {
                        fgvLocalImage.mAdapter.setAllSelected(false);
                        fgvLocalImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 8 )
                    {
                        flvLocalFile.mAdapter.setAllSelected(false);
                        flvLocalFile.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 16 )
                    {
                        flvSearchAudio.mAdapter.setAllSelected(false);
                        flvSearchAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 15 )
                    {
                        flvSearchVideo.mAdapter.setAllSelected(false);
                        flvSearchVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 17 )
                    {
                        fgvSearchImage.mAdapter.setAllSelected(false);
                        fgvSearchImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( iCurrentContentType == 18 )
                    {
                        flvSearchFile.mAdapter.setAllSelected(false);
                        flvSearchFile.mAdapter.notifyDataSetChanged();
                    }
                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
                    llLocalFolderInfo.setVisibility(View.VISIBLE);
                    ibTransfer.setEnabled(false);
                    ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                    break;
				case R.id.ib_dongle_local_streaming_play_back:
				case R.id.ib_dongle_local_streaming_play:
                    // Streaming local audio to the peer is offered only when the connected server
                    // model is "MP3P" and an audio list or audio search is active. Otherwise the
                    // button does nothing.
                    if( "MP3P".equals(sServerModel) == true ) {
                        if( (iCurrentContentType == 6)
                                || (iCurrentContentType == 16) ) {
                            FileItem[] fileList = flvLocalAudio.mAdapter.getAllSelectedItems();
                            if( fileList != null ) {
                                if( fileList.length == 1 ) {
                                    String strReqFileName = fileList[0].sFileName;
                                    // On a SPEAKER, an unsupported format ends the whole case
                                    // through break, without a request or a toast.
                                    if( (mCurrentType == DeviceType.SPEAKER) && (isAvailableFileFormatInSpeaker(strReqFileName) == false) ) {
                                        break;
                                    }
                                    String sStreamingURL = "http://" + CPNSServerThread.sOurIPAddress + ":8080" + fileList[0].sParentPath + strReqFileName;
                                    int totalTime = DPFPlayScreenActivity.getTotalTime(strReqFileName);
                                    DPFPlayScreenActivity.setStartType(1);
                                    ClientTCPManager.send_CPNS_CONTROL_PLAY_REQ(sStreamingURL, (byte) 1, totalTime, null);
                                    fiRemoteThumbnail = flvLocalAudio.mAdapter.getAllSelectedItems(); 
                                }
                                else {
                                    if( cm != null ) {
                                        ArrayList<String> strList = new ArrayList<String>();
                                        // For several files, the first unsupported one ends the
                                        // loop. Only the files before it go into the playlist, and
                                        // the request is still sent.
                                        for( int i = 0; i < fileList.length; i++ ) {
                                            String strReqFileName = fileList[i].sFileName;
                                            if( (mCurrentType == DeviceType.SPEAKER) && (isAvailableFileFormatInSpeaker(strReqFileName) == false) ) {
                                                break;
                                            }
                                            String sStreamingURL = "http://" + CPNSServerThread.sOurIPAddress + ":8080" + fileList[i].sParentPath + strReqFileName;
                                            strList.add(sStreamingURL);
                                        }
                                        DPFPlayScreenActivity.setStartType(1);
                                        int mediaType = 2;
                                        if( (iCurrentContentType == 5)
                                                || (iCurrentContentType == 15) ) {
                                            mediaType = 1;
                                        }
                                        else if( (iCurrentContentType == 7)
                                                || (iCurrentContentType == 17) ) {
                                            mediaType = 4;
                                        }
                                        
                                        fiRemoteThumbnail = flvLocalAudio.mAdapter.getAllSelectedItems(); 
                                        cm.send_CPNS_CONTROL_PLAYLIST_REQ(mediaType, strList);
                                    }
                                }
                            }
                        }
                    }
				    break;
				case R.id.ib_remote_delete:
                case R.id.ib_dpf_remote_delete:
                {
                    if( cm.isConnected() == false )
                    {
                        closeProgressDialog(PROGRESS_WAITING_REMOTE);
                        onToast(getResources().getString(R.string.network_closed_message));
                        wantToExit();
                        return;
                    }
                    in = new Intent(MainActivity.this, DeleteDialogActivity.class);
                    // Request code 2222 marks the remote delete confirmation. The connection is
                    // checked first, so a closed link never opens the dialog.
                    startActivityForResult(in, 2222);
                    break;
                }
				case R.id.ib_remote_clear_select:
				case R.id.ib_dpf_remote_clear_select:
                    if( (iCurrentContentType == 6)
                            || (iCurrentContentType == 16) ) 
                    {
                        flvRemoteAudio.mAdapter.setAllSelected(false);
                        flvRemoteAudio.mAdapter.notifyDataSetChanged();
                    }
                    else if( (iCurrentContentType == 5)
                            || (iCurrentContentType == 15) ) 
                    {
                        flvRemoteVideo.mAdapter.setAllSelected(false);
                        flvRemoteVideo.mAdapter.notifyDataSetChanged();
                    }
                    else if( (iCurrentContentType == 7)
                            || (iCurrentContentType == 17) ) 
                    {
                        fgvRemoteImage.mAdapter.setAllSelected(false);
                        fgvRemoteImage.mAdapter.notifyDataSetChanged();
                        flvRemoteImage.mAdapter.setAllSelected(false);
                        flvRemoteImage.mAdapter.notifyDataSetChanged();
                    }
                    else if( (iCurrentContentType == 8)
                            || (iCurrentContentType == 18) ) 
                    {
                        flvRemoteFile.mAdapter.setAllSelected(false);
                        flvRemoteFile.mAdapter.notifyDataSetChanged();
                    }
				    rlRemoteActionButtons.setVisibility(View.INVISIBLE);
				    llRemoteFolderInfo.setVisibility(View.VISIBLE);
                    ibTransfer.setEnabled(false);
                    ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                    break;
				case R.id.ib_remote_play:
                case R.id.ib_remote_view:
                case R.id.ib_dpf_remote_play:
                    // Remote play is driven by the peer itself only for the DPF, MP3P and IPHONE
                    // server models. Media and player start codes are paired by type: audio 2 with
                    // start 2 on MP3P or 4 otherwise, video 1 with 5, and image 4 with 6.
                    if( ("DPF".equals(sServerModel) == true)
                            || ("MP3P".equals(sServerModel) == true) 
                            || ("IPHONE".equals(sServerModel) == true) 
                            )
                    {
                        int mediaType = 2;
                        int playerStartType = -1;
                        FileItem[] fileList = null;
                        if( (iCurrentContentType == 6)
                                || (iCurrentContentType == 16) ) 
                        {
                        	mediaType = 2;
                            if( "MP3P".equals(sServerModel) == true )
                            {
                                playerStartType = 2;
                            }
                            else
                            {
                                playerStartType = 4;
                            }
                            fileList = flvRemoteAudio.mAdapter.getAllSelectedItems();
                            fiRemoteThumbnail = flvRemoteAudio.mAdapter.getAllSelectedItems(); 
                        }
                        else if( (iCurrentContentType == 5)
                                || (iCurrentContentType == 15) ) 
                        {
                            mediaType = 1;
                            playerStartType = 5;
                            fileList = flvRemoteVideo.mAdapter.getAllSelectedItems();
                            fiRemoteThumbnail = flvRemoteVideo.mAdapter.getAllSelectedItems(); 
                        }
                        else if( (iCurrentContentType == 7)
                                || (iCurrentContentType == 17) ) 
                        {
                            mediaType = 4;
                            playerStartType = 6;
                            fileList = flvRemoteImage.mAdapter.getAllSelectedItems();
                            fiRemoteThumbnail = flvRemoteImage.mAdapter.getAllSelectedItems(); 
                        }
                        
                        // fileList stays null when the current type is the file category or the
                        // message screen, and then nothing is sent.
                        if( fileList != null )
                        {
                            if( fileList.length == 1 )
                            {
                                String strReqFileName = fileList[0].sFileName;
                                Logger.d("MainActivity", "REQUEST PLAY FILE NAME : " + strReqFileName);
                                if( mCurrentType == DeviceType.SPEAKER )
                                {
                                    if( isAvailableFileFormatInSpeaker(strReqFileName) == false )
                                    {
                                        break;
                                    }
                                }
                                else if( mCurrentType == DeviceType.DPF )
                                {
                                    if( isAvailableFileFormatInDPF(mediaType, strReqFileName) == false )
                                    {
                                        break;
                                    }
                                }
                                // A single file is sent as one play request by name, with the
                                // total time taken from its name. setStartType is called first, so
                                // the play screen starts in the matching mode.
                                int totalTime = DPFPlayScreenActivity.getTotalTime(fileList[0].sFileName);
                                DPFPlayScreenActivity.setStartType(playerStartType);
                                ClientTCPManager.send_CPNS_CONTROL_PLAY_REQ(fileList[0].sFileName, (byte) 1, totalTime, null);
                            }
                            else
                            {
                                if( cm != null ) 
                                {
                                    ArrayList<String> strList = new ArrayList<String>();
                                    for( int i = 0; i < fileList.length; i++ ) {
                                        String strReqFileName = fileList[i].sFileName;
                                        if( mCurrentType == DeviceType.SPEAKER )
                                        {
                                            if( isAvailableFileFormatInSpeaker(strReqFileName) == false )
                                            {
                                                // As with local streaming, the first file the device
                                                // cannot play ends the loop. The playlist holds only
                                                // the files before it.
                                                break;
                                            }
                                        }
                                        else if( mCurrentType == DeviceType.DPF )
                                        {
                                            if( isAvailableFileFormatInDPF(mediaType, strReqFileName) == false )
                                            {
                                                break;
                                            }
                                        }
                                        
                                        strList.add(fileList[i].sFileName);
                                    }
                                    DPFPlayScreenActivity.setStartType(playerStartType);
                                    cm.send_CPNS_CONTROL_PLAYLIST_REQ(mediaType, strList);
                                }
                            }
                        }
                        break;
                    }
                    // other server models are handled like the remote open button
				case R.id.ib_remote_open:
				{
                    if( isThereSelectedItemInRemoteFileList() == true )
                    {
                        if( cm.isConnected() == false )
                        {
                            closeProgressDialog(PROGRESS_WAITING_REMOTE);
                            onToast(getResources().getString(R.string.network_closed_message));
                            wantToExit();
                            return;
                        }
                        if( (iCurrentContentType == 6)
                                || (iCurrentContentType == 16) ) 
                        {
                            if( flvRemoteAudio.mAdapter.getItem(flvRemoteAudio.mAdapter.getFirstSelectedItemId()).bDirectory )
                            {
                                // Opening a remote folder appends "/" + name to the current path,
                                // so the root "" plus "Music" gives "/Music". This is the form the
                                // parent step above expects.
                                flvRemoteAudio.sCurrentDirectory += "/" + flvRemoteAudio.mAdapter.mItems.get(flvRemoteAudio.mAdapter.getFirstSelectedItemId()).sFileName;
                                
                                setRemoteChangeFolderButtonText(flvRemoteAudio.mAdapter.mItems.get(flvRemoteAudio.mAdapter.getFirstSelectedItemId()).sFileName);
                                flvRemoteAudio.setAdapter(null);
                                requestRemoteFileList( flvRemoteAudio.sCurrentDirectory, (byte) 2);
                                showProgressDialog(PROGRESS_WAITING_REMOTE);
                            }
                            else
                            {
                                // stream the selected audio file from the peer's streaming server
                                while( ClientTCPManager.sCurrentStreamingURL.endsWith("/") ) {
                                    ClientTCPManager.sCurrentStreamingURL = ClientTCPManager.sCurrentStreamingURL.substring(0, ClientTCPManager.sCurrentStreamingURL.length() - 1);
                                }
                                String selectedFileFullPath;
                                // Peers other than ANDROID and IPHONE are addressed by the item's
                                // sFileName alone. ANDROID and IPHONE peers get the full path from
                                // the adapter, so the URL path depends on the device type as well
                                // as on the selected item.
                                if( (mCurrentType != DeviceType.ANDROID) && (mCurrentType != DeviceType.IPHONE) ) {
                                    selectedFileFullPath = flvRemoteAudio.mAdapter.getItem(flvRemoteAudio.mAdapter.getFirstSelectedItemId()).sFileName;
                                }
                                else {
                                    selectedFileFullPath = flvRemoteAudio.mAdapter.getFirstSelectedFileFullPath();
                                }
                                // A leading '/' is forced so the path always joins the ":port"
                                // part correctly. Example: "Music/a.mp3" becomes "/Music/a.mp3",
                                // giving ":9000/Music/a.mp3" rather than ":9000Music/a.mp3".
                                if( selectedFileFullPath.startsWith("/") == false ) {
                                    selectedFileFullPath = "/" + selectedFileFullPath;
                                }
                                String sStreamingURL = "http://" + sPeerServerIP + ":" + ClientTCPManager.sCurrentStreamingURL.substring(ClientTCPManager.sCurrentStreamingURL.lastIndexOf(":") + 1) + selectedFileFullPath;
                                // The audio stream is opened only for formats that
                                // isAvailableFileFormatInSpeaker accepts, and this check applies
                                // whatever the device type. An unsupported file falls through
                                // without a toast or any other feedback.
                                if( isAvailableFileFormatInSpeaker(selectedFileFullPath) == true ) {
                                    Logger.d("MainActivity", "##### streaming url : " + sStreamingURL);
                                    Intent intent = new Intent(MainActivity.this, DPFPlayScreenActivity.class);
                                    DPFPlayScreenActivity.setStartType(3);
                                    fiRemoteThumbnail = flvRemoteAudio.mAdapter.getAllSelectedItems();
                                    intent.putExtra("PLAY_URL", sStreamingURL);
                                    // Request code 12343210 identifies the audio play screen's
                                    // result. setStartType(3) and fiRemoteThumbnail are set before
                                    // the start, because the play screen reads them as static
                                    // state, not from the intent.
                                    startActivityForResult(intent, 12343210);
                                }
                            }
                        }
                        else if( (iCurrentContentType == 5)
                                || (iCurrentContentType == 15) ) 
                        {
                            if( flvRemoteVideo.mAdapter.getItem(flvRemoteVideo.mAdapter.getFirstSelectedItemId()).bDirectory )
                            {
                                flvRemoteVideo.sCurrentDirectory += "/" + flvRemoteVideo.mAdapter.mItems.get(flvRemoteVideo.mAdapter.getFirstSelectedItemId()).sFileName;
                                
                                setRemoteChangeFolderButtonText(flvRemoteVideo.mAdapter.mItems.get(flvRemoteVideo.mAdapter.getFirstSelectedItemId()).sFileName);
                                flvRemoteVideo.setAdapter(null);
                                requestRemoteFileList( flvRemoteVideo.sCurrentDirectory, (byte) 1);
                                showProgressDialog(PROGRESS_WAITING_REMOTE);
                            }
                            else
                            {
                                // stream the selected video file from the peer's streaming server
                                while( ClientTCPManager.sCurrentStreamingURL.endsWith("/") ) {
                                    ClientTCPManager.sCurrentStreamingURL = ClientTCPManager.sCurrentStreamingURL.substring(0, ClientTCPManager.sCurrentStreamingURL.length() - 1);
                                }
                                String selectedFileFullPath;
                                if( (mCurrentType != DeviceType.ANDROID) && (mCurrentType != DeviceType.IPHONE) ) {
                                    selectedFileFullPath = flvRemoteVideo.mAdapter.getItem(flvRemoteVideo.mAdapter.getFirstSelectedItemId()).sFileName;
                                }
                                else {
                                    selectedFileFullPath = flvRemoteVideo.mAdapter.getFirstSelectedFileFullPath();
                                }
                                Logger.d("MainActivity", "selectedFileFullPath : " + selectedFileFullPath);
                                if( selectedFileFullPath.startsWith("/") == false ) {
                                    selectedFileFullPath = "/" + selectedFileFullPath;
                                }
                                String sStreamingURL = "http://" + sPeerServerIP + ":" + ClientTCPManager.sCurrentStreamingURL.substring(ClientTCPManager.sCurrentStreamingURL.lastIndexOf(":") + 1) + selectedFileFullPath;
                                // Remote video is streamed only when the text after the last '.'
                                // equals ".mp4", compared case-insensitively, so "Clip.MP4" passes
                                // and "clip.avi" shows the conversion toast. The check runs on the
                                // full path, so a dot inside a directory name is not what is
                                // tested when the file name has its own extension.
                                if( selectedFileFullPath.substring(selectedFileFullPath.lastIndexOf("."), selectedFileFullPath.length()).toLowerCase().equals(".mp4") == false ) {
                                    onToast(getResources().getString(R.string.remote_player_cannot_play_convert));
                                    return;
                                }
                                Logger.d("MainActivity", "trying to stream video file \"" + sStreamingURL + "\"");
                                Intent intent = new Intent(MainActivity.this, VideoViewActivity.class);
                                intent.putExtra("media_uri", sStreamingURL);
                                intent.putExtra("contenttype", iCurrentContentType);
                                // Request code 11857 identifies the video player's result. The
                                // content type is passed along so the player knows whether
                                // playback started from a plain list or a search list.
                                startActivityForResult(intent, 11857);
                            }
                        }
                        else if( (iCurrentContentType == 7)
                                || (iCurrentContentType == 17) ) 
                        {
                            if( mCurrentType == DeviceType.DPF )
                            {
                                if( flvRemoteImage.mAdapter.getItem(flvRemoteImage.mAdapter.getFirstSelectedItemId()).bDirectory )
                                {
                                    flvRemoteImage.sCurrentDirectory += "/" + flvRemoteImage.mAdapter.mItems.get(flvRemoteImage.mAdapter.getFirstSelectedItemId()).sFileName;
                                    
                                    setRemoteChangeFolderButtonText(flvRemoteImage.mAdapter.mItems.get(flvRemoteImage.mAdapter.getFirstSelectedItemId()).sFileName);
                                    flvRemoteImage.setAdapter(null);
                                    requestRemoteFileList( flvRemoteImage.sCurrentDirectory, (byte) 4);
                                    showProgressDialog(PROGRESS_WAITING_REMOTE);
                                }
                            }
                            else
                            {
                                if( fgvRemoteImage.mAdapter.getItem(fgvRemoteImage.mAdapter.getFirstSelectedItemId()).bDirectory )
                                {
                                    fgvRemoteImage.sCurrentDirectory += "/" + fgvRemoteImage.mAdapter.mItems.get(fgvRemoteImage.mAdapter.getFirstSelectedItemId()).sFileName;
                                    
                                    setRemoteChangeFolderButtonText(fgvRemoteImage.mAdapter.mItems.get(fgvRemoteImage.mAdapter.getFirstSelectedItemId()).sFileName);
                                    fgvRemoteImage.setAdapter(null);
                                    requestRemoteFileList( fgvRemoteImage.sCurrentDirectory, (byte) 4);
                                    showProgressDialog(PROGRESS_WAITING_REMOTE);
                                }
                            }
                        }
                        else if( (iCurrentContentType == 8)
                                || (iCurrentContentType == 18) ) 
                        {
                            if( flvRemoteFile.mAdapter.getItem(flvRemoteFile.mAdapter.getFirstSelectedItemId()).bDirectory )
                            {
                                flvRemoteFile.sCurrentDirectory += "/" + flvRemoteFile.mAdapter.mItems.get(flvRemoteFile.mAdapter.getFirstSelectedItemId()).sFileName;
                                
                                setRemoteChangeFolderButtonText(flvRemoteFile.mAdapter.mItems.get(flvRemoteFile.mAdapter.getFirstSelectedItemId()).sFileName);
                                flvRemoteFile.setAdapter(null);
                                Logger.d("MainActivity", "++++++++++++ OPEN REMOTE DIRECTORY : " + flvRemoteFile.sCurrentDirectory);
                                requestRemoteFileList( flvRemoteFile.sCurrentDirectory, (byte) 5);
                                showProgressDialog(PROGRESS_WAITING_REMOTE);
                            }
                        }
                    }
                    break;
				}
				case R.id.message_listview_button:
					in = new Intent(MainActivity.this, MessageUpdateDialogActivity.class);
					startActivityForResult(in, MESSAGE_UPDATE_DIALOG_ID);
					break;
			}
		}
    };
    
    private Runnable fillLocalFileListWithAudioThread = new Runnable() {
        @Override
        public void run() {
            // A null selection clause asks HMediaScanner for every audio item. Content type 6 is
            // the audio code used throughout this class.
            FileItem[] fis = HMediaScanner.getLocalMediaContents(null, (byte) 6);
            if( fis != null ) {
                int iTotalItem = fis.length;
                // In STAND_ALONE mode the My Storage list is filled in scan order, and shared
                // files are neither moved nor pre-selected.
                if( mCurrentType == DeviceType.STAND_ALONE ) {
                    flvMyStorageAudio.mAdapter.clear();
                    for( int i = 0; i < iTotalItem; i++ ) {
                        flvMyStorageAudio.mAdapter.mItems.add(fis[i]);
                    }
                }
                else {
                    flvLocalAudio.mAdapter.clear();
                    Vector<String> sharedList = ShareRequestHandler.getShareFileList();
                    boolean bAlreadyAdded = false;
                    int nLocationOfSharedItem = 0;
                    int nNumOfSharedItem;
                    // A null share list is treated as empty, so the inner loop never runs and
                    // every item is simply appended.
                    if( sharedList != null ) {
                        nNumOfSharedItem = sharedList.size();
                    }
                    else {
                        nNumOfSharedItem = 0;
                    }
                    
                    // shared files are moved to the top of the list and pre-selected
                    for (int i = 0; i < iTotalItem; i++) {
                        for (int j = 0; j < nNumOfSharedItem; j++) {
                            String strSharedFileFullPath = sharedList.get(j);
                            if ((strSharedFileFullPath.equals(fis[i].sParentPath + fis[i].sFileName))
                                    == true ) {
                                Logger.d("MainActivity", "=========  " + i + ":: FOR statement 2 depth!! File name is" + fis[i].sFileName);
                                // Shared files are inserted at nLocationOfSharedItem, so they
                                // collect at the top in scan order and are marked selected.
                                // Example: scan [a, b, c] with share list [c, a] first inserts a
                                // at 0, then appends b, then inserts c at 1. The result is [a, c,
                                // b] with rows 0 and 1 selected. The order of the share list
                                // itself is not preserved.
                                flvLocalAudio.mAdapter.mItems.add(nLocationOfSharedItem, fis[i]);
                                flvLocalAudio.mAdapter.setSelected(nLocationOfSharedItem, true);
                                nLocationOfSharedItem++;
                                bAlreadyAdded = true;
                                break;
                            }
                        }
                        if( bAlreadyAdded == false ) {
                            flvLocalAudio.mAdapter.mItems.add(fis[i]);
                            Logger.d("MainActivity", "==== " + i + ":: FOR statement 1 depth!! File name is" + fis[i].sFileName);
                        }
                        // The flag is reset for every scanned file. A match on one file therefore
                        // never suppresses the append of the next one.
                        bAlreadyAdded = false;
                    }
                }
            }
            // The boolean tells the main-thread refresh whether share requests are still pending.
            // It is computed after the list is built, so it reflects the share list at the end of
            // the fill.
            if (!ShareRequestHandler.isFileListEmpty()) {
                refreshLocalListOnMainThread(true);
            }
            else {
                refreshLocalListOnMainThread(false);
            }
        }
    };
    
    public MainActivity()
    {
        // The remaining Runnables, the gesture detector and the screen receiver are built in the
        // constructor, after the field initializers and the instance initializer block have run.
        fillLocalFileListWithVideoThread = new Runnable() {
            @Override
            public void run() {
                FileItem[] fis = HMediaScanner.getLocalMediaContents(null, (byte) 5);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        flvMyStorageVideo.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvMyStorageVideo.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        flvLocalVideo.mAdapter.clear();
                        Vector<String> sharedList = ShareRequestHandler.getShareFileList();
                        int nLocationOfSharedItem = 0;
                        int nNumOfSharedItem;
                        boolean bAlreadyAdded = false;
                        if( sharedList != null ) {
                            nNumOfSharedItem = sharedList.size();
                        }
                        else {
                            nNumOfSharedItem = 0;
                        }
                        
                        for( int i = 0; i < iTotalItem; i++ ) {
                            for( int j = 0; j < nNumOfSharedItem; j++ ) {
                                String strSharedFileFullPath = sharedList.get(j);
                                if( (strSharedFileFullPath.equals(fis[i].sParentPath + fis[i].sFileName)) == true ) {
                                    Logger.d("MainActivity", "=========  " + i + ":: FOR statement 2 depth!! File name is" + fis[i].sFileName);
                                    flvLocalVideo.mAdapter.mItems.add(nLocationOfSharedItem, fis[i]);
                                    flvLocalVideo.mAdapter.setSelected(nLocationOfSharedItem, true);
                                    nLocationOfSharedItem++;
                                    bAlreadyAdded = true;
                                    break;
                                }
                            }
                            if( bAlreadyAdded == false ) {
                                flvLocalVideo.mAdapter.mItems.add(fis[i]);
                                Logger.d("MainActivity", "==== " + i + ":: FOR statement 1 depth!! File name is" + fis[i].sFileName);
                            }
                            bAlreadyAdded = false;
                        }
                    }
                }
                if (!ShareRequestHandler.isFileListEmpty()) {
                    refreshLocalListOnMainThread(true);
                }
                else {
                    refreshLocalListOnMainThread(false);
                }
            }
        };
        
        fillLocalFileListWithImageThread = new Runnable() {
            @Override
            public void run() {
                FileItem[] fis = HMediaScanner.getLocalMediaContents(null, (byte) 7);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        fgvMyStorageImage.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            fgvMyStorageImage.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        fgvLocalImage.mAdapter.clear();
                        Vector<String> sharedList = ShareRequestHandler.getShareFileList();
                        int nLocationOfSharedItem = 0;
                        int nNumOfSharedItem;
                        boolean bAlreadyAdded = false;
                        if( sharedList != null ) {
                            nNumOfSharedItem = sharedList.size();
                        }
                        else {
                            nNumOfSharedItem = 0;
                        }
                        for( int i = 0; i < iTotalItem; i++ ) {
                            for( int j = 0; j < nNumOfSharedItem; j++ ) {
                                String strSharedFileFullPath = sharedList.get(j);
                                if( (strSharedFileFullPath.equals(fis[i].sParentPath + fis[i].sFileName)) == true ) {
                                    fgvLocalImage.mAdapter.mItems.add(nLocationOfSharedItem, fis[i]);
                                    fgvLocalImage.mAdapter.setSelected(nLocationOfSharedItem, true);
                                    nLocationOfSharedItem++;
                                    bAlreadyAdded = true;
                                    break;
                                }
                            }
                            if( bAlreadyAdded == false ) {
                                fgvLocalImage.mAdapter.mItems.add(fis[i]);
                            }
                            bAlreadyAdded = false;
                        }
                        // a shared file that the media scanner does not know yet is added directly
                        if( nNumOfSharedItem > nLocationOfSharedItem ) {
                            String strFilePath = sharedList.get(nLocationOfSharedItem);
                            File file = new File(strFilePath);
                            if (file.exists()) {
                                // The direct entry gets media id -1 and modification time -1, the
                                // same "unknown" values the rest of this class tests for lMediaID,
                                // and its thumbnail is a template image built from the path.
                                FileItem fileItem = new FileItem(7, -1L, file.getName(),
                                        file.getParent(), null, file.length(), -1L,
                                        new ThumbnailItem(
                                                ThumbnailItem.TYPE.TEMPLETE_IMAGE_TYPE, strFilePath),
                                        false);
                                fgvLocalImage.mAdapter.mItems.add(nLocationOfSharedItem, fileItem);
                                fgvLocalImage.mAdapter.setSelected(nLocationOfSharedItem, true);
                            }
                        }
                    }
                }
                if (!ShareRequestHandler.isFileListEmpty()) {
                    refreshLocalListOnMainThread(true);
                }
                else {
                    refreshLocalListOnMainThread(false);
                }
            }
        };
        
        fillLocalFileListWithFileThread = new Runnable() {
            @Override
            public void run() {
                Logger.d("MainActivity", "++++ fillLocalFileListWithFileThread is running!!");
                HFileListView targetListView;
                File f;
                if( mCurrentType == DeviceType.STAND_ALONE ) {
                    targetListView = flvMyStorageFile;
                    f = new File(flvMyStorageFile.sCurrentDirectory);
                }
                else {
                    targetListView = flvLocalFile;
                    f = new File(flvLocalFile.sCurrentDirectory);
                }
                
                // Both the My Storage and the dual-pane file adapters are cleared, whichever one
                // is then refilled. The list that is not shown is left empty.
                flvLocalFile.mAdapter.clear();
                flvMyStorageFile.mAdapter.clear();
                
                // listFiles() returns null when the directory does not exist or cannot be read.
                // The list then stays empty, but the refresh below still runs.
                File[] files = f.listFiles();
                
                if( files != null ) {
                    Vector<String> sharedList = ShareRequestHandler.getShareFileList();
                    
                    int nLocationOfSharedItem = 0;
                    int nNumOfSharedItem;
                    boolean bAlreadyAdded = false;
                    if( sharedList != null ) {
                        nNumOfSharedItem = sharedList.size();
                    }
                    else {
                        nNumOfSharedItem = 0;
                    }
                    int nNumOfFiles = files.length;
                    for (int i = 0; i < nNumOfFiles; i++) 
                    {
                        File file = files[i];
                        if( file.isDirectory() == false ) {
                            Logger.d("MainActivity", "++++++++++> file.getAbsolutePath() : " + file.getAbsolutePath());
                            String filePath = file.getAbsolutePath();
                            ThumbnailItem thumb = getThumbnailItemByFileFullPath(filePath, getApplicationContext());
                            Cursor cursor = null;
                            String description = "";
                            try {
                                // Duration text is looked up in the media store only for audio and
                                // video files, matched on the exact DATA path through a bound "=?"
                                // argument. A file the store does not know keeps an empty
                                // description.
                                if( CPNSUtil.isAudioFile(filePath) == true ) {
                                    cursor = HMediaScanner.mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.DATA + "=?", new String[] {filePath}, null);
                                }
                                else if( CPNSUtil.isVideoFile(filePath) == true ) {
                                    cursor = HMediaScanner.mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media.DURATION}, MediaStore.Video.Media.DATA + "=?", new String[] {filePath}, null);
                                }
                                
                                // Only the first matching row is read. Column 0 is the single
                                // DURATION column requested in the projection.
                                if (cursor != null
                                        && cursor.moveToNext()) {
                                    description = HMediaScanner
                                            .convertDurationValueToFormattedString(cursor
                                                    .getLong(0));
                                }
                            }
                            finally
                            {
                                // The cursor is closed in finally so a failing query or conversion
                                // does not leak it. Both the null cursor from a non-media file and
                                // a failed query are tolerated.
                                if( cursor != null )
                                {
                                    cursor.close();
                                }
                            }
                            
                            // Files get media id -1 and their real lastModified. The final false
                            // marks a file; directories below pass true, and that flag is what
                            // bDirectory tests in the click handlers.
                            FileItem fi = new FileItem(8, -1L, file.getName(), file.getParent(),
                                    description, file.length(), file.lastModified(),
                                    thumb, false);
                            for( int j = 0; j < nNumOfSharedItem; j++ ) {
                                String strSharedFileFullPath = sharedList.get(j);
                                if( (strSharedFileFullPath.equals(file.getAbsolutePath())) == true ) {
                                    targetListView.mAdapter.mItems.add(nLocationOfSharedItem, fi);
                                    targetListView.mAdapter.setSelected(nLocationOfSharedItem, true);
                                    nLocationOfSharedItem++;
                                    bAlreadyAdded = true;
                                    break;
                                }
                            }
                            if( bAlreadyAdded == false ) {
                                targetListView.mAdapter.mItems.add(fi);
                            }
                            bAlreadyAdded = false;
                        }
                        // 디렉토리
                        else { 
                            Logger.d("MainActivity", "is directory..");
                            // Directories are appended in listing order wherever they fall. They
                            // are never compared with the share list and never pre-selected.
                            targetListView.mAdapter.add(8, file.getName(),
                                    file.getParent(), "", file.length(), file.lastModified(),
                                                        new ThumbnailItem(ThumbnailItem.TYPE.DIR_LIST_TYPE),
                                                        true);
                        }
                    }
                    
                    // As in the image fill, at most one share-list entry that did not match a file
                    // in this directory is added. It is the entry at index nLocationOfSharedItem,
                    // added only if it exists.
                    if( nNumOfSharedItem > nLocationOfSharedItem ) {
                        Logger.d("MainActivity", "+++++++++++ ADD ANOTHER DIRECTORY FILE!!");
                        String strFilePath = sharedList.get(nLocationOfSharedItem);
                        File anotherLocationFile = new File(strFilePath);
                        Logger.d("MainActivity", "+++++++++++ ANOTHER DIRECTORY FILE NAME : " + strFilePath);
                        if (anotherLocationFile.exists() == true) {
                            Logger.d("MainActivity", "+++++++++++ EXIST ANOTHER DIRECTORY FILE!!");
                            ThumbnailItem thumb = getThumbnailItemByFileFullPath(strFilePath);
                            FileItem fileItem = new FileItem(8, -1L, anotherLocationFile.getName(),
                                    anotherLocationFile.getParent(), null, anotherLocationFile.length(), -1L,
                                    thumb, false);
                            targetListView.mAdapter.mItems.add(nLocationOfSharedItem, fileItem);
                            targetListView.mAdapter.setSelected(nLocationOfSharedItem, true);
                            
                        }
                    }
                }
                Logger.d("MainActivity", "++++ Normal file add complete!!");
                
                if (!ShareRequestHandler.isFileListEmpty()) {
                    refreshLocalListOnMainThread(true);
                }
                else {
                    refreshLocalListOnMainThread(false);
                }
            }
        };
        
        fillSearchFileListWithAudioThread = new Runnable() {
            @Override
            public void run() {
                // The keyword is put into a SQL LIKE pattern with every single quote doubled, so
                // "Rock 'n' Roll" becomes "Rock ''n'' Roll" inside '%...%'. A '%' or '_' typed by
                // the user still works as a LIKE wildcard. An empty keyword gives '%%' and matches
                // every item.
                FileItem[] fis = HMediaScanner.getLocalMediaContents(MediaStore.Audio.Media.DISPLAY_NAME + " like '%" + edSearch.getText().toString().replace("'", "''") + "%'", (byte) 6);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        flvMyStorageSearchAudio.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvMyStorageSearchAudio.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        flvSearchAudio.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvSearchAudio.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    
                }
                refreshSearchListFromThread();
            }
        };
        
        fillSearchFileListWithVideoThread = new Runnable() {
            @Override
            public void run() {
                FileItem[] fis = HMediaScanner.getLocalMediaContents(MediaStore.Video.Media.DISPLAY_NAME + " like '%" + edSearch.getText().toString().replace("'", "''") + "%'", (byte) 5);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        flvMyStorageSearchVideo.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvMyStorageSearchVideo.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        flvSearchVideo.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            flvSearchVideo.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    
                }
                
                refreshSearchListFromThread();
            }
        };
        
        fillSearchFileListWithImageThread = new Runnable() {
            @Override
            public void run() {
                FileItem[] fis = HMediaScanner.getLocalMediaContents(MediaStore.Images.Media.DISPLAY_NAME + " like '%" + edSearch.getText().toString().replace("'", "''") + "%'", (byte) 7);
                if( fis != null ) {
                    int iTotalItem = fis.length;
                    
                    if( mCurrentType == DeviceType.STAND_ALONE ) {
                        fgvMyStorageImage.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            fgvMyStorageSearchImage.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    else {
                        fgvSearchImage.mAdapter.clear();
                        for( int i = 0; i < iTotalItem; i++ ) {
                            fgvSearchImage.mAdapter.mItems.add(fis[i]);
                        }
                    }
                    
                }
                
                refreshSearchListFromThread();
            }
        };
        
        fillSearchFileListWithFileThread = new Runnable() {
            @Override
            public void run() {
                // The file search matches only entries directly inside the current directory;
                // subfolders are not searched. The match is a case-insensitive substring test, so
                // an empty keyword matches every file.
                String strKeyword = edSearch.getText().toString();
                Logger.d("MainActivity", "++++++++++> strKeyword : " + strKeyword);
                HFileListView targetListView;
                File f;
                if( mCurrentType == DeviceType.STAND_ALONE ) {
                    targetListView = flvMyStorageSearchFile;
                    // Both modes search the folder of the plain list, not the search list.
                    // STAND_ALONE reads flvMyStorageFile and the dual pane reads flvLocalFile, so
                    // the search starts from wherever the user had navigated.
                    f = new File(flvMyStorageFile.sCurrentDirectory);
                }
                else {
                    targetListView = flvSearchFile;
                    f = new File(flvLocalFile.sCurrentDirectory);
                }
                
                targetListView.mAdapter.clear();
                
                File[] files = f.listFiles();
                
                if( files != null ) {
                    int nNumOfFiles = files.length;
                    for( int i = 0; i < nNumOfFiles; i++ ) {
                        File file = files[i];
                        // Directories are dropped even when their names match, so search results
                        // never contain a folder to enter.
                        if( file.getName().toLowerCase().contains(strKeyword.toLowerCase()) == true ) {
                            if( file.isDirectory() == false ) {
                                Logger.d("MainActivity", "++++++++++> file.getName() : " + file.getName());
                                String filePath = file.getAbsolutePath();
                                ThumbnailItem thumb = getThumbnailItemByFileFullPath(filePath, getApplicationContext());
                                Cursor cursor = null;
                                String description = "";
                                try {
                                    if( CPNSUtil.isAudioFile(filePath) == true ) {
                                        cursor = HMediaScanner.mResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media.DURATION}, MediaStore.Audio.Media.DATA + "=?", new String[] {filePath}, null);
                                    }
                                    else if( CPNSUtil.isVideoFile(filePath) == true ) {
                                        cursor = HMediaScanner.mResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media.DURATION}, MediaStore.Video.Media.DATA + "=?", new String[] {filePath}, null);
                                    }
                                    
                                    if (cursor != null
                                            && cursor.moveToNext()) {
                                        description = HMediaScanner
                                                .convertDurationValueToFormattedString(cursor
                                                        .getLong(0));
                                    }
                                }
                                finally
                                {
                                    if( cursor != null )
                                    {
                                        cursor.close();
                                    }
                                }
                                
                                // Results are added in listing order with no share-list handling;
                                // pre-selection applies only to the plain lists.
                                targetListView.mAdapter.add(8, file.getName(), file.getParent(),
                                        description, file.length(), file.lastModified(),
                                        thumb, false);
                            }
                        }
                    }
                }
                Logger.d("MainActivity", "++++ Searched files are added!!");
                Logger.d("MainActivity", "++++ flvSearchFile.mAdapter size : " + flvSearchFile.mAdapter.mItems.size());
                refreshSearchListFromThread();
                
            }
        };
        
        mGestureDetector = new GestureDetector(new FileCopyGestureDetector());
        
        // Kept as a Runnable so the start can be deferred. AnimationDrawable.start() has no
        // visible effect until the drawable is attached to a window.
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                waitingAnimation.start();
            }
        };
        
        // When the screen turns off, the soft keyboard is hidden from whichever view has focus.
        // The call is skipped when nothing has focus.
        screenreceiver = new BroadcastReceiver() {

        	@Override
        	public void onReceive(Context context, Intent intent) {
        		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
        			Logger.e("MainActivity","ACTION_SCREEN_OFF");
        			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			Logger.d("MainActivity", "imm.isActive() = "+imm.isActive());
        			View focusedView = getCurrentFocus();
        			if( focusedView != null ) {
        			    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        			}
        		}
        	}
        };
    }
    
    {
        // Instance initializer; it runs before the constructor body, so menuClickListener exists
        // as soon as construction finishes.
        menuClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if( blWaitingAnimation == true ) {
                    return;
                }
                Intent in;
                switch( v.getId() )
                {
                    case R.id.custom_menu_home_btn:
                        menulayout.setVisibility(View.INVISIBLE);
                        // The flag is set before wantToExit() runs, so the exit already sees that
                        // the user chose to disconnect.
                        bUserWantToDisconnect = true;
                        wantToExit();
                        break;
                    case R.id.custom_menu_search_btn:
                        if( mCurrentType != DeviceType.STAND_ALONE ) {
                            ibTransfer.setEnabled(false);
                            // The dimmed icon is chosen before the selections are cleared, because
                            // afterwards neither side has a selection to tell the direction.
                            if( isThereSelectedItemInLocalFileList() == true )
                            {
                                ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);
                            }
                            else if( isThereSelectedItemInRemoteFileList() == true )
                            {
                                ibTransfer.setImageResource(R.drawable.bt_transfer_left_dis);
                            }
                            removeSelectionInRemoteList(); 
                        }
                        removeSelectionInLocalList();
                        edSearch.setText("");
                        
                        // Any editor action only hides the keyboard and is consumed, so pressing
                        // enter does not start a search; the search button does.
                        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() 
                        {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                            {
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                return true;
                            }
                        });
                        
                        menulayout.setVisibility(View.INVISIBLE);
                        rlSearchToolBar.setVisibility(View.VISIBLE);
                        startSearchBarAnimation(true);
                        break;
                    case R.id.custom_menu_setting_btn:
                        menulayout.setVisibility(View.INVISIBLE);
                        in = new Intent(MainActivity.this, SettingActivity.class);
                        // Request code 3333 identifies the settings screen's result.
                        startActivityForResult(in, 3333);
                        break;
                }
            }
        };
    }

	/**
	 * Returns the full path of the file the running transfer is handling, chosen by
	 * ClientTCPManager.iCurrentStatus: 1 while downloading, 2 while uploading, and the empty
	 * string for any other status. iCurrentIndexOfFileTransfered indexes lsRemoteFile during a
	 * download and lsLocalFile during an upload. It must be within the bounds of the list that
	 * matches the status, or get() throws IndexOutOfBoundsException.
	 */
	public static String getCurrentTransferingFileFullPath()
    {
        String strFileFullPath = "";
        if( ClientTCPManager.iCurrentStatus == 1 ) // downloading
        {
            // A download target is sLocalDirectory joined to the file name from the remote list by
            // plain concatenation, so sLocalDirectory has to end with a separator. Example:
            // "/sdcard/Download/" + "song.mp3" gives "/sdcard/Download/song.mp3". Without the
            // separator, "/sdcard/Download" + "song.mp3" gives "/sdcard/Downloadsong.mp3", which
            // then fails the containment check below.
            String sCandidatePath = sLocalDirectory + lsRemoteFile.get(iCurrentIndexOfFileTransfered).sFileName;
            // The candidate is reported only when it resolves inside sLocalDirectory; otherwise
            // the result stays "". Example: with sLocalDirectory "/sdcard/Download/", the name
            // "../song.mp3" resolves to "/sdcard/song.mp3" and the method returns the empty
            // string.
            if( isPathInsideDirectory(sLocalDirectory, sCandidatePath) == true )
            {
                strFileFullPath = sCandidatePath;
            }
        }
        else if( ClientTCPManager.iCurrentStatus == 2 ) // uploading
        {
            // An upload reports the local item's parent path and name joined by plain
            // concatenation, with no containment check. The separator must therefore already be at
            // the end of sParentPath.
            FileItem fi = lsLocalFile.get(iCurrentIndexOfFileTransfered);
            strFileFullPath = fi.sParentPath + fi.sFileName;
        }
        
        return strFileFullPath;
    }
    
    /**
     * Returns true only when sPath, once both paths are made canonical, lies under sDirectory.
     * Canonical form resolves "." and ".." segments and symbolic links, so a name such as "../x"
     * cannot step out of the directory through its text alone. Any IOException while resolving
     * either path counts as outside, and the method returns false.
     */
    private static boolean isPathInsideDirectory(String sDirectory, String sPath)
    {
        try {
            String sBase = new File(sDirectory).getCanonicalPath();
            String sTarget = new File(sPath).getCanonicalPath();
            // The separator is appended before the prefix test so that a sibling whose name only
            // starts with the same text is rejected. With base "/sdcard/Download", the target
            // "/sdcard/Download2/a.mp3" would pass a bare startsWith, but it fails against
            // "/sdcard/Download/". A target equal to the directory itself also fails, because its
            // canonical form has no trailing separator.
            if( sBase.endsWith(File.separator) == false ) {
                sBase = sBase + File.separator;
            }
            return sTarget.startsWith(sBase);
        } catch( IOException e ) {
            return false;
        }
    }
}
