/*
 * Shows a full-screen splash image and starts ad and analytics setup; after a two-second delay it
 * fades the image out and moves on to the next screen. onCreate posts MSG_START_ANIM to mHandler,
 * and handling it starts the fade-out. The animation's end callback starts SynService and then
 * calls gotoSkip. gotoSkip picks the destination: the passcode screen when the "is_protect" flag
 * is set, otherwise the new-feature page, MainActivity, MomentsRemActivity or LoginActivity,
 * finishing the splash in each case. The public constants define the intent extra that
 * PasscodeProtectedActivity reads to tell a launch from here apart from other launches.
 */
package com.galvivia.journie.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.account.GetLoginInfoHelper;
import com.galvivia.journie.android.account.JournieSupport;
import com.galvivia.journie.android.home.MainActivity;
import com.galvivia.journie.android.loginRegist.LoginActivity;
import com.galvivia.journie.android.setting.NewFeatureShowActivity;
import com.galvivia.journie.android.syn.SynService;

import net.youmi.android.AdManager;
import net.youmi.android.spot.SpotManager;

@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {
							/**
							 * 渐隐的动画结束后，开始跳转的动画. 根据skip type来跳转
							 */
							private static final int MSG_START_ANIM = 1000;
							/**
							 * Intent extra key that carries one of the two start modes below to
							 * PasscodeProtectedActivity.
							 */
							public static final String SKIP_TO_PAGE = "skip_to_page";
							/**
							 * The two modes are only compared for equality;
							 * PasscodeProtectedActivity treats a missing extra as
							 * BACK_TO_CURRENT_PAGE.
							 */
							public static final int BACK_TO_CURRENT_PAGE = 184;
							public static final int SKIP_TO_OTHER_PAGE = 295;
							ImageView iv;

							/**
							 * Handles messages on the main thread; only MSG_START_ANIM is acted
							 * on, and any other message is ignored.
							 */
							private Handler mHandler = new Handler() {
																				@Override
																				public void handleMessage(Message msg) {
																													switch (msg.what) {
																																							case MSG_START_ANIM:
																																																		// 启动渐隐的动画.
																																																		Animation anim = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fadeout);
																																																		iv.startAnimation(anim);
																																																		anim.setAnimationListener(new Animation.AnimationListener() {

																																																																				@Override
																																																																				public void onAnimationStart(Animation animation) {
																																																																				}

																																																																				@Override
																																																																				public void onAnimationRepeat(Animation animation) {
																																																																				}

																																																																				@Override
																																																																				public void onAnimationEnd(Animation animation) {
																																																																																					// 动画结束后即跳转.
																																																																																					// 启动数据同步.
																																																																																					animation.setFillEnabled(true);
																																																																																					animation.setFillAfter(true);
																																																																																					// Sync is requested before navigation, with the
																																																																																					// "type" extra set to SKIP_TO_OTHER_PAGE, so it
																																																																																					// starts whichever screen gotoSkip picks.
																																																																																					startLoopSyn();
																																																																																					gotoSkip();
																																																																				}
																																																		});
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
																				// The image is built in code rather than from a
																				// layout and fills the whole window; the title-bar
																				// request above has to come before setContentView.
																				iv = new ImageView(this);
																				iv.setBackgroundResource(R.drawable.splanflash_vitastone);
																				iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
																				setContentView(iv);
																				// Ad SDK setup and spot-ad loading start on every
																				// creation of the splash, before the delayed fade is
																				// posted.
																				AdManager.getInstance(this).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
																				SpotManager.getInstance(SplashActivity.this).loadSpotAds();
																				JournieSupport.saveAppUpgradeShowCount(this, true);
																				// start animation after two second
																				mHandler.sendEmptyMessageDelayed(MSG_START_ANIM, 2000L);

							}

							@Override
							protected void onStart() {
																				super.onStart();
																				FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
							}

							@Override
							protected void onResume() {
																				super.onResume();
							}

							/**
							 * 同步数据.
							 */
							private void startLoopSyn() {
																				// Each call asks the system to start SynService; it
																				// is called once per splash, from the fade-out end
																				// callback.
																				Intent synIntent = new Intent(SplashActivity.this, SynService.class);
																				synIntent.putExtra("type", SKIP_TO_OTHER_PAGE);
																				startService(synIntent);
							}

							@Override
							protected void onStop() {
																				super.onStop();
																				FlurryAgent.onEndSession(this);
							}

							private void gotoSkip() {
																				// With the flag set, the passcode screen opens in
																				// SKIP_TO_OTHER_PAGE mode, so after a correct
																				// passcode it runs its own routing, and back exits
																				// instead of being swallowed.
																				if (isProtected()) {
																													Intent mIntent = new Intent(SplashActivity.this, PasscodeProtectedActivity.class);
																													mIntent.putExtra(SKIP_TO_PAGE, SKIP_TO_OTHER_PAGE);
																													startActivity(mIntent);
																													// The BaseActivity static flags are updated only on
																													// this passcode path, before the splash finishes.
																													BaseActivity.ALREADY_DISPLAY_PASSCODE = true;
																													BaseActivity.DISPLAY_PASSWORD = false;
																													finish();
																				} else {
																													// 跳转至新功能介绍页面.
																													if (JournieSupport.isShowNewFeature(this)) {
																																																		Intent mIntent = new Intent(SplashActivity.this, NewFeatureShowActivity.class);
																																																		mIntent.putExtra("start_type", NewFeatureShowActivity.START_FROM_MAIN_PAGE);
																																																		startActivity(mIntent);

																																																		finish();
																													} else {
																																																		// For the rest, logged-in users go to MainActivity,
																																																		// then to the account ad page if JournieSupport says
																																																		// to show it, and to LoginActivity last.
																																																		if (GetLoginInfoHelper.isLogin(SplashActivity.this)) {
																																																																				Intent mIntent = new Intent(SplashActivity.this, MainActivity.class);
																																																																				startActivity(mIntent);
																																																																				finish();
																																																		}
																																																		// 显示引导用户注册的广告页面.
																																																		else if (JournieSupport.showAccountAdPage(this)) {

																																																																														Intent intent = new Intent(SplashActivity.this, MomentsRemActivity.class);

																																																																														startActivity(intent);
																																																																														finish();
																																																		} else {
																																																																														Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
																																																																														// Only this LoginActivity launch carries the
																																																																														// "start_type" extra; the passcode screen's
																																																																														// LoginActivity launch omits it.
																																																																														intent.putExtra("start_type", LoginActivity.LOGIN_START_FROM_MAIN_PAGE);
																																																																														startActivity(intent);
																																																																														finish();
																																																		}
																													}
																				}
							}

							private boolean isProtected() {
																				// Reads the private preferences file
																				// "moments_pwd_info"; a missing file or key yields
																				// false, so the app opens without the passcode
																				// screen until "is_protect" is stored as true.
																				SharedPreferences setting = getSharedPreferences("moments_pwd_info", MODE_PRIVATE);
																				return setting.getBoolean("is_protect", false);
							}

}
