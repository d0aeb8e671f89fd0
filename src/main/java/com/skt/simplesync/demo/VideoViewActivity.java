/*
 * Plays the media URI passed in the intent in a VideoView and shows a waiting animation until the
 * player is prepared. Two timers race against preparation. After 3 s an unprepared video shows a
 * delay message, and after 40 s the activity finishes with CANNOT_PLAY. Preparation hides the
 * waiting views, sets bIsPlaying and cancels both timers. An error shows a dialog whose button or
 * cancel closes the screen, and completion shows a toast and closes it. Pause and resume save and
 * restore the playback position and reattach the media controller after 1.5 s.
 */
package com.skt.simplesync.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.skt.simplesync.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewActivity extends Activity implements DialogInterface.OnClickListener {
	/** Open contents in another device Success ID */
	public static final int REQUEST_PLAY = 11857;
	/** Open contents in another device Failure ID */
    public static final int CANNOT_PLAY = 12355;
	/**
	 * Dialog id passed to showDialog by the error listener and matched in onCreateDialog.
	 */
	private static final int VIDEO_ERROR = 1;
	private VideoView videoHolder;
	/**
	 * Position in milliseconds, saved in onPause and restored with seekTo in onResume.
	 */
	private int mCurrentPosition;
	/**
	 * Taken from the "contenttype" extra, defaulting to 0; only 5 and 6 give the error dialog a
	 * title.
	 */
	private int iContentType;
	private RelativeLayout rlWaitingAnimation;
	private ImageView ivWaitingAnimation;
	private TextView tvDelayedReasonMessage;
	private AnimationDrawable waitingAnimation;
	/**
	 * Set true on prepare; both timer tasks read it on their timer threads to decide whether to
	 * act.
	 */
	private boolean bIsPlaying = false;
	private Timer timer;


	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        Intent i = getIntent();
		String uri = i.getStringExtra("media_uri");
		iContentType = i.getIntExtra("contenttype", 0);
		
		// split the uri at the third "/" into the host part and the file path
		int thirdSlashIndex = uri.indexOf('/', 7); // search starts after "http://" (7 characters)
		String ip = uri.substring(0, thirdSlashIndex+1);
		String file_path = uri.substring(thirdSlashIndex+1);
		
		setContentView(R.layout.mediaplayer);

		rlWaitingAnimation = (RelativeLayout) findViewById(R.id.rl_waiting_animation);
		ivWaitingAnimation = (ImageView) findViewById(R.id.iv_waiting_animation);
		tvDelayedReasonMessage = (TextView) findViewById(R.id.tv_mediaplayer_delayed_reason_message);
		
		// The ImageView's background must be an AnimationDrawable for this cast to succeed.
		waitingAnimation = (AnimationDrawable)ivWaitingAnimation.getBackground();
		
		// Started through post rather than directly, so the animation begins only after the view
		// is attached.
		ivWaitingAnimation.post(animationRunnable);
		waitionAction(true);

		// to display the delay reason message in case the file is not ready for playing in the secondary device.
		final Timer timerForDelayMessage = new Timer();
		TimerTask taskForDelayMessage = new TimerTask() 
		{
			@Override
			public void run() 
			{
				// This runs on the timer thread, so the visibility change is handed to the UI
				// thread.
				if(!bIsPlaying)
				{				
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							tvDelayedReasonMessage.setVisibility(View.VISIBLE);
						}
					});
					// The task is one-shot, so cancelling here also ends the timer's thread.
					timerForDelayMessage.cancel();
				}
			}
		};
		timerForDelayMessage.schedule(taskForDelayMessage, 3*1000);

		// to return with a failure result after a timeout period of 40 seconds.
		timer = new Timer();
		TimerTask task = new TimerTask() 
		{
			@Override
			public void run() 
			{
				// Checked when the task fires, so a video that was already prepared leaves the
				// result untouched.
				if(!bIsPlaying)
				{
					setResult(CANNOT_PLAY);
					finish();
					timer.cancel();
				}
			}
		};
		timer.schedule(task, 40*1000);

		videoHolder = (VideoView) findViewById(R.id.videoHolder);
		// host part + encoded file path
		videoHolder.setVideoURI(Uri.parse(ip + Uri.encode(file_path)));
        
		// Stays unclickable until a media controller is attached after preparation or resume.
		videoHolder.setClickable(false);		
		videoHolder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
		{
		    @Override
			 public void onPrepared(MediaPlayer mp) 
		    {
		    	// Once the video is ready, its frame is stretched to fill the parent in both
		    	// directions.
		    	View flVideo = findViewById(R.id.flVideoFrame);
		    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)flVideo.getLayoutParams();
		    	params.width = RelativeLayout.LayoutParams.FILL_PARENT;
		    	params.height = RelativeLayout.LayoutParams.FILL_PARENT;
		    	flVideo.setLayoutParams(params);
		    	
		    	// clear the MediaController and attach a new one after a delay
		    	videoHolder.setMediaController(null);
		    	videoHolder.postDelayed(new Runnable() 
				{
					@Override
					public void run()
					{
						videoHolder.setMediaController(new MediaController(VideoViewActivity.this));
						videoHolder.setClickable(true);
					}
					
				}, 1500);
		    	
		    	waitionAction(false);
		    	// Set before the timers are cancelled, so a task that fires in between still sees
		    	// the video as playing and does nothing.
		    	bIsPlaying = true;
		    	// Cancels both the 40 s failure timer and the 3 s delay message timer.
		    	timer.cancel();
		    	timerForDelayMessage.cancel();
		    }
		});

		videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() 
		{
            public boolean onError(MediaPlayer mp, int what, int extra) 
            {
				waitionAction(false);
                showDialog(VIDEO_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
		});

		videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				showToast();
				finish();
			}
		});
	
		videoHolder.requestFocus();
		// Start is requested at once; VideoView begins playback after preparing the URI.
		videoHolder.start();
	}

	@Override
	protected void onPause()
	{
		if(videoHolder != null) {
			mCurrentPosition = videoHolder.getCurrentPosition();
			videoHolder.pause();
			videoHolder.setMediaController(null);
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(videoHolder != null) {
			videoHolder.start();
			// Seeks to the position saved in onPause; the controller is reattached after 1.5 s, as
			// in onPrepared.
			videoHolder.seekTo(mCurrentPosition);
			
			videoHolder.postDelayed(new Runnable() 
			{
				@Override
				public void run()
				{
					videoHolder.setMediaController(new MediaController(VideoViewActivity.this));
					videoHolder.setClickable(true);
				}
				
			}, 1500);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the 40 s timer so its task cannot set a result or finish after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the screen, and the key still passes to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) finish();
		
		return super.onKeyDown(keyCode, event);
	}

	private Runnable animationRunnable = new Runnable() 
	{
        @Override
        public void run()
        {
            waitingAnimation.start();
        }
    };

	public void waitionAction(boolean blAction)
	{
		if(blAction)
		{
			rlWaitingAnimation.setVisibility(View.VISIBLE);
		}
		else
		{
			rlWaitingAnimation.setVisibility(View.INVISIBLE);
			tvDelayedReasonMessage.setVisibility(View.INVISIBLE);
		}
			
	}
	
	private void showToast()
	{
		Toast.makeText(getBaseContext(), getResources().getString(R.string.video_view_play_complete), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		switch(id) {
		case VIDEO_ERROR:
			// Content type 6 gets the music title and 5 the video title; any other type shows only
			// the message.
			if (6 == iContentType)	ad.setTitle(R.string.not_playing_music);
			if (5 == iContentType)	ad.setTitle(R.string.not_playing_video);
			ad.setMessage(R.string.remote_player_play_error);
			// The activity itself is the button listener; its onClick finishes the screen.
			ad.setPositiveButton("OK", this);
			ad.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				public void onCancel(DialogInterface dialog) 
				{
					finish();
				}				
			});
			dialog = ad.create();
			break;
		}
		
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int whichButton) {
        // The dialog's OK button closes the player whichever button id is reported.
        finish();
	}


}
