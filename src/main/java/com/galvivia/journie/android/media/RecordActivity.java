/*
 * Records microphone audio into an AMR file on the SD card and hands the file's path back to the
 * calling activity. One button steps a state machine: INIT, then RECORD, then STOP, then back to
 * INIT once a discard is confirmed. While recording, a ticker thread counts seconds through
 * mHandler for the time label, and AudioVolumeThread polls the recorder's peak amplitude to light
 * zero to four level bars. OK returns the path, Cancel deletes the file, and finish() or onDestroy
 * stop both threads and release the recorder. PLAY_STATE, flag, time and mMediaRecorder are shared
 * between the UI thread and those background threads.
 */
package com.galvivia.journie.android.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.TimeUtil;
import com.galvivia.journie.android.util.Util;

import java.io.File;
import java.util.UUID;

public class RecordActivity extends BaseActivity {

	private static final int PLAY_STATE_INIT = 0;
	private static final int PLAY_STATE_RECORD = 100;
	private static final int PLAY_STATE_STOP = 200;
	/**
	 * Holds one of the three PLAY_STATE_ constants. Only click handlers on the UI thread write it,
	 * while the volume thread reads it on every loop.
	 */
	private int PLAY_STATE = PLAY_STATE_INIT;
	Intent mIntent;

	ImageView ivRecord1;

	ImageView ivRecord2;

	ImageView ivRecord3;

	ImageView ivRecord4;

	MediaRecorder mMediaRecorder;

	ProgressBar pbRecord;
	ImageView ivProgressRecord;
	TextView tvRecordRem;

	File mRecAudioFile;
	AudioVolumeThread mAudioVolumeThread;
	ImageView btnRecord;
	Button btnCancel;
	Button btnOK;
	TextView tvRecordTime;
	String recordUri;
	/**
	 * This handler is built during construction on the main thread, so the ticker's message 1
	 * redraws the elapsed seconds in time on the UI thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tvRecordTime.setText(TimeUtil.getRecordTime(time));
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.moments_record_page_view);
		PLAY_STATE = 0;
		mIntent = getIntent();

		findViews();
		addClickListeners();

		// Before any take, this shows the ready hint and the static progress image instead of the
		// spinning bar.
		setRecordRemInfo(PLAY_STATE_INIT);
		init();

	}

	protected void onDestroy() {
		super.onDestroy();
		Log.v("nanoha", "onDestory RecordActivity");
		// Destroyed without finish(), e.g. when the screen turns: stop the ticker and the volume
		// thread and free the microphone.
		flag = false;
		if (mAudioVolumeThread != null) {
			mAudioVolumeThread.pause();
			mAudioVolumeThread = null;
		}
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}

	/**
	 * A Thread can be started only once, so after a take sets the field to null this builds a
	 * fresh thread for the next recording.
	 */
	private void init() {
		if (mAudioVolumeThread == null) {
			mAudioVolumeThread = new AudioVolumeThread();
		}
	}

	private void addClickListeners() {
		this.btnRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check sdcard
				if (!IOUtil.existSDCard()) {
					Toast.makeText(RecordActivity.this,
							R.string.sdcardRem, 3000).show();
				}
				// if state = init
				else if (PLAY_STATE == PLAY_STATE_INIT) {
					try {
						PLAY_STATE = PLAY_STATE_RECORD;
						btnRecord
								.setImageResource(R.drawable.pause_icon_selector);
						// The random name gives each take its own file. The directory string is
						// joined to it directly, so that string must end in a separator.
						String name = UUID.randomUUID().toString();
						recordUri = IOUtil.getSDCardSaveDir()
								+ name
								+ ".amr";
						File tempFile = new File(
								IOUtil.getSDCardSaveDir());
						if (!tempFile.exists()) {
							tempFile.mkdir();
						}
						mRecAudioFile = new File(recordUri);
						// MediaRecorder needs the source, format, encoder and output file set in
						// this order, then prepare() before start(); calls out of order throw.
						if (mMediaRecorder == null) {
							mMediaRecorder = new MediaRecorder();
						}
						// 设置录音的声音来源
						mMediaRecorder
								.setAudioSource(MediaRecorder.AudioSource.MIC);

						// 设置录制的声音输出格式
						mMediaRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

						// 设置声音编码的格式
						mMediaRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

						mMediaRecorder.setOutputFile(recordUri);

						mMediaRecorder.prepare();
						mMediaRecorder.start();
						init();
						mAudioVolumeThread.start();
						setRecordRemInfo(PLAY_STATE_RECORD);
					} catch (Exception e) {
						e.printStackTrace();
						// The recorder did not start, e.g. the microphone is busy: back to INIT,
						// with no recorder left and no path for OK to return.
						PLAY_STATE = PLAY_STATE_INIT;
						btnRecord.setImageResource(R.drawable.record_icon_selector);
						mMediaRecorder.release();
						mMediaRecorder = null;
						recordUri = null;
					}
					// If start succeeded, the state is RECORD and a ticker thread begins. If it
					// failed, the state is back to INIT and this call does nothing.
					setRecordTime();
				}
				// if state = recording
				else if (PLAY_STATE == PLAY_STATE_RECORD) {
					// STOP is set first so setRecordTime clears flag and ends the ticker. On its
					// next loop the volume thread sees STOP, posts all bars off and exits.
					PLAY_STATE = PLAY_STATE_STOP;
					btnRecord.setImageResource(R.drawable.record_icon_selector);
					try {
						mMediaRecorder.stop();
					} catch (RuntimeException e) {
						// stop() throws when no data was recorded yet, e.g. right after start; the
						// file is not usable, so it is dropped and OK has nothing to return.
						mRecAudioFile.delete();
						recordUri = null;
					}
					setRecordTime();
					// The thread ends by itself once it reads STOP, so only the reference is
					// dropped. The next take then gets a new thread from init().
					mAudioVolumeThread = null;
					setRecordRemInfo(PLAY_STATE_STOP);
				}
				// if state = stop
				else if (PLAY_STATE == PLAY_STATE_STOP) {
					// A finished take is dropped only after the user confirms. The recorder stays
					// unreleased until "yes", or until finish().
					new AlertDialog.Builder(RecordActivity.this)
							.setMessage(R.string.discardRecord)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.i("state", "state - execute");
											if (mRecAudioFile != null
													&& mRecAudioFile.exists()) {
												mRecAudioFile.delete();
											}

											// Resetting time lets the next take count from zero,
											// and the label shows "--:--" until then.
											time = 0;
											mMediaRecorder.release();
											mMediaRecorder = null;
											recordUri = null;
											btnRecord
													.setImageResource(R.drawable.record_icon_selector);
											tvRecordTime.setText("--:--");
											PLAY_STATE = PLAY_STATE_INIT;
											mAudioVolumeThread = null;
											setRecordRemInfo(PLAY_STATE_INIT);
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The state is still STOP here, so this only clears
											// flag again and the take is kept.
											setRecordTime();
										}

									}).show();
				}
			}
		});
		this.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View src) {
				// Cancel deletes whatever file this session made, finished or not. finish() then
				// stops a recording that is still running.
				if (mRecAudioFile != null) {
					if (mRecAudioFile.exists()) {
						mRecAudioFile.delete();
					}
				}

				setResult(RESULT_CANCELED);
				finish();
			}
		});
		this.btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// recordUri is null before the first take, after a failed start or stop, and after
				// a discard, so OK then only shows a toast. The launching intent is reused to
				// carry the result.
				if (recordUri != null && !"".equalsIgnoreCase(recordUri)) {
					if (mIntent == null) {
						mIntent = new Intent();
					}
					mIntent.putExtra("recordUri", recordUri);
					Log.i("recordUri", recordUri);
					setResult(RESULT_OK, mIntent);
					finish();
				} else {

					Toast.makeText(RecordActivity.this,
							R.string.record_rem_no_any_thing, 3000).show();
				}
			}
		});
	}

	/**
	 * flag keeps the ticker loop running and is cleared when recording stops. time is the number
	 * of seconds counted since recording began.
	 */
	boolean flag = true;
	int time = 0;

	/**
	 * In RECORD this starts a ticker that adds one to time before each message, so the first
	 * update right at start already shows 1 second. In STOP it clears flag, and the ticker exits
	 * after its current sleep of up to a second. In INIT it does nothing.
	 */
	private void setRecordTime() {
		Log.d("play_state", "setRecordTime():" + PLAY_STATE);
		if (PLAY_STATE == PLAY_STATE_RECORD) {
			flag = true;
			new Thread() {

				@Override
				public void run() {
					while (flag) {
						time++;
						mHandler.sendEmptyMessage(1);
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}.start();
		} else if (PLAY_STATE == PLAY_STATE_STOP) {
			flag = false;
		}
	}

	private void findViews() {

		this.btnRecord = (ImageView) findViewById(R.id.btnRecordPlay);
		this.btnCancel = (Button) findViewById(R.id.btnRecordBack);
		this.btnOK = (Button) findViewById(R.id.btnRecordEdit);
		this.tvRecordTime = (TextView) findViewById(R.id.tvTimeCount);
		this.tvRecordRem = ((TextView) findViewById(R.id.tvRecordRem));

		this.ivRecord1 = ((ImageView) this.findViewById(R.id.ivRecord1));
		this.ivRecord2 = ((ImageView) this.findViewById(R.id.ivRecord2));
		this.ivRecord3 = ((ImageView) this.findViewById(R.id.ivRecord3));
		this.ivRecord4 = ((ImageView) this.findViewById(R.id.ivRecord4));

		this.pbRecord = (ProgressBar) this.findViewById(R.id.pbRecordProgress);
		this.ivProgressRecord = ((ImageView) this
				.findViewById(R.id.btnRecordProgress));
	}

	/**
	 * Stopping the recorder here finalises the file before the activity closes, so a path returned
	 * by OK points to a complete file. If stop() throws, the result is replaced with
	 * RESULT_CANCELED.
	 */
	@Override
	public void finish() {
		if (mAudioVolumeThread != null) {
			mAudioVolumeThread.pause();
			mAudioVolumeThread = null;
		}
		if (PLAY_STATE == PLAY_STATE_RECORD) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// Nothing was recorded yet, so the unusable file is dropped and no path is returned.
				mRecAudioFile.delete();
				setResult(RESULT_CANCELED);
			}
		}
		if (PLAY_STATE != PLAY_STATE_INIT) {
			mMediaRecorder.release();
			mMediaRecorder = null;

		}
		super.finish();
	}

	/**
	 * isRun becomes true when run() begins and false through pause() or when the loop sees STOP.
	 */
	class AudioVolumeThread extends Thread {
		private boolean isRun;

		@Override
		public void run() {
			isRun = true;

			// getMaxAmplitude gives the peak since its previous call, and the full range is split
			// into four bands. For example, 20000/32768 × 4 = 2.44 gives progress 2, so indices 0
			// to 2 are lit and three bars show. A peak of 0 still lights one bar, and anything at
			// or above 32768 is clamped to index 3.
			final int maxAmplitude = 32768;
			final int size = 4;
			boolean showVUArray[] = new boolean[size];
			while (isRun) {
				for (int i = 0, len = showVUArray.length; i < len; i++) {
					showVUArray[i] = false;
				}

				int currentAmplitude;
				int progress;
				long sleep = 100;
				if (PLAY_STATE == PLAY_STATE_RECORD) {
					currentAmplitude = mMediaRecorder.getMaxAmplitude();
					progress = (int) (((double) currentAmplitude / (double) maxAmplitude) * size);
					if (progress >= size) {
						progress = size - 1;
					}
					for (int i = 0; i < size; i++) {
						if (i <= progress) {
							showVUArray[i] = true;
						} else {
							showVUArray[i] = false;
						}
					}
				} else {
					for (int i = 0, len = showVUArray.length; i < len; i++) {
						showVUArray[i] = false;
					}

				}

				// Index 0 is false only when nothing is lit, so the else branch posts 0 just for
				// an all-off array. Only the highest lit index posts its update, which lights every
				// bar up to it.
				for (int index = showVUArray.length - 1; index >= 0; index--) {
					if (showVUArray[index]) {
						final int max = index + 1;
						sleep = 100;
						System.out.println(max);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setCurrentVolume(max);
							}
						});
						break;
					}
					// 低于阀值，将所有的led置为OFF
					else if (index == 0) {
						System.out.println(index);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								setCurrentVolume(0);
							}
						});
					}
				}

				// This check comes after the post, so the all-off update for STOP reaches the UI
				// before the loop ends.
				if (PLAY_STATE == PLAY_STATE_STOP) {
					isRun = false;
					break;
				}

				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {

				}

			}

			// No Runnable target is given to this thread, so super.run() returns at once.
			super.run();
		}

		/**
		 * The loop notices the change at its next check, up to one 100 ms sleep later.
		 */
		public void pause() {
			isRun = false;
		}

		/**
		 * Thread.start is skipped while isRun is true.
		 */
		@Override
		public void start() {
			if (!isRun) {
				super.start();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called on the UI thread through mHandler.post. num lights that many bars counted up from
	 * ivRecord1, and values outside 0 to 4 leave the bars as they are.
	 */
	public synchronized void setCurrentVolume(int num) {
		switch (num) {
		case 0:
			ivRecord4.setVisibility(View.INVISIBLE);
			ivRecord3.setVisibility(View.INVISIBLE);
			ivRecord2.setVisibility(View.INVISIBLE);
			ivRecord1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			ivRecord4.setVisibility(View.INVISIBLE);
			ivRecord3.setVisibility(View.INVISIBLE);
			ivRecord2.setVisibility(View.INVISIBLE);
			ivRecord1.setVisibility(View.VISIBLE);
			break;
		case 2:
			ivRecord4.setVisibility(View.INVISIBLE);
			ivRecord3.setVisibility(View.INVISIBLE);
			ivRecord1.setVisibility(View.VISIBLE);
			ivRecord2.setVisibility(View.VISIBLE);
			break;
		case 3:
			ivRecord4.setVisibility(View.INVISIBLE);
			ivRecord1.setVisibility(View.VISIBLE);
			ivRecord2.setVisibility(View.VISIBLE);
			ivRecord3.setVisibility(View.VISIBLE);
			break;
		case 4:
			ivRecord1.setVisibility(View.VISIBLE);
			ivRecord2.setVisibility(View.VISIBLE);
			ivRecord3.setVisibility(View.VISIBLE);
			ivRecord4.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Only RECORD shows the spinning ProgressBar; every other state shows the static image. The
	 * PLAY_STATE constants are reused as the show and hide flags for setVisibleForProgressBar.
	 */
	private void setRecordRemInfo(int state) {
		String rem = "";
		switch (state) {
		case PLAY_STATE_INIT:
			rem = getString(R.string.record_ready);
			setVisibleForProgressBar(PLAY_STATE_STOP);
			break;
		case PLAY_STATE_RECORD:
			rem = getString(R.string.record_start);
			setVisibleForProgressBar(PLAY_STATE_INIT);
			break;
		case PLAY_STATE_STOP:
			rem = getString(R.string.record_finish);
			setVisibleForProgressBar(PLAY_STATE_STOP);
			break;
		default:
			rem = getString(R.string.record_ready);
			setVisibleForProgressBar(PLAY_STATE_STOP);
			break;
		}
		tvRecordRem.setText(rem);
	}

	/**
	 * INIT shows the ProgressBar and hides the image; any other value does the reverse.
	 */
	private void setVisibleForProgressBar(int type) {
		if (type == PLAY_STATE_INIT) {
			ivProgressRecord.setVisibility(View.INVISIBLE);
			pbRecord.setVisibility(View.VISIBLE);
		} else {
			pbRecord.setVisibility(View.INVISIBLE);
			ivProgressRecord.setVisibility(View.VISIBLE);
		}
	}
}
