/*
 * Plays one audio file whose path comes in the musicUri extra, with a play/pause button, a seek
 * bar and a countdown of the remaining time. A static PLAY_STATE (INIT, STOP, PAUSE, PLAY) decides
 * what the button, onResume, onPause and finish do. onCreate prepares the player. onResume starts
 * it and, 600 ms later from a background thread, sends message 2 so the handler reads the duration
 * and calls startTimeDownSlowly. That worker polls the position each second and posts message 0
 * with the remaining milliseconds, which the handler shows as "-mm:ss" and as seek bar progress;
 * clearing flag ends the worker.
 */
package com.galvivia.journie.android.media;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.Util;

import java.io.IOException;

@SuppressLint("HandlerLeak")
public class PlayActivity extends BaseActivity {

	// 播放状态
	private static final int PLAY_STATE_INIT = 30;

	private static final int PLAY_STATE_STOP = 20;

	private static final int PLAY_STATE_PAUSE = 10;

	private static final int PLAY_STATE_PLAY = 0;

	/**
	 * Static, so the value is shared by every instance and outlives the activity; onCreate sets it
	 * before any use.
	 */
	private static int PLAY_STATE = -1;

	Button btnPlay;

	Button btnExit;

	SeekBar mSeekBar;

	Intent mIntent;

	String musicUri;

	MediaPlayer mMediaPlayer;

	TextView tvTime;

	/**
	 * Created on the activity's thread, so the worker threads reach the views only through these
	 * messages.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				try {
					duration = mMediaPlayer.getDuration();
				} catch (Exception e) {
					break;
				}
				// Tracks of 2000 ms or less get no countdown.
				if (duration > 2000) {
					currentPos = duration;
					mSeekBar.setMax(duration);
					startTimeDownSlowly();
				}
				break;
			case 0:
				tvTime.setText(getHMS(msg.obj));

				// Progress grows as the remaining time shrinks: with duration 180000 and 60000
				// left, progress is 120000.
				mSeekBar.setProgress(duration
						- Integer.parseInt(msg.obj.toString()));
				break;
			}
		}
	};

	int duration = 0;

	int currentPos = 0;

	boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moments_record_play);
		mIntent = getIntent();
		if (mIntent != null && mIntent.getExtras() != null) {
			musicUri = mIntent.getStringExtra("musicUri");
		}
		Log.i("play_uri", musicUri);

		btnPlay = (Button) findViewById(R.id.btnPlay);

		btnExit = (Button) findViewById(R.id.btnPlayExit);

		mSeekBar = (SeekBar) findViewById(R.id.btnSeekBar);

		tvTime = (TextView) findViewById(R.id.tvTime);

		mMediaPlayer = new MediaPlayer();
		// Stays STOP unless a prepare succeeds, and in STOP onResume does not start the player.
		PLAY_STATE = PLAY_STATE_STOP;

		// If setting the source or preparing fails, the player is reset and both are tried again.
		try {
			mMediaPlayer.setDataSource(musicUri);
			mMediaPlayer.prepare();
			PLAY_STATE = PLAY_STATE_PAUSE;
		} catch (Exception e) {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(musicUri);
				try {
					mMediaPlayer.prepare();
					PLAY_STATE = PLAY_STATE_PAUSE;
				} catch (Exception e1) {
					e1.printStackTrace();
					// 3000 is passed as the toast duration.
					Toast.makeText(PlayActivity.this, R.string.not_support_media, 3000)
							.show();
				}
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				Toast.makeText(PlayActivity.this, R.string.io_error, 3000)
						.show();
			}
		}

		addClickListeners();
	}

	@Override
	protected void onResume() {
		// Any other state starts playback, so returning after onPause resumes the track.
		if (PLAY_STATE == PLAY_STATE_INIT || PLAY_STATE == PLAY_STATE_STOP) {
			super.onResume();
			return;
		}
		mMediaPlayer.start();
		// 0 is PLAY_STATE_PLAY.
		PLAY_STATE = 0;
		btnPlay.setText(R.string.pause);
		new Thread() {
			public void run() {
				try {
					// The handler reads the duration 600 ms after start.
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(2);
			}
		}.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pausing also clears flag, so the countdown thread leaves its loop.
		if (PLAY_STATE == PLAY_STATE_PLAY) {
			mMediaPlayer.pause();
			PLAY_STATE = PLAY_STATE_PAUSE;
			flag = false;
			btnPlay.setText(R.string.play);
		}
		super.onPause();
	}

	/**
	 * 函数说明：将毫秒转换为fen?miao? 参数说明：Object obj
	 * 返回值：@return xx XX
	 */
	protected String getHMS(Object obj) {
		int time = Integer.parseInt(obj.toString());
		return getStrTime(time);
	}

	/**
	 * 函数说明：毫秒转化为多少分?多少秒?
	 * 参数说明：@param temp 函数返回值：
	 * 返回值：@return
	 */
	private String getStrTime(int temp) {
		// Whole seconds are truncated and minutes are not capped: 125999 ms gives "-02:05",
		// 3720000 ms gives "-62:00".
		int i = temp / 1000;
		int minute = i / 60;
		String strTime = "-";
		strTime = strTime + (minute < 10 ? "0" + minute : String.valueOf(minute));
		int second = i % 60;
		strTime = strTime + ":"
				+ (second < 10 ? "0" + second : String.valueOf(second));

		return strTime;
	}

	private void addClickListeners() {
		btnPlay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				/** 在停止状态 ***/
				if (PLAY_STATE == PLAY_STATE_INIT) {
					try {
						mMediaPlayer.prepare();
						mMediaPlayer.start();
					} catch (Exception e) {
						Toast.makeText(PlayActivity.this, R.string.not_support_media, 3000).show();
						return;
					}
					btnPlay.setText(R.string.pause);
					duration = mMediaPlayer.getDuration();
					currentPos = duration;
					mSeekBar.setMax(duration);
					PLAY_STATE = PLAY_STATE_PLAY;
					startTimeDownSlowly();
				}
				/** 在播放状态 **/
				else if (PLAY_STATE == PLAY_STATE_PLAY) {
					mMediaPlayer.pause();
					PLAY_STATE = PLAY_STATE_PAUSE;
					flag = false;
					btnPlay.setText(R.string.play);
				}
				/** 在暂停状态 ***/
				else if (PLAY_STATE == PLAY_STATE_PAUSE) {
					// Resuming starts a new countdown thread.
					mMediaPlayer.start();
					PLAY_STATE = PLAY_STATE_PLAY;
					startTimeDownSlowly();
					btnPlay.setText(R.string.pause);
				}
			}
		});

		btnExit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// isTrack is set when the finger lifts, so the seek runs in the next onProgressChanged
			// after release; the countdown's own setProgress calls also trigger it.
			boolean isTrack = false;
			int nowProgress = 0;

			public void onStopTrackingTouch(SeekBar seekBar) {
				isTrack = true;
				nowProgress = seekBar.getProgress();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				isTrack = false;

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (isTrack) {
					tvTime.setText(getStrTime(seekBar.getMax() - nowProgress));
					currentPos = nowProgress;
					seekBar.setProgress(nowProgress);
					// Progress is in milliseconds because the maximum is the duration.
					mMediaPlayer.seekTo(nowProgress);
					isTrack = false;
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// reset returns the player to idle; setting the source again and moving to INIT
				// makes the next play tap prepare it anew.
				mMediaPlayer.reset();
				try {
					mMediaPlayer.setDataSource(musicUri);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				PLAY_STATE = PLAY_STATE_INIT;
				flag = false;
				currentPos = 0;
				mSeekBar.setProgress(0);
				btnPlay.setText(R.string.play);
			}
		});
	}

	protected void startTimeDownSlowly() {
		// No thread starts when currentPos is 0, as right after completion.
		if (currentPos > 0 && mMediaPlayer != null) {
			flag = true;
			new Thread() {
				public void run() {
					while (flag) {
						try {
							currentPos = mMediaPlayer.getCurrentPosition();
						} catch (Exception e) {
							flag = false;
							return;
						}
						Message msg = mHandler.obtainMessage(0);
						if (msg == null) {
							msg = new Message();
						}
						// The remaining milliseconds go in obj as an Integer, and the handler
						// parses them from its string form.
						msg.obj = duration - currentPos;
						msg.what = 0;
						mHandler.sendMessage(msg);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Stops when the position equals the duration exactly; otherwise the loop
						// ends when flag is cleared or getCurrentPosition throws.
						if (currentPos == duration) {
							currentPos = 0;
							flag = false;
							break;
						}
					}
				}
			}.start();
		}
	}

	@Override
	public void finish() {
		// The player is stopped only from a started or paused state, then released, so onDestroy
		// finds it already null.
		if (PLAY_STATE == PLAY_STATE_PLAY || PLAY_STATE == PLAY_STATE_PAUSE) {
			PLAY_STATE = PLAY_STATE_STOP;// 将播放状态设置为在停止状态
			mMediaPlayer.stop();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.finish();
	}


	
	@Override
	protected void onDestroy() {
		
		// Covers destruction without finish(), where the player is still held.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		super.onDestroy();

		Log.v("nanoha", "onDestory PlayActivity");
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}
}
