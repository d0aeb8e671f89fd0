/*
 * Models one entry in a file or media browser and produces its thumbnail bitmap. The bitmap is
 * either a shared placeholder icon or a picture built from a local file, the media store, an APK
 * icon or bytes received from a remote peer. The static initalize call must run first: it loads
 * the placeholder bitmaps and stores the network client that all items share. For remote and
 * remote-control types, requestThumbnail sends a request through that client and marks the item as
 * waiting, and the received bytes are later handed over with setBufferData. updateThumbnail picks
 * the source by the item's type, decodes or scales it, and passes the result, possibly null, to
 * the registered listener.
 */
package com.skt.simplesync.custom;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;

import com.skt.simplesync.R;
import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.main.ClientTCPManager;
import com.skt.simplesync.util.ImageExtractor;
import com.skt.simplesync.util.Logger;

public class ThumbnailItem {

    /**
     * Starting value of the per-item retry counter; at zero, doRetry compares 0 > 0 and returns
     * false on its first call, leaving the counter at -1.
     */
    private static final int NET_RETRY_COUNT = 0;

    public enum TYPE {

        DIR_LIST_TYPE,        // 0 : 로컬/리모트 모드 - LIST형태 디렉토리 아이템
        DIR_GRID_TYPE,        // 1 : 로컬/리모트 모드 - GRID형태 디렉토리 아이템
        LOCAL_AUDIO_TYPE,     // 2 : 로컬 모드 - 오디오 아이템
        LOCAL_VIDEO_TYPE,     // 3 : 로컬 모드 - 비디오 아이템
        LOCAL_IMAGE_TYPE,     // 4 : 로컬 모드 - 이미지 아이템
        FILE_DEFAULT_TYPE,    // 5 : 로컬 모드 - 파일 아이템
        FILE_DOC_TYPE,        // 6 : 로컬 모드 - 파일 아이템
        FILE_EXE_TYPE,        // 7 : 로컬 모드 - 파일 아이템
        FILE_HWP_TYPE,        // 8 : 로컬 모드 - 파일 아이템
        FILE_PDF_TYPE,        // 9 : 로컬 모드 - 파일 아이템
        FILE_PPT_TYPE,        // 10 : 로컬 모드 - 파일 아이템
        FILE_XLS_TYPE,        // 11 : 로컬 모드 - 파일 아이템
        FILE_ZIP_TYPE,        // 12 : 로컬 모드 - 파일 아이템
        REMOTE_AUDIO_TYPE,    // 13 : 리모트 모드 - 오디오 아이템
        REMOTE_VIDEO_TYPE,    // 14 : 리모트 모드 - 비디오 아이템
        REMOTE_IMAGE_TYPE,    // 15 : 리모트 모드 - 이미지 아이템
        /**
         * Entries 16 to 23 are remote-mode file items; each shares its placeholder with the
         * matching local FILE_ entry in getDefaultBmp and updateThumbnail.
         */
        REMOTE_FILE_DEFAULT_TYPE,
        REMOTE_FILE_DOC_TYPE,
        REMOTE_FILE_EXE_TYPE,
        REMOTE_FILE_HWP_TYPE,
        REMOTE_FILE_PDF_TYPE,
        REMOTE_FILE_PPT_TYPE,
        REMOTE_FILE_XLS_TYPE,
        REMOTE_FILE_ZIP_TYPE,
        REMOCON_AUDIO_TYPE,   // 24 : 리모컨 모드 - 오디오 아이템
        REMOCON_VIDEO_TYPE,   // 25 : 리모컨 모드 - 비디오 아이템
        REMOCON_IMAGE_TYPE,   // 26 : 리모컨 모드 - 이미지 아이템
        TEMPLETE_IMAGE_TYPE,  // 27 : 로컬에 저장되어 있는 이미지 템플릿 아이템
        LOCAL_APK_TYPE,      // 28 : 로컬 모드 - APK 아이템
        REMOTE_APK_TYPE,      //29 : 리모트 모드 - APK 아이템
        DEFAULT_APK_TYPE,
        TYPE_END,
    }

    /**
     * Callback through which updateThumbnail delivers the built bitmap together with the item it
     * belongs to; the bitmap is null when nothing could be built.
     */
    public interface thumbnailListener {

        public void OnConvertToBitmap(ThumbnailItem item, Bitmap bmp);

    }

    /**
     * Network client shared by every item; it is set by initalize, replaced on each initalize
     * call, and used by requestThumbnail.
     */
    public static ClientTCPManager mClientManager;

    /**
     * Placeholder bitmaps shared by all items, decoded from resources in initalize and returned by
     * getDefaultBmp; they stay null until initalize runs.
     */
    private static Bitmap mThumbListDir = null;
    private static Bitmap mThumbGridDir = null;
    private static Bitmap mThumbBasicMusic = null;
    private static Bitmap mThumbBasicVideo = null;
    private static Bitmap mThumbBasicPhoto = null;
    private static Bitmap mThumbBasicApk = null;
    private static Bitmap mThumbBasicDefaultFile = null;
    private static Bitmap mThumbBasicDocFile = null;
    private static Bitmap mThumbBasicExeFile = null;
    private static Bitmap mThumbBasicHwpFile = null;
    private static Bitmap mThumbBasicPdfFile = null;
    private static Bitmap mThumbBasicPptFile = null;
    private static Bitmap mThumbBasicXlsFile = null;
    private static Bitmap mThumbBasicZipFile = null;
    private static Bitmap mThumbBasicDpfMusic = null;
    private static Bitmap mThumbBasicDpfMovie = null;

    private String mPath;
    private TYPE mType;
    private Drawable mAPKIcon;
    private ContentResolver mResolver;
    private thumbnailListener mListener;
    /**
     * Media store row id used for local video and image thumbnails; -1 means no row is known and
     * the file is read by its path instead.
     */
    private long mOrigId;

    /**
     * Received thumbnail bytes: decoding reads mBufferLength bytes starting at mOffset within
     * mBuffer, as supplied by setBufferData.
     */
    private byte[] mBuffer;
    private int mBufferLength;
    private int mOffset;
    /**
     * Set when requestThumbnail sends a remote request, and cleared by decoding the answer, by
     * doRetry or by setDataWait; while it is set, requestThumbnail sends nothing.
     */
    private boolean isDataWait = false;
    private int mRetryCnt = NET_RETRY_COUNT;
    /**
     * Starts true and is set false by setBufferData and by the media, APK-icon and path
     * constructors (the last only for the four types it handles); while it is true,
     * updateThumbnail delivers a null bitmap for every type.
     */
    private boolean isBufferEmpty = true;

    /**
     * Bare item; updateThumbnail yields null for it until setBufferData is called.
     */
    public ThumbnailItem(TYPE type) {
        mType = type;
    }

    /**
     * Item backed by a media store row: an mOrigId other than -1 makes local images, and local
     * video on API levels below 8, use the resolver's micro thumbnail instead of reading a file.
     */
    public ThumbnailItem(TYPE type, ContentResolver resolver, long id) {
        isBufferEmpty = false;
        mType = type;
        mResolver = resolver;
        mOrigId = id;
    }

        // apk file icon
    public ThumbnailItem(TYPE type, Drawable d) {
        // The drawable is turned into a bitmap by updateThumbnail for LOCAL_APK_TYPE; -1 marks
        // that no media store row applies.
        isBufferEmpty = false;
        mAPKIcon = d;
        mType = type;
        mOrigId = -1L;
    }

    public ThumbnailItem(TYPE type, String path) {
        // Only the four types below are set up; for any other type no field is assigned here, so
        // mType stays unset and isBufferEmpty stays true.
        switch (type) {
            case LOCAL_AUDIO_TYPE:
            isBufferEmpty = false;
            mType = TYPE.LOCAL_AUDIO_TYPE;
            mPath = path;
            break;
            case LOCAL_VIDEO_TYPE:
            isBufferEmpty = false;
            mType = TYPE.LOCAL_VIDEO_TYPE;
            mPath = path;
            mOrigId = -1L;
            break;
            case LOCAL_IMAGE_TYPE:
            isBufferEmpty = false;
            mType = TYPE.LOCAL_IMAGE_TYPE;
            mPath = path;
            mOrigId = -1L;
            break;
            case TEMPLETE_IMAGE_TYPE:
            isBufferEmpty = false;
            mType = TYPE.TEMPLETE_IMAGE_TYPE;
            mPath = path;
            mOrigId = -1L;
            break;
        }
    }

    /**
     * Each placeholder is decoded only while its field is still null, so later calls keep the
     * first bitmaps while still replacing the shared client.
     */
    public static void initalize(Resources res, ClientTCPManager client) {

        mClientManager = client;

        if ( mThumbListDir == null ) {
            mThumbListDir = BitmapFactory.decodeResource(res, R.drawable.list_folder_n);
        }

        if ( mThumbGridDir == null ) {
            mThumbGridDir = BitmapFactory.decodeResource(res, R.drawable.thum_folder_n);
        }

        if ( mThumbBasicMusic == null ) {
            mThumbBasicMusic = BitmapFactory.decodeResource(res, R.drawable.img_thum_basic_music);
        }

        if ( mThumbBasicVideo == null ) {
            mThumbBasicVideo = BitmapFactory.decodeResource(res, R.drawable.img_thum_basic_video);
        }

        if ( mThumbBasicPhoto == null ) {
            mThumbBasicPhoto = BitmapFactory.decodeResource(res, R.drawable.img_thum_basic_photo);
        }

        if ( mThumbBasicApk == null ) {
            mThumbBasicApk = BitmapFactory.decodeResource(res, R.drawable.img_thum_apk);
        }
        if ( mThumbBasicDefaultFile == null ) {
            mThumbBasicDefaultFile = BitmapFactory.decodeResource(res, R.drawable.img_thum_default);
        }
        if ( mThumbBasicDocFile == null ) {
            mThumbBasicDocFile = BitmapFactory.decodeResource(res, R.drawable.img_thum_doc);
        }
        if ( mThumbBasicExeFile == null ) {
            mThumbBasicExeFile = BitmapFactory.decodeResource(res, R.drawable.img_thum_exe);
        }
        if ( mThumbBasicHwpFile == null ) {
            mThumbBasicHwpFile = BitmapFactory.decodeResource(res, R.drawable.img_thum_hwp);
        }
        if ( mThumbBasicPdfFile == null ) {
            mThumbBasicPdfFile = BitmapFactory.decodeResource(res, R.drawable.img_thum_pdf);
        }
        if ( mThumbBasicPptFile == null ) {
            mThumbBasicPptFile = BitmapFactory.decodeResource(res, R.drawable.img_thum_ppt);
        }
        if ( mThumbBasicXlsFile == null ) {
            mThumbBasicXlsFile = BitmapFactory.decodeResource(res, R.drawable.img_thum_xls);
        }
        if ( mThumbBasicZipFile == null ) {
            mThumbBasicZipFile = BitmapFactory.decodeResource(res, R.drawable.img_thum_zip);
        }
        
        if(mThumbBasicDpfMusic == null) {
            mThumbBasicDpfMusic = BitmapFactory.decodeResource(res, R.drawable.img_thum_music);
        }
        if(mThumbBasicDpfMovie == null) {
            mThumbBasicDpfMovie = BitmapFactory.decodeResource(res, R.drawable.img_thum_movie);
        }
    }

    public void setRemotePath(String path) {
        // Only remote, remote-control and local video items accept a path here; the first non-null
        // path is kept and later ones are ignored, while the retry counter is reset on every
        // accepted call.
        if ( mType == TYPE.REMOTE_AUDIO_TYPE || mType == TYPE.REMOTE_VIDEO_TYPE
                || mType == TYPE.REMOTE_IMAGE_TYPE || mType == TYPE.REMOTE_APK_TYPE
                 || mType == TYPE.REMOCON_AUDIO_TYPE || mType == TYPE.REMOCON_VIDEO_TYPE
                    || mType == TYPE.REMOCON_IMAGE_TYPE
                        || mType == TYPE.LOCAL_VIDEO_TYPE
           ) {
            if ( mPath == null ) {
                mPath = path;
            }
            mRetryCnt = NET_RETRY_COUNT;
        }
    }

    /**
     * The array is stored by reference, so changes made to it before updateThumbnail runs affect
     * the decoded image.
     */
    public void setBufferData(byte[] buff, int bufferLength, int offset) {
        isBufferEmpty = false;
        mBuffer = buff;
        mBufferLength = bufferLength;
        mOffset = offset;
    }

    /**
     * Turns a media item into a directory entry: audio and video become list folders, images
     * become grid folders, and every other type is left as it is.
     */
    public void setDirectory() {

        switch (mType) {
        case LOCAL_AUDIO_TYPE:
        case LOCAL_VIDEO_TYPE:
        case REMOTE_AUDIO_TYPE:
        case REMOTE_VIDEO_TYPE:
            mType = TYPE.DIR_LIST_TYPE;
            break;
        case LOCAL_IMAGE_TYPE:
        case REMOTE_IMAGE_TYPE:
            mType = TYPE.DIR_GRID_TYPE;
            break;
        }
    }

    public void setDataWait(boolean isWait) {
        isDataWait = isWait;
    }

    public boolean isDataWait() {
        return isDataWait;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Clears the waiting flag so requestThumbnail may send again, and reports whether a retry
     * remains; the post-decrement tests the old count, so 1 gives true and then 0, and 0 gives
     * false and then -1.
     */
    public boolean doRetry() {
        isDataWait = false;
        return mRetryCnt-- > 0;
    }

    /**
     * Returns the placeholder for the current type without building anything; the result is null
     * before initalize and for TYPE_END.
     */
    public Bitmap getDefaultBmp() {
        Bitmap bmp = null;

        switch (mType) {
        case DIR_LIST_TYPE:
            bmp = mThumbListDir;
            break;
        case DIR_GRID_TYPE:
            bmp = mThumbGridDir;
            break;
        case LOCAL_AUDIO_TYPE:
        case REMOTE_AUDIO_TYPE:
            bmp = mThumbBasicMusic;
            break;
        case LOCAL_VIDEO_TYPE:
        case REMOTE_VIDEO_TYPE:
            bmp = mThumbBasicVideo;
            break;
        case LOCAL_IMAGE_TYPE:
        case REMOTE_IMAGE_TYPE:
        case REMOCON_IMAGE_TYPE:
        case TEMPLETE_IMAGE_TYPE:
            bmp = mThumbBasicPhoto;
            break;
        case FILE_DEFAULT_TYPE:
        case REMOTE_FILE_DEFAULT_TYPE:
            bmp = mThumbBasicDefaultFile;
            break;
        case FILE_DOC_TYPE:
        case REMOTE_FILE_DOC_TYPE:
            bmp = mThumbBasicDocFile;
            break;
        case FILE_EXE_TYPE:
        case REMOTE_FILE_EXE_TYPE:
            bmp = mThumbBasicExeFile;
            break;
        case FILE_HWP_TYPE:
        case REMOTE_FILE_HWP_TYPE:
            bmp = mThumbBasicHwpFile;
            break;
        case FILE_PDF_TYPE:
        case REMOTE_FILE_PDF_TYPE:
            bmp = mThumbBasicPdfFile;
            break;
        case FILE_PPT_TYPE:
        case REMOTE_FILE_PPT_TYPE:
            bmp = mThumbBasicPptFile;
            break;
        case FILE_XLS_TYPE:
        case REMOTE_FILE_XLS_TYPE:
            bmp = mThumbBasicXlsFile;
            break;
        case FILE_ZIP_TYPE:
        case REMOTE_FILE_ZIP_TYPE:
            bmp = mThumbBasicZipFile;
            break;

        case REMOCON_AUDIO_TYPE:
            bmp = mThumbBasicDpfMusic;
            break;
        case REMOCON_VIDEO_TYPE:
            bmp = mThumbBasicDpfMovie;
            break;
            
        case LOCAL_APK_TYPE:
        case REMOTE_APK_TYPE:
        case DEFAULT_APK_TYPE:
            bmp = mThumbBasicApk;
            break;
        }
        return bmp;
    }

    public void setThumbnailListener(thumbnailListener listener) {
        mListener = listener;
    }

    /**
     * Builds the bitmap on the calling thread and passes it to the listener; nothing is built or
     * delivered when no listener is set.
     */
    public void updateThumbnail() {
        Logger.d("#####", "ThumbnilItem :: #### updateThumbnail()");
        if ( mListener != null ) {
            Logger.d("#####", "ThumbnilItem :: #### mType : " + mType);
            Bitmap bmp = null;            
            switch (mType) {
            case LOCAL_AUDIO_TYPE:
                if ( isBufferEmpty == false ) {
                    bmp = ImageExtractor.getMP3APICImageThumbnail(mPath);
                }
                break;
            case LOCAL_VIDEO_TYPE:    
                Logger.d("#####", "-- LOCAL_VIDEO_TYPE... mPath : " + mPath);
                if ( isBufferEmpty == false ) {
                    // ThumbnailUtils.createVideoThumbnail exists from API level 8, so only older
                    // devices reach the media scanner or media store branches below.
                    if (Build.VERSION.SDK_INT >= 8) {
                        Logger.d("#####", "-- Build.VERSION.SDK_INT >= 14");
                        bmp = ThumbnailUtils.createVideoThumbnail(mPath, MediaStore.Video.Thumbnails.MICRO_KIND);    
                    }                    
                                        else {
                        // Without a media store row, the thumbnail bytes come from HMediaScanner
                        // for this path; any exception, including one caused by a null byte array,
                        // ends with a null bitmap.
                        if ( mOrigId == -1L ) {
                            Logger.d("#####", "-- mOrigId == HMediaScanner.NO_MEDIA_ID");
                            Logger.d("#####", "++ mPath : " + mPath);
                            try {
                                byte bais[] = HMediaScanner.getThumbnail(
                                    (byte) 1, mPath
                                );
                                bmp = BitmapFactory.decodeByteArray(bais, 0, bais.length);
                                                                // make video thumbnail as 100x100 smaller size
                                if (bmp != null 
                                        && (bmp.getWidth() > 100 || bmp.getHeight() > 100)) {
                                    // Scales to exactly 100x100 without keeping the aspect ratio,
                                    // so 400x300 becomes 100x100, and recycles the original;
                                    // pictures within 100 on both sides, such as 80x60, are kept
                                    // unchanged.
                                    Bitmap bmpResize = Bitmap.createScaledBitmap(bmp, 100, 100, false);
                                    bmp.recycle();
                                    bmp = bmpResize;
                                }
                            } catch (Exception e) {
                                bmp = null;
                            }

                        } else {
                            Logger.d("#####", "-- else... mOrigId : " + mOrigId);
                            try {
                                // With a known row, the media store supplies its micro thumbnail;
                                // a failure is swallowed and leaves bmp null.
                                bmp = MediaStore.Video.Thumbnails.getThumbnail(mResolver
                                    , mOrigId
                                    , MediaStore.Video.Thumbnails.MICRO_KIND
                                    , null
                                );
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                break;
            case LOCAL_IMAGE_TYPE:
                if ( isBufferEmpty == false ) {
                    // Same rule as for video: -1 means decode the file itself and shrink it, while
                    // any other id asks the media store for that row's micro thumbnail.
                    if ( mOrigId == -1L ) {
                        try {
                            bmp = BitmapFactory.decodeFile(mPath);
                            // make image thumbnail as 100x100 smaller size
                            if (bmp != null 
                                    && (bmp.getWidth() > 100 || bmp.getHeight() > 100)) {
                                Bitmap bmpResize = Bitmap.createScaledBitmap(bmp, 100, 100, false);
                                bmp.recycle();
                                bmp = bmpResize;
                            }
                        } catch (Exception e) {
                            bmp = null;
                        }
                    } else {
                        try {
                            bmp = MediaStore.Images.Thumbnails.getThumbnail(mResolver
                                , mOrigId
                                , MediaStore.Images.Thumbnails.MICRO_KIND
                                , null
                            );
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            case FILE_DEFAULT_TYPE:
            case REMOTE_FILE_DEFAULT_TYPE:
                // File items only show their type placeholder, and the shared static bitmap itself
                // is delivered, so recycling it would break every other item that uses it.
                if (!isBufferEmpty) {
                    bmp = mThumbBasicDefaultFile;
                }
                break;
            case FILE_DOC_TYPE:
            case REMOTE_FILE_DOC_TYPE:
                if (!isBufferEmpty) {
                    bmp = mThumbBasicDocFile;
                }
                break;
            case FILE_EXE_TYPE:
            case REMOTE_FILE_EXE_TYPE:
                if (!isBufferEmpty) {
                    bmp = mThumbBasicExeFile;
                }
                break;
            case FILE_HWP_TYPE:
            case REMOTE_FILE_HWP_TYPE:
                if (!isBufferEmpty) {
                    bmp = mThumbBasicHwpFile;
                }
                break;
            case FILE_PDF_TYPE:
            case REMOTE_FILE_PDF_TYPE:
                if (!isBufferEmpty) {
                    bmp = mThumbBasicPdfFile;
                }
                break;
            case FILE_PPT_TYPE:
            case REMOTE_FILE_PPT_TYPE:
                if (!isBufferEmpty) {
                    bmp = mThumbBasicPptFile;
                }
                break;
            case FILE_XLS_TYPE:
            case REMOTE_FILE_XLS_TYPE:
                if (!isBufferEmpty) {
                    bmp = mThumbBasicXlsFile;
                }
                break;
            case FILE_ZIP_TYPE:
            case REMOTE_FILE_ZIP_TYPE:
                if (!isBufferEmpty) {
                    bmp = mThumbBasicZipFile;
                }
                break;

            case REMOTE_AUDIO_TYPE:
            case REMOTE_VIDEO_TYPE:
            case REMOTE_IMAGE_TYPE:
            
            case REMOCON_AUDIO_TYPE:
            case REMOCON_VIDEO_TYPE:
            case REMOCON_IMAGE_TYPE:
            case REMOTE_APK_TYPE:
                // Remote results decode the bytes given to setBufferData, and bytes that cannot be
                // decoded yield null; clearing isDataWait lets requestThumbnail send again.
                if ( isBufferEmpty == false ) {
                    isDataWait = false;
                    bmp  = BitmapFactory.decodeByteArray(mBuffer, mOffset, mBufferLength);
                }
                break;
            case TEMPLETE_IMAGE_TYPE:
                if ( isBufferEmpty == false ) {
                    try {
                        // Template images are always read from their file path, whatever mOrigId
                        // holds, and shrunk by the same 100x100 rule.
                        bmp = BitmapFactory.decodeFile(mPath);
                        // make image thumbnail as 100x100 smaller size
                        if (bmp != null 
                                && (bmp.getWidth() > 100 || bmp.getHeight() > 100)) {
                            Bitmap bmpResize = Bitmap.createScaledBitmap(bmp, 100, 100, false);
                            bmp.recycle();
                            bmp = bmpResize;
                        }
                    } catch (Exception e) {
                        bmp = null;
                    }
                }
                break;
            case LOCAL_APK_TYPE:
                if ( isBufferEmpty == false ) {
                    if ( mAPKIcon != null ) {
                        Logger.d("#####", "ThumbnilItem :: #### APK_TYPE");
                        try {
                            // A BitmapDrawable's bitmap is copied as immutable ARGB_8888, so the
                            // result is separate from the drawable's own bitmap; other drawables
                            // are drawn into a new 100x100 bitmap.
                            if ( mAPKIcon instanceof BitmapDrawable ) {
                                Logger.d("#####", "ThumbnilItem :: #### It's BitmapDrawable instance!!!!");
                                bmp = ((BitmapDrawable)mAPKIcon).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
                            }
                            else {                                                        
                                // draw the icon onto a 100x100 bitmap
                                bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bmp); 
                                mAPKIcon.setBounds(0, 0, 100, 100); 
                                mAPKIcon.draw(canvas);
                            }
                        } catch (Exception e) {
                            bmp = null;
                        }
                    }    
                }
                break;
            case DEFAULT_APK_TYPE:
                if ( isBufferEmpty == false ) {
                    bmp = mThumbBasicApk;
                }
                break;    
            default:
                break;
            }
            
            // Called for every type, including types that built nothing, so the listener receives
            // null in those cases.
            mListener.OnConvertToBitmap(this, bmp);
        }
    }

    /**
     * Returns true only for remote and remote-control audio, video, image and APK items that are
     * not already waiting; local, file and directory items return false and send nothing.
     */
    public boolean requestThumbnail() {        
        boolean result = false;

        boolean isRemoteThumnail = false;
        // Request payload of one path; it holds null if setRemotePath was never given a path.
        String[] files = { mPath };

        Logger.d("#####", "ThumbnilItem :: ********** mPath : " + mPath);
        Logger.d("#####", "ThumbnilItem :: ********** isDataWait : " + isDataWait);
        Logger.d("#####", "ThumbnilItem :: ********** mType : " + mType);

                byte type = 0;
        if (!isDataWait) {
            // The code sent with the request depends only on the media kind, so remote and
            // remote-control items of the same kind send the same code.
            switch (mType) {
            case REMOTE_AUDIO_TYPE:
            case REMOCON_AUDIO_TYPE:                
                type = 2;
                isRemoteThumnail = true;
                break;
            case REMOTE_VIDEO_TYPE:
            case REMOCON_VIDEO_TYPE:            
                type = 1;
                isRemoteThumnail = true;
                break;
            case REMOTE_IMAGE_TYPE:
            case REMOCON_IMAGE_TYPE:            
                type = 4;
                isRemoteThumnail = true;
                break;
            case REMOTE_APK_TYPE:
                type = 6;
                isRemoteThumnail = true;
                break;
            }

            if ( isRemoteThumnail == true ) {
                // The waiting flag is set before the connection check, so even when the socket is
                // down, later calls return false without sending until doRetry, setDataWait or a
                // decode clears it.
                isDataWait = true;

                // 소켓 체크
                if (mClientManager != null && mClientManager.isConnected()) {
                    Logger.d("#####", "ThumbnilItem :: REQUEST REMOTE THUMBNAIL!!!");
                    mClientManager.requestThumbnail(type, files);
                }
                else {
                    Logger.e("#####", "ThumbnilItem :: requestThumbnail(), socket is disconnected");
                }
            }

            // True means a request was attempted, not that it reached the peer, since a
            // disconnected client only logs an error.
            result = isRemoteThumnail;
        }

        return result;
    }

}
