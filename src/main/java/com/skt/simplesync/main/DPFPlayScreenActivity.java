/*
 * Runs a playback screen that remotely controls media on another device through CPNS control
 * messages, and also has a local mode that streams a URL through a MediaPlayer. The static play
 * type, set beforehand by setStartType, decides the layout and the control path in onCreate. A
 * single Handler carries all work: normalMessage handles timed internal events such as ticks,
 * timeouts, status polling and queued commands, and anything it does not recognise goes to
 * receivedCPNSmessage as a reply from ClientTCPManager. Outgoing commands are queued and spaced
 * out in time. The static mInstance lets outside code reach the live screen.
 */
package com.skt.simplesync.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skt.simplesync.R;
import com.skt.simplesync.contents.HMediaScanner;
import com.skt.simplesync.custom.FileItem;
import com.skt.simplesync.custom.ThumbnailItem;
import com.skt.simplesync.custom.ThumbnailManager;
import com.skt.simplesync.util.CPNSUtil;
import com.skt.simplesync.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * At most one screen is reachable at a time through mInstance. It is set in onCreate and cleared
 * in onDestroy, and every static helper does nothing while it is null.
 */
public class DPFPlayScreenActivity extends Activity {

	public static final String TAG = "DPFPlayScreenActivity";
	public static final int ACTIVITY_ID = 12343210;

	/* 파일 타입 */
	public static final int NONE_TYPE = 0;
	/**
	 * Values held in mPlayType. MUSIC_STRIMMING_PLAY_TYPE plays locally through mStreamingPlayer.
	 * Every other type except NONE_TYPE drives the remote player with CPNS commands, and
	 * PICTURE_TYPE gets the photo layout.
	 */
	public static final int MUSIC_STRIMMING_TYPE = 1;
	public static final int MUSIC_ADT_TYPE = 2;
	public static final int MUSIC_STRIMMING_PLAY_TYPE = 3;
	public static final int MUSIC_TYPE = 4;
	public static final int MOVIE_TYPE = 5;
	public static final int PICTURE_TYPE = 6;

	/**
	 * Intent extra keys read in onCreate. The play URL extra is required for
	 * MUSIC_STRIMMING_PLAY_TYPE, because it is split without a null check.
	 */
	public static final String DEVICE_TYPE = "DEVICE_TYPE";
	public static final String STRIMMING_PLAY_URL = "PLAY_URL";

	public static final int DEVICE_OTHER = 0;
	public static final int DEVICE_DPF = 1;

	/**
	 * Result codes for the caller. PLAY_ERROR is set when local streaming fails or times out.
	 */
	public static final int PLAY_ERROR = 0xFF02;
	public static final int PICTURE_DONE = 0xFF01;
	public static final int FILE_ERROR = 0xFF03;

	/**
	 * Request code for BackDialogActivity. onDestroy also passes it to finishActivity so that a
	 * dialog still open is closed together with this screen.
	 */
	private static final int RC_BACK_DIALOG_ACTIVITY = 9928;
	private static final int ONE_SEC = 1000;

	/* for Message event */
	private static final int DPF_PLAY_EVENT_STATUS_NEXT = 0x102;
	/**
	 * Handler event codes start at 0x101, above every CPNS reply code (0x00 to 0x0A). This lets
	 * handleMessage tell its own timers apart from replies that share the same handler.
	 */
	private static final int DPF_PLAY_EVENT_INIT_WAIT = 0x101;
	private static final int DPF_PLAY_EVENT_TIME_OUT = 0x103;
	private static final int DPF_PLAY_EVENT_VOLUME_OUT = 0x104;
	private static final int DPF_PLAY_EVENT_CPNS_NEXT = 0x105;
	private static final int DPF_PLAY_EVENT_CPNS_SEND_FIRST = 0x106;
	private static final int DPF_PLAY_EVENT_TIK = 0x107;
	private static final int DPF_PLAY_EVENT_ANIMATION = 0x108;
	private static final int DPF_PLAY_EVENT_SET_PLAY_INFO = 0x109;

	/* normal event interval(ms) */
	private static final int INIT_WAITING_TIME = 1000;
	/**
	 * Watchdog delays. If no status reply arrives within MAX_WAITING_TIME, the TIME_OUT event
	 * closes the screen. PLAY_MAX_WAITING_TIME covers MediaPlayer preparation for local streaming.
	 */
	private static final int MAX_WAITING_TIME = 5000;
	private static final int PLAY_MAX_WAITING_TIME = 20000;
	private static final int CPNS_NEXT_TIME = 1500;
	private static final int TIK_NEXT_TIME = 1000;
	private static final int VOLUME_TIME_OUT = 1500;

	/* for Volume */
	private static final int VOLUME_MAX = 20;
	/**
	 * Volume is kept in UI steps from 0 to 20. Steps are multiplied by VOLUME_LV when sent and
	 * reported levels are divided by it, so a reported 73 becomes step 14 and step 14 is sent as
	 * 70.
	 */
	private static final int VOLUME_MIN = 0;
	private static final int VOLUME_LV = 5;

	/* CPNS Message as message.what */
	public static final int RECEIVED_CPNS_CONTROL_PLAY_STATUS = 0x0A;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_ERROR = 0x00;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_PLAY = 0x01;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_PAUSE = 0x02;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_RESUME = 0x03;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_REWIND = 0x04;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_FAST_FORWARD = 0x05;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_SEEK = 0x06;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_VOLUME_SET = 0x07;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_STOP = 0x08;
	public static final byte RECEIVED_CPNS_CONTROL_PLAYBACK_TOTALTIME = 0x09;

	/* for Play Status */
	private static final int STATUS_STOP = 0x01;
	private static final int STATUS_WAITING = 0x02;
	private static final int STATUS_PLAYING = 0x03;
	private static final int STATUS_PAUSED = 0x04;
	/**
	 * Marks an exit that leaves the remote player running, so onDestroy skips sending STOP.
	 */
	private static final int STATUS_EXIT_PLAYER_ONLY = 0x05;
	private static final int ERROR = -1;

	/* Static instance */
	private static DPFPlayScreenActivity mInstance = null;
	private static int mPlayType = NONE_TYPE;

	/* UI variable */
	private ImageView ivDPFPlayImage = null;
	private ImageButton ibDPFPreviousButton;
	private ImageButton ibDPFPlayButton = null;
	private ImageButton ibDPFNextButton;
	private TextView tvDPFPlayStartTimeText;
	private TextView tvDPFPlayEndTimeText;
	private ProgressBar pbTime;
	private TextView tvFilename;
	private ImageButton ibDPFPhotoEnd;
	private ImageButton ibDPFPhotoSlideShow;
	private ImageView ivDPFPhotoThumb;

	private int iPlayStatus = STATUS_STOP;
	/**
	 * The two progress fields use different units: the total is in seconds and the current
	 * position is in milliseconds, which is why the code divides or multiplies by 1000 when
	 * combining them.
	 */
	private int mProgressTotal; /* second */
	private int mProgressCurrent; /* mili second */

	/**
	 * nServerVolume is the last step reported by the remote device. nCurrentVolume is the base
	 * shown to the user, and nNextVolume is the pending offset from button presses not yet
	 * confirmed. A value of -1 means no status has arrived yet, and the volume buttons are ignored
	 * until then.
	 */
	private int nServerVolume = -1;
	private int nCurrentVolume = -1;
	private int nNextVolume = 0;
	private ThumbnailManager mTM = null;
	private String mThumbFile = "";
	private String mThumbPath = "";

	private ImageButton ibDPFVolumeUp;
	private ImageButton ibDPFVolumeDown;
	private ImageView ivAntena;
	/**
	 * FIFO of modes waiting to be sent. A DPF_PLAY_EVENT_CPNS_NEXT event drains it one entry per
	 * CPNS_NEXT_TIME.
	 */
	private ArrayList<Byte> mCPNSmsgList;
	/**
	 * While true, a command added to an empty queue is sent at once. The flag is cleared on use
	 * and set again by DPF_PLAY_EVENT_CPNS_SEND_FIRST after CPNS_NEXT_TIME, so bursts of presses
	 * are spaced out.
	 */
	private boolean mCPNSSendFirstMsg = true;
	/**
	 * True while BackDialogActivity is shown, so the onPause caused by the dialog does not stop
	 * remote playback.
	 */
	private boolean mClosePopup = false;
	private int mDeviceType = DEVICE_OTHER;
	private MediaPlayer mStreamingPlayer = null;

	private View.OnClickListener buttonClickListener = new View. OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// The icon changes at once, but iPlayStatus for remote playback changes only when the
			// matching reply reaches receivedCPNSmessage.
			case R.id.ib_photo_slide_show:
				if (iPlayStatus == STATUS_PLAYING) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ibDPFPhotoSlideShow
									.setImageResource(R.drawable.tit_photo_play_n);
						}
					});
					sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_PAUSE);
				} else if (iPlayStatus == STATUS_PAUSED) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ibDPFPhotoSlideShow
									.setImageResource(R.drawable.tit_photo_end_n);
						}
					});
					sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_RESUME);
				} else if (iPlayStatus == STATUS_STOP) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							ibDPFPhotoSlideShow
									.setImageResource(R.drawable.tit_photo_end_n);
						}
					});
					sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_PLAY);
				}
				break;

			case R.id.ib_photo_play_end:
				mClosePopup = true;
				Intent popupIntent = new Intent(DPFPlayScreenActivity.this, BackDialogActivity.class);
				startActivityForResult(popupIntent, RC_BACK_DIALOG_ACTIVITY);
				break;

			// Streaming seeks 5000 ms back locally. Remote types send REWIND, which puts the
			// screen into STATUS_WAITING until a new status arrives.
			case R.id.ib_previous_btn:
				if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
					int currentPosition = mStreamingPlayer
							.getCurrentPosition();
					mStreamingPlayer.seekTo(currentPosition - (5 * 1000));
				} else {
					sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_REWIND);
				}
				break;
			// In streaming mode the play state changes here directly. In remote modes only a
			// command is queued, and the state follows the reply. Pictures are excluded because
			// they use the slide show button instead.
			case R.id.ib_play_btn:
				switch (iPlayStatus) {
				case STATUS_PLAYING:
					if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
						mStreamingPlayer.pause();
						iPlayStatus = STATUS_PAUSED;
						if (ibDPFPlayButton != null)
							ibDPFPlayButton
									.setImageResource(R.drawable.bt_play_video_n);
					} else if (mPlayType != PICTURE_TYPE) {
						sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_PAUSE);
					}
					break;
				case STATUS_PAUSED:
					if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
						mStreamingPlayer.start();
						iPlayStatus = STATUS_PLAYING;
						if (ibDPFPlayButton != null)
							ibDPFPlayButton
									.setImageResource(R.drawable.bt_play_video_d);
					} else if (mPlayType != PICTURE_TYPE) {
						sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_RESUME);
					}
					break;
				case STATUS_STOP:
					if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
						mStreamingPlayer.start();
					} else if (mPlayType != PICTURE_TYPE) {
						sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_PLAY);
					}
					break;
				}
				break;
			case R.id.ib_next_btn:
				if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
					int currentPosition = mStreamingPlayer
							.getCurrentPosition();
					mStreamingPlayer.seekTo(currentPosition + (5 * 1000));
				} else {
					sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_FAST_FORWARD);
				}
				break;
			// Streaming uses the device volume. For remote playback, presses add to nNextVolume,
			// clamped so the sum stays within 0 to 20. For example, a base of 19 with two presses
			// gives 21, so the offset is cut back to 1 and nothing is sent. A single VOLUME_SET is
			// queued at a time, and it reads base plus offset only when it is actually sent, so
			// later presses are included.
			case R.id.ib_volume_up_btn:
				if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.adjustStreamVolume(
							AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_SHOW_UI);
				} else if (nCurrentVolume != -1) {
					nNextVolume++;
					if ((nCurrentVolume + nNextVolume) > VOLUME_MAX) {
						nNextVolume = VOLUME_MAX - nCurrentVolume;
						showVolumeInfo();
					} else {
						showVolumeInfo();
						if (!mCPNSmsgList
								.contains(RECEIVED_CPNS_CONTROL_PLAYBACK_VOLUME_SET)) {
							sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_VOLUME_SET);
						}
					}
				}

				break;
			case R.id.ib_volume_down_btn:
				if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
					AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.adjustStreamVolume(
							AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER,
							AudioManager.FLAG_SHOW_UI);
				} else if (nCurrentVolume != -1) {

					// Mirror of volume up, clamped at VOLUME_MIN. For example, a base of 1 with
					// two presses gives -1, so the offset becomes -1 and the level shown is 0.
					nNextVolume--;
					if ((nCurrentVolume + nNextVolume) < VOLUME_MIN) {
						nNextVolume = VOLUME_MIN - nCurrentVolume;
						showVolumeInfo();
					} else {
						showVolumeInfo();
						if (!mCPNSmsgList
								.contains(RECEIVED_CPNS_CONTROL_PLAYBACK_VOLUME_SET)) {
							sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_VOLUME_SET);
						}
					}
				}
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Missing extra defaults to DEVICE_OTHER. DEVICE_DPF changes only how PLAY_STATUS replies
		// resume from pause.
		mDeviceType = getIntent().getIntExtra(DEVICE_TYPE, DEVICE_OTHER);

		mInstance = this;
		mTM = new ThumbnailManager();
		mCPNSmsgList = new ArrayList<Byte>();
		// With no type set there is nothing to show, so the screen closes at once.
		if (mPlayType == NONE_TYPE) {
			finish();
		} else if (mPlayType == PICTURE_TYPE) {
			setContentView(R.layout.layout_dpf_view_screen);

			ibDPFPhotoSlideShow = (ImageButton) findViewById(R.id.ib_photo_slide_show);
			ibDPFPhotoSlideShow.setOnClickListener(buttonClickListener);
			ibDPFPhotoEnd = (ImageButton) findViewById(R.id.ib_photo_play_end);
			ibDPFPhotoEnd.setOnClickListener(buttonClickListener);
			ivDPFPhotoThumb = (ImageView) findViewById(R.id.img_thumb_photo);

			// The parent path of the first remote thumbnail item becomes the prefix for remote
			// thumbnail paths built in receivedCPNSmessage.
			FileItem fi = MainActivity.fiRemoteThumbnail[0];
			mThumbPath = fi.sParentPath;
			ivAntena = (ImageView) findViewById(R.id.icon_antena_ani_view);
			// Starts the antenna animation after a delay. The handler casts the view background to
			// AnimationDrawable, so the layout must supply one.
			this.sendEvent(DPF_PLAY_EVENT_ANIMATION, INIT_WAITING_TIME);

		} else {
			setContentView(R.layout.layout_dpf_play_screen);

			ivDPFPlayImage = (ImageView) findViewById(R.id.img_thum_music);
			if (mPlayType == MOVIE_TYPE)
				ivDPFPlayImage.setBackgroundResource(R.drawable.img_thum_movie);
			else
				ivDPFPlayImage.setBackgroundResource(R.drawable.img_thum_music);

			FileItem fi = MainActivity.fiRemoteThumbnail[0];
			mThumbPath = fi.sParentPath;

			ibDPFPlayButton = (ImageButton) findViewById(R.id.ib_play_btn);
			ibDPFPlayButton.setImageResource(R.drawable.bt_play_video_d);
			ibDPFPlayButton.setOnClickListener(buttonClickListener);
			ibDPFPreviousButton = (ImageButton) findViewById(R.id.ib_previous_btn);
			ibDPFPreviousButton.setOnClickListener(buttonClickListener);
			ibDPFNextButton = (ImageButton) findViewById(R.id.ib_next_btn);
			ibDPFNextButton.setOnClickListener(buttonClickListener);

			pbTime = (ProgressBar) findViewById(R.id.progressbar_play_time);

			pbTime.setMax(100);
			pbTime.setProgress(0);

			tvFilename = (TextView) findViewById(R.id.dpf_play_title_text);
			tvDPFPlayStartTimeText = (TextView) findViewById(R.id.dpf_play_stime_text);
			tvDPFPlayStartTimeText.setVisibility(View.VISIBLE);
			tvDPFPlayEndTimeText = (TextView) findViewById(R.id.dpf_play_etime_text);
			tvDPFPlayEndTimeText.setVisibility(View.VISIBLE);

			ibDPFVolumeUp = (ImageButton) findViewById(R.id.ib_volume_up_btn);
			ibDPFVolumeUp.setOnClickListener(buttonClickListener);
			ibDPFVolumeDown = (ImageButton) findViewById(R.id.ib_volume_down_btn);
			ibDPFVolumeDown.setOnClickListener(buttonClickListener);

			ivAntena = (ImageView) findViewById(R.id.icon_antena_ani);
			if (mPlayType == MUSIC_STRIMMING_TYPE) {
				ivAntena.setBackgroundResource(R.drawable.streaming_play_antena_ani);
			}

			this.sendEvent(DPF_PLAY_EVENT_ANIMATION, INIT_WAITING_TIME);
			// Starts the one-second tick loop, which reschedules itself for the life of the
			// screen.
			this.sendEvent(DPF_PLAY_EVENT_TIK, TIK_NEXT_TIME);
		}

		if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
			iPlayStatus = STATUS_WAITING;

			ivAntena.setBackgroundResource(R.drawable.streaming_play_antena_ani);

			String streamingUrl = getIntent().getStringExtra(STRIMMING_PLAY_URL);
			int startIndex = streamingUrl.indexOf('/', 7);
			String url_header = streamingUrl.substring(0, startIndex + 1);
			String file_path = streamingUrl.substring(startIndex + 1);
			final Uri streamingUri = Uri.parse(url_header + Uri.encode(file_path));

			// The posted runnable runs only after onCreate returns, so by then mStreamingPlayer
			// below has been created and all three listeners are set. Every failure to set the
			// source ends the screen with PLAY_ERROR.
			mHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							mStreamingPlayer.setDataSource(DPFPlayScreenActivity.this, streamingUri);
							mStreamingPlayer.prepareAsync();
						} catch (IllegalArgumentException e) {		
							e.printStackTrace();
							failStreamingPlay();
						} catch (SecurityException e) {			
							e.printStackTrace();
							failStreamingPlay();
						} catch (IllegalStateException e) {			 
							e.printStackTrace();
							failStreamingPlay();
						} catch (IOException e) {		
							e.printStackTrace();
							failStreamingPlay();
						}		
					}
			});

			mStreamingPlayer = new MediaPlayer();
			
			// Once prepared, playback starts, the total in seconds is stored for the tick loop,
			// and the 20 s preparation watchdog armed by SET_PLAY_INFO is cancelled.
			mStreamingPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					mProgressTotal = mp.getDuration() / 1000;
					removeEvent(DPF_PLAY_EVENT_TIME_OUT);
					iPlayStatus = STATUS_PLAYING;
				}
			});

			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			mStreamingPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					DPFPlayScreenActivity.this.setResult(PLAY_ERROR);

					iPlayStatus = STATUS_STOP;
					DPFPlayScreenActivity.this.finish();
					return true;
				}
			});

			mStreamingPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					DPFPlayScreenActivity.this.setResult(ERROR);
					iPlayStatus = STATUS_STOP;
					DPFPlayScreenActivity.this.finish();				 
				}
			});

			FileItem fi = MainActivity.fiRemoteThumbnail[0];
			mThumbFile = fi.sFileName;
			// Fills in the thumbnail and title and arms the preparation watchdog on the next
			// handler turn.
			sendEvent(DPF_PLAY_EVENT_SET_PLAY_INFO, 0);
		} else {
			// For remote playback the state is set to playing at once. INIT_WAIT, one second
			// later, registers this handler for replies and arms the first watchdog.
			this.sendEvent(DPF_PLAY_EVENT_INIT_WAIT, INIT_WAITING_TIME);
			iPlayStatus = STATUS_PLAYING;
		}
	}

	/**
	 * Common exit for streaming setup failures. Setting STATUS_STOP keeps onDestroy from queuing a
	 * remote STOP.
	 */
	private void failStreamingPlay() {
		setResult(PLAY_ERROR);
		iPlayStatus = STATUS_STOP;
		finish();
	}

	// EVENT_HARDKEY & 볼륨제어용
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_BACK:

			// MUSIC_STRIMMING_TYPE sends STOP directly, bypassing the queue, and exits. Local
			// streaming exits at once and onDestroy releases the player. All other types ask the
			// user through BackDialogActivity first, and the ADT type passes a layout choice.
			if (mPlayType == MUSIC_STRIMMING_TYPE) {
				ClientTCPManager.send_CPNS_CONTROL_PLAY_REQ(null,
						RECEIVED_CPNS_CONTROL_PLAYBACK_STOP, null);
				iPlayStatus = STATUS_STOP;
				this.finish();
			} else if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
				iPlayStatus = STATUS_STOP;
				this.finish();
			} else {
				mClosePopup = true;
				Intent popupIntent = new Intent(this,
						BackDialogActivity.class);
				if (mPlayType == MUSIC_ADT_TYPE)
					popupIntent.putExtra("layoutSelection", 256);
				startActivityForResult(popupIntent, RC_BACK_DIALOG_ACTIVITY);
			}

			break;
		}
		
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// ADJUST_SAME on key release only shows the system volume panel again, without changing
		// the level.
		boolean isHandled = false;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			isHandled = true;
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			isHandled = true;
			break;
		}

		return isHandled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 leaves the remote player running, and STATUS_EXIT_PLAYER_ONLY stops onDestroy
		// from sending STOP. Result 2 sends STOP directly and sets STATUS_STOP, so onDestroy does
		// not send it a second time. Any other result keeps the screen open.
		if (requestCode == RC_BACK_DIALOG_ACTIVITY) {
			mClosePopup = false;
			switch (resultCode) {
			case 1:
				iPlayStatus = STATUS_EXIT_PLAYER_ONLY;
				this.finish();
				break;
			case 2:
				ClientTCPManager.send_CPNS_CONTROL_PLAY_REQ(null, RECEIVED_CPNS_CONTROL_PLAYBACK_STOP, null);
				iPlayStatus = STATUS_STOP;
				this.finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		// For streaming, the position is saved and the player is rewound and paused. For remote
		// playback, stopping happens only when the screen is on and no back dialog is open, so
		// turning the screen off keeps the remote device playing.
		if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
			if (iPlayStatus == STATUS_PLAYING || iPlayStatus == STATUS_PAUSED) {
				mProgressCurrent = mStreamingPlayer.getCurrentPosition();
				mStreamingPlayer.seekTo(0);
				mStreamingPlayer.pause();
				iPlayStatus = STATUS_PAUSED;
				if (ibDPFPlayButton != null)
					ibDPFPlayButton.setImageResource(R.drawable.bt_play_video_n);
			}
		} else {
			if (!mClosePopup && isScreenOn) {
				/* Task 중단 및 초기화 */
				sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_STOP);
				mProgressCurrent = 0;
				if (pbTime != null)
					pbTime.setProgress(0);
				if (tvDPFPlayStartTimeText != null)
					tvDPFPlayStartTimeText
							.setText(convertPlayTimeValueToFormattedString(0));

				if (ibDPFPlayButton != null)
					ibDPFPlayButton
							.setImageResource(R.drawable.bt_play_video_n);

				iPlayStatus = STATUS_STOP;
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pbTime and the time label exist here because streaming always uses the play-screen
		// layout.
		if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
			mProgressCurrent = 0;
			pbTime.setProgress(0);
			tvDPFPlayStartTimeText
					.setText(convertPlayTimeValueToFormattedString(0));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mInstance = null;
		mProgressCurrent = 0;
		if (mTM != null)
			mTM.clear();
		// Pending timers are dropped, and any timer event still queued is ignored by handleMessage
		// once mInstance is null. The queue is cleared before a possible STOP is queued, so STOP
		// is the only command left.
		mHandler.removeMessages(DPF_PLAY_EVENT_INIT_WAIT);
		mHandler.removeMessages(DPF_PLAY_EVENT_STATUS_NEXT);
		mHandler.removeMessages(DPF_PLAY_EVENT_TIME_OUT);
		mHandler.removeMessages(DPF_PLAY_EVENT_VOLUME_OUT);
		mHandler.removeMessages(DPF_PLAY_EVENT_CPNS_NEXT);
		mHandler.removeMessages(DPF_PLAY_EVENT_TIK);
		mCPNSmsgList.clear();

		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		Logger.d("###", "### " + ste[2].getFileName() + ","
				+ ste[2].getLineNumber() + ":: >> onDestroy (iPlayStatus : "+iPlayStatus+")");

		// Sends STOP unless an exit path already did so or chose to leave the remote player
		// running. The handler still processes DPF_PLAY_EVENT_CPNS_NEXT after mInstance is
		// cleared, so this STOP goes out after destruction.
		if (iPlayStatus != STATUS_STOP && iPlayStatus != STATUS_EXIT_PLAYER_ONLY) {
			sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_STOP);
		} 
		if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
			mStreamingPlayer.stop();
			mStreamingPlayer.release();
			mStreamingPlayer=null;
		}
		finishActivity(RC_BACK_DIALOG_ACTIVITY);
	}

	/**
	 * Only an empty queue schedules a send, because a non-empty queue already has a CPNS_NEXT
	 * pending that reschedules itself. Posting before adding is fine, since the handler runs on
	 * this thread only after this method returns. For example, a first press sends at once, and a
	 * second press after that send but within 1.5 s waits 1.5 s.
	 */
	private void sendCPNS(byte mode) {
		if (mCPNSmsgList.size() == 0) {
			if (mCPNSSendFirstMsg) {
				mCPNSSendFirstMsg = false;
				mHandler.sendEmptyMessageDelayed(DPF_PLAY_EVENT_CPNS_SEND_FIRST,
						CPNS_NEXT_TIME);

				Message msg = mHandler.obtainMessage(DPF_PLAY_EVENT_CPNS_NEXT);
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage(DPF_PLAY_EVENT_CPNS_NEXT);
				mHandler.sendMessageDelayed(msg, CPNS_NEXT_TIME);
			}
		}
		mCPNSmsgList.add(mode);
	}

	/**
	 * Any pending message with the same code is removed first, so at most one of each event is
	 * pending. Calling this again restarts that timer, which is how the watchdog is pushed back.
	 */
	private void sendEvent(int event, int delayTime) {
		Message msg = mHandler.obtainMessage(event);
		mHandler.removeMessages(event);
		mHandler.sendMessageDelayed(msg, delayTime);
	}

	private void removeEvent(int event) {
		mHandler.removeMessages(event);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Events are routed only while the screen exists, except queued CPNS sends, which must
			// still go out after destruction. Codes that normalMessage does not know are treated
			// as replies.
			if (mInstance != null || msg.what == DPF_PLAY_EVENT_CPNS_NEXT) {
				if (normalMessage(msg.what))
					;
				else
					receivedCPNSmessage(msg);
			}

		}
	};

	/**
	 * Returns false for codes that are not internal events, so the caller passes them on as
	 * replies. A failed status query closes the screen.
	 */
	private boolean normalMessage(int event) {
		boolean result = true;
		boolean isSuccess = true;

		switch (event) {
		// Registers this handler with ClientTCPManager, so replies arrive as messages handled by
		// receivedCPNSmessage, and arms the first watchdog.
		case DPF_PLAY_EVENT_INIT_WAIT:
			Logger.d(TAG, " +++ normalMessage() - DPF_PLAY_EVENT_INIT_WAIT");
			ClientTCPManager.setPlayerEventHandler(mHandler);
			sendEvent(DPF_PLAY_EVENT_TIME_OUT, MAX_WAITING_TIME);
			break;
		// Polls the remote status and re-arms the watchdog. Each PLAY_STATUS reply cancels the
		// watchdog and schedules the next poll in 5 s.
		case DPF_PLAY_EVENT_STATUS_NEXT:
			Logger.d(TAG, " +++ normalMessage() - DPF_PLAY_EVENT_STATUS_NEXT");
			isSuccess = ClientTCPManager
					.send_CPNS_CONTROL_PLAY_QUERY(mHandler);
			sendEvent(DPF_PLAY_EVENT_TIME_OUT, MAX_WAITING_TIME);
			break;
		case DPF_PLAY_EVENT_TIME_OUT:
			Logger.d(TAG, " +++ normalMessage() - DPF_PLAY_EVENT_TIME_OUT");

			if (mPlayType == MUSIC_STRIMMING_PLAY_TYPE)
				setResult(PLAY_ERROR);
			
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			Logger.d(TAG, "### " + ste[2].getFileName() + ","
					+ ste[2].getLineNumber() + ":: DPF_PLAY_EVENT_TIME_OUT");
			finish();
			break;
		// Hides the volume panel, which showVolumeInfo made visible 1.5 s earlier.
		case DPF_PLAY_EVENT_VOLUME_OUT: {
			RelativeLayout panel = (RelativeLayout) findViewById(R.id.ln_vol_con);

			if (panel != null) {
				Animation fadeOut = AnimationUtils.loadAnimation(
						getApplicationContext(), android.R.anim.fade_out);
				panel.setAnimation(fadeOut);
				panel.setVisibility(View.INVISIBLE);
			}
		}
			break;
		case DPF_PLAY_EVENT_CPNS_NEXT:
			if (mCPNSmsgList.size() != 0) {
				byte mode = mCPNSmsgList.get(0);
				mCPNSmsgList.remove(0);
				Logger.d(TAG, " +++ normalMessage() - DPF_PLAY_EVENT_STATUS_NEXT : "
						+ mode);

				// Once the screen is gone, queued modes are skipped until STOP is reached or the
				// queue runs out. For example, [PAUSE, STOP] sends only STOP.
				if (mInstance == null) {
					while (mCPNSmsgList.size() > 0) {
						if (mode == RECEIVED_CPNS_CONTROL_PLAYBACK_STOP) {
							break;
						} else {
							mode = mCPNSmsgList.get(0);
							mCPNSmsgList.remove(0);
						}
					}
				}
				// Volume is sent as base plus offset times 5, so 12 plus 2 is sent as 70.
				// TOTALTIME sends the total in seconds that is known locally.
				if (mode == RECEIVED_CPNS_CONTROL_PLAYBACK_VOLUME_SET) {
					ClientTCPManager.send_CPNS_CONTROL_PLAY_REQ(
							null,
							mode,
							((nCurrentVolume + nNextVolume) * VOLUME_LV),
							mHandler);
				} else if (mode == RECEIVED_CPNS_CONTROL_PLAYBACK_TOTALTIME) {
					ClientTCPManager.send_CPNS_CONTROL_PLAY_REQ(null, mode,
							mProgressTotal, mHandler);
				} else {
					ClientTCPManager.send_CPNS_CONTROL_PLAY_REQ(null, mode,
							mHandler);
				}

				if (mCPNSmsgList.size() > 0) {
					sendEvent(DPF_PLAY_EVENT_CPNS_NEXT, CPNS_NEXT_TIME);
				}
			}
			break;

		case DPF_PLAY_EVENT_CPNS_SEND_FIRST:
			mCPNSSendFirstMsg = true;
			break;
		case DPF_PLAY_EVENT_TIK:
			// Percent is computed in whole seconds. For example, 45000 ms with a 180 s total gives
			// 45*100/180 = 25.
			if (iPlayStatus == STATUS_PLAYING) {
				if (pbTime != null) {
					if (mProgressTotal > 0)
						pbTime.setProgress(mProgressCurrent / 1000 * 100
								/ mProgressTotal);
					else
						pbTime.setProgress(0);
				}

				if (pbTime != null
						&& mPlayType == MUSIC_STRIMMING_PLAY_TYPE) {
					// A paused stream keeps the labels as they are but keeps the loop alive.
					// Otherwise the real position is read from the player.
					if (mStreamingPlayer.isPlaying() == false) {
						sendEvent(DPF_PLAY_EVENT_TIK, ONE_SEC);
						break;
					}
					mProgressCurrent = mStreamingPlayer.getCurrentPosition();

				}
				// Between status replies, the remote position is advanced by an estimated second
				// per tick. The next PLAY_STATUS reply overwrites this estimate with the reported
				// time.
				if (mProgressCurrent / 1000 <= mProgressTotal) {
					tvDPFPlayStartTimeText
							.setText(convertPlayTimeValueToFormattedString(mProgressCurrent / 1000));
					tvDPFPlayEndTimeText
							.setText(convertPlayTimeValueToFormattedString(mProgressTotal));
					mProgressCurrent += 1000;
				}
			}
			sendEvent(DPF_PLAY_EVENT_TIK, TIK_NEXT_TIME);
			break;
		case DPF_PLAY_EVENT_ANIMATION:

			if (ivAntena != null) {
				AnimationDrawable antenaAnimation = (AnimationDrawable) ivAntena
						.getBackground();
				antenaAnimation.start();
			}
			break;
		// The 20 s timeout armed here is cancelled in onPrepared, so the screen closes only if
		// preparation never finishes.
		case DPF_PLAY_EVENT_SET_PLAY_INFO:
			Logger.d(TAG, " +++ normalMessage() - DPF_PLAY_EVENT_SET_PLAY_INFO");
			
			StackTraceElement[] ste2 = Thread.currentThread().getStackTrace();
			Logger.d(TAG, "### " + ste2[2].getFileName() + ","
					+ ste2[2].getLineNumber() + ":: DPF_PLAY_EVENT_SET_PLAY_INFO : "+mProgressTotal);
			if (mTM != null && ivDPFPlayImage != null)
				mTM.setImage(MainActivity.fiRemoteThumbnail[0].mThumbnail,
						ivDPFPlayImage);

			tvFilename.setText(mThumbFile);
			sendEvent(DPF_PLAY_EVENT_TIME_OUT,
					PLAY_MAX_WAITING_TIME);
			break;
		default:
			result = false;
			break;
		}
		if (!isSuccess)
			finish();
		return result;
	}

	/**
	 * Returns false only for codes it does not handle. Command acknowledgements update iPlayStatus
	 * and the play icon, while PLAY_STATUS replies drive progress, volume, thumbnail and polling.
	 */
	private boolean receivedCPNSmessage(Message msg) {
		PlayerStatus status;
		boolean result = true;
		String filename;
		Logger.d(TAG, " +++ receivedCPNSmessage()");
		Logger.d(TAG, " +++ iPlayStatus : "+iPlayStatus);
		Logger.d(TAG, " +++ mPlayTpye : "+mPlayType);
		switch (msg.what) {
			case RECEIVED_CPNS_CONTROL_PLAYBACK_ERROR:
			case RECEIVED_CPNS_CONTROL_PLAYBACK_STOP:
				Logger.d(TAG, " +++ receivedCPNSmessage() - RECEIVED_CPNS_CONTROL_PLAYBACK_STOP");
				break;
			// Playback has started remotely, so the progress display resets and status polling
			// begins in 5 s.
			case RECEIVED_CPNS_CONTROL_PLAYBACK_PLAY:
				Logger.d(TAG, " +++ receivedCPNSmessage() - RECEIVED_CPNS_CONTROL_PLAYBACK_PLAY");
				if (pbTime != null)
					pbTime.setProgress(0);
				iPlayStatus = STATUS_PLAYING;
				if (ibDPFPlayButton != null)
					ibDPFPlayButton.setImageResource(R.drawable.bt_play_video_d);
				
				sendEvent(DPF_PLAY_EVENT_STATUS_NEXT,
						MAX_WAITING_TIME);
				break;
			case RECEIVED_CPNS_CONTROL_PLAYBACK_PAUSE:
				Logger.d(TAG, " +++ receivedCPNSmessage() - RECEIVED_CPNS_CONTROL_PLAYBACK_PAUSE");
				iPlayStatus = STATUS_PAUSED;
				if (ibDPFPlayButton != null)
					ibDPFPlayButton
							.setImageResource(R.drawable.bt_play_video_n);
				break;
			case RECEIVED_CPNS_CONTROL_PLAYBACK_RESUME:
				Logger.d(TAG, " +++ receivedCPNSmessage() - RECEIVED_CPNS_CONTROL_PLAYBACK_RESUME");
				iPlayStatus = STATUS_PLAYING;
				if (ibDPFPlayButton != null)
					ibDPFPlayButton.setImageResource(R.drawable.bt_play_video_d);
				break;
			case RECEIVED_CPNS_CONTROL_PLAYBACK_REWIND:
				Logger.d(TAG, " +++ receivedCPNSmessage() - RECEIVED_CPNS_CONTROL_PLAYBACK_REWIND");
				// Skipping a track moves to STATUS_WAITING and clears the old track details except
				// for movies. The next status reply then decides whether a new track is playing.
				iPlayStatus = STATUS_WAITING;
				if (mPlayType != MOVIE_TYPE) {
					mProgressCurrent = 0;
					mProgressTotal = 0;
					if (ivDPFPlayImage != null)
						ivDPFPlayImage
								.setImageResource(R.drawable.img_thum_music);
					if (tvFilename != null) {
						tvFilename.setText("");
						tvDPFPlayStartTimeText
								.setText(convertPlayTimeValueToFormattedString(0));
						tvDPFPlayEndTimeText
								.setText(convertPlayTimeValueToFormattedString(0));
						pbTime.setProgress(0);
					}
				}
				if (ibDPFPlayButton != null)
					ibDPFPlayButton.setImageResource(R.drawable.bt_play_video_d);
				break;
			case RECEIVED_CPNS_CONTROL_PLAYBACK_FAST_FORWARD:
				Logger.d(TAG, " +++ receivedCPNSmessage() - RECEIVED_CPNS_CONTROL_PLAYBACK_FAST_FORWARD");
				iPlayStatus = STATUS_WAITING;
				if (mPlayType != MOVIE_TYPE) {
					mProgressCurrent = 0;
					mProgressTotal = 0;
					ivDPFPlayImage.setImageResource(R.drawable.img_thum_music);
					if (tvFilename != null) {
						tvFilename.setText("");
						tvDPFPlayStartTimeText
								.setText(convertPlayTimeValueToFormattedString(0));
						tvDPFPlayEndTimeText
								.setText(convertPlayTimeValueToFormattedString(0));
						pbTime.setProgress(0);
					}
				}
				if (ibDPFPlayButton != null)
					ibDPFPlayButton.setImageResource(R.drawable.bt_play_video_d);
				break;
			case RECEIVED_CPNS_CONTROL_PLAYBACK_VOLUME_SET:	
				break;
			case RECEIVED_CPNS_CONTROL_PLAYBACK_SEEK:	
				break;
			case RECEIVED_CPNS_CONTROL_PLAY_STATUS:
				Logger.d(TAG, " +++ receivedCPNSmessage() - RECEIVED_CPNS_CONTROL_PLAY_STATUS");
				status = (PlayerStatus) msg.obj;
				// A remote stop ends the screen with ERROR. Pause states are mirrored. Any other
				// state resumes the display from pause, except on DPF devices.
				switch (status.mStatus) {
					case PlayerStatus.STOP:
					case PlayerStatus.REMOTE_STOP:
						StackTraceElement[] ste = Thread.currentThread().getStackTrace();
						Logger.d(TAG, "### " + ste[2].getFileName() + ","
								+ ste[2].getLineNumber() + ":: status.mStatus == STOP : " + status.mStatus );
						setResult(ERROR);
						finish();
						break;
					case PlayerStatus.PAUSE: 
					case PlayerStatus.REMOTE_PAUSE:
						if (iPlayStatus == STATUS_PLAYING) {
							iPlayStatus = STATUS_PAUSED;
							if (ibDPFPlayButton != null)
								ibDPFPlayButton.setImageResource(R.drawable.bt_play_video_n);
						}
						break;
					default:
						if (iPlayStatus == STATUS_PAUSED && mDeviceType != DEVICE_DPF ) {
							iPlayStatus = STATUS_PLAYING;
							if (ibDPFPlayButton != null)
								ibDPFPlayButton.setImageResource(R.drawable.bt_play_video_d);
						}
						break;
				}
				// While waiting, the first reply with a position is just adopted. A later reply
				// whose position differs from the one held is treated as a new track: mThumbFile
				// is cleared to force a thumbnail reload. If the file and position are unchanged,
				// the screen keeps polling and the break leaves the whole reply handling.
				if (iPlayStatus == STATUS_WAITING) {
					Logger.d(TAG, " +++ receivedCPNSmessage() - STATUS_WATING");
					/* 이전 재생정보와 다르다면, 이전 파일 파라메터 초기화 */
					boolean play = false;
					if (mProgressCurrent <= 0) {
						mProgressCurrent = status.mCurrentTime * 1000;
					} else if (mProgressCurrent != status.mCurrentTime * 1000) {
						mThumbFile = "";
						play = true;
					}
						

					if ( (play == false) && (mThumbFile.compareTo(status.mFilePath) == 0)) {
						this.removeEvent(DPF_PLAY_EVENT_TIME_OUT);
						sendEvent(DPF_PLAY_EVENT_STATUS_NEXT, MAX_WAITING_TIME);
						break;
					} else {
						iPlayStatus = STATUS_PLAYING;
					}
						
				}
				// Folds the pending offset into the base only when the reported step changes. For
				// example, a base of 10 with +2 pending and a report of 60 gives step 12, the base
				// becomes 12, and the offset goes back to 0.
				if (nServerVolume != status.mVolume / VOLUME_LV) {
					nServerVolume = status.mVolume / VOLUME_LV;
					if (nNextVolume == 0)
						nCurrentVolume = nServerVolume;
					else
						nCurrentVolume += nNextVolume;

					nNextVolume = 0;
				}

				ThumbnailItem.TYPE mType;
				ImageView mImageView;
				// The thumbnail is reloaded only when the reported path differs from the one last
				// shown. The source type follows the play type: for MUSIC_STRIMMING_TYPE the path
				// comes from the URL, and otherwise it is prefixed with mThumbPath.
				if (mThumbFile.compareTo(status.mFilePath) != 0) {
					if (mPlayType == PICTURE_TYPE) {
						mType = ThumbnailItem.TYPE.REMOCON_IMAGE_TYPE;
						mImageView = ivDPFPhotoThumb;
					} else {
						if (mPlayType == MOVIE_TYPE)
							mType = ThumbnailItem.TYPE.REMOCON_VIDEO_TYPE;
						else {
							if (mPlayType == MUSIC_STRIMMING_TYPE)
								mType = ThumbnailItem.TYPE.LOCAL_AUDIO_TYPE;
							else 
								mType = ThumbnailItem.TYPE.REMOCON_AUDIO_TYPE;
						}
							
						mImageView = ivDPFPlayImage;
					}
							
					mThumbFile = status.mFilePath;
					ThumbnailItem thumb;
					if (mPlayType == MUSIC_STRIMMING_TYPE) {
						thumb = new ThumbnailItem(mType, status.getSubFilePath());
						mProgressTotal = 0;
					} else {
						thumb = new ThumbnailItem(mType);
						thumb.setRemotePath(mThumbPath + mThumbFile);
					}
					if (mTM != null && mImageView != null)
						mTM.setImage(thumb, mImageView);
				}

				// A total is accepted only above 0, below 16777215, and while playing. A total of
				// -1 ends the screen. For MUSIC_STRIMMING_TYPE a missing total is looked up in
				// MediaStore instead.
				if (status.mTotalTime > 0 && status.mTotalTime < 16777215
						&& iPlayStatus == STATUS_PLAYING) {
					mProgressCurrent = status.mCurrentTime * 1000;
					mProgressTotal = status.mTotalTime;
				} else if (status.mTotalTime == -1) {
					setResult(ERROR);
					finish();
				} else if (mPlayType == MUSIC_STRIMMING_TYPE) {
					mProgressCurrent = status.mCurrentTime * 1000;
					if (status.mTotalTime <= 0) {
						mProgressTotal = getTotalTime(status.getSubFilePath());
					}
				}

				// When the remote device reports no total, the locally known total in seconds is
				// sent back with TOTALTIME.
				if (status.mTotalTime == 0) {
					sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_TOTALTIME);
				}

				filename = new File(status.getFileName()).getName();

				if (tvFilename != null && !tvFilename.equals(filename))
					tvFilename.setText(filename);
				// Each reply restarts the cycle: the watchdog is cancelled and the next poll is
				// scheduled in 5 s, and that poll arms a new watchdog.
				this.removeEvent(DPF_PLAY_EVENT_TIME_OUT);
				sendEvent(DPF_PLAY_EVENT_STATUS_NEXT, MAX_WAITING_TIME);

				break;
			default:
				result = false;
				break;
		}

		return result;
	}

	private void showVolumeInfo() {
		TextView volTxt = (TextView) findViewById(R.id.dpf_volume_text);
		int vol = nCurrentVolume + nNextVolume;
		volTxt.setText("" + vol);
		RelativeLayout panel = (RelativeLayout) findViewById(R.id.ln_vol_con);

		// The hide timer is armed only when the panel first appears, so it hides 1.5 s after
		// appearing no matter how many presses follow.
		if (panel.getVisibility() == View.INVISIBLE) {
			panel.setVisibility(View.VISIBLE);
			sendEvent(DPF_PLAY_EVENT_VOLUME_OUT,
					VOLUME_TIME_OUT);
		}
	}

	/**
	 * Formats seconds as mm:ss with minutes capped at 99. For example, 125 becomes "02:05" and
	 * 6500 becomes "99:20". Negative input becomes "--:--".
	 */
	public String convertPlayTimeValueToFormattedString(int l) {
		String s = "";
		if (l < 0) {
			s = "--:--";
		} else {
			int iMinute = l / 60;
			int iSecond = l - (iMinute * 60);

			if (iMinute > 99)
				iMinute = 99;

			if (iSecond > 99)
				iSecond = 99;

			s = (iMinute < 10 ? ("0" + iMinute) : iMinute) + ":"
					+ (iSecond < 10 ? ("0" + iSecond) : iSecond);
		}
		return s;
	}

	public static boolean isPlayerStarted() {
		return mInstance != null
				&& mInstance.iPlayStatus == STATUS_PLAYING;
	}

	/**
	 * Ignored while a screen exists, so a running screen cannot have its type changed under it.
	 */
	public static void setStartType(int type) {
		if (mInstance == null)
			mPlayType = type;
	}

	/**
	 * Passes thumbnail bytes to the live screen's ThumbnailManager. Returns false when there is no
	 * screen to receive them.
	 */
	public static boolean respondThumbnail(byte[] buff, int offset) {
		if (mInstance == null)
			return false;
		mInstance.mTM.receiveData(buff, offset);
		return true;
	}

	/**
	 * PlayerStatus is an inner class and needs an enclosing instance, hence mInstance.new. Returns
	 * null when no screen is open.
	 */
	public static PlayerStatus getStatus(int totalTime, int currentTime,
			byte volume, byte status, String filePath) {
		if (mInstance == null)
			return null;
		return mInstance.new PlayerStatus(totalTime, currentTime, volume,
				status, filePath);
	}

	/**
	 * Performs the same stop-and-reset as onPause does for remote playback, for callers outside
	 * the activity.
	 */
	public static void mediaStop() {
		if (mInstance != null) {
			mInstance.sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_STOP);

			mInstance.mProgressCurrent = 0;
			if (mInstance.pbTime != null)
				mInstance.pbTime.setProgress(0);
			if (mInstance.tvDPFPlayStartTimeText != null)
				mInstance.tvDPFPlayStartTimeText
						.setText(mInstance.convertPlayTimeValueToFormattedString(0));

			if (mInstance.ibDPFPlayButton != null)
				mInstance.ibDPFPlayButton
						.setImageResource(R.drawable.bt_play_video_n);

			mInstance.iPlayStatus = STATUS_STOP;
			
		}
	}

	/**
	 * One decoded status reply. Times are in seconds and volume is on the 0 to 100 scale. Status
	 * codes with the 0x80 bit set are the REMOTE_ variants, which are handled the same way as the
	 * plain ones.
	 */
	public class PlayerStatus {
		public static final byte REMOTE_STOP = (byte) 0x80;
		public static final byte STOP = (byte) 0x00;
		public static final byte REMOTE_PLAY = (byte) 0x81;
		public static final byte PLAY = (byte) 0x01;
		public static final byte REMOTE_PAUSE = (byte) 0x82;
		public static final byte PAUSE = (byte) 0x02;

		int mTotalTime;
		int mCurrentTime;
		byte mVolume;
		byte mStatus;
		String mFilePath;

		public PlayerStatus(int totalTime, int currentTime, byte volume,
				byte status, String filePath) {
			mTotalTime = totalTime;
			mCurrentTime = currentTime;
			mVolume = volume;
			mStatus = status;
			// Every NUL character is removed, so path comparisons with mThumbFile use only the
			// text.
			mFilePath = filePath.replace("\0", "");
		}

		/**
		 * Drops one leading character at a time until no '/' remains, leaving the last path
		 * segment. For example, "/a/b.mp3" becomes "b.mp3".
		 */
		public String getFileName() {
			String filename = mFilePath;
			for (; filename.indexOf("/") >= 0; filename = filename.substring(1))
				;

			return filename;
		}

		public String getSubFilePath() {
			String filename = mFilePath;
			int index = 0;

			index = filename.indexOf("http://");
			if (index >= 0) {
				filename = filename.substring(7);
				index = filename.indexOf("/");
				filename = filename.substring(index);
			}

			return filename;
		}
	}

	/**
	 * Looks up the duration in MediaStore by exact file path, using the audio or video table
	 * according to the file type, and returns it in seconds. Returns 0 for no match or another
	 * file type, and -1 if the query throws. The cursor is always closed.
	 */
	public static int getTotalTime(String filePath) {
		int result = 0;
		Cursor cursor = null;
		try {
			/* 오디오 타입 */
			if (CPNSUtil.isAudioFile(filePath)) {
				String[] cursor_cols = { MediaStore.Audio.Media.DURATION };
				String where = MediaStore.Audio.Media.DATA + "=?";
				cursor = HMediaScanner.mResolver.query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						cursor_cols, where, new String[] { filePath }, null);
			} else if (CPNSUtil.isVideoFile(filePath)) {
				String[] cursor_cols = { MediaStore.Video.VideoColumns.DURATION };

				String where = MediaStore.Video.VideoColumns.DATA + "=?";

				cursor = HMediaScanner.mResolver.query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						cursor_cols, where, new String[] { filePath }, null);
			}
			if (cursor != null && cursor.moveToNext())
				result = (int) cursor.getLong(0) / 1000;
		} catch (Exception e) {
			result = -1;
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	/**
	 * An incoming call while the screen is off stops remote non-picture playback. This covers the
	 * screen-off case in which onPause leaves the remote device playing.
	 */
	public class mPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING && mPlayType != DPFPlayScreenActivity.PICTURE_TYPE ) {
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				boolean isScreenOn = pm.isScreenOn();
				if (!isScreenOn) {
					sendCPNS(RECEIVED_CPNS_CONTROL_PLAYBACK_STOP);
					mProgressCurrent = 0;
					if (pbTime != null) {
						pbTime.setProgress(0);
					}
					if (tvDPFPlayStartTimeText != null) {
						tvDPFPlayStartTimeText
								.setText(convertPlayTimeValueToFormattedString(0));
					}
					if (ibDPFPlayButton != null) {
						ibDPFPlayButton
								.setImageResource(R.drawable.bt_play_video_n);
					}
					iPlayStatus = STATUS_STOP;
				}
			}
		}
	}

}
