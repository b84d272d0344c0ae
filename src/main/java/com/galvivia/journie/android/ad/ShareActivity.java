/*
 * Shows a share screen for the app and wires each of its buttons to a sharing channel. The layout
 * comes from the theme skin when one is available, and otherwise from a built-in layout. init then
 * fills in the version text and attaches listeners. Which channels appear depends on the default
 * locale. For any language other than "zh", the first button hands plain text to a send intent and
 * the second button is hidden. For "zh", both buttons post through UMSnsService and toast the
 * returned status. The friend button opens a mail intent, back closes the screen, and onDestroy
 * releases the drawables under the root layout.
 */
package com.galvivia.journie.android.ad;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.theme.ThemeUtil;
import com.galvivia.journie.android.util.Util;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.util.Locale;

public class ShareActivity extends BaseActivity {
	private static final String TAG = "ShareActivity";
	
	Button btnShareSina;
	
	Button btnShareTenc;
	
	Button btnShareFrie;
	
	TextView tvVersion;

	Button btnBack;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		// Window features must be requested before any content view is set, otherwise Android
		// rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A null skin view, or one that throws while being installed, falls back to the bundled
		// layout, so both layouts must carry the ids looked up below.
		View view = ThemeUtil.getSkinLayoutByActivity(this, 1025);
		if(view != null) {
			try {
				setContentView(view);
			} catch(Exception e) {
				setContentView(R.layout.moments_ad_remind_app);
			}
		} else {
			setContentView(R.layout.moments_ad_remind_app);
		}
		
		// These lookups run after setContentView, so they resolve against whichever layout was
		// actually installed.
		btnShareSina = (Button) findViewById(R.id.btnShareSina);
		btnShareTenc = (Button) findViewById(R.id.btnShareTenc);
		btnShareFrie = (Button) findViewById(R.id.btnShareFrie);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		btnBack = (Button) findViewById(R.id.btnBack);
		
		// init dereferences every field found above, so it must run after the lookups.
		init();
	}
	
	private void init() {
		try {
			PackageManager manager = getPackageManager();
			// versionName replaces the APP_VERSION placeholder in the string resource; for example
			// "1.2" turns "Version APP_VERSION" into "Version 1.2". If the lookup fails, the view
			// keeps its layout text.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			String versionText = this.getString(R.string.setting_moments_version_text).replace("APP_VERSION", version);
			tvVersion.setText(versionText);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException:current app package name not exists.");
		}
		
		// getLanguage returns only the language code, so zh_CN and zh_TW both yield "zh"; "en",
		// "ja" and every other code take the first branch.
		String language = Locale.getDefault().getLanguage();
        // 是否为英文版本
        boolean isEnglish = (language.equalsIgnoreCase("zh") ? false
                : true);
		if(isEnglish) {
			btnShareSina.setVisibility(View.VISIBLE);
			btnShareTenc.setVisibility(View.GONE);

			btnShareSina.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Any installed app that accepts text/plain can take the share text; when none
					// exists, startActivity throws and the catch shows a toast instead.
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);    
					intent.setType("text/plain");    
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sinaOrFacebookWeiboShareContent));
					try {
						startActivity(intent);
					} catch(Exception e) {
						Toast.makeText(ShareActivity.this, R.string.no_share_client_rem_text, 3000).show();
					}
				}
			});
		} else {

			btnShareSina.setVisibility(View.VISIBLE);
			btnShareTenc.setVisibility(View.VISIBLE);
			
			btnShareSina.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// The SDK reports the outcome through this listener; only onDataSendFinished
					// reacts, while the exception callback does nothing.
					UMSnsService.shareToSina(ShareActivity.this, getString(R.string.sinaOrFacebookWeiboShareContent), new UMSnsService.DataSendCallbackListener() {

						@Override
						public void onDataSendFailedWithException(
								UMSNSException arg0, UMSnsService.SHARE_TO arg1) {
						}

						@Override
						public void onDataSendFinished(
								com.umeng.api.sns.UMSnsService.RETURN_STATUS arg0,
								UMSnsService.SHARE_TO arg1) {
							// UPDATED gives the success toast and REPEATED the duplicate-post
							// toast; every other status falls to the generic failure toast. The
							// Flurry event is logged after the toast whatever the status.
							switch(arg0) {
								case UPDATED :
									Toast.makeText(ShareActivity.this, R.string.moments_share_to_sina_or_tenc_result_succ, 3000).show();
									break;
									
								case REPEATED :
									Toast.makeText(ShareActivity.this, R.string.moments_share_to_sina_or_tenc_result_failure_repeat_send, 3000).show();
									break;
									
								default :
									Toast.makeText(ShareActivity.this, R.string.moments_share_to_sina_or_tenc_result_failure_send, 3000).show();
									break;
							}
							
							//flurry
			        		FlurryAgent.logEvent("settings_sharesetting_edit:sina");
						}
					});
				}
			});
			
			btnShareTenc.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same flow as the Sina button, with its own share text and Flurry event name.
					UMSnsService.shareToTenc(ShareActivity.this, getString(R.string.tencOrTwitterWeiboShareContent), new UMSnsService.DataSendCallbackListener() {

						@Override
						public void onDataSendFailedWithException(
								UMSNSException arg0, UMSnsService.SHARE_TO arg1) {
						}

						@Override
						public void onDataSendFinished(
								com.umeng.api.sns.UMSnsService.RETURN_STATUS arg0,
								UMSnsService.SHARE_TO arg1) {
							switch(arg0) {
								case UPDATED :
									Toast.makeText(ShareActivity.this, R.string.moments_share_to_sina_or_tenc_result_succ, 3000).show();
									break;
									
								case REPEATED :
									Toast.makeText(ShareActivity.this, R.string.moments_share_to_sina_or_tenc_result_failure_repeat_send, 3000).show();
									break;
									
								default :
									Toast.makeText(ShareActivity.this, R.string.moments_share_to_sina_or_tenc_result_failure_send, 3000).show();
									break;
							}

							//flurry
			        		FlurryAgent.logEvent("settings_sharesetting_edit:tengxun");
						}
					});
				}
				
			});
		}
		
		btnShareFrie.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				// All three Flurry events fire on every tap, before the mail intent is built.
				FlurryAgent.logEvent("settings_sharewithfriend");

				//flurry
        		FlurryAgent.logEvent("settings_sharesetting_edit:email");
        		
        		FlurryAgent.logEvent("settings_sharesetting_email");
				String emailSubject = getString(R.string.Share_Mail_Subject);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				String[] emailContent = new String[] {ShareActivity.this.getString(R.string.emailShareToFriendContent)};
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailContent[0]);
				// This MIME type aims the intent at mail apps; with none installed, the catch
				// shows the no-email toast.
				emailIntent.setType("vnd.android-dir/mail");
				try {
					startActivity(emailIntent);
				} catch(Exception e) {
					Toast.makeText(ShareActivity.this, R.string.no_email_client_rem_text, 3000).show();
				}
			}
			
		});
		
		btnBack.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				ShareActivity.this.finish();
				
			}
			
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("nanoha","onDestory MomentsRemActivity");
		// Drops drawable references held by the view tree under rootLayout before hinting the
		// collector to run.
		Util.unbindDrawables(this.findViewById(R.id.rootLayout));
		System.gc();
	}

}
