/*
 * Caches decoded thumbnails per ThumbnailItem and fills ImageViews with them, fetching missing
 * ones one at a time. setImage either shows a cached drawable at once or shows the default bitmap,
 * queues the view in updateQueue and searchHash, and starts the loop driven by UPDATE_EVENT. Each
 * UPDATE_EVENT requests one item (or decodes it on a worker thread); receiveData parses the reply
 * and starts a decode. The decode result returns through OnConvertToBitmap, which caches it and
 * draws it via viewUpdate. The maps are shared by all of these paths, and each finished step sends
 * UPDATE_EVENT for the next item until the queue drains.
 */
package com.skt.simplesync.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class ThumbnailManager {

	private final String TAG = "ThumbnailManager";

	/**
	 * UPDATE_EVENT drives the request loop; TIMEOUT_EVENT carries the requested item and is
	 * delivered TIMEOUT (5000 ms) after the request.
	 */
	private static final int UPDATE_EVENT = 1;
	private static final int TIMEOUT_EVENT = 2;
	private static final int TIMEOUT = 5000;

	/**
	 * Item to the view still waiting for it; the enumeration order of this Hashtable decides which
	 * item is requested next.
	 */
	Hashtable<ThumbnailItem, ImageView> updateQueue;
	/**
	 * Reverse of updateQueue (view to item), so setImage can find and cancel the pending item a
	 * reused view was bound to.
	 */
	HashMap<ImageView, ThumbnailItem> searchHash;
	/**
	 * Outstanding requests keyed by normalized path; never grows past SEND_MAX through the
	 * handler.
	 */
	HashMap<String, ThumbnailItem> requestItemHash;
	/**
	 * Decoded cache; imageQueue keeps insertion order so eviction in setImage removes the oldest
	 * entries first.
	 */
	HashMap<ThumbnailItem, BitmapDrawable> imageHash;
	/**
	 * Items abandoned after their retries, with their last view, so a late reply in receiveData
	 * can still be applied.
	 */
	HashMap<ThumbnailItem, ImageView> dropItems;
	ArrayList<ThumbnailItem> imageQueue;
	/**
	 * Every view ever passed to setImage, scanned during eviction so drawables still on screen are
	 * not recycled.
	 */
	ArrayList<ImageView> viewList;
	/**
	 * Set by the first cache miss of a run and cleared when UPDATE_EVENT finds updateQueue empty.
	 */
	private boolean isUpdateRunning = false;

	/**
	 * When imageQueue holds more than 300 entries, its first 30 are considered for eviction.
	 */
	private static final int MAX_IMAGE_QUEUE = 300;
	private static final int DEL_QUEUE_COUNT = 30;

	/**
	 * A value of 1 means only one thumbnail request is outstanding at a time.
	 */
	private static final int SEND_MAX = 1;

	private Runnable mEndListener = null;

	public void setEndListener(Runnable listener) {
		mEndListener = listener;
	}

	public ThumbnailManager() {

		// Handler() binds to the constructing thread's Looper, so the manager must be built on a
		// looper thread; all events and posted decode results run there.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case UPDATE_EVENT:
					Logger.d(TAG, "Thumbnail UPDATE : " + updateQueue.size() + ", request :"
							+ requestItemHash.size());
					// The end listener is posted only when a run was active, so it fires once per
					// drained run, not on every idle event.
					if (updateQueue.isEmpty()) {
						if (mEndListener != null && isUpdateRunning) {
							mHandler.post(mEndListener);
						}
						isUpdateRunning = false;
						break;
					}

					// pick the first queued item that is not waiting for data
					Enumeration<ThumbnailItem> e = updateQueue.keys();
					// If every key is waiting for data, the loop stops on the last one, the check
					// below fails, and nothing is sent until another event arrives.
					ThumbnailItem item = e.nextElement();
					while (e.hasMoreElements()) {
						if (!item.isDataWait())
							break;

						item = e.nextElement();
					}
					// A true return tracks the item by path until receiveData or the timeout
					// clears it; a false return decodes it locally instead.
					if (!item.isDataWait() && requestItemHash.size() < SEND_MAX) {
						if (item.requestThumbnail()) {
							requestItemHash.put(item.getPath(), item);
							checkTimeoutEvent(item);
						} else {
							(new updateThumbnail(item)).start();
						}
					}
					break;
				case TIMEOUT_EVENT:
					Logger.d(TAG, "Thumbnail TIMEOUT_EVENT : " + requestItemHash.size());
					ThumbnailItem timeoutItem = (ThumbnailItem) msg.obj;
					// If receiveData already removed the item, the timeout is stale and ignored.
					if (requestItemHash.containsValue(timeoutItem)) {
						// A retryable item is re-inserted with its view so a later UPDATE_EVENT
						// can pick it again.
						if (timeoutItem.doRetry()) {
							ImageView v = updateQueue.get(timeoutItem);
							if (v != null) {
								updateQueue.remove(timeoutItem);
								updateQueue.put(timeoutItem, v);
							}
						} else {
							// The view is remembered in dropItems before unbinding, so receiveData
							// can reattach a late reply.
							dropItems.put(timeoutItem, updateQueue.get(timeoutItem));
							searchHash.remove(updateQueue.get(timeoutItem));
							updateQueue.remove(timeoutItem);
						}
						// Freeing the single request slot and signalling lets the next queued item
						// be requested.
						requestItemHash.remove(timeoutItem.getPath());
						sendEvent(UPDATE_EVENT);
					}
					break;
				}
			}
		};

		onThumbnailListener = new ThumbnailItem.thumbnailListener() {

			@Override
			public void OnConvertToBitmap(final ThumbnailItem thumbnail, final Bitmap bmp) {
				Logger.d("#####", "ThumbnailManager :: OnConvertToBitmap() " + "(bmp:"
						+ (bmp != null) + ")");
				
				// The callback can arrive on a decode thread, so map updates are posted to the
				// handler's thread.
				mHandler.post(new Runnable() {
					public void run() {
						ImageView v = updateQueue.get(thumbnail);
						// The item stays in updateQueue only when a viewUpdate is posted, because
						// viewUpdate removes it itself; a null bitmap, an already cached item or a
						// missing view removes it here.
						boolean deleteUpdteItem = true;
						if (bmp != null) {
							BitmapDrawable d = new BitmapDrawable(bmp);
							// A second decode of a cached item is discarded and not drawn.
							if (!imageHash.containsKey(thumbnail)) {
								imageHash.put(thumbnail, d);
								if (!imageQueue.contains(thumbnail)) {
									imageQueue.add(thumbnail);
								}
								if (v != null) {
									v.post(new viewUpdate(thumbnail, v, d));
									deleteUpdteItem = false;
								}
							}
						}
						if (deleteUpdteItem) {
							updateQueue.remove(thumbnail);
							searchHash.remove(v);
						}
						sendEvent(UPDATE_EVENT);
					}
				});
			}
		};
		updateQueue = new Hashtable<ThumbnailItem, ImageView>();
		searchHash = new HashMap<ImageView, ThumbnailItem>();
		requestItemHash = new HashMap<String, ThumbnailItem>();
		imageHash = new HashMap<ThumbnailItem, BitmapDrawable>();
		imageQueue = new ArrayList<ThumbnailItem>();
		viewList = new ArrayList<ImageView>();
		dropItems = new HashMap<ThumbnailItem, ImageView>();
	}

	// Make Handler
	private Handler mHandler;
	private ThumbnailItem.thumbnailListener onThumbnailListener;

	public void sendEvent(int event) {
		Message msg = mHandler.obtainMessage(event);
		mHandler.sendMessage(msg);
	}

	/**
	 * Each request gets its own delayed timeout message; it is not cancelled when the reply
	 * arrives, which is why the handler checks requestItemHash.
	 */
	public void checkTimeoutEvent(ThumbnailItem item) {
		Message msg = mHandler.obtainMessage(TIMEOUT_EVENT);
		msg.obj = item;
		mHandler.sendMessageDelayed(msg, TIMEOUT);
	}

	/**
	 * Draws only if the item is still pending for the same view; if setImage rebound the view
	 * meanwhile, updateQueue.get returns null or another view and nothing is drawn.
	 */
	private class viewUpdate implements Runnable {
		private ThumbnailItem mItem;
		private ImageView mView;
		private BitmapDrawable mBD;

		public viewUpdate(ThumbnailItem item, ImageView v, BitmapDrawable bd) {
			mItem = item;
			mView = v;
			mBD = bd;
		}

		public void run() {
			ImageView v = updateQueue.get(mItem);
			if (v != null) {
				updateQueue.remove(mItem);
				searchHash.remove(v);
				if (v.equals(mView)) {
					mView.setImageDrawable(mBD);
				}
			}

		}
	}

	/**
	 * Reply layout from offset: 2-byte path length, UTF-16LE path, 4-byte image length, image
	 * bytes. Example: path length 20 at offset 0 puts the path at bytes 2 to 21, the image length
	 * at 22 to 25 and the image from 26. Returns false when no pending or usable dropped item
	 * matches.
	 */
	public boolean receiveData(byte[] buff, int offset) {

		if (buff != null) {
			Logger.d("#####", "ThumbnailManager :: **** buff size : " + buff.length);
		}
		Logger.d("#####", "ThumbnailManager :: **** offset : " + offset);

		int iImageBufferLength = 0;
		String sFullFilePath = null;
		if (buff != null) {
			try {

				int iPathLength = CPNSUtil.convertBytesToShort(buff, offset);
				Logger.d("#####", "ThumbnailManager :: **** iPathLength : " + iPathLength);
				offset += 2;

				sFullFilePath = new String(buff, offset, iPathLength, "UTF-16LE");
				offset += iPathLength;
				// The path is normalized and given a leading slash before the lookup, since
				// requestItemHash is keyed by getPath().
				sFullFilePath = CPNSUtil.fix_file_full_path(sFullFilePath);
				if (!sFullFilePath.startsWith("/")) {
					sFullFilePath = "/" + sFullFilePath;
				}

				iImageBufferLength = CPNSUtil.convertBytesToInt(buff, offset);
				Logger.d("#####", "ThumbnailManager :: **** iImageBufferLength : "
						+ iImageBufferLength);
				offset += 4;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// With a null buffer the path stays null, nothing matches, and the method sends
		// UPDATE_EVENT and returns false.
		ThumbnailItem item = requestItemHash.get(sFullFilePath);
		if (requestItemHash.containsValue(item)) {
			requestItemHash.remove(item.getPath());
		} else if (item == null) {
			Logger.d("#####", "ThumbnailManager :: receiveData (NO item) : " + sFullFilePath);
			for (ThumbnailItem d : dropItems.keySet()) {
				if (d.getPath().equals(sFullFilePath)) {
					item = d;
					break;
				}
			}
			// A dropped item is revived only if its old view has not since been bound to another
			// item in searchHash.
			if (item != null && dropItems.containsKey(item)) {
				if (!searchHash.containsKey(dropItems.get(item))) {
					ImageView v = dropItems.get(item);
					updateQueue.put(item, v);
					searchHash.put(v, item);
				} else {
					sendEvent(UPDATE_EVENT);
					return false;
				}
			} else {
				sendEvent(UPDATE_EVENT);
				return false;
			}

		}

		// A non-positive image length abandons the item: its data-wait flag is cleared and its
		// view unqueued.
		if (iImageBufferLength <= 0) {
			Logger.d("#####", "ThumbnailManager :: receiveData (Bad data) : " + sFullFilePath);
			item.setDataWait(false);
			if (updateQueue.containsKey(item)) {
				searchHash.remove(updateQueue.get(item));
				updateQueue.remove(item);
			}
			sendEvent(UPDATE_EVENT);
		} else {
			Logger.d("#####", "ThumbnailManager :: receiveData (UpdateThumbnail) : " + sFullFilePath);
			// Decoding starts at offset, which now points just past the header.
			item.setBufferData(buff, iImageBufferLength, offset);
			(new updateThumbnail(item)).start();
		}
		return true;
	}

	private class updateThumbnail extends Thread {
		ThumbnailItem mThumbnail;

		public updateThumbnail(ThumbnailItem thumbnail) {
			mThumbnail = thumbnail;
		}

		public void run() {
			// The listener is attached before decoding so the result reaches this manager's
			// OnConvertToBitmap.
			mThumbnail.setThumbnailListener(onThumbnailListener);
			mThumbnail.updateThumbnail();
		}
	}

	public boolean contains(ThumbnailItem key) {
		return imageHash.containsKey(key);
	}

	@SuppressWarnings("deprecation")
	public void clear() {
		// Recycles every cached bitmap before the maps are emptied; views still showing them must
		// not draw them afterwards.
		if (imageQueue.size() > 0) {
			Bitmap bmp = null;
			for (int i = 0; i < imageQueue.size(); i++) {
				ThumbnailItem key = imageQueue.get(i);
				if (imageHash.get(key) != null) {
					bmp = imageHash.get(key).getBitmap();
				}
				if (bmp != null) {
					bmp.recycle();
				}
			}
		}

		imageHash.clear();
		imageQueue.clear();
		viewList.clear();
		updateQueue.clear();
		searchHash.clear();
		requestItemHash.clear();
		dropItems.clear();
		isUpdateRunning = false;
	}

	@SuppressWarnings("deprecation")
	public void setImage(ThumbnailItem key, ImageView v) {
		Logger.d("#####", "ThumbnailManager :: setImage()");
		// Rebinding a view cancels its previous pending item, so a late decode cannot overwrite
		// the new image.
		if (updateQueue.containsValue(v)) {
			if (searchHash.containsKey(v)) {
				updateQueue.remove(searchHash.get(v));
			}
			searchHash.remove(v);
		}
		if (!viewList.contains(v)) {
			viewList.add(v);
		}
		if (imageQueue.size() > MAX_IMAGE_QUEUE) {
			// Indices run from 29 down to 0 so removing an entry does not shift the lower indices
			// still to be visited.
			for (int i = DEL_QUEUE_COUNT - 1; i >= 0; i--) {
				boolean skip = false;
				ThumbnailItem t = imageQueue.get(i);
				for (int j = 0; j < viewList.size(); j++) {
					ImageView cv = viewList.get(j);
					BitmapDrawable bd = (BitmapDrawable) cv.getDrawable();
					if (bd == null) {
						break;
					}
					if (bd.equals(imageHash.get(t))) {
						skip = true;
						break;
					}
				}
				// Only bitmaps not found on a registered view are recycled and dropped from both
				// cache structures.
				if (!skip) {
					imageHash.get(t).getBitmap().recycle();
					imageHash.remove(t);
					imageQueue.remove(t);
				}
			}
		}

		if (imageHash.containsKey(key)) {
			Logger.d("#####", "ThumbnailManager :: ++++++++ Hashed image");
			v.setImageDrawable(imageHash.get(key));
		} else {
			Logger.d("#####", "ThumbnailManager :: +++++++ update (" + isUpdateRunning + ")");
			// On a miss the default bitmap shows at once; only the first miss of a run sends
			// UPDATE_EVENT, later ones join the running loop.
			v.setImageBitmap(key.getDefaultBmp());
			updateQueue.put(key, v);
			searchHash.put(v, key);
			if (!isUpdateRunning) {
				Logger.d("#####", "ThumbnailManager :: !isUpdateRunning");
				isUpdateRunning = true;
				sendEvent(UPDATE_EVENT);
			}
		}
	}
}
