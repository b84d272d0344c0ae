/*
 * Lets the user pick one audio file from the device's media store, plays it when its row is
 * tapped, and on confirm copies it into the app's record/music directory and returns the new path
 * to the caller. onCreate sets a skinned or default layout and runs init. init loads the list
 * through getMusicList, binds it to MusicAdapter and wires the list and buttons. The list click
 * handler and the confirm button share playUri, the path of the selected track. One MediaPlayer is
 * created on the first tap and released in onDestroy.
 */
package com.galvivia.journie.android.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MusicActivity extends BaseActivity {

	private static final String TAG = "musicActivity";

	/**
	 * An empty value means nothing is selected, so the confirm button returns RESULT_CANCELED.
	 */
	String playUri = "";
	/**
	 * The launching intent is reused as the result intent, so the caller gets its own extras back
	 * plus musicUri.
	 */
	Intent mIntent;

	ListView lvMusic;

	Button btnSure;

	MusicAdapter musicAdapter;

	List<MusicInfo> musicList;

	MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 换肤
		View skinView = ThemeUtil.getSkinLayoutByActivity(this, 1019);
		// If the skinned view cannot be set as content, the default layout is used instead.
		if (skinView != null) {
			try {
				setContentView(skinView);
			} catch (Exception e) {
				setContentView(R.layout.moments_media_music_listview);
			}
		} else {
			setContentView(R.layout.moments_media_music_listview);
		}

		// On failure init runs again from the start, so the list and listeners are rebuilt against
		// the default layout's views.
		try {
			init();
		} catch (Exception e) {
			// 很可能换肤有问题，将其恢复默认皮肤
			setContentView(R.layout.moments_media_music_listview);
			init();
		}

	}

	private void init() {

		mIntent = getIntent();

		lvMusic = (ListView) findViewById(R.id.lvMusic);

		btnSure = (Button) findViewById(R.id.btnSure);

		musicList = getMusicList();

		musicAdapter = new MusicAdapter(this, musicList,
				R.layout.moments_music_listview_item);
		lvMusic.setAdapter(musicAdapter);

		lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping a new row selects and plays it; tapping the selected row again clears
				// the selection and stops playback.
				if (position != musicAdapter.getSelectPosition()) {// 当前选中项和选中项不一致
					musicAdapter.setSelectPosition(position);
					musicAdapter.notifyDataSetInvalidated();

					// 播放音乐
					if (mMediaPlayer == null) {
						mMediaPlayer = new MediaPlayer();
					}
					playUri = musicList.get(position).getPath();

					// 重置
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.reset();
					}

					// prepare runs synchronously on the UI thread; any failure hands off to
					// resetMediaPlayer, which retries once with a fresh player.
					try {

						mMediaPlayer.setDataSource(playUri);
						mMediaPlayer.prepare();
						mMediaPlayer.start();

					} catch (Exception e) {// 媒体文件出错。

						resetMediaPlayer();

					}

				} else {// 相同则取消标记
					musicAdapter.setSelectPosition(-1);
					musicAdapter.notifyDataSetInvalidated();
					// 停止播放音乐
					if (mMediaPlayer == null) {
						mMediaPlayer = new MediaPlayer();
					}
					playUri = "";
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.reset();
					}
				}
			}

			/**
			 * 重新创建播放器并再次尝试播放
			 */
			private void resetMediaPlayer() {
				// Releasing and recreating discards whatever state the failed attempt left behind;
				// if the retry also fails only a toast is shown and playUri stays set.
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}

				mMediaPlayer = new MediaPlayer();
				try {
					mMediaPlayer.setDataSource(playUri);
					mMediaPlayer.prepare();
					mMediaPlayer.start();

				} catch (Exception e1) {
					Toast.makeText(MusicActivity.this,
							R.string.music_play_media_file_error, Toast.LENGTH_LONG).show();
				}
			}

		});

		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 存放到系统目录下，方便播放

				if (StringUtils.isEmpty(playUri)) {
					setResult(Activity.RESULT_CANCELED);
				} else {
					// 视频、音频、图片、头像都是放在系统指定的目录下面
					String desUri = saveMusicToSysDir(playUri);
					// A failed copy keeps the activity open so the user can confirm again; 3000 is
					// passed as the toast duration.
					if (StringUtils.isEmpty(desUri)) {
						Toast.makeText(MusicActivity.this,
								R.string.save_music_error, 3000).show();
						return;
					}

					String basicPath = IOUtil.getRecordOrMusicSaveDir();
					// saveMusicToSysDir returns only the file name, so the directory is prefixed
					// here, giving "<dir>/<uuid>.mp3".
					mIntent.putExtra("musicUri", basicPath + File.separator
							+ desUri);
					setResult(Activity.RESULT_OK, mIntent);
				}
				finish();
				// Build.VERSION.SDK is the API level as a string; the transition is applied only
				// on level 5 and above.
				if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
		});

		Button btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the result at RESULT_CANCELED.
				finish();
			}
		});
	}

	/**
	 * 将音乐复制到系统目录
	 * 
	 * @param playUri
	 * @return 新文件名，失败返回null
	 */
	protected String saveMusicToSysDir(String playUri) {

		// The copy gets a random UUID name and keeps the source extension, e.g. "/sdcard/a.mp3"
		// becomes "<uuid>.mp3". A file name with no dot gets no extension.
		String preFix = UUID.randomUUID().toString();
		int dotIndex = playUri.lastIndexOf(".");
		// Comparing with the last separator stops a dot in a directory name, as in "/a.b/song",
		// from being taken as the extension.
		String endFix = dotIndex <= playUri.lastIndexOf(File.separator) ? "" : playUri.substring(dotIndex,
				playUri.length());
		String fileName = preFix + endFix;
		try {
			// A missing source file gives null instead of an exception.
			FileInputStream in = new FileInputStream(new File(playUri));
			String basicPath = IOUtil.getRecordOrMusicSaveDir();
			boolean flag = IOUtil.saveResourceToSpecialDir(in, basicPath,
					fileName);

			// A failed copy also maps to null, so callers only test for empty.
			if (flag == false) {
				fileName = null;
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException:playUri->" + playUri, e);
			fileName = null;
		}
		return fileName;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {

		// The native player is released before the rest of teardown, even if a track is still
		// playing.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();

		Log.v("nanoha", "onDestory MusicActivity");
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();

	}

	/**
	 * 获取本地音乐列表
	 * 
	 * @return
	 */
	private List<MusicInfo> getMusicList() {

		ContentResolver contentResolver = getContentResolver();
		// All columns are requested, sorted by TITLE_KEY, the media store's sort key for titles.
		Cursor cursor = contentResolver.query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE_KEY);
		// A null cursor leaves musicList unchanged, which is null on the first call from init.
		if (cursor != null) {

			// The list is reused and cleared so repeated calls don't duplicate rows.
			if (musicList == null) {
				musicList = new ArrayList<MusicInfo>();
			} else {
				musicList.clear();
			}

			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				// Rows with an empty path are kept; rows whose path ends in ".amr" are dropped.
				if (StringUtils.isEmpty(path) || !path.endsWith(".amr")) {// AMR格式
					// 有部分音乐播放不了，过滤掉
					int id = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					String title = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String album = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					String artist = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					int duration = cursor.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					MusicInfo musicInfo = new MusicInfo(id, title, album,
							artist, duration, path);
					musicList.add(musicInfo);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return musicList;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only stops playback here; super then handles the key, which finishes the activity
		// by default.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
