/*
 * Home screen that shows the date, weather and random slogans, opens the diary, settings and skin
 * screens, shows spot ads and offers app upgrades. onCreate uses the skin layout when it loads,
 * else the default one, then opens the shared database adapter, binds views and starts a weather
 * update. mHandler receives weather messages: what 1 carries a status whose description is
 * fetched, and what 2 carries a description to display and cache. onStart binds AppUpgradeService
 * and onStop unbinds it; the connection registers this activity as the upgrade listener. Fonts are
 * loaded into the shared typefaceMap on a worker thread, and finish clears that map.
 */
package com.galvivia.journie.android.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.list.DiaryReviewActivity;
import com.galvivia.journie.android.iap.SkinManagerActivity;
import com.galvivia.journie.android.setting.SettingAccountActivity;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.FontUtil;
import com.galvivia.journie.android.util.HttpUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.Util;
import com.galvivia.journie.android.util.WeatherUtil;
import com.galvivia.journie.android.util.WeatherUtilYahoo;
import com.galvivia.journie.android.util.YahooWeatherParser;
import com.galvivia.journie.android.wxapi.WXEntryActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.youmi.android.spot.SpotDialogListener;
import net.youmi.android.spot.SpotManager;

/**
 * 开始界面
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements OnAppUpgradeListener {
	private final static String TAG = "MainActivity";
	Rect newDiaryBtnRect = null;

	/**
	 * 写日记按钮
	 */
	ImageView btnNewDiary;
	/**
	 * 浏览旧日记按钮
	 */
	Button btnOldDiary;
	/**
	 * 左下角天气描述
	 */
	TextView tvHomeUp;
	/**
	 * 右下角的slogan
	 */
	TextView tvHomeDown;
	/**
	 * 日期
	 */
	TextView tvDate;
	/**
	 * 天气小图标
	 */
	ImageView ivHomeHeart;
	/**
	 * 天气说明
	 */
	TextView tvHomeWeath;

	RelativeLayout rootLayout;

	Button btnHomeSetting;
	Button btnHomeSkin;
	WeatherIconAsyncTask weathTask;

	View themeView;
	private static final int REQUEST_CODE_SKIN_REPLACE = 194;

	private static final String FONTS_DIR = "fonts";
	/**
	 * Font paths have the form mode|location. Mode 0 is an asset path, and mode 1, built in
	 * getInfoList, is a file path; getTypefaceByPath splits on the bar.
	 */
	private static final String FONTS_PREFIX_MODE_PRIVATE = "0|fonts/";

	// 网络接口调用
	Handler mHandler = new Handler() {

		// Created in a field initializer, so it runs on the main thread and can touch views. For
		// what 1, this handler is also passed to getWeatherDescrip for the parsing step.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				WeatherInfo wi = (WeatherInfo) msg.obj;
				// 国际化获取
				String language = getLanguage();

				String requestURL = "http://api.diary-service.example/iPhone/MM/text.php?weather="
						+ wi.getStatus() + "&language=" + language;
				// 日安服务接口调用
				getWeatherDescrip(requestURL, mHandler);
				break;
			case 2:

				// what 2 fills the weather text, icon and both slogan views from the server
				// response.
				ServerWeatherInfo sw = (ServerWeatherInfo) msg.obj;
				tvHomeWeath.setText(sw.getWeather());
				int ivWeathId = WeatherUtil.getWeatherResIDByName(sw.getIcon());
				ivHomeHeart.setImageResource(ivWeathId);
				tvHomeUp.setText(sw.getWeatherText());
				tvHomeDown.setText(sw.getFooter());
				// 保存天气信息
				if (sw.getIcon() != null) {
					// An index of -1 means the icon name was not recognized, and nothing is
					// cached.
					int weatherIndex = WeatherUtil.getWeatherIndex(sw.getIcon());
					if (weatherIndex != -1) {
						Calendar c = Calendar.getInstance();
						// Calendar.MONTH is stored 0-based here; getWeatherForDate takes the
						// 1-based month that addNewDiary passes.
						WeatherUtil.saveWeatherInfo(MainActivity.this,
								c.get(Calendar.YEAR), c.get(Calendar.MONTH),
								c.get(Calendar.DAY_OF_MONTH),
								c.get(Calendar.HOUR_OF_DAY),
								c.get(Calendar.MINUTE), weatherIndex);
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取国际化当前语言代码
	 * 
	 * @return
	 */
	private String getLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		Log.d(TAG, language);
		// Defaults to en; only zh, in any letter case, maps to zh-Hans. For example, zh gives
		// zh-Hans and fr gives en.
		String languageCode = "en";
		if (language != null) {
			if ("zh".equalsIgnoreCase(language)) {
				languageCode = "zh-Hans";

			}
		}

		return languageCode;
	}

	/**
	 * @description 服务接口调用
	 */
	public static void getWeatherDescrip(final String requestURL, final Handler mHandler) {

		// Fetch and parse run on a new thread. Any exception is logged and dropped, and the
		// handler then receives nothing.
		new Thread() {

			public void run() {
				try {
					// 获取天气内容信息
					InputStream result = HttpUtil.getWeather(requestURL);
					/** 解析 */
					YahooWeatherParser parser = new YahooWeatherParser(mHandler);
					parser.parseWeath(result);
				} catch (Exception e) {
					Log.e(TAG, "getWeatherDescrip:", e);
				}
			}
		}.start();

	}

	/**
	 * 当前界面是否是英文界面 true:英文界面，false:非英文界面
	 */
	boolean isEnglish = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before any setContentView call, so the title bar is
		// removed before the layout is set.
		super.onCreate(savedInstanceState);
		
		View view = ThemeUtil.getSkinLayoutByActivity(this, 1006);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The skin layout is used when available. If setting it throws, the default home layout is
		// inflated instead.
		if (view != null) {
			try {
				setContentView(view);
				themeView = view;
			} catch (Exception e) {
				themeView = inflater.inflate(R.layout.moments_home_page, null);
				setContentView(themeView);
			}

		} else {
			themeView = inflater.inflate(R.layout.moments_home_page, null);
			setContentView(themeView);
		}
		// The shared database adapter is created and opened once per process; the exit dialog
		// closes it.
		if (MomentsApplication.adapter == null) {
			MomentsApplication.adapter = new MyDataBaseAdapter(this);
			MomentsApplication.adapter.open();
		}
		// If the skin layout lacks a view or holds one of another type, the lookups throw, and the
		// default layout is inflated and bound again.
		try {
			findViews();
		} catch (Exception e) {
			themeView = inflater.inflate(R.layout.moments_home_page, null);
			setContentView(themeView);
			findViews();
		}
		// Listeners and the weather update both need the view fields that findViews assigns, so
		// they run after it.
		addClickListener();
		// 天气处理
		// 更新天气
		updateWeatherYahoo();

		SpotManager.getInstance(this).setSpotTimeout(5000);
		SpotManager.getInstance(this).showSpotAds(this, new SpotDialogListener() {

			@Override
			public void onShowSuccess() {
				Log.d(TAG, "Show Ad Success!");
			}

			@Override
			public void onShowFailed() {
				Log.d(TAG, "Show Ad Failed!");
			}
		});
		
		initFontMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("homedev", "onDestory MainActivity");
		// Unbinds drawables under the root layout when the activity is destroyed.
		Util.unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}

	private void initFontMap() {
		// On a worker thread, fills the shared map from path to typeface only when it is empty, so
		// a second onCreate does not reload fonts.
		new Thread() {
			public void run() {
				if (MomentsApplication.typefaceMap == null) {
					MomentsApplication.typefaceMap = new HashMap<String, Typeface>();
				}
				if (MomentsApplication.typefaceMap.isEmpty()) {
					List<FontInfo> nowList = getInfoList();
					Iterator<FontInfo> iter = nowList.iterator();
					FontInfo fontInfo = null;
					while (iter.hasNext()) {
						fontInfo = iter.next();
						MomentsApplication.typefaceMap.put(fontInfo.getPath(),
								getTypefaceByPath(fontInfo.getPath()));

					}
				}
			}
		}.start();
	}

	protected Typeface getTypefaceByPath(String path) {
		Typeface typeface = null;

		// For example, 0|fonts/a.ttf loads the asset fonts/a.ttf, and 1| followed by a full path
		// loads that file. Any other prefix, or a file that fails to load, yields null, and null
		// is what goes into the map.
		if (path.startsWith("0")) {
			String dir = path.split("\\|")[1];

			// get font from asset directory
			typeface = Typeface.createFromAsset(getAssets(), dir);
		} else if (path.startsWith("1")) {
			String dir = path.split("\\|")[1];
			// get font from file
			try {
				typeface = Typeface.createFromFile(dir);
			} catch (RuntimeException e) {
				Log.w(TAG, "Cannot load font: " + dir, e);
			}
		}

		return typeface;
	}

	/**
	 * Asset fonts come first, then fonts in the fonts folder on external storage. The display name
	 * is the text before the first dot, so snFontP2.TTF becomes snFontP2 with path
	 * 0|fonts/snFontP2.TTF. Both sources may share a name, since their paths differ.
	 */
	private List<FontInfo> getInfoList() {
		List<FontInfo> nowFontList = new ArrayList<FontInfo>();
		// 1.get font from asset directory.
		try {
			String[] namesList = getAssets().list(FONTS_DIR);
			if (namesList != null) {
				for (String name : namesList) {
					nowFontList.add(new FontInfo(name.split("\\.")[0],
							FONTS_PREFIX_MODE_PRIVATE + name));
				}
			}
		} catch (IOException e) {
			Log.w("Fonts", "Fonts direction is not exists.");
		}

		// 2.get font from external storage directory.
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			String baseDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File file = new File(baseDir + File.separator + FONTS_DIR);
			if (file.exists() && file.isDirectory()) {
				String[] names = file.list();
				if (names != null) {
					for (String name : names) {
						Log.d(TAG,
								baseDir + "|" + name.split("\\.")[0]);
						nowFontList.add(new FontInfo(name.split("\\.")[0], "1|"
								+ baseDir + File.separator + FONTS_DIR
								+ File.separator + name));
					}
				}
			}
		} else {
			Log.w(TAG, "SDcard is not exists.");
		}

		return nowFontList;
	}

	/**
	 * 程序升级接口
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because the service's onBind returns its UpgradeBinder directly. Each
			// onStart binds again, so a check starts every time the screen becomes visible,
			// subject to the service's show flag.
			upgradeBinder = (AppUpgradeService.UpgradeBinder) service;
			if (null != upgradeBinder && upgradeBinder.isBinderAlive()) {
				upgradeBinder.setOnAppUpgradeListener(MainActivity.this);
				upgradeBinder.checkAppUpgradeInfo();
			}
		}
	};

	private AppUpgradeService.UpgradeBinder upgradeBinder;

	@Override
	protected void onStart() {
		// Binding here and unbinding in onStop keep the connection paired with the visible
		// lifetime.
		Intent mIntent = new Intent(this, AppUpgradeService.class);
		bindService(mIntent, serviceConnection, BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onPause() {
		// Each button disables itself on tap so repeated taps cannot launch twice. Re-enabling
		// them here lets them work again when the user returns.
		btnNewDiary.setEnabled(true);
		btnOldDiary.setEnabled(true);
		ivHomeHeart.setEnabled(true);
		btnHomeSetting.setEnabled(true);
		btnHomeSkin.setEnabled(true);
		super.onPause();

	}

	@Override
	protected void onStop() {
		unbindService(serviceConnection);
		super.onStop();
	}

	/**
	 * 添加新日记
	 */
	private void addNewDiary() {
		// A disabled button means a launch is already under way, so the tap is ignored.
		if (btnNewDiary.isEnabled()) {
			btnNewDiary.setEnabled(false);
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so January is sent as 1.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			Intent mIntent = new Intent(MainActivity.this, WXEntryActivity.class);
			mIntent.putExtra("diaryInitTypeKey", WXEntryActivity.DIARY_INIT_TYPE_NEW_FROM_MAIN_PAGE);
			mIntent.putExtra("year", year);
			mIntent.putExtra("month", month);
			mIntent.putExtra("day", day);
			startActivity(mIntent);
			// The SDK string is parsed as an int, and custom transitions are applied only from API
			// level 5 up.
			int version = Integer.valueOf(android.os.Build.VERSION.SDK);
			if (version >= 5) {
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		}
	}

	/**
	 * 添加onClick事件
	 */
	private void addClickListener() {
		btnOldDiary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btnOldDiary.isEnabled()) {
					FlurryAgent.logEvent("homepage_olddiaries");
					btnOldDiary.setEnabled(false);
					Intent mIntent = new Intent(MainActivity.this,
							DiaryReviewActivity.class);
					startActivity(mIntent);
					int version = Integer.valueOf(Build.VERSION.SDK);
					if (version >= 5) {
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				}
			}
		});
		ivHomeHeart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ivHomeHeart.isEnabled()) {
					ivHomeHeart.setEnabled(false);
					Intent mIntent = new Intent(MainActivity.this,
							WXEntryActivity.class);
					startActivity(mIntent);
					int version = Integer.valueOf(Build.VERSION.SDK);
					if (version >= 5) {
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				}

			}
		});
		btnHomeSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btnHomeSetting.isEnabled()) {
					FlurryAgent.logEvent("homepage_settings");
					btnHomeSetting.setEnabled(false);
					Intent mIntent = new Intent(MainActivity.this,
							SettingAccountActivity.class);
					startActivity(mIntent);
					int version = Integer.valueOf(Build.VERSION.SDK);
					if (version >= 5) {
						overridePendingTransition(R.anim.right_in,
								R.anim.left_out);
					}
				}

			}
		});
		btnHomeSkin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btnHomeSkin.isEnabled()) {
					FlurryAgent.logEvent("homepage_theme");
					btnHomeSkin.setEnabled(false);
					Intent mIntent = new Intent(MainActivity.this,
							SkinManagerActivity.class);
					mIntent.putExtra("startType", SkinManagerActivity.START_FROM_MAIN_PAGE);
					// Launched for a result with REQUEST_CODE_SKIN_REPLACE. Its transition runs in
					// the opposite direction to the other screens.
					startActivityForResult(mIntent, REQUEST_CODE_SKIN_REPLACE);
					int version = Integer.valueOf(Build.VERSION.SDK);
					if (version >= 5) {
						overridePendingTransition(R.anim.left_in,
								R.anim.right_out);
					}
				}
			}
		});
	}

	/**
	 * 查找控件
	 */
	private void findViews() {
		rootLayout = (RelativeLayout) themeView.findViewById(R.id.rootLayout);
		btnNewDiary = (ImageView) themeView.findViewById(R.id.btnHomeNewDiary);
		btnNewDiary.setOnClickListener(onClickListener);
		btnOldDiary = (Button) themeView.findViewById(R.id.btnHomeOldDiary);
		tvDate = (TextView) themeView.findViewById(R.id.tvHomeDate);
		// Set here so the date and weather text use the current language.
		isEnglish = LanguageUtil.isEnglish();
		tvDate.setText(CalendarUtil.getCurrentDate(isEnglish));
		ivHomeHeart = (ImageView) themeView.findViewById(R.id.ivHomeHeart);
		ivHomeHeart.setImageResource(R.drawable.weather_2);
		tvHomeWeath = (TextView) themeView.findViewById(R.id.tvHomeWeath);
		// Shows weather index 0 until a cached or fetched value replaces it.
		tvHomeWeath.setText(WeatherUtil.getWeatherIndexStr(
				0,
				LanguageUtil.isEnglish()));
		weathTask = new WeatherIconAsyncTask(this, ivHomeHeart);
		tvHomeUp = (TextView) themeView.findViewById(R.id.tvAdContentUp);
		tvHomeDown = (TextView) themeView.findViewById(R.id.tvAdConDown);
		btnHomeSetting = (Button) themeView.findViewById(R.id.btnHomeSetting);
		btnHomeSkin = (Button) themeView.findViewById(R.id.btnHomeSkin);
		Typeface adTypeface= FontUtil.getTypfaceByPath(this, "0|fonts/snFontP2.TTF");
		if(adTypeface!=null){
			tvHomeDown.setTypeface(adTypeface);
		}
		
		initSlogan();
	}

	/**
	 * 随机显示slogan
	 */
	private void initSlogan() {
		String[] weatherArray = getResources().getStringArray(R.array.slogan);
		// Math.random is in [0, 1), so the index stays below the length. For example, with 5
		// entries, 0.99 becomes 4.95 and then 4. Both arrays must be non-empty.
		double d = Math.random() * weatherArray.length;
		int abs = (int) (d);
		tvHomeDown.setText(weatherArray[abs]);
		String[] weatherTextArray = getResources().getStringArray(
				R.array.weather_text);
		double d2 = Math.random() * weatherTextArray.length;
		int abs2 = (int) (d2);
		tvHomeUp.setText(weatherTextArray[abs2]);
	}

	/**
	 * 网络或者本地接口
	 */
	private void updateWeatherYahoo() {
		int[] weatherInfo = WeatherUtil.getWeatherInfo(this);
		// When isPassTwoHours reports the cached entry as stale, new weather is fetched through
		// mHandler. Otherwise element 5 of the cached array is read as the weather index.
		if (WeatherUtil.isPassTwoHours(weatherInfo)) {
			WeatherUtilYahoo.updateWeatherYahoo(this, mHandler);

		} else {
			int weatherIndex = weatherInfo[5];
			int ivWeathId = WeatherUtil.getWeatherDesByIndex(weatherIndex);
			ivHomeHeart.setImageResource(ivWeathId);
			tvHomeWeath.setText(WeatherUtil.getWeatherIndexStr(weatherIndex,
					LanguageUtil.isEnglish()));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back always opens a confirm dialog; choosing cancel leaves the screen as it is.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.exitDialogMess);
			builder.setPositiveButton(R.string.exitOK,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming closes the shared database, runs finish (which clears the
							// fonts) and then ends the process.
							MomentsApplication.adapter.close();
							finish();
							System.exit(0);
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
			builder.setNegativeButton(R.string.exitCancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();

			break;
		default:
			return super.onKeyDown(keyCode, event);
		}

		// Back is reported as handled. Back shows the exit dialog instead of closing the
		// activity.
		return true;
	}

	/**
	 * One listener, dispatched by view id; only the new diary button is wired to it in findViews.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			case R.id.btnHomeNewDiary:
				FlurryAgent.logEvent("homepage_newdiary");
				addNewDiary();
				break;
			}
		}
	};

	@Override
	public void finish() {
		
		// Clearing the shared font map makes the next initFontMap load fonts again.
		if (MomentsApplication.typefaceMap != null) {
			MomentsApplication.typefaceMap.clear();
		}
		super.finish();
	}

	@Override
	public void showAppUpgradeRem(boolean isUpgradeApp) {
		// 界面事件发生，此处需要使用handler进行操作
		final boolean isUpgrade = isUpgradeApp;
		// Called on the service's worker thread. The flag is read before the service clears it,
		// and the dialog itself is built on the main thread through mHandler.
		final boolean isShow = JournieSupport.isShowAppUpgradeShowCount(MainActivity.this);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (isShow && isUpgrade) {
					// 弹出升级提示
					String title = JournieSupport
							.getAppUpgradeAlertTitle(MainActivity.this);
					String content = JournieSupport
							.getAppUpgradeAlertContent(MainActivity.this);
					AlertDialog dialog = new AlertDialog.Builder(
							MainActivity.this)
					.setTitle(title)
					.setMessage(content)
					.setPositiveButton(R.string.app_upgrade_rem_dialog_btn_upgrade_text,new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									//跳转至google play
									try{
										Intent mIntent = new Intent(
												Intent.ACTION_VIEW, Uri.parse(getString(R.string.moments_google_appstore_download_url)));
										startActivity(mIntent);
									}catch (ActivityNotFoundException e) {
										// 3000 is passed as the Toast duration argument.
										Toast.makeText(MainActivity.this, R.string.app_upgrade_rem_not_open_url, 3000).show();
									}	
								}
							}).setNegativeButton(R.string.app_upgrade_rem_dialog_btn_cancel_text,new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).create();
					// The dialog is skipped once the activity is finishing.
					if (dialog != null && !isFinishing() && !dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

}
