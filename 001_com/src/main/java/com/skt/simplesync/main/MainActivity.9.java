package com.skt.simplesync.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.skt.simplesync.R;
import com.skt.simplesync.custom.HDragged;
import com.skt.simplesync.custom.HFileCategorySelectionListView;
import com.skt.simplesync.custom.HFileGridView;
import com.skt.simplesync.custom.HFileListView;
import com.skt.simplesync.daemon.SDCardMountReceiver;
import com.skt.simplesync.util.Logger;
import com.skt.simplesync.util.ShareRequestHandler;

public class MainActivity extends Activity implements HDragged.OnItemDraggedListener, HDragged.OnSelectAllItemsListener, HDragged.OnGestureListener, SDCardMountReceiver.ISDCardMountState
{
    public static boolean bMainActivityIsRunning = false;

    /**
     * Static, so the value is shared by every instance and read by moveChangeDeviceScreen without
     * an instance field.
     */
    public static String sPeerServerIP = "";
    public static String sTargetMacAddress = "";

    public enum DeviceType
    {
        NONE, ANDROID, DPF, PC, SPEAKER, NAVI, IPHONE, PMP, STAND_ALONE
    }

    private HFileGridView fgvLocalImage;
    private HFileListView flvLocalAudio, flvLocalVideo, flvLocalFile;

    private HFileGridView fgvRemoteImage;
    private HFileListView flvRemoteImage, flvRemoteAudio, flvRemoteVideo, flvRemoteFile;

    private HFileCategorySelectionListView rightCategorySelection;
    private LinearLayout llLocalFolderInfo, llRemoteFolderInfo;

    private FrameLayout rlLocalActionButtons, rlRemoteActionButtons;
    private LinearLayout llDualCategoryLayout;
    private RelativeLayout rlRemoteList;

    private ImageView ivDragged;
    private ImageButton ibTransfer;

    private int iDraggedImageWidth, iDraggedImageHeight;
    private boolean bIsImageDraggedSet = false;

    private ClientTCPManager cm;
    private Thread cmThread;

    private int iCurrentContentType;
    private DeviceType mCurrentType;

    private boolean bStillWaitingForNextRemoteList;

    private BroadcastReceiver screenreceiver;

    private void refreshRemoteListOnMainThread()
    {
        // Every step touches views, so the whole refresh is posted to the UI thread.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Logger.d("MainActivity", "++++ refreshRemoteListFromThread is running!!");

                // Each branch makes exactly one remote list visible and hides the others, so only
                // the current content type is shown.
                if (iCurrentContentType == 6 || iCurrentContentType == 16)
                {
                    flvRemoteAudio.setVisibility(View.VISIBLE);
                    flvRemoteVideo.setVisibility(View.INVISIBLE);
                    fgvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteFile.setVisibility(View.INVISIBLE);

                    flvRemoteAudio.setAdapter(flvRemoteAudio.mAdapter);
                    // Selection is cleared before sortAndUpdate, so the freshly received list
                    // starts with nothing selected.
                    flvRemoteAudio.mAdapter.setAllSelected(false); // no item
                                                                   // is selected
                                                                   // after the
                                                                   // list is
                                                                   // received
                    flvRemoteAudio.mAdapter.sortAndUpdate();

                    // Local selections are kept while ShareRequestHandler still holds files. They
                    // are cleared only when its list is empty.
                    if (ShareRequestHandler.isFileListEmpty())
                    {
                        flvLocalAudio.mAdapter.setAllSelected(false);
                        flvLocalAudio.mAdapter.notifyDataSetChanged();
                    }

                    // The thumbnail callback runs with empty arguments only once no further remote
                    // list is pending.
                    if (bStillWaitingForNextRemoteList == false)
                    {
                        onThumbnailRespondFromSocketThread((byte) 0, 0, null, 0, 0); // for
                                                                                     // MusicList
                    }
                }
                else if (iCurrentContentType == 5 || iCurrentContentType == 15)
                {
                    flvRemoteAudio.setVisibility(View.INVISIBLE);
                    flvRemoteVideo.setVisibility(View.VISIBLE);
                    fgvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteFile.setVisibility(View.INVISIBLE);

                    flvRemoteVideo.setAdapter(flvRemoteVideo.mAdapter);
                    flvRemoteVideo.mAdapter.setAllSelected(false); // no item
                                                                   // is selected
                                                                   // after the
                                                                   // list is
                                                                   // received
                    flvRemoteVideo.mAdapter.sortAndUpdate();

                    if (ShareRequestHandler.isFileListEmpty())
                    {
                        flvLocalVideo.mAdapter.setAllSelected(false);
                        flvLocalVideo.mAdapter.notifyDataSetChanged();
                    }

                    if (bStillWaitingForNextRemoteList == false)
                    {
                        onThumbnailRespondFromSocketThread((byte) 0, 0, null, 0, 0); // for
                                                                                     // VideoList
                    }
                }
                else if (iCurrentContentType == 7 || iCurrentContentType == 17)
                {
                    flvRemoteAudio.setVisibility(View.INVISIBLE);
                    flvRemoteVideo.setVisibility(View.INVISIBLE);
                    flvRemoteFile.setVisibility(View.INVISIBLE);

                    // DPF devices get the list view for images. Every other device type gets the
                    // grid.
                    if (mCurrentType == DeviceType.DPF)
                    {
                        flvRemoteImage.setVisibility(View.VISIBLE);

                        flvRemoteImage.setAdapter(flvRemoteImage.mAdapter);
                        flvRemoteImage.mAdapter.setAllSelected(false); // no
                                                                       // item is
                                                                       // selected
                                                                       // after the
                                                                       // list is
                                                                       // received
                        flvRemoteImage.mAdapter.sortAndUpdate();
                    }
                    else
                    {
                        fgvRemoteImage.setVisibility(View.VISIBLE);

                        fgvRemoteImage.setAdapter(fgvRemoteImage.mAdapter);
                        fgvRemoteImage.mAdapter.setAllSelected(false); // no
                                                                       // item is
                                                                       // selected
                                                                       // after the
                                                                       // list is
                                                                       // received
                        fgvRemoteImage.mAdapter.sortAndUpdate();
                    }

                    if (ShareRequestHandler.isFileListEmpty())
                    {
                        fgvLocalImage.mAdapter.setAllSelected(false);
                        fgvLocalImage.mAdapter.notifyDataSetChanged();
                    }

                    if (bStillWaitingForNextRemoteList == false)
                    {
                        onThumbnailRespondFromSocketThread((byte) 0, 0, null, 0, 0); // for
                                                                                     // ImageList
                    }
                }
                else if (iCurrentContentType == 8 || iCurrentContentType == 18)
                {
                    Logger.d("MainActivity", "++++ iCurrentContentType : CONTENT_TYPE_FILE");
                    flvRemoteAudio.setVisibility(View.INVISIBLE);
                    flvRemoteVideo.setVisibility(View.INVISIBLE);
                    fgvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteImage.setVisibility(View.INVISIBLE);
                    flvRemoteFile.setVisibility(View.VISIBLE);

                    flvRemoteFile.setAdapter(flvRemoteFile.mAdapter);
                    flvRemoteFile.mAdapter.setAllSelected(false); // no item is
                                                                  // selected
                                                                  // after the
                                                                  // list is
                                                                  // received
                    flvRemoteFile.mAdapter.sortAndUpdate();

                    if (ShareRequestHandler.isFileListEmpty())
                    {
                        flvLocalFile.mAdapter.setAllSelected(false);
                        flvLocalFile.mAdapter.notifyDataSetChanged();
                    }

                    // An empty current directory is shown with the label "Files".
                    if (flvRemoteFile.sCurrentDirectory.length() < 1)
                        setTextCurrentFolderName("Files", true);
                    else
                        setTextCurrentFolderName(flvRemoteFile.sCurrentDirectory, true);

                    if (bStillWaitingForNextRemoteList == false)
                    {
                        onThumbnailRespondFromSocketThread((byte) 0, 0, null, 0, 0); // for
                                                                                     // FileList
                    }
                }
                else
                {
                    // unknown content type: nothing to refresh
                    return;
                }

                // Reached only for a known content type. An unknown type returns earlier, leaving
                // the layout and the progress dialog untouched.
                showRemoteNoListText();

                rightCategorySelection.setVisibility(View.INVISIBLE);
                llDualCategoryLayout.setVisibility(View.INVISIBLE);

                rlRemoteActionButtons.setVisibility(View.INVISIBLE);
                llRemoteFolderInfo.setVisibility(View.VISIBLE);

                // The transfer button and local action buttons are reset only when no shared files
                // are pending.
                if (ShareRequestHandler.isFileListEmpty())
                {
                    // change the transfer button
                    ibTransfer.setEnabled(false);
                    ibTransfer.setImageResource(R.drawable.bt_transfer_right_dis);

                    rlLocalActionButtons.setVisibility(View.INVISIBLE);
                    llLocalFolderInfo.setVisibility(View.VISIBLE);

                }

                closeProgressDialog(2);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Logger.d("MainActivity", "onDestroy() called ****");
        bMainActivityIsRunning = false;

        // ////////////////////////////////////////
        // TCP Connection kill
        if (cm != null)
        {
            // killSocket is called only on a live connection. cm is dropped either way, so nothing
            // later reuses it.
            if (cm.isConnected())
                cm.killSocket();
        }
        cm = null;

        if (cmThread != null)
        {
            try
            {
                long lThreadId = cmThread.getId();
                // Interrupting only requests a stop. The thread may still be alive when the status
                // is logged.
                cmThread.interrupt();

                if (!cmThread.isAlive() && cmThread.isInterrupted())
                    Logger.d("MainActivity", "ClientTCPManager Thread (" + lThreadId + ") is already interuppted");
                else
                    Logger.d("MainActivity",
                            "ClientTCPManager Thread (" + lThreadId + ") .. status alive : " + cmThread.isAlive() + ", interrupted : " + cmThread.isInterrupted());

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            cmThread = null;
        }
        else
        {
            // With no socket thread, the connection-closed toast is shown unless the app runs
            // stand-alone.
            if (mCurrentType != DeviceType.STAND_ALONE)
            {
                Logger.d("MainActivity", "cmThread == NULL ... :-)");
                onToast(getIntent().getStringExtra("ServerName") + getResources().getString(R.string.connection_closed_message));
            }
        }

        // Closes any activity this one started with request code 3333.
        finishActivity(3333);

        // screenreceiver must be registered by now, because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(screenreceiver);
    }

    @Override
    public void onItemDragged(View v, Bitmap bmp, int itemIndex, int x, int y, boolean dropped)
    {
        Logger.d("MainActivity", "onItemDraged(" + v.getLeft() + "," + v.getTop() + "," + v.getRight() + "," + v.getBottom() + ") : (" + bmp.getWidth() + "*" + bmp.getHeight() + ") at ("
                + x + "," + y + "), dropped = " + dropped);

        int iVirtualX = x;

        switch (v.getId())
        {
            case R.id.flv_remote_audio:
            case R.id.flv_remote_video:
            case R.id.flv_remote_image:
            case R.id.flv_remote_file:
                // Remote views report x relative to themselves. ivDragged is placed in the
                // parent's coordinates, so the remote list's left edge is added.
                iVirtualX += rlRemoteList.getLeft(); // offset by the remote
                                                     // list's position
                break;

            case R.id.fgv_remote_image:
                iVirtualX += rlRemoteList.getLeft(); // offset by the remote
                                                     // list's position
                break;

            default:
                break;
        }

        // The bitmap and its size are captured once, on the first non-drop event of a drag. Later
        // moves only reposition it. The 30 px margin makes a 70 px bitmap a 100 px box.
        if (bIsImageDraggedSet == false && !dropped)
        {
            ivDragged.setImageBitmap(bmp);
            iDraggedImageWidth = bmp.getWidth() + 30;
            iDraggedImageHeight = bmp.getHeight() + 30;
            bIsImageDraggedSet = true;
        }

        // Centres the box on the pointer. With a 100 px box, left = iVirtualX - 50.
        ivDragged.setLayoutParams(new AbsoluteLayout.LayoutParams(iDraggedImageWidth, iDraggedImageHeight, iVirtualX - iDraggedImageWidth / 2, y - iDraggedImageHeight / 2));

        if (dropped)
        {
            // Resetting here lets the next drag pick up its own bitmap. The image is parked at
            // (1000,1000) rather than hidden, and keeps its size.
            bIsImageDraggedSet = false;
            ivDragged.setLayoutParams(new AbsoluteLayout.LayoutParams(iDraggedImageWidth, iDraggedImageHeight, 1000, 1000));

            if (isThereSelectedItemInLocalFileList())
            { // local
                // Uses the raw x, not iVirtualX, so both thresholds are measured in the dragging
                // view's own coordinates. The drop must also land below the remote folder info
                // bar's height.
                if (x >= 400 && y >= llRemoteFolderInfo.getHeight())
                {
                    Logger.d("MainActivity", "dropped, start to upload now ******");
                    startUploadProcedure();
                }
            }
            else
            { // remote
                // For a remote view, a negative x means the drop ended left of that view's origin,
                // toward the local side.
                if (x < 0 && y >= llRemoteFolderInfo.getHeight())
                {
                    Logger.d("MainActivity", "dropped, start to download now ******");
                    startDownloadProcedure();
                }
            }
        }
    }

    public String convertDurationValueToFormattedString(long lDuration)
    {
        String sReturn = "";
        int H=0, M=0, S=0;

        // The cast applies before the division, so the duration must fit in an int of
        // milliseconds. For example, 3725000 ms gives 3725 s, which is H=1, M=2, S=5, shown as
        // "1:02:05". 65000 ms gives "01:05". Hours appear only when above zero and are not padded.
        int iDurationInS = (int) lDuration/1000;
        H = iDurationInS/3600;
        M = (iDurationInS - H*3600)/60;
        S = iDurationInS%60;

        sReturn = (H>0?String.valueOf(H)+":":"") + (M<10?"0"+M:M) + ":" + (S<10?"0"+S:S);

        return sReturn;
    }


    private void moveChangeDeviceScreen()
    {
        Intent intent = new Intent(this, ChangeDeviceScreenActivity.class);

        // Passes the static peer address and MAC. Both are empty strings until assigned.
        intent.putExtra("ServerIPAddress", MainActivity.sPeerServerIP);
        intent.putExtra("ServerMACAddress", MainActivity.sTargetMacAddress);

        // The result returns through onActivityResult with request code 234234.
        startActivityForResult(intent, 234234);
    }
}
